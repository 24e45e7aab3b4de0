package kd.imc.rim.file.utils.common;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;

/**
 * 字节转换
 */
public class TranslateUtil {

    /**
     * 字节转字符串
     * @param bytes 字节
     * @param type ASC：按ASCII字符，其它：十六进制
     * @return 字符串
     */
    public static String transformat(byte[] bytes, String type) {
        if ("ASC".equalsIgnoreCase(type)) {
            return new String(bytes, StandardCharsets.US_ASCII);
        }
        return Hex.encodeHexString(bytes, false);
    }
}
