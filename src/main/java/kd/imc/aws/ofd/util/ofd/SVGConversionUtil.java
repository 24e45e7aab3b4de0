/*
 * Turns SVG text holding several page-level svg elements into raster images through Apache Batik.
 * svgSplit cuts the document into standalone per-page SVG strings. convertSvgBytes2MulImage sizes
 * each page from its millimetre width, height and the zoom scale. convert2Image picks a PNG, JPEG
 * or TIFF transcoder and writes the image into the caller's output stream. Failures surface as
 * ConvertException carrying an OfdErrorType, and oversized output is reported as
 * CONVERT_PNG_TOO_LARGE.
 */
package kd.imc.aws.ofd.util.ofd;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ConvertException;
import kd.imc.aws.ofd.util.Base64Util;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.utils.XmlUtil;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * SVG转换工具类
 */
public class SVGConversionUtil {

    private static Log LOGGER = LogFactory.getLog(SVGConversionUtil.class);

    public static List<String> svgSplit(String svgStr) throws Exception {
        Document svgDocument = XmlUtil.loadXML(svgStr);
        Element rootElement = svgDocument.getRootElement();
        // Only direct svg children of the root are taken, one per page; the root itself is never
        // converted, and no such children gives an empty list.
        List<Element> elementList = rootElement.elements("svg");
        List<String> strList = new ArrayList<>(elementList.size());
        for (int i = 0; i < elementList.size(); i++) {
            Element elementI = elementList.get(i);

            // The namespace and version attributes let each detached element parse and transcode
            // as a standalone SVG document.
            elementI.addAttribute("xmlns", "http://www.w3.org/2000/svg");
            elementI.addAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            elementI.addAttribute("version", "1.1");
            strList.add(elementI.asXML());
        }
        return strList;

    }


    /**
     * SVG字符串转换为多页图片对象列表
     *
     * @param svgStr     SVG字符串
     * @param zoomScale  缩放倍数
     * @param strFlag    true:字符串 false:字节数组
     * @param imageType  1 ：png; 2: jpeg; 3: tiff;
     * @return
     */
    public static List<Object> convertSvgBytes2MulImage(String svgStr, float zoomScale, boolean strFlag, int imageType) {
        try {
            List imageList = new ArrayList<>();
            List<String> svgList = svgSplit(svgStr);
            for (int i = 0; i < svgList.size(); i++) {
                String svgElementStr = svgList.get(i);
                Document document = DocumentHelper.parseText(svgElementStr);
                // Width and height must be present, with an optional "mm" suffix; a missing
                // attribute or non-numeric value ends in ConvertException CONVERT_PNG_ERROR
                // through the outer catch. For example, width "210mm" at zoomScale 2 passes 420 to
                // SvgUtil.getPxByMM.
                String widthStr = document.getRootElement().attributeValue("width").replace("mm", "");
                String heightStr = document.getRootElement().attributeValue("height").replace("mm", "");
                float width = SvgUtil.getPxByMM(Float.parseFloat(widthStr) * zoomScale);
                float height = SvgUtil.getPxByMM(Float.parseFloat(heightStr) * zoomScale);
                byte[] svgIBytes = XmlUtil.toByteArray(document);
                try (InputStream in = new ByteArrayInputStream(svgIBytes);
                     ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    byte[] imageBytes = convert2Image(in, byteArrayOutputStream, width, height, imageType);
                    // With strFlag true the element is a Base64 string, otherwise the raw bytes,
                    // so the list's element type depends on the flag.
                    if (strFlag) {
                        imageList.add(Base64Util.base64encoder(imageBytes));
                    } else {
                        imageList.add(imageBytes);
                    }
                } catch (ConvertException e) {
                    throw new ConvertException(e.getErrorType());
                } catch (Exception e) {
                    LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
                    throw new ConvertException(OfdErrorType.CONVERT_PNG_ERROR);
                }
            }
            return imageList;
        } catch (ConvertException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
            throw new ConvertException(OfdErrorType.CONVERT_PNG_ERROR);
        }

    }

    /**
     * 根据图片类型创建转换器
     * @param  imageType 1 ：png; 2: jpeg; 3: tiff;
     * @return
     */
    private static Transcoder getTranscoderByType(int imageType) {
        Transcoder transcoder;
        // Any image type other than the JPEG and TIFF constants, including unknown values, gets a
        // PNG transcoder.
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
     * SVG字节数组转换为图片对象
     *
     * @param svgBytes  SVG字节数组
     * @param width     宽
     * @param height    高
     * @param imageType 1 ：png; 2: jpeg; 3: tiff;
     * @return
     */
    public static byte[] convertSvgBytes2Image(byte[] svgBytes, float width, float height, int imageType) {
        try (InputStream in = new ByteArrayInputStream(svgBytes);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            return convert2Image(in, byteArrayOutputStream, width, height,imageType);
        } catch (ConvertException e) {
            // A ConvertException keeps its error type; every other failure, including
            // TranscoderException, maps to CONVERT_PNG_ERROR.
            e.printStackTrace();
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
            throw new ConvertException(e.getErrorType());
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
            throw new ConvertException(OfdErrorType.CONVERT_PNG_ERROR);
        }
    }

    /**
     * 其他格式转换图片
     *
     * @param in      输入流
     * @param out     输出流
     * @param width   宽
     * @param height  高
     * @param imageType 1 ：png; 2: jpeg; 3: tiff;
     * @return
     */
    public static byte[] convert2Image(InputStream in, ByteArrayOutputStream out, float width, float height, int imageType) throws TranscoderException {
        Transcoder transcoder = getTranscoderByType(imageType);
        TranscoderInput input = new TranscoderInput(in);
        TranscoderOutput output = new TranscoderOutput(out);
        // The limit applies to the requested width times height before doubling; for example, 1000
        // by 800 gives 800000, which passes, and Batik then renders 2000 by 1600.
        float size = width * height;
        if (size > 2.1474836E09F) {
            //图片大小过大时抛错
            throw new ConvertException(OfdErrorType.CONVERT_PNG_TOO_LARGE);
        }
        // These hint keys come from Batik's shared transcoder base classes, so they also apply to
        // the JPEG and TIFF transcoders. Doubling gives twice the resolution on each axis, and the
        // white background fills transparent areas.
        transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, width * 2f);
        transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, height * 2f);
        transcoder.addTranscodingHint(PNGTranscoder.KEY_BACKGROUND_COLOR, Color.WHITE);
       try {
           transcoder.transcode(input, output);
       } catch (OutOfMemoryError e) {
           LOGGER.error(OfdErrorType.CONVERT_PNG_ERROR.toString(), e);
           throw new ConvertException(OfdErrorType.CONVERT_PNG_TOO_LARGE);
       }
        // Returns everything written to out, so each image needs a fresh stream, as both callers
        // here provide.
        return out.toByteArray();

    }

}
