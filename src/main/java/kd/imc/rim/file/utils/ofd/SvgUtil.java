/*
 * Converts OFD page XML, given as dom4j elements, into SVG markup built up in a StringBuilder.
 * getPageSvg opens an svg element sized from the page box when the buffer is empty, then walks
 * each Layer, writing its paths, text and images in turn, and appends a ready-made signature
 * fragment. appendAnnotation adds annotation text and images, shifted by each annotation's
 * Boundary. Two maps are shared by all the converters: fontFamilyMap maps font ids to family names
 * and holds colour and line-width defaults keyed by a prefix plus a DrawParam id, and
 * multiMediaMap holds image file names and bytes keyed by resource id. Text and image positions
 * are written in millimetres, while path data and transform offsets are converted to pixels.
 */
package kd.imc.rim.file.utils.ofd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.rim.file.utils.ExportQrCode;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * Holds no fields; every method is static and works only on its arguments and the buffer it is
 * given.
 */
public class SvgUtil {

    /**
     * 页面内容转Svg
     *
     * @param pageEle           页面标签
     * @param areaText          页面标签内无area标签时使用
     * @param fontFamilyMap     字体
     * @param svgBuffer         画布
     * @param multiMediaMap     图片文件
     */
    public static Map<String, Object> getPageSvg(Element pageEle, String areaText, Map<String, String> fontFamilyMap,
                                                 StringBuilder svgBuffer, Map<String, Object> multiMediaMap, float offsetY, int pageNum, String signSvgString) {
        // The returned map is empty for a null page. Otherwise it always carries "svgBuffer", and
        // carries "offsetY" and "offsetX" only when a new svg root was opened here.
        Map<String, Object> svgMap = new HashMap<>();
        if (null == pageEle) {
            return svgMap;
        }
        // A PhysicalBox inside the page's Area replaces the areaText passed in. The box reads "x y
        // width height", so indexes 2 and 3 give the size.
        Element areaEle = pageEle.element("Area");
        if (areaEle != null) {
            areaText = areaEle.elementText("PhysicalBox");
        }
        if (!StringUtils.isEmpty(areaText)) {
            String[] areaArr = areaText.split(" ");
            // The root element is written only when there is no buffer content yet. A fresh
            // builder replaces the argument, so callers must take the buffer from the returned map
            // rather than rely on their own reference.
            if (svgBuffer == null || svgBuffer.length() == 0) {
                // 必须有width, height否则无法存储为图片. 这里给出A4默认尺寸
                float areaWidth = Float.parseFloat(areaArr[2]);
                if (areaWidth == 0) {
                    areaWidth = OfdConstants.OFD_DEFAULT_WIDTH;
                }
                float areaHeight = Float.parseFloat(areaArr[3]);
                if (areaHeight == 0) {
                    if (pageNum == 0) {
                        areaHeight = OfdConstants.OFD_DEFAULT_FIRST_HEIGHT;
                    } else {
                        areaHeight = OfdConstants.OFD_DEFAULT_OTHER_HEIGHT;
                    }
                }
                // The root height includes the running offset, so stacked pages fit. Example:
                // offsetY 297 with box "0 0 210 297" gives height 594mm and a returned offsetY of
                // 594.
                float offsetHeight = offsetY + areaHeight;
                svgMap.put("offsetY", offsetHeight);
                svgMap.put("offsetX", areaWidth);
                svgBuffer = new StringBuilder();
                svgBuffer.append("<svg width=\"").append(areaWidth).append("mm\" height=\" ").append(offsetHeight)
                        .append("mm\">");
            }
        }

        if (pageEle != null) {
            Element contentEle = pageEle.element("Content");
            // A page without Content has no layers, so only the signature fragment, if any, is
            // added.
            List<Element> layerEleList = contentEle == null ? new ArrayList<>() : contentEle.elements("Layer");
            for (Element layerEle : layerEleList) {
                // The layer's DrawParam id selects the default colour and line width for every
                // path and text object in this layer.
                String drawParamId = layerEle.attributeValue("DrawParam");
                List<Element> pathObjectEleList = layerEle.elements("PathObject");
                List<Element> textEleList = layerEle.elements("TextObject");
                Element pageBlockEle = layerEle.element("PageBlock");
                List<Element> blockPathEleList = null;
                List<Element> blockTextEleList = null;
                if (pageBlockEle != null) {
                    blockPathEleList = pageBlockEle.elements("PathObject");
                    blockTextEleList = pageBlockEle.elements("TextObject");
                }
                // Paths are written before text, and direct children before PageBlock children.
                // SVG paints later elements on top, so text sits over lines and images sit over
                // both.
                if (pathObjectEleList != null && !pathObjectEleList.isEmpty()) {
                    getSvgLineByList(pathObjectEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1, 1);
                }
                if (blockPathEleList != null && !blockPathEleList.isEmpty()) {
                    getSvgLineByList(blockPathEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1, 1);
                }
                if (textEleList != null && !textEleList.isEmpty()) {
                    getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1, 1);
                }
                if (blockTextEleList != null && !blockTextEleList.isEmpty()) {
                    getSvgTextByList(blockTextEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1, 1);
                }
                // 查找图片
                List<Element> imageEleList = new ArrayList<>(4);
                // The helper fills imageEleList in place. Images are placed with no x offset and
                // with the page's vertical offset.
                OfdReadUtil.getAllElementByElementName(layerEle, "ImageObject", "PageBlock", imageEleList);
                if (!imageEleList.isEmpty()) {
                    svgBuffer.append(getSvgImageByList(imageEleList, multiMediaMap, 0, offsetY));
                }
            }
        }
        // The signature markup goes last so it is drawn above all page content.
        if (!StrUtil.isEmpty(signSvgString)) {
            svgBuffer.append(signSvgString);
        }
        svgMap.put("svgBuffer", svgBuffer);
        return svgMap;
    }

    /**
     * 追加签名数据
     *
     * @param annotationEle 签名标签
     * @param fontFamilyMap 字体
     * @param svgBuffer     画布
     * @param multiMediaMap 图片文件
     */
    public static void appendAnnotation(Element annotationEle,
                                        Map<String, String> fontFamilyMap, StringBuilder svgBuffer, Map<String, Object> multiMediaMap,
                                        float offsetY) {
        // Each Annot is placed by the origin of its Appearance Boundary, with the page offsetY
        // added to the vertical coordinate. No DrawParam id is passed for its text.
        List<Element> annotList = annotationEle.elements("Annot");
        if (annotList == null) {
            return;
        }
        for (Element annotEle : annotList) {
            Element appearanceEle = annotEle.element("Appearance");
            String boundary = appearanceEle.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            float x = Float.parseFloat(boundaryArr[0]);
            float y = Float.parseFloat(boundaryArr[1]) + offsetY;
            List<Element> textEleList = appearanceEle.elements("TextObject");
            if (textEleList != null && !textEleList.isEmpty()) {
                getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, null, x, y, 1, 1);
            }
            List<Element> imageEleList = appearanceEle.elements("ImageObject");
            if (imageEleList != null && !imageEleList.isEmpty()) {
                svgBuffer.append(getSvgImageByList(imageEleList, multiMediaMap, x, y));
            }
        }
    }

    /**
     * 转换text
     */
    public static StringBuilder getSvgTextByList(List<Element> textEleList,
                                                 Map<String, String> fontFamilyMap, StringBuilder svgBuffer, String drawParamId, float pageOffsetX, float pageOffsetY, float zoomX, float zoomY) {
        // The layer's default colour is used only for TextObjects that have no FillColor child of
        // their own.
        String fillColorStr = fontFamilyMap.get(OfdConstants.LINE_COLOR_PRE + drawParamId);
        for (Element textEleTag : textEleList) {
            String boundary = textEleTag.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            String fontFamily = fontFamilyMap.get(textEleTag.attributeValue("Font"));
            String fontSizeStr = textEleTag.attributeValue("Size");
            // The font size is scaled by zoomX only. For example, Size 3 at zoom 2 becomes 6mm.
            float fontSize = Float.parseFloat(fontSizeStr) * zoomX;
            List<Element> textCodeEles = textEleTag.elements("TextCode");
            if (textCodeEles == null || textCodeEles.isEmpty()) {
                continue;
            }
            // Each TextCode becomes its own svg text element and shares the object's font, size
            // and colour.
            for (Element textCodeEle : textCodeEles) {
                if (textCodeEle == null) {
                    continue;
                }
                String textStr = textCodeEle.getText();
                if (StringUtils.isNotEmpty(textStr)) {
                    textStr = OfdReadUtils.replaceSpecailCharNoBlank(textStr);
                }
                // x镜像过后偏移量
                String offsetXStr = textCodeEle.attributeValue("X");
                // A missing X or Y on a TextCode means no offset from the Boundary origin.
                if (StringUtils.isEmpty(offsetXStr)) {
                    offsetXStr = "0";
                }
                // y镜像过后偏移量
                String offsetYStr = textCodeEle.attributeValue("Y");
                if (StringUtils.isEmpty(offsetYStr)) {
                    offsetYStr = "0";
                }
                float offsetX = Float.parseFloat(offsetXStr) * zoomX;
                float offsetY = Float.parseFloat(offsetYStr) * zoomY;
                String deltaX = textCodeEle.attributeValue("DeltaX");
                String deltaY = textCodeEle.attributeValue("DeltaY");
                String fontColor = OfdConstants.BLACK_COLOR_HEX;
                Element fontColorEle = textEleTag.element("FillColor");
                if (fontColorEle != null) {
                    fontColor = getHexColorByRgb(fontColorEle.attributeValue("Value"));
                } else if (!StrUtil.isEmpty(fillColorStr)) {
                    fontColor = getHexColorByRgb(fillColorStr);
                }
                String ctmStr = textEleTag.attributeValue("CTM");
                float x = Float.parseFloat(boundaryArr[0]) * zoomX;
                float y = Float.parseFloat(boundaryArr[1]) * zoomY;
                String[] ctmArr = null;
                // With a CTM, the Boundary origin plus the page offset plus the scaled CTM
                // translation are folded into the matrix's e and f entries, and x/y keep only the
                // local TextCode offset. Example: Boundary "10 20 ..", page offset 0, CTM "1 0 0 1
                // 5 5", zoom 1 gives e=15mm and f=25mm, which become 56.69px and 94.49px.
                if (ctmStr != null && !"".equals(ctmStr)) {
                    ctmArr = ctmStr.split(" ");
                    float ctmX = x + pageOffsetX + Float.parseFloat(ctmArr[4]) * zoomX;
                    float ctmY = y + pageOffsetY + Float.parseFloat(ctmArr[5]) * zoomY;
                    ctmArr[4] = ctmX + "";
                    ctmArr[5] = ctmY + "";
                    // 只取局部偏移
                    x = offsetX;
                    y = offsetY;
                } else {
                    // Without a CTM, the absolute position is the Boundary origin plus the
                    // TextCode offset plus the page offset, all in mm.
                    x = x + offsetX + pageOffsetX;
                    y = y + offsetY + pageOffsetY;
                }
                // Without DeltaX or DeltaY, the whole string is escaped as one run. Otherwise it
                // becomes per-character tspans that start at the same x/y.
                if (StrUtil.isEmpty(deltaX) && StrUtil.isEmpty(deltaY)) {
                    textStr = getCdataStr(textStr);
                } else {
                    textStr = getOffsetBuffer(textStr, x, y, deltaX, deltaY, zoomX, zoomY);
                }
                svgBuffer.append("<text x=\"").append(x).append("mm\" y=\"").append(y).append("mm\" ");
                svgBuffer.append("fill=\"").append(fontColor).append("\" font-size=\"").append(fontSize).append("mm\" ");
                svgBuffer.append("font-family=\"").append(fontFamily).append("\" ");
                // The transform builder is empty when there is no usable CTM, so no attribute is
                // written.
                svgBuffer.append(getTextCtmBuffer(ctmArr)).append('>').append(textStr).append("</text>");
            }
        }
        return svgBuffer;
    }

    /**
     * 转换path
     *
     * @param lineEleList   线条标签
     * @param fontFamilyMap 字体
     * @param svgBuffer     画布
     */
    public static StringBuilder getSvgLineByList(List<Element> lineEleList,
                                                 Map<String, String> fontFamilyMap, StringBuilder svgBuffer, String drawParamId, float pageOffsetX, float pageOffsetY, float zoomX, float zoomY) {
        // These are the layer-level stroke colour and line width, used only when a PathObject does
        // not give its own.
        String fillColorStr = fontFamilyMap.get(OfdConstants.LINE_COLOR_PRE + drawParamId);
        String lineWidthStr = fontFamilyMap.get(OfdConstants.LINE_WIDTH_PRE + drawParamId);
        for (Element lineEle : lineEleList) {
            String boundary = lineEle.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            float x = Float.parseFloat(boundaryArr[0]) + pageOffsetX;
            float y = Float.parseFloat(boundaryArr[1]) + pageOffsetY;
            String ctmMatrix = "";
            String ctmStr = lineEle.attributeValue("CTM");
            // Only a CTM of exactly six numbers produces a transform, with the origin added to its
            // scaled translation. A CTM of any other length leaves ctmMatrix empty, so even the
            // Boundary origin is dropped.
            if (!StrUtil.isEmpty(ctmStr)) {
                String[] ctmArr = ctmStr.split(" ");
                if (ctmArr.length == 6) {
                    ctmArr[4] = x + Float.parseFloat(ctmArr[4]) * zoomX + "";
                    ctmArr[5] = y + Float.parseFloat(ctmArr[5]) * zoomY + "";
                    ctmMatrix = getTextCtmBuffer(ctmArr).toString();
                }
            } else {
                // Without a CTM, the path is translated by its origin converted to px. An origin
                // of 0,0 yields no transform.
                ctmMatrix = getTranslateStr(x, y);
            }
            // The object's own LineWidth wins over the layer default. If neither exists, no
            // stroke-width attribute is written.
            String lineWidth = lineEle.attributeValue("LineWidth");
            if (StrUtil.isEmpty(lineWidth) && !StrUtil.isEmpty(lineWidthStr)) {
                lineWidth = lineWidthStr;
            }
            // 线宽不大于0时取默认值0.25
            if (!StrUtil.isEmpty(lineWidth)) {
                // Zero or negative widths, after zooming, fall back to the default. For example,
                // LineWidth "0" becomes STROKE_WIDTH.
                float lineWidthFloat = Float.parseFloat(lineWidth) * zoomX;
                if (lineWidthFloat <= 0) {
                    lineWidthFloat = OfdConstants.STROKE_WIDTH;
                }
                lineWidth = lineWidthFloat + "";
            }
            String fillFlag = lineEle.attributeValue("Fill");
            String strokeColor = OfdConstants.BLACK_COLOR_HEX;
            String fillColor = null;
            Element strokeColorEle = lineEle.element("StrokeColor");
            Element fillColorEle = lineEle.element("FillColor");
            // A fill is used only when Fill="true" and a FillColor child exists. getPathBuffer
            // then draws the path filled and without a stroke.
            if (fillColorEle != null && "true".equals(fillFlag)) {
                fillColor = getHexColorByRgb(fillColorEle.attributeValue("Value"));
            }
            if (strokeColorEle != null) {
                strokeColor = getHexColorByRgb(strokeColorEle.attributeValue("Value"));
            } else if (!StrUtil.isEmpty(fillColorStr)) {
                strokeColor = getHexColorByRgb(fillColorStr);
            }
            StringBuilder dBuffer = new StringBuilder();
            String abbreviatedData = lineEle.elementText("AbbreviatedData");
            // The lookahead splits before each command letter without consuming it. For example,
            // "M 0 0 L 10 0 C" becomes "M 0 0", "L 10 0" and "C", and each part's first token is
            // its command.
            String[] parts = abbreviatedData.split(" (?=[SMLQBAC])");
            for (String part : parts) {
                String[] temps = part.split(" ");
                switch (temps[0]) {
                    // S is handled like M. The coordinates of M and L are zoomed, while the
                    // control points of Q and B are only converted to px. B maps to SVG C, OFD C
                    // (close) maps to Z, and A or unknown tokens emit nothing.
                    case "S":
                    case "M":
                        dBuffer.append("M ");
                        // Example: 10mm converts to 37.795px before zooming.
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[1])) * zoomX).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[2])) * zoomY).append(' ');
                        break;
                    case "L":
                        dBuffer.append("L ");
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[1])) * zoomX).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[2])) * zoomY).append(' ');
                        break;
                    case "Q":
                        dBuffer.append("Q ");
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[1]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[2]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[3]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[4]))).append(' ');
                        break;
                    case "B":
                        dBuffer.append("C ");
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[1]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[2]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[3]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[4]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[5]))).append(' ');
                        dBuffer.append(getPxByMM(Float.parseFloat(temps[6]))).append(' ');
                        break;
                    case "C":
                        dBuffer.append("Z");
                        break;
                    default:
                        break;
                }
            }
            svgBuffer.append(getPathBuffer(strokeColor, fillColor, lineWidth, ctmMatrix, dBuffer.toString()));
        }
        return svgBuffer;
    }

    /**
     * The a, b, c and d entries are copied as given, and the e and f translation is converted from
     * mm to px. A null array or one of any other length yields an empty builder. The leading space
     * keeps the attribute apart from the one before it.
     */
    private static StringBuilder getTextCtmBuffer(String[] ctmArr) {
        StringBuilder matrixBuffer = new StringBuilder();
        if (ctmArr != null && ctmArr.length == 6) {
            matrixBuffer.append(" transform=\"matrix(");
            matrixBuffer.append(ctmArr[0]).append(' ');
            matrixBuffer.append(ctmArr[1]).append(' ');
            matrixBuffer.append(ctmArr[2]).append(' ');
            matrixBuffer.append(ctmArr[3]).append(' ');
            matrixBuffer.append(getPxByMM(Float.parseFloat(ctmArr[4]))).append(' ');
            matrixBuffer.append(getPxByMM(Float.parseFloat(ctmArr[5])));
            matrixBuffer.append(")\" ");
        }
        return matrixBuffer;
    }

    /**
     * An origin of exactly 0,0 returns an empty string, so no transform attribute is written.
     */
    private static String getTranslateStr(float x, float y) {
        if (x == 0 && y == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(" transform=\"translate(");
        buffer.append(getPxByMM(x)).append(',');
        buffer.append(getPxByMM(y));
        buffer.append(")\" ");
        return buffer.toString();
    }

    /**
     * 毫米转像素.
     */
    public static float getPxByMM(float mmValue) {
        // Uses 96 px per inch and 25.4 mm per inch. For example, 25.4mm becomes 96px and 10mm
        // becomes about 37.8px.
        return (mmValue * 96) / 25.4f;
    }

    private static StringBuilder getPathBuffer(String strokeColor, String fillColor, String lineWidth, String ctmMatrix,
                                               String d) {
        StringBuilder lineBuffer = new StringBuilder();
        // Filled paths get only a fill. Unfilled paths get fill="none" with a stroke and an
        // optional width in mm. The d data is already in px, and the transform string follows it.
        if (!StrUtil.isEmpty(fillColor)) {
            lineBuffer.append("<path ");
            lineBuffer.append("fill=\"").append(fillColor).append("\" ");
        } else {
            lineBuffer.append("<path fill=\"none\" ");
            lineBuffer.append("stroke=\"").append(strokeColor).append("\" ");
            if (!StrUtil.isEmpty(lineWidth)) {
                lineBuffer.append("stroke-width=\"").append(lineWidth).append("mm\" ");
            }
        }
        lineBuffer.append("d=\"").append(d).append("\" ");
        lineBuffer.append(ctmMatrix).append("/> ");
        return lineBuffer;
    }

    /**
     * 转换image
     *
     * @param imageEleList  image节点
     * @param multiMediaMap 存储图片数据的map, key为id
     * @return image节点字符串
     */
    private static StringBuilder getSvgImageByList(List<Element> imageEleList, Map<String, Object> multiMediaMap,
                                                   float offsetX, float offsetY) {
        // multiMediaMap holds a file name under the resource id and the bytes under the id plus
        // "_BYTE". Images with no name, or whose base64 result is null, are skipped.
        StringBuilder imageBuffer = new StringBuilder();
        for (Element imageEle : imageEleList) {
            String resourceID = imageEle.attributeValue("ResourceID");
            String boundary = imageEle.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            String imageName = (String) multiMediaMap.get(resourceID);
            if (imageName == null || "".equals(imageName)) {
                continue;
            }
            byte[] imageFileByte = (byte[]) multiMediaMap.get(resourceID + "_BYTE");
            // The extension is the text after the first dot, so "seal.png" gives "png".
            String imageBase64Str = ExportQrCode.getImageBase64(imageFileByte, imageName.split("\\.")[1]);
            if (imageBase64Str == null) {
                continue;
            }
            // The caller's offsets are added to the position, while width and height are copied
            // from the Boundary unchanged, in mm.
            imageBuffer.append("<image x=\"").append(offsetX + Float.parseFloat(boundaryArr[0])).append("mm\" ");
            imageBuffer.append("y=\"").append(offsetY + Float.parseFloat(boundaryArr[1])).append("mm\" ");
            imageBuffer.append("width=\"").append(boundaryArr[2]).append("mm\" ");
            imageBuffer.append("height=\"").append(boundaryArr[3]).append("mm\" xlink:href=\"data:image/png;base64,");
            // Carriage returns and newlines are removed so the data URI stays unbroken inside the
            // attribute.
            imageBuffer.append(imageBase64Str.replaceAll("\r", "").replaceAll("\n", ""));
            imageBuffer.append("\"/>");
        }
        return imageBuffer;
    }

    /**
     * 获取偏移量拼接的自定义svg text
     *
     * @param textStr 含有偏移量的总文字串
     * @param xIndex  初始x坐标
     * @param yIndex  初始y坐标
     * @param deltaX  x坐标偏移量列表
     * @param deltaY  y坐标偏移量列表
     */
    private static String getOffsetBuffer(String textStr, float xIndex, float yIndex, String deltaX,
                                          String deltaY, float zoomX, float zoomY) {
        // Each character gets its own tspan. Before each following character the position advances
        // by that gap's delta, and when deltas run out the last one repeats. Example: "ABC" with
        // DeltaX "3 4", x=10 and zoom 1 places A at 10, B at 13 and C at 17.
        StringBuilder tspanBuffer = new StringBuilder();
        // 处理偏移串中的g字符
        float lastX = xIndex;
        float lastY = yIndex;
        if (!StringUtils.isEmpty(deltaX)) {
            deltaX = deltaFormatter(deltaX);
        }
        if (!StringUtils.isEmpty(deltaY)) {
            deltaY = deltaFormatter(deltaY);
        }

        String[] deltaXArr = null, deltaYArr = null;
        if (!StringUtils.isEmpty(deltaX)) {
            deltaXArr = deltaX.split(" ");
        }
        if (!StringUtils.isEmpty(deltaY)) {
            deltaYArr = deltaY.split(" ");
        }
        for (int i = 0; i < textStr.length(); i++) {
            tspanBuffer.append("<tspan x=\"").append(lastX);
            tspanBuffer.append("mm\" y=\"").append(lastY).append("mm\">");
            // Each character is escaped on its own, because the caller passes unescaped text on
            // this branch.
            tspanBuffer.append(getCdataStr(textStr.substring(i, i + 1))).append("</tspan>");
            if (i < textStr.length() - 1) {
                float offsetX = 0;
                if (null != deltaXArr) {
                    if (i < deltaXArr.length - 1) {
                        offsetX = Float.parseFloat(deltaXArr[i]);
                    } else {
                        offsetX = Float.parseFloat(deltaXArr[deltaXArr.length - 1]);
                    }
                }
                float offsetY = 0;
                if (null != deltaYArr) {
                    if (i < deltaYArr.length - 1) {
                        offsetY = Float.parseFloat(deltaYArr[i]);
                    } else {
                        offsetY = Float.parseFloat(deltaYArr[deltaYArr.length - 1]);
                    }
                }
                lastX += offsetX * zoomX;
                lastY += offsetY * zoomY;
            }
        }
        return tspanBuffer.toString();
    }

    /**
     * 偏移量中的g字符处理
     */
    private static String deltaFormatter(String delta) {
        // A "g n v" group expands into n copies of v. Example: "g 3 1.5 2" becomes "1.5 1.5 1.5
        // 2". Blank tokens caused by repeated spaces are dropped, and the result is rejoined with
        // single spaces.
        if (!delta.contains("g")) {
            return delta;
        }
        List<String> tempList = Arrays.stream(delta.split(" ")).collect(Collectors.toList());
        boolean gFlag = false;
        boolean gProcessing = false;
        int gItemCount = 0;
        List<String> floatList = new ArrayList<>();
        for (String s : tempList) {
            if ("g".equals(s)) {
                gFlag = true;
                continue;
            }
            if (null == s || s.trim().length() == 0) {
                continue;
            }
            if (gFlag) {
                gItemCount = Integer.parseInt(s);
                gProcessing = true;
                gFlag = false;
                continue;
            }
            if (gProcessing) {
                for (int j = 0; j < gItemCount; j++) {
                    floatList.add(s);
                }
                gProcessing = false;
                continue;
            }
            floatList.add(s);
        }
        StringBuilder sb = new StringBuilder();
        for (String item : floatList) {
            sb.append(' ').append(item);
        }
        return sb.toString().trim();
    }

    /**
     * 格式化html中的字符
     *
     * @param str 原始字符串
     * @return 转义后的字符串
     */
    private static String getCdataStr(String str) {
        if (str != null) {
            // The ampersand is replaced first so the entities added afterwards are not escaped
            // again. Each pair of spaces becomes one &#160;, and single spaces are left as they
            // are.
            str = str.replaceAll("&", "&amp;");
            str = str.replaceAll("  ", "&#160;");
            str = str.replaceAll("<", "&lt;");
            str = str.replaceAll(">", "&gt;");
        }
        return str;
    }

    /**
     * RGB颜色转十六进制颜色
     */
    private static String getHexColorByRgb(String rgbStr) {
        // Null, empty or the black constant return black, and the template constant returns its
        // fixed hex. Any other value is read as decimal "r g b" and returned as uppercase hex, so
        // "255 0 128" becomes "#FF0080".
        if (OfdConstants.BLACK_COLOR_RGB.equals(rgbStr) || rgbStr == null || "".equals(rgbStr)) {
            return OfdConstants.BLACK_COLOR_HEX;
        } else if (OfdConstants.TEMPLATE_RGB.equals(rgbStr)) {
            return OfdConstants.TEMPLATE_HEX;
        }
        String[] rgbArr = rgbStr.split(" ");
        return String.format("#%02x%02x%02x", Integer.parseInt(rgbArr[0]), Integer.parseInt(rgbArr[1]),
                Integer.parseInt(rgbArr[2])).toUpperCase();
    }

}
