/*
 * Mutable bean for the header part of an issuing request, with twenty-four String fields and one
 * boolean flag. Each field has a getter and a setter that keep its exact spelling, underscores and
 * capitals. REQUEST_COMMON_FPKJ holds one of these, and PdfProduceBean holds one through it.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 发票开具请求：发票头信息
 */
public class COMMON_FPKJ_FPT {

    /**
     * Every accessor name after get starts with two capitals, so java.beans.Introspector keeps it
     * unchanged: getNSRSBH yields the property NSRSBH and getXHF_NSRSBH yields XHF_NSRSBH.
     * Renaming an accessor therefore renames the property that reflective tools see.
     */
    private String NSRSBH;
    private String NSRMC;
    /**
     * No field is derived from another: each setter writes only its own field, so related groups
     * such as the XHF_ and GHF_ fields must each be filled separately.
     */
    private String XHF_NSRSBH;
    private String XHF_MC;
    private String XHF_DZ;
    private String XHF_DH;
    private String SKF_YHZH;
    private String GHF_MC;
    private String GHF_NSRSBH;
    private String GHF_DZ;
    private String GHF_GDDH;
    private String FKF_YHZH;
    private String KPY;
    private String SKY;
    private String FHR;
    private String KPLX;
    /**
     * Plain text with no format check; RESPONSE_FPKJ has its own KPRQ field, and nothing in these
     * classes copies one into the other.
     */
    private String KPRQ;
    private String BZ;
    private String YFP_DM;
    private String YFP_HM;
    private String KPXM;
    /**
     * KPHJJE, HJBHSJE and KPHJSE are Strings, so no numeric parsing, rounding or sign check
     * happens here. RESPONSE_FPKJ also carries an HJBHSJE value, and these classes never compare
     * the two.
     */
    private String KPHJJE;
    private String HJBHSJE;
    private String KPHJSE;
    /**
     * Primitive, so it is false until set; its getter is isPurcharseSign, which Introspector
     * reports as the property purcharseSign. EInvoiceEntity has a field with the same name.
     */
    private boolean purcharseSign;

    public String getNSRSBH() {
        return NSRSBH;
    }

    public void setNSRSBH(String NSRSBH) {
        this.NSRSBH = NSRSBH;
    }

    public String getNSRMC() {
        return NSRMC;
    }

    public void setNSRMC(String NSRMC) {
        this.NSRMC = NSRMC;
    }

    public String getXHF_NSRSBH() {
        return XHF_NSRSBH;
    }

    public void setXHF_NSRSBH(String XHF_NSRSBH) {
        this.XHF_NSRSBH = XHF_NSRSBH;
    }

    public String getXHF_MC() {
        return XHF_MC;
    }

    public void setXHF_MC(String XHF_MC) {
        this.XHF_MC = XHF_MC;
    }

    public String getXHF_DZ() {
        return XHF_DZ;
    }

    public void setXHF_DZ(String XHF_DZ) {
        this.XHF_DZ = XHF_DZ;
    }

    public String getXHF_DH() {
        return XHF_DH;
    }

    public void setXHF_DH(String XHF_DH) {
        this.XHF_DH = XHF_DH;
    }

    public String getSKF_YHZH() {
        return SKF_YHZH;
    }

    public void setSKF_YHZH(String SKF_YHZH) {
        this.SKF_YHZH = SKF_YHZH;
    }

    public String getGHF_MC() {
        return GHF_MC;
    }

    public void setGHF_MC(String GHF_MC) {
        this.GHF_MC = GHF_MC;
    }

    public String getGHF_NSRSBH() {
        return GHF_NSRSBH;
    }

    public void setGHF_NSRSBH(String GHF_NSRSBH) {
        this.GHF_NSRSBH = GHF_NSRSBH;
    }

    public String getGHF_DZ() {
        return GHF_DZ;
    }

    public void setGHF_DZ(String GHF_DZ) {
        this.GHF_DZ = GHF_DZ;
    }

    public String getGHF_GDDH() {
        return GHF_GDDH;
    }

    public void setGHF_GDDH(String GHF_GDDH) {
        this.GHF_GDDH = GHF_GDDH;
    }

    public String getFKF_YHZH() {
        return FKF_YHZH;
    }

    public void setFKF_YHZH(String FKF_YHZH) {
        this.FKF_YHZH = FKF_YHZH;
    }

    public String getKPY() {
        return KPY;
    }

    public void setKPY(String KPY) {
        this.KPY = KPY;
    }

    public String getSKY() {
        return SKY;
    }

    public void setSKY(String SKY) {
        this.SKY = SKY;
    }

    public String getFHR() {
        return FHR;
    }

    public void setFHR(String FHR) {
        this.FHR = FHR;
    }

    public String getKPLX() {
        return KPLX;
    }

    public void setKPLX(String KPLX) {
        this.KPLX = KPLX;
    }

    public String getKPRQ() {
        return KPRQ;
    }

    public void setKPRQ(String KPRQ) {
        this.KPRQ = KPRQ;
    }

    public String getBZ() {
        return BZ;
    }

    public void setBZ(String BZ) {
        this.BZ = BZ;
    }

    public String getYFP_DM() {
        return YFP_DM;
    }

    public void setYFP_DM(String YFP_DM) {
        this.YFP_DM = YFP_DM;
    }

    public String getYFP_HM() {
        return YFP_HM;
    }

    public void setYFP_HM(String YFP_HM) {
        this.YFP_HM = YFP_HM;
    }

    public String getKPXM() {
        return KPXM;
    }

    public void setKPXM(String KPXM) {
        this.KPXM = KPXM;
    }

    public String getKPHJJE() {
        return KPHJJE;
    }

    public void setKPHJJE(String KPHJJE) {
        this.KPHJJE = KPHJJE;
    }

    public String getHJBHSJE() {
        return HJBHSJE;
    }

    public void setHJBHSJE(String HJBHSJE) {
        this.HJBHSJE = HJBHSJE;
    }

    public String getKPHJSE() {
        return KPHJSE;
    }

    public void setKPHJSE(String KPHJSE) {
        this.KPHJSE = KPHJSE;
    }

    public boolean isPurcharseSign() {
        return purcharseSign;
    }

    public void setPurcharseSign(boolean purcharseSign) {
        this.purcharseSign = purcharseSign;
    }
}
