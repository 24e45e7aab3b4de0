/*
 * Turns parsed PDF invoice data into cleaned invoice JSON. analysis(PDDocument) runs
 * PDFAnalysisUtil.analysisAllDP, and when the result's type is "2" it post-processes the nested
 * invoice. It strips the DigitalPdfConstants.RMB_SYMBOL pattern from the three amount strings. It
 * derives a missing total from amount plus tax. It checks that invoiceNo and invoiceDate are
 * present. fixInvoiceInfo applies the same steps directly to an invoice object, with no type
 * check, and only logs a failed check. The byte-array overload delegates to PdfUtil and returns
 * null on any exception.
 */
package kd.imc.rim.file.pdfanalysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.StringJoiner;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.analysis.PDFAnalysisUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;
import kd.imc.rim.file.utils.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfAnalysisService {
    private static Log logger = LogFactory.getLog(PdfAnalysisService.class);
    public static final String IS_NOT_ELECTRIC = "1";
    public static final String IS_ELECTRIC = "2";

    /**
     * 解析发票
     *
     * @param document 发票文件
     * @return 发票信息
     */
    public static JSONObject analysis(PDDocument document) {
        try {
            JSONObject invoiceData = PDFAnalysisUtil.analysisAllDP(document);
            // Results of any type other than "2" are returned exactly as the analyser produced
            // them.
            if (!IS_ELECTRIC.equals(invoiceData.getString("type"))) {
                return invoiceData;
            }
            JSONObject invoice = invoiceData.getJSONObject("invoice");
            String totalAmount = invoice.getString("totalAmount");
            String invoiceAmount = invoice.getString("invoiceAmount");
            String totalTaxAmount = invoice.getString("totalTaxAmount");
            if (totalAmount != null) {
                // replaceAll treats RMB_SYMBOL as a regular expression and removes every match.
                invoice.put("totalAmount", totalAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
            }
            if (invoiceAmount != null) {
                invoice.put("invoiceAmount", invoiceAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
            }
            if (totalTaxAmount != null) {
                invoice.put("totalTaxAmount", totalTaxAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
            }
            BigDecimal parsedTotalAmount = BigDecimalUtil.transDecimal(invoice.get("totalAmount"));
            BigDecimal summedTotalAmount = BigDecimalUtil.transDecimal(invoice.get("invoiceAmount"))
                    .add(BigDecimalUtil.transDecimal(invoice.get("totalTaxAmount")));
            // The total is filled only when it parses to zero and the sum does not. Example:
            // totalAmount "0.00", invoiceAmount "100.00", totalTaxAmount "13.00" store the
            // BigDecimal 113.00, not a string.
            if (parsedTotalAmount.compareTo(BigDecimal.ZERO) == 0 && summedTotalAmount.compareTo(BigDecimal.ZERO) != 0) {
                invoice.put("totalAmount", summedTotalAmount);
            }
            String result = verifyInvoiceData(invoice);
            if (result.length() == 0) {
                return invoiceData;
            } else {
                logger.info("全电发票校验失败{},{}", result, invoice);
                // A failed check still returns the parsed data, so callers must look for the
                // "error" key to notice it.
                invoiceData.put("error", "全电发票校验失败:" + result);
                return invoiceData;
            }
        } catch (Exception e) {
            logger.error("解析pdf失败", e);
            // Any exception, including one from the post-processing above, is turned into the
            // generic error JSON with code "-1".
            return PdfReadUtil.getReturnJson("-1", "解析pdf出错。", "解析pdf出错", null);
        }
    }


    public static JSONObject analysis(byte[] fileBytes, boolean more) {
        try {
            return PdfUtil.getAllDigitalVatInvoice(fileBytes,more);
        } catch (Exception e) {
            // The exception itself is not logged, and callers get null rather than an error JSON.
            logger.info("解析pdf失败");
            return null;
        }
    }

    /**
     * 发票信息修复
     *
     * @param invoice 发票信息
     * @return 修复后的发票信息
     */
    public static JSONObject fixInvoiceInfo(JSONObject invoice) {
        // Null input gives a new empty object rather than null; any other input is changed in
        // place and the same object is returned.
        if (invoice == null) {
            return new JSONObject();
        }
        String totalAmount = invoice.getString("totalAmount");
        String invoiceAmount = invoice.getString("invoiceAmount");
        String totalTaxAmount = invoice.getString("totalTaxAmount");
        if (totalAmount != null) {
            invoice.put("totalAmount", totalAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
        }
        if (invoiceAmount != null) {
            invoice.put("invoiceAmount", invoiceAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
        }
        if (totalTaxAmount != null) {
            invoice.put("totalTaxAmount", totalTaxAmount.replaceAll(DigitalPdfConstants.RMB_SYMBOL, ""));
        }
        BigDecimal parsedTotalAmount = BigDecimalUtil.transDecimal(invoice.get("totalAmount"));
        BigDecimal summedTotalAmount = BigDecimalUtil.transDecimal(invoice.get("invoiceAmount"))
                .add(BigDecimalUtil.transDecimal(invoice.get("totalTaxAmount")));
        if (parsedTotalAmount.compareTo(BigDecimal.ZERO) == 0 && summedTotalAmount.compareTo(BigDecimal.ZERO) != 0) {
            invoice.put("totalAmount", summedTotalAmount);
        }
        String result = verifyInvoiceData(invoice);
        if (result.length() != 0) {
            logger.info("全电发票校验失败{},{}", result, invoice);
        }
        return invoice;
    }

    /**
     * Returns the names of the missing fields joined by "|". Example: both blank gives
     * "invoiceNo|invoiceDate". Both present, or null input, gives "". Blank covers null, empty and
     * whitespace-only values.
     */
    private static String verifyInvoiceData(JSONObject invoiceData) {
        StringJoiner result = new StringJoiner("|");
        if (invoiceData != null) {
            if (!StringUtils.isNotBlank(invoiceData.getString("invoiceNo"))) {
                result.add("invoiceNo");
            }
            if (!StringUtils.isNotBlank(invoiceData.getString("invoiceDate"))) {
                result.add("invoiceDate");
            }
        }
        return result.toString();
    }


}
