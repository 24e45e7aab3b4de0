/*
 * Converts a decimal amount string into the uppercase Chinese financial form used on invoices, for
 * example 壹仟零伍元叁角整. moneyCapital strips a leading minus, adds a negative marker, and then
 * delegates to moneyConvertToCapital. That method splits the string at the dot and builds the
 * jiao/fen tail first. It then builds the integer part from right to left in four-digit groups and
 * joins the two halves with 元. The static arrays hold the digit characters, the place-within-group
 * suffixes and the unit names.
 */
package kd.imc.rim.file.utils;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

public class MoneyUtil {
	
    private static final String[] MONEYNUMBER = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
     * Indexes 0 and 1 are the fractional units, and 2 is the yuan that joins both halves. Indexes
     * 3 and 4 are the group units that the integer loop steps through.
     */
    private static final String[] MONEYUNIT = {"分", "角", "元", "万", "亿"};
    private static final String ZHENG = "整";
    /**
     * Indexed by a digit's position inside its four-digit group, starting with no suffix for the
     * ones place.
     */
    private static final String[] MONEYMULTIPLE = {"", "拾", "佰", "仟"};
    /**
     * @Description: 将金额数量转为大写格式
     * @Param: money
     */
    public static String moneyCapital(String sMoney){
        //先取得正负标识，判断是否正数
        String sReturn = "";
        // Only a minus in first position counts, and the rest of the string is converted as is, so
        // "-12.5" gives the negative marker followed by 壹拾贰元伍角整.
        if (sMoney.indexOf("-") == 0) {
            //如果负数，取得金额部分字符串
            sMoney = sMoney.substring(1);
            sReturn = "(负数)";
        }
        sReturn += moneyConvertToCapital(sMoney);
        return sReturn;
    }
    //金额数字转成汉字大写
    public static String moneyConvertToCapital(String sMoney){
        // A negative value that reaches this method directly is treated as 0.0 and yields 零元整.
        if (sMoney.indexOf("-") == 0) {
            //如果负数，按0.0处理
            sMoney = "0.0";
        }
        //先转成汉字
        String sMoneyCapital = "";
        String sMoneyCapitalZheng = "";
        //判断是否有整数金额，如果都是0，不返回整
        //是否存在小数金额
        if (!sMoney.contains(".")) {
            //判断是否存在小数点，不存在加上
            sMoney += ".00";
        }
        //拆分整数与小数部分
        String[] dt = StringUtils.split(sMoney, ".");
        int flagIndex = 0;
        // StringUtils.split drops empty tokens, so "12." or ".5" gives one part and "1.2.3" gives
        // three; each of these returns an empty string. A null input throws at the first indexOf.
        if (dt != null && dt.length == 2) {
            int length = dt[0].length();
            // Twelve integer digits form three groups whose unit index reaches 4 (亿); a thirteenth
            // digit would need a unit past the end of MONEYUNIT.
            if (length > 12) {
                return ResManager.loadKDString("数字太大!!!", "MoneyUtil_0", "imc-rim-file", new Object[0]);
            }
            //小数超过两位时直接截取为2位
            if (dt[1].length() > 2) {
                // Extra decimals are truncated, not rounded, so "3.456" is read as 3.45.
                dt[1] = dt[1].substring(0, 2);
            }
            // A single decimal digit is padded with a trailing zero by adding 100 and dropping the
            // leading 1: "5" gives 5*10+100 = 150, then "50".
            if (dt[1].length() < 2) {
                //变成00或者0*
                dt[1] = String.valueOf(Integer.parseInt(dt[1]) * 10 + 100).substring(1);
            }
            //转字符串
            //整存在
            if (dt[1].equals("00") && !dt[0].equals("0")) {
                // A whole amount with no fraction gets only 整 after the integer part.
                flagIndex = 2;
                sMoneyCapital = ZHENG;
            } else if (dt[1].equals("00")) {
                // Both parts are zero, which applies only when the integer text is exactly "0".
                sMoneyCapital = MONEYNUMBER[0] + MONEYUNIT[2] + ZHENG;
            } else if (dt[1].substring(1, 2).equals("0")) {
                flagIndex = 1;
                // Jiao only with zero fen: "30" gives 叁角整.
                sMoneyCapital = MONEYNUMBER[Integer.parseInt(dt[1].substring(0, 1))] + MONEYUNIT[flagIndex] + ZHENG;
                flagIndex = 2;
            } else {
                // Nonzero fen is written first and the jiao digit is prepended; a zero jiao
                // becomes 零 with no unit, so "05" gives 零伍分 and "25" gives 贰角伍分.
                sMoneyCapital = MONEYNUMBER[Integer.parseInt(dt[1].substring(1, 2))] + MONEYUNIT[flagIndex];
                flagIndex = 1;
                if (dt[1].substring(0, 1).equals("0")) {
                    sMoneyCapital = MONEYNUMBER[Integer.parseInt(dt[1].substring(0, 1))] + sMoneyCapital;
                    flagIndex = 2;
                } else {
                    sMoneyCapital = MONEYNUMBER[Integer.parseInt(dt[1].substring(0, 1))] + MONEYUNIT[flagIndex] + sMoneyCapital;
                    flagIndex = 2;
                }
            }
            //判断整数部分
            if (!dt[0].equals("0")) {
                int iTemp = 0;
                boolean flagSin = false;
                boolean flagPre = false;
                int j = 4;
                int m = 1;
                int temp = 0;
                int unit = 2;
                boolean moneyUnit = false;
                // Walks the digits from the ones place leftwards. m counts 1 to 4 within a group
                // and iTemp is the matching MONEYMULTIPLE index; both reset when m reaches 5,
                // which also raises unit to 万 and then 亿. That reset sets moneyUnit so the group
                // unit is written before the group's first nonzero digit.
                for (int i = length; i >= 1; i--) {
                    //每4位为一节，进入下一节时单位进位（万、亿）
                    if (m % 5 == 0) {
                        m = 1;
                        iTemp = 0;
                        moneyUnit = true;
                        unit += 1;
                    }
                    //取得每一位
                    temp = Integer.parseInt(dt[0].substring(i - 1, i));
                    //判断当前位数
                    if (m % j == 1) {
                        //判断当前位具体数字，0，1-9的汉字
                        if (temp != 0) {
                            // At the ones place of a group, a zero writes nothing but sets flagPre
                            // so the next zero also writes no 零. The group unit appears only if
                            // the group has a nonzero digit, so 100000000 skips the empty 万 group
                            // and gives 壹亿元整.
                            if (moneyUnit) {
                                sMoneyCapitalZheng = MONEYUNIT[unit] + sMoneyCapitalZheng;
                                moneyUnit = false;
                            }
                            sMoneyCapitalZheng = MONEYNUMBER[temp] + MONEYMULTIPLE[iTemp] + sMoneyCapitalZheng;
                            flagSin = false;
                            flagPre = false;
                        } else {
                            if (i == length) {
                                flagSin = true;
                            }
                            flagPre = true;
                        }
                    } else {
                        if (temp == 0) {
                            // A run of zeros collapses into a single 零 before the last nonzero
                            // digit written: 1005 gives 壹仟零伍.
                            if (!flagPre) {
                                sMoneyCapitalZheng = MONEYNUMBER[0] + sMoneyCapitalZheng;
                            }
                            flagPre = true;
                        } else {
                            // Every flag combination below writes the group unit, so a group's
                            // unit always precedes its first nonzero digit found from the right.
                            if (moneyUnit) {
                                if (!flagPre) {
                                    sMoneyCapitalZheng = MONEYUNIT[unit] + sMoneyCapitalZheng;
                                } else {
                                    if (flagPre && !flagSin) {
                                        sMoneyCapitalZheng = MONEYUNIT[unit] + sMoneyCapitalZheng;
                                    } else {
                                        if (flagPre && flagSin) {
                                            sMoneyCapitalZheng = MONEYUNIT[unit] + sMoneyCapitalZheng;
                                        }
                                    }
                                }
                                moneyUnit = false;
                                sMoneyCapitalZheng = MONEYNUMBER[temp] + MONEYMULTIPLE[iTemp] + sMoneyCapitalZheng;
                                flagSin = false;
                                flagPre = false;
                            } else {
                                sMoneyCapitalZheng = MONEYNUMBER[temp] + MONEYMULTIPLE[iTemp] + sMoneyCapitalZheng;
                                flagPre = false;
                                flagSin = false;
                            }
                        }
                    }
                    iTemp += 1;
                    m += 1;
                }
            }
            if (!sMoneyCapitalZheng.equals("")) {
                // An integer part with no nonzero digit leaves sMoneyCapitalZheng empty, and only
                // the fractional text is returned.
                return sMoneyCapitalZheng + MONEYUNIT[2] + sMoneyCapital;
            } else {
                return sMoneyCapital;
            }
        } else {
            return "";
        }
    }
}
