/*
 * Converts a wrapper XML document whose root holds one or more child svg elements, one per page,
 * into page images (PNG, JPEG or TIFF) or into one merged PDF. svgSplit cuts out each child svg
 * and gives it its own namespace and version attributes. The image path reads each page's
 * millimetre size, scales it, turns it into pixels and hands it to convert2Image. The PDF path
 * renders each page to a one-page PDF through convert2Pdf and copies those pages into a single
 * document with PdfCopy. Every failure is logged and rethrown as a KDException carrying an
 * OfdErrorType code.
 */
package kd.imc.rim.file.utils.ofd;

import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.Base64Util;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.rim.file.utils.XmlUtil;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.apache.fop.svg.PDFTranscoder;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SVGConversionUtil {
    /**
     * Shared by every catch block, which logs the cause here before throwing a KDException that
     * carries only an error code and description.
     */
    private final static Log LOGGER = LogFactory.getLog(SVGConversionUtil.class);

    /**
     * @param svgStr svg字符串
     * @return java.util.List<java.lang.String>
     * @description svg字符串拆分，返回 List
     */
    public static List<String> svgSplit(String svgStr) throws Exception {
        List<String> strList = new ArrayList<String>(8);

        Document svgDocument = XmlUtil.loadXML(svgStr);
        Element rootElement = svgDocument.getRootElement();
        // Only direct children named svg are taken, in document order. A root with no such child
        // gives an empty list, so the callers produce no pages.
        List<Element> elementList = rootElement.elements("svg");
        for (int i = 0; i < elementList.size(); i++) {
            Element elementI = elementList.get(i);
            // Serialized alone, the fragment would lose the namespaces declared on the wrapper
            // root. Adding them here lets each string parse as a self-contained SVG document.
            elementI.addAttribute("xmlns", "http://www.w3.org/2000/svg");
            elementI.addAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            elementI.addAttribute("version", "1.1");
            // asXML serializes just this element and its subtree, so each list entry is exactly
            // one page.
            strList.add(elementI.asXML());
        }
        return strList;
    }

    /**
     * @param svgStr     svg字符串
     * @param zoomScale  缩放尺寸
     * @param strFlag    返回类型，true：字符串类型，false：字节数组类型
     * @param imageType  1:PNG,2:JPG,3:TIF
     * @return java.util.List<java.lang.Object>
     * @description svg字符串转图像，分页面转换图像
     */
    public static List<Object> convertSvgBytes2MulImage(String svgStr, float zoomScale, boolean strFlag, int imageType) {
        // Errors from splitting or parsing are wrapped here. So is the KDException thrown by the
        // inner catch, which is caught again and rethrown with the same code.
        try {
            List<Object> imageList = new ArrayList<>();
            List<String> svgList = svgSplit(svgStr);
            for (int i = 0; i < svgList.size(); i++) {
                // 读取svg字符串
                String svgElementStr = svgList.get(i);
                Document document = DocumentHelper.parseText(svgElementStr);

                // Both attributes must exist, or replace throws a NullPointerException and the
                // call ends in CONVERT_PNG_ERROR. Only the text "mm" is stripped, so "210mm"
                // becomes "210" and any other unit makes parseFloat fail.
                String widthStr = document.getRootElement().attributeValue("width").replace("mm", "");
                String heightStr = document.getRootElement().attributeValue("height").replace("mm", "");

                // zoomScale applies to millimetres before the pixel conversion. For example, a
                // width of 210 with a scale of 2 passes 420 mm to SvgUtil.getPxByMM.
                float width = SvgUtil.getPxByMM(Float.parseFloat(widthStr) * zoomScale);
                float height = SvgUtil.getPxByMM(Float.parseFloat(heightStr) * zoomScale);

                // 将 document 转为 byte 对象
                byte[] svgIBytes = XmlUtil.toByteArray(document);

                // Each page gets fresh streams, so one page's bytes never carry over into the next
                // page's result.
                try (InputStream in = new ByteArrayInputStream(svgIBytes)) {
                    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                        byte[] imageBytes = convert2Image(in, byteArrayOutputStream, width, height, imageType);
                        // strFlag fixes the element type of the whole list: every entry is a
                        // Base64 string when it is true, or a byte array when it is false.
                        if (strFlag) {
                            imageList.add(Base64Util.base64encoder(imageBytes));
                        } else {
                            imageList.add(imageBytes);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.getDescription(), e);
                    throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_ERROR.errcode, OfdErrorType.CONVERT_PNG_ERROR.getDescription()));
                }
            }
            return imageList;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_ERROR.errcode, OfdErrorType.CONVERT_PNG_ERROR.getDescription()));
        }
   }

    /**
     * @param imageType  1:PNG,2:JPG,3:TIF
     * @return org.apache.batik.transcoder.Transcoder
     * @description 配置图像转换类型
     */
     private static Transcoder getTranscoderByType(int imageType) {
        Transcoder transcoder;
        // A value that matches neither the JPEG nor the TIFF constant, including any unknown code,
        // falls through to the PNG default.
        switch (imageType) {
            case OfdConstants.IMAGE_TYPE_JPEG:
                transcoder = new JPEGTranscoder();
                break;
            case OfdConstants.IMAGE_TYPE_TIFF:
                transcoder = new TIFFTranscoder();
                break;
            default:
                transcoder = new PNGTranscoder();
        }
         return transcoder;
    }

    /**
     * @param svgBytes   svg字节数组
     * @param width      缩放后的宽度
     * @param height     缩放后的高度
     * @param imageType  1:PNG,2:JPG,3:TIF
     * @return byte[]    图像字节数组
     * @description svg字节数组转图像字节数组
     */
    public static byte[] convertSvgBytes2Image(byte[] svgBytes, float width, float height, int imageType) {
        // Unlike convertSvgBytes2MulImage, no millimetre conversion happens here: width and height
        // go straight to convert2Image as pixels before its doubling.
        try (InputStream in = new ByteArrayInputStream(svgBytes)) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                return convert2Image(in, byteArrayOutputStream, width, height, imageType);
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_ERROR.errcode, OfdErrorType.CONVERT_PNG_ERROR.getDescription()));
        }
    }

    /**
     * @param in SVG输入流。
     * @param out 图像输出流（字节数组流，非压缩的）
     * @param width 图像宽度
     * @param height 图像高度
     * @param imageType  1:PNG,2:JPG,3:TIF
     * @return byte[]  转换之后的图像字节数组
     * @throws TranscoderException
     * @description 底层转换方法
     */
    public static byte[] convert2Image(InputStream in, ByteArrayOutputStream out, float width, float height, int imageType) throws TranscoderException {
        // 配置图像转换类型
        Transcoder transcoder = getTranscoderByType(imageType);
        // 输入流设置
        TranscoderInput input = new TranscoderInput(in);
        // 输出流设置
        TranscoderOutput output = new TranscoderOutput(out);

        // 像素总数超出 int 范围时拒绝转换
        float size = width * height;
        // The check uses the undoubled size, but the output is rendered at twice each side, so it
        // holds four times as many pixels. For example, 50000 x 50000 gives 2.5e9, which exceeds
        // 2147483647 and is rejected before any rendering.
        if (size > Integer.MAX_VALUE) {
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_TOO_LARGE.errcode, OfdErrorType.CONVERT_PNG_TOO_LARGE.getDescription()));
        }

        // 图像宽度设置
        transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, width * 2.0f);
        // 图像高度设置
        transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, height * 2.0f);
        // 设置 图像背景色为 白色
        transcoder.addTranscodingHint(PNGTranscoder.KEY_BACKGROUND_COLOR, Color.WHITE);

        // Running out of heap during rendering is reported as CONVERT_PNG_TOO_LARGE, the same code
        // as the size guard, instead of propagating as an Error.
        try {
            // 转换 svg | 异常：java.lang.OutOfMemoryError: Java heap space
            transcoder.transcode(input, output);
        } catch (OutOfMemoryError outOfMemoryError) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), outOfMemoryError);
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_TOO_LARGE.errcode, OfdErrorType.CONVERT_PNG_TOO_LARGE.getDescription()));
        }

        // Returns everything in out. A caller that passes a non-empty stream gets those earlier
        // bytes in front of the image.
        return out.toByteArray();
    }

    /**
     * @param svgStr  字符串
     * @return byte[]  转换之后的 pdf字节数组
     * @description svg多页字符串转换-多页合成pdf字节数组
     */
    public static byte[] convertSvgStr2Pdf(String svgStr) {
        // bos receives the merged PDF written by PdfCopy and is closed after the bytes are read.
        try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // svg字符串拆分
            List<String> svgList = svgSplit(svgStr);

            // 实例化 Document对象
            com.lowagie.text.Document doc = new com.lowagie.text.Document();

            // 实例化 Pdf复制对象
            PdfCopy pdfCopy = new PdfCopy(doc, bos);
            // 开启完全压缩
            pdfCopy.setFullCompression();

            // 打开 Document对象
            doc.open();

            // 逐页输出
            for (int i = 0; i < svgList.size(); i++) {
                // 读取svg字符串
                String svgElementStr = svgList.get(i);
                Document document = DocumentHelper.parseText(svgElementStr);

                // 将 document 转为 byte 对象
                byte[] svgIBytes = XmlUtil.toByteArray(document);

                // svg单页输出pdf对象
                byte[] pdfIBytes = SVGConversionUtil.convertSvgBytes2Pdf(svgIBytes);
                // 读取单页pdf
                PdfReader pdfReader = new PdfReader(pdfIBytes);
                // 导入pdf的第一页
                PdfImportedPage impPage = pdfCopy.getImportedPage(pdfReader, 1);

                // 添加页面
                pdfCopy.addPage(impPage);
            }

            // 关闭Document
            doc.close();
            return bos.toByteArray();
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_ERROR.errcode, OfdErrorType.CONVERT_PNG_ERROR.getDescription()));
        }
    }

    /**
     * @param svgBytes  svg 字节数组
     * @return byte[]  转换之后的 pdf字节数组
     * @description svg 字节数组转换
     */
    public static byte[] convertSvgBytes2Pdf(byte[] svgBytes) {
        // Same wrapping as convertSvgBytes2Image: any failure, including a TranscoderException,
        // becomes CONVERT_PNG_ERROR.
        try (InputStream in = new ByteArrayInputStream(svgBytes)) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                return convert2Pdf(in, byteArrayOutputStream);
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
            throw new KDException(new ErrorCode(OfdErrorType.CONVERT_PNG_ERROR.errcode, OfdErrorType.CONVERT_PNG_ERROR.getDescription()));
        }

    }

    /**
     * @param in SVG输入流。
     * @param out pdf输出流（字节数组流，非压缩的）
     * @return byte[]  转换之后的 pdf字节数组
     * @throws TranscoderException
     * @description 底层转换方法
     */
    public static byte[] convert2Pdf(InputStream in, ByteArrayOutputStream out) throws TranscoderException {
        // 配置图像转换类型为 pdf
        Transcoder transcoder = new PDFTranscoder();

        // 输入流设置
        TranscoderInput input = new TranscoderInput(in);
        // 输出流设置
        TranscoderOutput output = new TranscoderOutput(out);

        // 转换 svg
        transcoder.transcode(input, output);
        // As in convert2Image, the result includes anything already in out.
        return out.toByteArray();
    }

}
