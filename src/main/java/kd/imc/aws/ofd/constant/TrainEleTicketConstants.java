/*
 * Regular expressions and matching group-name lists for pulling fields out of an electronic train
 * ticket's text, where each label is followed by a colon and a value.
 */
package kd.imc.aws.ofd.constant;

/**
 *  电子客票常量
 */
public class TrainEleTicketConstants {

    /**
     *  电子客票提取需要字段时的正则以及对应的组名
     */
    public static final String NUM_DATE_REG = "发票号码:(?<invoiceNo>\\S*)|开票日期:(?<issueDate>\\S*)";
    /**
     * Each *_KEYS array lists the named groups of the *_REG before it, so a caller can loop over
     * the keys and read each group from a match.
     */
    public static final String[] NUM_DATE_KEYS = new String[]{"invoiceNo","issueDate"};

    /**
     * The alternation accepts any of three fee labels before the yuan sign, and all three feed the
     * same totalAmount group.
     */
    public static final String TOTAL_AMOUNT_REG = "(退票费|票价|改签费):\u00a5(?<totalAmount>\\S*)";
    public static final String[] TOTAL_AMOUNT_KEYS = new String[]{"totalAmount"};

    /**
     * The \S* captures stop at the first whitespace and may match empty text, so a label with no
     * value right after the colon yields an empty string.
     */
    public static final String AMOUNT_REG = "金额:\u00a5(?<invoiceAmount>\\S*)|税率:(?<taxRate>\\S*)|税额:\u00a5(?<totalTaxAmount>\\S*)";
    public static final String[] AMOUNT_KEYS = new String[]{"invoiceAmount", "taxRate", "totalTaxAmount"};

    public static final String REFUNDED_AMOUNT_REG = "已退金额:\u00a5(?<amountRefunded>\\S*)";
    public static final String[] REFUNDED_AMOUNT_KEYS = new String[]{"amountRefunded"};

    public static final String ELECTRONIC_TICKET_NUM_REG = "电子客票号:(?<electronicTicketNum>\\S*)";
    public static final String[] ELECTRONIC_TICKET_NUM_KEYS = new String[]{"electronicTicketNum"};

    public static final String BUY_INFO_REG = "购买方名称:(?<buyerName>\\S*)|统一社会信用代码:(?<buyerTaxNo>\\S*)";
    public static final String[] BUY_INFO_KEYS = new String[]{"buyerName", "buyerTaxNo"};
}
