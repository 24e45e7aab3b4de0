/*
 * Turns an OFD package, supplied as compressed bytes, into SVG markup, and from that into images,
 * PDF bytes or plain SVG bytes. Each public entry point decompresses the package into a map from
 * entry path to bytes. readOfdDataToSvg then reads the root entry, the document XML, its
 * resources, templates, pages and annotations, and the first page's seal, and builds one SVG
 * string with its width and height in millimetres. A shared map of fonts and draw parameters is
 * filled from the resource files before any page is rendered, and SvgUtil reads it while drawing
 * pages. Seal pictures come from ASN.1 signature data and are drawn either as vectors from an
 * embedded OFD or as a PNG whose white pixels are made transparent.
 */
package kd.imc.aws.ofd.util.ofd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ConvertException;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.rim.file.utils.pdf.PdfUtils;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DEROctetString;
import org.dom4j.Element;

/**
 * OFD转换工具包
 **/

public class OfdConvertUtil {

    /**
     * One logger shared by every static method; it records PDF conversion failures and the case
     * where no signature entry can be read.
     */
    private static Log LOGGER = LogFactory.getLog(OfdConvertUtil.class);



    /**
     * 图像转换
     *
     * @param fileBytes
     * @param zoomScale 放大倍数
     * @return
     */
    public static byte[] convertToImage(byte[] fileBytes, float zoomScale, int imageType) {

        // Only scales above 3 are rejected, before any parsing: 3.0 passes and 3.5 throws
        // CONVERT_PNG_TOO_LARGE. Zero or negative scales are not checked here.
        if (zoomScale > 3) {
            throw new ConvertException(OfdErrorType.CONVERT_PNG_TOO_LARGE);
        }

        // With isPdf false, offsetY takes each page's returned value, so svgHeight is the stacked
        // height of every page and the whole document becomes one image.
        Map<String, Object> svgMap = ofdToSvgMap(fileBytes, false, OfdConstants.PAGE_NO_ALL);
        String svgString = (String) svgMap.get("svgStr");
        float svgWidth = (float) svgMap.get("svgWidth");
        float svgHeight = (float) svgMap.get("svgHeight");
        byte[] svgBytes = svgString.getBytes(StandardCharsets.UTF_8);
        // Width and height are converted from millimetres to pixels by SvgUtil.getPxByMM and then
        // multiplied by zoomScale, so a zoom of 2 doubles both dimensions.
        return SVGConversionUtil.convertSvgBytes2Image(svgBytes, SvgUtil.getPxByMM(svgWidth) * zoomScale, SvgUtil.getPxByMM(svgHeight) * zoomScale, imageType);
    }

    /**
     * 转化为图片list
     *
     * @param fileBytes
     * @param zoomScale 放大倍数
     * @return
     */
    public static List<Object> convertToMultImage(byte[] fileBytes, float zoomScale, boolean strFlag, int imageType, int pageNo) {
        // pdfFlag is true here, so offsetY stays 0 for every page. The whole string, with one
        // nested svg element per selected page, goes to convertSvgBytes2MulImage. pageNo is a
        // zero-based page index, or PAGE_NO_ALL for every page.
        String svgString = ofdToSvgStr(fileBytes, true, pageNo);
        return SVGConversionUtil.convertSvgBytes2MulImage(svgString, zoomScale, strFlag, imageType);
    }

    /**
     * PDF转换
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToPdfNew(byte[] fileBytes, int pageNo) {
        // Any failure is logged and rethrown as one ConvertException with CONVERT_PDF_ERROR and
        // the original message, including failures while unpacking or parsing the package.
        try {
            Map<String, Object> svgMap = ofdToSvgMap(fileBytes, true, pageNo);
            String svgString = (String) svgMap.get("svgStr");
            // This map goes to PdfUtils with the SVG. It holds font IDs mapped to family names,
            // embedded font bytes keyed by family name, file names under family plus "_name", and
            // line width and colour entries for draw parameters.
            Map<String, Object> fontFamilyMap = (Map<String, Object>) svgMap.get("fontFamilyMap");
            return PdfUtils.convertToPdf(svgString, fontFamilyMap);
        } catch (Exception e) {
            LOGGER.error("ofd转pdf失败", e);
            throw new ConvertException(OfdErrorType.CONVERT_PDF_ERROR, e.getMessage());
        }
    }

    /**
     * 按版面转pdf
     *
     * @param fileBytes
     * @return
     */
    public static List<byte[]> convertToPdfList(byte[] fileBytes, int pageNo) {
        // Follows the same pipeline as convertToPdfNew, but PdfUtils.convertToPdfList returns a
        // list of byte arrays. Failures are logged with the error type's description.
        try {

            Map<String, Object> svgMap = ofdToSvgMap(fileBytes, true, pageNo);
            String svgString = (String) svgMap.get("svgStr");
            Map<String, Object> fontFamilyMap = (Map<String, Object>) svgMap.get("fontFamilyMap");
            return PdfUtils.convertToPdfList(svgString, fontFamilyMap);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PDF_ERROR.getDescription(), e);
            throw new ConvertException(OfdErrorType.CONVERT_PDF_ERROR, e.getMessage());
        }
    }

    /**
     * svg转换
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToSvg(byte[] fileBytes) {
        // Uses the non-PDF layout, in which pages are stacked by offsetY, and encodes the markup
        // as UTF-8.
        return ofdToSvgStr(fileBytes, false, OfdConstants.PAGE_NO_ALL).getBytes(StandardCharsets.UTF_8);
    }


    /**
     * 读取ofd中数据转换成svg
     *
     * @param fileBytes
     * @param isPdf     是否给予pdf标准 pdf=true
     * @return
     */
    private static Map<String, Object> ofdToSvgMap(byte[] fileBytes, boolean isPdf, int pageNo) {

        //解压缩得到map数据
        Map<String, byte[]> ofdFileMap = CompressHelper.decompress(fileBytes);
        // The decompressed map is keyed by each entry's path inside the package. Every later
        // lookup builds a key by joining directory prefixes to relative paths, so the joined
        // strings must match these keys exactly.
        return readOfdDataToSvg(ofdFileMap, isPdf, pageNo);
    }

    /**
     * Public shortcut that runs the full conversion but keeps only the SVG string, discarding
     * width, height and the font map.
     */
    public static String ofdToSvgStr(byte[] fileBytes, boolean pdfFlag, int pageNo) {
        Map<String, Object> svgMap = ofdToSvgMap(fileBytes, pdfFlag, pageNo);
        return (String) svgMap.get("svgStr");
    }


    /**
     * 读取ofd中数据转换成svg
     *
     * @param ofdFileMap
     * @param isPdf      是否给予pdf标准 pdf=true
     * @return
     */
    private static Map<String, Object> readOfdDataToSvg(Map<String, byte[]> ofdFileMap, boolean isPdf, int pageNo) {

        // The root entry is read first, and its DocRoot text gives the path of the document XML.
        // If either is missing, the steps that follow cannot locate anything.
        byte[] ofdMainByte = ofdFileMap.get(OfdConstants.NOTE_ROOT);
        String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
        String signaturesPath = null;
        // A failed signature lookup is only logged. signaturesPath then stays null and no seal is
        // drawn.
        try {
            signaturesPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_SIGNATURE_ROOT);
        } catch (Exception e1) {
            LOGGER.info("签章数据不存在!");
        }

        // Directory part of the document path. It prefixes every relative resource, page, template
        // and annotation path below.
        String docRootDirPath = OfdReadUtil.getLastDirPath(docRootPath).toString();

        //读取Document.xml数据
        byte[] documentByte = ofdFileMap.get(docRootPath);
        Element documentEle = OfdReadUtil.getElementByByte(documentByte);
        Element commonDataEle = documentEle.element(OfdConstants.NOTE_DOC_COMMON);
        String documentResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_DOCUMENT_RES);
        String publicResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_PUBLIC_RES);
        // When only one of DocumentRes and PublicRes is given, both variables point to it, so
        // multimedia and fonts are read from whichever file exists.
        if (StringUtils.isEmpty(documentResPath)) {
            documentResPath = publicResPath;
        }
        if (StringUtils.isEmpty(publicResPath)) {
            publicResPath = documentResPath;
        }
        //存放地址等数据信息
        Map<String, Object> fontFamilyMap = new HashMap<>();
        //得到多媒体资源
        Map<String, Object> multiMediaMap = getMultiMediaMap(ofdFileMap, docRootDirPath + documentResPath, fontFamilyMap);

        getFontFamilyByPublicRes(ofdFileMap, docRootDirPath, publicResPath, fontFamilyMap);

        //PageArea中的PhysicalBox,第一个页面范围
        Element element = commonDataEle.element(OfdConstants.NOTE_PAGE_PAGE_AREA);
        // The common PageArea PhysicalBox text, or null when there is none. It is passed as
        // firstPageArea to every getPageSvg call.
        String firstPageArea = null;
        if (null != element) {
            firstPageArea = element.elementText(OfdConstants.NOTE_PAGE_PHYSICAL_BOX);
        }

        // The output width starts at the OFD default and only grows: it becomes the largest of the
        // pages' PhysicalBox widths and the offsetX values returned by rendering.
        float width = OfdConstants.OFD_DEFAULT_WIDTH;

        // Templates are indexed by ID so each page's TemplateID can be resolved.
        List<Element> tempEleList = commonDataEle.elements(OfdConstants.NOTE_TEMPLATE_PAGE);
        Map<String, Element> templateMap = getTempEleMap(tempEleList);
        //读取Pages
        Element pagesEle = documentEle.element(OfdConstants.NOTE_PAGES);
        List<Element> pageEleList = pagesEle.elements(OfdConstants.NOTE_PAGE);
        //读取注解
        Element annotationsEle = documentEle.element(OfdConstants.NOTE_ANNOTATIONS);
        // annotationList stays null when there is no Annotations element or its file is absent,
        // and then no page gets annotations.
        List<Element> annotationList = null;
        if (annotationsEle != null) {
            String annotationPath = docRootDirPath + annotationsEle.getText();
            byte[] annotationBytes = ofdFileMap.get(annotationPath);
            if (annotationBytes != null) {
                Element annotationEle = OfdReadUtil.getElementByByte(annotationBytes);
                annotationList = annotationEle.elements(OfdConstants.NOTE_PAGE);
            }
        }

        // Running vertical position in millimetres. In non-PDF mode it takes each page's returned
        // offsetY, so pages stack. In PDF mode it stays 0, every page is drawn at the origin, and
        // the reported height is 0.
        float offsetY = 0;
        StringBuilder contentBuffer = new StringBuilder();
        for (int i = 0; i < pageEleList.size(); i++) {
            // Only the page at index pageNo, or every page for PAGE_NO_ALL, is rendered. An index
            // beyond the page list renders nothing and leaves only the outer svg wrapper.
            if(pageNo == OfdConstants.PAGE_NO_ALL || pageNo == i){
                //获取页面数据
                Element pageEle = OfdReadUtil.getElementByPath(ofdFileMap, pageEleList.get(i), docRootDirPath);
                //获取页面数据中的Area
                width = getPageEleWidth(pageEle, width);
               //获取模版
                String tempId = getTempEleIdByPage(pageEle);
                // If the page names no template or an unknown one, the template at the same index
                // is used when one exists. For example, the second page with no Template child
                // takes the second TemplatePage.
                Element tempEleTemp = templateMap.get(tempId);
                if(i < tempEleList.size() && tempEleTemp == null){
                    tempEleTemp = tempEleList.get(i);
                }
                Element tempEle = null;
                if(tempEleTemp != null) {
                    tempEle = OfdReadUtil.getElementByPath(ofdFileMap, tempEleTemp, docRootDirPath);
                }

                String signSvgString = null;
                // The seal is rendered only for index 0, where offsetY is still 0. Selecting any
                // other single page omits the seal.
                if (i == 0 && !StringUtils.isEmpty(signaturesPath)) {
                    signSvgString = getSignSvgString(ofdFileMap, signaturesPath, offsetY);
                }

                //获取页模版
                Map<String, Object> tempSvgMap = SvgUtil.getPageSvg(tempEle, firstPageArea, fontFamilyMap, null, multiMediaMap, offsetY, i, signSvgString);
                //模板解析完成解析页面
                Map<String, Object> pageSvgMap = SvgUtil.getPageSvg(pageEle, firstPageArea, fontFamilyMap, tempSvgMap, multiMediaMap, offsetY, i, signSvgString);
                //得到内容数据
                StringBuilder svgBuffer = (StringBuilder) pageSvgMap.get("svgBuffer");
                // Content reaching beyond the page box, reported as offsetX, widens the overall
                // SVG.
                float offsetX = (float) pageSvgMap.get("offsetX");
                if (offsetX > width) {
                    width = offsetX;
                }
                //注解不为空进行转换，按页ID取该页的注解
                String pageId = pageEleList.get(i).attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID);
                Element annotationPageEle = annotationList == null ? null : annotationList.stream()
                        .filter(annotationPage -> StringUtils.equals(pageId, annotationPage.attributeValue("PageID")))
                        .findFirst().orElse(null);
                if (annotationPageEle != null) {
                    // The annotation file path is docRootDirPath + "Annots/" + FileLoc. A missing
                    // or empty file is skipped, so the page renders without annotations.
                    byte[] bytes = ofdFileMap.get(docRootDirPath + "Annots/" + annotationPageEle.element("FileLoc").getText());
                    if(null != bytes && bytes.length>0) {
                        Element annotationEle = OfdReadUtil.getElementByPath(ofdFileMap, docRootDirPath + "Annots/" + annotationPageEle.element("FileLoc").getText());
                        if (annotationEle != null) {
                            SvgUtil.appendAnnotation(annotationEle, fontFamilyMap, svgBuffer, multiMediaMap, offsetY);
                        }
                    }
                }
                //将内容转换SVG格式
                svgBuffer.append("</svg>");
                // In PDF mode offsetY never advances, so every page fragment keeps the same
                // vertical origin.
                if (!isPdf) {
                    offsetY = (float) pageSvgMap.get("offsetY");
                }
                contentBuffer.append(svgBuffer);
            }
        }

        // The outer svg wraps all page fragments. Width and height are in millimetres, and the
        // height is the last offsetY, which stays 0 in PDF mode.
        StringBuilder pageBuffer = new StringBuilder("<svg ");
        pageBuffer.append(OfdConstants.SVG_XMLNS).append(OfdConstants.SVG_VERSION);
        pageBuffer.append("width=\"").append(width).append("mm\" height=\"").append(offsetY).append("mm\">");
        pageBuffer.append(contentBuffer);
        pageBuffer.append("</svg>");

        // Callers read the keys svgStr, svgWidth, svgHeight (floats boxed as Float) and
        // fontFamilyMap.
        Map<String, Object> map = new HashMap();
        map.put("svgStr", pageBuffer.toString());
        map.put("svgWidth", width);
        map.put("svgHeight", offsetY);
        map.put("fontFamilyMap", fontFamilyMap);
        return map;
    }


    /**
     * Returns the larger of the given width and the third number in the page's Area PhysicalBox.
     * For "0 0 210 297" and a width of 200 it returns 210. A box that does not split into exactly
     * four parts on single spaces leaves the width unchanged.
     */
    private static float getPageEleWidth(Element pageEle, float width) {
        Element element = pageEle.element(OfdConstants.NOTE_AREA);
        String pageArea = null;
        if (null != element) {
            pageArea = element.elementText(OfdConstants.NOTE_PAGE_PHYSICAL_BOX);
        }
        if (pageArea != null) {
            String[] areaArr = pageArea.split(" ");
            if (areaArr.length == 4) {
                float areaWidth = Float.parseFloat(areaArr[2]);
                if (areaWidth > width) {
                    width = areaWidth;
                }
            }
        }
        return width;
    }

    /**
     * 模板数据
     *
     * @param tempEleList
     * @return
     */
    private static Map<String, Element> getTempEleMap(List<Element> tempEleList) {
        // When two templates share an ID, the later one replaces the earlier. Templates without an
        // ID are stored under a null key.
        Map<String, Element> templateMap = new HashMap<>(tempEleList.size());
        for (Element templateEle : tempEleList) {
            templateMap.put(templateEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID), templateEle);
        }
        return templateMap;
    }

    /**
     * 获取模板ID
     *
     * @param pageEle
     * @return
     */
    private static String getTempEleIdByPage(Element pageEle) {
        // Returns null when the page has no Template child, and the template map lookup then falls
        // back by index.
        String tempEleId = null;
        Element templateEle = pageEle.element("Template");
        if (templateEle != null) {
            tempEleId = templateEle.attributeValue("TemplateID");
        }
        return tempEleId;
    }

    /**
     * 获取字体
     *
     * @param ofdFileMap
     * @param publicResPath
     * @return
     */
    private static Map<String, Object> getFontFamilyByPublicRes(Map<String, byte[]> ofdFileMap, String docRootDirPath, String publicResPath, Map<String, Object> fontFamilyMap) {

        // The seal path passes null, so a fresh map is created and returned. The main path passes
        // its shared map and fills it in place.
        if (fontFamilyMap == null) {
            fontFamilyMap = new HashMap<>();
        }
        //得到公共资源
        byte[] fileBytes = ofdFileMap.get(docRootDirPath + publicResPath);
        // With no public resource file, the map is returned unchanged and no fonts or public draw
        // parameters are registered.
        if (fileBytes == null || fileBytes.length == 0) {
            return fontFamilyMap;
        }
        Element publicResEle = OfdReadUtil.getElementByByte(fileBytes);
        //绘制参数
        Element drawParamsEle = publicResEle.element(OfdConstants.NOTE_DRAWPARAMS);
        setDrawEle(drawParamsEle, fontFamilyMap);
        //获取字体
        Element fontsEle = publicResEle.element(OfdConstants.NOTE_FONTS);
        if (fontsEle != null) {
            //基础路径
            String baseLoc = publicResEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
            // A non-empty BaseLoc gets a trailing slash, and each font file path becomes
            // docRootDirPath + baseLoc + FontFile.
            if (!StringUtils.isEmpty(baseLoc)) {
                baseLoc = baseLoc + "/";
            } else {
                baseLoc = "";
            }
            List<Element> fontEleList = fontsEle.elements(OfdConstants.NOTE_FONT);
            for (Element fontEle : fontEleList) {
                String fontFamilyName = fontEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_FAMILY_NAME);
                // FamilyName is preferred, and FontName is used only when FamilyName is empty.
                if (StrUtil.isEmpty(fontFamilyName)) {
                    fontFamilyName = fontEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_FONT_NAME);
                }

                //判断是否需要进行汉字编码处理
                String fontFamilyNameLow = fontFamilyName.toLowerCase(Locale.ROOT);
                // true means the font's own embedded file is looked up. It is cleared when the
                // name is mapped to the kaiti or songti family constant.
                boolean ofdFonts = true;
                //加入处理 楷体
                if (fontFamilyNameLow.contains(OfdConstants.FONT_FAMILY_KAITI_PY) && !fontFamilyNameLow.contains("bold")) {
                    fontFamilyName = OfdConstants.FONT_FAMILY_KAITI;
                    ofdFonts = false;
                }

                //加入处理 simsun
                if (fontFamilyNameLow.contains(OfdConstants.FONT_FAMILY_SIMSUN_PY) && !fontFamilyNameLow.contains("bold")) {
                    fontFamilyName = OfdConstants.FONT_FAMILY_SONGTI;
                    ofdFonts = false;
                }

                if (!StrUtil.isEmpty(fontFamilyName)) {
                    // Substrings matching the font-name constants are rewritten to the
                    // corresponding family constants, even when the name was not mapped above.
                    fontFamilyName = fontFamilyName.replace(OfdConstants.FONT_NAME_KAITI, OfdConstants.FONT_FAMILY_KAITI);
                    fontFamilyName = fontFamilyName.replace(OfdConstants.FONT_NAME_SONGTI, OfdConstants.FONT_FAMILY_SONGTI);
                }
                String idStr = fontEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID);
                // Each font ID maps to its resolved family name. Fonts sharing a family name
                // overwrite each other's bytes below.
                fontFamilyMap.put(idStr, fontFamilyName);
                if (ofdFonts) {
                    String fileName = fontEle.elementText("FontFile");
                    String path = docRootDirPath + baseLoc + fileName;
                    byte[] fontBytes = ofdFileMap.get(path);
                    // Font bytes are stored only when the file exists. For FontFile "f.ttf" and
                    // family "X", "X" maps to the bytes and "X_name" maps to "X.ttf", taking the
                    // last dot-separated part as the extension.
                    if (fontBytes != null) {
                        fontFamilyMap.put(fontFamilyName, fontBytes);
                        String[] fileNameArr = fileName.split("\\.");
                        fontFamilyMap.put(fontFamilyName + "_name", fontFamilyName + "." + fileNameArr[fileNameArr.length - 1]);
                    }
                }
            }
        }

        return fontFamilyMap;
    }

    /**
     * Each DrawParam with an ID contributes LINE_WIDTH_PRE+id to the line width and
     * LINE_COLOR_PRE+id to the colour, stored in the same map as the fonts.
     */
    private static void setDrawEle(Element drawParamsEle, Map<String, Object> map) {
        //DrawParams
        if (drawParamsEle != null) {
            List<Element> drawEleList = drawParamsEle.elements(OfdConstants.NOTE_DRAWPARAM);
            if (drawEleList == null || drawEleList.isEmpty()) {
                return;
            }
            for (Element drawEle : drawEleList) {
                if (drawEle != null) {
                    String drawId = drawEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID);
                    String lineWidth = drawEle.attributeValue("LineWidth");
                    if (!StringUtils.isEmpty(lineWidth)) {
                        map.put(OfdConstants.LINE_WIDTH_PRE + drawId, lineWidth);
                    }

                    // FillColor takes precedence. StrokeColor is consulted only when there is no
                    // FillColor element, even if that FillColor has an empty Value.
                    Element fillColorEle = drawEle.element("FillColor");
                    if (fillColorEle != null) {

                        setDrawParamsColor(drawEle, fillColorEle, map);
                    } else {
                        Element strokeColorEle = drawEle.element("StrokeColor");
                        setDrawParamsColor(drawEle, strokeColorEle, map);
                    }
                }
            }
        }
    }

    /**
     * Stores nothing when the colour element is null or its Value is empty. The key uses the
     * DrawParam's ID, not the colour element's.
     */
    private static void setDrawParamsColor(Element drawEle, Element colorEle, Map<String, Object> map) {
        if (colorEle != null) {
            String fillColor = colorEle.attributeValue("Value");
            if (!StrUtil.isEmpty(fillColor)) {
                String colorId = drawEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID);
                map.put(OfdConstants.LINE_COLOR_PRE + colorId, fillColor);
            }
        }
    }

    /**
     * 获取多媒体数据
     *
     * @param ofdFileMap
     * @param documentResPath
     * @return
     */
    private static Map<String, Object> getMultiMediaMap(Map<String, byte[]> ofdFileMap, String documentResPath, Map<String, Object> fontFamilyMap) {

        // The result maps each media ID to its file name, and ID + "_BYTE" to the file bytes, or
        // null when the entry is absent.
        Map<String, Object> multiMediaMap = new HashMap<>();
        // The "null" suffix catches the case where the caller joined the directory with a null
        // resource path.
        if (StringUtils.isEmpty(documentResPath) || documentResPath.endsWith("null")) {
            return multiMediaMap;
        }
        //获取多媒体数据
        byte[] docResByte = ofdFileMap.get(documentResPath);
        Element docResEle = OfdReadUtil.getElementByByte(docResByte);

        //获取基础路径
        String baseLoc = docResEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);

        if (!StringUtils.isEmpty(baseLoc)) {
            baseLoc = baseLoc + "/";
        } else {
            baseLoc = "";
        }

        // A leading slash is stripped so the base location stays relative to the package root.
        if (baseLoc.startsWith("/")) {
            baseLoc = baseLoc.substring(1);
        }

        List<Element> multiMediasEles = docResEle.elements(OfdConstants.NOTE_MULTI_MEDIAS);
        if (multiMediasEles != null && !multiMediasEles.isEmpty()) {
            for (Element multiMediasEle : multiMediasEles) {
                List<Element> multiMediaList = multiMediasEle.elements(OfdConstants.NOTE_MULTI_MEDIA);
                if (multiMediaList != null && !multiMediaList.isEmpty()) {
                    // The resource file's directory is prefixed to baseLoc unless baseLoc already
                    // starts with it, so media paths resolve from the package root.
                    String lastDirPath = OfdReadUtil.getLastDirPath(documentResPath).toString();
                    String documentResDirPath = baseLoc;
                    if (!baseLoc.startsWith(lastDirPath)) {
                        documentResDirPath = lastDirPath + baseLoc;
                    }
                    setMultiMediaMap(multiMediaMap, multiMediaList, documentResDirPath, ofdFileMap);
                }
            }
        }

        // Draw parameters from the document resource also go into the shared font map, before the
        // public ones are read.
        Element drawParamsEle = docResEle.element(OfdConstants.NOTE_DRAWPARAMS);
        //DrawParams
        setDrawEle(drawParamsEle, fontFamilyMap);

        return multiMediaMap;
    }

    /**
     * 设置多媒体数据
     *
     * @param multiMediaMap
     * @param multiMediaList
     * @param documentResPath
     * @param ofdFileMap
     */
    private static void setMultiMediaMap(Map<String, Object> multiMediaMap, List<Element> multiMediaList, String documentResPath, Map<String, byte[]> ofdFileMap) {
        for (Element multiMediaEle : multiMediaList) {
            // MediaFile is normalised: a leading slash is removed, and if it begins with the
            // directory prefix, every occurrence of that prefix is removed. The bytes are then
            // looked up under prefix plus fileName.
            String fileName = multiMediaEle.elementText(OfdConstants.NOTE_MEDIA_FILE);
            if (fileName != null && fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }
            if (fileName != null && fileName.startsWith(documentResPath)) {
                fileName = fileName.replace(documentResPath, "");
            }
            String idStr = multiMediaEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_ID);
            multiMediaMap.put(idStr, fileName);
            multiMediaMap.put(idStr + "_BYTE", ofdFileMap.get(documentResPath + fileName));
        }
    }

    /**
     * 获取签名svg图片
     *
     * @param ofdFileMap
     * @param signaturesPath
     * @param offsetY
     * @return
     */
    private static String getSignSvgString(Map<String, byte[]> ofdFileMap, String signaturesPath, float offsetY) {

        // Any failure while following the signature chain becomes a ConvertException with
        // READ_SIGN_PIC_ERROR, which propagates out of the whole conversion.
        try {
            //读取签名数据
            Element signaturesEle = OfdReadUtil.getElementByPath(ofdFileMap, signaturesPath);
            //签章目录信息
            if (signaturesEle == null) {
                return null;
            }
            String signPic = null;
            // Only the first Signature entry is used. Its BaseLoc is resolved relative to the
            // signatures file, and SignedValue is then resolved relative to the signature file.
            Element signaturePathEle = signaturesEle.element(OfdConstants.NOTE_SIGNATURE);
            String signaturePath = signaturePathEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
            //签名文件信息 type=Signature
            signaturePath = OfdReadUtil.getDirPath(signaturePath, signaturesPath);
            Element signatureEle = OfdReadUtil.getElementByPath(ofdFileMap, signaturePath);
            //签章信息 type=SignedInfo
            Element signedInfoEle = signatureEle.element(OfdConstants.NOTE_SIGNATURE_SIGNED_INFO);
            //签章图片信息 type= StampAnnot
            Element stampAnnotEle = signedInfoEle.element(OfdConstants.NOTE_STAMP_ANNOT);
            // Without a StampAnnot, null is returned and the page is drawn without a seal.
            if (stampAnnotEle != null) {
                // Boundary holds space-separated x, y, width and height in millimetres on the
                // page.
                String signBoundary = stampAnnotEle.attributeValue(OfdConstants.NOTE_STAMP_BOUNDARY);
                String signedValuePath = signatureEle.elementText(OfdConstants.NOTE_SIGNATURE_SIGNED_VALUE);
                signedValuePath = OfdReadUtil.getDirPath(signedValuePath, signaturePath);
                byte[] signedValueByte = OfdReadUtil.getByteByPath(ofdFileMap, signedValuePath);
                signPic = getSignPic(signedValueByte, signBoundary, offsetY);
            }
            return signPic;
        } catch (Exception e) {
            throw new ConvertException(OfdErrorType.READ_SIGN_PIC_ERROR, e.getMessage());
        }
    }

    /**
     * Walks the ASN.1 seal by fixed positions: outer[0] holds the seal info, its [1] the seal,
     * whose [0][3] holds the picture as a type string at [0] and an octet string at [1]. If
     * outer[0] is not a sequence, null is returned.
     */
    private static String getSignPic(byte[] signFileByte, String signBoundary, float offsetY) throws IOException {
        //解析签章数据 type=SignedValue
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signFileByte);
        ASN1StreamParser asn1StreamParser = new ASN1StreamParser(inputStream);
        ASN1Encodable asn1Encodable = asn1StreamParser.readObject();
        ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Encodable.toASN1Primitive();
        if (!(asn1Sequence.getObjectAt(0) instanceof ASN1Sequence)) {
            return null;
        }
        ASN1Sequence sealInfoSeq = (ASN1Sequence) asn1Sequence.getObjectAt(0);
        ASN1Sequence asnSealSequence = (ASN1Sequence) sealInfoSeq.getObjectAt(1);

        ASN1Sequence sealPicSeq = (ASN1Sequence) asnSealSequence.getObjectAt(0);
        sealPicSeq = (ASN1Sequence) sealPicSeq.getObjectAt(3);
        String picType = sealPicSeq.getObjectAt(0).toString();
        byte[] picBytes = ((DEROctetString) sealPicSeq.getObjectAt(1)).getOctets();
        String contentStr = null;
        // 印章图片为ofd格式
        if (OfdConstants.FILE_TYPE_OFD.equals(picType)) {
            contentStr = getSignOfdBuffer(picBytes, signBoundary);
        }

        if (contentStr == null) {
            // Every raster picture is re-encoded as PNG, because the data URI written later
            // declares image/png.
            picBytes = imageToPng(picBytes);
            contentStr = getSignPicBuffer(picBytes, signBoundary, offsetY);
        }
        return contentStr;
    }

    /**
     * Decodes the image with ImageIO and writes it back as PNG into an in-memory stream, which
     * try-with-resources closes.
     */
    public static byte[] imageToPng(byte[] picBytes) throws IOException {
        BufferedImage input = ImageIO.read(new ByteArrayInputStream(picBytes));
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            ImageIO.write(input, OfdConstants.FILE_TYPE_PNG, outputStream);
            picBytes = outputStream.toByteArray();
        }
        return picBytes;
    }

    private static String getSignOfdBuffer(byte[] picBytes, String signBoundary) {
        // The first two boundary values are offsets. Width and height are read only when four
        // values exist; otherwise they stay 0, which makes both zoom factors 0.
        String[] signBoundaryArr = signBoundary.split(" ");
        float pageOffsetX = Float.parseFloat(signBoundaryArr[0]);
        float pageOffsetY = Float.parseFloat(signBoundaryArr[1]);
        float width = 0, height = 0;
        if (signBoundaryArr.length == 4) {
            width = Float.parseFloat(signBoundaryArr[2]);
            height = Float.parseFloat(signBoundaryArr[3]);
        }

        //解压缩得到map数据
        Map<String, byte[]> signOfdMap = CompressHelper.decompress(picBytes);
        if (signOfdMap == null || signOfdMap.isEmpty()) {
            return null;
        }
        byte[] ofdMainByte = signOfdMap.get(OfdConstants.NOTE_ROOT);
        String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
        String docRootDirPath = OfdReadUtil.getLastDirPath(docRootPath).toString();
        //读取Document.xml数据
        byte[] documentByte = signOfdMap.get(docRootPath);
        Element documentEle = OfdReadUtil.getElementByByte(documentByte);
        Element commonDataEle = documentEle.element(OfdConstants.NOTE_DOC_COMMON);
        String publicResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_PUBLIC_RES);
        //获取字体
        Map<String, Object> fontFamilyMap = getFontFamilyByPublicRes(signOfdMap, docRootDirPath, publicResPath, null);

        //读取Pages
        Element pagesEle = documentEle.element(OfdConstants.NOTE_PAGES);
        List<Element> pageEleList = pagesEle.elements(OfdConstants.NOTE_PAGE);
        StringBuilder contentBuffer = new StringBuilder();
        for (int i = 0; i < pageEleList.size(); i++) {
            //获取页面数据
            Element pageEle = OfdReadUtil.getElementByPath(signOfdMap, pageEleList.get(i), docRootDirPath);
            // The page's own Area is used, falling back to the common PageArea.
            Element areaEle = pageEle.element(OfdConstants.NOTE_AREA);
            if (areaEle == null) {
                areaEle = commonDataEle.element(OfdConstants.NOTE_PAGE_PAGE_AREA);
            }
            String physicalText = areaEle.elementText(OfdConstants.NOTE_PAGE_PHYSICAL_BOX);

            // The zoom maps the seal page box onto the boundary size. A boundary width of 40 and a
            // PhysicalBox width of 80 give zoomX 0.5. Without a PhysicalBox, both zooms stay 1.
            float zoomX = 1, zoomY = 1;
            if (!StrUtil.isEmpty(physicalText)) {
                String[] physicalArr = physicalText.split(" ");
                //先宽后高
                zoomX = width / Float.parseFloat(physicalArr[2]);
                zoomY = height / Float.parseFloat(physicalArr[3]);
            }

            Element contentEle = pageEle.element(OfdConstants.NOTE_CONTENT);
            // For each layer, text objects are drawn first and path objects second, both the
            // direct children and those inside a PageBlock. All are shifted by the boundary
            // offsets, scaled by the zooms, and use the layer's DrawParam.
            List<Element> layerEleList = contentEle.elements(OfdConstants.NOTE_LAYER);
            for (Element layerEle : layerEleList) {
                Element pageBlockEle = layerEle.element(OfdConstants.NOTE_PAGE_BLOCK);
                String drawParamId = layerEle.attributeValue("DrawParam");
                List<Element> blockTextEleList = null, blockPathEleList = null;
                if (pageBlockEle != null) {
                    blockTextEleList = pageBlockEle.elements(OfdConstants.NOTE_TEXT_OBJECT);
                    blockPathEleList = pageBlockEle.elements(OfdConstants.NOTE_PATH_OBJECT);
                }
                List<Element> textEleList = layerEle.elements(OfdConstants.NOTE_TEXT_OBJECT);
                if (textEleList != null && !textEleList.isEmpty()) {
                    SvgUtil.getSvgTextByList(textEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX, pageOffsetY, zoomX, zoomY);
                }
                if (blockTextEleList != null && !blockTextEleList.isEmpty()) {
                    SvgUtil.getSvgTextByList(blockTextEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX, pageOffsetY, zoomX, zoomY);
                }

                List<Element> pathObjectEleList = layerEle.elements(OfdConstants.NOTE_PATH_OBJECT);
                if (pathObjectEleList != null && !pathObjectEleList.isEmpty()) {
                    SvgUtil.getSvgLineByList(pathObjectEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX, pageOffsetY, zoomX, zoomY);
                }
                if (blockPathEleList != null && !blockPathEleList.isEmpty()) {
                    SvgUtil.getSvgLineByList(blockPathEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX, pageOffsetY, zoomX, zoomY);
                }
            }
        }

        // The fragments of all seal pages are returned concatenated, without an enclosing svg
        // element.
        return contentBuffer.toString();
    }

    /**
     * 签名图片
     *
     * @param picBytes
     * @param signBoundary
     * @param offsetY
     * @return
     */
    private static String getSignPicBuffer(byte[] picBytes, String signBoundary, float offsetY) {

        // A null picture yields null, so no seal markup is added.
        if (picBytes == null) {
            return null;
        }
        // White pixels are made transparent before Base64 encoding so the seal does not hide the
        // page content beneath it.
        picBytes = removeBlank(picBytes);

        String picBase64Str = Base64.getEncoder().encodeToString(picBytes);

        String[] signBoundaryArr = signBoundary.split(" ");

        float pageOffsetX = Float.parseFloat(signBoundaryArr[0]);
        float pageOffsetY = Float.parseFloat(signBoundaryArr[1]);
        float signWidth = Float.parseFloat(signBoundaryArr[2]);
        float signHeight = Float.parseFloat(signBoundaryArr[3]);

        StringBuilder contentBuffer = new StringBuilder();
        contentBuffer.append("<image x=\"").append(pageOffsetX).append("mm\" ");
        // y adds the current page offsetY to the boundary y, while x uses only the boundary x.
        // With offsetY 0 and boundary "10 20 40 40", this gives x=10mm, y=20mm, width 40mm and
        // height 40mm.
        contentBuffer.append("y=\"").append(offsetY + pageOffsetY).append("mm\" ");

        contentBuffer.append("width=\"").append(signWidth).append("mm\" ");
        contentBuffer.append("height=\"").append(signHeight).append("mm\" ");


        contentBuffer.append("xlink:href=\"data:image/png;base64,");


        // Carriage returns and line feeds are stripped so the data URI stays one unbroken
        // attribute value.
        contentBuffer.append(picBase64Str.replaceAll("\r", "").replaceAll("\n", ""));

        contentBuffer.append("\"/>");
        return contentBuffer.toString();
    }

    /**
     * 设置透明
     *
     * @param bytes
     * @return
     */
    private static byte[] removeBlank(byte[] bytes) {

        // Copies every pixel into an ARGB image. Opaque or semi-transparent pure white becomes
        // fully transparent, and all other pixels keep their value.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            int width = image.getWidth();
            int height = image.getHeight();
            // An ARGB target is needed so transparency can be stored.
            BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int rgb = image.getRGB(x, y);
                    if (isWhite(rgb)) {
                        // Alpha 0 with white colour channels, that is, a fully transparent pixel.
                        newImage.setRGB(x, y, 0x00ffffff);
                    } else {
                        newImage.setRGB(x, y, rgb);
                    }
                }
            }
            // PNG output keeps the alpha channel added above.
            ImageIO.write(newImage, "png", outputStream);
        } catch (IOException ignored) {
            // On an IO failure the original bytes are returned unchanged.
            return bytes;
        }
        // If ImageIO wrote nothing, for example because no PNG writer was found, the original
        // bytes are returned.
        return outputStream.size() > 0 ? outputStream.toByteArray() : bytes;
    }

    /**
     * 判断颜色
     *
     * @param rgb
     * @return
     */
    private static boolean isWhite(int rgb) {
        // Extracts the red, green and blue bytes and ignores alpha. Only exact 255, 255, 255
        // counts as white, so near-white edge pixels keep their colour.
        int red = (rgb >> 16) & 0xff;
        int green = (rgb >> 8) & 0xff;
        int blue = rgb & 0xff;
        return red == 255 && green == 255 && blue == 255;
    }


}
