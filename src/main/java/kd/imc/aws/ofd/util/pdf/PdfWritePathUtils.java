/*
 * Draws one SVG path element onto a PDF content layer. setPathValue splits the d attribute into
 * command segments, picks fill or stroke colouring, and applies any translate or matrix transform.
 * It then rebuilds the path with moveTo, lineTo, curveTo and closePath and paints it once.
 * Everything happens between saveState and restoreState, so colour, line width and transform stay
 * local to the element; coordinates are read as SVG pixels (72/96 to points) with y flipped
 * against the page height.
 */
package kd.imc.aws.ofd.util.pdf;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.awt.geom.AffineTransform;

import kd.imc.rim.file.utils.StrUtil;
import kd.imc.rim.file.model.RgbBean;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * PDF路径写入
 *
 */
public class PdfWritePathUtils {


    public static void setPathValue(Element detailElement, PdfContentByte under, float fileHeight) {
        //stroke 这是笔触的颜色
        String strokeColor = detailElement.attributeValue("stroke");
        //fill 属性进行填充
        String fillColor = detailElement.attributeValue(PDFConstants.FILL_STR);
        //d 这是绘制粗略信息
        String dStr = detailElement.attributeValue(PDFConstants.D_STR);
        //d信息处理
        dStr = dStr.replaceAll("ZM", "Z M");
        // "ZM" is split so a closing Z stays with the segment before it, then d is cut before each
        // S, M, L, Q, B, A or C that follows a space, keeping the letter with its segment: "M 0 0
        // L 10 0 ZM 5 5" becomes "M 0 0", "L 10 0 Z", "M 5 5".
        String[] pathArr = dStr.split(" (?=[SMLQBAC])");
        // 获取ctm
        String transform = detailElement.attributeValue(PDFConstants.TRANSFORM_STR);
        //开启状态
        under.saveState();
        //填充颜色标记-后续用
        boolean fillFlag = false;
        //非none则直接进行填充-填充色不为空，则不考虑笔触填充
        if (StrUtil.isEmpty(fillColor) || "none".equals(fillColor)) {
            // A path is either filled or stroked, never both: a fill other than "none" wins, and
            // when stroking with no stroke attribute the fill value is used as the stroke colour.
            strokeColor = StrUtil.isEmpty(strokeColor) ? fillColor : strokeColor;
            //设置线的颜色
            setStrokeColor(detailElement,strokeColor, under);
        } else {
            // 填充
            fillFlag = true;
            setFillColor(fillColor, under);
        }
        //设置ctm
        execTransForm(under,transform,fileHeight);
        //处理线条
        writePath(under, pathArr, fileHeight);
        // Painting happens once after every segment is built, so all subpaths in d share one fill
        // or one stroke.
        if (fillFlag) {
            under.fill();
        } else {
            // 描边，闭合与否由路径数据决定
            under.stroke();
        }
        // 初始化状态
        under.restoreState();

    }

    /**
     * 设置填充颜色
     *
     * @param fillColor
     * @param under
     */
    private static void setFillColor(String fillColor, PdfContentByte under) {
        // 填充颜色
        RgbBean rgbColor = RgbUtils.hexToRGBObject(fillColor);
        Color baseColor = new Color(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
        // 设置填充颜色
        under.setColorFill(baseColor);
    }

    /**
     * 设置线的颜色
     *
     * @param detailElement
     * @param strokeColor
     * @param under
     */
    private static void setStrokeColor(Element detailElement, String strokeColor, PdfContentByte under) {
        RgbBean rgbColor = RgbUtils.hexToRGBObject(strokeColor);
        Color  baseColor = new Color(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
        // stroke-width
        String stokeWidthStr = detailElement.attributeValue("stroke-width");
        // Without stroke-width the line is 0.25 points wide; a given width is read as millimetres
        // and converted to points.
        float strokeWidth = 0.25F;
        if (!StringUtils.isEmpty(stokeWidthStr)) {
            strokeWidth = PdfUtils.getFloatPxByStr(stokeWidthStr);
        }
        // 设置轮廓颜色
        under.setColorStroke(baseColor);
        // 设置线宽
        under.setLineWidth(strokeWidth);
    }

    private static void execTransForm(PdfContentByte under, String transform, float fileHeight) {
        if (!StringUtils.isEmpty(transform)) {
            // 对应原图片的缩放偏移情况
            AffineTransform affineTransform = new AffineTransform();
            // translate is checked before matrix; its "tx,ty" values are SVG pixels converted to
            // points, and ty is negated because PDF's y axis points up, so translate(96,48) moves
            // by 72 and -36 points.
            if (transform.contains(PDFConstants.TRANSLATE_STR)) {
                transform = transform.replace(PDFConstants.TRANSLATE_STR + "(", "").replace(")", "");
                // 获取点阵信息
                String[] translateArr = transform.split(",");
                float translateX = PdfUtils.getNormalPxBySvgStrPx(translateArr[0]);
                float translateY = PdfUtils.getNormalPxBySvgStrPx(translateArr[1]);
                // translate 这里用于修改偏移量
                affineTransform.translate(translateX, -translateY);
                // 影响全局坐标系，需要手动释放
                under.transform(affineTransform);
            } else if (transform.contains(PDFConstants.MATRIX_STR)) {
                transform = transform.replace(PDFConstants.MATRIX_STR + "(", "").replace(")", "");
                String[] ctmStrArr = transform.split(PDFConstants.BLANK_STR);
                // 初始值肯定为0
                float[] matrixArr = PdfUtils.ctmCalPoint(0, 0, fileHeight, ctmStrArr);
                affineTransform.setTransform(matrixArr[0], matrixArr[2], matrixArr[1], matrixArr[3], matrixArr[4],
                        matrixArr[5]);
                // 影响全局坐标系，配置指更改之后的坐标，但是不会改变原始坐标系
                under.transform(affineTransform);
            }
        }
    }

    private static void writePath(PdfContentByte under, String[] pathArr, float fileHeight) {
        // M,L 点法
        String[] pathSplitArr;
        for(String pathStr : pathArr){
            pathSplitArr = pathStr.split(" ");
            // Each segment must be space-separated tokens with the command first; only M, L and C
            // are drawn, and other commands are skipped except that a trailing Z still closes the
            // subpath.
            switch (pathSplitArr[0]) {
                // 分为三类
                case "M":
                    writeLinePath(under, pathSplitArr,fileHeight,true);
                    break;
                case "C":
                    writeCurvePath(under, pathSplitArr,fileHeight);
                    break;
                case "L":
                    writeLinePath(under, pathSplitArr,fileHeight,false);
                    break;
                default:
                    break;
            }
            // 路径数据以Z闭合时才闭合子路径
            if ("Z".equals(pathSplitArr[pathSplitArr.length - 1])) {
                under.closePath();
            }
        }
    }

    /**
     * Tokens 1 and 2 are x and y; M starts a new subpath and L draws a straight line from the
     * current point.
     */
    private static void writeLinePath(PdfContentByte under, String[] pathSplitArr,float fileHeight,boolean startFlag) {
        // 具体点-X
        float pathX = getPointPx(pathSplitArr[1], fileHeight, false);
        // y
        float pathY = getPointPx(pathSplitArr[2], fileHeight, true);
        if(startFlag){
            under.moveTo(pathX, pathY);
        }else{
            under.lineTo(pathX, pathY);
        }
    }

    /**
     * Tokens 1 to 6 are the first control point, the second control point and the end point of a
     * cubic Bézier curve.
     */
    private static void writeCurvePath(PdfContentByte under, String[] pointSplitArr,float fileHeight){
        // 按照字符长度数组进行处理

        // O-X
        float pathCx1 = getPointPx(pointSplitArr[1], fileHeight, false);
        // O-Y
        float pathCy1 = getPointPx(pointSplitArr[2], fileHeight, true);
        // T-X
        float pathCx2 = getPointPx(pointSplitArr[3], fileHeight, false);
        // T-Y
        float pathCy2 = getPointPx(pointSplitArr[4], fileHeight, true);
        // E-X
        float pathCx3 = getPointPx(pointSplitArr[5], fileHeight, false);
        // E-Y
        float pathCy3 = getPointPx(pointSplitArr[6], fileHeight, true);
        // 贝塞尔曲线
        under.curveTo(pathCx1,pathCy1,pathCx2,pathCy2,pathCx3,pathCy3);
    }

    /**
     * 获取点的坐标
     *
     * @param pointStr
     * @param fileHeight
     * @param yFlag
     * @return
     */
    private static float getPointPx(String pointStr, float fileHeight, boolean yFlag) {
        // Example: with fileHeight 842, a y of "96" becomes 72 points and then 770 from the
        // bottom.
        float pointPx = PdfUtils.getNormalPxBySvgStrPx(pointStr);
        if (yFlag) {
            pointPx = fileHeight - pointPx;
        }
        return pointPx;
    }
}
