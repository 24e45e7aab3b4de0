/*
 * Runs verifyWithCerInfo on PDFs built by SignedPdfs. An SM2 seal and an RSA-SHA1 signature both
 * verify and report the signer certificate's subject. One changed byte inside the signed range
 * makes verification fail. An unsigned PDF returns the shared FAIL result.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PdfVerifyUtilsTest {

    @Test
    void sm2SealedPdfVerifiesAndGivesTheSigner() throws Exception {
        PdfVerifyResult result = PdfVerifyUtils.verifyWithCerInfo(SignedPdfs.sm2Sealed());
        assertTrue(result.isVerify());
        // This subject comes from the test seal that OfdBuilder makes for the tax key id.
        assertEquals("C=CN,OU=Test Seller,CN=Test Seller Co", result.getCertSubjectInfo());
    }

    @Test
    void rsaSha1SignedPdfVerifiesAndGivesTheSigner() throws Exception {
        PdfVerifyResult result = PdfVerifyUtils.verifyWithCerInfo(SignedPdfs.rsaSha1Signed());
        assertTrue(result.isVerify());
        assertEquals(SignedPdfs.RSA_SUBJECT, result.getCertSubjectInfo());
    }

    @Test
    void aChangedByteInTheSignedRangeOrNoSignatureFails() throws Exception {
        assertFalse(PdfVerifyUtils.verifyWithCerInfo(SignedPdfs.changed(SignedPdfs.sm2Sealed())).isVerify());
        assertFalse(PdfVerifyUtils.verifyWithCerInfo(SignedPdfs.changed(SignedPdfs.rsaSha1Signed())).isVerify());
        // assertSame requires the very FAIL instance, not just an equal unverified result.
        assertSame(PdfVerifyUtils.FAIL, PdfVerifyUtils.verifyWithCerInfo(SignedPdfs.unsigned()));
    }
}
