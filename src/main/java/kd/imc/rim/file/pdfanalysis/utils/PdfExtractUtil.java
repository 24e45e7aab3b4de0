/*
 * Reads invoice PDF bytes with PDFBox in two ways. extractJSON hands the loaded document to
 * PDFAnalysisUtil.readReceiptPdfByAllDP. extractXbrl walks the catalog's embedded-files name tree
 * and returns the bytes of the first attachment whose extension is "xbrl", ignoring case. The page
 * helpers read one page's text through PdfReadUtil and let a regex fill the invoice code and
 * number on the VatInvoice. Load failures are logged and give null.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.analysis.PDFAnalysisUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfTextCode;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoice;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PdfExtractUtil {
    private static Log logger = LogFactory.getLog(PdfExtractUtil.class);

    /**
     * 提取 json ，增值税电子普通发票pdf，增值税电子专用发票pdf
     *
     * @param fileBytes 文件字节数组
     * @return 发票信息
     */
    public static JSONObject extractJSON(byte[] fileBytes) {
        // try-with-resources closes the document when the method returns, whether the analysis
        // succeeds or throws. Only IOException is caught; other exceptions reach the caller.
        try (PDDocument document = PDDocument.load(fileBytes)) {
            return PDFAnalysisUtil.readReceiptPdfByAllDP(document);
        } catch (IOException e) {
            logger.info("Exception while trying to read pdf document - " + e);
            return null;
        }
    }

    /**
     * 提取附件 Xbrl 财务报告
     *
     * @param fileBytes 文件字节数组
     * @return xml字节数组
     */
    public static byte[] extractXbrl(byte[] fileBytes) {
        try (PDDocument document = PDDocument.load(fileBytes)) {
            return extractXbrl(document);
        } catch (IOException e) {
            logger.info("Exception while trying to read pdf document - " + e);
            return null;
        }
    }

    /**
     * Embedded files sit either directly in the root name map or under child nodes, and both
     * layouts are handled below. A document with no embedded-files tree gives null.
     */
    protected static byte[] extractXbrl(PDDocument document) {
        try {
            // extract files
            PDDocumentNameDictionary namesDictionary = new PDDocumentNameDictionary(document.getDocumentCatalog());
            PDEmbeddedFilesNameTreeNode efTree = namesDictionary.getEmbeddedFiles();
            if (efTree == null) {
                // no embedded files
                return null;
            }
            Map<String, PDComplexFileSpecification> names = efTree.getNames();
            if (names != null) {
                return extractXbrlFiles(names);
            } else {
                // only the first kid node is examined
                List<PDNameTreeNode<PDComplexFileSpecification>> kids = efTree.getKids();
                Iterator<PDNameTreeNode<PDComplexFileSpecification>> iterator = kids.iterator();
                if (iterator.hasNext()) {
                    PDNameTreeNode<PDComplexFileSpecification> node = iterator.next();
                    names = node.getNames();
                    return extractXbrlFiles(names);
                }
            }
        } catch (IOException e) {
            logger.info("Exception while trying to read pdf document - " + e);
            return null;
        }
        return null;
    }

    protected static byte[] extractFiles(Map<String, PDComplexFileSpecification> names,
                                         String fileEnd) throws IOException {
        // When several attachments match, the map's iteration order decides which one is returned.
        for (Map.Entry<String, PDComplexFileSpecification> entry : names.entrySet()) {
            PDComplexFileSpecification fileSpec = entry.getValue();
            String filename = fileSpec.getFile();
            String fileType = getFileType(filename);
            // getFileType returns "" rather than null, so the comparison cannot fail on a missing
            // name.
            if (filename != null && fileType.equalsIgnoreCase(fileEnd)) {
                PDEmbeddedFile embeddedFile = getEmbeddedFile(fileSpec);
                return embeddedFile.toByteArray();
            }
        }
        return null;
    }

    /**
     * 46 is the character code of '.'. Examples: "report.XBRL" gives "XBRL". ".xbrl" gives ""
     * because a dot at index 0 is rejected. "a." gives "". "noext" gives "".
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        // 获取文件类型名称
        int dotIndex = fileName.lastIndexOf(46);
        int length = fileName.length();
        if (dotIndex > 0 && length - dotIndex >= 1) {
            return fileName.substring(dotIndex + 1, length);
        }
        return "";
    }

    protected static byte[] extractXbrlFiles(Map<String, PDComplexFileSpecification> names) throws IOException {
        return extractFiles(names, "xbrl");
    }

    /**
     * Tries the Unicode, DOS, Mac and Unix variants, then the generic one, and keeps the first
     * non-null. A null spec gives null.
     */
    protected static PDEmbeddedFile getEmbeddedFile(PDComplexFileSpecification fileSpec) {
        PDEmbeddedFile embeddedFile = null;
        if (fileSpec != null) {
            // search for the first available alternative of the embedded file
            embeddedFile = fileSpec.getEmbeddedFileUnicode();
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileDos();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileMac();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileUnix();
            }
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFile();
            }
        }
        return embeddedFile;
    }

    /**
     * 获取指定页面 的发票代码与发票号码
     *
     * @param invoice          发票VatInvoice实体
     * @param document         pdf文档
     * @param pageNo           需要提取的页数
     * @param invoiceCodeReg   正则
     * @param invoiceCodeKeys  正则key
     * @return 发票代码与发票号码
     */
    public static JSONObject getPageCodeNum(VatInvoice invoice, PDDocument document, int pageNo, String invoiceCodeReg, String[] invoiceCodeKeys) throws IOException {
        // setPatternMatchValue writes the matches into the passed VatInvoice, so the caller's
        // object is changed as well as the returned JSON being filled. IOException from page
        // reading propagates.
        JSONObject result = new JSONObject();
        List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, pageNo);
        JSONObject dataJson = PdfReadUtil.getDataJsonByList(contentList);
        String allText = dataJson.getString("allText");
        PdfReadUtil.setPatternMatchValue(invoice, allText, invoiceCodeReg, invoiceCodeKeys);
        result.put("invoiceCode", invoice.getInvoiceCode());
        result.put("invoiceNo", invoice.getInvoiceNo());
        return result;
    }

    /**
     * 获取指定页面 的发票代码与发票号码
     *
     * @param invoice          发票VatInvoice实体
     * @param document         pdf文档
     * @param pageNo           需要提取的页数
     * @param invoiceCodeReg   正则
     * @param invoiceCodeKeys  正则key
     * @return 发票代码与发票号码
     */
    public static JSONObject getPageCodeNum2(VatInvoice invoice, PDDocument document, int pageNo, String invoiceCodeReg, String[] invoiceCodeKeys) throws IOException {
        JSONObject result = new JSONObject();
        List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, pageNo);
        JSONObject dataJson = PdfReadUtil.getDataJsonByList(contentList);
        String allText = dataJson.getString("allText");
        // Differs from getPageCodeNum only by calling the setPatternMatchValue overload with an
        // extra false argument.
        PdfReadUtil.setPatternMatchValue(invoice, allText, invoiceCodeReg, invoiceCodeKeys,false);
        result.put("invoiceCode", invoice.getInvoiceCode());
        result.put("invoiceNo", invoice.getInvoiceNo());
        return result;
    }


}
