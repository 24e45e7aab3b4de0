/*
 * Tests OfdUtil.analysis, which reads invoice fields from an OFD, and the signature checks of
 * OfdUtil and OfdSignUtil. The analysis tests feed the same invoice in several forms: custom tags,
 * an attached invoice XML, OFD.xml custom data and plain page text. The expected field values
 * depend on which form was read. The seal tests build sealed OFDs with OfdBuilder, then alter
 * content, signature, issuer key id or check method and expect KDException.
 */
package kd.imc.rim.file.utils.ofd;

import static kd.imc.testutil.InvoiceOfds.BUYER_TAX_NO;
import static kd.imc.testutil.InvoiceOfds.INVOICE_NO;
import static kd.imc.testutil.InvoiceOfds.SALER_TAX_NO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.imc.testutil.InvoiceOfds;
import kd.imc.testutil.OfdBuilder;

import org.junit.jupiter.api.Test;

class OfdUtilTest {

    @Test
    void analysisReadsTheCustomTagsOfPageOneAsADigitalInvoice() {
        // Each tagged text is both drawn on page 1 and listed in CustomTag.xml under its tag name.
        byte[] ofd = new OfdBuilder().text(60, 5, "电子发票（增值税专用发票）")
            .taggedText("InvoiceNo", 155, 10, INVOICE_NO).taggedText("IssueDate", 155, 16, "2024年12月01日")
            .taggedText("BuyerName", 26, 30, "购买方公司").taggedText("BuyerTaxID", 32, 36, BUYER_TAX_NO)
            .taggedText("SellerName", 126, 30, "销售方公司").taggedText("SellerTaxID", 132, 36, SALER_TAX_NO)
            .taggedText("TaxExclusiveTotalAmount", 120, 90, "¥100.00").taggedText("TaxTotalAmount", 170, 90, "¥13.00")
            .build();

        JSONObject invoice = OfdUtil.analysis(ofd);
        // With the tags read, type is "2" and the 专用发票 title gives invoiceType "27".
        assertEquals("2", invoice.getString("type"));
        assertEquals("27", invoice.getString("invoiceType"));
        assertEquals(INVOICE_NO, invoice.getString("invoiceNo"));
        assertEquals("2024年12月01日", invoice.getString("invoiceDate"));
        assertEquals("购买方公司", invoice.getString("buyerName"));
        assertEquals(SALER_TAX_NO, invoice.getString("salerTaxNo"));
        // The ¥ sign is dropped and the amounts come back as BigDecimal; totalAmount 113.00 is
        // 100.00 + 13.00.
        assertEquals(new BigDecimal("100.00"), invoice.get("invoiceAmount"));
        assertEquals(new BigDecimal("113.00"), invoice.get("totalAmount"));
        // The tags carry no invoice code, so the field is an empty string rather than absent.
        assertEquals("", invoice.getString("invoiceCode"));
    }

    @Test
    void analysisFallsBackToTheAttachmentThenOfdXmlThenCoordinates() {
        // Attachment with DocID "04": type "1" and the code, number and amounts come from the XML.
        JSONObject fromAttachment = OfdUtil.analysis(new OfdBuilder().text(10, 10, "增值税电子普通发票")
            .attachment("invoice.xml", InvoiceOfds.invoiceXml("04", "12345678")).build());
        assertEquals("1", fromAttachment.getString("type"));
        assertEquals("032001900111", fromAttachment.getString("invoiceCode"));
        // Only the string form of totalAmount is checked here.
        assertEquals("113.00", fromAttachment.getString("totalAmount"));

        // No attachment and no tags, so only the OFD.xml CustomData entries name the fields; the
        // 普通发票 title gives invoiceType "26".
        JSONObject fromOfdXml = OfdUtil.analysis(new OfdBuilder().text(10, 10, "电子发票（普通发票）")
            .customData("发票号码", INVOICE_NO).customData("合计金额", "100.00").customData("合计税额", "13.00").build());
        assertEquals("2", fromOfdXml.getString("type"));
        assertEquals("26", fromOfdXml.getString("invoiceType"));
        assertEquals(new BigDecimal("113.00"), fromOfdXml.get("totalAmount"));

        // Only label and value texts: fields are found by their place on the page, the seller's
        // name right of the right-hand 名称： label.
        JSONObject fromCoordinates = OfdUtil.analysis(InvoiceOfds.textOnly(INVOICE_NO).build());
        assertEquals("2", fromCoordinates.getString("type"));
        assertEquals("销售方公司", fromCoordinates.getString("salerName"));
        assertEquals(new BigDecimal("113.00"), fromCoordinates.get("totalAmount"));
    }

    @Test
    void coordinatesReadBuyerLabelsALittleLowerAndTwoAmountsWithTheirSign() {
        // The buyer's labels sit 0.3 mm lower than their values and must still be read as the same
        // line.
        JSONObject invoice = OfdUtil.analysis(InvoiceOfds.textOnlyBuyerLabelsLower(INVOICE_NO));
        assertEquals("购买方公司", invoice.getString("buyerName"));
        assertEquals(BUYER_TAX_NO, invoice.getString("buyerTaxNo"));

        // 税额为 ***：只有金额与价税合计带 ¥
        String page = "Doc_0/Pages/Page_0/Content.xml";
        byte[] ofd = OfdBuilder.replace(InvoiceOfds.textOnly("12345678").build(), page, "¥13.00", "***");
        // After both replacements the page holds two ¥ amounts, both ¥100.00, and the tax is ***.
        invoice = OfdUtil.analysis(OfdBuilder.replace(ofd, page, "¥113.00", "¥100.00"));
        // With two signed amounts, both come back as strings with their ¥ sign kept.
        assertEquals("¥100.00", invoice.getString("invoiceAmount"));
        assertEquals("¥100.00", invoice.getString("totalAmount"));
    }

    @Test
    void getInvoiceJSONGivesTheAttachmentXml() {
        // getInvoiceJSON returns the attachment XML as JSON, keyed by the XML element names, so
        // nested elements such as Seller become nested objects.
        JSONObject invoice = OfdUtil.getInvoiceJSON(new OfdBuilder().text(10, 10, "电子发票")
            .attachment("invoice.xml", InvoiceOfds.invoiceXml("01", INVOICE_NO)).build());
        assertEquals(INVOICE_NO, invoice.getString("InvoiceNo"));
        assertEquals(SALER_TAX_NO, invoice.getJSONObject("Seller").getString("SellerTaxID"));
    }

    @Test
    void verifySignChecksHashesAndTheTaxKeyAndGivesTheCertificate() {
        // Sealed with TAX_KEY_ID as the certificate's authority key id, so both the plain and the
        // tax check pass.
        byte[] sealed = InvoiceOfds.textOnly(INVOICE_NO).seal(OfdBuilder.TAX_KEY_ID).build();
        assertTrue(OfdUtil.verifySign(sealed));
        assertTrue(OfdUtil.verifySignTax(sealed));
        // The returned map holds issuer fields under issuedInfo, with the authority key id as
        // FINGER_PRINT, and subject fields under userInfo.
        Map<String, Object> cert = OfdSignUtil.verifySignAndGetCerInfo(sealed, true, true);
        Map<?, ?> issued = (Map<?, ?>) cert.get("issuedInfo");
        assertEquals(OfdBuilder.TAX_KEY_ID, issued.get("FINGER_PRINT"));
        assertEquals("Test Seal CA", issued.get("CN"));
        assertEquals("Test Seller Co", ((Map<?, ?>) cert.get("userInfo")).get("CN"));

        // A key id other than TAX_KEY_ID: the signature itself is sound, but the tax check must
        // refuse it.
        byte[] otherIssuer = InvoiceOfds.textOnly(INVOICE_NO).seal("00112233445566778899aabbccddeeff00112233").build();
        assertTrue(OfdUtil.verifySign(otherIssuer));
        assertThrows(KDException.class, () -> OfdUtil.verifySignTax(otherIssuer));

        // Changing a page after sealing makes its SM3 CheckValue wrong, so verifySign throws
        // instead of returning false.
        byte[] changed = OfdBuilder.replace(sealed, "Doc_0/Pages/Page_0/Content.xml", "购买方公司", "另一家公司");
        assertThrows(KDException.class, () -> OfdUtil.verifySign(changed));
    }

    @Test
    void verifySignChecksTheSignatureWithTheCertificateKeyAndRefusesOtherCheckMethods() {
        byte[] sealed = InvoiceOfds.textOnly(INVOICE_NO).seal(OfdBuilder.TAX_KEY_ID).build();
        // Flipping one bit of the signed value must fail the check against the certificate's
        // public key.
        assertThrows(KDException.class, () -> OfdUtil.verifySign(OfdBuilder.changeSignature(sealed)));

        // The standard seal is a detached PKCS#7 SignedData over Signature.xml and goes through
        // the same checks.
        byte[] standard = InvoiceOfds.textOnly(INVOICE_NO).standardSeal(OfdBuilder.TAX_KEY_ID).build();
        assertTrue(OfdUtil.verifySignTax(standard));
        assertThrows(KDException.class, () -> OfdUtil.verifySign(OfdBuilder.changeSignature(standard)));
        byte[] standardOtherIssuer = InvoiceOfds.textOnly(INVOICE_NO).standardSeal("00112233445566778899aabbccddeeff00112233").build();
        assertThrows(KDException.class, () -> OfdUtil.verifySignTax(standardOtherIssuer));

        // The References name MD5 while their CheckValues are still SM3; verifySign must refuse
        // that check method.
        byte[] md5 = InvoiceOfds.textOnly(INVOICE_NO).checkMethod("MD5").seal(OfdBuilder.TAX_KEY_ID).build();
        assertThrows(KDException.class, () -> OfdUtil.verifySign(md5));
    }
}
