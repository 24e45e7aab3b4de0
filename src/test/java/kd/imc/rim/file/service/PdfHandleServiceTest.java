/*
 * Tests VAT e-invoice PDF generation. invoice builds a caller request, PdfHandleService renders
 * it, and pages reads each page's text back with PDFBox so the printed values can be checked.
 * Cases cover the one-page layout and its QR code (decoded with ZXing), list pages for long or
 * flagged invoices, red invoices, missing optional fields, font shrinking on list pages, and
 * requests that are rejected before rendering.
 */
package kd.imc.rim.file.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

class PdfHandleServiceTest {

    /** 调用方发票报文：lines行明细，每行金额100、税额6 */
    static JSONObject invoice(int lines, String type, String sign) {
        // sign is put before each item's quantity, amount and tax and before the three totals, so
        // "-" builds a red invoice. The original code and number are always present, whatever the
        // type.
        JSONObject json = new JSONObject();
        json.put("invoiceCode", "044031900111");
        json.put("invoiceNo", "12345678");
        json.put("machineNo", "499099773591");
        json.put("invoiceType", "1");
        json.put("invoiceDate", "2024-01-05");
        json.put("checkCode", "12345678901234567890");
        json.put("buyerName", "深圳市购买方科技有限公司");
        json.put("buyerTaxNo", "91440300MA5FAAAA1X");
        json.put("buyerAddressPhone", "深圳市南山区科技园 0755-12345678");
        json.put("buyerAccount", "招商银行深圳分行 755900000000001");
        json.put("salerName", "金蝶软件（中国）有限公司");
        json.put("salerTaxNo", "91440300715244999X");
        json.put("salerAddressPhone", "深圳市南山区金蝶软件园 0755-86072000");
        json.put("salerAccount", "中国银行深圳科技园支行 7777");
        json.put("payee", "张三");
        json.put("reviewer", "李四");
        json.put("drawer", "王五");
        json.put("type", type);
        json.put("originalInvoiceCode", "044031900111");
        json.put("originalInvoiceNo", "87654321");
        JSONArray items = new JSONArray();
        for (int i = 1; i <= lines; i++) {
            JSONObject item = new JSONObject();
            item.put("goodsName", "*信息技术服务*软件服务" + i);
            item.put("specModel", "V" + i);
            item.put("unit", "项");
            item.put("num", sign + "1");
            item.put("unitPrice", "100");
            item.put("detailAmount", sign + "100.00");
            item.put("taxRate", "0.06");
            item.put("taxAmount", sign + "6.00");
            items.add(item);
        }
        json.put("items", items);
        // * binds tighter than +, so the product is taken first: 2 lines give "200", "12" and
        // "212", and with sign "-" they give "-200".
        json.put("invoiceAmount", sign + lines * 100);
        json.put("totalTaxAmount", sign + lines * 6);
        json.put("totalAmount", sign + lines * 106);
        return json;
    }

    /**
     * One stripper is reused and limited to a single page each pass, so texts[i] holds the text of
     * page i + 1.
     */
    static String[] pages(byte[] pdf) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            String[] texts = new String[doc.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < texts.length; i++) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                texts[i] = stripper.getText(doc);
            }
            return texts;
        }
    }

    static void assertContains(String text, String... parts) {
        for (String part : parts) {
            // The message supplier is only evaluated on failure, so the whole page text is built
            // only then.
            assertTrue(text.contains(part), () -> "missing " + part + " in\n" + text);
        }
    }

    @Test
    void generatePrintsATwoLineInvoiceOnOnePageWithItsQrCode() throws Exception {
        // Two lines fit on the invoice page itself, so exactly one page is expected.
        byte[] pdf = new PdfHandleService().generate(invoice(2, "0", ""));

        String[] pages = pages(pdf);
        assertEquals(1, pages.length);
        assertContains(pages[0], "增值税电子普通发票", "044031900111", "12345678", "2024年01月05日",
            "12345678901234567890", "499099773591", "深圳市购买方科技有限公司", "91440300MA5FAAAA1X",
            "金蝶软件（中国）有限公司", "91440300715244999X", "*信息技术服务*软件服务2", "100.00", "6%",
            "¥200.00", "¥12.00", "¥212.00", "贰佰壹拾贰圆整", "张三", "李四", "王五");
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDResources resources = doc.getPage(0).getResources();
            BufferedImage qr = null;
            // Keeps the last image XObject on page 1. The test assumes that image is the QR code;
            // with no image, qr stays null and the next line fails.
            for (COSName name : resources.getXObjectNames()) {
                if (resources.getXObject(name) instanceof PDImageXObject) {
                    qr = ((PDImageXObject) resources.getXObject(name)).getImage();
                }
            }
            // The code is copied onto a larger canvas with a 20 px margin on each side, which
            // gives the decoder space around the symbol.
            BufferedImage page = new BufferedImage(qr.getWidth() + 40, qr.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
            page.getGraphics().fillRect(0, 0, page.getWidth(), page.getHeight());
            page.getGraphics().drawImage(qr, 20, 20, null);
            String content = new MultiFormatReader()
                .decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(page)))).getText();
            // Expected payload: 01, 10, code, number, the pre-tax amount with two decimals (200.00
            // from "200"), the date as yyyyMMdd, the check code, four lowercase hex characters and
            // a trailing comma.
            assertTrue(content.matches("01,10,044031900111,12345678,200.00,20240105,12345678901234567890,[0-9a-f]{4},"),
                content);
        }
    }

    @Test
    void moreThanEightLinesOrInventoryFlagGoToListPagesOfTwentyFiveRows() throws Exception {
        // 30 lines exceed the invoice page, which then shows a placeholder. The items go to list
        // pages of 25 rows: rows 1–25 on page 2 and 26–30 on page 3.
        String[] pages = pages(new PdfHandleService().generate(invoice(30, "0", "")));

        assertEquals(3, pages.length);
        // Totals on the invoice page: 30 × 100 = 3000.00 and 30 × 106 = 3180.
        assertContains(pages[0], "(详见销货清单)", "3000.00", "¥3180.00", "叁仟壹佰捌拾圆整");
        assertTrue(!pages[0].contains("软件服务1"));
        // The trailing newline after 软件服务1 makes sure row 1 itself is found, not a prefix of rows
        // 10–19. Page subtotals are 25 × 100 = 2500.00 and 25 × 6 = 150.00, next to the overall
        // 3000.00 and 180.00.
        assertContains(pages[1], "销售货物或者提供应税劳务、服务清单", "*信息技术服务*软件服务1\n",
            "*信息技术服务*软件服务25", "¥2500.00", "¥150.00", "¥3000.00", "¥180.00");
        assertTrue(!pages[1].contains("软件服务26"));
        // The last list page holds 5 rows: 500.00 and 30.00, with the same overall totals.
        assertContains(pages[2], "*信息技术服务*软件服务26", "*信息技术服务*软件服务30", "¥500.00", "¥30.00",
            "¥3000.00", "¥180.00");

        // createPdfRequest turns the caller JSON into the request that generateInvoicePdf takes.
        // Setting inventoryFlag to "1" forces a list page even for two lines.
        JSONObject flagged = PdfHandleService.createPdfRequest(invoice(2, "0", ""));
        flagged.put("inventoryFlag", "1");
        pages = pages(new PdfHandleService().generateInvoicePdf(flagged));
        assertEquals(2, pages.length);
        assertContains(pages[0], "(详见销货清单)", "¥212.00");
        assertContains(pages[1], "*信息技术服务*软件服务2", "¥200.00");
    }

    @Test
    void redInvoicePrintsTheOriginalCodeAndNumberAndNegativeTotal() throws Exception {
        // Type "1" with sign "-" is expected to print the 销项负数 mark, the original code and number,
        // negative totals and a (负数) prefix on the capital amount.
        String[] pages = pages(new PdfHandleService().generate(invoice(2, "1", "-")));

        assertEquals(1, pages.length);
        assertContains(pages[0], "销项负数", "对应正数发票代码:044031900111号码:87654321", "¥-200.00",
            "¥-212.00", "(负数)贰佰壹拾贰圆整");
    }

    @Test
    void optionalFieldsItemFieldsOrItemsMayBeMissing() throws Exception {
        JSONObject json = invoice(2, "0", "");
        // Removing optional header keys and an item's unit, quantity, price and rate must still
        // render the invoice.
        json.keySet().removeAll(List.of("buyerAccount", "buyerAddressPhone", "reviewer"));
        json.getJSONArray("items").getJSONObject(0).keySet().removeAll(List.of("unit", "num", "unitPrice", "taxRate"));
        assertContains(pages(new PdfHandleService().generate(json))[0], "深圳市购买方科技有限公司",
            "*信息技术服务*软件服务1", "*信息技术服务*软件服务2", "¥212.00", "王五");

        // With no items at all the header totals are still printed, and no 成品油 text appears.
        json.remove("items");
        String page = pages(new PdfHandleService().generate(json))[0];
        assertContains(page, "深圳市购买方科技有限公司", "¥200.00", "¥212.00");
        assertTrue(!page.contains("成品油"), page);
    }

    @Test
    void lineWithoutANameKeepsItsAmountAndTax() throws Exception {
        JSONObject json = invoice(2, "0", "");
        JSONObject item = json.getJSONArray("items").getJSONObject(1);
        // A line with an empty name still shows its own amount and tax.
        item.put("goodsName", "");
        item.put("detailAmount", "55.00");
        item.put("taxAmount", "3.30");
        assertContains(pages(new PdfHandleService().generate(json))[0], "*信息技术服务*软件服务1", "55.00", "3.30");
    }

    @Test
    void longNameOnAListPageGetsASmallerFont() throws Exception {
        // Ten lines exceed eight, so page 2 is a list page, and the long first name is looked for
        // there.
        JSONObject json = invoice(10, "0", "");
        json.getJSONArray("items").getJSONObject(0).put("goodsName", "*信息技术服务*软件开发与系统集成服务和运维支持服务第一期项目");
        List<Float> sizes = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(new PdfHandleService().generate(json))) {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    // writeString is overridden only to record the font size of the run holding
                    // the long name; nothing is written out.
                    if (text.contains("软件开发")) {
                        sizes.add(positions.get(0).getFontSizeInPt());
                    }
                }
            };
            stripper.setStartPage(2);
            stripper.setEndPage(2);
            stripper.getText(doc);
        }
        // 58 GBK bytes: size 5 fits the name into its cell
        assertEquals(List.of(5f), sizes);
    }

    @Test
    void generateInvoicePdfRefusesIncompleteOrUnsupportedInvoices() {
        PdfHandleService service = new PdfHandleService();
        // Each request is validated before rendering: a missing invoice number gives the message
        // checked here.
        JSONObject noNumber = PdfHandleService.createPdfRequest(invoice(1, "0", ""));
        noNumber.remove("invoiceNo");
        assertEquals("发票代码或发票号码不能为空",
            assertThrows(KDException.class, () -> service.generateInvoicePdf(noNumber)).getMessage());

        // A nine-digit invoice number is also refused.
        JSONObject longNumber = PdfHandleService.createPdfRequest(invoice(1, "0", ""));
        longNumber.put("invoiceNo", "123456789");
        assertThrows(KDException.class, () -> service.generateInvoicePdf(longNumber));

        // An invoice code ending in 06 instead of 11 is refused as an unsupported type.
        JSONObject rollInvoice = PdfHandleService.createPdfRequest(invoice(1, "0", ""));
        rollInvoice.put("invoiceCode", "044031900106");
        assertEquals("不支持的发票类型",
            assertThrows(KDException.class, () -> service.generateInvoicePdf(rollInvoice)).getMessage());
    }
}
