/*
 * Pairs each of two invoice types with a code and a separate tax code, and resolves a constant
 * only from the first code.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

/**
 * @description: 发票类型
 */
public enum InvoiceTypeEnum {

    ORDINARY_INVOICE("26", "32"),
    SPECIAL_INVOICE("27", "31");


    InvoiceTypeEnum(String value, String taxValue) {
        this.value = value;
        this.taxValue = taxValue;
    }

    /**
     * 值
     */
    private String value;

    /**
     * 税值
     */
    private String taxValue;

    public String getTaxValue() {
        return taxValue;
    }

    /**
     * Matches on value alone, so the tax code "31" returns null since only "26" and "27" are
     * compared; null also returns null.
     */
    public static InvoiceTypeEnum getInvoiceTypeByValue(String value) {
        for (InvoiceTypeEnum invoiceTypeEnum : InvoiceTypeEnum.values()) {
            if (invoiceTypeEnum.value.equals(value)) {
                return invoiceTypeEnum;
            }
        }
        return null;
    }
}
