/*
 * Mutable record of one positioned text item: an id, its text and four Double measurements.
 */
package kd.imc.rim.file.model.ofd;

/**
 * OFD文字对象：Boundary的x、y、宽、高(mm)及文字
 */
public class OfdTextObject {

    /**
     * Stored as given; uniqueness is not checked.
     */
    private String id;

    private String textCodeValue;

    /**
     * The boxed Doubles start as null, and unboxing an unset coordinate or offset in arithmetic
     * throws NullPointerException, so callers must set all four or test for null first.
     */
    private Double coordinateX;

    private Double coordinateY;

    private Double offsetX;

    private Double offsetY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTextCodeValue() {
        return textCodeValue;
    }

    public void setTextCodeValue(String textCodeValue) {
        this.textCodeValue = textCodeValue;
    }

    public Double getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(Double coordinateX) {
        this.coordinateX = coordinateX;
    }

    public Double getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(Double coordinateY) {
        this.coordinateY = coordinateY;
    }

    public Double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(Double offsetX) {
        this.offsetX = offsetX;
    }

    public Double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(Double offsetY) {
        this.offsetY = offsetY;
    }
}
