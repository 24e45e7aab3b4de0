/*
 * Mutable bean for one detail row to be written into a PDF form; StencilPlate holds an array of
 * these.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 发票模板明细行，属性名即模板表单域名（首页第一行无后缀、其余行加1..7，清单页加0..24）
 */
public class StencilPlageMx {

    /**
     * With eight first-page rows and twenty-five rows per list page, matching PdfMBConfig.mxMaxLen
     * and detailPageSize, the suffix scheme means, for example, that the third first-page row uses
     * je2 and the thirtieth list row falls on the second list page as je4.
     */
    private String xh;
    private String xm;
    private String ggxh;
    private String dw;
    private String sl;
    private String dj;
    private String je;
    private String suil;
    private String se;

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDj() {
        return dj;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public String getSuil() {
        return suil;
    }

    public void setSuil(String suil) {
        this.suil = suil;
    }

    public String getSe() {
        return se;
    }

    public void setSe(String se) {
        this.se = se;
    }
}
