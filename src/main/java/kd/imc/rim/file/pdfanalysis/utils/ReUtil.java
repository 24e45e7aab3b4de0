/*
 * Regex helpers over text that may be null. get compiles the pattern anew on each call and returns
 * one group of the first match. delAll strips every match of an already compiled pattern. Both
 * return null for null content.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class ReUtil {

    /**
     * 第一个匹配的指定分组，无匹配返回null
     */
    public static String get(String regex, CharSequence content, int groupIndex) {
        if (content == null) {
            return null;
        }
        // DOTALL lets "." cross line breaks, so one pattern can span several lines of extracted
        // text.
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(content);
        return matcher.find() ? matcher.group(groupIndex) : null;
    }

    /**
     * 删除所有匹配的内容
     */
    public static String delAll(Pattern pattern, CharSequence content) {
        return content == null ? null : pattern.matcher(content).replaceAll("");
    }
}
