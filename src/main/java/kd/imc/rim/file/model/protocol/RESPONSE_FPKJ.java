/*
 * Mutable bean of seven String fields holding the result values; PdfProduceBean holds one next to
 * the request it goes with.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 发票赋码结果
 */
public class RESPONSE_FPKJ {

    private String FP_DM;
    private String FP_HM;
    /**
     * KPRQ and HJBHSJE repeat field names from COMMON_FPKJ_FPT, but the two objects are separate
     * and nothing here copies between them.
     */
    private String KPRQ;
    private String JYM;
    /**
     * A String here, whereas EInvoiceEntity keeps its ewm as a byte array.
     */
    private String EWM;
    private String FWMW;
    private String HJBHSJE;

    public String getFP_DM() {
        return FP_DM;
    }

    public void setFP_DM(String FP_DM) {
        this.FP_DM = FP_DM;
    }

    public String getFP_HM() {
        return FP_HM;
    }

    public void setFP_HM(String FP_HM) {
        this.FP_HM = FP_HM;
    }

    public String getKPRQ() {
        return KPRQ;
    }

    public void setKPRQ(String KPRQ) {
        this.KPRQ = KPRQ;
    }

    public String getJYM() {
        return JYM;
    }

    public void setJYM(String JYM) {
        this.JYM = JYM;
    }

    public String getEWM() {
        return EWM;
    }

    public void setEWM(String EWM) {
        this.EWM = EWM;
    }

    public String getFWMW() {
        return FWMW;
    }

    public void setFWMW(String FWMW) {
        this.FWMW = FWMW;
    }

    public String getHJBHSJE() {
        return HJBHSJE;
    }

    public void setHJBHSJE(String HJBHSJE) {
        this.HJBHSJE = HJBHSJE;
    }
}
