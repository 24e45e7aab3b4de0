/*
 * Mutable bean for one item line of an issuing request; REQUEST_COMMON_FPKJ holds a List of these,
 * one element per line.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 发票开具请求：项目明细
 */
public class COMMON_FPKJ_XMXX {

    /**
     * All nine text fields are Strings, so numeric-looking values are neither parsed nor validated
     * here; a value such as 1.5 or an empty string is stored as it is.
     */
    private String XMMC;
    private String GGXH;
    private String XMDW;
    private String XMSL;
    private String XMDJ;
    private String XMJE;
    private String FPHXZ;
    private String SL;
    private String SE;
    /**
     * Defaults to false; EInvoiceEntity carries a productOil flag for the whole invoice, and
     * nothing here sets one from the other.
     */
    private boolean productOil;

    public String getXMMC() {
        return XMMC;
    }

    public void setXMMC(String XMMC) {
        this.XMMC = XMMC;
    }

    public String getGGXH() {
        return GGXH;
    }

    public void setGGXH(String GGXH) {
        this.GGXH = GGXH;
    }

    public String getXMDW() {
        return XMDW;
    }

    public void setXMDW(String XMDW) {
        this.XMDW = XMDW;
    }

    public String getXMSL() {
        return XMSL;
    }

    public void setXMSL(String XMSL) {
        this.XMSL = XMSL;
    }

    public String getXMDJ() {
        return XMDJ;
    }

    public void setXMDJ(String XMDJ) {
        this.XMDJ = XMDJ;
    }

    public String getXMJE() {
        return XMJE;
    }

    public void setXMJE(String XMJE) {
        this.XMJE = XMJE;
    }

    public String getFPHXZ() {
        return FPHXZ;
    }

    public void setFPHXZ(String FPHXZ) {
        this.FPHXZ = FPHXZ;
    }

    public String getSL() {
        return SL;
    }

    public void setSL(String SL) {
        this.SL = SL;
    }

    public String getSE() {
        return SE;
    }

    public void setSE(String SE) {
        this.SE = SE;
    }

    public boolean isProductOil() {
        return productOil;
    }

    public void setProductOil(boolean productOil) {
        this.productOil = productOil;
    }
}
