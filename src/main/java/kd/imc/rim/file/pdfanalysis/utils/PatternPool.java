package kd.imc.rim.file.pdfanalysis.utils;

import java.util.regex.Pattern;

/**
 * 常用正则
 */
public class PatternPool {

    /** 英文字母 */
    public static final Pattern WORD = Pattern.compile("[a-zA-Z]+");
}
