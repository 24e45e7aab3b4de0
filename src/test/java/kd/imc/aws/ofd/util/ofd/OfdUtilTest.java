/*
 * Exercises OfdUtil's invoice readers, signature checks and page count on OFDs built with
 * OfdBuilder and InvoiceOfds, together with OfdAnalysisUtil's tag grouping and OfdReadUtil.parse.
 * Each invoice test uses one data source: an attached invoice XML, an XBRL attachment, CustomData
 * in OFD.xml, or positioned page text alone. The expected amount format differs by source. The
 * signature tests seal a page and then vary the key ID, the signature, the check method or the
 * content.
 */
package kd.imc.aws.ofd.util.ofd;

import static kd.imc.testutil.InvoiceOfds.BUYER_TAX_NO;
import static kd.imc.testutil.InvoiceOfds.INVOICE_NO;
import static kd.imc.testutil.InvoiceOfds.SALER_TAX_NO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.aws.ofd.config.exception.VerifyException;
import kd.imc.aws.ofd.util.analysis.OfdAnalysisUtil;
import kd.imc.rim.file.model.ofd.OfdInvoiceDto;
import kd.imc.testutil.InvoiceOfds;
import kd.imc.testutil.OfdBuilder;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class OfdUtilTest {

    @Test
    void getInvoiceMapReadsTheDigitalInvoiceAttachment() {
        // Values read from the attached invoice XML keep their plain form: amounts have no ¥ sign
        // and the date keeps its printed form.
        byte[] ofd = new OfdBuilder().text(10, 10, "电子发票")
            .attachment("invoice.xml", InvoiceOfds.invoiceXml("01", INVOICE_NO)).build();

        OfdInvoiceDto invoice = (OfdInvoiceDto) OfdUtil.getInvoiceMap(ofd).get("ofdInvoiceMap");
        assertEquals(INVOICE_NO, invoice.getInvoiceNo());
        assertEquals("032001900111", invoice.getInvoiceCode());
        assertEquals("2024年12月01日", invoice.getInvoiceDate());
        assertEquals("100.00", invoice.getInvoiceAmount());
        assertEquals("13.00", invoice.getTotalTaxAmount());
        assertEquals("113.00", invoice.getTotalAmount());
        assertEquals("12345678901234567890", invoice.getCheckCode());
        assertEquals("销售方公司", invoice.getSalerName());
        assertEquals(BUYER_TAX_NO, invoice.getBuyerTaxNo());
        // getInvoiceJSON gives the same data as JSON under the same ofdInvoiceMap key.
        assertEquals("购买方公司", OfdUtil.getInvoiceJSON(ofd).getJSONObject("ofdInvoiceMap").getString("buyerName"));
    }

    @Test
    void xbrlAttachmentIsGivenAsTextNotAsInvoice() {
        String xbrl = "<xbrl xmlns=\"http://www.xbrl.org/2003/instance\"><fp:InvoiceNo xmlns:fp=\"urn:fp\">1</fp:InvoiceNo></xbrl>";
        byte[] ofd = new OfdBuilder().text(10, 10, "电子发票").attachment("invoice.xbrl", xbrl).build();

        // An XBRL attachment yields no invoice map; its text is available through getXbrlStr and
        // getXbrlJson instead.
        assertNull(OfdUtil.getInvoiceMap(ofd));
        assertTrue(OfdUtil.getXbrlStr(ofd).contains("InvoiceNo"));
        JSONObject json = OfdUtil.getXbrlJson(ofd);
        assertEquals("invoice.xbrl", json.getString("name"));
        // The message starts with an XML declaration that the attached text does not have.
        assertTrue(json.getString("message").startsWith("<?xml"));
    }

    @Test
    void getAllElectricInvoiceMapReadsTheCustomDataOfOfdXml() {
        byte[] ofd = new OfdBuilder().text(10, 10, "电子发票")
            .customData("发票号码", INVOICE_NO).customData("开票日期", "2024年12月01日")
            .customData("合计金额", "100.00").customData("合计税额", "13.00")
            .customData("购买方纳税人识别号", BUYER_TAX_NO).customData("销售方纳税人识别号", SALER_TAX_NO).build();

        // Only 合计金额 100.00 and 合计税额 13.00 are given, yet totalAmount is ¥113.00, their sum with a
        // ¥ sign; type 2 and invoiceType 26 are expected for this invoice.
        JSONObject result = OfdUtil.getAllElectricInvoiceJSON(ofd);
        assertEquals("2", result.getString("type"));
        JSONObject invoice = result.getJSONObject("invoice");
        assertEquals(INVOICE_NO, invoice.getString("invoiceNo"));
        assertEquals("¥113.00", invoice.getString("totalAmount"));
        assertEquals("¥13.00", invoice.getString("totalTaxAmount"));
        assertEquals("26", invoice.getString("invoiceType"));
        assertEquals(SALER_TAX_NO, invoice.getString("salerTaxNo"));
    }

    @Test
    void withoutAttachmentOrCustomDataTheInvoiceIsReadByCoordinates() {
        byte[] ofd = InvoiceOfds.textOnly(INVOICE_NO).build();

        // With neither source, the fields are found from their positions on the page, and the
        // amounts come back with a ¥ sign.
        OfdInvoiceDto invoice = (OfdInvoiceDto) OfdUtil.getInvoiceMap(ofd).get("ofdInvoiceMap");
        assertEquals(INVOICE_NO, invoice.getInvoiceNo());
        assertEquals("2024年12月01日", invoice.getInvoiceDate());
        assertEquals("购买方公司", invoice.getBuyerName());
        assertEquals("销售方公司", invoice.getSalerName());
        assertEquals(BUYER_TAX_NO, invoice.getBuyerTaxNo());
        assertEquals(SALER_TAX_NO, invoice.getSalerTaxNo());
        assertEquals("¥100.00", invoice.getInvoiceAmount());
        assertEquals("¥13.00", invoice.getTotalTaxAmount());
        assertEquals("¥113.00", invoice.getTotalAmount());

        Map<String, Object> allElectric = OfdUtil.getAllElectricInvoiceMap(ofd);
        assertEquals("2", allElectric.get("type"));
        assertEquals("26", ((Map<?, ?>) allElectric.get("invoice")).get("invoiceType"));
    }

    @Test
    void buyerLabelsALittleLowerThanTheSellersAreStillTheBuyers() {
        // The buyer labels sit a little lower than the seller labels, yet their values must still
        // go to the buyer fields.
        OfdInvoiceDto invoice = (OfdInvoiceDto) OfdUtil.getInvoiceMap(InvoiceOfds.textOnlyBuyerLabelsLower(INVOICE_NO))
            .get("ofdInvoiceMap");
        assertEquals("购买方公司", invoice.getBuyerName());
        assertEquals(BUYER_TAX_NO, invoice.getBuyerTaxNo());
        assertEquals(SALER_TAX_NO, invoice.getSalerTaxNo());
    }

    @Test
    void analysisOfdGivesTheTextOfTheTagsInEveryGroup() {
        // A tag path such as Buyer/BuyerName becomes a group map Buyer that maps BuyerName to the
        // tagged text.
        byte[] ofd = new OfdBuilder().taggedText("Buyer/BuyerName", 26, 30, "购买方公司")
            .taggedText("Seller/SellerName", 126, 30, "销售方公司").build();
        Map<String, Object> tags = OfdAnalysisUtil.analysisOfd(new ByteArrayInputStream(ofd));
        assertEquals("购买方公司", ((Map<?, ?>) tags.get("Buyer")).get("BuyerName"));
        assertEquals("销售方公司", ((Map<?, ?>) tags.get("Seller")).get("SellerName"));
    }

    @Test
    void parseFindsAnElementBelowParentsWithoutTheAttribute() throws Exception {
        String page = "<Page><Content><Layer ID=\"2\"><TextObject ID=\"7\"/></Layer></Content></Page>";
        // Page, Content and Layer do not carry ID 7 (Layer has ID 2), so the search must go below
        // them to the TextObject.
        assertEquals("TextObject", OfdReadUtil.parse(DocumentHelper.parseText(page).getRootElement(), "ID", "7").getName());
    }

    @Test
    void aNumberThatIsNotTwentyCharactersIsNotADigitalInvoice() {
        // An 8-character invoice number is refused with a ReadException, whether it is read from
        // page text or from CustomData.
        assertThrows(ReadException.class,
            () -> OfdUtil.getAllElectricInvoiceMap(InvoiceOfds.textOnly("12345678").build()));
        assertThrows(ReadException.class, () -> OfdUtil.getAllElectricInvoiceMap(new OfdBuilder()
            .customData("发票号码", "12345678").customData("合计金额", "1").customData("合计税额", "0").build()));
    }

    @Test
    void verifySignChecksTheReferencedEntriesAndTheTaxAuthorityKey() {
        // A seal with the tax key ID passes both checks; a seal with another key ID passes
        // verifySign but not verifySignTax.
        byte[] sealed = InvoiceOfds.textOnly(INVOICE_NO).seal(OfdBuilder.TAX_KEY_ID).build();
        assertTrue(OfdUtil.verifySign(sealed));
        assertTrue(OfdUtil.verifySignTax(sealed));

        byte[] otherIssuer = InvoiceOfds.textOnly(INVOICE_NO).seal("00112233445566778899aabbccddeeff00112233").build();
        assertTrue(OfdUtil.verifySign(otherIssuer));
        assertThrows(VerifyException.class, () -> OfdUtil.verifySignTax(otherIssuer));

        // Changing one amount in the signed page content makes verifySign throw a VerifyException.
        byte[] changed = OfdBuilder.replace(sealed, "Doc_0/Pages/Page_0/Content.xml", "¥113.00", "¥913.00");
        assertThrows(VerifyException.class, () -> OfdUtil.verifySign(changed));
    }

    @Test
    void verifySignChecksTheSignatureWithTheCertificateKeyAndRefusesOtherCheckMethods() {
        byte[] sealed = InvoiceOfds.textOnly(INVOICE_NO).seal(OfdBuilder.TAX_KEY_ID).build();
        // A changed signature value fails verifySign with both the regular and the standard seal.
        assertThrows(VerifyException.class, () -> OfdUtil.verifySign(OfdBuilder.changeSignature(sealed)));

        byte[] standard = InvoiceOfds.textOnly(INVOICE_NO).standardSeal(OfdBuilder.TAX_KEY_ID).build();
        assertTrue(OfdUtil.verifySignTax(standard));
        assertThrows(VerifyException.class, () -> OfdUtil.verifySign(OfdBuilder.changeSignature(standard)));
        // The standard seal with another key ID is also refused by verifySignTax.
        byte[] standardOtherIssuer = InvoiceOfds.textOnly(INVOICE_NO).standardSeal("00112233445566778899aabbccddeeff00112233").build();
        assertThrows(VerifyException.class, () -> OfdUtil.verifySignTax(standardOtherIssuer));

        // The noExtensions seal passes verifySign but fails verifySignTax.
        byte[] noExtensions = InvoiceOfds.textOnly(INVOICE_NO).seal("").build();
        assertTrue(OfdUtil.verifySign(noExtensions));
        assertThrows(VerifyException.class, () -> OfdUtil.verifySignTax(noExtensions));

        // verifySign refuses a seal whose check method is MD5.
        byte[] md5 = InvoiceOfds.textOnly(INVOICE_NO).checkMethod("MD5").seal(OfdBuilder.TAX_KEY_ID).build();
        assertThrows(VerifyException.class, () -> OfdUtil.verifySign(md5));
    }

    @Test
    void getPageNumCountsThePagesAndRefusesWhatIsNotAnOfd() {
        // Text, then page(), then more text gives a page count of 2.
        assertEquals(2, OfdUtil.getPageNum(new OfdBuilder().text(10, 10, "第一页").page().text(10, 10, "第二页").build()));
        byte[] notOfd = "%PDF-1.4 not an ofd".getBytes(StandardCharsets.UTF_8);
        // PDF bytes are refused: getPageNum throws a ReadException and verifySign a
        // VerifyException.
        assertThrows(ReadException.class, () -> OfdUtil.getPageNum(notOfd));
        assertThrows(VerifyException.class, () -> OfdUtil.verifySign(notOfd));
    }
}
