/*
 * Copies values from the plain text of an invoice into invoice model objects. The regex helpers
 * write each named capture group into the field of the same name on any object, using reflection.
 * The amount helper splits the totals text on yen signs. The item helpers work on positioned text
 * cells in three steps: getItemHeadList turns header cells into column bounds, getItemByXList
 * drops each cell of a row into the column it lies under, and setModelItemData merges rows that
 * wrapped onto later lines. getLineText collects the text between x limits and records that span
 * in a shared JSON param, which later calls read back.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.ReflectUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.ZeroTaxRateFlagEnum;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述:发票读取工具
 **/
public class InvoiceReadUtils {

    /**
     * 正则提取发票信息
     *
     * @param invoice     发票识别结果对象
     * @param allText     全文
     * @param reg         正则表达式
     * @param keys        keys
     */
    public static void setPatternMatchValue(Object invoice, String allText, String reg, String[] keys) {
        // Delegates with repeatFlag false, so a field is written only while it is still null.
        setPatternMatchValue(invoice, allText, reg, keys, false);
    }

    /**
     * 正则提取发票信息
     *
     * @param invoice     发票识别结果对象
     * @param allText     全文
     * @param reg         正则表达式
     * @param keys        keys
     * @param repeatFlag  是否重复识别
     */
    public static void setPatternMatchValue(Object invoice, String allText, String reg, String[] keys, boolean repeatFlag) {
        // The pattern is compiled on each call and every match is visited. Each key must name a
        // group in reg, since Matcher.group(String) throws IllegalArgumentException for an unknown
        // group name.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(allText);
        while (matcher.find()) {
            // valueNum counts the fields written from this match. Once it reaches the pattern's
            // total group count, the remaining keys are skipped for this match.
            int matchNum = matcher.groupCount();
            int valueNum = 0;
            for (String key : keys) {
                if (matcher.group(key) != null) {
                    String value = matcher.group(key);
                    // The field is looked up by the group's name, and keys with no such field are
                    // passed over.
                    Field field = ReflectUtil.getField(invoice.getClass(), key);
                    if (field != null) {
                        Object fieldValue = ReflectUtil.getFieldValue(invoice, field);
                        // Without repeatFlag, the first match that fills a field keeps it. With
                        // repeatFlag, any later non-empty value overwrites it, so the last such
                        // match wins.
                        if (fieldValue == null || (repeatFlag && !StrUtil.isEmpty(value))) {
                            ReflectUtil.setFieldValue(invoice, field, matcher.group(key));
                            if (++valueNum == matchNum) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 取合计金额、税额
     *
     * @param invoice       发票对象
     * @param allText       全文
     */
    public static void setInvoiceAmount(VatInvoice invoice, String allText) {
        String totalAmount = DigitalPdfConstants.ZERO_STR;
        String totalTax = DigitalPdfConstants.ZERO_STR;
        // Newlines are stripped first so that a totals line broken across lines still matches.
        // Group 1 is expected to hold the amount and the tax separated by yen signs.
        String totalAmountStr = ReUtil.get(DigitalPdfConstants.TOTAL_AMOUNT_REG, allText.replace("\n", ""), 1);
        // For example, "100.00¥13.00" splits into two parts, amount and tax. "-¥100.00-¥13.00"
        // splits into four parts, and each non-empty prefix is joined back on, giving "-100.00"
        // and "-13.00".
        String[] totalAmountArr = totalAmountStr.split("\u00a5");
        if (totalAmountArr.length == 2) {
            totalAmount = totalAmountArr[0];
            totalTax = totalAmountArr[1];
        } else if (totalAmountArr.length == 4) {
            totalAmount = totalAmountArr[1];
            if (StringUtils.isNotEmpty(totalAmountArr[0])) {
                totalAmount = totalAmountArr[0] + totalAmount;
            }
            totalTax = totalAmountArr[3];
            if (StringUtils.isNotEmpty(totalAmountArr[2])) {
                totalTax = totalAmountArr[2] + totalTax;
            }
        } else if (totalAmountStr.endsWith("***")) {
            totalAmount = totalAmountStr.substring(0, totalAmountStr.length() - 3);
        }

        // Any "***" still left in either figure, such as a starred tax, becomes "0".
        totalAmount = totalAmount.replace("***", "0");
        totalTax = totalTax.replace("***", "0");
        invoice.setInvoiceAmount(totalAmount);
        invoice.setTotalTaxAmount(totalTax);
    }

    /**
     * 获取商品明细横坐标第一列数据
     *
     * @param xList     横坐标数据
     * @return 横坐标第一列数据
     */
    public static List<TextCode> getItemHeadList(List<TextCode> xList) {
        // The TextCode objects of xList are changed in place, so the returned list holds the same
        // objects with new width and content.
        List<TextCode> headList = new ArrayList<>(4);
        for (int i = 0; i < xList.size(); i++) {
            TextCode pdfTextCode = xList.get(i);
            BigDecimal xLength = pdfTextCode.getWidth();
            String content = replaceSpaceToEmpty(pdfTextCode.getContent());
            //单位两个字为了处理“单位”两个字分开的
            if (content != null && content.length() == 1 && (i < xList.size() - 1)) {
                TextCode nextTextCode = xList.get(++i);
                content += replaceSpaceToEmpty(nextTextCode.getContent());
                xLength = xLength.add(nextTextCode.getWidth());
            }
            //左边界  -  右边界
            pdfTextCode.setWidth(xLength.add(pdfTextCode.getX()).add(new BigDecimal("4")));
            pdfTextCode.setContent(content);
            headList.add(pdfTextCode);
        }
        return headList;
    }

    /**
     * 通过横坐标位置将同一行商品内容对应到头部标题
     *
     * @param xList     一行商品横坐标数据
     * @param headList  商品头部标题
     * @param vatFlag   是否为增值税票
     * @return 返回转换后的对象
     */
    public static VatInvoiceItem getItemByXList(List<TextCode> xList, List<TextCode> headList, boolean vatFlag) {
        // Each cell goes to the first column that fits it. Cells that fit no column are dropped.
        VatInvoiceItem vatInvoiceItem = new VatInvoiceItem();
        for (TextCode pdfTextCode : xList) {
            BigDecimal x = pdfTextCode.getX();
            for (int i = 0; i < headList.size(); i++) {
                TextCode headPre = null;
                TextCode headNext = null;
                if (i > 0) {
                    headPre = headList.get(i - 1);
                }
                if (i < headList.size() - 1) {
                    headNext = headList.get(i + 1);
                }

                TextCode head = headList.get(i);
                // The first column takes x below its bound. A later column takes x at or above the
                // previous column's bound minus 3. The cell's right end must also lie left of the
                // next column's x. For example, with a previous bound of 90 and a next column at
                // 200, a cell at x 95 and width 20 has its right end at 115 and fits.
                if (((headPre == null && x.compareTo(head.getWidth()) < 0)

                        || (headPre != null && x.compareTo(headPre.getWidth().subtract(new BigDecimal("3"))) >= 0))
                        && (headNext == null || x.add(pdfTextCode.getWidth()).compareTo(headNext.getX()) < 0)) {
                    String headContent = head.getContent();
                    String content = pdfTextCode.getContent();
                    setItemModel(vatInvoiceItem, headContent, content, vatFlag);
                    break;
                }
            }
        }

        return vatInvoiceItem;
    }

    /**
     * The header text picks the target field, and the checks run in order. Name, spec and unit
     * append, so several cells combine; the other fields are overwritten. With vatFlag, any header
     * containing 名称, including 建筑项目名称, goes to the goods name rather than to the unit.
     */
    private static void setItemModel(VatInvoiceItem vatInvoiceItem, String headContent, String content, boolean vatFlag) {
        content = StrUtil.nullToEmpty(content);
        if ("项目名称".equals(headContent) ||
                (vatFlag && headContent.contains("名称"))) {
            vatInvoiceItem.setGoodsName(StrUtil.nullToEmpty(vatInvoiceItem.getGoodsName()) + content);
        } else if ("规格型号".equals(headContent) || headContent.contains("产权证号")
                || headContent.contains("建筑服务发生地")) {
            vatInvoiceItem.setSpecModel(StrUtil.nullToEmpty(vatInvoiceItem.getSpecModel()) + content);
        } else if (headContent.contains("单位") || headContent.contains("建筑项目名称")) {
            vatInvoiceItem.setUnit(StrUtil.nullToEmpty(vatInvoiceItem.getUnit()) + content);
        } else if ("数量".equals(headContent)) {
            vatInvoiceItem.setNum(content);
        } else if ("单价".equals(headContent)) {
            vatInvoiceItem.setUnitPrice(content);
        } else if (headContent.contains("税率")) {
            setTaxRate(vatInvoiceItem, content);
        } else if ("金额".equals(headContent)) {
            vatInvoiceItem.setDetailAmount(content);
        } else if ("税额".equals(headContent)) {
            // A tax amount shown as "***" is stored as "0".
            if ("***".equals(content)) {
                content = "0";
            }
            vatInvoiceItem.setTaxAmount(content);
        }
    }

    /**
     * 设置税率，兼容零税率
     * @param vatInvoiceItem VatInvoiceItem
     * @param taxRate taxRate
     */
    private static void setTaxRate(VatInvoiceItem vatInvoiceItem, String taxRate) {
        // Wording that ZeroTaxRateFlagEnum recognises sets its own flag and rate "0". Otherwise
        // the percentage is converted, and a result of exactly "0", such as from "0%", gets the
        // ZERO_RATE flag.
        ZeroTaxRateFlagEnum zeroTaxRateFlag = ZeroTaxRateFlagEnum.getZeroTaxRateFlagByMsg(taxRate);
        if (zeroTaxRateFlag != null) {
            vatInvoiceItem.setZeroTaxRateFlag(zeroTaxRateFlag.getValue());
            vatInvoiceItem.setTaxRate("0");
            return;
        }

        String taxRateNum = getTaxRate(taxRate);
        if ("0".equals(taxRateNum)) {
            vatInvoiceItem.setZeroTaxRateFlag(ZeroTaxRateFlagEnum.ZERO_RATE.getValue());
        }
        vatInvoiceItem.setTaxRate(taxRateNum);
    }

    /**
     * 设置商品明细
     *
     * @param vatInvoice            增值税发票对象
     * @param itemList              商品明细列表
     */
    public static void setModelItemData(VatInvoice vatInvoice, List<VatInvoiceItem> itemList) {
        // A row is kept as it is when both it and the next row carry a tax amount. Otherwise it
        // absorbs the next row, and the test repeats with the following row. An empty list results
        // in an empty item list.
        List<VatInvoiceItem> finalItemList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); ) {
            VatInvoiceItem vatInvoiceItem = itemList.get(i);
            while (true) {
                if (i == itemList.size() - 1) {
                    String detailAmount = vatInvoiceItem.getDetailAmount();
                    //处理合计在明细内的情况
                    if (detailAmount != null && detailAmount.contains("\u00a5")) {
                        break;
                    }
                    finalItemList.add(vatInvoiceItem);
                    break;
                }
                VatInvoiceItem vatInvoiceItemNext = itemList.get(i + 1);
                //明细换行情况拼接
                if (vatInvoiceItemNext.getTaxAmount() == null || vatInvoiceItem.getTaxAmount() == null) {
                    if (vatInvoiceItemNext.getGoodsName() != null) {
                        // stripToEmpty trims the accumulated value and treats null as empty. When
                        // the first row lacks a field, it therefore takes the next row's value.
                        vatInvoiceItem.setGoodsName(StringUtils.stripToEmpty(vatInvoiceItem.getGoodsName()) + vatInvoiceItemNext.getGoodsName());
                    }
                    if (vatInvoiceItemNext.getSpecModel() != null) {
                        vatInvoiceItem.setSpecModel(StringUtils.stripToEmpty(vatInvoiceItem.getSpecModel()) + vatInvoiceItemNext.getSpecModel());
                    }
                    if (vatInvoiceItemNext.getUnit() != null) {
                        vatInvoiceItem.setUnit(StringUtils.stripToEmpty(vatInvoiceItem.getUnit()) + vatInvoiceItemNext.getUnit());
                    }
                    if (vatInvoiceItemNext.getNum() != null) {
                        vatInvoiceItem.setNum(StringUtils.stripToEmpty(vatInvoiceItem.getNum()) + vatInvoiceItemNext.getNum());
                    }
                    if (vatInvoiceItemNext.getUnitPrice() != null) {
                        vatInvoiceItem.setUnitPrice(StringUtils.stripToEmpty(vatInvoiceItem.getUnitPrice()) + vatInvoiceItemNext.getUnitPrice());
                    }
                    if (vatInvoiceItemNext.getDetailAmount() != null) {
                        vatInvoiceItem.setDetailAmount(StringUtils.stripToEmpty(vatInvoiceItem.getDetailAmount()) + vatInvoiceItemNext.getDetailAmount());
                    }
                    if (vatInvoiceItemNext.getTaxRate() != null) {
                        vatInvoiceItem.setTaxRate(StringUtils.stripToEmpty(vatInvoiceItem.getTaxRate()) + vatInvoiceItemNext.getTaxRate());
                    }
                    if (vatInvoiceItemNext.getTaxAmount() != null) {
                        vatInvoiceItem.setTaxAmount(StringUtils.stripToEmpty(vatInvoiceItem.getTaxAmount()) + vatInvoiceItemNext.getTaxAmount());
                    }
                    // i moves onto the absorbed row, so the outer i++ steps past it.
                    i++;
                    continue;
                }
                finalItemList.add(vatInvoiceItem);
                break;
            }
            i++;
        }
        vatInvoice.setItem(finalItemList);
    }

    /**
     * 获取需要的行文本
     *
     * @param pdfTextCodeList 一行文本
     * @param leftX           左边限
     * @param rightX          右边限
     * @param param           参数
     * @return 行文本
     */
    public static String getLineText(List<TextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, JSONObject param) {
        StringBuilder sb = new StringBuilder();
        BigDecimal startX = BigDecimal.ZERO;
        BigDecimal width = BigDecimal.ZERO;
        BigDecimal lastRightX = BigDecimal.ZERO;
        for (TextCode code : pdfTextCodeList) {
            BigDecimal x = code.getX();
            // Cells must lie right of leftX plus 3 and left of rightX. A null rightX means there
            // is no right limit.
            if (x.compareTo(leftX.add(new BigDecimal("3"))) > 0
                    && (rightX == null || x.compareTo(rightX) < 0)) {
                // A cell past the recorded endX is skipped only when it is more than 20 away from
                // the right end of the last cell taken. lastRightX starts at 0, so before any cell
                // is taken this is measured from 0.
                if (checkMoreThanEnd(param, x) && x.subtract(lastRightX).abs().compareTo(new BigDecimal("20")) > 0) {
                    continue;
                }

                // A startX of zero means no cell has been taken yet.
                if (startX.compareTo(BigDecimal.ZERO) == 0) {
                    startX = x;
                }
                sb.append(code.getContent());
                width = width.add(code.getWidth());
                lastRightX = x.add(code.getWidth());
            }
        }
        if (sb.length() > 0) {
            // The end passed on is startX plus the summed widths, so any gaps between cells are
            // not counted.
            setParamJsom(param, startX, startX.add(width));
        }
        return sb.toString();
    }

    /**
     * Returns false when param is null or has no endX, so there is no end limit.
     */
    private static boolean checkMoreThanEnd(JSONObject param, BigDecimal x) {
        if (param != null && param.getBigDecimal("endX") != null) {
            BigDecimal endX = param.getBigDecimal("endX");
            return x.compareTo(endX) > 0;
        }
        return false;
    }

    /**
     * startX is written only once and keeps the first line's start across calls. currentStartX is
     * replaced on each call. endX only grows. For example, an endX of 200 with a current end of
     * 180 stays at 200.
     */
    private static void setParamJsom(JSONObject param, BigDecimal x, BigDecimal currentEndX) {
        if (param != null) {
            if (!param.containsKey("startX")) {
                param.put("startX", x);
            }
            param.put("currentStartX", x);
            BigDecimal endX = param.getBigDecimal("endX");
            if (endX == null) {
                param.put("endX", currentEndX);
            } else if (currentEndX.compareTo(endX) > 0) {
                param.put("endX", currentEndX);
            }
        }
    }

    /**
     * 去除空格
     */
    public static String replaceSpaceToEmpty(String str) {
        // Only ASCII spaces are removed; tabs and other whitespace stay.
        if (str != null) {
            str = str.replace(" ", "");
        }
        return str;
    }

    /**
     * 百分比转小数
     */
    public static String getTaxRate(String taxRate) {
        // Text without "%", including null, is returned unchanged. Text that is not numeric once
        // "%" is removed makes BigDecimal throw NumberFormatException. For example, "6%" gives
        // "0.06" and "13.5%" gives "0.135".
        if (taxRate != null && taxRate.contains("%")) {
            String taxRateStr = taxRate.replace("%", "");
            BigDecimal taxRateBig = new BigDecimal(taxRateStr)
                    .divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP)
                    .stripTrailingZeros();
            taxRate = taxRateBig.toPlainString();
        }
        return taxRate;
    }

    /**
     * 将中文日期-转成标准日期
     */
    public static String formatDate(String str) {
        // The formatters are created on each call, so no SimpleDateFormat instance is shared.
        // Parsing is lenient by default, so out-of-range parts roll over instead of failing, and
        // text that cannot be parsed gives null.
        if (str == null) {
            return null;
        }
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = inputFormat.parse(str);
            return outputFormat.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 正则提取发票信息-用于OFD12306-区分是否匹配到
     *
     * @param invoice     发票识别结果对象
     * @param allText     全文
     * @param reg         正则表达式
     * @param keys        keys
     * @return 是否识别
     */
    public static boolean setPatternMatchValueTrain(Object invoice, String allText, String reg, String[] keys) {
        // Delegates with repeatFlag false, so only null fields are filled.
        return setPatternMatchValueTrain(invoice, allText, reg, keys, false);
    }

    /**
     * 正则提取发票信息-用于OFD12306-区分是否匹配到
     *
     * @param invoice     发票识别结果对象
     * @param allText     全文
     * @param reg         正则表达式
     * @param keys        keys
     * @param repeatFlag  是否重复识别
     * @return 是否识别
     */
    public static boolean setPatternMatchValueTrain(Object invoice, String allText, String reg, String[] keys, boolean repeatFlag) {
        // Matching works as in setPatternMatchValue, but the method reports whether any field was
        // written. If every value lands on an already filled field and repeatFlag is off, the
        // result stays false.
        boolean isMatch = false;
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(allText);
        while (matcher.find()) {
            int matchNum = matcher.groupCount();
            int valueNum = 0;
            for (String key : keys) {
                if (matcher.group(key) != null) {
                    String value = matcher.group(key);
                    Field field = ReflectUtil.getField(invoice.getClass(), key);
                    if (field != null) {
                        Object fieldValue = ReflectUtil.getFieldValue(invoice, field);
                        if (fieldValue == null || (repeatFlag && !StrUtil.isEmpty(value))) {
                            ReflectUtil.setFieldValue(invoice, field, matcher.group(key));
                            isMatch = true;
                            if (++valueNum == matchNum) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isMatch;
    }

}
