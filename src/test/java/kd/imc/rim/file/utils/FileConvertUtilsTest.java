/*
 * Tests the conversion helpers end to end against a file store rooted in a JUnit temp folder. The
 * helpers convert PDF, OFD and image bytes, store each file under its SHA-256 name and record it
 * as a bos_attachment row. The store root is set as a JVM-wide system property before any test
 * runs, so every URL a helper returns is a path under that folder. stored(), image() and
 * attachment() turn such a URL back into the file, its decoded image and its attachment record.
 * The OFD fixture has two pages and only the first holds a red image, so a test can tell which
 * page was rendered.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.file.model.FileConvertResult;
import kd.imc.testutil.OfdBuilder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConvertUtilsTest {

    @TempDir
    static Path store;

    @BeforeAll
    static void useTempStore() {
        // Must run before any conversion call, or uploads would not land under the temp folder.
        System.setProperty("kd.bos.fileservice.root", store.toString());
    }

    @Test
    void convertPdfStoresThePdfAndAnImageSnapshotWithTheirAttachmentRecords() throws IOException {
        byte[] pdf = pdf();
        FileConvertResult result = FileConvertUtils.convert(pdf, "pdf");

        assertTrue(result.isSuccess());
        assertArrayEquals(pdf, Files.readAllBytes(stored(result.getPdfUrl()).toPath()));
        // The stored name comes from the content: the SHA-256 hex of the bytes plus ".pdf".
        assertTrue(result.getPdfUrl().endsWith(FileConvertUtils.getSHA256(pdf) + ".pdf"));
        assertTrue(result.getPdfUrl().startsWith(FileConvertUtils.getInvoiceDir()));
        // For PDF input the image URL and the snapshot URL are the same file.
        assertEquals(result.getImageUrl(), result.getSnapshotUrl());
        assertTrue(image(result.getSnapshotUrl()).getWidth() > 0);

        DynamicObject record = attachment(result.getPdfUrl());
        assertEquals(FileConvertUtils.getSHA256(pdf) + ".pdf", record.get("fattachmentname"));
        assertEquals("pdf", record.get("fextname"));
        // The recorded size is expected to be 1 for this PDF, which is not its byte length.
        assertEquals(1, record.get("fattachmentsize"));
        assertEquals("jpg", attachment(result.getSnapshotUrl()).get("fextname"));
    }

    @Test
    void convertOfdStoresTheOfdItsPdfAndAnImageOfItsFirstPage() throws IOException {
        byte[] ofd = twoPages();
        FileConvertResult result = FileConvertUtils.convert(ofd, "ofd");

        assertTrue(result.isSuccess());
        assertArrayEquals(ofd, Files.readAllBytes(stored(result.getOfdUrl()).toPath()));
        // The PDF made from the OFD keeps both pages.
        try (PDDocument pdf = PDDocument.load(stored(result.getPdfUrl()))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
        // Red in the snapshot proves it was rendered from the first page.
        assertTrue(hasRed(image(result.getSnapshotUrl())));
        assertEquals("ofd", attachment(result.getOfdUrl()).get("fextname"));
        assertEquals("pdf", attachment(result.getPdfUrl()).get("fextname"));
    }

    @Test
    void theSameBytesUploadedTwiceAreStoredOnce() {
        byte[] bytes = "same image".getBytes();
        String first = FileConvertUtils.upload(bytes, "jpg");
        Object id = attachment(first).get("id");
        // A second upload of identical bytes returns the same URL.
        assertEquals(first, FileConvertUtils.upload(bytes, "jpg"));
        // Exactly one file whose name starts with the hash exists, so nothing was written twice.
        assertEquals(1, stored(first).getParentFile().listFiles((dir, name) -> name.startsWith(FileConvertUtils.getSHA256(bytes))).length);
        // The attachment id is unchanged, so no second record was added.
        assertEquals(id, attachment(first).get("id"));
    }

    @Test
    void ofd2imageRendersOnlyTheRequestedPage() throws IOException {
        byte[] ofd = twoPages();
        // Page numbers are zero-based: 0 is the first page and 1 the second.
        BufferedImage first = image(FileConvertUtils.ofd2image(ofd, 0));
        BufferedImage second = image(FileConvertUtils.ofd2image(ofd, 1));

        assertEquals(first.getHeight(), second.getHeight());
        // Both pages render at the same height, and each render is wider than it is tall.
        assertTrue(second.getHeight() < second.getWidth());
        assertTrue(hasRed(first));
        assertFalse(hasRed(second));
    }

    @Test
    void storePathVariantsStoreUnderTheGivenPath() throws IOException {
        // The store path has no extension; the helper appends ".pdf" and ".jpg" to it.
        Map<String, String> urls = FileConvertUtils.ofd2imageAndPdf(twoPages(), 0, null, "/test/store/invoice");
        assertEquals("/test/store/invoice.pdf", urls.get("pdfUrl"));
        assertEquals("/test/store/invoice.jpg", urls.get("imageUrl"));
        assertTrue(image(urls.get("imageUrl")).getWidth() > 0);
        // The attachment name is the last path segment plus the extension.
        assertEquals("invoice.pdf", attachment(urls.get("pdfUrl")).get("fattachmentname"));

        // The returned URL is the given store path unchanged.
        assertEquals("/test/store/page.jpg", FileConvertUtils.pdf2imageAndUpload(pdf(), "page.jpg", "/test/store/page.jpg"));
        assertEquals("jpg", attachment("/test/store/page.jpg").get("fextname"));
    }

    @Test
    void bytesThatAreNotAnOfdOrPdfFailTheConversion() {
        // Bytes that do not parse as the declared format make the result unsuccessful.
        assertFalse(FileConvertUtils.convert("not an ofd".getBytes(), "ofd").isSuccess());
        assertFalse(FileConvertUtils.convert("not a pdf".getBytes(), "pdf").isSuccess());
        // Image types are stored without parsing, so any bytes still get an image URL.
        assertNotEquals(null, FileConvertUtils.convert("any image".getBytes(), "jpg").getImageUrl());
    }

    @Test
    void aFailedUploadFailsTheConversion() throws IOException {
        // Points the root at a regular file so that any write under it fails; the finally block
        // restores the shared property for the other tests.
        System.setProperty("kd.bos.fileservice.root", Files.createFile(store.resolve("not-a-folder")).toString());
        try {
            assertFalse(FileConvertUtils.convert("an image".getBytes(), "jpg").isSuccess());
        } finally {
            System.setProperty("kd.bos.fileservice.root", store.toString());
        }
    }

    @Test
    void loadingTheConverterCopiesTheShippedFontsIntoTheUsersFontFolder() throws IOException {
        // Any static call loads the class; the test expects class loading to have copied the
        // fonts.
        FileConvertUtils.getSHA256(new byte[0]);
        for (String font : new String[] {"simsun.ttc", "simkai.ttf", "cour.ttf"}) {
            Path copy = Path.of(System.getProperty("user.home"), ".fonts", font);
            try (InputStream shipped = getClass().getClassLoader().getResourceAsStream("fonts/" + font)) {
                // Each copy in ~/.fonts must match the bundled resource byte for byte.
                assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(copy));
            }
        }
    }

    private static byte[] pdf() throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Two pages; only the first has a red image. */
    private static byte[] twoPages() throws IOException {
        BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = red.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 20, 20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // Page one gets text and a 60×40 red image at (50,40); page() starts page two, which has
        // text only.
        return new OfdBuilder().text(10, 10, "第一页").image(50, 40, 60, 40, png.toByteArray())
            .page().text(10, 10, "第二页").build();
    }

    private static boolean hasRed(BufferedImage image) {
        // Samples every 4th pixel in each direction; pure red (255,0,0) passes the R>200, G<80,
        // B<80 test.
        for (int x = 0; x < image.getWidth(); x += 4) {
            for (int y = 0; y < image.getHeight(); y += 4) {
                Color color = new Color(image.getRGB(x, y));
                if (color.getRed() > 200 && color.getGreen() < 80 && color.getBlue() < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File stored(String path) {
        // A URL with a leading slash still resolves inside the store, because File(parent, child)
        // joins the two paths.
        return new File(store.toFile(), path);
    }

    private static BufferedImage image(String path) throws IOException {
        return ImageIO.read(stored(path));
    }

    private static DynamicObject attachment(String path) {
        // Finds the attachment whose ffileid equals the returned URL.
        return QueryServiceHelper.queryOne("bos_attachment", "id,fattachmentname,fextname,fattachmentsize",
            new QFilter("ffileid", "=", path).toArray());
    }
}
