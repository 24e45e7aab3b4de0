/*
 * Spells a money amount in Chinese capital numerals. The amount is rounded to whole cents, and its
 * digits are then taken from lowest to highest. Each digit puts its digit word and its unit from
 * the two arrays in front of the text built so far, and a run of zeros becomes a single zero word.
 */
package kd.imc.rim.file.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.rim.file.untrans.RimFileConstantUntrans;

/**
 * 金额计算工具类
 */
public class MathUtil {

    /** 大写数字 */
    private static final String[] CN_UPPER_NUMBER = {RimFileConstantUntrans.MathUtil_100,
        RimFileConstantUntrans.MathUtil_101, RimFileConstantUntrans.MathUtil_102,
        RimFileConstantUntrans.MathUtil_103, RimFileConstantUntrans.MathUtil_104,
        RimFileConstantUntrans.MathUtil_105, RimFileConstantUntrans.MathUtil_106,
        RimFileConstantUntrans.MathUtil_107, RimFileConstantUntrans.MathUtil_108,
        RimFileConstantUntrans.MathUtil_109};

    /** 金额单位，由低到高：分、角、圆、拾、佰、仟、万……兆 */
    private static final String[] CN_UPPER_MONETRAY_UNIT = {RimFileConstantUntrans.MathUtil_110,
        RimFileConstantUntrans.MathUtil_111, RimFileConstantUntrans.MathUtil_112,
        RimFileConstantUntrans.MathUtil_113, RimFileConstantUntrans.MathUtil_114,
        RimFileConstantUntrans.MathUtil_115, RimFileConstantUntrans.MathUtil_116,
        RimFileConstantUntrans.MathUtil_113, RimFileConstantUntrans.MathUtil_114,
        RimFileConstantUntrans.MathUtil_115, RimFileConstantUntrans.MathUtil_117,
        RimFileConstantUntrans.MathUtil_113, RimFileConstantUntrans.MathUtil_114,
        RimFileConstantUntrans.MathUtil_115, RimFileConstantUntrans.MathUtil_118,
        RimFileConstantUntrans.MathUtil_113, RimFileConstantUntrans.MathUtil_114,
        RimFileConstantUntrans.MathUtil_115};

    /**
     * 金额转大写（按分四舍五入，取绝对值），如 113.00 → 壹佰壹拾叁圆整
     */
    public static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
        String full = ResManager.loadKDString("整", "MathUtil_0", "imc-rim-file", new Object[0]);
        // Cents as a long: 113.005 becomes 11300.5 and then 11301 under HALF_UP; abs drops any
        // minus sign, so a negative amount reads like the positive one.
        long number = numberOfMoney.movePointRight(2).setScale(0, RoundingMode.HALF_UP).abs().longValue();
        if (number == 0) {
            return RimFileConstantUntrans.MathUtil_119 + full;
        }
        StringBuilder sb = new StringBuilder();
        // Zero jiao and fen places are skipped: 11300 cents starts at unit index 2 with 113, and
        // 10050 starts at index 1 with 1005; getZero=true keeps the skipped zeros from writing a
        // zero word.
        long scale = number % 100;
        int numIndex = 0;
        boolean getZero = false;
        // 角分为00时从圆位开始，分为0时从角位开始
        if (scale == 0) {
            numIndex = 2;
            number = number / 100;
            getZero = true;
        } else if (scale % 10 == 0) {
            numIndex = 1;
            number = number / 10;
            getZero = true;
        }
        int zeroSize = 0;
        // Unit indices end at 17, so the cent count may have at most 18 digits.
        while (number > 0) {
            int numUnit = (int) (number % 10);
            if (numUnit > 0) {
                // 万位、亿位整节为零时补写节单位
                if (numIndex == 9 && zeroSize >= 3) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[6]);
                }
                if (numIndex == 13 && zeroSize >= 3) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[10]);
                }
                sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                sb.insert(0, CN_UPPER_NUMBER[numUnit]);
                getZero = false;
                zeroSize = 0;
            } else {
                ++zeroSize;
                if (!getZero) {
                    sb.insert(0, CN_UPPER_NUMBER[numUnit]);
                }
                // The 圆 unit at index 2 is written even when its digit is 0. At indices 6, 10 and
                // 14 a zero digit gets its section unit only if one of the next two higher places
                // is nonzero; for example, 100.50 puts the 圆 unit and a zero word between 壹佰 and
                // 伍角.
                if (numIndex == 2) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                } else if ((numIndex - 2) % 4 == 0 && number % 1000 > 0) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                }
                getZero = true;
            }
            number = number / 10;
            ++numIndex;
        }
        // Apart from the early zero return, 整 is added only when both the jiao and fen places were
        // zero.
        if (scale == 0) {
            sb.append(full);
        }
        return sb.toString();
    }
}
