/*
 * Builds an invoice PDF by unpacking a PdfProduceBean, checking that its response and invoice
 * header are present, and handing every field to PdfProduceService.generatorInvoice. The
 * PdfReturnBean that call returns goes back to the caller, with its result map read and set on it
 * again. A missing required object stops the call with an IllegalArgumentException carrying a
 * localized message, before any generation.
 */
package kd.imc.rim.file.service;

import com.lowagie.text.Image;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_FPT;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_XMXX;
import kd.imc.rim.file.model.protocol.PdfProduceBean;
import kd.imc.rim.file.model.protocol.PdfReturnBean;
import kd.imc.rim.file.model.protocol.RESPONSE_FPKJ;

public class PdfService {
	
	private static final Log LOGGER = LogFactory.getLog(PdfService.class);
	
	public PdfReturnBean pdfProduceService(PdfProduceBean pdfProduceBean) {

		PdfProduceService pdfProduceService = new PdfProduceService();

		String JQBH = pdfProduceBean.getJQBH();

		String templatePath = pdfProduceBean.getTemplatePath();

		Image image = pdfProduceBean.getImage();
		
		String invoiceType = pdfProduceBean.getInvoiceType();
		
		String tag = pdfProduceBean.getTag();
		
		String blockchain = pdfProduceBean.getBlockchain();

		String inventoryFlag = pdfProduceBean.getInventoryFlag();
				
		RESPONSE_FPKJ responseFpkj = pdfProduceBean.getRESPONSE_FPKJ();

		COMMON_FPKJ_FPT COMMON_FPKJ_FPT = pdfProduceBean.getCOMMON_FPKJ_FPT();

		List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS = pdfProduceBean.getCOMMON_FPKJ_XMXXS();
			
		// Validation runs before generation, so a null response or header fails fast instead of
		// inside PDF rendering.
		checkParams(JQBH, responseFpkj, COMMON_FPKJ_FPT, COMMON_FPKJ_XMXXS);
		
		// Arguments are positional and several are Strings, so a reordering here would still
		// compile but swap values.
		PdfReturnBean pdfReturnBean = pdfProduceService.generatorInvoice(blockchain, tag, invoiceType, image, templatePath, JQBH,
				responseFpkj, COMMON_FPKJ_FPT, COMMON_FPKJ_XMXXS, inventoryFlag);


		Map<Integer, Object> map = pdfReturnBean.getResultMap();


		// An exception while setting the result map is only logged, and the bean is still
		// returned.
		try {
			pdfReturnBean.setResultMap(map);
		} catch (Exception e) {
			LOGGER.error("生成pdf失败",e);
		}

		return pdfReturnBean;
	}


	/**
	 * Only the response and header are checked; JQBH and the item list pass through unchecked.
	 */
	private void checkParams(String JQBH, RESPONSE_FPKJ responseFpkj, COMMON_FPKJ_FPT COMMON_FPKJ_FPT,
			List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS) {
		notNull(responseFpkj, ResManager.loadKDString("赋码信息不能为空！", "PdfService_0", "imc-rim-file", new Object[0]));
		notNull(COMMON_FPKJ_FPT, ResManager.loadKDString("发票头信息不能为空！", "PdfService_1", "imc-rim-file", new Object[0]));
	}
	
	/**
	 * Throws with the given message when the object is null and does nothing otherwise.
	 */
	public void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
