/*
 * Null-tolerant string helpers: emptiness via commons-lang3, null replacement via
 * Objects.toString, and a test for Chinese characters.
 */
package kd.imc.rim.file.utils;

import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 */
public class StrUtil {

    /**
     * Covers only the CJK Unified Ideographs block U+4E00 to U+9FFF, so extension-block characters
     * and Chinese punctuation don't match.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fff]");

    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }

    public static String nullToEmpty(CharSequence str) {
        return nullToDefault(str, "");
    }

    /**
     * A non-null value comes back as its toString; e.g. a StringBuilder holding ab gives "ab".
     */
    public static String nullToDefault(CharSequence str, String defaultStr) {
        return Objects.toString(str, defaultStr);
    }

    /**
     * 是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
