/*
 * Checks the CRC helper against the standard CRC-16 check value, and checks that checkCRC accepts
 * GBK text ending in its own four-hex-digit CRC and rejects it once the text changes.
 */
package kd.imc.rim.file.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class CRCUtilTest {

    @Test
    void getCrcIsCrc16OfTheGbkBytesAndCheckCrcVerifiesTheTrailingHex() throws Exception {
        // CRC-16（多项式8005，初值0）的标准校验值
        assertEquals("FEE8", CRCUtil.getCrc("123456789"));

        String content = "01,32,,24322000000012345678,1130.00,20241201,,";
        Charset gbk = Charset.forName("GBK");
        // The CRC is appended as uppercase hex, and the whole string is encoded as GBK before
        // checking.
        assertTrue(CRCUtil.checkCRC((content + CRCUtil.getCrc(content)).getBytes(gbk)));
        // Changing 1130 to 1131 while keeping the old CRC must fail.
        assertFalse(CRCUtil.checkCRC((content.replace("1130", "1131") + CRCUtil.getCrc(content)).getBytes(gbk)));
    }
}
