/*
 * Describes one item placed on a PDF template: text with its location, font name, alignment, size
 * and spacing, plus path, transform, ctm and colour strings and a width. Every field is a plain
 * value with a getter and setter and no validation, and strings such as locations and colours are
 * stored unparsed. It is Serializable so instances can be written out and read back, which is why
 * the version id is fixed.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

import java.io.Serializable;

public class PDFTemplatePosition implements Serializable {

    /**
     * The fixed id keeps streams written with this class readable after compatible field changes.
     * Changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6512488865200915473L;
    private String textLocation;

    private String msg;

    private String fontName;

    /**
     * Stored as a bare int that defaults to 0. No range is checked, so the caller decides which
     * values mean which alignment.
     */
    private int fontAlign;

    /**
     * Defaults to 0 when never set, and the same holds for space and width below.
     */
    private float fontSize;

    private String ctm;

    private String color;

    private float space;

    private String pathLocation;

    private String transform;

    private float width;

    private String strokeColor;

    private String fillColor;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String  getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontAlign() {
        return fontAlign;
    }

    public void setFontAlign(int fontAlign) {
        this.fontAlign = fontAlign;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getCtm() {
        return ctm;
    }

    public void setCtm(String ctm) {
        this.ctm = ctm;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getSpace() {
        return space;
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public String getPathLocation() {
        return pathLocation;
    }

    public void setPathLocation(String pathLocation) {
        this.pathLocation = pathLocation;
    }

    public String getTransform() {
        return transform;
    }

    public void setTransform(String transform) {
        this.transform = transform;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }
}
