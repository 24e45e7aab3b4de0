/*
 * Tests template-based PDF production in PdfService and TextFactory with a PdfProduceBean that
 * carries the coding response, the invoice header and one line item. It checks the filled template
 * text and the count of first-page name lines, that TextFactory.setField throws when a template
 * field cannot be filled, and that pdfProduceService refuses a missing response or an empty
 * invoice code.
 */
package kd.imc.rim.file.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowagie.text.pdf.PdfReader;

import java.util.Collections;
import java.util.HashMap;

import kd.bos.exception.KDException;

import kd.imc.rim.file.model.protocol.COMMON_FPKJ_FPT;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_XMXX;
import kd.imc.rim.file.model.protocol.PdfProduceBean;
import kd.imc.rim.file.model.protocol.PdfReturnBean;
import kd.imc.rim.file.model.protocol.RESPONSE_FPKJ;

import org.junit.jupiter.api.Test;

class PdfServiceTest {

    /**
     * Invoice type "4" is expected to fill the 增值税专用发票 template. The 32-character FWMW is expected
     * to appear in 8-character pieces, and the totals are consistent: 100 + 13 = 113.
     */
    static PdfProduceBean specialInvoice() {
        RESPONSE_FPKJ response = new RESPONSE_FPKJ();
        response.setFP_DM("4403191130");
        response.setFP_HM("00012345");
        response.setKPRQ("2024-02-29 10:20:30");
        response.setJYM("");
        response.setEWM("");
        response.setFWMW("0123456789ABCDEF0123456789abcdef");
        response.setHJBHSJE("100");
        COMMON_FPKJ_FPT head = new COMMON_FPKJ_FPT();
        head.setGHF_MC("购买方有限公司");
        head.setGHF_NSRSBH("91440300MA5FBBBB2Y");
        head.setXHF_MC("销售方有限公司");
        head.setXHF_NSRSBH("91440300715244999X");
        head.setXHF_DZ("深圳市南山区");
        head.setKPLX("0");
        head.setKPHJSE("13");
        head.setKPHJJE("113");
        COMMON_FPKJ_XMXX item = new COMMON_FPKJ_XMXX();
        item.setXMMC("*黑色金属冶炼压延品*热轧带肋钢筋HRB400E");
        item.setXMJE("100");
        item.setSL("13%");
        item.setSE("13");
        PdfProduceBean bean = new PdfProduceBean();
        bean.setJQBH("661234567890");
        bean.setInvoiceType("4");
        bean.setInventoryFlag("");
        bean.setRESPONSE_FPKJ(response);
        bean.setCOMMON_FPKJ_FPT(head);
        bean.setCOMMON_FPKJ_XMXXS(Collections.singletonList(item));
        return bean;
    }

    @Test
    void pdfProduceServiceFillsTheTemplateOfTheInvoiceType() throws Exception {
        // The item name is longer than 29 bytes, so the result reports its name as split over 2
        // lines.
        PdfReturnBean result = new PdfService().pdfProduceService(specialInvoice());

        // 项目名称超过29字节时在首页折成两行
        assertEquals("2", result.getKpxmLen());
        // The pages in the result map are merged into one PDF before the text is read, and they
        // are expected to form a single page.
        String[] pages = PdfHandleServiceTest.pages(TextFactory.mergePdfFiles(result.getResultMap()));
        assertEquals(1, pages.length);
        PdfHandleServiceTest.assertContains(pages[0], "增值税专用发票", "4403191130", "00012345", "2024年02月29日",
            "661234567890", "购买方有限公司", "销售方有限公司", "*黑色金属冶炼压延品*", "HRB400E", "13%", "¥100.00",
            "¥13.00", "¥113.00", "壹佰壹拾叁圆整", "01234567", "89ABCDEF", "89abcdef");
    }

    @Test
    void setFieldReportsAFormItCannotFill() throws Exception {
        // The template path is relative, so it is resolved against the working directory the tests
        // run from.
        PdfReader reader = new PdfReader("template/vatinvoice/qd.pdf");
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("xm0", "咨询服务");
        assertThrows(KDException.class, () -> new TextFactory().setField(reader.getAcroFields(), fields, 0, false, false));
    }

    @Test
    void pdfProduceServiceRefusesMissingCodingResults() {
        // A missing response is expected to fail with IllegalArgumentException and its own
        // message.
        PdfProduceBean noResponse = specialInvoice();
        noResponse.setRESPONSE_FPKJ(null);
        assertEquals("赋码信息不能为空！",
            assertThrows(IllegalArgumentException.class, () -> new PdfService().pdfProduceService(noResponse))
                .getMessage());

        // An empty invoice code is expected to fail with the other message. assertThrows on
        // RuntimeException also accepts any subclass.
        PdfProduceBean noCode = specialInvoice();
        noCode.getRESPONSE_FPKJ().setFP_DM("");
        assertEquals("发票赋码失败，发票代码号码为空！",
            assertThrows(RuntimeException.class, () -> new PdfService().pdfProduceService(noCode)).getMessage());
    }
}
