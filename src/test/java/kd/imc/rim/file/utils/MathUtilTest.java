/*
 * Checks conversion of BigDecimal amounts to Chinese capital money text. Whole amounts end in 整, a
 * run of zeros becomes a single 零, and the 万 and 亿 section units appear.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MathUtilTest {

    @Test
    void number2CNMontrayUnitWritesYuanJiaoFenWithZerosAndSectionUnits() {
        assertEquals("零圆整", MathUtil.number2CNMontrayUnit(BigDecimal.ZERO));
        assertEquals("贰佰壹拾贰圆整", MathUtil.number2CNMontrayUnit(new BigDecimal("212.00")));
        assertEquals("壹万零伍圆伍角", MathUtil.number2CNMontrayUnit(new BigDecimal("10005.5")));
        assertEquals("壹圆零伍分", MathUtil.number2CNMontrayUnit(new BigDecimal("1.05")));
        assertEquals("壹亿圆整", MathUtil.number2CNMontrayUnit(new BigDecimal("100000000")));
        // 1000010000.2 collapses the empty digits between sections into 零 and adds 零 before 贰角,
        // since the units and fen places are empty.
        assertEquals("壹拾亿零壹万圆零贰角", MathUtil.number2CNMontrayUnit(new BigDecimal("1000010000.2")));
        // 按分四舍五入
        assertEquals("壹分", MathUtil.number2CNMontrayUnit(new BigDecimal("0.005")));
    }
}
