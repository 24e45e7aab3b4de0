/*
 * Static entry points that pass raw PDF bytes to one of two extractors and return the resulting
 * JSON unchanged.
 */
package kd.imc.rim.file.pdfanalysis;

import com.alibaba.fastjson.JSONObject;

import kd.imc.rim.file.pdfanalysis.utils.PdfExtractUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;

public class PdfUtil {

    /**
     * 提取json ，增值税电子普通发票pdf，增值税电子专用发票pdf
     */
    public static JSONObject getInvoiceJSON(byte[] fileBytes) {
        return PdfExtractUtil.extractJSON(fileBytes);
    }

    /**
     * 提取全电发票
     */
    public static JSONObject getAllDigitalVatInvoice(byte[] fileBytes,boolean more) {
        // The more flag is passed through as is; PdfReadUtil.read decides what it changes.
        return PdfReadUtil.read(fileBytes, more);
    }

}
