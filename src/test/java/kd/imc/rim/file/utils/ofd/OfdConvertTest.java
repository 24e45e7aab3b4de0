package kd.imc.rim.file.utils.ofd;

import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.assertSize;
import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.pageText;
import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import kd.bos.exception.KDException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.testutil.InvoiceOfds;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class OfdConvertTest {

    static final byte[] OFD = InvoiceOfds.twoPages();

    @Test
    void svgHoldsTheTextOfEveryPage() {
        String svg = new String(OfdUtil.convertToSvg(OFD), StandardCharsets.UTF_8);
        assertTrue(svg.contains(">发票号码ABC</text>") && svg.contains(">第二页 page2</text>"), svg);
    }

    @Test
    void imagesHaveTheSizeOfTheZoom() throws IOException {
        assertSize(read(OfdUtil.convertToPng(OFD), "png"), 1, 210, 280);
        assertSize(read(OfdUtil.convertToHDImage(OFD, 2f, 2), "jpeg"), 2, 210, 280);
        assertEquals(OfdErrorType.CONVERT_PNG_TOO_LARGE.errcode,
            assertThrows(KDException.class, () -> OfdUtil.convertToHDPng(OFD, 3.5f)).getErrorCode().getCode());
    }

    @Test
    void oneBase64ImagePerPage() throws IOException {
        List<Object> pages = OfdUtil.convertToMulImageStr(OFD, 2);
        assertEquals(2, pages.size());
        for (Object page : pages) {
            assertSize(read(Base64.getDecoder().decode((String) page), "jpeg"), 1, 210, 140);
        }
    }

    /** FOP draws with its base fonts only: the Latin text is there, the Chinese comes out as '#'. */
    @Test
    void pdfThroughFopHasOnePagePerOfdPage() throws IOException {
        try (PDDocument pdf = PDDocument.load(OfdUtil.convertToPdf(OFD))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue(pageText(pdf, 1).endsWith("ABC"));
            assertTrue(pageText(pdf, 2).endsWith("page2"));
        }
    }

    @Test
    void pdfNewDrawsEachPageWithItsText() throws IOException {
        try (PDDocument pdf = PDDocument.load(OfdUtil.convertToPdfNew(OFD))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals("发票号码ABC", pageText(pdf, 1));
            assertEquals("第二页 page2", pageText(pdf, 2));
        }
    }
}
