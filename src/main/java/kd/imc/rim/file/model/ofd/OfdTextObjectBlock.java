/*
 * Merges a run of OfdTextObject entries into one block, all in the constructor. The start point
 * comes from the first entry. The X and Y offsets are summed over all entries. The texts are
 * joined in list order. The setters only overwrite single fields and never recompute the derived
 * ones.
 */
package kd.imc.rim.file.model.ofd;

import java.util.List;
import java.util.stream.Collectors;

public class OfdTextObjectBlock {

    private String id;

    private double starterCoordinateX;

    private double starterCoordinateY;

    private double totalOffsetX;

    private double totalOffsetY;

    private String textCodeValue;

    private List<OfdTextObject> textObjects;

    /**
     * The list must be non-empty, since get(0) reads the start point. Example: two entries at (10,
     * 20) with X offsets 3.0 and 4.5 and texts "12" and "34" give start (10, 20), totalOffsetX 7.5
     * and textCodeValue "1234".
     */
    public OfdTextObjectBlock(List<OfdTextObject> textObjects, String id) {
        this.textObjects = textObjects;
        this.starterCoordinateX = textObjects.get(0).getCoordinateX();
        this.starterCoordinateY = textObjects.get(0).getCoordinateY();
        this.totalOffsetX = textObjects.stream().mapToDouble(OfdTextObject::getOffsetX).sum();
        this.totalOffsetY = textObjects.stream().mapToDouble(OfdTextObject::getOffsetY).sum();
        this.textCodeValue = textObjects.stream().map(OfdTextObject::getTextCodeValue).collect(Collectors.joining());
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getStarterCoordinateX() {
        return starterCoordinateX;
    }

    /**
     * Takes a float and widens it to double, while the constructor and getter work in full double
     * precision.
     */
    public void setStarterCoordinateX(float starterCoordinateX) {
        this.starterCoordinateX = starterCoordinateX;
    }

    public double getStarterCoordinateY() {
        return starterCoordinateY;
    }

    public void setStarterCoordinateY(float starterCoordinateY) {
        this.starterCoordinateY = starterCoordinateY;
    }

    public double getTotalOffsetX() {
        return totalOffsetX;
    }

    public void setTotalOffsetX(double totalOffsetX) {
        this.totalOffsetX = totalOffsetX;
    }

    public double getTotalOffsetY() {
        return totalOffsetY;
    }

    public void setTotalOffsetY(double totalOffsetY) {
        this.totalOffsetY = totalOffsetY;
    }

    public String getTextCodeValue() {
        return textCodeValue;
    }

    public void setTextCodeValue(String textCodeValue) {
        this.textCodeValue = textCodeValue;
    }

    public List<OfdTextObject> getTextObjects() {
        return textObjects;
    }

    /**
     * Replacing the list leaves the start point, offsets and joined text as they were computed
     * from the old list.
     */
    public void setTextObjects(List<OfdTextObject> textObjects) {
        this.textObjects = textObjects;
    }
}
