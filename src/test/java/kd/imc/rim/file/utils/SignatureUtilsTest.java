package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.imc.testutil.OfdBuilder;

import org.junit.jupiter.api.Test;

class SignatureUtilsTest {

    @Test
    void pkcs7SignedPdfIsAnOriginalOfPartOfTheLayer() throws Exception {
        byte[] pdf = SignedPdfs.pkcs7Signed();
        assertEquals(2, SignatureUtils.getPdfOriginalType(pdf));
        assertTrue(SignatureUtils.isOriginal(pdf, "pdf"));
        assertTrue(SignatureUtils.isOriginal(pdf, "pdf", 2));
        assertTrue(SignatureUtils.isPdfOriginal(pdf));
    }

    @Test
    void unsignedPdfIsNotAnOriginal() throws Exception {
        byte[] pdf = SignedPdfs.unsigned();
        assertEquals(-1, SignatureUtils.getPdfOriginalType(pdf));
        assertFalse(SignatureUtils.isOriginal(pdf, "pdf"));
        assertFalse(SignatureUtils.isPdfOriginal(pdf));
    }

    @Test
    void sealedOfdIsAnOriginalAndAChangedOneIsNot() {
        byte[] ofd = new OfdBuilder().text(10, 10, "电子发票（普通发票）").seal(OfdBuilder.TAX_KEY_ID).build();
        assertTrue(SignatureUtils.isOriginal(ofd, "ofd"));
        byte[] changed = OfdBuilder.replace(ofd, "Doc_0/Pages/Page_0/Content.xml", "普通", "专用");
        assertFalse(SignatureUtils.isOriginal(changed, "ofd"));
        assertFalse(SignatureUtils.isOriginal(new OfdBuilder().text(10, 10, "x").build(), "ofd"));
    }
}
