/*
 * Computes a 16-bit CRC over a byte array and checks it against a trailer. checkSum builds the
 * register, evalInt splits it into two bytes, and crc16 chains the two. checkCRC and getCrc both
 * rely on crc16.
 */
package kd.imc.rim.file.utils.common;

import java.io.UnsupportedEncodingException;

/**
 * CRC校验
 */
public class CRCUtil {

	/**
	 * CRC校验
	 * @param temp
	 * @return
	 */
	public static boolean checkCRC(byte[] temp) throws Exception {
		// The last four bytes are the stored checksum, so only the bytes before them are hashed.
		// An array shorter than four bytes throws.
		byte[] srcByte = new byte[temp.length - 4];
		System.arraycopy(temp, 0, srcByte, 0, temp.length - 4);
		byte[] crc = crc16(srcByte);
		byte[] crc1 = new byte[2];
		byte[] crc2 = new byte[2];
		crc1[0] = temp[temp.length - 4];
		crc1[1] = temp[temp.length - 3];
		// Each trailer pair is turned into text by transformat and parsed as base-16. It must
		// equal the matching CRC byte, masked to 0–255.
		int a = Integer.parseInt(TranslateUtil.transformat(crc1, "ASC").trim(), 16);
		crc2[0] = temp[temp.length - 2];
		crc2[1] = temp[temp.length - 1];
		int b = Integer.parseInt(TranslateUtil.transformat(crc2, "ASC").trim(), 16);
		return (a == (crc[0] & 0xff)) && (b == (crc[1] & 0xff));
	}

	/**
	 * 计算CRC校验码
	 * @param bytes
	 * @return
	 */
	public static byte[] crc16(byte[] bytes) {
		return evalInt(checkSum(bytes));
	}

	/**
	 * 获取CRC校验码
	 * @param orgData
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getCrc(String orgData) throws UnsupportedEncodingException {
		// The string is hashed as GBK bytes, and each CRC byte becomes two uppercase hex digits,
		// giving four characters.
		byte[] crcByte = crc16(orgData.getBytes("GBK"));
		StringBuilder crc = new StringBuilder();
		for (int i = 0; i < crcByte.length; i++) {
			String hex = Integer.toHexString(crcByte[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			crc.append(hex.toUpperCase());
		}
		return crc.toString();
	}

	/**
	 * 获取校验值
	 * @param bytes
	 * @return
	 */
	public static int checkSum(byte[] bytes) {
		int crc = 0;
		int i;
		if (bytes.length > 0) {
			for (int n = 0; n < bytes.length; n++) {
				// The mask walks from 128 down to 1, feeding each byte's bits most-significant
				// first.
				i = 128;
				while (i != 0) {
					if ((crc & 32768) != 0) {
						crc *= 2;
						crc ^= 98309;
					} else {
						crc *= 2;
					}
					if ((bytes[n] & i) != 0) {
						crc ^= 98309;
					}
					i /= 2;
				}
			}
		}
		return crc;
	}

	/**
	 * 获取CRC校验码
	 * @param data
	 * @return
	 */
	public static byte[] evalInt(int data) {
		byte[] bytes = new byte[2];
		String crc = Integer.toHexString(data);
		int length;
		int start;
		for (int i = 2; i <= 4; i += 2) {
			if (crc.length() + 2 > i) {
				length = crc.length();
				start = length - i;
				start = start <= 0 ? 0 : start;
				// For data 0x1A3 ("1a3"), the bytes are {0x01, 0xA3}. For 0x5 ("5"), they are
				// {0x00, 0x05}.
				bytes[2 - i / 2] = (byte) Integer.parseInt(crc.substring(start, length - i + 2), 16);
			} else {
				bytes[2 - i / 2] = 0;
			}
		}
		return bytes;
	}
}
