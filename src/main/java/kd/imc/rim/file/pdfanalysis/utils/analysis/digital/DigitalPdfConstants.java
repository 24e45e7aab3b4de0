/*
 * Holds the text keys and regular expressions used to read fields out of text taken from digital
 * invoice PDFs. Each pattern names its values with capture groups, and a matching KEYS array lists
 * those group names, so one list can drive group lookup. Label patterns expect an ASCII colon
 * unless they say otherwise.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.Arrays;
import java.util.List;

public class DigitalPdfConstants {
    //商品信息表头关键字
    public static final String GOODS_NAME_COMMENT = "项目名称";

    /**
     * Holds the same text as NAME_COMMENT.
     */
    public static final String GOOD_NAME_COMMENT = "名称";
    public static final String SPEC_MODEL_COMMENT = "规格型号";
    public static final String HOUSE_CERTIFICATE_NUMBER = "产权证号";

    public static final String OCCURRED_SITE = "建筑服务发生地";


    public static final String TOLL_SPEC_MODEL = "车牌号";


    public static final String UNIT_COMMENT = "单位";
    public static final String OCCURRED_NAME = "建筑项目名称";
    public static final String TOLL_UNIT = "类型";

    public static final String NUM_COMMENT = "数量";
    public static final String START_DATE = "通行日期起";
    public static final String UNIT_PRICE_COMMENT = "单价";
    public static final String END_DATE = "通行日期止";
    public static final String DETAIL_AMOUNT_COMMENT = "金额";
    public static final String TAX_RATE_COMMENT = "税率";
    public static final String TAX_AMOUNT_COMMENT = "税额";


    public static final String INVOICE_NO_COMMENT = "发票号码";
    public static final String INVOICE_DATE_COMMENT = "开票日期";
    public static final String NAME_COMMENT = "名称";
    public static final String TAX_NO_COMMENT = "纳税人识别号";
    public static final String TOTAL_AMOUNT_COMMENT = "价税合计";
    public static final String DRAWER_COMMENT = "开票人";





    /**
     * The single characters below sit beside the joined words 小计 and 合计.
     */
    public static final String COMBINE_COMMENT = "合";
    public static final String SUB_COMMENT = "小";
    public static final String CALCULATE_COMMENT = "计";
    public static final String SUB_TOTAL_COMMENT = "小计";
    public static final String COMBINE_TOTAL_COMMENT = "合计";


    public static final String RMB_SYMBOL = "¥";
    /**
     * Full-width colon, paired with the ASCII EN_COLON below.
     */
    public static String CN_COLON = "：";
    public static String EN_COLON = ":";

    public static String ZERO_STR = "0";


    /**
     * Five alternatives, so one match fills only one named group and the rest stay null; for
     * example "发票号码:12345678" sets invoiceNo alone. Lengths are exact: 12 digits for machine
     * number and code, 8 for number, 20 for check code.
     */
    public static final String MACHINE_REG = "机器编号" + ":" + "(?<machineNo>\\d{12})|"
            + "发票代码" + ":" + "(?<invoiceCode>\\d{12})|"
            + "发票号码" + ":" + "(?<invoiceNo>\\d{8})|"
            + "开票日期" + ":" + "(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)|"
            + "校验码" + ":" + "(?<checkCode>\\d{20})";

    public static final String[] MACHINE_KEYS = {"machineNo", "invoiceCode", "invoiceNo", "invoiceDate", "checkCode"};


    /**
     * Accepts either colon and "-", "年" or "/" as separators, with an optional trailing "日",
     * yielding year, month and day groups.
     */
    public static final String SPECIAL_DATE_REG = "开票日期[:：](?<year>\\d{4})[-年/](?<month>\\d{1,2})[-月/](?<day>\\d{1,2})(日?)";


    /**
     * Takes a 20-digit number after either label.
     */
    public static final String INVOICE_CODE_REG = "(?:开票号码|发票号码)" + ":" + "(?<invoiceNo>\\d{20})|" +
            "开票日期" + ":" + "(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)";
    public static final String[] INVOICE_CODE_KEYS = {"invoiceNo", "invoiceDate"};


    public static final String AMOUNT_REG = "\\u0028小写\\u0029\u00a5(?<totalAmount>\\S*)\\s";

    /**
     * Drops the yen sign and the trailing whitespace, so any symbol lands inside totalAmount.
     */
    public static final String AMOUNT_SPECIAL_REG = "\\u0028小写\\u0029(?<totalAmount>\\S*)";
    public static final String[] AMOUNT_KEYS = {"totalAmount"};


    /**
     * Requires "销售方" right after the drawer; LAST_NO_SIGN omits that anchor.
     */
    public static final String LAST_REG = "收款人:(?<payee>\\S*)复核:(?<reviewer>\\S*)开票人:(?<drawer>\\S*)销售方";
    public static final String LAST_NO_SIGN = "收款人:(?<payee>\\S*)复核:(?<reviewer>\\S*)开票人:(?<drawer>\\S*)";
    public static final String[] LAST_KEYS = {"payee", "reviewer", "drawer"};


    public static final String DRAWER_REG = "开票人:(?<drawer>\\S*)";
    public static final String[] DRAWER_KEYS = {"drawer"};


    public static final String INFO_REG = "名称:(?<name>\\S*)|"
            + "纳税人识别号:(?<taxNo>\\S*)|"
            + "地址、电话:(?<addressPhone>\\S*)|"
            + "开户行及账号:(?<bankAccount>\\S*)";


    /**
     * Built from RMB_SYMBOL: "合计¥100.00" gives invoiceAmount "100.00".
     */
    public static final String TOTAL_AMOUNT_REG = "合计" + RMB_SYMBOL + "(?<invoiceAmount>\\S*)";


    public static final String NAME_REG = "名称:(?<name>\\S*)";

    public static final String TAX_NO_REG = "纳税人识别号:(?<taxNo>\\S*)";


    /**
     * Single characters of 销售方 and 购买方; SPECIAL_KEYS adds those of 信息, 密码区 and 备注.
     */
    public static final List<String> INFO_KEYS = Arrays.asList("销", "售", "购", "买", "方");

    public static final List<String> SPECIAL_KEYS = Arrays.asList("销", "售", "购", "买",
            "方", "信", "息", "密", "码", "区", "备", "注");

    /**
     * Whole-word forms of the same section labels.
     */
    public static final List<String> SPECIAL_STR_KEYS = Arrays.asList("销售方", "购买方",
            "密码区", "备注", "销售方信息", "购买方信息");


    /**
     * Order is buyer info, seller info, code area, remark.
     */
    public static final List<SpecialCodeEnum> SPECIAL_ENUMS = Arrays.asList(
            SpecialCodeEnum.BUYER_INFO,
            SpecialCodeEnum.SALER_INFO,
            SpecialCodeEnum.CODE_AREA,
            SpecialCodeEnum.REMARK
    );
}
