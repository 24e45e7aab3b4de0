/*
 * Mutable bean whose thirty-two String fields and one StencilPlageMx array hold the values for one
 * filled invoice page. copy() makes a shallow clone, so several pages can start from the same
 * header values and differ only in the row array each copy is given. The fields are independent:
 * no setter derives or updates another field.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 发票模板数据，属性名即模板表单域名
 */
public class StencilPlate implements Cloneable {

    /**
     * Accessor names such as getFp_dm and getKprq_n make Introspector report the properties fp_dm
     * and kprq_n, spelled the same as the fields, so renaming an accessor changes the property
     * name that reflective tools see.
     */
    private String fp_dm;
    private String fp_hm;
    private String jqbh;
    /**
     * kprq, kprq_n, kprq_y and kprq_r are four separate fields; setting kprq does not fill the
     * other three.
     */
    private String kprq;
    private String kprq_n;
    private String kprq_y;
    private String kprq_r;
    private String fwm;
    private String ewm;
    /**
     * In the same way, mmq and mmq1 to mmq3 are separate fields, and nothing here spreads mmq
     * across the others.
     */
    private String mmq;
    private String mmq1;
    private String mmq2;
    private String mmq3;
    private String khmc;
    private String khsbm;
    private String gmfdz;
    private String gmfyh;
    private String xhfmc;
    private String xhfsbm;
    private String xhfdz;
    private String xhfyh;
    /**
     * kphjje and sehj have setter names that match setKphjje and setSehj on EInvoiceEntity, but
     * jshjxx is set there through setJshjxxXx, not setJshjxx.
     */
    private String kphjje;
    private String sehj;
    private String jshjxx;
    private String jshjdx;
    private String slbz;
    private String kplx;
    private String cpy;
    private String bz;
    private String skr;
    private String fhr;
    private String kpy;
    /**
     * After copy(), the clone and the original point to the same array. Assigning a new array with
     * setStencilPlageMxs on one leaves the other alone, but editing an element through either
     * object changes both.
     */
    private StencilPlageMx[] stencilPlageMxs;

    public String getFp_dm() {
        return fp_dm;
    }

    public void setFp_dm(String fp_dm) {
        this.fp_dm = fp_dm;
    }

    public String getFp_hm() {
        return fp_hm;
    }

    public void setFp_hm(String fp_hm) {
        this.fp_hm = fp_hm;
    }

    public String getJqbh() {
        return jqbh;
    }

    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getKprq_n() {
        return kprq_n;
    }

    public void setKprq_n(String kprq_n) {
        this.kprq_n = kprq_n;
    }

    public String getKprq_y() {
        return kprq_y;
    }

    public void setKprq_y(String kprq_y) {
        this.kprq_y = kprq_y;
    }

    public String getKprq_r() {
        return kprq_r;
    }

    public void setKprq_r(String kprq_r) {
        this.kprq_r = kprq_r;
    }

    public String getFwm() {
        return fwm;
    }

    public void setFwm(String fwm) {
        this.fwm = fwm;
    }

    public String getEwm() {
        return ewm;
    }

    public void setEwm(String ewm) {
        this.ewm = ewm;
    }

    public String getMmq() {
        return mmq;
    }

    public void setMmq(String mmq) {
        this.mmq = mmq;
    }

    public String getMmq1() {
        return mmq1;
    }

    public void setMmq1(String mmq1) {
        this.mmq1 = mmq1;
    }

    public String getMmq2() {
        return mmq2;
    }

    public void setMmq2(String mmq2) {
        this.mmq2 = mmq2;
    }

    public String getMmq3() {
        return mmq3;
    }

    public void setMmq3(String mmq3) {
        this.mmq3 = mmq3;
    }

    public String getKhmc() {
        return khmc;
    }

    public void setKhmc(String khmc) {
        this.khmc = khmc;
    }

    public String getKhsbm() {
        return khsbm;
    }

    public void setKhsbm(String khsbm) {
        this.khsbm = khsbm;
    }

    public String getGmfdz() {
        return gmfdz;
    }

    public void setGmfdz(String gmfdz) {
        this.gmfdz = gmfdz;
    }

    public String getGmfyh() {
        return gmfyh;
    }

    public void setGmfyh(String gmfyh) {
        this.gmfyh = gmfyh;
    }

    public String getXhfmc() {
        return xhfmc;
    }

    public void setXhfmc(String xhfmc) {
        this.xhfmc = xhfmc;
    }

    public String getXhfsbm() {
        return xhfsbm;
    }

    public void setXhfsbm(String xhfsbm) {
        this.xhfsbm = xhfsbm;
    }

    public String getXhfdz() {
        return xhfdz;
    }

    public void setXhfdz(String xhfdz) {
        this.xhfdz = xhfdz;
    }

    public String getXhfyh() {
        return xhfyh;
    }

    public void setXhfyh(String xhfyh) {
        this.xhfyh = xhfyh;
    }

    public String getKphjje() {
        return kphjje;
    }

    public void setKphjje(String kphjje) {
        this.kphjje = kphjje;
    }

    public String getSehj() {
        return sehj;
    }

    public void setSehj(String sehj) {
        this.sehj = sehj;
    }

    public String getJshjxx() {
        return jshjxx;
    }

    public void setJshjxx(String jshjxx) {
        this.jshjxx = jshjxx;
    }

    public String getJshjdx() {
        return jshjdx;
    }

    public void setJshjdx(String jshjdx) {
        this.jshjdx = jshjdx;
    }

    public String getSlbz() {
        return slbz;
    }

    public void setSlbz(String slbz) {
        this.slbz = slbz;
    }

    public String getKplx() {
        return kplx;
    }

    public void setKplx(String kplx) {
        this.kplx = kplx;
    }

    public String getCpy() {
        return cpy;
    }

    public void setCpy(String cpy) {
        this.cpy = cpy;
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

    public String getKpy() {
        return kpy;
    }

    public void setKpy(String kpy) {
        this.kpy = kpy;
    }

    /**
     * Null until set, so callers must check before indexing.
     */
    public StencilPlageMx[] getStencilPlageMxs() {
        return stencilPlageMxs;
    }

    public void setStencilPlageMxs(StencilPlageMx[] stencilPlageMxs) {
        this.stencilPlageMxs = stencilPlageMxs;
    }

    /**
     * 浅拷贝，明细数组可另行替换
     */
    public StencilPlate copy() {
        try {
            // Object.clone copies every field value into a new StencilPlate; the Strings are
            // immutable, so the array reference is the only state that both objects can change.
            return (StencilPlate) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot run, because the class implements Cloneable and Object.clone throws
            // CloneNotSupportedException only without it; wrapping the exception keeps copy() free
            // of a checked throws clause.
            throw new IllegalStateException(e);
        }
    }
}
