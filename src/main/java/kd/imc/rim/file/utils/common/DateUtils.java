/*
 * Converts between Date and text with patterns chosen by the caller, and decodes a big-endian
 * packed date-time from bytes into a "year-month-day hour:minute" string.
 */
package kd.imc.rim.file.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 完成日期和字符串的转换工作
 * 
 */

public class DateUtils {

	public static final String PURE_DATE_PATTERN = "yyyyMMdd";
	public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";

	/**
	 * Date转字符串
	 * @param date		待转换的时间
	 * @param fromatStr 转换的格式
	 */
	public static String format(Date date,String fromatStr) {
		// A new SimpleDateFormat on each call means no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat(fromatStr);
		return sdf.format(date);
	}

	/**
	 * 根据格式获取时间
	 * @param formatStyle	格式的模板
	 * @param dateStr		时间字符，需要是设定好的格式
	 * @return
	 * @throws ParseException	解析失败
	 */
	public static Date parseDate(String formatStyle, String dateStr) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
		return sdf.parse(dateStr);
	}

	//将字节数组转换为整数
	public static int Hex2Int(byte[] hex) {

		int int_answer =0;
		int i =0;
		int length = hex.length;

		for(i = 0; i < length; i++) {

			// Big-endian: byte i is weighted by 256 to the power (length-1-i), so {0x01,0x02}
			// gives 258.
			int_answer += (hex[i] & 0xFF) * (1 << (8 *( length - 1 - i)));

		}

		return int_answer;
	}

	//将字节数组转换为日期字符串
	public static String hexToDateString(byte[] bytes) {

		int packDateTime = Hex2Int(bytes);

		// Layout: year above bit 20, month in bits 16-19, day 11-15, hour 6-10, minute 0-5.
		// Example: bytes 01 85 6A 9E pack to 25520798, which gives year 24 (so 2024), month 5, day
		// 13, hour 10 and minute 30. Fields are not zero-padded.
		int year = (short)(packDateTime / (1024 * 1024));
		//将0~89年，转化为2000~2089年
		if(year < 90)
			year += 2000;
		//将90~99年，转化为1990~1999年
		else
			year += 1900;
		packDateTime %= (1024 * 1024);
		int month = (byte)(packDateTime / (2048 * 32));
		packDateTime %= (2048 * 32);
		int day = (byte)(packDateTime / (2048));
		packDateTime %= 2048;
		int hour = (byte)(packDateTime / 64);
		int minute = (byte)(packDateTime % 64);

		return year + "-" + month + "-" + day + " " + hour + ":" + minute;
	}

}
