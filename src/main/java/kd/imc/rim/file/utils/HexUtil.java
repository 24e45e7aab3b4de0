/*
 * Encodes bytes as lowercase hexadecimal through Commons Codec, two characters per byte.
 */
package kd.imc.rim.file.utils;

import org.apache.commons.codec.binary.Hex;

/**
 * 十六进制工具类
 */
public class HexUtil {

    /**
     * 字节数组转小写十六进制字符串
     */
    public static String encodeHexStr(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
