/*
 * Checks that OfdReadUtils.readData recognises each kind of invoice page and returns its type code
 * and invoice, and that OfdUtil.getVatInvoice reads a digital invoice from its page text. Expected
 * values are flat arrays of alternating field names and values, checked by assertFields. The item
 * arrays describe the single line item each invoice must hold.
 */
package kd.imc.aws.ofd.util.analysis;

import static kd.imc.testutil.InvoiceFields.assertFields;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.aws.ofd.util.ofd.OfdUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoice;
import kd.imc.testutil.InvoiceFields;
import kd.imc.testutil.InvoiceOfds;
import kd.imc.testutil.OfdBuilder;

import org.junit.jupiter.api.Test;

class OfdReadUtilsTest {

    /**
     * Zip entry of the first page's content, the part the tests rewrite with OfdBuilder.replace.
     */
    private static final String PAGE = "Doc_0/Pages/Page_0/Content.xml";

    private static final String[] DIGITAL = {"invoiceType", "26", "invoiceNo", "24322000000012345678",
        "invoiceDate", "2024-12-01", "buyerName", "甲科技有限公司", "buyerTaxNo", "91320100MA1XXXXX1A",
        "salerName", "乙软件有限公司", "salerTaxNo", "91110000600000000X", "invoiceAmount", "100.00",
        "totalTaxAmount", "13.00", "totalAmount", "113.00", "remark", "订单号123", "drawer", "张三"};

    /** 折行的项目名称并入上一行 */
    private static final String[] DIGITAL_ITEM = {"goodsName", "*信息技术服务*软件服务开发", "specModel", "V1",
        "unit", "套", "num", "1", "unitPrice", "100", "detailAmount", "100.00", "taxRate", "0.13", "taxAmount", "13.00"};

    private static final String[] TRAIN = {"invoiceType", "29", "invoiceNo", "25119000000000123456",
        "issueDate", "2025年01月06日", "stationGetOn", "北京南", "trainNum", "G1", "stationGetOff", "上海虹桥",
        "phonicsOfStationGetOn", "Beijingnan", "phonicsOfStationGetOff", "Shanghaihongqiao",
        "invoiceDate", "2025-01-05", "trainTime", "08:00", "carriage", "05", "seatNo", "12A", "seat", "二等座",
        "totalAmount", "553.00", "customerIdentityNum", "3201011990****1234", "passengerName", "张三",
        "electronicTicketNum", "1234567890123456789012", "typeOfBusiness", "售",
        "buyerName", "甲科技有限公司", "buyerTaxNo", "91110000MA01AAAA1X"};

    @Test
    void getVatInvoiceReadsTheDigitalInvoicePageText() throws Exception {
        assertInvoice(OfdUtil.getVatInvoice(InvoiceOfdPages.digital()), DIGITAL, DIGITAL_ITEM);
    }

    @Test
    void getVatInvoiceKeepsTheSellerTaxNumberWhenTheBuyerHasNone() throws Exception {
        // After the buyer tax number on the page is blanked, the buyer field must be empty and the
        // seller's number must stay in the seller field instead of moving into the buyer's.
        byte[] ofd = OfdBuilder.replace(InvoiceOfds.textOnly(InvoiceOfds.INVOICE_NO).text(70, 5, "电子发票（普通发票）").build(),
            PAGE, InvoiceOfds.BUYER_TAX_NO, "");
        VatInvoice invoice = OfdUtil.getVatInvoice(ofd);
        assertEquals("", invoice.getBuyerTaxNo());
        assertEquals(InvoiceOfds.SALER_TAX_NO, invoice.getSalerTaxNo());
    }

    @Test
    void readDataGivesEachTitleToItsReader() {
        // Type codes are 2 digital, 1 VAT, 3 air and 4 railway, and a null item array skips the
        // item check. The last case moves the text whose boundary starts at 180.0 48.0 down to y
        // 54.0, and the same DIGITAL values must still be read.
        assertRead(InvoiceOfdPages.digital(), "2", DIGITAL, DIGITAL_ITEM);
        assertRead(InvoiceOfdPages.vat(), "1", InvoiceFields.VAT, InvoiceFields.VAT_ITEM);
        assertRead(InvoiceOfdPages.air(), "3", InvoiceFields.AIR, InvoiceFields.AIR_ITEM);
        // 铁路客票逐行读取，缺少的可选行（金额税率、已退金额）被跳过
        assertRead(InvoiceOfdPages.train(), "4", TRAIN, null);
        // 税额印在明细的第二行
        assertRead(OfdBuilder.replace(InvoiceOfdPages.digital(), PAGE, "\"180.0 48.0 ", "\"180.0 54.0 "), "2", DIGITAL, DIGITAL_ITEM);
    }

    @Test
    void anOfdNoReaderTakesGivesTheUnsupportedResult() {
        // A receipt page matches no reader: readData gives type -1 with the unsupported message
        // and no invoice, and getVatInvoice throws a ReadException with error 1002.
        byte[] receipt = InvoiceOfdPages.receipt();
        JSONObject result = OfdReadUtils.readData(receipt);
        assertEquals("-1", result.getString("type"));
        assertEquals("当前类型的文件不支持解析", result.getString("error"));
        assertNull(result.get("invoice"));
        assertEquals("1002", assertThrows(ReadException.class, () -> OfdUtil.getVatInvoice(receipt)).getError());

        // Three bytes that are not an OFD give type -1 with an error that starts with the
        // parse-error text.
        result = OfdReadUtils.readData(new byte[] {1, 2, 3});
        assertEquals("-1", result.getString("type"));
        assertTrue(result.getString("error").startsWith("文件解析出错"));
    }

    private static void assertRead(byte[] ofd, String type, String[] fields, String[] itemFields) {
        JSONObject result = OfdReadUtils.readData(ofd);
        assertEquals(type, result.getString("type"));
        assertInvoice(result.get("invoice"), fields, itemFields);
    }

    /**
     * JSON.toJSON turns a VatInvoice bean into a JSONObject, so beans and readData results are
     * checked the same way; when items are expected there must be exactly one.
     */
    private static void assertInvoice(Object invoice, String[] fields, String[] itemFields) {
        JSONObject json = (JSONObject) JSON.toJSON(invoice);
        assertFields(json, fields);
        if (itemFields != null) {
            JSONArray items = json.getJSONArray("item");
            assertEquals(1, items.size());
            assertFields(items.getJSONObject(0), itemFields);
        }
    }
}
