/*
 * Enumerates eighteen special invoice types, each with a two-digit code from "01" to "18", a
 * Chinese label and a group tag; lookup runs from the code to the constant.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

/**
 * @description: 特殊类型
 */
public enum SpecialTypeEnum {

    REFINED_OIL("01", "成品油", "common"),
    RARE_EARTH("02", "稀土", "common"),
    CONSTRUCTION_SERVICE("03", "建筑服务", "construction"),
    CARGO_TRANSPORT_SERVICE("04", "货物运输服务", "common"),
    SALE_OF_REAL_ESTATE("05", "不动产销售", "estate"),
    REAL_ESTATE_OPERATING_LEASE("06", "不动产经营租赁服务", "estate"),
    COLLECT_VEHICLE_AND_SHIP_TAXES("07", "代收车船税", "common"),
    TOLL("08", "通行费", "common"),
    PASSENGER_TRANSPORT("09", "旅客运输服务", "common"),
    MEDICAL_SERVICES_HOSPITAL("10", "医疗服务（住院）", "common"),
    MEDICAL_SERVICES_OUTPATIENT("11", "医疗服务（门诊）", "common"),
    SELF_PRODUCED_AGRICULTURAL_PRODUCTS_FOR_SALE("12", "自产农产品销售", "common"),
    TRACTORS_AND_COMBINE_HARVESTERS("13", "拖拉机和联合收割机", "common"),
    MOTOR_VEHICLE("14", "机动车", "common"),
    USED_CAR("15", "二手车", "common"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS("16", "农产品收购", "common"),
    PHOTOVOLTAIC_ACQUISITION("17", "光伏收购", "common"),
    CIGARETTE("18", "卷烟", "common");


    SpecialTypeEnum(String value, String msg, String identification) {
        this.value = value;
        this.msg = msg;
        this.identification = identification;
    }

    /**
     * 消息
     */
    private final String msg;

    /**
     * 值
     */
    private final String value;

    /**
     * 标识
     */
    private final String identification;

    public String getMsg() {
        return msg;
    }

    public String getValue() {
        return value;
    }

    /**
     * The tag is "construction" only for CONSTRUCTION_SERVICE, "estate" for SALE_OF_REAL_ESTATE
     * and REAL_ESTATE_OPERATING_LEASE, and "common" for the other fifteen, so code can branch on
     * three groups instead of eighteen codes.
     */
    public String getIdentification() {
        return identification;
    }

    /**
     * Codes must match exactly, so "1" does not find REFINED_OIL's "01"; null or unknown codes
     * return null.
     */
    public static SpecialTypeEnum getSpecialTypeByValue(String value) {
        for (SpecialTypeEnum specialTypeEnum : SpecialTypeEnum.values()) {
            if (specialTypeEnum.value.equals(value)) {
                return specialTypeEnum;
            }
        }
        return null;
    }
}
