/*
 * Checks which files count as originals. getPdfOriginalType gives 2 for a PKCS#7 detached
 * signature, 1 for an SM2 seal, and -1 for an unsigned PDF or one changed after signing.
 * isOriginal with "pdf" and isPdfOriginal agree with that result. For OFD, a file sealed with the
 * tax key id is an original, while one edited after sealing and an unsealed one are not.
 */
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
        // The third argument matches the type that getPdfOriginalType reports for this file.
        assertTrue(SignatureUtils.isOriginal(pdf, "pdf", 2));
        assertTrue(SignatureUtils.isPdfOriginal(pdf));
    }

    @Test
    void aSignedPdfChangedAfterSigningIsNotAnOriginal() throws Exception {
        byte[] pkcs7 = SignedPdfs.changed(SignedPdfs.pkcs7Signed());
        assertEquals(-1, SignatureUtils.getPdfOriginalType(pkcs7));
        assertFalse(SignatureUtils.isPdfOriginal(pkcs7));

        // OpenPDF cannot read the SM2 seal: the seal is verified with its certificate instead
        byte[] sm2 = SignedPdfs.sm2Sealed();
        assertEquals(1, SignatureUtils.getPdfOriginalType(sm2));
        assertTrue(SignatureUtils.isPdfOriginal(sm2));
        byte[] changedSm2 = SignedPdfs.changed(sm2);
        assertEquals(-1, SignatureUtils.getPdfOriginalType(changedSm2));
        assertFalse(SignatureUtils.isPdfOriginal(changedSm2));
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
        // Changes one word in the page content after sealing, which must break the seal.
        byte[] changed = OfdBuilder.replace(ofd, "Doc_0/Pages/Page_0/Content.xml", "普通", "专用");
        assertFalse(SignatureUtils.isOriginal(changed, "ofd"));
        // An OFD with no seal is not an original.
        assertFalse(SignatureUtils.isOriginal(new OfdBuilder().text(10, 10, "x").build(), "ofd"));
    }
}
