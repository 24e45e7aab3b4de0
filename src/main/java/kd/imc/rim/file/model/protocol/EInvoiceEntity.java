/*
 * Mutable bean for one electronic invoice: header strings, a byte array, an array of
 * EInvoiceMxEntity lines and two flags. Most fields use matching getter and setter names, but
 * three do not, which matters to any tool that copies properties by name. The setters store both
 * array fields by reference and the getters return them the same way, with no defensive copies.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 电子发票数据
 */
public class EInvoiceEntity {

    private String jqbh;
    private String fpdm;
    private String fphm;
    private String yfpdm;
    private String yfphm;
    private String kplx;
    private String kprq;
    private String jym;
    /**
     * The only byte-array field here: RESPONSE_FPKJ.EWM and StencilPlate.ewm are Strings, so
     * moving a value between them needs an explicit conversion. The setter keeps the caller's
     * array, so later changes to that array show through getEwm.
     */
    private byte[] ewm;
    private String gmf_mc;
    private String gmf_nsrsbh;
    private String gmf_dzdh;
    private String gmf_kpyhjzh;
    private String mmq;
    /** 合计金额（写入名setKphjje） */
    private String hjje;
    /** 合计税额（写入名setSehj） */
    private String hjse;
    /** 价税合计小写（写入名setJshjxxXx） */
    private String jshjXx;
    private String xsf_mc;
    private String xsf_nsrsbh;
    private String xsf_dzdh;
    private String xsf_khyhjzh;
    private String bz;
    private String skr;
    private String fhr;
    private String kpr;
    private EInvoiceMxEntity[] eInvoiceMxEntitys;
    private boolean purcharseSign;
    private boolean productOil;

    public String getJqbh() {
        return jqbh;
    }

    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getYfpdm() {
        return yfpdm;
    }

    public void setYfpdm(String yfpdm) {
        this.yfpdm = yfpdm;
    }

    public String getYfphm() {
        return yfphm;
    }

    public void setYfphm(String yfphm) {
        this.yfphm = yfphm;
    }

    public String getKplx() {
        return kplx;
    }

    public void setKplx(String kplx) {
        this.kplx = kplx;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public byte[] getEwm() {
        return ewm;
    }

    public void setEwm(byte[] ewm) {
        this.ewm = ewm;
    }

    public String getGmf_mc() {
        return gmf_mc;
    }

    public void setGmf_mc(String gmf_mc) {
        this.gmf_mc = gmf_mc;
    }

    public String getGmf_nsrsbh() {
        return gmf_nsrsbh;
    }

    public void setGmf_nsrsbh(String gmf_nsrsbh) {
        this.gmf_nsrsbh = gmf_nsrsbh;
    }

    public String getGmf_dzdh() {
        return gmf_dzdh;
    }

    public void setGmf_dzdh(String gmf_dzdh) {
        this.gmf_dzdh = gmf_dzdh;
    }

    public String getGmf_kpyhjzh() {
        return gmf_kpyhjzh;
    }

    public void setGmf_kpyhjzh(String gmf_kpyhjzh) {
        this.gmf_kpyhjzh = gmf_kpyhjzh;
    }

    public String getMmq() {
        return mmq;
    }

    public void setMmq(String mmq) {
        this.mmq = mmq;
    }

    public String getHjje() {
        return hjje;
    }

    /**
     * The setter is named setKphjje while the getter is getHjje, so Introspector sees a read-only
     * hjje and a write-only kphjje, and a copier that matches properties by name will read hjje
     * but never write it. setKphjje and setSehj match setter names on StencilPlate, while
     * setJshjxxXx has no counterpart there.
     */
    public void setKphjje(String hjje) {
        this.hjje = hjje;
    }

    public String getHjse() {
        return hjse;
    }

    /**
     * Same split as setKphjje: the value is read as hjse and written as sehj.
     */
    public void setSehj(String hjse) {
        this.hjse = hjse;
    }

    public String getJshjXx() {
        return jshjXx;
    }

    /**
     * Read as jshjXx but written as jshjxxXx, so the two names differ by more than letter case.
     */
    public void setJshjxxXx(String jshjXx) {
        this.jshjXx = jshjXx;
    }

    public String getXsf_mc() {
        return xsf_mc;
    }

    public void setXsf_mc(String xsf_mc) {
        this.xsf_mc = xsf_mc;
    }

    public String getXsf_nsrsbh() {
        return xsf_nsrsbh;
    }

    public void setXsf_nsrsbh(String xsf_nsrsbh) {
        this.xsf_nsrsbh = xsf_nsrsbh;
    }

    public String getXsf_dzdh() {
        return xsf_dzdh;
    }

    public void setXsf_dzdh(String xsf_dzdh) {
        this.xsf_dzdh = xsf_dzdh;
    }

    public String getXsf_khyhjzh() {
        return xsf_khyhjzh;
    }

    public void setXsf_khyhjzh(String xsf_khyhjzh) {
        this.xsf_khyhjzh = xsf_khyhjzh;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getSkr() {
        return skr;
    }

    public void setSkr(String skr) {
        this.skr = skr;
    }

    public String getFhr() {
        return fhr;
    }

    public void setFhr(String fhr) {
        this.fhr = fhr;
    }

    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        this.kpr = kpr;
    }

    /**
     * Because the e after get is lower case, Introspector reports the property as
     * eInvoiceMxEntitys, matching the field. The array is null until set and is never defaulted to
     * empty, so callers must check before iterating.
     */
    public EInvoiceMxEntity[] geteInvoiceMxEntitys() {
        return eInvoiceMxEntitys;
    }

    public void seteInvoiceMxEntitys(EInvoiceMxEntity[] eInvoiceMxEntitys) {
        this.eInvoiceMxEntitys = eInvoiceMxEntitys;
    }

    /**
     * Both flags are primitives that default to false; COMMON_FPKJ_FPT and COMMON_FPKJ_XMXX carry
     * flags with the same names, and nothing in these classes keeps them in step.
     */
    public boolean isPurcharseSign() {
        return purcharseSign;
    }

    public void setPurcharseSign(boolean purcharseSign) {
        this.purcharseSign = purcharseSign;
    }

    public boolean isProductOil() {
        return productOil;
    }

    public void setProductOil(boolean productOil) {
        this.productOil = productOil;
    }
}
