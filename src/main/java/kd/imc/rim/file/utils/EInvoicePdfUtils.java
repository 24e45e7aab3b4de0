/*
 * Static helpers for rendering electronic invoices to PDF. They convert millimetres and SVG pixels
 * to PDF points, pick a font by family name, format money amounts, and look up a region from a
 * taxpayer id through AreaUtil's map. They also wrap text to a width in which a Chinese character
 * counts as one unit and any other character as half a unit. getSpecialDataMap turns cargo or
 * passenger transport rows into per-column lists of wrapped lines, taking column widths from a
 * JSON that getElementMaxLengthJson can build from an XML element. The methods share no state.
 */
package kd.imc.rim.file.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.rim.file.service.einvoicepdf.dto.CargoTransportItem;
import kd.imc.rim.file.service.einvoicepdf.dto.FullDigitalEInvoice;
import kd.imc.rim.file.service.einvoicepdf.dto.PassengerTransportItem;
import kd.imc.rim.file.service.einvoicepdf.enums.SpecialTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * 电子发票生成PDF的工具类
 */
public class EInvoicePdfUtils {

    /**
     * A character class: one matching character anywhere in a string is enough for
     * isContainChinese to return true.
     */
    private static final String chineseReg = "[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]";
    /**
     * 判断是否包含中文
     */
    public static boolean isContainChinese(String text) {
        // The pattern is compiled again on every call, and find() stops at the first match.
        Pattern p = Pattern.compile(chineseReg);
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * fonts needs at least three entries. The family name is matched case-insensitively as a
     * substring, and "courier" is tested before "kai".
     */
    public static  BaseFont getFont(String fontFamilyStr, BaseFont[] fonts) {
        String fontFamilyStrLow = fontFamilyStr.toLowerCase();
        if (fontFamilyStrLow.contains("courier")) {
            return fonts[1];
        }else if (fontFamilyStrLow.contains("kai")) {
            return fonts[2];
        }
        return fonts[0];//拿到fonts[0]对象,这是默认字体
    }

    public static float getFloatPxByStr(String text){
        // Takes input such as "210mm": the unit is removed and the rest trimmed, so 210 becomes
        // about 595.28 points.
        float mm = Float.parseFloat(text.replace("mm","").trim());
        return getPxByMm(mm);
    }

    /**
     * 1mm=2.8346px
     * @param mmValue
     */
    public static float getPxByMm(float mmValue){
        // 72 points per inch divided by 25.4 mm per inch.
        return ((mmValue * 72)/25.4f);
    }

    /**
     * svg中1px = 1/96 inch 转化为 pdf中的72px
     */
    public static float getNormalPxBySvgPx(float pxValue){
        // For example, 96 SVG px gives 72 points and 10 px gives 7.5.
        return (pxValue * 72)/96;
    }

    public static float getNormalPxBySvgStrPx(String pxValueStr){
        return getNormalPxBySvgPx(Float.parseFloat(pxValueStr));
    }

    /**
     * 金额保留两位小数点
     */
    public static String getPriceSubstrToTwo(String value){
        DecimalFormat df = new DecimalFormat("0.00");
        if(value != null){
            // Grouping commas are removed before parsing, so "1,234.5" gives "1234.50". A null
            // value is returned as null, and text that is not a number throws
            // NumberFormatException.
            String newNum = value.replace(",", "");
            value = df.format(Double.parseDouble(newNum) );
        }
        return value;
    }

    /**
     * 获取申请方所在地区信息
     */
    public static String getAreaNameByNsrsbh(String nsrsbh){
        String areaName = null;
        // Ids of 18 or more characters, or ids starting with "9", are first tried with code
        // segments that skip the leading one or two characters. Any miss then falls back to the
        // first four, then the first two characters.
        if (nsrsbh.trim().length() >=18 || nsrsbh.trim().startsWith("9")) {
            //先find前四位数字
            areaName = AreaUtil.getJJZAreaMap().get(nsrsbh.substring(2, 6));
            if(StringUtils.isEmpty(areaName)){
                //没有继续find前两位数字
                areaName = AreaUtil.getJJZAreaMap().get(nsrsbh.substring(2, 4));
            }
            if(StringUtils.isEmpty(areaName)) {
                //没有继续find前两位数字
                areaName = AreaUtil.getJJZAreaMap().get(nsrsbh.substring(1, 3));
            }
        }
        if(StringUtils.isEmpty(areaName)){
            //先find前四位数字
            areaName = AreaUtil.getJJZAreaMap().get(nsrsbh.substring(0, 4));
        }
        if(StringUtils.isEmpty(areaName)){
            //没有继续find前两位数字
            areaName = AreaUtil.getJJZAreaMap().get(nsrsbh.substring(0, 2));
        }
        return areaName;
    }
    /**
     * 获取申请方所在地区代码
     */
    public static String getAreaCodeByNsrsbh(String nsrsbh){
        //先获取地区名称字符串 如 "31000000-上海市"
        String areaCodeStr = getAreaNameByNsrsbh(nsrsbh);
        // Returns the text before the first hyphen, or the whole string if there is no hyphen.
        // Returns an empty string rather than null when no region is found.
        if(areaCodeStr != null){
            String[] areaArr = areaCodeStr.split("-");
            return areaArr[0];
        }
        return "";
    }

    /**
     * 超过换行处理
     *
     * @param maxLengh    宽度
     * @param supportHHF 支持换行符
     */
    public static List<String> subStringByChineseLength(String text, int maxLengh, boolean supportHHF) {
        List<String> list = new ArrayList<>();
        // Empty text or a non-positive width gives an empty list.
        if (StringUtils.isEmpty(text) || maxLengh <= 0) {
            return list;
        }
        StringBuilder builder = new StringBuilder();
        BigDecimal totalZWCnt = new BigDecimal(0);
        for (int i = 0; i < text.length(); i++) {
            // 累计宽度达到最大宽度后不再处理
            if(totalZWCnt.compareTo(new BigDecimal(maxLengh)) >= 0){
               break;
            }
            // 超过六行 后面的就不处理了
            if(list.size() == 6){
                builder = new StringBuilder();
                break;
            }
            String temp = text.substring(i,i+1);
            // A newline closes the current line and resets the width count. A newline with nothing
            // before it is skipped, so repeated newlines produce no blank lines.
            if (supportHHF && temp.equals("\n")) {
                if(StringUtils.isEmpty(builder.toString())){
                    continue;
                }
                list.add(builder.toString());
                builder = new StringBuilder();
                totalZWCnt = new BigDecimal(0);
            } else {
                BigDecimal zwCnt = isContainChinese(temp) ? BigDecimal.ONE : new BigDecimal("0.5");
                totalZWCnt = totalZWCnt.add(zwCnt);
                // 换行
                if (totalZWCnt.compareTo(new BigDecimal(maxLengh)) > 0) {
                    list.add(builder.toString());
                    totalZWCnt = zwCnt;
                    builder = new StringBuilder();
                    builder.append(temp);
                } else if (totalZWCnt.compareTo(new BigDecimal(maxLengh)) == 0) {
                    builder.append(temp);
                    list.add(builder.toString());
                    builder = new StringBuilder();
                    totalZWCnt = new BigDecimal(0);
                } else {
                    builder.append(temp);
                }
            }
        }
        // Adds the trailing partial line.
        if (!StringUtils.isEmpty(builder.toString())) {
            list.add(builder.toString());
        }
        return list;
    }

    public static byte[] generateBlankPdf(float width, float height) throws IOException, DocumentException {
        try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
            // Width and height are given in millimetres and converted to points.
            Document document = new Document(new Rectangle(getPxByMm(width), getPxByMm(height)));
            PdfWriter writer = PdfWriter.getInstance(document, bao);
            document.open();
            // A single space gives the page content, so one page is written.
            document.add(new Paragraph(" "));
            document.close();
            writer.close();
            return bao.toByteArray();
        }
    }

    public static String replaceBreakLine(String text) {
        // The literal two-character sequence backslash-r-backslash-n is replaced before the lone
        // backslash-n sequence; otherwise a stray backslash-r would be left in front of the
        // newline. A lone carriage return is kept.
        text = StringUtils.replace(text, "\\r\\n", "\n");
        text = StringUtils.replace(text, "\\n", "\n");
        text = StringUtils.replace(text, "\r\n", "\n");
        return text;
    }

    public static String getBigDecimalStr(BigDecimal bigDecimal){
        String result = "";
        if(bigDecimal != null){
            // toPlainString avoids exponent form, so 1E+3 gives "1000". Null gives an empty
            // string.
            result = bigDecimal.toPlainString();
        }
        return result;
    }

    public static String getPriceWithSymbol(BigDecimal bigDecimal){
        // Null gives "¥0.00".
        return "¥" + getPriceWithScale(bigDecimal);
    }

    public static String getPriceWithScale(BigDecimal bigDecimal){
        String result;
        if(bigDecimal != null){
            // HALF_UP rounding: 1.005 gives "1.01" and 3 gives "3.00".
            result = bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }else {
            result = "0.00";
        }
        return result;
    }

    /**
     * Each key of each row is wrapped to the width found in contentJson, taken as a plain integer
     * or as an object's maxLength, defaulting to 10. The lines are appended to that key's column.
     * maxNum is the longest column so far across all rows, and this row's columns are then padded
     * with "" up to it so the columns stay level. For example, if name wraps to 2 lines and price
     * to 1, price gets one blank.
     */
    private static void setSpecialDataMap(JSONArray specialArray, JSONObject contentJson, Map<String, List<String>> specialDataMap) {
        int maxNum = 0;
        for (int i = 0; i < specialArray.size(); i++){
            JSONObject specialData = specialArray.getJSONObject(i);
            for (String key : specialData.keySet()) {
                String value = specialData.getString(key);
                Object maxLengthObj =  contentJson.get(key);
                Integer maxLength;
                if(maxLengthObj instanceof Integer){
                    maxLength = (Integer) maxLengthObj;
                }else {
                    maxLength = contentJson.getJSONObject(key).getInteger("maxLength");
                }
                if(maxLength == null){
                    maxLength = 10;
                }
                List<String> dataList = subStringByChineseLength(value,maxLength, true);
                List<String> list = specialDataMap.get(key);
                if(list == null){
                    list = dataList;
                }else {
                    list.addAll(dataList);
                }
                if(maxNum < list.size()){
                    maxNum = list.size();
                }
                specialDataMap.put(key, list);
            }
            for (String key : specialData.keySet()) {
                List<String> list = specialDataMap.get(key);
                int blankNum = maxNum - list.size();
                for (int j = 0; j < blankNum; j++) {
                    list.add("");
                }
            }
        }
        // Stored under the "maxNum" key next to the column keys, holding the final line count as a
        // string.
        specialDataMap.put("maxNum", Collections.singletonList(String.valueOf(maxNum)));
    }

    public static Map<String, List<String>> getSpecialDataMap(FullDigitalEInvoice fullDigitalEInvoice, JSONObject contentJson, SpecialTypeEnum specialType) {
        Map<String, List<String>> specialDataMap = new LinkedHashMap<>();
        JSONArray specialArray = null;
        // Only the cargo and passenger types fill the array; any other type returns an empty map.
        // The DTO beans are added as they are, and getJSONObject converts each one into a
        // JSONObject keyed by its properties when it is read.
        if(SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType){
            List<CargoTransportItem> cargoTransportList = fullDigitalEInvoice.getCargoTransportList();
            specialArray = new JSONArray(cargoTransportList.size());
            specialArray.addAll(cargoTransportList);
        }else if (SpecialTypeEnum.PASSENGER_TRANSPORT == specialType){
            List<PassengerTransportItem> passengerTransportList = fullDigitalEInvoice.getTravelerList();
            specialArray = new JSONArray(passengerTransportList.size());
            specialArray.addAll(passengerTransportList);
        }
        // No rows means no "maxNum" entry either.
        if(specialArray == null || specialArray.isEmpty()){
            return specialDataMap;
        }
        setSpecialDataMap(specialArray, contentJson, specialDataMap);
        return specialDataMap;
    }

    public static JSONObject getElementMaxLengthJson(Element element){
        JSONObject jsonObject = new JSONObject();
        // Each child element's name maps to {"maxLength": attribute value}, with 100 passed as the
        // fallback. This is the object form that setSpecialDataMap reads. A child whose name
        // repeats overwrites the earlier one.
        for (Element detailElement : element.elements()) {
            JSONObject maxLengthJson = new JSONObject();
            maxLengthJson.put("maxLength", XmlHelperUtils.getAttributeValue(detailElement, "maxLength", 100));
            jsonObject.put(detailElement.getName(), maxLengthJson);
        }
        return jsonObject;
    }
}
