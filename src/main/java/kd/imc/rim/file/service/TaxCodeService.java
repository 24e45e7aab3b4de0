/*
 * Assembles the input bean for invoice PDF generation. taxCode copies the codes, date, check code,
 * cipher text and pre-tax total from a loose parameter map into a RESPONSE_FPKJ. It then joins
 * that with the request's header and item list and the remaining map entries in a PdfProduceBean.
 * Nothing is validated, and a missing map key just leaves the matching field null.
 */
package kd.imc.rim.file.service;

import com.lowagie.text.Image;

import java.util.Map;

import kd.imc.rim.file.model.protocol.PdfProduceBean;
import kd.imc.rim.file.model.protocol.REQUEST_COMMON_FPKJ;
import kd.imc.rim.file.model.protocol.RESPONSE_FPKJ;

/**
 * 发票赋码：组装PDF生成参数
 */
public class TaxCodeService {

    /**
     * @param request 发票头及明细
     * @param paramMap 发票五要素（FP_DM、FP_HM、KPRQ、JYM、HJBHSJE）、FWMW、二维码image及jqbh、invoiceType、blockchain、inventoryFlag
     */
    public PdfProduceBean taxCode(REQUEST_COMMON_FPKJ request, Map<String, Object> paramMap) {
        RESPONSE_FPKJ responseFpkj = new RESPONSE_FPKJ();
        // Each value goes through toStr, so a non-string value is stored by its toString form;
        // e.g. a BigDecimal 100.00 becomes "100.00".
        responseFpkj.setFP_DM(toStr(paramMap.get("FP_DM")));
        responseFpkj.setFP_HM(toStr(paramMap.get("FP_HM")));
        responseFpkj.setKPRQ(toStr(paramMap.get("KPRQ")));
        responseFpkj.setJYM(toStr(paramMap.get("JYM")));
        responseFpkj.setFWMW(toStr(paramMap.get("FWMW")));
        responseFpkj.setHJBHSJE(toStr(paramMap.get("HJBHSJE")));
        // 二维码以图片传入
        responseFpkj.setEWM("");

        PdfProduceBean pdfProduceBean = new PdfProduceBean();
        // The response part has to be filled first because it is attached here as a finished
        // object.
        pdfProduceBean.setRESPONSE_FPKJ(responseFpkj);
        pdfProduceBean.setCOMMON_FPKJ_FPT(request.getCOMMON_FPKJ_FPT());
        pdfProduceBean.setCOMMON_FPKJ_XMXXS(request.getCOMMON_FPKJ_XMXXS());
        pdfProduceBean.setJQBH(toStr(paramMap.get("jqbh")));
        // The image entry is cast, not converted: a value of any other type throws
        // ClassCastException, while a missing key leaves the image null.
        pdfProduceBean.setImage((Image) paramMap.get("image"));
        pdfProduceBean.setInvoiceType(toStr(paramMap.get("invoiceType")));
        pdfProduceBean.setBlockchain(toStr(paramMap.get("blockchain")));
        pdfProduceBean.setInventoryFlag(toStr(paramMap.get("inventoryFlag")));
        return pdfProduceBean;
    }

    /**
     * Keeps null as null instead of turning it into the text "null".
     */
    private static String toStr(Object value) {
        return value == null ? null : value.toString();
    }
}
