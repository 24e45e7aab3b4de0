/*
 * Tests invoice PDF parsing by rendering synthetic layouts with InvoicePdfs and passing them to
 * PdfAnalysisService, PdfUtil and PdfExtractUtil, then checking the type code, error text and
 * extracted fields of the returned JSON. Three fixed layouts (a digital invoice, an air itinerary
 * and an older VAT e-invoice) are the base. with and without derive variants by appending or
 * dropping text blocks, so each test changes one thing, such as a wrapped row, missing totals or a
 * missing invoice number, and checks how the result changes.
 */
package kd.imc.rim.file.pdfanalysis;

import static kd.imc.testutil.InvoiceFields.assertFields;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.rim.file.pdfanalysis.utils.PdfExtractUtil;
import kd.imc.testutil.InvoiceFields;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class PdfAnalysisServiceTest {

    /** 数电票版面：购销方标签、明细表头、合计、价税合计、备注、开票人 */
    private static final Object[] DIGITAL = {
            200, 40, "电子发票（普通发票）",
            420, 60, "发票号码：24442000000012345678",
            420, 75, "开票日期：2024年01月05日",
            20, 100, "购买方信息", 65, 100, "名称：甲科技有限公司", 300, 100, "销售方信息", 345, 100, "名称：乙软件有限公司",
            65, 115, "统一社会信用代码/纳税人识别号：91110000MA01AAAA1X",
            345, 115, "统一社会信用代码/纳税人识别号：91330000MA02BBBB2Y",
            30, 140, "项目名称", 160, 140, "规格型号", 220, 140, "单位", 260, 140, "数量", 300, 140, "单价",
            360, 140, "金额", 420, 140, "税率/征收率", 490, 140, "税额",
            30, 155, "*信息技术服务*软件", 160, 155, "V1", 220, 155, "套", 260, 155, "2", 300, 155, "50",
            360, 155, "100.00", 420, 155, "13%", 490, 155, "13.00",
            30, 165, "开发",
            30, 175, "*现代服务*咨询费", 360, 175, "100.00", 420, 175, "免税", 490, 175, "***",
            30, 200, "合计", 360, 200, "¥200.00", 490, 200, "¥13.00",
            30, 220, "价税合计（大写）", 130, 220, "贰佰壹拾叁圆整", 400, 220, "（小写）¥213.00",
            30, 245, "备注", 70, 245, "项目：演示",
            100, 280, "开票人：张三"};

    /** 航空运输电子客票行程单版面 */
    private static final Object[] AIR = {
            180, 40, "电子发票（航空运输电子客票行程单）",
            30, 60, "国内国际标识：国内", 400, 60, "发票号码：24112000000000001234",
            30, 75, "填开日期：2024年03月01日",
            30, 90, "旅客姓名", 120, 90, "有效身份证件号码", 260, 90, "签注",
            30, 105, "张三", 120, 105, "110101199001011234", 260, 105, "不得退改签",
            80, 125, "承运人", 130, 125, "航班号", 180, 125, "座位等级", 230, 125, "日期", 280, 125, "时间",
            320, 125, "客票级别/客票类别", 410, 125, "客票生效日期", 470, 125, "有效截止日期", 530, 125, "免费行李",
            30, 140, "自：北京", 80, 140, "东航", 130, 140, "MU5101", 180, 140, "经济舱", 230, 140, "2024-03-05",
            280, 140, "08:00", 330, 140, "Y", 410, 140, "2024-03-05", 470, 140, "2025-03-05", 530, 140, "20K",
            30, 155, "至：上海",
            30, 175, "票价", 100, 175, "燃油附加费", 170, 175, "增值税税率", 240, 175, "增值税税额",
            310, 175, "民航发展基金", 390, 175, "其他税费", 460, 175, "合计",
            32, 190, "CNY1000.00", 102, 190, "CNY50.00", 172, 190, "9%", 242, 190, "CNY90.00",
            312, 190, "CNY50.00", 392, 190, "CNY0.00", 462, 190, "CNY1190.00",
            30, 210, "购买方名称：甲科技有限公司",
            30, 225, "统一社会信用代码/纳税人识别号：91110000MA01AAAA1X",
            30, 240, "开票状态：正常"};

    /** 增值税电子普通发票版面：机器编号、密码区、购销方四行、明细、收款人行 */
    private static final Object[] VAT = {
            220, 40, "增值税电子普通发票",
            30, 60, "机器编号：499099999999", 400, 60, "发票代码：044001900111",
            400, 72, "发票号码：12345678",
            400, 84, "开票日期：2024年01月05日",
            400, 96, "校验码：12345678901234567890",
            30, 110, "名称：甲科技有限公司", 330, 110, "密码区",
            30, 122, "纳税人识别号：91110000MA01AAAA1X",
            30, 134, "地址、电话：北京市海淀区1号010-12345678",
            30, 146, "开户行及账号：工商银行海淀支行6222000011112222",
            30, 165, "货物或应税劳务、服务名称", 150, 165, "规格型号", 210, 165, "单位", 250, 165, "数量",
            290, 165, "单价", 350, 165, "金额", 420, 165, "税率", 480, 165, "税额",
            30, 180, "*信息技术服务*软件服务", 150, 180, "V1", 210, 180, "套", 250, 180, "1", 290, 180, "100",
            350, 180, "100.00", 420, 180, "13%", 480, 180, "13.00",
            30, 200, "合计", 350, 200, "¥100.00", 480, 200, "¥13.00",
            30, 215, "价税合计（大写）", 130, 215, "壹佰壹拾叁圆整", 380, 215, "（小写）¥113.00",
            30, 230, "名称：乙软件有限公司", 330, 230, "备注", 350, 230, "订单号123",
            30, 242, "纳税人识别号：91330000MA02BBBB2Y",
            30, 254, "地址、电话：杭州市西湖区2号0571-87654321",
            30, 266, "开户行及账号：建设银行西湖支行6217000033334444",
            30, 285, "收款人：小李", 150, 285, "复核：小王", 270, 285, "开票人：张三", 390, 285, "销售方：（章）"};

    @Test
    void digitalInvoiceReadsHeaderPartiesAmountsAndItems() throws IOException {
        // false asks for the single-invoice form, and this layout is expected to yield type "2"
        // with no error.
        JSONObject result = PdfAnalysisService.analysis(InvoicePdfs.page(DIGITAL), false);
        assertEquals("2", result.getString("type"));
        assertNull(result.get("error"));
        // JSON.toJSON turns whatever object the result holds under "invoice" into a JSONObject, so
        // fields can be compared as strings.
        JSONObject invoice = (JSONObject) JSON.toJSON(result.get("invoice"));
        // The remark is expected with an ASCII colon although the block uses the full-width one,
        // and the date is expected reformatted from 年月日 to ISO form.
        assertFields(invoice, "invoiceType", "26", "invoiceNo", "24442000000012345678", "invoiceDate", "2024-01-05",
                "buyerName", "甲科技有限公司", "buyerTaxNo", "91110000MA01AAAA1X",
                "salerName", "乙软件有限公司", "salerTaxNo", "91330000MA02BBBB2Y",
                "invoiceAmount", "200.00", "totalTaxAmount", "13.00", "totalAmount", "213.00",
                "remark", "项目:演示", "drawer", "张三");
        // Two items rather than three, because the name-only line is joined to the row above. The
        // 13% rate is expected as "0.13", and the exempt row's *** tax becomes "0".
        JSONArray items = invoice.getJSONArray("item");
        assertEquals(2, items.size());
        // 折行的项目名称并入上一行
        assertFields(items.getJSONObject(0), "goodsName", "*信息技术服务*软件开发", "specModel", "V1", "unit", "套",
                "num", "2", "unitPrice", "50", "detailAmount", "100.00", "taxRate", "0.13", "taxAmount", "13.00");
        // 免税：税率0、税额***记为0
        assertFields(items.getJSONObject(1), "goodsName", "*现代服务*咨询费", "detailAmount", "100.00",
                "taxRate", "0", "zeroTaxRateFlag", "1", "taxAmount", "0");
    }

    @Test
    void airItineraryReadsTicketAmountsAndFlights() throws IOException {
        // The itinerary goes through PdfUtil instead and is expected as type "3"; the expected
        // field values live in InvoiceFields.
        JSONObject result = PdfUtil.getAllDigitalVatInvoice(InvoicePdfs.page(AIR), false);
        assertEquals("3", result.getString("type"));
        JSONObject ticket = (JSONObject) JSON.toJSON(result.get("invoice"));
        assertFields(ticket, InvoiceFields.AIR);
        JSONArray items = ticket.getJSONArray("item");
        // The 自 and 至 lines with one flight row in between give one item.
        assertEquals(1, items.size());
        assertFields(items.getJSONObject(0), InvoiceFields.AIR_ITEM);
    }

    @Test
    void oldVatInvoiceReadsThroughInvoiceJson() throws IOException {
        // getInvoiceJSON returns the invoice already as a JSONObject, so no toJSON conversion is
        // needed; this layout is type "1".
        JSONObject result = PdfUtil.getInvoiceJSON(InvoicePdfs.page(VAT));
        assertEquals("1", result.getString("type"));
        JSONObject invoice = result.getJSONObject("invoice");
        assertFields(invoice, InvoiceFields.VAT);
        assertEquals(1, invoice.getJSONArray("item").size());
        assertFields(invoice.getJSONArray("item").getJSONObject(0), InvoiceFields.VAT_ITEM);
    }

    @Test
    void moreGivesTheListForm() throws IOException {
        // true gives the list form: "invoice" becomes an array, with one element for this
        // one-invoice PDF, and that element keeps its two items.
        JSONObject result = PdfAnalysisService.analysis(InvoicePdfs.page(DIGITAL), true);
        assertEquals("2", result.getString("type"));
        JSONArray invoices = (JSONArray) JSON.toJSON(result.get("invoice"));
        assertEquals(1, invoices.size());
        assertFields(invoices.getJSONObject(0), "invoiceNo", "24442000000012345678", "totalAmount", "213.00");
        assertEquals(2, invoices.getJSONObject(0).getJSONArray("item").size());
    }

    @Test
    void analysisOfDocumentFillsTheTotalAndStripsTheYuanSign() throws IOException {
        // 无（小写）金额时，价税合计取金额与税额之和
        try (PDDocument document = PDDocument.load(InvoicePdfs.page(without(DIGITAL, "（小写）¥213.00")))) {
            // The PDDocument overload is expected to fill the missing total as amount plus tax,
            // 200.00 + 13.00, returned as a BigDecimal. BigDecimal.equals also compares scale, so
            // it must come back as 213.00.
            JSONObject result = PdfAnalysisService.analysis(document);
            assertEquals("2", result.getString("type"));
            JSONObject invoice = result.getJSONObject("invoice");
            assertEquals("200.00", invoice.getString("invoiceAmount"));
            assertEquals("13.00", invoice.getString("totalTaxAmount"));
            assertEquals(new BigDecimal("213.00"), invoice.getBigDecimal("totalAmount"));
        }
        // fixInvoiceInfo strips the ¥ sign and replaces a zero total with amount plus tax: 100.00
        // + 13.00 gives 113.00 in place of ¥0.
        JSONObject fixed = PdfAnalysisService.fixInvoiceInfo(
                JSON.parseObject("{\"invoiceAmount\":\"¥100.00\",\"totalTaxAmount\":\"¥13.00\",\"totalAmount\":\"¥0\"}"));
        assertEquals("100.00", fixed.getString("invoiceAmount"));
        assertEquals("13.00", fixed.getString("totalTaxAmount"));
        assertEquals(new BigDecimal("113.00"), fixed.getBigDecimal("totalAmount"));
        // A null input is expected to give an empty object rather than null.
        assertTrue(PdfAnalysisService.fixInvoiceInfo(null).isEmpty());
    }

    @Test
    void extractXbrlReturnsTheEmbeddedXbrlFileOnly() throws IOException {
        // Only an attachment whose name ends in .xbrl is returned, byte for byte. The same bytes
        // under .xml, or a PDF with no attachment, give null.
        byte[] xbrl = "<xbrl/>".getBytes(StandardCharsets.UTF_8);
        Object[] cells = {30, 40, "财务报告"};
        assertArrayEquals(xbrl, PdfExtractUtil.extractXbrl(InvoicePdfs.attach(cells, "report.xbrl", xbrl)));
        assertNull(PdfExtractUtil.extractXbrl(InvoicePdfs.attach(cells, "report.xml", xbrl)));
        assertNull(PdfExtractUtil.extractXbrl(InvoicePdfs.page(cells)));
        // getFileType is expected to return the text after the last dot, and an empty string when
        // there is no dot.
        assertEquals("xbrl", PdfExtractUtil.getFileType("a.b.xbrl"));
        assertEquals("", PdfExtractUtil.getFileType("xbrl"));
    }

    @Test
    void unsupportedOrIncompletePdfGivesItsErrorResult() throws IOException {
        // A receipt layout with no recognised invoice title is expected to give type "-1" and the
        // unsupported-type message, through both overloads.
        byte[] receipt = InvoicePdfs.page(30, 40, "收款收据", 30, 60, "金额：100.00");
        JSONObject result = PdfAnalysisService.analysis(receipt, false);
        assertEquals("-1", result.getString("type"));
        assertEquals("发票类型不支持", result.getString("error"));
        try (PDDocument document = PDDocument.load(receipt)) {
            assertEquals("-1", PdfAnalysisService.analysis(document).getString("type"));
        }
        // Bytes that are not a PDF at all also give "-1" rather than an exception.
        assertEquals("-1", PdfAnalysisService.analysis(new byte[]{1, 2, 3}, false).getString("type"));

        // Without the 合计 and 小写 amounts the layout is still recognised as type "2", but parsing
        // fails, so there is an error and no invoice.
        result = PdfAnalysisService.analysis(InvoicePdfs.page(without(DIGITAL, "¥200.00", "¥13.00", "（小写）¥213.00")), false);
        assertEquals("2", result.getString("type"));
        assertEquals("解析数电pdf出错", result.getString("error"));
        assertNull(result.get("invoice"));
    }

    @Test
    void taxAmountOnTheWrappedLineStaysWithItsRow() throws IOException {
        // The tax cell at y 155 is dropped and the same value is placed on the wrapped line at y
        // 165. without matches exact text, so ¥13.00 in the totals row stays. The tax must still
        // belong to the first item.
        JSONObject result = PdfAnalysisService.analysis(InvoicePdfs.page(with(without(DIGITAL, "13.00"), 490, 165, "13.00")), false);
        JSONArray items = ((JSONObject) JSON.toJSON(result.get("invoice"))).getJSONArray("item");
        assertEquals(2, items.size());
        assertFields(items.getJSONObject(0), "goodsName", "*信息技术服务*软件开发", "taxAmount", "13.00");
        assertFields(items.getJSONObject(1), "goodsName", "*现代服务*咨询费", "taxAmount", "0");
    }

    @Test
    void analysisOfDocumentGivesAnErrorResultInsteadOfNull() throws IOException {
        // The document overload names the missing field in the error and still returns the partly
        // filled invoice.
        try (PDDocument document = PDDocument.load(InvoicePdfs.page(without(DIGITAL, "发票号码：24442000000012345678")))) {
            JSONObject result = PdfAnalysisService.analysis(document);
            assertEquals("全电发票校验失败:invoiceNo", result.getString("error"));
            assertEquals("2024-01-05", result.getJSONObject("invoice").getString("invoiceDate"));
        }
        // The same missing totals that give type "2" through the byte overload give "-1" and a
        // different message through the document overload.
        try (PDDocument document = PDDocument.load(InvoicePdfs.page(without(DIGITAL, "¥200.00", "¥13.00", "（小写）¥213.00")))) {
            JSONObject result = PdfAnalysisService.analysis(document);
            assertEquals("-1", result.getString("type"));
            assertEquals("解析pdf出错", result.getString("error"));
        }
    }

    @Test
    void pdfWhoseLastPageIsAnotherInvoiceGivesAnError() throws IOException {
        // The second document differs only in invoice number. Both stay open until the end because
        // page 2 of the first document comes from the second.
        try (PDDocument document = PDDocument.load(InvoicePdfs.page(VAT));
             PDDocument other = PDDocument.load(InvoicePdfs.page(with(without(VAT, "发票号码：12345678"), 400, 72, "发票号码：87654321")))) {
            // With the second invoice appended as the last page, the result keeps type "1" but
            // carries an error and no invoice.
            document.addPage(other.getPage(0));
            JSONObject result = PdfAnalysisService.analysis(document);
            assertEquals("1", result.getString("type"));
            assertEquals("非全电票或解析出错", result.getString("error"));
            assertNull(result.get("invoice"));
        }
    }

    /**
     * Appends the extra values as they are, so callers must pass whole triples.
     */
    private static Object[] with(Object[] cells, Object... more) {
        List<Object> all = new ArrayList<>(Arrays.asList(cells));
        all.addAll(Arrays.asList(more));
        return all.toArray();
    }

    /**
     * Drops every triple whose text equals one of the given strings, including duplicates. Only
     * the text slot is compared, so coordinates never match, and "13.00" does not remove "¥13.00".
     */
    private static Object[] without(Object[] cells, String... texts) {
        List<Object> kept = new ArrayList<>();
        for (int i = 0; i < cells.length; i += 3) {
            // contains uses equals, so a partial text never matches; Arrays.asList(texts) is
            // rebuilt for each triple.
            if (!Arrays.asList(texts).contains(cells[i + 2])) {
                kept.addAll(Arrays.asList(cells).subList(i, i + 3));
            }
        }
        return kept.toArray();
    }
}
