/*
 * Draws one vector path from a template position onto a PDF content layer. setPathValue splits the
 * path text into command segments and chooses fill or stroke from the position's colors. It then
 * applies any translate or matrix transform and emits moveTo, lineTo and curveTo calls shifted by
 * diffX and diffY, before filling or stroking. Graphics state is saved first and restored last, so
 * color, line width and transform stay confined to this path.
 */
package kd.imc.rim.file.service.einvoicepdf;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.awt.geom.AffineTransform;

import kd.imc.rim.file.model.RgbBean;
import kd.imc.rim.file.service.einvoicepdf.dto.PDFTemplatePosition;
import kd.imc.aws.ofd.util.pdf.RgbUtils;

import org.apache.commons.lang3.StringUtils;

public class FullDigitalEInvoicePdfWritePathService {

    public void setPathValue(PDFTemplatePosition position, PdfContentByte under, float diffX, float diffY) {
        String strokeColor = position.getStrokeColor();
        String fillColor = position.getFillColor();
        String pathLocation = position.getPathLocation();
        // Separates a close command glued to the next move so the split below starts a new segment
        // there; e.g. "M 1 2 L 3 4 ZM 5 6" splits into "M 1 2", "L 3 4 Z" and "M 5 6".
        pathLocation = pathLocation.replace("ZM", "Z M");
        String[] pathArr = pathLocation.split(" (?=[SMLQBAC])");
        String transform = position.getTransform();
        boolean fillFlag = false;
        under.saveState();
        if(StringUtils.isEmpty(fillColor) || "none".equals(fillColor)) { //要设置线条色
            if(StringUtils.isEmpty(strokeColor)) {
                strokeColor = fillColor;
            }
            float width = position.getWidth();
            setStrokeColor(strokeColor, width, under);
        }else { //要设置填充色
            fillFlag = true;
            setFillColor(fillColor, under);
        }
        // The transform is applied before any path point is written, because PDF does not allow
        // changing the matrix while a path is being built.
        execTransForm(under, transform);
        writePath(under, pathArr, diffX, diffY);
        // Fill closes open subpaths itself, while the stroke branch closes the last subpath before
        // stroking.
        if(fillFlag) {
            under.fill();
        } else {
            under.closePathStroke();
        }
        under.restoreState();
    }

    private void setFillColor(String fillColor, PdfContentByte under){
        RgbBean rgbColor = RgbUtils.hexToRGBObject(fillColor);
        Color baseColor = new Color(rgbColor.getRed().intValue(), rgbColor.getGreen().intValue(), rgbColor.getBlue().intValue());
        under.setColorFill(baseColor);
    }

    private void setStrokeColor(String strokeColor, float strokeWidth, PdfContentByte under){
        RgbBean rgbColor = RgbUtils.hexToRGBObject(strokeColor);
        Color baseColor = new Color(rgbColor.getRed().intValue(), rgbColor.getGreen().intValue(), rgbColor.getBlue().intValue());
        // A zero width is replaced by 0.25 rather than being passed to the PDF as zero.
        if(strokeWidth == 0) {
            strokeWidth = 0.25f;
        }
        under.setColorStroke(baseColor);
        under.setLineWidth(strokeWidth);
    }

    private void execTransForm(PdfContentByte under, String transform){
        if(!StringUtils.isEmpty(transform)) {
            AffineTransform affineTransform = new AffineTransform();
            if(transform.contains("translate")) {
                // Expects "translate(x,y)" with a comma, and the Y offset is negated, so
                // "translate(10,20)" moves by (10, -20).
                String[] translateArr = transform.replace("translate(", "").replace(")", "").split(",");
                float translateX = Float.parseFloat(translateArr[0]);
                float translateY = Float.parseFloat(translateArr[1]);
                affineTransform.translate(translateX, -translateY);
                under.transform(affineTransform);
            }else if(transform.contains("matrix")) {
                // Expects six space-separated values, which go to AffineTransform's (m00, m10,
                // m01, m11, m02, m12) in the order 0, 2, 1, 3, 4, 5; a transform with neither
                // keyword changes nothing.
                String[] ctmStrArr = transform.replace("matrix(", "").replace(")", "").split(" ");
                affineTransform.setTransform(Float.parseFloat(ctmStrArr[0]),Float.parseFloat(ctmStrArr[2]),Float.parseFloat(ctmStrArr[1]),Float.parseFloat(ctmStrArr[3]),Float.parseFloat(ctmStrArr[4]),Float.parseFloat(ctmStrArr[5]));
                under.transform(affineTransform);
            }
        }
    }

    private void writePath(PdfContentByte under, String[] pathArr, float diffX, float diffY){
        for (String pathStr : pathArr) {
            String[] pathSplitArr = pathStr.split(" ");
            // Only M, L and C segments are drawn; S, Q, B and A segments produced by the split are
            // skipped.
            switch (pathSplitArr[0]) {
                case "M":
                    writeLinePath(under, pathSplitArr, true, diffX, diffY);
                    break;
                case "C":
                    writeCurvePath(under, pathSplitArr, diffX, diffY);
                    break;
                case "L":
                    writeLinePath(under, pathSplitArr, false, diffX, diffY);
                    break;
                default:
                        break;
            }
        }
    }

    private void writeLinePath(PdfContentByte under, String[] pathSplitArr, boolean startFlag, float diffX, float diffY){
        // Only the first two numbers are read, so a trailing Z token left on the segment is
        // ignored.
        float pathX = Float.parseFloat(pathSplitArr[1]) + diffX;
        float pathY = Float.parseFloat(pathSplitArr[2]) + diffY;
        if(startFlag) {
            under.moveTo(pathX, pathY);
        }else {
            under.lineTo(pathX, pathY);
        }
    }

    private void writeCurvePath(PdfContentByte under, String[] pointSplitArr, float diffX, float diffY){
        // Expects the command followed by six numbers, and all three points get the same offset;
        // e.g. "C 1 2 3 4 5 6" with diffX 10 gives curveTo(11, 2, 13, 4, 15, 6).
        float pathCx1 = Float.parseFloat(pointSplitArr[1]) + diffX;
        float pathCy1 = Float.parseFloat(pointSplitArr[2]) + diffY;
        float pathCx2 = Float.parseFloat(pointSplitArr[3]) + diffX;
        float pathCy2 = Float.parseFloat(pointSplitArr[4]) + diffY;
        float pathCx3 = Float.parseFloat(pointSplitArr[5]) + diffX;
        float pathCy3 = Float.parseFloat(pointSplitArr[6]) + diffY;
        under.curveTo(pathCx1, pathCy1, pathCx2, pathCy2, pathCx3, pathCy3);
    }

}
