/*
 * Tests that turn the two-page invoice OFD from InvoiceOfds, and smaller OFDs built with
 * OfdBuilder, into SVG, PNG and JPEG images, Base64 page images and PDFs, and check each result's
 * content. The image size, PDF text and path helpers are static imports from another
 * OfdConvertTest, so these tests work with whatever those helpers take and return. Page text is
 * compared whole for convertToPdfNew and only by its end for convertToPdf.
 */
package kd.imc.rim.file.utils.ofd;

import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.assertSize;
import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.pageText;
import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.paths;
import static kd.imc.aws.ofd.util.ofd.OfdConvertTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import kd.bos.exception.KDException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.utils.pdf.PdfWriteDataUtils;
import kd.imc.testutil.InvoiceOfds;
import kd.imc.testutil.OfdBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class OfdConvertTest {

    /**
     * Built once and shared by every test; no test changes it, and each conversion is handed the
     * same bytes.
     */
    static final byte[] OFD = InvoiceOfds.twoPages();

    @Test
    void svgHoldsTheTextOfEveryPage() {
        String svg = new String(OfdUtil.convertToSvg(OFD), StandardCharsets.UTF_8);
        // Both pages must appear in one SVG string; the SVG is passed as the failure message so a
        // miss shows what was drawn.
        assertTrue(svg.contains(">发票号码ABC</text>") && svg.contains(">第二页 page2</text>"), svg);
    }

    @Test
    void imagesHaveTheSizeOfTheZoom() throws IOException {
        // Every page is 210 by 140 mm, so 210 by 280 is the two pages one above the other; the
        // second argument is the factor the helper scales those sizes by.
        assertSize(read(OfdUtil.convertToPng(OFD), "png"), 1, 210, 280);
        assertSize(read(OfdUtil.convertToHDImage(OFD, 2f, 2), "jpeg"), 2, 210, 280);
        // A zoom of 3.5 is expected to be refused with the CONVERT_PNG_TOO_LARGE code rather than
        // producing an image.
        assertEquals(OfdErrorType.CONVERT_PNG_TOO_LARGE.errcode,
            assertThrows(KDException.class, () -> OfdUtil.convertToHDPng(OFD, 3.5f)).getErrorCode().getCode());
    }

    @Test
    void oneBase64ImagePerPage() throws IOException {
        // The second argument is passed through as the test gives it; the check is one Base64
        // string per page, each a 210 by 140 image.
        List<Object> pages = OfdUtil.convertToMulImageStr(OFD, 2);
        assertEquals(2, pages.size());
        for (Object page : pages) {
            assertSize(read(Base64.getDecoder().decode((String) page), "jpeg"), 1, 210, 140);
        }
    }

    /** FOP draws with its base fonts only: the Latin text is there, the Chinese comes out as '#'. */
    @Test
    void pdfThroughFopHasOnePagePerOfdPage() throws IOException {
        // PDDocument is closed by try-with-resources even when an assertion fails.
        try (PDDocument pdf = PDDocument.load(OfdUtil.convertToPdf(OFD))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue(pageText(pdf, 1).endsWith("ABC"));
            assertTrue(pageText(pdf, 2).endsWith("page2"));
        }
    }

    @Test
    void pdfNewDrawsEachPageWithItsText() throws IOException {
        // Here the whole page text must match, Chinese included, unlike the FOP path above.
        try (PDDocument pdf = PDDocument.load(OfdUtil.convertToPdfNew(OFD))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals("发票号码ABC", pageText(pdf, 1));
            assertEquals("第二页 page2", pageText(pdf, 2));
        }
    }

    /** Page 2 names none of the templates; the resources hold no images; the seal's picture is an OFD without Area. */
    @Test
    void svgDrawsTheTemplateWhereNamedWithoutImagesAndASealOfOfdPicture() {
        // The template is named only by the first page, and the stamp's picture is itself an OFD
        // whose only text is SEAL.
        byte[] ofd = new OfdBuilder().template(10, 10, "模板").text(20, 20, "一").page().text(20, 20, "二")
            .stamp(new OfdBuilder().text(1, 1, "SEAL").build()).build();
        // Adds a DocumentRes pointing at PublicRes.xml, so the document resources list fonts but
        // no MultiMedias.
        ofd = OfdBuilder.replace(ofd, "Doc_0/Document.xml", "</ofd:PublicRes>",
            "</ofd:PublicRes><ofd:DocumentRes>PublicRes.xml</ofd:DocumentRes>");
        String svg = new String(OfdUtil.convertToSvg(ofd), StandardCharsets.UTF_8);
        // Exactly one match: the template text is drawn on page 1 and not on page 2.
        assertEquals(1, StringUtils.countMatches(svg, ">模板</text>"), svg);
        assertTrue(svg.contains(">SEAL</text>"), svg);
    }

    /** Open paths stay open, filled ones are only filled; an arc and a quadratic go on from the line before them. */
    @Test
    void pdfNewDrawsPathsAsTheirData() throws IOException {
        byte[] ofd = new OfdBuilder().path("M 10 10 L 50 10 L 50 50", false).path("M 60 10 L 100 10 L 100 50 C", true)
            .path("M 110 10 L 130 10 A 10 10 0 0 1 130 30", false)
            .path("M 150 10 L 170 10 Q 190 20 170 30", false).build();
        // Millimetres go in unchanged. The closing C becomes "h f": close, fill, no stroke. The
        // arc from (130,10) to (130,30) with radius 10 becomes two cubics through (140,20). The
        // quadratic from (170,10) with control (190,20) becomes a cubic whose controls sit two
        // thirds of the way to the control: 170 + 2/3 × 20 = 183.3, 10 + 2/3 × 10 = 16.7 and 30 −
        // 2/3 × 10 = 23.3.
        assertEquals("10.0 10.0 m 50.0 10.0 l 50.0 50.0 l S\n60.0 10.0 m 100.0 10.0 l 100.0 50.0 l h f\n"
            + "110.0 10.0 m 130.0 10.0 l 135.5 10.0 140.0 14.5 140.0 20.0 c 140.0 25.5 135.5 30.0 130.0 30.0 c S\n"
            + "150.0 10.0 m 170.0 10.0 l 183.3 16.7 183.3 23.3 170.0 30.0 c S\n", paths(OfdUtil.convertToPdfNew(ofd)));
    }

    @Test
    void textWithFewerSpacingsThanCharactersIsWrittenWhole() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        BaseFont font = BaseFont.createFont();
        // dx gives two spacings for four characters; the three BaseFont slots all get the same
        // base font.
        PdfWriteDataUtils.setTextValue(DocumentHelper.parseText("<text x=\"10mm\" y=\"10mm\" fill=\"#000000\" "
            + "font-size=\"3mm\" font-family=\"宋体\" dx=\"1,1\">ABCD</text>").getRootElement(), 500,
            writer.getDirectContent(), new BaseFont[] {font, font, font}, new HashMap<>());
        document.close();
        try (PDDocument pdf = PDDocument.load(out.toByteArray())) {
            // Spaces are stripped because the characters may be written apart; only their order
            // and completeness are checked.
            assertEquals("ABCD", pageText(pdf, 1).replace(" ", ""));
        }
    }
}
