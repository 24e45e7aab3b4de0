/*
 * Builds the comma-separated invoice check text from a JSON invoice record, ending with a CRC over
 * the text before it, and draws such text as a fixed-size PNG QR code. The JSON overload chains
 * both steps and wraps the PNG as an iText Image for drawing into a PDF.
 */
package kd.imc.rim.file.utils.common;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lowagie.text.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import kd.bos.exception.KDException;
import kd.imc.rim.file.constant.ErrorCodeConstant;
import kd.imc.rim.file.service.einvoicepdf.enums.InvoiceTypeEnum;

/**
 * 生成二维码工具类
 */
public class QRCodeUtil {
    // 设置设置字符集
    private static final String character_set = "UTF-8";
    // 二维码纠错级别
    private static final ErrorCorrectionLevel error_correction = ErrorCorrectionLevel.M;
    // 白色区域
    private static final int margin = 0;
    /**
     * Version 5 fixes the symbol at 37 by 37 modules, so with margin 0 on a 148-pixel canvas each
     * module is exactly 4 pixels. Content too long for version 5 at level M makes encode throw
     * WriterException.
     */
    private static final String qr_version = "5";
    private static final String image_type = "png";

    /**
     * 生成二维码流数据
     *
     * @param contents
     * @return
     */
    public static byte[] encoderQRCodeByte(String contents) throws WriterException, IOException {
        // 二维码的宽度和高度
        int width = 148, height = 148;
        
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, character_set);
        hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.QR_VERSION, qr_version);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, QRCodeUtil.image_type, out);
        return out.toByteArray();
    }

    /**
     * 创建值
     *
     * @throws UnsupportedEncodingException
     */
    public static String createString(JSONObject datajson) throws UnsupportedEncodingException {
        StringBuilder content = new StringBuilder();
        // 版本号
        String versionNO = "01";
        // 发票类型
        String invoiceTypeStr = InvoiceTypeEnum.ORDINARY_INVOICE.getTaxValue();// 发票类型编码
        // An unknown or missing invoiceType keeps the ordinary-invoice tax code as the default.
        InvoiceTypeEnum invoiceType = InvoiceTypeEnum
                .getInvoiceTypeByValue(datajson.getString("invoiceType"));
        if (invoiceType != null) {
            invoiceTypeStr = invoiceType.getTaxValue();
        }
        // 发票代码
        String invoiceCode = datajson.getString("invoiceCode");
        // 发票号码
        String invoiceNo = datajson.getString("invoiceNo");
        // 发票金额
        String totalMoney = datajson.getString("totalAmount");
        // 开票日期
        String invoiceDate = DateUtils.format(datajson.getDate("issueTime"), DateUtils.PURE_DATE_PATTERN);
        // 检查码
        String invoiceCheckCode = datajson.getString("JYM");
        if (!("".equals(invoiceDate) || invoiceDate == null)) {
            // Keeps the first eight characters, the yyyyMMdd part of the formatted date.
            invoiceDate = invoiceDate.substring(0, 8);
        }
        // 拼接
        content.append(versionNO).append(",");
        // A missing JSON string is appended as the text null, because StringBuilder.append writes
        // null references that way.
        content.append(invoiceTypeStr).append(",");
        content.append(invoiceCode).append(",");
        content.append(invoiceNo).append(",");
        content.append(totalMoney).append(",");
        content.append(invoiceDate).append(",");
        content.append(invoiceCheckCode);
        content.append(",");
        // The CRC input includes the trailing comma, so the text ends as "01,T,C,N,100.00,D,K,"
        // followed by its checksum, and changing any field or their order changes what is
        // checksummed.
        content.append(CRCUtil.getCrc(content.toString()));
        return content.toString();
    }

    public static Image encoderQRCodeByte(JSONObject datajson) {
        // An UnsupportedEncodingException is swallowed and the method returns null. Every other
        // failure, including WriterException from encode, is rethrown as a KDException with
        // QR_CODE_FAIL.
        try {
            String ewmStr = createString(datajson);
            byte[] bytes = QRCodeUtil.encoderQRCodeByte(ewmStr);
            return Image.getInstance(bytes);
        } catch (UnsupportedEncodingException ignored) {
        } catch (Exception e) {
            throw new KDException(e, ErrorCodeConstant.QR_CODE_FAIL);
        }
        return null;
    }


}
