/*
 * Renders text as a QR code PNG with ZXing. encode sets UTF-8 and a zero margin, builds the bit
 * matrix at the requested pixel size, writes it to an in-memory stream and returns the bytes.
 * generateQrBlockc yields the same image by calling encode.
 */
package kd.imc.rim.file.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 发票二维码（PNG）
 */
public class QrcodeUtil {

    /**
     * 增值税发票二维码
     */
    public static byte[] encode(String content, int width, int height) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets Chinese text in the content be encoded rather than using ZXing's default
        // charset.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Drops the quiet-zone border ZXing would otherwise add around the symbol.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "png", out);
        return out.toByteArray();
    }

    /**
     * 区块链发票扫码验真二维码
     */
    public static byte[] generateQrBlockc(String content, int width, int height) throws WriterException, IOException {
        return encode(content, width, height);
    }
}
