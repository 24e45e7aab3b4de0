/*
 * Mutable holder for three colour components.
 */
package kd.imc.rim.file.model;

/**
 * RGB颜色，未设置时为黑色
 */
public class RgbBean {

    /**
     * Each component starts at 0; the setters store any Integer, including null or values outside
     * 0 to 255, without checking.
     */
    private Integer red = 0;

    private Integer green = 0;

    private Integer blue = 0;

    public Integer getRed() {
        return red;
    }

    public void setRed(Integer red) {
        this.red = red;
    }

    public Integer getGreen() {
        return green;
    }

    public void setGreen(Integer green) {
        this.green = green;
    }

    public Integer getBlue() {
        return blue;
    }

    public void setBlue(Integer blue) {
        this.blue = blue;
    }
}
