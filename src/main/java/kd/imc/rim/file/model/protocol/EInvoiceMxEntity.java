/*
 * Mutable bean for one line of an electronic invoice, held in the array on EInvoiceEntity; all
 * nine fields are Strings with plain accessors.
 */
package kd.imc.rim.file.model.protocol;

/**
 * 电子发票明细数据
 */
public class EInvoiceMxEntity {

    private String hwmc;
    private String ggxh;
    private String dw;
    /**
     * shul and shuil are two separate fields whose names differ by one letter, and each has its
     * own accessor pair.
     */
    private String shul;
    private String dj;
    private String je;
    private String shuil;
    private String se;
    /**
     * A String rather than a boolean, so any text can be stored and callers must compare values
     * themselves; the getter getIsDiscount makes Introspector report the property as isDiscount.
     */
    private String isDiscount;

    public String getHwmc() {
        return hwmc;
    }

    public void setHwmc(String hwmc) {
        this.hwmc = hwmc;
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

    public String getShul() {
        return shul;
    }

    public void setShul(String shul) {
        this.shul = shul;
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

    public String getShuil() {
        return shuil;
    }

    public void setShuil(String shuil) {
        this.shuil = shuil;
    }

    public String getSe() {
        return se;
    }

    public void setSe(String se) {
        this.se = se;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }
}
