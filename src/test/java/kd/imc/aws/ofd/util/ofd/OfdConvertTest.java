/*
 * Converts a two-page OFD to SVG, raster images, one PDF and per-page PDFs, then checks the text,
 * page counts, sizes and pixel colours. Image sizes are checked in millimetres through PX_PER_MM
 * and the zoom, and PDF sizes in points. paths reads back the path operators of a PDF page, so
 * that converted SVG paths can be compared as millimetre coordinates.
 */
package kd.imc.aws.ofd.util.ofd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import kd.imc.aws.ofd.config.exception.ConvertException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.pdf.PdfUtils;
import kd.imc.testutil.InvoiceOfds;
import kd.imc.testutil.OfdBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

public class OfdConvertTest {

    /** Pixels per mm of a rendered image at zoom 1 (96 dpi, drawn twice as large). */
    static final double PX_PER_MM = 96 / 25.4 * 2;

    /**
     * Each page is 210 by 140 mm, as the PDF and per-page image checks show; stacked, the two
     * pages make the 210 by 280 mm single image.
     */
    static final byte[] OFD = InvoiceOfds.twoPages();

    @Test
    void svgHoldsTheTextOfEveryPage() {
        String svg = new String(OfdUtil.convertToSvg(OFD), StandardCharsets.UTF_8);
        assertTrue(svg.contains(">发票号码ABC</text>"), svg);
        assertTrue(svg.contains(">第二页 page2</text>"), svg);
    }

    @Test
    void oneImageOfAllPagesHasTheSizeOfTheZoomAndPlacesTheContent() throws IOException {
        // At zoom 1, PX_PER_MM is about 7.559, so the image is about 1587 by 2117 px, and (140,
        // 30) mm samples pixel (1058, 226); the third point must stay white.
        BufferedImage png = read(OfdUtil.convertToPng(OFD), "png");
        assertSize(png, 1, 210, 280);
        assertEquals(0x0000ff, rgb(png, 140, 30));
        assertEquals(0x800000, rgb(png, 60, 40.5));
        assertEquals(0xffffff, rgb(png, 60, 30));

        // convertToHDImage at 2 gives a JPEG at twice the size, convertToImage gives a TIFF at the
        // zoom-1 size, and convertToHDPng at 3.5 is refused as too large.
        assertSize(read(OfdUtil.convertToHDImage(OFD, 2f, 2), "jpeg"), 2, 210, 280);
        assertSize(read(OfdUtil.convertToImage(OFD, 3), "tif"), 1, 210, 280);
        assertEquals(OfdErrorType.CONVERT_PNG_TOO_LARGE,
            assertThrows(ConvertException.class, () -> OfdUtil.convertToHDPng(OFD, 3.5f)).getErrorType());
    }

    @Test
    void oneBase64ImagePerPage() throws IOException {
        // One Base64 JPEG per page, each about 794 by 529 px at zoom 0.5.
        List<Object> pages = OfdUtil.convertToHDMulImageStr(OFD, 0.5f, 2);
        assertEquals(2, pages.size());
        for (Object page : pages) {
            assertSize(read(Base64.getDecoder().decode((String) page), "jpeg"), 0.5, 210, 140);
        }
        assertSize(read(Base64.getDecoder().decode(OfdUtil.convertToImageByPageNo(OFD, 1f, 1, 1)), "png"), 1, 210, 140);
    }

    @Test
    void pdfHasOnePagePerOfdPageWithItsText() throws IOException {
        try (PDDocument pdf = PDDocument.load(OfdUtil.convertToPdf(OFD))) {
            assertEquals(2, pdf.getNumberOfPages());
            // 210 mm is about 595.3 pt and 140 mm about 396.9 pt, checked within 1 pt.
            assertEquals(210 / 25.4 * 72, pdf.getPage(0).getMediaBox().getWidth(), 1);
            assertEquals(140 / 25.4 * 72, pdf.getPage(0).getMediaBox().getHeight(), 1);
            assertEquals("发票号码ABC", pageText(pdf, 1));
            assertEquals("第二页 page2", pageText(pdf, 2));
        }
    }

    @Test
    void pdfListGivesOnePdfPerPage() throws IOException {
        // Two PDFs of one page each, in page order.
        List<byte[]> pdfs = OfdUtil.convertToPdfList(OFD, -1);
        assertEquals(2, pdfs.size());
        try (PDDocument first = PDDocument.load(pdfs.get(0)); PDDocument second = PDDocument.load(pdfs.get(1))) {
            assertEquals(1, first.getNumberOfPages());
            assertEquals("发票号码ABC", pageText(first, 1));
            assertEquals("第二页 page2", pageText(second, 1));
        }
    }

    /** Page 2 names none of the templates; the seal's picture is an OFD whose page has no Area. */
    @Test
    void svgDrawsTheTemplateWhereNamedAndASealOfOfdPicture() {
        byte[] ofd = new OfdBuilder().template(10, 10, "模板").text(20, 20, "一").page().text(20, 20, "二")
            .stamp(new OfdBuilder().text(1, 1, "SEAL").build()).build();
        String svg = new String(OfdUtil.convertToSvg(ofd), StandardCharsets.UTF_8);
        // The template text appears exactly once, so only the first page draws it.
        assertEquals(1, StringUtils.countMatches(svg, ">模板</text>"), svg);
        assertTrue(svg.contains(">SEAL</text>"), svg);
    }

    /** An open path is stroked open, a filled one only filled; a text with fewer spacings than characters is whole. */
    @Test
    void svgToPdfDrawsPathsAsTheirDataAndAllText() throws Exception {
        byte[] pdf = PdfUtils.convertToPdf("<svg width=\"210mm\" height=\"140mm\"><svg width=\"210mm\" "
            + "height=\"140mm\"><path fill=\"none\" stroke=\"#800000\" d=\"M 96 96 L 192 96 L 192 192\"/>"
            + "<path fill=\"#FF0000\" d=\"M 288 96 L 384 96 L 384 192 Z\"/><text x=\"10mm\" y=\"100mm\" "
            + "fill=\"#000000\" font-size=\"3mm\" font-family=\"宋体\" dx=\"1,1\">ABCD</text></svg></svg>",
            new HashMap<>());
        // 96 SVG px equal 72 pt, which paths reports as 25.4 mm; the open path ends with S and no
        // h, and the closed filled path ends with h and f.
        assertEquals("25.4 25.4 m 50.8 25.4 l 50.8 50.8 l S\n76.2 25.4 m 101.6 25.4 l 101.6 50.8 l h f\n", paths(pdf));
        try (PDDocument document = PDDocument.load(pdf)) {
            // Spaces are ignored, so the check is only that all four letters appear in order.
            assertEquals("ABCD", pageText(document, 1).replace(" ", ""));
        }
    }

    /** The path operators of page 1, a line per painted path, the points in mm from the top left of a 140 mm page. */
    public static String paths(byte[] pdf) throws IOException {
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFStreamParser parser = new PDFStreamParser(document.getPage(0));
            parser.parse();
            StringBuilder paths = new StringBuilder();
            List<Float> operands = new ArrayList<>();
            // Operands at even positions are x and at odd positions y. Each is converted from pt
            // to mm (times 25.4/72), y is flipped against the 140 mm height, and the result is
            // rounded to 0.1 mm; for example, y 324.85 pt is 114.6 mm and is reported as 25.4.
            for (Object token : parser.getTokens()) {
                if (token instanceof COSNumber) {
                    float mm = ((COSNumber) token).floatValue() * 25.4f / 72;
                    operands.add(Math.round((operands.size() % 2 == 0 ? mm : 140 - mm) * 10) / 10f);
                } else if (token instanceof Operator) {
                    String operator = ((Operator) token).getName();
                    // Only path-building and painting operators are written, and each painting
                    // operator ends a line; every operator clears the collected operands, so the
                    // numbers of text or state operators are dropped.
                    if (operator.matches("[mlchSsfBb]")) {
                        operands.forEach(value -> paths.append(value).append(' '));
                        paths.append(operator).append(operator.matches("[SsfBb]") ? "\n" : " ");
                    }
                    operands.clear();
                }
            }
            return paths.toString();
        }
    }

    public static String pageText(PDDocument pdf, int page) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        // Pages are 1-based, and setting both bounds limits extraction to one page.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(pdf).trim();
    }

    /** Reads an image, checking its format name. */
    public static BufferedImage read(byte[] bytes, String format) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            // Uses the first reader ImageIO offers for the bytes, checks that its lower-cased
            // format name starts with the expected one, and decodes only image 0.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            assertTrue(reader.getFormatName().toLowerCase().startsWith(format), reader.getFormatName());
            reader.setInput(in);
            return reader.read(0);
        }
    }

    public static void assertSize(BufferedImage image, double zoom, double widthMm, double heightMm) {
        // The expected pixel size is mm times PX_PER_MM times zoom, with a 1 px tolerance.
        assertEquals(widthMm * PX_PER_MM * zoom, image.getWidth(), 1);
        assertEquals(heightMm * PX_PER_MM * zoom, image.getHeight(), 1);
    }

    /** The colour at x, y mm of an image at zoom 1. */
    static int rgb(BufferedImage image, double xMm, double yMm) {
        // Millimetres are truncated to whole pixels, and the mask drops the alpha byte, leaving
        // 0xRRGGBB.
        return image.getRGB((int) (xMm * PX_PER_MM), (int) (yMm * PX_PER_MM)) & 0xffffff;
    }
}
