/*
 * Converts an image's bytes to PNG and returns them as a Base64 string. Input with the suffix
 * "jb2" is decoded by the PDFBox JBIG2 reader and re-encoded through ImageIO, while any other
 * suffix is passed to OfdConvertUtil.imageToPng.
 */
package kd.imc.rim.file.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.stream.ImageInputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.apache.pdfbox.jbig2.io.DefaultInputStreamFactory;

public class ExportQrCode {
    private static final Log LOGGER = LogFactory.getLog(ExportQrCode.class);

    private static final String SUFFIX_JB2 = "jb2";


    public static String getImageBase64(byte[] imageByte, String fileSuffix) {
        // The match is exact and case-sensitive, so "JB2" takes the generic branch.
        if(SUFFIX_JB2.equals(fileSuffix)){
            try (InputStream inputStream = new ByteArrayInputStream(imageByte)){
                DefaultInputStreamFactory dis = new DefaultInputStreamFactory();
                try (ImageInputStream imageInputStream = dis.getInputStream(inputStream);
                     ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    JBIG2ImageReader jBIG2ImageReader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
                    jBIG2ImageReader.setInput(imageInputStream);

                    ImageReadParam param = jBIG2ImageReader.getDefaultReadParam();
                    // Only the first page, index 0, is decoded.
                    BufferedImage bufferedImage = jBIG2ImageReader.read(0, param);

                    ImageIO.write(bufferedImage, "PNG", out);
                    // The input is replaced only after a successful write, so on failure the
                    // original bytes are kept and encoded.
                    imageByte = out.toByteArray();
                }
            } catch (Exception e)  {
                // Failures are logged at info level and not rethrown.
                LOGGER.info(OfdErrorType.CREATE_QR_CODE_ERROR.getDescription() + e.getMessage());
            }
        }else {
            try {
                imageByte = OfdConvertUtil.imageToPng(imageByte);
            } catch (IOException e) {
                LOGGER.info(OfdErrorType.CREATE_QR_CODE_ERROR.getDescription() + e.getMessage());
            }
        }
        // A null or empty result yields null instead of an empty Base64 string.
        if (imageByte != null && imageByte.length > 0) {
            return Base64.encodeBase64String(imageByte);
        }
        return null;
    }
}
