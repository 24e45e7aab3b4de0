package kd.imc.testutil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The invoice OFDs the OFD tests read: the same invoice as an attachment, as custom data, as custom tags and as
 * page text only.
 */
public class InvoiceOfds {

    /**
     * The constants are written into every layout so tests can compare against them.
     */
    public static final String INVOICE_NO = "24322000000012345678";

    public static final String BUYER_TAX_NO = "91320100MA1XXXXX1A";

    public static final String SALER_TAX_NO = "91110000600000000X";

    /** The invoice XML of an OFD attachment; {@code docId} "01" is a 数电 invoice. */
    public static String invoiceXml(String docId, String invoiceNo) {
        // The InvoiceCode and the amounts are the same whatever docId is; 100.00 + 13.00 = 113.00.
        return "<fp:InvoiceData xmlns:fp=\"http://www.edrm.org.cn/schema/e-invoice/2019\">"
            + "<fp:DocID>" + docId + "</fp:DocID><fp:InvoiceCode>032001900111</fp:InvoiceCode>"
            + "<fp:InvoiceNo>" + invoiceNo + "</fp:InvoiceNo><fp:IssueDate>2024年12月01日</fp:IssueDate>"
            + "<fp:InvoiceCheckCode>12345678901234567890</fp:InvoiceCheckCode>"
            + "<fp:TaxExclusiveTotalAmount>100.00</fp:TaxExclusiveTotalAmount><fp:TaxTotalAmount>13.00</fp:TaxTotalAmount>"
            + "<fp:TaxInclusiveTotalAmount>113.00</fp:TaxInclusiveTotalAmount>"
            + "<fp:Buyer><fp:BuyerName>购买方公司</fp:BuyerName><fp:BuyerTaxID>" + BUYER_TAX_NO + "</fp:BuyerTaxID></fp:Buyer>"
            + "<fp:Seller><fp:SellerName>销售方公司</fp:SellerName><fp:SellerTaxID>" + SALER_TAX_NO + "</fp:SellerTaxID></fp:Seller>"
            + "</fp:InvoiceData>";
    }

    /** A page with only the invoice's text: labels first, then the values right of them. */
    public static OfdBuilder textOnly(String invoiceNo) {
        // Each value shares its label's y and starts right of the label's width. "名称：" at x 10 is
        // 9 mm wide and ends at 19, before 26; "纳税人识别号：" is 21 mm wide and ends at 31, before 32.
        return new OfdBuilder().page()
            .text(140, 10, "发票号码：").text(140, 16, "开票日期：")
            .text(10, 30, "名称：").text(110, 30, "名称：")
            .text(10, 36, "纳税人识别号：").text(110, 36, "纳税人识别号：")
            .text(155, 10, invoiceNo).text(155, 16, "2024年12月01日")
            .text(26, 30, "购买方公司").text(126, 30, "销售方公司")
            .text(32, 36, BUYER_TAX_NO).text(132, 36, SALER_TAX_NO)
            .text(120, 90, "¥100.00").text(170, 90, "¥13.00").text(150, 100, "¥113.00");
    }

    /** {@link #textOnly} with the buyer's labels 0.3 mm lower than the seller's: still one line to the readers. */
    public static byte[] textOnlyBuyerLabelsLower(String invoiceNo) {
        String page = "Doc_0/Pages/Page_0/Content.xml";
        // The leading quote anchors the match to the start of a Boundary, so the seller's "110.0
        // 30.0" label is left alone.
        byte[] ofd = OfdBuilder.replace(textOnly(invoiceNo).build(), page, "\"10.0 30.0 ", "\"10.0 30.3 ");
        return OfdBuilder.replace(ofd, page, "\"10.0 36.0 ", "\"10.0 36.3 ");
    }

    /** Two pages: page 1 a text at (20, 20), a line from 20 to 100 mm at y 40 and a blue image in (120, 20, 40, 20); page 2 a text. */
    public static byte[] twoPages() {
        // A 20 × 10 px picture that image() scales into a 40 × 20 mm box.
        BufferedImage blue = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blue.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 20, 10);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(blue, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new OfdBuilder().page().text(20, 20, "发票号码ABC").line(20, 100, 40).image(120, 20, 40, 20, png.toByteArray())
            .page().text(30, 30, "第二页 page2").build();
    }
}
