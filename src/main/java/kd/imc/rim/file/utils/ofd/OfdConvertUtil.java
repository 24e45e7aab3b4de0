/*
 * Converts an OFD package, given as bytes, into SVG and then into images or PDF. Each conversion
 * decompresses the archive into a map from entry path to bytes and follows the root entry to the
 * document XML. From there it collects draw parameters, fonts and multimedia, then renders the
 * selected pages through SvgUtil into one root svg element: template content first, then page
 * content, then annotations. Page index 0 also gets the seal taken from the first Signature's
 * SignedValue. The root's width and its final offsetY size the raster in convertToImage, and
 * SVGConversionUtil does the final image or PDF step.
 */
package kd.imc.rim.file.utils.ofd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DEROctetString;
import org.dom4j.Element;

/**
 * Only static methods; the logger is the only shared field, so separate conversions share no
 * state.
 */
@Deprecated
public class OfdConvertUtil {
    private static final Log LOGGER = LogFactory.getLog(OfdConvertUtil.class);

    /**
     * ofd转图片
     *
     * @param fileBytes ofd文件字节流
     * @param zoomScale 放大倍数 最大3
     * @return 返回图片
     */
    public static byte[] convertToImage(byte[] fileBytes, float zoomScale, int imageType, int pageNo) {

        long start = System.currentTimeMillis();
        // Only the upper bound is checked: a scale of exactly 3 is accepted, while 3.01 is
        // rejected before any decompression starts.
        if (zoomScale > 3) {
            throw new KDException(
                    new ErrorCode(OfdErrorType.CONVERT_PNG_TOO_LARGE.errcode,
                            OfdErrorType.CONVERT_PNG_TOO_LARGE.getDescription()));
        }
        // pdfFlag false makes offsetY advance after each rendered page, so svgHeight is the last
        // offsetY returned for the selected pages.
        Map<String, Object> svgMap = ofdToSvgMap(fileBytes, false, pageNo);
        String svgStr = (String)svgMap.get("svgStr");
        // readOfdDataToSvg stores width and height as boxed Float values, so these casts just
        // unbox them.
        float svgWidth = (float)svgMap.get("svgWidth");
        float svgHeight = (float)svgMap.get("svgHeight");

        byte[] svgBytes = svgStr.getBytes(StandardCharsets.UTF_8);

        // Both sides go from millimetres to pixels through SvgUtil.getPxByMM and are then scaled,
        // so at zoom 2 the image is twice the pixel size getPxByMM gives for the page.
        byte[] imageBytes = SVGConversionUtil.convertSvgBytes2Image(svgBytes, SvgUtil.getPxByMM(svgWidth) * zoomScale,
                SvgUtil.getPxByMM(svgHeight) * zoomScale, imageType);

        LOGGER.info("ofd转图片耗时{}", System.currentTimeMillis() - start);
        return imageBytes;
    }

    /**
     * Builds the SVG with pdfFlag true, so offsetY is never advanced and every selected page sits
     * at vertical offset 0 in its own closed svg element; turning these into several images, and
     * what strFlag selects, is done by SVGConversionUtil.
     */
    public static List<Object> convertToMultImage(byte[] fileBytes, float zoomScale, boolean strFlag, int imageType,
            int pageNo) {
        String svgStr = ofdToSvgStr(fileBytes, true, pageNo);
        return SVGConversionUtil.convertSvgBytes2MulImage(svgStr, zoomScale, strFlag, imageType);
    }

    /**
     * ofd转pdf
     *
     * @param fileBytes ofd文件字节流
     * @return 返回pdf字节流
     */
    public static byte[] convertToPdf(byte[] fileBytes) {

        try {
            // pdfFlag true keeps each page at offset 0, unlike convertToSvg, and PAGE_NO_ALL
            // selects every page.
            String svgStr = ofdToSvgStr(fileBytes, true, OfdConstants.PAGE_NO_ALL);
            return SVGConversionUtil.convertSvgStr2Pdf(svgStr);
        } catch (Exception e) {
            // Any failure, from decompression through PDF writing, is logged with its message and
            // rethrown as a CONVERT_PDF_ERROR KDException; only the message reaches the log.
            LOGGER.error(OfdErrorType.CONVERT_PDF_ERROR + ":" + e.getMessage());
            throw new KDException(
                    new ErrorCode(OfdErrorType.CONVERT_PDF_ERROR.errcode,
                            OfdErrorType.CONVERT_PDF_ERROR.getDescription()));
        }
    }

    /**
     * 未实现，始终返回null
     *
     * @param fileBytes ofd文件字节流
     * @return null
     */
    public static byte[] convertToPdfNew(byte[] fileBytes) {

        return null;

    }

    /**
     * ofd转svg
     *
     * @param fileBytes ofd文件字节流
     * @return 返回svg字符串
     */
    public static byte[] convertToSvg(byte[] fileBytes) {
        // pdfFlag false stacks all pages vertically in one root svg; the text is returned as UTF-8
        // bytes.
        return ofdToSvgStr(fileBytes, false, OfdConstants.PAGE_NO_ALL).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 读取ofd文件转成svg字符串
     *
     * @param fileBytes ofd文件字节流
     * @return 包含svg的字符串和宽高
     */
    private static Map<String, Object> ofdToSvgMap(byte[] fileBytes, boolean pdfFlag, int pageNo) {
        // start is taken once, so the second logged time is cumulative and includes the
        // decompression time shown by the first.
        long start = System.currentTimeMillis();
        // Every later lookup in this class uses keys built from the entry paths of this
        // decompressed map.
        Map<String, byte[]> ofdFileMap = CompressHelper.decompress(fileBytes);
        LOGGER.info("ofd转svg耗时1-{}", System.currentTimeMillis() - start);
        Map<String, Object> map = readOfdDataToSvg(ofdFileMap, pdfFlag, pageNo);
        LOGGER.info("ofd转svg耗时2-{}", System.currentTimeMillis() - start);

        return map;
    }

    private static String ofdToSvgStr(byte[] fileBytes, boolean pdfFlag, int pageNo) {
        return (String)ofdToSvgMap(fileBytes, pdfFlag, pageNo).get("svgStr");
    }

    /**
     * 读取ofd文件转成svg字符串
     *
     * @param ofdFileMap ofd转换的Map 包含ofd文件内所有文件的字节流
     * @return 包含svg的字符串和宽高
     */
    private static Map<String, Object> readOfdDataToSvg(Map<String, byte[]> ofdFileMap, boolean pdfFlag, int pageNo) {
        // The root entry's DocRoot text names the document XML, and every other path is derived
        // from it.
        byte[] ofdMainByte = ofdFileMap.get(OfdConstants.NOTE_ROOT);
        // 获取ofd主体 document.xml 路径
        String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
        String signaturesPath = null;
        // A missing signatures entry is tolerated: the exception is only logged, signaturesPath
        // stays null, and no seal is drawn.
        try {
            signaturesPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_SIGNATURE_ROOT);
        } catch (Exception e) {
            LOGGER.info("签章数据不存在!");
        }

        // Document-relative names below are resolved by prefixing this directory of the document
        // XML.
        String docRootDirPath = OfdReadUtil.getLastDirPath(docRootPath).toString();
        // document.xml 字节流
        byte[] documentByte = ofdFileMap.get(docRootPath);
        Element documentEle = OfdReadUtil.getElementByByte(documentByte);

        Element commonDataEle = documentEle.element(OfdConstants.NOTE_DOC_COMMON);
        // 获取文档资源路径
        String documentResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_DOCUMENT_RES);

        // When DocumentRes is absent, elementText returns null and the concatenation ends in the
        // text "null", which getMultiMediaMap treats as having no resources.
        Map<String, Object> multiMediaMap = getMultiMediaMap(ofdFileMap, docRootDirPath + documentResPath);
        // 获取公共资源路径，不存在时使用文档资源
        String publicResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_PUBLIC_RES);
        if (StringUtils.isEmpty(publicResPath)) {
            publicResPath = documentResPath;
        }
        // Fonts and draw parameters come from PublicRes, or from DocumentRes when PublicRes is
        // empty; an entry missing from the archive gives an empty map.
        Map<String, String> fontFamilyMap = getFontFamilyByPublicRes(ofdFileMap.get(docRootDirPath + publicResPath));

        // The CommonData page area acts as the document default and is passed to SvgUtil for every
        // page as firstPageArea.
        Element element = commonDataEle.element(OfdConstants.NOTE_PAGE_PAGE_AREA);
        String firstPageArea = null;
        if (null != element) {
            firstPageArea = element.elementText(OfdConstants.NOTE_PAGE_PHYSICAL_BOX);
        }
        float width = OfdConstants.OFD_DEFAULT_WIDTH;
        // PhysicalBox reads "x y width height" and its third token becomes the width, e.g. "0 0
        // 210 140" gives 210; a zero or negative value keeps OFD_DEFAULT_WIDTH.
        if (firstPageArea != null) {
            String[] areaArr = firstPageArea.split(" ");

            float areaWidth = Float.parseFloat(areaArr[2]);
            if (areaWidth > 0) {
                width = areaWidth;
            }
        }

        // 页内容模板如果存在则优先读取模板中的内容，模板中差缺的内容则页的内容补充
        // 获取所有内容模板
        List<Element> tempEleList = commonDataEle.elements(OfdConstants.NOTE_TEMPLATE_PAGE);
        // Templates are indexed by ID here and matched per page by TemplateID.
        Map<String, Element> templateMap = getTempEleMap(tempEleList);
        // 获取页根节点
        Element pagesEle = documentEle.element(OfdConstants.NOTE_PAGES);
        // 获取所有页的集合
        List<Element> pageEleList = pagesEle.elements(OfdConstants.NOTE_PAGE);

        // 获取注释根节点
        Element annotationsEle = documentEle.element(OfdConstants.NOTE_ANNOTATIONS);
        // 获取所有页
        List<Element> annotationList = null;
        // The annotation index is optional: without it, or when its file is not in the archive,
        // annotationList stays null and no page gets annotations.
        if (annotationsEle != null) {
            // 注释所在路径
            String annotationPath = docRootDirPath + annotationsEle.getText();
            byte[] annotationBytes = ofdFileMap.get(annotationPath);

            if (annotationBytes != null) {
                Element annotationEle = OfdReadUtil.getElementByByte(annotationBytes);
                annotationList = annotationEle.elements(OfdConstants.NOTE_PAGE);
            }


        }

        // offsetY is the vertical position in millimetres at which the next page is drawn; it is
        // passed to getPageSvg, getSignSvgString and appendAnnotation, and at the end it becomes
        // the root height.
        float offsetY = 0f;
        // 创建svg缓存字符串
        StringBuilder contentBuffer = new StringBuilder();
        // 遍历所有页
        for (int i = 0; i < pageEleList.size(); i++) {

            // pageNo is a zero-based index into the Pages list; a value that matches no index
            // renders nothing and yields an empty root svg.
            if (pageNo == OfdConstants.PAGE_NO_ALL || pageNo == i) {

                // 读取 Page.xml 节点
                Element pageEle = OfdReadUtil.getElementByPath(ofdFileMap, pageEleList.get(i), docRootDirPath);

                String tempId = getTempEleIdByPage(pageEle);
                Element tempElePath = templateMap.get(tempId);
                // When the TemplateID finds nothing, the template at the page's own position is
                // used, e.g. page index 1 falls back to the second TemplatePage if there is one.
                if (i < tempEleList.size() && tempElePath == null) {
                    tempElePath = tempEleList.get(i);
                }
                Element tempEle = null;
                // 获取模板节点

                if (tempElePath != null) {
                    tempEle = OfdReadUtil.getElementByPath(ofdFileMap, tempElePath, docRootDirPath);
                }
                String signSvgString = null;
                // 获取签章svg
                if (i == 0 && !StringUtils.isEmpty(signaturesPath)) {
                    // The seal is drawn only for page index 0; offsetY changes only after a page
                    // finishes, so it is still 0 here.
                    signSvgString = getSignSvgString(ofdFileMap, signaturesPath, offsetY);
                }
                // 先读模板信息，如果模板信息缺失读页信息 模板信息附加到页的svg最前面
                Map<String, Object> svgMap = SvgUtil.getPageSvg(tempEle, firstPageArea, fontFamilyMap, null,
                        multiMediaMap, offsetY, i, signSvgString);
                // The buffer from the template pass is handed to the second getPageSvg call, which
                // appends the page's own content after the template content.
                StringBuilder svgBuffer = (StringBuilder)svgMap.get("svgBuffer");
                // 读页的svg，追加到模板的svg之后
                Map<String, Object> pageSvgMap = SvgUtil.getPageSvg(pageEle, firstPageArea, fontFamilyMap, svgBuffer,
                        multiMediaMap, offsetY, i, signSvgString);
                // An empty template map means no template was rendered, so the page's own map is
                // used; only in this case is width raised to the page's offsetX when that is
                // larger than the PhysicalBox width.
                if (svgMap.isEmpty()) {
                    svgMap = pageSvgMap;
                    svgBuffer = (StringBuilder)svgMap.get("svgBuffer");
                    float offsetX = (float)svgMap.get("offsetX");
                    if (offsetX > width) {
                        width = offsetX;
                    }
                }
                // 处理批注，按页ID取该页的批注
                String pageId = pageEleList.get(i).attributeValue("ID");
                // Only the first annotation entry whose PageID equals this page's ID is used; a
                // page without an ID matches an entry that also lacks PageID, since
                // StringUtils.equals treats two nulls as equal.
                Element annotationPageEle = annotationList == null ? null : annotationList.stream()
                        .filter(annotationPage -> StringUtils.equals(pageId, annotationPage.attributeValue("PageID")))
                        .findFirst().orElse(null);
                if (annotationPageEle != null) {
                    // The annotation file is looked up under a fixed Annots/ folder in the
                    // document directory plus the entry's FileLoc.
                    Element annotationEle = OfdReadUtil.getElementByPath(ofdFileMap, docRootDirPath + "Annots/"
                            + annotationPageEle.element("FileLoc").getText());
                    if (annotationEle != null) {
                        SvgUtil.appendAnnotation(annotationEle, fontFamilyMap, svgBuffer, multiMediaMap, offsetY);
                    }
                }
                // 闭合缓存
                svgBuffer.append("</svg>");
                // 输出的svg为多页拼接，需要获取page的偏移量
                if (!pdfFlag) {
                    // When a template was rendered, this offset comes from the template's map, not
                    // from the page pass.
                    offsetY = (float)svgMap.get("offsetY");
                }
                // 缓存每页的svg
                contentBuffer.append(svgBuffer);
            }

        }
        // 最终的svg是把所有页的svg整合到一个根节点内，通过偏移量区分
        StringBuilder pageBuffer = new StringBuilder("<svg ")
                .append(OfdConstants.SVG_XMLNS)
                .append(OfdConstants.SVG_VERSION);
        // The root takes the widest width seen and the final offsetY, both in millimetres; the
        // page svg elements are nested inside it.
        pageBuffer.append("width=\"").append(width).append("mm\" height=\"").append(offsetY).append("mm\">");
        pageBuffer.append(contentBuffer);
        pageBuffer.append("</svg>");
        // These three keys are the contract read by convertToImage and ofdToSvgStr.
        Map<String, Object> map = new HashMap<>();
        map.put("svgStr", pageBuffer.toString());
        map.put("svgWidth", width);
        map.put("svgHeight", offsetY);
        return map;
    }

    /**
     * 转换模板节点为Map
     *
     * @param tempEleList 模板节点集合
     * @return 模板
     */
    private static Map<String, Element> getTempEleMap(List<Element> tempEleList) {
        // If two templates share an ID the later one wins; a template without an ID is stored
        // under the null key, which a page lacking a Template child would then look up.
        Map<String, Element> templateMap = new HashMap<>(tempEleList.size());
        for (Element templateEle : tempEleList) {
            templateMap.put(templateEle.attributeValue("ID"), templateEle);
        }
        return templateMap;
    }

    /**
     * 获取页面绑定的模板id
     *
     * @param pageEle page页
     * @return 模板id
     */
    private static String getTempEleIdByPage(Element pageEle) {
        // Null is returned when the page has no Template child, which sends the caller to its
        // position-based fallback.
        String tempEleId = null;
        Element templateEle = pageEle.element("Template");
        if (templateEle != null) {
            tempEleId = templateEle.attributeValue("TemplateID");
        }
        return tempEleId;
    }

    /**
     * 读取字体 并获取默认或指定的线条 线宽 填充样式为下一步使用做准备
     *
     * @param fileBytes 公共资源字节流
     * @return 字体库
     */
    private static Map<String, String> getFontFamilyByPublicRes(byte[] fileBytes) {

        // One map holds both kinds of data: draw-parameter line widths and colours under prefixed
        // keys, and font IDs mapped to family names under the bare ID.
        Map<String, String> map = new HashMap<>();
        if (fileBytes == null || fileBytes.length == 0) {
            return map;
        }

        // 将文件转为节点对象
        Element publicResEle = OfdReadUtil.getElementByByte(fileBytes);

        Element drawParamsEle = publicResEle.element(OfdConstants.NOTE_DRAWPARAMS);
        if (drawParamsEle != null) {
            List<Element> drawEleList = drawParamsEle.elements(OfdConstants.NOTE_DRAWPARAM);
            if (drawEleList != null && !drawEleList.isEmpty()) {
                for (Element drawEle : drawEleList) {
                    if (drawEle != null) {
                        String drawId = drawEle.attributeValue("ID");
                        String lineWidth = drawEle.attributeValue("LineWidth");
                        if (!StringUtils.isEmpty(lineWidth)) {
                            map.put(OfdConstants.LINE_WIDTH_PRE + drawId, lineWidth);
                        }
                        Element fillColorEle = drawEle.element("FillColor");
                        if (fillColorEle != null) {
                            // Only one colour is kept per draw parameter: FillColor wins, and
                            // StrokeColor is read only when FillColor is absent.
                            setDrawParamsColor(drawEle, fillColorEle, map);
                        } else {
                            Element strokeColorEle = drawEle.element("StrokeColor");
                            setDrawParamsColor(drawEle, strokeColorEle, map);
                        }
                    }
                }
            }
        }
        Element fontsEle = publicResEle.element(OfdConstants.NOTE_FONTS);
        // 获取字体列表
        if (fontsEle != null) {
            List<Element> fontEleList = fontsEle.elements(OfdConstants.NOTE_FONT);
            // 遍历字体
            for (Element fontEle : fontEleList) {
                // 获取字体样式name
                String fontFamilyName = fontEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_FAMILY_NAME);
                // FamilyName is preferred and FontName is the fallback; the font is stored even
                // when both are empty, with a null family.
                if (StrUtil.isEmpty(fontFamilyName)) {
                    fontFamilyName = fontEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_FONT_NAME);
                }
                if (OfdConstants.FONT_FAMILY_KAITI_PY.equals(fontFamilyName)) {
                    fontFamilyName = OfdConstants.FONT_FAMILY_KAITI;
                }
                // The known regular and song font names are replaced inside the name with their
                // family equivalents before caching.
                if (!StrUtil.isEmpty(fontFamilyName)) {
                    fontFamilyName = fontFamilyName.replace(OfdConstants.FONT_NAME_KAITI, OfdConstants.FONT_FAMILY_KAITI);
                    fontFamilyName = fontFamilyName.replace(OfdConstants.FONT_NAME_SONGTI, OfdConstants.FONT_FAMILY_SONGTI);
                }
                // 以字体ID为key缓存字体样式
                map.put(fontEle.attributeValue("ID"), fontFamilyName);
            }
        }
        return map;
    }

    /**
     * 获取线条颜色
     *
     * @param drawEle 线条属性
     * @param colorEle 颜色
     * @param map 线条属性集合
     */
    private static void setDrawParamsColor(Element drawEle, Element colorEle, Map<String, String> map) {
        // A missing colour element or an empty Value adds nothing, so that draw parameter keeps no
        // colour entry.
        if (colorEle != null) {
            String fillColor = colorEle.attributeValue("Value");
            if (!StrUtil.isEmpty(fillColor)) {
                String colorId = drawEle.attributeValue("ID");
                map.put(OfdConstants.LINE_COLOR_PRE + colorId, fillColor);
            }
        }
    }

    /**
     * 获取资源信息 图片等
     *
     * @param ofdFileMap ofd文件集合
     * @param documentResPath 文档资源路径
     * @return 图片等字符串
     */
    private static Map<String, Object> getMultiMediaMap(Map<String, byte[]> ofdFileMap, String documentResPath) {

        Map<String, Object> multiMediaMap = new HashMap<>();
        // The "null" suffix catches a path built from a missing DocumentRes, as described where
        // this is called.
        if (StringUtils.isEmpty(documentResPath) || documentResPath.endsWith("null")) {
            return multiMediaMap;
        }
        // 将文档资源xml 转成字节流
        byte[] docResByte = ofdFileMap.get(documentResPath);

        // 将文件转为节点对象
        Element docResEle = OfdReadUtil.getElementByByte(docResByte);
        // 获取基地址"BaseLoc"
        String baseLoc = docResEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
        // A non-empty BaseLoc gets a trailing slash so media file names can be appended directly;
        // otherwise media sit beside the resource file.
        if (!StringUtils.isEmpty(baseLoc)) {
            baseLoc = baseLoc + "/";
        } else {
            baseLoc = "";
        }
        // 获取多媒体根节点
        Element multiMediasEle = docResEle.element(OfdConstants.NOTE_MULTI_MEDIAS);
        List<Element> multiMediaList = multiMediasEle == null ? null : multiMediasEle.elements(OfdConstants.NOTE_MULTI_MEDIA);

        if (multiMediaList != null && !multiMediaList.isEmpty()) {
            // Media paths are the resource file's directory plus BaseLoc, e.g. a resource file in
            // a Doc folder with BaseLoc "Res" gives that folder followed by "Res/".
            String documentResDirPath = OfdReadUtil.getLastDirPath(documentResPath).append(baseLoc).toString();
            multiMediaMap = getMultiMediaMap(multiMediaList, documentResDirPath, ofdFileMap);
        }
        return multiMediaMap;
    }

    /**
     * 获取图片信息
     *
     * @param multiMediaList 多媒体节点集合
     * @param documentResPath 路径
     * @param ofdFileMap 文件集合
     * @return 图片
     */
    private static Map<String, Object> getMultiMediaMap(List<Element> multiMediaList, String documentResPath,
            Map<String, byte[]> ofdFileMap) {
        // Each media ID gives two entries: the ID maps to its file name and ID + "_BYTE" to its
        // bytes, which are null when the archive has no such entry.
        Map<String, Object> multiMediaMap = new HashMap<>(8);
        for (Element multiMediaEle : multiMediaList) {
            // 注意：这里的图片注册信息和页内的图片引用信息对应
            String fileName = multiMediaEle.elementText(OfdConstants.NOTE_MEDIA_FILE);
            String idStr = multiMediaEle.attributeValue("ID");
            multiMediaMap.put(idStr, fileName);
            multiMediaMap.put(idStr + "_BYTE", ofdFileMap.get(documentResPath + fileName));
        }
        return multiMediaMap;
    }

    /**
     * 获取签章svg
     *
     * @param ofdFileMap ofd文件集合
     * @param signaturesPath 签章文件路径
     * @param offsetY page页偏移量
     * @return 签章svg
     */
    private static String getSignSvgString(Map<String, byte[]> ofdFileMap, String signaturesPath, float offsetY) {

        // Any failure while reading the seal becomes a READ_SIGN_PIC_ERROR KDException, which is
        // not caught by readOfdDataToSvg, so it aborts the whole conversion.
        try {
            // 获取 Signatures 根节点
            Element signaturesEle = OfdReadUtil.getElementByPath(ofdFileMap, signaturesPath);
            if (signaturesEle == null) {
                return null;
            }
            String signPic = null;
            // 获取第一个 Signature 节点
            Element signaturePathEle = signaturesEle.element(OfdConstants.NOTE_SIGNATURE);
            // Only the first Signature element is read; its BaseLoc is resolved against the
            // directory of the signatures file.
            String signaturePath = signaturePathEle.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
            signaturePath = OfdReadUtil.getDirPath(signaturePath, signaturesPath);
            // 获取当前 Signature 节点
            Element signatureEle = OfdReadUtil.getElementByPath(ofdFileMap, signaturePath);
            // 获取 SignedInfo 节点
            Element signedInfoEle = signatureEle.element(OfdConstants.NOTE_SIGNATURE_SIGNED_INFO);

            Element stampAnnotEle = signedInfoEle.element(OfdConstants.NOTE_STAMP_ANNOT);
            // Without a StampAnnot the method returns null and page index 0 is drawn with no seal.
            if (stampAnnotEle != null) {
                // 获取印章的位置和大小
                String signBoundary = stampAnnotEle.attributeValue(OfdConstants.NOTE_STAMP_BOUNDARY);
                // 获取SignedValue 字节流
                String signedValuePath = signatureEle.elementText(OfdConstants.NOTE_SIGNATURE_SIGNED_VALUE);
                // SignedValue is resolved against the Signature file's directory, not the
                // signatures file's.
                signedValuePath = OfdReadUtil.getDirPath(signedValuePath, signaturePath);
                byte[] signedValueByte = OfdReadUtil.getByteByPath(ofdFileMap, signedValuePath);
                signPic = getSignPic(signedValueByte, signBoundary, offsetY);
            }
            return signPic;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.READ_SIGN_PIC_ERROR + ":" + e.getMessage());
            throw new KDException(
                    new ErrorCode(OfdErrorType.READ_SIGN_PIC_ERROR.errcode,
                            OfdErrorType.READ_SIGN_PIC_ERROR.getDescription()));
        }

    }

    /**
     * 获取签章信息
     *
     * @param signFileByte 签名字节流
     * @param signBoundary 印章的位置和大小
     * @param offsetY page页偏移量
     * @return 签章信息
     * @throws IOException io异常
     */
    private static String getSignPic(byte[] signFileByte, String signBoundary, float offsetY) throws IOException {
        // 签章节点的 SignedValue节点
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signFileByte);
        // Only the first ASN.1 object in the stream is parsed; its primitive must be a sequence,
        // or the cast throws.
        ASN1StreamParser asn1StreamParser = new ASN1StreamParser(inputStream);
        ASN1Encodable asn1Encodable = asn1StreamParser.readObject();
        ASN1Sequence asn1Sequence = (ASN1Sequence)asn1Encodable.toASN1Primitive();
        // The nesting is fixed: element 0 of the outer sequence, then its element 1, then that
        // element's element 0, then element 3 gives the picture sequence of type and data; a
        // different layout fails on a cast or an index.
        ASN1Sequence sealInfoSeq = (ASN1Sequence)asn1Sequence.getObjectAt(0);

        ASN1Sequence asnSealSequence = (ASN1Sequence)sealInfoSeq.getObjectAt(1);
        ASN1Sequence sealPicSeq = (ASN1Sequence)((ASN1Sequence)asnSealSequence.getObjectAt(0)).getObjectAt(3);
        String picType = sealPicSeq.getObjectAt(0).toString();

        byte[] picBytes = ((DEROctetString)sealPicSeq.getObjectAt(1)).getOctets();
        String contentStr;
        // An embedded OFD seal is rendered as vector SVG text and paths; any other picture type is
        // converted to PNG and embedded as an image.
        if (OfdConstants.FILE_TYPE_OFD.equals(picType)) {
            contentStr = getSignOfdBuffer(picBytes, signBoundary);
        } else {
            picBytes = imageToPng(picBytes);
            contentStr = getSignPicBuffer(picBytes, signBoundary, offsetY);
        }
        return contentStr;
    }

    /**
     * 将图片类型转换为PNG.
     *
     * @param picBytes 图片字节数组
     * @throws IOException io异常
     */
    public static byte[] imageToPng(byte[] picBytes) throws IOException {
        // ImageIO.read returns null for a format it cannot decode, and ImageIO.write then throws,
        // which getSignSvgString reports as READ_SIGN_PIC_ERROR.
        BufferedImage input = ImageIO.read(new ByteArrayInputStream(picBytes));

        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            ImageIO.write(input, OfdConstants.FILE_TYPE_PNG, outputStream);
            picBytes = outputStream.toByteArray();
        }

        return picBytes;
    }

    /**
     * 签章ofd文件
     *
     * @param picBytes 字节数组
     * @param signBoundary 签章大小
     * @return 签章ofd数据
     */
    private static String getSignOfdBuffer(byte[] picBytes, String signBoundary) {
        // Boundary is "x y width height" in millimetres; with fewer than four tokens, width and
        // height stay 0, which makes the zoom below 0.
        String[] signBoundaryArr = signBoundary.split(" ");
        float pageOffsetX = Float.parseFloat(signBoundaryArr[0]);
        float pageOffsetY = Float.parseFloat(signBoundaryArr[1]);
        float width = 0;
        float height = 0;
        if (signBoundaryArr.length == 4) {
            width = Float.parseFloat(signBoundaryArr[2]);
            height = Float.parseFloat(signBoundaryArr[3]);
        }
        // 解压签章ofd文件
        Map<String, byte[]> signOfdMap = CompressHelper.decompress(picBytes);
        // The seal is itself an OFD package, read through the same root-to-document steps as the
        // outer file.
        byte[] ofdMainByte = signOfdMap.get(OfdConstants.NOTE_ROOT);
        // 获取ofd主体 document.xml 路径
        String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
        String docRootDirPath = OfdReadUtil.getLastDirPath(docRootPath).toString();
        // document.xml 字节流
        byte[] documentByte = signOfdMap.get(docRootPath);
        Element documentEle = OfdReadUtil.getElementByByte(documentByte);
        Element commonDataEle = documentEle.element(OfdConstants.NOTE_DOC_COMMON);

        // Unlike the outer document there is no DocumentRes fallback here, so a missing PublicRes
        // leads to an empty style map.
        String publicResPath = commonDataEle.elementText(OfdConstants.NOTE_DOC_PUBLIC_RES);
        Map<String, String> fontFamilyMap = getFontFamilyByPublicRes(signOfdMap.get(docRootDirPath + publicResPath));
        // 获取页根节点
        Element pagesEle = documentEle.element(OfdConstants.NOTE_PAGES);
        // 获取所有页的集合
        List<Element> pageEleList = pagesEle.elements(OfdConstants.NOTE_PAGE);
        // 创建svg缓存字符串
        StringBuilder contentBuffer = new StringBuilder();
        for (int i = 0; i < pageEleList.size(); i++) {
            Element pageEle = OfdReadUtil.getElementByPath(signOfdMap, pageEleList.get(i), docRootDirPath);
            // A page's own Area is preferred over the CommonData page area; if neither exists, the
            // next line fails and surfaces as READ_SIGN_PIC_ERROR.
            Element areaEle = pageEle.element("Area");
            if (areaEle == null) {
                areaEle = commonDataEle.element(OfdConstants.NOTE_PAGE_PAGE_AREA);
            }
            String physicalText = areaEle.elementText("PhysicalBox");
            float zoomX = 1f;
            float zoomY = 1f;
            // 如果签名区域存在则设置放大倍数
            if (!StrUtil.isEmpty(physicalText)) {
                // Zoom fits the seal page into the boundary, e.g. a boundary of 40 by 40 and a
                // PhysicalBox "0 0 80 80" give zoomX = zoomY = 0.5.
                String[] physicalArr = physicalText.split(" ");
                zoomX = width / Float.parseFloat(physicalArr[2]);
                zoomY = height / Float.parseFloat(physicalArr[3]);
            }
            // 获取页内容
            Element contentEle = pageEle.element("Content");
            List<Element> layerEleList = contentEle.elements("Layer");

            // Within each layer the order is direct text, then block text, then direct paths, then
            // block paths, so paths paint over text in the SVG.
            for (Element layerEle : layerEleList) {
                Element pageBlockEle = layerEle.element("PageBlock");
                String drawParamId = layerEle.attributeValue("DrawParam");
                List<Element> blockTextEleList = null;
                List<Element> blockPathEleList = null;
                if (pageBlockEle != null) {
                    blockTextEleList = pageBlockEle.elements("TextObject");
                    blockPathEleList = pageBlockEle.elements("PathObject");
                }
                List<Element> textEleList = layerEle.elements("TextObject");
                if (textEleList != null && !textEleList.isEmpty()) {
                    SvgUtil.getSvgTextByList(textEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX,
                            pageOffsetY, zoomX, zoomY);
                }
                if (blockTextEleList != null && !blockTextEleList.isEmpty()) {
                    SvgUtil.getSvgTextByList(blockTextEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX,
                            pageOffsetY, zoomX, zoomY);
                }
                List<Element> pathObjectEleList = layerEle.elements("PathObject");
                if (pathObjectEleList != null && !pathObjectEleList.isEmpty()) {
                    SvgUtil.getSvgLineByList(pathObjectEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX,
                            pageOffsetY, zoomX, zoomY);
                }
                if (blockPathEleList != null && !blockPathEleList.isEmpty()) {
                    SvgUtil.getSvgLineByList(blockPathEleList, fontFamilyMap, contentBuffer, drawParamId, pageOffsetX,
                            pageOffsetY, zoomX, zoomY);
                }
            }
        }
        // The markup has no enclosing element, and the page offsetY is not added; at the only call
        // site page index 0 is being drawn, where that offset is 0.
        return contentBuffer.toString();
    }

    /**
     * 将印章图片转成svg节点
     *
     * @param picBytes 签章图片
     * @param signBoundary 签章大小
     * @param offsetY page页偏移量
     * @return 签章图片节点
     */
    private static String getSignPicBuffer(byte[] picBytes, String signBoundary, float offsetY) {
        // Null bytes give a null seal string, so the page is drawn without a seal.
        if (picBytes == null) {
            return null;
        }
        String picBase64Str = Base64.getEncoder().encodeToString(picBytes);
        // All four boundary tokens are required here; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        String[] signBoundaryArr = signBoundary.split(" ");
        float pageOffsetX = Float.parseFloat(signBoundaryArr[0]);
        float pageOffsetY = Float.parseFloat(signBoundaryArr[1]);
        float signWidth = Float.parseFloat(signBoundaryArr[2]);
        float signHeight = Float.parseFloat(signBoundaryArr[3]);
        StringBuilder contentBuffer = new StringBuilder();
        contentBuffer.append("<image x=\"").append(pageOffsetX).append("mm\" ");
        // The seal's y is the page offset plus the boundary y, e.g. offset 0 and boundary y 20
        // give 20mm.
        contentBuffer.append("y=\"").append(offsetY + pageOffsetY).append("mm\" ");
        contentBuffer.append("width=\"").append(signWidth).append("mm\" ");
        contentBuffer.append("height=\"").append(signHeight).append("mm\" xlink:href=\"data:image/png;base64,");
        // Line breaks are stripped so the base64 data stays on one attribute line.
        contentBuffer.append(picBase64Str.replaceAll("\r", "").replaceAll("\n", ""));
        contentBuffer.append("\"/>");
        return contentBuffer.toString();
    }
}
