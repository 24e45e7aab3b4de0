/*
 * Pairs a code with the label text of an invoice layout area, and getByDesc maps a piece of text
 * back to that area.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 发票版面中特殊区域的编码及对应文字
 */
public enum SpecialCodeEnum {

    MACHINE_NO("machineNo","机器编号"),
    INVOICE_DATE("invoiceDate","开票日期"),
    TAX_RATE("taxRate","税率"),
    SUB_TOTAL("subTotal","小计"),
    TOTAL_AMOUNT("totalAmount","价税合计"),
    COMBINE_TOTAL("combineTotal","合计"),
    BANK_ACCOUNT("BankAccount","开户行及账号"),
    BUYER_ACCOUNT("buyerAccount","购买方开户行及账号"),
    SALER_ACCOUNT("salerAccount","销售方开户行及账号"),
    BUYER_INFO("buyer","购买方"),
    SALER_INFO("saler","销售方"),
    BUYER_TAX_INFO_BOTTOM("buyerTaxInfoBottom","息"),
    DRAWER("drawer","开票人"),
    CODE_AREA("codeArea","密码区"),
    REMARK("bz","备注");


    private final String code;
    private final String desc;

    public String getCode() {
        return code;
    }


    public String getDesc() {
        return desc;
    }

    SpecialCodeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static SpecialCodeEnum getByDesc(String desc) {
        for (SpecialCodeEnum specialCodeEnum : SpecialCodeEnum.values()) {
            // The first constant in declaration order whose label occurs anywhere in desc wins, so
            // order matters: "价税合计" returns TOTAL_AMOUNT before COMBINE_TOTAL is checked, and
            // "购买方开户行及账号" returns BANK_ACCOUNT. A null desc throws NullPointerException, and text
            // with no match returns null.
            if (desc.startsWith(specialCodeEnum.desc)||desc.contains(specialCodeEnum.desc)) {
                return specialCodeEnum;
            }
        }
        return null;
    }


}
