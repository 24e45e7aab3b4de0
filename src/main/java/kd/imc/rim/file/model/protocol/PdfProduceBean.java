/*
 * Extends REQUEST_COMMON_FPKJ, so a single object carries the inherited header and line list plus
 * the fields below, including a RESPONSE_FPKJ and a com.lowagie.text.Image, for producing a PDF.
 */
package kd.imc.rim.file.model.protocol;

import com.lowagie.text.Image;

/**
 * PDF生成参数：开票请求（发票头及明细）加赋码结果和模板参数
 */
public class PdfProduceBean extends REQUEST_COMMON_FPKJ {

    private String JQBH;
    /**
     * Accepts any string; it is not checked against the paths that PdfMBConfig returns.
     */
    private String templatePath;
    /**
     * Held by reference; the setter does not copy the Image.
     */
    private Image image;
    private String invoiceType;
    private String tag;
    private String blockchain;
    private String inventoryFlag;
    /**
     * The field has the same name as its type. Java reads RESPONSE_FPKJ as the type in
     * declarations and as the field or parameter in expressions, so the assignment in the setter
     * is unambiguous.
     */
    private RESPONSE_FPKJ RESPONSE_FPKJ;

    public String getJQBH() {
        return JQBH;
    }

    public void setJQBH(String JQBH) {
        this.JQBH = JQBH;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBlockchain() {
        return blockchain;
    }

    public void setBlockchain(String blockchain) {
        this.blockchain = blockchain;
    }

    public String getInventoryFlag() {
        return inventoryFlag;
    }

    public void setInventoryFlag(String inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    public RESPONSE_FPKJ getRESPONSE_FPKJ() {
        return RESPONSE_FPKJ;
    }

    public void setRESPONSE_FPKJ(RESPONSE_FPKJ RESPONSE_FPKJ) {
        this.RESPONSE_FPKJ = RESPONSE_FPKJ;
    }
}
