/*
 * Maps the zero-tax-rate flag "1" or "2" to a label (duty-free or not taxed) and to the text used
 * as the tax amount.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

/**
 * @description: 零税率标识
 */
public enum ZeroTaxRateFlagEnum {

    DUTY_FREE("1", "免税", "***"),
    NO_TAX("2", "不征税", "");


    ZeroTaxRateFlagEnum(String value, String msg, String taxAmount) {
        this.value = value;
        this.msg = msg;
        this.taxAmount = taxAmount;
    }

    /**
     * 值
     */
    private String value;

    /**
     * 消息
     */
    private String msg;

    /**
     * 税额
     */
    private String taxAmount;

    public String getMsg() {
        return msg;
    }

    /**
     * DUTY_FREE yields "***" here, so the result is text and not a parseable number.
     */
    public String getTaxAmount() {
        return taxAmount;
    }

    /**
     * Unknown or null flags match no constant and return null.
     */
    public static ZeroTaxRateFlagEnum getZeroTaxRateFlagByValue(String value) {
        for (ZeroTaxRateFlagEnum zeroTaxRateFlagEnum : ZeroTaxRateFlagEnum.values()) {
            if (zeroTaxRateFlagEnum.value.equals(value)) {
                return zeroTaxRateFlagEnum;
            }
        }
        return null;
    }
}
