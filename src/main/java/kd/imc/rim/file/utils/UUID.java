/*
 * Produces a 32-character lowercase hex serial by removing the hyphens from a random
 * java.util.UUID.
 */
package kd.imc.rim.file.utils;

/**
 * 业务流水号
 * <p>同包的FileConvertUtils显式导入java.util.UUID，不受本类影响</p>
 */
public class UUID {

    /**
     * 32位无连字符的随机UUID
     */
    public static String randomUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
