/*
 * Checks moneyCapital on decimal strings: zero runs, a (负数) prefix for negatives, and a limit of
 * twelve integer digits.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyUtilTest {

    @Test
    void moneyCapitalWritesYuanJiaoFenWithZerosAndSign() {
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", MoneyUtil.moneyCapital("1234.56"));
        assertEquals("壹拾万零壹拾元零伍分", MoneyUtil.moneyCapital("100010.05"));
        // An amount with jiao but no fen still ends in 整.
        assertEquals("壹万零贰佰零叁元肆角整", MoneyUtil.moneyCapital("10203.4"));
        assertEquals("(负数)壹佰元整", MoneyUtil.moneyCapital("-100"));
        assertEquals("零元整", MoneyUtil.moneyCapital("0.00"));
    }

    @Test
    void moneyCapitalRefusesMoreThanTwelveIntegerDigits() {
        // This value has thirteen integer digits, so it gets the error text.
        assertEquals("数字太大!!!", MoneyUtil.moneyCapital("1000000000000"));
    }
}
