/*
 * Contract for pulling invoice fields out of an already loaded PDFBox document into a JSON object,
 * with the given invoice type guiding the extraction.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;

public interface IPdfRead {
	
	JSONObject read(PDDocument document, InvoiceTypeEnum invoiceTypeEnum);
	
	JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceTypeEnum);

}
