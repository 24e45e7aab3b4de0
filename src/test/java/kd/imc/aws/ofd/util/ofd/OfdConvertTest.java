package kd.imc.aws.ofd.util.ofd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import kd.imc.aws.ofd.config.exception.ConvertException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.testutil.InvoiceOfds;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

public class OfdConvertTest {

    /** Pixels per mm of a rendered image at zoom 1 (96 dpi, drawn twice as large). */
    static final double PX_PER_MM = 96 / 25.4 * 2;

    static final byte[] OFD = InvoiceOfds.twoPages();

    @Test
    void svgHoldsTheTextOfEveryPage() {
        String svg = new String(OfdUtil.convertToSvg(OFD), StandardCharsets.UTF_8);
        assertTrue(svg.contains(">发票号码ABC</text>"), svg);
        assertTrue(svg.contains(">第二页 page2</text>"), svg);
    }

    @Test
    void oneImageOfAllPagesHasTheSizeOfTheZoomAndPlacesTheContent() throws IOException {
        BufferedImage png = read(OfdUtil.convertToPng(OFD), "png");
        assertSize(png, 1, 210, 280);
        assertEquals(0x0000ff, rgb(png, 140, 30));
        assertEquals(0x800000, rgb(png, 60, 40.5));
        assertEquals(0xffffff, rgb(png, 60, 30));

        assertSize(read(OfdUtil.convertToHDImage(OFD, 2f, 2), "jpeg"), 2, 210, 280);
        assertSize(read(OfdUtil.convertToImage(OFD, 3), "tif"), 1, 210, 280);
        assertEquals(OfdErrorType.CONVERT_PNG_TOO_LARGE,
            assertThrows(ConvertException.class, () -> OfdUtil.convertToHDPng(OFD, 3.5f)).getErrorType());
    }

    @Test
    void oneBase64ImagePerPage() throws IOException {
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
            assertEquals(210 / 25.4 * 72, pdf.getPage(0).getMediaBox().getWidth(), 1);
            assertEquals(140 / 25.4 * 72, pdf.getPage(0).getMediaBox().getHeight(), 1);
            assertEquals("发票号码ABC", pageText(pdf, 1));
            assertEquals("第二页 page2", pageText(pdf, 2));
        }
    }

    @Test
    void pdfListGivesOnePdfPerPage() throws IOException {
        List<byte[]> pdfs = OfdUtil.convertToPdfList(OFD, -1);
        assertEquals(2, pdfs.size());
        try (PDDocument first = PDDocument.load(pdfs.get(0)); PDDocument second = PDDocument.load(pdfs.get(1))) {
            assertEquals(1, first.getNumberOfPages());
            assertEquals("发票号码ABC", pageText(first, 1));
            assertEquals("第二页 page2", pageText(second, 1));
        }
    }

    public static String pageText(PDDocument pdf, int page) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(pdf).trim();
    }

    /** Reads an image, checking its format name. */
    public static BufferedImage read(byte[] bytes, String format) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            assertTrue(reader.getFormatName().toLowerCase().startsWith(format), reader.getFormatName());
            reader.setInput(in);
            return reader.read(0);
        }
    }

    public static void assertSize(BufferedImage image, double zoom, double widthMm, double heightMm) {
        assertEquals(widthMm * PX_PER_MM * zoom, image.getWidth(), 1);
        assertEquals(heightMm * PX_PER_MM * zoom, image.getHeight(), 1);
    }

    /** The colour at x, y mm of an image at zoom 1. */
    static int rgb(BufferedImage image, double xMm, double yMm) {
        return image.getRGB((int) (xMm * PX_PER_MM), (int) (yMm * PX_PER_MM)) & 0xffffff;
    }
}
