/*
 * Classifies a VAT invoice by its code alone. checkInvoiceType forwards to checkInvoiceTypeNew,
 * which trims the code and branches on its length. For 12-digit codes it checks a fixed list of
 * special codes first, then the leading digit and the last two digits. For 10-digit codes it uses
 * only the eighth digit.
 */
package kd.imc.rim.file.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 根据发票代码判断发票类型
 * <p>1 增值税电子普通发票，2 增值税电子专用发票，3 增值税普通发票，4 增值税专用发票，
 * 5 增值税普通发票（卷票），12 机动车销售统一发票，15 增值税电子普通发票（通行费），无法判断时为空串</p>
 */
public class InvoiceConvertUtilv2 {

    /** 地方电子普通发票的特殊发票代码 */
    private static final List<String> ELE_ORDINARY_CODES = Arrays.asList("144031539110", "131001570151",
        "133011501118", "111001571071");

    public static String checkInvoiceType(String invoiceCode, String invoiceNo) {
        return checkInvoiceTypeNew(invoiceCode, invoiceNo);
    }

    /**
     * 12位代码：首位0时按末两位（11电普、12通行费、13电专、04/05普票、06/07卷票），首位非0且第8位为2为机动车；
     * 10位代码：按第8位（1/5专票、3/6普票）
     *
     * @param invoiceCode 发票代码
     * @param invoiceNo 发票号码（不参与判断）
     */
    public static String checkInvoiceTypeNew(String invoiceCode, String invoiceNo) {
        if (invoiceCode == null) {
            return "";
        }
        String code = invoiceCode.trim();
        if (code.length() == 12) {
            // Listed codes are checked before any digit rule, so they return "1" whatever their
            // suffix.
            if (ELE_ORDINARY_CODES.contains(code)) {
                return "1";
            }
            char eighth = code.charAt(7);
            // A non-zero first digit is classified only when the eighth digit is 2; e.g.
            // 123456720000 has 2 at index 7 and gives "12", and anything else gives "".
            if (code.charAt(0) != '0') {
                return eighth == '2' ? "12" : "";
            }
            // Uses the last two characters; e.g. 011001900411 ends in 11 and gives "1", and a code
            // ending in 12 gives "15".
            switch (code.substring(10)) {
                case "11":
                    return "1";
                case "12":
                    return "15";
                case "13":
                    return "2";
                case "04":
                case "05":
                    return "3";
                case "06":
                case "07":
                    return "5";
                default:
                    return "";
            }
        }
        // E.g. 3200123310 has 3 as its eighth digit and gives "3"; a 1 or 5 there gives "4".
        if (code.length() == 10) {
            char eighth = code.charAt(7);
            if (eighth == '1' || eighth == '5') {
                return "4";
            }
            if (eighth == '3' || eighth == '6') {
                return "3";
            }
        }
        // Any other length, including a code that is blank after trimming, or an unmatched eighth
        // digit ends here.
        return "";
    }
}
