/*
 * Holds regular expressions with named groups for pulling labelled values out of text written as
 * label:value, each paired with an array of the group names that pattern defines, so a caller can
 * read every group by name after a match.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

public class AirEleTicketConstants {
    /**
     * An alternation: each match hits just one label, so only that label's group is non-null and
     * the rest are null. \S* stops at the first whitespace and captures an empty value when a
     * space follows the colon.
     */
    public static final String DATA_REG = "" +
            "国内国际标识:(?<internationalFlag>\\S*)" +
            "|发票号码:(?<invoiceNo>\\S*)" +
            "|电子客票号码:(?<electronicTicketNum>\\S*)" +
            "|验证码:(?<checkCode>\\S*)" +
            "|提示信息:(?<promptInformation>\\S*)" +
            "|保险费:(?<insurancePremium>\\S*)" +
            "|销售网点代号:(?<salesUnitCode>\\S*)" +
            "|填开单位:(?<fillingUnit>\\S*)" +
            "|填开日期:(?<issueDate>\\S*)" +
            "|购买方名称:(?<buyerName>\\S*)" +
            "|统一社会信用代码/纳税人识别号:(?<unifiedSocialCreditCodeOfPurchaser>\\S*)" +
            "|开票状态:(?<invoiceStatus>\\S*)" ;
    /**
     * Lists DATA_REG's group names in the same order; keep the two in step when adding a label.
     */
    public static final String[] DATA_KEYS = {
            "internationalFlag",
            "invoiceNo",
            "electronicTicketNum",
            "checkCode",
            "promptInformation",
            "insurancePremium",
            "salesUnitCode",
            "fillingUnit",
            "issueDate",
            "buyerName",
            "unifiedSocialCreditCodeOfPurchaser",
            "invoiceStatus"
    };

    /**
     * Kept apart from DATA_REG, each with its own one-entry key array.
     */
    public static final String DEPARTURE = "自:(?<placeOfDeparture>\\S*)";
    public static final String[] DEPARTURE_KEYS = {
            "placeOfDeparture"
    };
    public static final String DESTINATION = "至:(?<destination>\\S*)";
    public static final String[] DESTINATION_KEYS = {
            "destination"
    };
}
