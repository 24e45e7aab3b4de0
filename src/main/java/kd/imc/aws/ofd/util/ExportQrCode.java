/*
 * Converts QR code image bytes into a Base64 string of PNG data. A jb2 suffix sends the bytes
 * through the PDFBox JBIG2 reader and ImageIO, and any other suffix goes to
 * OfdConvertUtil.imageToPng. Conversion errors are only logged, so the caller then gets the
 * unconverted input encoded instead.
 */
package kd.imc.aws.ofd.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.apache.pdfbox.jbig2.io.DefaultInputStreamFactory;

public class ExportQrCode {

    private static Log LOGGER = LogFactory.getLog(ExportQrCode.class);
    private static final String SUFFIX_JB2 = "jb2";

    /**
     * 获取转码后的二维码
     * @param imageByte 二维码图片字节
     * @param fileSuffix 图片后缀名
     * @return 转码后的二维码
     */
    public static String getImageBase64(byte[] imageByte,String fileSuffix){
        // jb2格式用JBIG2解码为png，其他格式直接转换为png
        if(SUFFIX_JB2.equals(fileSuffix)){
            try (InputStream inputStream = new ByteArrayInputStream(imageByte);
                 ImageInputStream imageInputStream = new DefaultInputStreamFactory().getInputStream(inputStream)) {
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    // Only image index 0 is decoded, and any later pages in the stream are
                    // ignored.
                    ImageReader imageReader= new JBIG2ImageReader(new JBIG2ImageReaderSpi());
                    imageReader.setInput(imageInputStream);
                    BufferedImage bufferedImage = imageReader.read(0, imageReader.getDefaultReadParam());
                    ImageIO.write(bufferedImage, OfdConstants.FILE_TYPE_PNG, out);
                    // imageByte is overwritten only after the whole PNG write succeeds, so a
                    // failure leaves the original bytes in place.
                    imageByte = out.toByteArray();
                }
            } catch (Exception e) {
                // The exception is logged at info level and swallowed, and execution falls through
                // to the encoding step.
                LOGGER.info(OfdErrorType.CREATE_QR_CODE_ERROR.getDescription()+e.getMessage());
            }
        }else{
            try {
                imageByte = OfdConvertUtil.imageToPng(imageByte);
            } catch (IOException e) {
                LOGGER.info(OfdErrorType.CREATE_QR_CODE_ERROR.getDescription()+e.getMessage());
            }
        }
        // A null or zero-length array, from the input or from imageToPng, yields null rather than
        // an empty string.
        if(imageByte!=null&&imageByte.length>0){
            return Base64.encodeBase64String(imageByte);
        }
        return null;
    }

}
