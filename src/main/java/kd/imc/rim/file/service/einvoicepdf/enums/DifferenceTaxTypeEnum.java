/*
 * Maps the difference-taxation codes "01" and "02" to their Chinese labels, with a linear lookup
 * from code back to constant.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

/**
 * @description: 差额征税类型
 */
public enum DifferenceTaxTypeEnum {

    FULL_DIFF("01", "差额征税-全额开票"),
    PART_DIFF("02", "差额征税-差额开票");


    DifferenceTaxTypeEnum(String value, String msg) {
        this.value = value;
        this.msg = msg;

    }

    /**
     * 消息
     */
    private final String msg;

    /**
     * 值
     */
    private final String value;

    public String getMsg() {
        return msg;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares each constant's code with equals, so a null or unknown code matches nothing and
     * returns null instead of throwing.
     */
    public static DifferenceTaxTypeEnum getDifferenceTaxTypeByValue(String value) {
        for (DifferenceTaxTypeEnum differenceTaxTypeEnum : DifferenceTaxTypeEnum.values()) {
            if (differenceTaxTypeEnum.value.equals(value)) {
                return differenceTaxTypeEnum;
            }
        }
        return null;
    }
}
