/*
 * Converts a "#RRGGBB" colour string to an RgbBean.
 */
package kd.imc.aws.ofd.util.pdf;

import java.util.regex.Pattern;

import kd.imc.rim.file.model.RgbBean;

/**
 * RGB工具类
 *
 */
public class RgbUtils {

    /**
     * Pattern.matches needs the whole string to match: "#" and six hex digits of either case.
     * "#1A2b3C" gives 26, 43, 60; anything else returns the bean with no colour set.
     */
    public static RgbBean hexToRGBObject(String hex) {
        RgbBean color = new RgbBean();
        // 非 #RRGGBB 格式时返回空颜色对象
        if (!Pattern.matches("^#[0-9a-f[A-F]]{6}", hex)) {
            return color;
        }
        String redStr = hex.substring(1, 3);
        String greenStr = hex.substring(3, 5);
        String blueStr = hex.substring(5);
        color.setRed(Integer.valueOf(redStr, 16));
        color.setGreen(Integer.valueOf(greenStr, 16));
        color.setBlue(Integer.valueOf(blueStr, 16));
        return color;
    }

}
