package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.math.BigDecimal;

/**
 * pdf文本块：起始坐标、宽度及内容
 */
public class PdfTextCode {

    private BigDecimal x;

    private BigDecimal y;

    private BigDecimal width;

    private String content;

    public PdfTextCode(BigDecimal x, BigDecimal y, BigDecimal width, String content) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.content = content;
    }

    public BigDecimal getX() {
        return x;
    }

    public BigDecimal getY() {
        return y;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
