/*
 * Turns parsed OFD page XML (dom4j elements) into SVG markup strings that are later used as PDF
 * templates. getPageSvg builds one page: it may open an svg element, copy in a prior template
 * buffer, then walks each Content Layer and emits images, paths and text, and finally appends
 * signature markup. Its result map (svgBuffer, offsetX, offsetY) can be passed back in as
 * tempSvgMap for the next page, so page sizes accumulate. appendAnnotation adds annotation
 * appearances to an existing buffer. All drawing methods share fontFamilyMap, which is keyed by
 * font ID and by LINE_COLOR_/LINE_WIDTH_ prefixes plus a DrawParam ID, and multiMediaMap, which is
 * keyed by resource ID and by resource ID plus "_BYTE".
 */
package kd.imc.aws.ofd.util.ofd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.imc.aws.ofd.util.ExportQrCode;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.aws.ofd.util.analysis.OfdReadUtils;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * SVG转换相关工具类
 */
public class SvgUtil {

    /**
     * 获得pageSvg作为pdf的模板
     *
     * @param pageEle    页面节点
     * @param areaText   页面尺寸区域（页面含Area时以其为准）
     * @param tempSvgMap 模板svg容器，可为null
     * @return
     */
    public static Map<String, Object> getPageSvg(Element pageEle, String areaText, Map<String, Object> fontFamilyMap,
        Map<String, Object> tempSvgMap, Map<String, Object> multiMediaMap, float offsetY, int pageNum, String signSvgString) {
        // A null page yields an empty map, so a caller reading "svgBuffer" from it gets null
        // rather than an empty builder.
        Map<String, Object> svgMap = new HashMap<>();
        if (pageEle == null) {
            return svgMap;
        }
        // A PhysicalBox under the page's own Area replaces the areaText passed in. Both use the
        // space-separated form "x y width height".
        Element areaEle = pageEle.element(OfdConstants.NOTE_AREA);
        if (areaEle != null) {
            areaText = areaEle.elementText(OfdConstants.NOTE_PAGE_PHYSICAL_BOX);
        }
        StringBuilder svgBuffer = new StringBuilder();
        StringBuilder templateSvgBuffer = null;
        float templateOffsetX = 0;
        float templateOffsetY = 0;
        // The template map must carry the keys this method itself writes. svgBuffer must be a
        // StringBuilder and offsetX/offsetY must be boxed Floats; a missing key fails on unboxing
        // and a wrong type fails on the cast.
        if (tempSvgMap != null && !tempSvgMap.isEmpty()) {
            templateSvgBuffer = (StringBuilder)tempSvgMap.get("svgBuffer");
            templateOffsetX = (float)tempSvgMap.get("offsetX");
            templateOffsetY = (float)tempSvgMap.get("offsetY");
        }
        float areaWidth = 0;
        float areaHeight = 0;
        // Starts at zero and stays zero when no area text is present, so only the template offset
        // below can raise it.
        float offsetHeight = areaHeight;

        if (!StringUtils.isEmpty(areaText)) {
            // Height is read only from a four-field box, but width is read from index 2 without a
            // length check. A box with fewer than three fields therefore throws
            // ArrayIndexOutOfBoundsException.
            String[] areaArr = areaText.split(" ");
            if (areaArr.length == 4) {
                areaHeight = Float.parseFloat(areaArr[3]);
            }
            // A zero height falls back to one default for the first page (pageNum 0) and another
            // for later pages.
            if (0 == areaHeight) {
                // A4
                if (pageNum == 0) {
                    areaHeight = OfdConstants.OFD_DEFAULT_FIRST_HEIGHT;
                } else {
                    areaHeight = OfdConstants.OFD_DEFAULT_OTHER_HEIGHT;
                }
            }
            // The running offset plus this page's height gives the bottom edge of this page in the
            // stacked document. For example, offsetY 140 and height 140 give 280.
            offsetHeight = offsetY + areaHeight;
            areaWidth = Float.parseFloat(areaArr[2]);
            if (0 == areaWidth) {
                areaWidth = OfdConstants.OFD_DEFAULT_WIDTH;
            }
        }
        // 长的
        offsetHeight = Math.max(templateOffsetY, offsetHeight);
        areaWidth = Math.max(templateOffsetX, areaWidth);

        // These are the values a following call reads back from tempSvgMap.
        svgMap.put("offsetX", areaWidth);
        svgMap.put("offsetY", offsetHeight);
        // The svg opening tag is written whenever a template map is supplied, even an empty one.
        // With a null map, the buffer holds only the bare page fragments.
        if (tempSvgMap != null) {
            svgBuffer.append("<svg width=\"").append(areaWidth).append("mm\" height=\" ").append(offsetHeight);
            svgBuffer.append("mm\">");
            if (templateSvgBuffer != null) {
                svgBuffer.append(templateSvgBuffer);
            }
        }

        Element contentEle = pageEle.element(OfdConstants.NOTE_CONTENT);
        // A page without Content still returns a buffer, holding at most the signature markup.
        List<Element> layerEleList = contentEle == null ? new ArrayList<>() : contentEle.elements(OfdConstants.NOTE_LAYER);
        for (Element layerEle : layerEleList) {
            // The layer's DrawParam is the fallback for any object in the layer that lacks its
            // own.
            String drawParamId = layerEle.attributeValue("DrawParam");
            List<Element> imageEleList = new ArrayList<>();
            // Gathers matching descendants into the list through OfdReadUtil, so objects nested
            // below the layer are included.
            OfdReadUtil.getAllElementByElementName(layerEle, OfdConstants.NOTE_IMAGE_OBJECT, OfdConstants.NOTE_PAGE_BLOCK, imageEleList);
            if (!imageEleList.isEmpty()) {
                // Drawing order is images, then paths, then text. Since SVG paints in document
                // order, text ends up above graphics and images. The horizontal page offset is
                // always 0 here.
                svgBuffer.append(getSvgImageByList(imageEleList, multiMediaMap, 0, offsetY));
            }
            List<Element> pathObjectEleList = new ArrayList<>();
            OfdReadUtil.getAllElementByElementName(layerEle, OfdConstants.NOTE_PATH_OBJECT, OfdConstants.NOTE_PAGE_BLOCK, pathObjectEleList);
            List<Element> textEleList = new ArrayList<>();
            OfdReadUtil.getAllElementByElementName(layerEle, OfdConstants.NOTE_TEXT_OBJECT, OfdConstants.NOTE_PAGE_BLOCK, textEleList);
            if (!pathObjectEleList.isEmpty()) {
                // 图形
                SvgUtil.getSvgLineByList(pathObjectEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1f, 1f);
            }
            if (!textEleList.isEmpty()) {
                // Text uses zoom 1 and the same vertical offset as the paths, so both share one
                // coordinate frame.
                SvgUtil.getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, drawParamId, 0, offsetY, 1f, 1f);
            }
        }

        // Signature markup goes last, so it paints above all page content.
        if (!StrUtil.isEmpty(signSvgString)) {
            svgBuffer.append(signSvgString);
        }
        svgMap.put("svgBuffer", svgBuffer);

        return svgMap;
    }

    /**
     * 添加注释到pageSvg
     *
     * @param annotationEle 注释
     * @param svgBuffer     每页一个svg
     * @param pageOffsetY   该页偏移量
     */
    @SuppressWarnings("unchecked")
    public static void appendAnnotation(Element annotationEle, Map<String, Object> fontFamilyMap, StringBuilder svgBuffer,
                                        Map<String, Object> multiMediaMap, float pageOffsetY) {
        // Each Annot needs an Appearance child; annotations without one are skipped.
        List<Element> annotList = annotationEle.elements("Annot");
        if (annotList == null) {
            return;
        }
        for (Element annotEle : annotList) {
            Element appearanceEle = annotEle.element("Appearance");
            if (appearanceEle == null) {
                continue;
            }
            String boundary = appearanceEle.attributeValue("Boundary");
            // With no Boundary, x and y stay 0 and the page offset is not applied either. With a
            // Boundary, only its first two fields are used as the origin.
            float x = 0, y = 0;
            if (!StringUtils.isEmpty(boundary)) {
                String[] boundaryArr = boundary.split(" ");
                x = Float.parseFloat(boundaryArr[0]);
                y = Float.parseFloat(boundaryArr[1]) + pageOffsetY;
            }
            // 文本标注
            List<Element> textEleList = appearanceEle.elements(OfdConstants.NOTE_TEXT_OBJECT);
            if (textEleList != null && !textEleList.isEmpty()) {
                // The annotation origin is passed as the page offset, so object coordinates are
                // relative to the annotation Boundary.
                getSvgTextByList(textEleList, fontFamilyMap, svgBuffer, null, x, y, 1f, 1f);
            }
            // 图片标注
            List<Element> imageEleList = appearanceEle.elements(OfdConstants.NOTE_IMAGE_OBJECT);
            if (imageEleList != null && !imageEleList.isEmpty()) {
                svgBuffer.append(getSvgImageByList(imageEleList, multiMediaMap, x, y));
            }
        }

    }

    /**
     * 得到正文的text
     *
     * @param textEleList
     * @param svgBuffer
     * @param commonDrawParamId
     * @param pageOffsetX
     * @param pageOffsetY
     * @param zoomX
     * @param zoomY
     * @return
     */
    public static StringBuilder getSvgTextByList(List<Element> textEleList, Map<String, Object> fontFamilyMap, StringBuilder svgBuffer,
        String commonDrawParamId, float pageOffsetX, float pageOffsetY, float zoomX, float zoomY) {
        // Each TextCode of each TextObject becomes one text element, with positions and font size
        // written in mm.
        for (Element textEleTag : textEleList) {
            String drawParamId = textEleTag.attributeValue("DrawParam");
            if (StringUtils.isEmpty(drawParamId)) {
                drawParamId = commonDrawParamId;
            }
            // 使用LINE_COLOR_ + drawParamId作为标识
            String fillColorStr = (String)fontFamilyMap.get(OfdConstants.LINE_COLOR_PRE + drawParamId);

            String boundary = textEleTag.attributeValue("Boundary");
            // Boundary and Size are required here: a missing Boundary throws NullPointerException,
            // and a missing Size fails in parseFloat.
            String[] boundaryArr = boundary.split(" ");
            String fontFamily = (String)fontFamilyMap.get(textEleTag.attributeValue("Font"));
            String fontSizeStr = textEleTag.attributeValue(OfdConstants.NOTE_ATTRIBUTE_SIZE);
            float fontSize = Float.parseFloat(fontSizeStr);
            List<Element> textCodeEles = textEleTag.elements(OfdConstants.NOTE_TEXT_CODE);
            if (null == textCodeEles || textCodeEles.isEmpty()) {
                continue;
            }
            for (Element textCodeEle : textCodeEles) {
                if (textCodeEle == null) {
                    continue;
                }
                String textStr = textCodeEle.getText();
                if (StringUtils.isNotEmpty(textStr)) {
                    textStr = OfdReadUtils.replaceSpecailCharNoBlank(textStr);
                }

                // A TextCode without X or Y is placed at offset 0 on that axis.
                String offsetXStr = textCodeEle.attributeValue("X");
                if (StringUtils.isEmpty(offsetXStr)) {
                    offsetXStr = "0";
                }
                String offsetYStr = textCodeEle.attributeValue("Y");
                if (StringUtils.isEmpty(offsetYStr)) {
                    offsetYStr = "0";
                }

                float offsetX = Float.parseFloat(offsetXStr) * zoomX;
                float offsetY = Float.parseFloat(offsetYStr) * zoomY;
                // 偏移
                String deltaX = textCodeEle.attributeValue("DeltaX");
                String deltaY = textCodeEle.attributeValue("DeltaY");
                // 颜色
                String fontColor = OfdConstants.BLACK_COLOR_HEX;
                // A FillColor child on the object wins over the DrawParam colour; with neither,
                // the text is black.
                Element fontColorEle = textEleTag.element("FillColor");
                if (fontColorEle != null) {
                    fontColor = SvgUtil.getHexColorByRgb(fontColorEle.attributeValue("Value"));
                } else if (!StrUtil.isEmpty(fillColorStr)) {
                    fontColor = SvgUtil.getHexColorByRgb(fillColorStr);
                }
                String ctmStr = textEleTag.attributeValue("CTM");

                float x = Float.parseFloat(boundaryArr[0]) * zoomX;
                float y = Float.parseFloat(boundaryArr[1]) * zoomY;

                // Font size is scaled by zoomX only.
                float tmpFontSize = fontSize * zoomX;
                String[] ctmArr = null;
                // With a CTM, the boundary origin, page offset and scaled CTM translation are
                // folded into the matrix's e and f. x and y then keep only the TextCode offset.
                // For example, boundary x 10, page offset 0, CTM e 5 and zoom 1 give e = "15.0"
                // and x = TextCode X. Without a CTM, x becomes 10 + X.
                if (ctmStr != null && !"".equals(ctmStr)) {
                    ctmArr = ctmStr.split(" ");
                    float ctmX = x + pageOffsetX + Float.parseFloat(ctmArr[4]) * zoomX;
                    float ctmY = y + pageOffsetY + Float.parseFloat(ctmArr[5]) * zoomY;
                    ctmArr[4] = ctmX + "";
                    ctmArr[5] = ctmY + "";
                    x = offsetX;
                    y = offsetY;
                } else {
                    x = x + offsetX + pageOffsetX;
                    y = y + offsetY + pageOffsetY;
                }
                // With no DeltaX or DeltaY, the whole string is one escaped run. Otherwise each
                // character gets its own positioned tspan.
                if (StrUtil.isEmpty(deltaX) && StrUtil.isEmpty(deltaY)) {
                    textStr = getCdataStr(textStr);
                } else {
                    textStr = getOffsetBuffer(textStr, x, y, deltaX, deltaY, zoomX, zoomY);
                }
                svgBuffer.append("<text x=\"").append(x).append("mm\" y=\"").append(y).append("mm\" ");
                svgBuffer.append("fill=\"").append(fontColor).append("\" font-size=\"").append(tmpFontSize)
                    .append("mm\" ");

                svgBuffer.append("font-family=\"").append(fontFamily).append("\" ");
                // The matrix translation goes through getPxByMM because matrix values are SVG user
                // units (px). The x, y and font-size attributes instead carry an explicit mm
                // suffix.
                svgBuffer.append(getTextCtmBuffer(ctmArr)).append(">").append(textStr).append("</text>");
            }
        }

        return svgBuffer;
    }

    /***
     * 画线，边框
     */
    public static StringBuilder getSvgLineByList(List<Element> lineEleList, Map<String, Object> fontFamilyMap, StringBuilder svgBuffer,
        String commonDrawParamId, float pageOffsetX, float pageOffsetY, float zoomX, float zoomY) {

        // Each PathObject becomes one path element; objects without a usable boundary or drawing
        // data are skipped.
        for (Element lineEle : lineEleList) {
            String drawParamId = lineEle.attributeValue("DrawParam");
            if (StringUtils.isEmpty(drawParamId)) {
                drawParamId = commonDrawParamId;
            }
            // 使用LINE_COLOR_ + drawParamId作为标识
            String fillColorStr = (String)fontFamilyMap.get(OfdConstants.LINE_COLOR_PRE + drawParamId);

            // When Boundary is missing, the attribute named by NOTE_ATTRIBUTE_SIZE is used as the
            // box instead.
            String boundary = lineEle.attributeValue("Boundary");
            if (StringUtils.isEmpty(boundary)) {
                boundary = lineEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_SIZE);
            }
            if (StringUtils.isEmpty(boundary)) {
                continue;
            }
            String[] boundaryArr = boundary.split(" ");
            // 加上页面偏移量
            float x = Float.parseFloat(boundaryArr[0]) + pageOffsetX;
            float y = Float.parseFloat(boundaryArr[1]) + pageOffsetY;
            String stroke = lineEle.attributeValue("Stroke");
            String fillFlag = lineEle.attributeValue("Fill");
            String strokeColor = OfdConstants.BLACK_COLOR_HEX;
            String fillColor = null;
            Element strokeColorEle = lineEle.element("StrokeColor");
            Element fillColorEle = lineEle.element("FillColor");
            // For fill, the DrawParam colour takes precedence over the object's FillColor. A fill
            // is produced only when Fill is "true".
            if (StringUtils.isEmpty(fillColorStr) && fillColorEle != null) {
                fillColorStr = fillColorEle.attributeValue("Value");
            }

            if ("true".equals(fillFlag) && StringUtils.isNotEmpty(fillColorStr)) {
                fillColor = SvgUtil.getHexColorByRgb(fillColorStr);
            }
            // For stroke, the order is StrokeColor child, then the fill colour found above, then
            // black.
            if (strokeColorEle != null) {
                strokeColor = SvgUtil.getHexColorByRgb(strokeColorEle.attributeValue("Value"));
            } else if (!StrUtil.isEmpty(fillColorStr)) {
                strokeColor = SvgUtil.getHexColorByRgb(fillColorStr);
            }
            StringBuilder dBuffer = new StringBuilder();
            // This call can replace the drawing data with clip data and add a CTM attribute to
            // lineEle. It must therefore run before CTM is read below.
            String abbreviatedData = getPathAbbreviatedData(lineEle, stroke);
            if (StringUtils.isEmpty(abbreviatedData)) {
                continue;
            }
            abbreviatedData = abbreviatedData.replace("\n","");
            // 按指令字母拆分，每段为一个指令及其坐标
            String[] parts = abbreviatedData.split(" (?=[SMLQBAC])");
            // 线宽，使用LINE_WIDTH_ + drawParamId作为标识
            String lineWidthStr = (String)fontFamilyMap.get(OfdConstants.LINE_WIDTH_PRE + drawParamId);

            // An explicit LineWidth attribute wins over the width stored for the DrawParam.
            String lineWidth = lineEle.attributeValue("LineWidth");
            if (StrUtil.isEmpty(lineWidth) && !StrUtil.isEmpty(lineWidthStr)) {
                lineWidth = lineWidthStr;
            }
            String ctmMatrix = "";
            // CTM取affine转换信息
            String ctmStr = lineEle.attributeValue("CTM");
            if (!StrUtil.isEmpty(ctmStr)) {
                String[] ctmArr = ctmStr.split(" ");
                // A CTM without exactly six values produces no transform at all, so the page
                // offset is also dropped for that path.
                if (ctmArr.length == 6) {
                    ctmArr[4] = (x + Float.parseFloat(ctmArr[4]) * zoomX) + "";
                    ctmArr[5] = (y + Float.parseFloat(ctmArr[5]) * zoomY) + "";
                    ctmMatrix = getTextCtmBuffer(ctmArr).toString();
                }
            } else {
                // Without a CTM, the origin is applied as translate(x,y) in px; getTranslateStr
                // returns nothing when both are 0.
                ctmMatrix = getTranslateStr(x, y);
            }
            float lineLPointX = 0;// 针对有线宽的横线纵线分辨：横取L的X为直线长，纵则反之
            float lineLPointY = 0;
            if (!StrUtil.isEmpty(lineWidth)) {
                float lineWidthFloat = Float.parseFloat(lineWidth);
                if (lineWidthFloat <= 0) {
                    lineWidthFloat = OfdConstants.STROKE_WIDTH;// 取默认直线线宽
                }

                // The clamp applies only to a single straight segment with no CTM and a four-field
                // box. For "M 0 0 L 50 0" in box "10 20 50 0.3" with LineWidth 0.5, the line
                // counts as horizontal and the width is capped at the box height, giving 0.3.
                if (StrUtil.isEmpty(ctmStr) && 4 == boundaryArr.length && 2 == parts.length && parts[1].contains("L")) {
                    boolean isHorizontal = true;// 水平线标识
                    String[] firstPoint = parts[0].split(" ");
                    String[] secondPoint = parts[1].split(" ");
                    float xLength = Float.parseFloat(boundaryArr[2]);
                    float yLength = Float.parseFloat(boundaryArr[3]);
                    if (3 == firstPoint.length && 3 == secondPoint.length) {
                        float firstX = Float.parseFloat(firstPoint[1]);
                        float firstY = Float.parseFloat(firstPoint[2]);
                        float secondX = Float.parseFloat(secondPoint[1]);
                        float secondY = Float.parseFloat(secondPoint[2]);

                        float lineXLength = Math.abs(firstX - secondX);
                        float lineYLength = Math.abs(firstY - secondY);
                        if (lineXLength < lineYLength) {// Y差值大于X差值视为垂直线
                            isHorizontal = false;
                        }
                        // When the segment spans more than the box, every L coordinate on that
                        // axis is replaced by the first point plus the box size. A value of 0
                        // means no override, so a clamped result of exactly 0 also reads as none.
                        if (lineXLength > xLength) {
                            lineLPointX = firstX + xLength;
                        }
                        if (lineYLength > yLength) {
                            lineLPointY = firstY + yLength;
                        }

                        float lineLengthFloat = yLength; // 水平线取Y方向尺寸
                        if (!isHorizontal) {// 垂直线取X方向尺寸
                            lineLengthFloat = xLength;
                        }
                        if (lineWidthFloat > lineLengthFloat) {
                            lineWidthFloat = lineLengthFloat;
                        }
                    }
                }
                // The width is scaled by zoomX and later written with an mm suffix in
                // getPathBuffer.
                lineWidthFloat = lineWidthFloat * zoomX;
                lineWidth = lineWidthFloat + "";
            }
            // OFD路径指令转换为SVG指令：S/M→M，L→L，Q→Q，B→C，A→A，C→Z
            for (String part : parts) {
                // Collapses double spaces so that operand indexes line up after splitting.
                part = part.replace("  ", " ");
                String[] temps = part.split(" ");
                switch (temps[0]) {
                    case "S":
                    case "M":
                        dBuffer.append("M ");
                        // Only M and L coordinates are multiplied by the zoom factors. Q, B and A
                        // coordinates are converted to px unscaled.
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[1])) * zoomX).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[2])) * zoomY).append(" ");
                        break;
                    case "L":
                        dBuffer.append("L ");
                        float tempsX = lineLPointX == 0 ? Float.parseFloat(temps[1]) : lineLPointX;
                        float tempsY = lineLPointY == 0 ? Float.parseFloat(temps[2]) : lineLPointY;
                        dBuffer.append(SvgUtil.getPxByMM(tempsX) * zoomX).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(tempsY) * zoomY).append(" ");
                        break;
                    case "Q":
                        dBuffer.append("Q ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[1]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[2]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[3]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[4]))).append(" ");
                        break;
                    case "B":
                        dBuffer.append("C ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[1]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[2]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[3]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[4]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[5]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[6]))).append(" ");
                        break;
                    case "A":
                        dBuffer.append("A ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[1]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[2]))).append(" ");
                        // Arc rotation and the two flags are parsed as integers, so a fractional
                        // value there throws NumberFormatException.
                        dBuffer.append(Integer.parseInt(temps[3])).append(" ");
                        dBuffer.append(Integer.parseInt(temps[4])).append(" ");
                        dBuffer.append(Integer.parseInt(temps[5])).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[6]))).append(" ");
                        dBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(temps[7]))).append(" ");
                        break;
                    case "C":
                        dBuffer.append("Z ");
                        break;
                    default:
                        break;
                }
            }
            // The whole path lands in the shared buffer; getPathBuffer may return an empty
            // builder, which drops it.
            svgBuffer.append(SvgUtil.getPathBuffer(strokeColor, fillColor, lineWidth, ctmMatrix, dBuffer.toString()));
        }
        return svgBuffer;
    }

    /**
     * 获取绘制指令
     *
     * @param lineEle
     * @param stroke
     * @return
     */
    private static String getPathAbbreviatedData(Element lineEle, String stroke) {
        // 图形点数据
        String abbreviatedData = lineEle.elementText("AbbreviatedData");
        // 裁剪区域
        Element clips = lineEle.element("Clips");
        // 边框
        if (!"true".equals(stroke) && clips != null) {
            // Only the first Clip, its Area and that Area's Path are examined. This happens only
            // when Stroke is not "true".
            Element clip = clips.element("Clip");
            if (clip != null) {
                Element area = clip.element(OfdConstants.NOTE_AREA);
                if (area != null) {
                    Element path = area.element("Path");
                    // 非NonZero规则时使用裁剪路径
                    if (path != null && !"NonZero".equals(path.attributeValue("Rule"))) {
                        String ctmStr = path.attributeValue("CTM");
                        // 边框也需要坐标设置

                        if (StringUtils.isNotEmpty(ctmStr)) {
                            // dom4j's addAttribute replaces any existing CTM, and the change stays
                            // on the source element.
                            lineEle.addAttribute("CTM", ctmStr);
                        }
                        String abbreviatedDataClib = path.elementText("AbbreviatedData");
                        // Clip data ending in the close command C is not used; the object's own
                        // data is kept instead.
                        if (!StringUtils.isEmpty(abbreviatedDataClib) && !abbreviatedDataClib.trim().endsWith("C")) {
                            abbreviatedData = abbreviatedDataClib;
                        }
                    }
                }
            }
        }
        return abbreviatedData;
    }

    /**
     * CTM转换为transform=matrix处理
     *
     * @return
     */
    private static StringBuilder getTextCtmBuffer(String[] ctmArr) {
        // Returns an empty builder unless there are exactly six values. a to d are copied as given
        // and e and f are converted to px; for "1 0 0 1 10 20", e and f become about 37.8 and
        // 75.6.
        StringBuilder matrixBuffer = new StringBuilder();
        // CTM应该有6个浮点数字 a b c d x y 注意是空格分开
        if (ctmArr != null && ctmArr.length == 6) {
            matrixBuffer.append(" transform=").append("\"").append("matrix(");
            matrixBuffer.append(ctmArr[0]).append(" ");
            matrixBuffer.append(ctmArr[1]).append(" ");
            matrixBuffer.append(ctmArr[2]).append(" ");
            matrixBuffer.append(ctmArr[3]).append(" ");
            matrixBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(ctmArr[4]))).append(" ");
            matrixBuffer.append(SvgUtil.getPxByMM(Float.parseFloat(ctmArr[5])));
            matrixBuffer.append(")").append("\"").append(" ");
        }
        return matrixBuffer;
    }

    /**
     * Returns an empty string for (0,0); otherwise a comma-separated translate in px with a
     * leading space.
     */
    private static String getTranslateStr(float x, float y) {
        if (x == 0 && y == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(" transform=").append("\"").append("translate(");
        buffer.append(getPxByMM(x)).append(",");
        buffer.append(getPxByMM(y));
        buffer.append(")").append("\"").append(" ");
        return buffer.toString();
    }

    /**
     * 毫米转换为像素单位
     *
     * @return
     */
    public static float getPxByMM(float unitMM) {
        // Uses 96 px per inch and 25.4 mm per inch, so 25.4 mm gives 96 px and 10 mm about 37.8
        // px.
        return unitMM * 96 / 25.4F;
    }

    /**
     * 获取路径
     *
     * @return
     */
    private static StringBuilder getPathBuffer(String strokeColor,String fillColor, String lineWidth, String ctmMatrix, String d) {
        // A filled path gets no stroke attributes, and a stroked one always has fill "none". A
        // fill of exactly "#FFFFFF" returns an empty builder, so white-filled shapes are omitted.
        // ctmMatrix is inserted as is, relying on its own leading space.
        StringBuilder lineBuffer;
        if (!StrUtil.isEmpty(fillColor)) {
            lineBuffer = new StringBuilder("<path ");
            lineBuffer.append("fill=").append("\"").append(fillColor).append("\" ");
            if ("#FFFFFF".equals(fillColor)) {
                return new StringBuilder();
            }
        } else {
            lineBuffer = new StringBuilder("<path fill=").append("\"none\"").append(" ");
            lineBuffer.append("stroke=").append("\"").append(strokeColor).append("\" ");
            if (!StrUtil.isEmpty(lineWidth)) {
                lineBuffer.append("stroke-width=").append("\"").append(lineWidth).append("mm").append("\" ");
            }
        }
        lineBuffer.append("d=").append("\"").append(d).append("\" ");
        lineBuffer.append(ctmMatrix).append("/> ");
        return lineBuffer;
    }

    /****
     * 图盖章
     */

    private static StringBuilder getSvgImageByList(List<Element> imageEleList, Map<String, Object> multiMediaMap, float offsetX,
            float offsetY) {
        // Each image that has a named, non-empty resource in multiMediaMap becomes one image
        // element with base64 data inline.
        StringBuilder imageBuffer = new StringBuilder();
        for (int i = 0; i < imageEleList.size(); i++) {
            Element imageEle = imageEleList.get(i);
            String resourceID = imageEle.attributeValue("ResourceID");
            String boundary = imageEle.attributeValue("Boundary");
            String[] boundaryArr = boundary.split(" ");
            String width = boundaryArr[2];
            String height = boundaryArr[3];
            String ctmStr = imageEle.attributeValue("CTM");
            float ctmX = 0, ctmY = 0;
            if (StringUtils.isNotEmpty(ctmStr)) {
                String[] ctmArr = ctmStr.split(" ");
                // With a CTM, its a and d values become width and height, and its e and f are
                // added to the position; b and c are ignored. For boundary "10 20 30 30", CTM "30
                // 0 0 30 0 0" and offsets 0 and 5, the image is at 10mm, 25mm and is 30mm wide.
                width = ctmArr[0];
                height = ctmArr[3];
                ctmX = Float.parseFloat(ctmArr[4]);
                ctmY = Float.parseFloat(ctmArr[5]);
            }

            String imageName = (String)multiMediaMap.get(resourceID);
            if (imageName == null || "".equals(imageName)) {
                continue;
            }
            byte[] imageFileByte = (byte[])multiMediaMap.get(resourceID + "_BYTE");
            if (imageFileByte == null || imageFileByte.length == 0) {
                continue;
            }
            // The text after the first dot in the resource name selects the format, so a name
            // without a dot throws ArrayIndexOutOfBoundsException.
            String imageBase64Str = ExportQrCode.getImageBase64(imageFileByte, imageName.split("\\.")[1]);
            if (imageBase64Str == null) {
                continue;
            }
            imageBuffer.append("<image x=").append("\"").append(offsetX + Float.parseFloat(boundaryArr[0]) + ctmX);
            imageBuffer.append("mm").append("\" ");
            imageBuffer.append("y=").append("\"").append(offsetY + Float.parseFloat(boundaryArr[1]) + ctmY);
            imageBuffer.append("mm").append("\" ");
            imageBuffer.append("width=").append("\"").append(width).append("mm").append("\" ");
            if (height != null) {
                imageBuffer.append("height=").append("\"").append(height).append("mm").append("\" ");
            }
            imageBuffer.append(" xlink:href=\"data:image/png;base64,");
            // Line breaks are stripped so the data URI stays one unbroken attribute value.
            imageBuffer.append(imageBase64Str.replaceAll("\r", "").replaceAll("\n", ""));
            imageBuffer.append("\"/>");
        }

        return imageBuffer;
    }

    // 获取偏移后的Buffer信息
    private static String getOffsetBuffer(String textStr, float xIndex, float yIndex, String deltaX, String deltaY, float zoomX,
                                          float zoomY) {
        // Each character gets an absolute x/y. Delta i is the gap between character i and i+1, and
        // the last delta is reused once the list runs out. For "AB" at x 10 with DeltaX "5" and
        // zoom 1, the tspans sit at 10 and 15.
        StringBuilder tspanBuffer = new StringBuilder();
        float lastX = xIndex;
        float lastY = yIndex;
        if (!StringUtils.isEmpty(deltaX)) {
            // 展开g压缩格式
            deltaX = deltaFormatter(deltaX);
        }
        if (!StringUtils.isEmpty(deltaY)) {
            // 展开g压缩格式
            deltaY = deltaFormatter(deltaY);
        }
        String[] deltaXArr = null;
        if (!StringUtils.isEmpty(deltaX)) {
            deltaXArr = deltaX.split(" ");
        }
        String[] deltaYArr = null;
        if (!StringUtils.isEmpty(deltaY)) {
            deltaYArr = deltaY.split(" ");
        }
        for (int i = 0; i < textStr.length(); i++) {
            tspanBuffer.append("<tspan x=\"").append(lastX);
            tspanBuffer.append("mm\" y=\"").append(lastY).append("mm\">");
            tspanBuffer.append(getCdataStr(textStr.substring(i, i + 1))).append("</tspan>");

            // No advance is needed after the final character.
            if (i < textStr.length() - 1) {

                float offsetX = 0;
                if (deltaXArr != null) {
                    if (i < deltaXArr.length - 1) {
                        offsetX = Float.parseFloat(deltaXArr[i]);
                    } else {
                        offsetX = Float.parseFloat(deltaXArr[deltaXArr.length - 1]);
                    }
                }
                // 类似deltaX处理，超出部分取最后元素
                float offsetY = 0;
                if (deltaYArr != null) {
                    if (i < deltaYArr.length - 1) {
                        offsetY = Float.parseFloat(deltaYArr[i]);
                    } else {
                        offsetY = Float.parseFloat(deltaYArr[deltaYArr.length - 1]);
                    }
                }

                lastX = lastX + (offsetX * zoomX);
                lastY = lastY + (offsetY * zoomY);
            }
        }
        return tspanBuffer.toString();
    }

    /**
     * Strings without "g" pass through unchanged.
     */
    private static String deltaFormatter(String delta) {
        if (!delta.contains("g")) {
            return delta;
        }
        // 456.80 g 2 21.67 24 0.27 30.4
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
            // Empty tokens, left by repeated spaces in the split, are skipped.
            if (s == null || s.trim().length() == 0) {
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
     * Cdata转换为标准字符串
     *
     * @param str
     * @return
     */
    private static String getCdataStr(String str) {
        // Ampersands are escaped first so that the entities added afterwards are not escaped
        // again. Each pair of spaces becomes one non-breaking space entity.
        if (str != null) {
            str = str.replaceAll("&", "&amp;");
            str = str.replaceAll("  ", "&#160;");
            str = str.replaceAll("<", "&lt;");
            str = str.replaceAll(">", "&gt;");
        }
        return str;
    }

    /**
     * Null, empty or black input returns the black hex value, and the template RGB maps to its
     * fixed hex. Anything else is read as three decimal channels, so "255 0 0" gives "#FF0000". A
     * channel above 255 produces more than two hex digits.
     */
    private static String getHexColorByRgb(String rgbStr) {
        if (!OfdConstants.BLACK_COLOR_RGB.equals(rgbStr) && rgbStr != null && !"".equals(rgbStr)) {
            // 针对可能出现的意外颜色进行处理
            if (OfdConstants.TEMPLATE_RGB.equals(rgbStr)) {
                return OfdConstants.TEMPLATE_HEX;
            }
            String[] rgbArr = rgbStr.split(" ");
            return String.format("#%02X%02X%02X", Integer.parseInt(rgbArr[0]), Integer.parseInt(rgbArr[1]),
                Integer.parseInt(rgbArr[2]));
        } else {
            return OfdConstants.BLACK_COLOR_HEX;
        }

    }
}
