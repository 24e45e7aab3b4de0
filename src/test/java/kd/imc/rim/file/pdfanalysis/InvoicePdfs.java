/*
 * Builds one-page A4 test PDFs in memory from a flat list of x, top-relative baseline y and text
 * triples, drawing each triple as its own text block in the first font of the bundled TrueType
 * collection. attach can also store one file in the document's EmbeddedFiles name tree. The whole
 * document is saved to a byte array, and page is attach with no attachment.
 */
package kd.imc.rim.file.pdfanalysis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * 测试用发票pdf：每个文字块一次 showText，字体为 fonts/simsun.ttc 的第一款
 */
public final class InvoicePdfs {

    /**
     * Every block is drawn at this size in points; the font is never changed per cell.
     */
    public static final float FONT_SIZE = 8;

    private InvoicePdfs() {
    }

    /**
     * 一页 A4 的 pdf
     *
     * @param cells 依次为 x、距页顶的基线 y（pt）、文字，重复
     */
    public static byte[] page(Object... cells) throws IOException {
        // A null file name skips the attachment branch, so data is never read and no names
        // dictionary is written.
        return attach(cells, null, null);
    }

    /**
     * 同 page，另在 EmbeddedFiles 名称树中放一个附件
     */
    public static byte[] attach(Object[] cells, String fileName, byte[] data) throws IOException {
        // The document and the font resource stream are both closed when saving finishes or
        // throws.
        try (PDDocument document = new PDDocument();
             InputStream in = InvoicePdfs.class.getResourceAsStream("/fonts/simsun.ttc")) {
            // A one-element array lets the lambda assign the font. Only the first font the
            // collection reports is loaded, with subsetting on (the true argument); later fonts
            // are skipped by the null check.
            PDType0Font[] font = new PDType0Font[1];
            new TrueTypeCollection(in).processAllFonts(ttf -> {
                if (font[0] == null) {
                    font[0] = PDType0Font.load(document, ttf, true);
                }
            });
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            // PDF user space has y = 0 at the bottom, so top-relative baselines are flipped with
            // the media box height. A4 is about 841.89 pt tall, so a cell at y 40 is drawn at
            // about 801.89.
            float height = page.getMediaBox().getHeight();
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                // Cells are read three at a time. A length that is not a multiple of three fails
                // with an index error, and a non-Number coordinate or non-String text fails the
                // cast.
                for (int i = 0; i < cells.length; i += 3) {
                    // Each cell gets its own beginText/endText, so newLineAtOffset starts again
                    // from the page origin instead of moving relative to the previous cell.
                    stream.beginText();
                    stream.setFont(font[0], FONT_SIZE);
                    stream.newLineAtOffset(((Number) cells[i]).floatValue(), height - ((Number) cells[i + 1]).floatValue());
                    stream.showText((String) cells[i + 2]);
                    stream.endText();
                }
            }
            // The same name is both the name-tree key and the file specification's file name.
            if (fileName != null) {
                PDComplexFileSpecification spec = new PDComplexFileSpecification();
                spec.setFile(fileName);
                spec.setEmbeddedFile(new PDEmbeddedFile(document, new ByteArrayInputStream(data)));
                PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
                tree.setNames(Collections.singletonMap(fileName, spec));
                // A fresh names dictionary is set on the catalog, replacing any that a new
                // document might hold.
                PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
                names.setEmbeddedFiles(tree);
                document.getDocumentCatalog().setNames(names);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
