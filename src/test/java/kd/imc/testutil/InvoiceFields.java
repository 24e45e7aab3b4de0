/*
 * Holds the invoice fields written on the shared test layout as flat name, value arrays, and
 * checks a parsed JSON invoice against such an array. Each array alternates field name and
 * expected value, so its length must be even.
 */
package kd.imc.testutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

/**
 * 测试版面（pdf 与 ofd 同值）上写的发票字段，依次为字段名、值
 */
public final class InvoiceFields {

    /** 增值税电子普通发票 */
    public static final String[] VAT = {"invoiceType", "1", "machineNo", "499099999999", "invoiceCode", "044001900111",
        "invoiceNo", "12345678", "invoiceDate", "2024-01-05", "checkCode", "12345678901234567890",
        "buyerName", "甲科技有限公司", "buyerTaxNo", "91110000MA01AAAA1X",
        "buyerAddressPhone", "北京市海淀区1号010-12345678", "buyerAccount", "工商银行海淀支行6222000011112222",
        "salerName", "乙软件有限公司", "salerTaxNo", "91330000MA02BBBB2Y",
        "salerAddressPhone", "杭州市西湖区2号0571-87654321", "salerAccount", "建设银行西湖支行6217000033334444",
        "invoiceAmount", "100.00", "totalTaxAmount", "13.00", "totalAmount", "113.00",
        "payee", "小李", "reviewer", "小王", "drawer", "张三", "remark", "订单号123"};

    /**
     * The one goods line of the VAT invoice, in the same name, value layout.
     */
    public static final String[] VAT_ITEM = {"goodsName", "*信息技术服务*软件服务", "specModel", "V1", "unit", "套",
        "num", "1", "unitPrice", "100", "detailAmount", "100.00", "taxRate", "0.13", "taxAmount", "13.00"};

    /** 航空运输电子客票行程单 */
    public static final String[] AIR = {"invoiceType", "28", "invoiceNo", "24112000000000001234",
        "issueDate", "2024年03月01日", "internationalFlag", "1", "invoiceStatus", "0", "customerName", "张三",
        "customerIdentityNum", "110101199001011234", "endorsement", "不得退改签",
        "buyerName", "甲科技有限公司", "unifiedSocialCreditCodeOfPurchaser", "91110000MA01AAAA1X",
        "placeOfDeparture", "北京", "destination", "上海",
        "invoiceAmount", "1000.00", "fuelSurcharge", "50.00", "taxRate", "0.09", "totalTaxAmount", "90.00",
        "airportConstructionFee", "50.00", "otherTotalTaxAmount", "0.00", "totalAmount", "1190.00"};

    /**
     * The one flight segment of the air itinerary, in the same name, value layout.
     */
    public static final String[] AIR_ITEM = {"carrier", "东航", "flightNum", "MU5101", "seatGrade", "经济舱",
        "invoiceDate", "2024-03-05", "takePlaneTime", "08:00", "fareBasis", "Y",
        "effectiveDate", "2024-03-05", "expirationDate", "2025-03-05", "freeBaggageAllowance", "20K"};

    /**
     * Only constants and a static check live here, so no instance is ever needed.
     */
    private InvoiceFields() {
    }

    /**
     * Steps two at a time; an odd-length array throws ArrayIndexOutOfBoundsException on its last
     * name.
     */
    public static void assertFields(JSONObject json, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // Compares by getString, so numbers in the JSON match their text form; the field name
            // is the failure message.
            assertEquals(keyValues[i + 1], json.getString(keyValues[i]), keyValues[i]);
        }
    }
}
