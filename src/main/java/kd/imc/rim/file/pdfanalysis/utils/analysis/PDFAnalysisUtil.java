/*
 * Entry point for reading invoice data from a loaded PDFBox document. analysisAllDP hands the
 * document to PdfReadUtil.read. If that throws, it logs the exception and builds a failure result
 * with code -1. On either path the invoice entry is passed through JSON.toJSON, so callers get a
 * JSON structure rather than the parser's bean.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf发票解析：按首页标题交给对应解析器，返回 {type, description, error, invoice}，invoice 为 JSONObject
 */
public class PDFAnalysisUtil {
    private static Log logger = LogFactory.getLog(PDFAnalysisUtil.class);

    /**
     * 解析发票（数电票、航空运输电子客票行程单、增值税电子发票）
     *
     * @param document pdf文档
     * @return 解析结果
     */
    public static JSONObject analysisAllDP(PDDocument document) {
        JSONObject result;
        try {
            result = PdfReadUtil.read(document, false);
        } catch (Exception e) {
            logger.error("解析pdf出错", e);
            result = PdfReadUtil.getReturnJson("-1", "解析pdf出错。", "解析pdf出错", null);
        }
        // Also runs on the failure path, whose result was built with a null invoice.
        result.put("invoice", JSON.toJSON(result.get("invoice")));
        return result;
    }

    /**
     * 提取发票信息，同 analysisAllDP
     */
    public static JSONObject readReceiptPdfByAllDP(PDDocument document) {
        // Gives the same result as analysisAllDP, including its error fallback.
        return analysisAllDP(document);
    }
}
