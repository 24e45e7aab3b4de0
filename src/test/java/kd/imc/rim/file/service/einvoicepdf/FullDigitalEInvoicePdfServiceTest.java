/*
 * Tests FullDigitalEInvoicePdfService for digital e-invoices. invoice and item build a
 * FullDigitalEInvoice whose totals are the sums of its items, createPdf renders it, and pages
 * reads each page's text back. Cases cover the title chosen by invoice type, paging with per-page
 * subtotals, exempt rates, cargo and construction layouts, a rate given as "1", missing quantity
 * and price, the horizontal shift applied to centred text by
 * FullDigitalEInvoicePdfWriteDataService, and a null result for an unknown type.
 */
package kd.imc.rim.file.service.einvoicepdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;
import kd.imc.rim.file.service.einvoicepdf.dto.CargoTransportItem;
import kd.imc.rim.file.service.einvoicepdf.dto.FullDigitalEInvoice;

class FullDigitalEInvoicePdfServiceTest {

    /**
     * JUnit 5 makes a new test instance per method by default, so only calls within one test share
     * this service.
     */
    private final FullDigitalEInvoicePdfService service = new FullDigitalEInvoicePdfService();

    @Test
    void ordinaryInvoiceWithTwoItemsFitsOnePage() throws IOException {
        // Two items of 100.00 and 13.00 give 200.00, 26.00 and 226.00.
        FullDigitalEInvoice invoice = invoice("26", item("*办公用品*打印纸", "100.00", "0.13", "13.00", null),
                item("*办公用品*签字笔", "100.00", "0.13", "13.00", null));
        invoice.setRemark("合同号HT-2024-001");
        List<String> pages = pages(service.createPdf(invoice));
        assertEquals(1, pages.size());
        String text = pages.get(0);
        for (String expected : new String[] {"电子发票（普通发票）", "24112000000000000001", "2024年01月02日",
                "北京购买方科技有限公司", "91110108MA01234567", "上海销售方贸易有限公司", "91310115MA1K2B3C4D",
                "*办公用品*打印纸", "*办公用品*签字笔", "13%", "¥200.00", "¥26.00", "¥226.00", "贰佰贰拾陆元整",
                "合同号HT-2024-001", "张三", "上海市税务局"}) {
            assertTrue(text.contains(expected), expected + " in " + text);
        }
        // A one-page invoice is expected to print no page count.
        assertFalse(text.contains("共1页"), text);
    }

    @Test
    void specialInvoiceGetsItsTitle() throws IOException {
        // Type "27" gets the special-invoice title and no ordinary title.
        String text = pages(service.createPdf(invoice("27", item("咨询服务", "100.00", "0.06", "6.00", null)))).get(0);
        assertTrue(text.contains("电子发票（增值税专用发票）"), text);
        assertFalse(text.contains("普通发票"), text);
    }

    @Test
    void longItemListGoesOnToASecondPageWithSubtotals() throws IOException {
        // 30 items whose names take two lines each: 60 rows, 47 on the first page
        VatInvoiceItem[] items = new VatInvoiceItem[30];
        // 30 items at 10.00 and 0.60 give totals of 300.00 and 18.00, shown in capitals as 318.
        for (int i = 0; i < items.length; i++) {
            items[i] = item("*信息技术服务*软件开发与系统集成服务第" + (i + 1) + "期", "10.00", "0.06", "0.60", null);
        }
        FullDigitalEInvoice invoice = invoice("26", items);
        List<String> pages = pages(service.createPdf(invoice));
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).contains("共2页 第1页"), pages.get(0));
        assertTrue(pages.get(1).contains("共2页 第2页"), pages.get(1));
        // 小计 of each page, 合计 and the capital total on the last page only
        assertTrue(pages.get(0).contains("¥240.00") && pages.get(0).contains("¥14.40"), pages.get(0));
        assertTrue(pages.get(1).contains("¥60.00") && pages.get(1).contains("¥300.00"), pages.get(1));
        // The capital total is expected only on the last page.
        assertFalse(pages.get(0).contains("叁佰壹拾捌元整"), pages.get(0));
        assertTrue(pages.get(1).contains("叁佰壹拾捌元整"), pages.get(1));
    }

    @Test
    void zeroRateItemShowsDutyFree() throws IOException {
        // Rate "0" with zero flag "1" is expected to print 免税 and *** instead of 0%.
        FullDigitalEInvoice invoice = invoice("26", item("*蔬菜*白菜", "100.00", "0", "0", "1"));
        String text = pages(service.createPdf(invoice)).get(0);
        assertTrue(text.contains("免税"), text);
        assertTrue(text.contains("***"), text);
        assertFalse(text.contains("0%"), text);
    }

    @Test
    void cargoInvoiceShowsItsTransportColumns() throws IOException {
        FullDigitalEInvoice invoice = invoice("26", item("*运输服务*国内道路货物运输服务", "100.00", "0.09", "9.00", null));
        // Special type "04" is expected to add the transport columns filled from the cargo list;
        // 100.00 + 9.00 gives 109.00.
        invoice.setSpecialType("04");
        CargoTransportItem cargo = new CargoTransportItem();
        cargo.setTransportType("公路运输");
        cargo.setLicensePlate("京A12345");
        cargo.setStartPlace("北京市朝阳区");
        cargo.setEndPlace("天津市滨海新区");
        cargo.setTransportGoods("电子元器件");
        invoice.setCargoTransportList(Collections.singletonList(cargo));
        List<String> pages = pages(service.createPdf(invoice));
        assertEquals(1, pages.size());
        for (String expected : new String[] {"货物运输服务", "运输工具种类", "运输货物名称", "公路运输", "京A12345",
                "北京市朝阳区", "天津市滨海新区", "电子元器件", "¥109.00"}) {
            assertTrue(pages.get(0).contains(expected), expected + " in " + pages.get(0));
        }
    }

    @Test
    void constructionInvoiceAfterAnOrdinaryOneKeepsItsOwnColumns() throws IOException {
        VatInvoiceItem item = item("*建筑服务*工程服务", "100.00", "0.09", "9.00", null);
        // 33.333 would show in the ordinary table. The service renders an ordinary invoice first
        // so the test can check that this does not carry over into the construction layout that
        // follows.
        item.setUnitPrice("33.333");
        service.createPdf(invoice("26", item));
        FullDigitalEInvoice invoice = invoice("26", item);
        invoice.setSpecialType("03");
        String text = pages(service.createPdf(invoice)).get(0);
        assertTrue(text.contains("建筑服务发生地") && text.contains("¥109.00"), text);
        // the construction table has no unit price column
        assertFalse(text.contains("33.333"), text);
    }

    @Test
    void rateGivenInPercentAsOneIsOnePercent() throws IOException {
        // A rate of "1" must print as 1%, not 100%.
        String text = pages(service.createPdf(invoice("26", item("*餐饮服务*餐费", "100.00", "1", "1.00", null)))).get(0);
        assertTrue(text.contains("1%") && !text.contains("100%"), text);
    }

    @Test
    void itemWithoutQuantityOrUnitPriceIsDrawn() throws IOException {
        VatInvoiceItem item = item("*餐饮服务*餐费", "100.00", "0.06", "6.00", null);
        // A null quantity and unit price must not stop the row from being drawn.
        item.setNum(null);
        item.setUnitPrice(null);
        String text = pages(service.createPdf(invoice("26", item))).get(0);
        assertTrue(text.contains("*餐饮服务*餐费") && text.contains("¥106.00"), text);
    }

    @Test
    void centredTextWithAHorizontalOffsetIsMovedOnce() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        // The text is centred within the box given by the coordinate string, then shifted by the
        // 50f argument. Centred between 100 and 300 gives 200, and one shift gives 250; two shifts
        // would give 300.
        new FullDigitalEInvoicePdfWriteDataService().writePdfData("ABC", writer.getDirectContent(),
                BaseFont.createFont("fonts/cour.ttf", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED), 10f,
                "100,400,300,400", new Integer[] {0, 0, 0}, null, 50f, 0f, PdfContentByte.ALIGN_CENTER);
        document.close();
        List<Float> centre = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(out.toByteArray())) {
            new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    TextPosition last = positions.get(positions.size() - 1);
                    // The run's centre is halfway between the first glyph's left edge and the last
                    // glyph's right edge.
                    centre.add((positions.get(0).getX() + last.getX() + last.getWidth()) / 2);
                }
            }.getText(pdf);
        }
        // centred between 100 and 300, then moved 50 to the right
        assertEquals(250f, centre.get(0), 1f);
    }

    @Test
    void unknownInvoiceTypeGivesNull() {
        // Type "10" is expected to make createPdf return null rather than throw.
        assertNull(service.createPdf(invoice("10", item("咨询服务", "100.00", "0.06", "6.00", null))));
    }

    private static FullDigitalEInvoice invoice(String type, VatInvoiceItem... items) {
        // Totals are summed from the given items, so the printed totals always match the rows.
        FullDigitalEInvoice invoice = new FullDigitalEInvoice();
        invoice.setInvoiceType(type);
        invoice.setInvoiceNo("24112000000000000001");
        // GregorianCalendar months start at 0, so this is 2 January 2024, printed as 2024年01月02日.
        invoice.setIssueTime(new GregorianCalendar(2024, 0, 2).getTime());
        invoice.setBuyerName("北京购买方科技有限公司");
        invoice.setBuyerTaxNo("91110108MA01234567");
        invoice.setSalerName("上海销售方贸易有限公司");
        invoice.setSalerTaxNo("91310115MA1K2B3C4D");
        invoice.setDrawer("张三");
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        List<VatInvoiceItem> list = new ArrayList<>();
        for (VatInvoiceItem item : items) {
            // BigDecimal built from the strings keeps their scale: 100.00 + 100.00 is 200.00.
            amount = amount.add(new BigDecimal(item.getDetailAmount()));
            tax = tax.add(new BigDecimal(item.getTaxAmount()));
            list.add(item);
        }
        invoice.setItemList(list);
        invoice.setInvoiceAmount(amount);
        invoice.setTotalTaxAmount(tax);
        invoice.setTotalAmount(amount.add(tax));
        return invoice;
    }

    private static VatInvoiceItem item(String name, String amount, String taxRate, String taxAmount, String zeroFlag) {
        VatInvoiceItem item = new VatInvoiceItem();
        item.setGoodsName(name);
        item.setUnit("件");
        item.setNum("1");
        // With quantity 1 the unit price equals the amount.
        item.setUnitPrice(amount);
        item.setDetailAmount(amount);
        item.setTaxRate(taxRate);
        item.setTaxAmount(taxAmount);
        item.setZeroTaxRateFlag(zeroFlag);
        return item;
    }

    /**
     * Pages are numbered from 1, and each one is read separately with one reused stripper.
     */
    private static List<String> pages(byte[] pdf) throws IOException {
        List<String> pages = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= document.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                pages.add(stripper.getText(document));
            }
        }
        return pages;
    }
}
