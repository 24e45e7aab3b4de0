/*
 * Lenient amount parsing: BigDecimal inputs come back unchanged, and any other value's trimmed
 * text is parsed, falling back to zero.
 */
package kd.imc.rim.file.utils;

import java.math.BigDecimal;

/**
 * 金额转换工具类
 */
public class BigDecimalUtil {

    /**
     * 转为BigDecimal，空值、***或非数字返回0
     */
    public static BigDecimal transDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // E.g. " 12.50 " parses to 12.50 after trimming, while "***" yields 0.
            return new BigDecimal(value == null ? "" : value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal getJsonBigDecimalVal(String value) {
        return transDecimal(value);
    }
}
