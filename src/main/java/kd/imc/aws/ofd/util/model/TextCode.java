/*
 * Holds one run of text placed at BigDecimal coordinates: x and y are set only through the
 * constructors and never change afterwards, while width, content and lastX stay writable through
 * setters.
 */
package kd.imc.aws.ofd.util.model;

import java.math.BigDecimal;

/**
 * ofd文本块：起始坐标、宽度、内容及结束位置
 */
public class TextCode {

    private BigDecimal x;

    private BigDecimal y;

    private BigDecimal width;

    private String content;

    /**
     * Stays null until setLastX is called, because neither constructor sets it.
     */
    private BigDecimal lastX;

    public TextCode(BigDecimal x, BigDecimal y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    /**
     * Runs the three-argument constructor first, so this form differs only by filling width, which
     * otherwise stays null.
     */
    public TextCode(BigDecimal x, BigDecimal y, BigDecimal width, String content) {
        this(x, y, content);
        this.width = width;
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

    public BigDecimal getLastX() {
        return lastX;
    }

    public void setLastX(BigDecimal lastX) {
        this.lastX = lastX;
    }
}
