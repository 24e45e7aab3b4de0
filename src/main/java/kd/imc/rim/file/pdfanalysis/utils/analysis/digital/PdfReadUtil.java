/*
 * Turns a PDF invoice into a JSON result. PDFBox loads the document, and a custom stripper records
 * the position of every glyph on page 1. Glyphs that sit next to each other in a row are merged
 * into text runs. The first run that matches a known invoice title picks the reader that does the
 * rest. The remaining public helpers serve those readers: building the row text and a map of
 * anchor-label coordinates, taking text between x bounds while a shared param JSON collects start
 * and end coordinates across calls, copying regex groups into fields by reflection, parsing
 * totals, and normalizing characters.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * digitalEle 电子发票一些固定解析逻辑
 */
public class PdfReadUtil {
    private static Log log = LogFactory.getLog(PdfReadUtil.class);
    /**
     * Holds a period; secondSort treats a run that ends in it like one ending in a colon and
     * allows a wider gap before starting a new run.
     */
    public static String EN_COMMA = ".";

    /**
     * When more is true the chosen reader's readArray is used, otherwise its read; a failure while
     * loading or parsing is logged and returned as a type "-1" JSON instead of being thrown.
     */
    public static JSONObject read(byte[] fileBytes, boolean more) {
        return readByPdfBox(fileBytes, more);
    }


    private static JSONObject readByPdfBox(byte[] fileBytes, boolean more) {
        // try-with-resources closes the document once read returns, so readers must finish all
        // work on it before returning.
        try (PDDocument document = PDDocument.load(fileBytes)) {
            return read(document, more);
        } catch (Exception e) {
            log.error("解析pdf出错", e);
        }
        // Reached only after an exception, because the successful path returns inside the try.
        return getReturnJson("-1", "解析pdf出错。", "解析pdf出错", null);
    }

    /**
     * 按首页标题分派到对应的解析器
     */
    public static JSONObject read(PDDocument document, boolean more) throws IOException {
        // Only page 1 is examined to decide the invoice type, even when the document has more
        // pages.
        List<List<PdfTextCode>> firstContentList = getContentListByPageNum(document, 1);
        InvoiceTypeEnum invoiceType = getInvoiceType(firstContentList);
        if (invoiceType == null) {
            return getReturnJson("-1", "发票类型不支持。", "发票类型不支持", null);
        }
        // A reader is created only after a type was found, so getPdfReadByType never receives null
        // from here.
        IPdfRead pdfRead = getPdfReadByType(invoiceType);
        if (more) {
            return pdfRead.readArray(document, invoiceType);
        }
        return pdfRead.read(document, invoiceType);
    }

    /**
     * 读取开票日期
     *
     * @param invoice
     * @param allText
     */
    public static void setSpecialInvoiceDate(VatInvoice invoice, String allText) {
        // A date already set by an earlier step is kept, so this only fills a gap.
        if (invoice.getInvoiceDate() != null) {
            return;
        }
        // The pattern must define named groups year, month and day; only the first match is used,
        // and the parts are joined with hyphens in year-month-day order.
        Pattern pattern = Pattern.compile(DigitalPdfConstants.SPECIAL_DATE_REG);
        Matcher matcher = pattern.matcher(allText);
        if (matcher.find()) {
            String invoiceDate = matcher.group("year") + "-" + matcher.group("month") + "-" + matcher.group("day");
            invoice.setInvoiceDate(invoiceDate);
        }
    }

    /**
     * 金额处理
     * @param invoice
     * @param allText
     */
    public static void setInvoiceAmount(VatInvoice invoice, String allText) {
        String totalAmount = DigitalPdfConstants.ZERO_STR;
        String totalTax = DigitalPdfConstants.ZERO_STR;
        // Newlines are removed first so the pattern can match a total that is split across rows;
        // group 1 of TOTAL_AMOUNT_REG is taken.
        String totalAmountStr = ReUtil.get(DigitalPdfConstants.TOTAL_AMOUNT_REG, allText.replace("\n", ""), 1);
        if (totalAmountStr == null) {
            // Fallback takes the text after the "¥" that follows "价税合计", read from group 2.
            totalAmountStr = ReUtil.get("价税合计(.*?)¥(?<invoiceAmount>\\S*)", allText.replace("\n", ""), 2);
        }
        // Splitting on the RMB symbol and dropping blank pieces means a leading symbol yields no
        // empty element; "¥100.00¥13.00" gives ["100.00","13.00"], so the amount is 100.00 and the
        // tax is 13.00.
        String[] totalAmountArr = totalAmountStr.split(DigitalPdfConstants.RMB_SYMBOL);
        List<String> totalAmountList = new ArrayList<>();

        for (String s : totalAmountArr) {
            if (StringUtils.isNotBlank(s)) {
                totalAmountList.add(s);
            }
        }

        if (totalAmountList.size() == 2) {
            totalAmount = totalAmountList.get(0);
            totalTax = totalAmountList.get(1);
        } else if (totalAmountStr.endsWith("***")) {
            totalAmount = totalAmountStr.substring(0, totalAmountStr.length() - 3);
        }


        // Any value still holding a star is replaced by the zero string, as is a null amount.
        totalAmount = totalAmount != null && !totalAmount.contains("*") ? totalAmount : DigitalPdfConstants.ZERO_STR;

        totalTax = totalTax != null && !totalTax.contains("*") ? totalTax : DigitalPdfConstants.ZERO_STR;

        invoice.setInvoiceAmount(totalAmount);
        invoice.setTotalTaxAmount(totalTax);
    }

    /**
     * 获取基础信息
     *
     * @param contentList
     * @return
     */
    public static JSONObject getDataJsonByList(List<List<PdfTextCode>> contentList) {
        JSONObject dataJson = new JSONObject();
        // The map is seeded by the column-grouping pass; the putIfAbsent calls below never replace
        // those seeded entries.
        Map<String, PdfTextCode> specialMap = getSpecialMap(contentList);
        StringBuilder sb = new StringBuilder();
        contentList.forEach(list -> {
            // x and y take the position of the first code in the row; a zero x counts as unset, so
            // a code exactly at x 0 would not fix the row start.
            BigDecimal x = BigDecimal.ZERO;
            BigDecimal y = BigDecimal.ZERO;
            BigDecimal width = BigDecimal.ZERO;
            StringBuilder lineStr = new StringBuilder();
            for (PdfTextCode code : list) {
                if (x.compareTo(BigDecimal.ZERO) == 0) {
                    x = code.getX();
                    y = code.getY();
                }
                String specialCode = null;
                String content = code.getContent();
                BigDecimal currentX = code.getX();
                // Single-character labels are classified by position: 密 only to the right of x
                // 300, 购 and the bottom buyer tax label only to the left of x 60, and 销 anywhere.
                if ("密".equals(content) && currentX.compareTo(new BigDecimal("300")) > 0) {
                    specialCode = SpecialCodeEnum.CODE_AREA.getCode();
                } else if ("购".equals(content) && currentX.compareTo(new BigDecimal("60")) < 0) {
                    specialCode = SpecialCodeEnum.BUYER_INFO.getCode();
                } else if ("销".equals(content)) {
                    specialCode = SpecialCodeEnum.SALER_INFO.getCode();
                } else if (content.contains(SpecialCodeEnum.BUYER_TAX_INFO_BOTTOM.getDesc()) && currentX.compareTo(new BigDecimal("60")) < 0) {
                    specialCode = SpecialCodeEnum.BUYER_TAX_INFO_BOTTOM.getCode();
                }
                if (specialCode != null) {
                    // The stored width is the row span up to the previous code, because width is
                    // updated only after this line; the first code found for each key wins.
                    specialMap.putIfAbsent(specialCode, new PdfTextCode(code.getX(), code.getY(), width, content));
                }
                // The span runs from the row start to this code's right edge; with the row
                // starting at 50 and a code at 120 of width 30, the span is 100.
                width = code.getX().add(code.getWidth()).subtract(x);
                // Once the row text starts with the combined-total label, every later run is given
                // a leading RMB symbol, so setInvoiceAmount can split the amount from the tax.
                if (lineStr.toString().startsWith(SpecialCodeEnum.COMBINE_TOTAL.getDesc())) {
                    if (!content.startsWith(DigitalPdfConstants.RMB_SYMBOL)) {
                        content = DigitalPdfConstants.RMB_SYMBOL + content;
                    }
                }
                lineStr.append(content);
            }
            // The whole row text is also looked up as a label, with the row's first position and
            // full span.
            setSpecialMap(specialMap, lineStr.toString(), x, y, width);
            // Rows are separated by "\r\n"; setInvoiceAmount strips only "\n" before matching.
            sb.append(lineStr).append("\r\n");
        });
        dataJson.put("allText", sb.toString());
        dataJson.put("specialMap", specialMap);
        return dataJson;
    }


    /**
     * 按区域取文字 左右不占边
     *
     * @param pdfTextCodeList
     * @param leftX
     * @param rightX
     * @param param
     * @return
     */
    public static String getLineText(List<PdfTextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, JSONObject param) {
        StringBuilder sb = new StringBuilder();
        BigDecimal startX = BigDecimal.ZERO;
        BigDecimal width = BigDecimal.ZERO;
        BigDecimal lastRightX = BigDecimal.ZERO;
        for (PdfTextCode code : pdfTextCodeList) {
            BigDecimal x = code.getX();
            // The left bound is exclusive with a margin of 3: a code at leftX+3 is skipped, while
            // one at leftX+3.01 is kept.
            if (x.compareTo(leftX.add(new BigDecimal("3"))) <= 0) {
                continue;
            }
            // The right bound is exclusive, and a null rightX means there is no right bound.
            if (rightX != null && x.compareTo(rightX) >= 0) {
                continue;
            }
            // 超出已记录的结束坐标时，只接收与上一个文字相距20以内的文字
            if (checkMoreThanEnd(param, x) && x.subtract(lastRightX).abs().compareTo(new BigDecimal("20")) > 0) {
                continue;
            }
            // startX marks the first code that was kept.
            if (startX.compareTo(BigDecimal.ZERO) == 0) {
                startX = x;
            }
            sb.append(code.getContent());
            // width adds up only the widths of the kept codes and ignores the gaps between them;
            // codes at 100 and 130, each of width 10, give an end of 120, not 140.
            width = width.add(code.getWidth());
            lastRightX = x.add(code.getWidth());
        }
        if (sb.length() > 0) {
            // param is updated only when some text was taken, so an empty result leaves the
            // recorded coordinates as they were.
            setParamJsom(param, startX, startX.add(width));
        }
        return sb.toString();
    }

    /**
     * 按区域取文字 所处范围
     *
     * @param pdfTextCodeList 文字坐标集合
     * @param leftX           最左 x
     * @param rightX          最右 x 可为空
     * @param digitalNameFlag 为true时左边界包含leftX本身
     * @param param
     * @return
     */
    public static String getLineText(List<PdfTextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, boolean digitalNameFlag, JSONObject param) {
        StringBuilder sb = new StringBuilder();
        BigDecimal startX = BigDecimal.ZERO;
        BigDecimal width = BigDecimal.ZERO;
        BigDecimal lastRightX = BigDecimal.ZERO;
        for (PdfTextCode code : pdfTextCodeList) {
            BigDecimal x = code.getX();
            // With digitalNameFlag set, leftX itself is inclusive and no margin is added;
            // otherwise the filtering matches the other overload.
            if (digitalNameFlag) {
                if (x.compareTo(leftX) < 0) {
                    continue;
                }
            } else {
                if (x.compareTo(leftX.add(new BigDecimal("3"))) <= 0) {
                    continue;
                }
            }

            if (rightX != null && x.compareTo(rightX) >= 0) {
                continue;
            }
            // 超出已记录的结束坐标时，只接收与上一个文字相距20以内的文字
            if (checkMoreThanEnd(param, x) && x.subtract(lastRightX).abs().compareTo(new BigDecimal("20")) > 0) {
                continue;
            }
            if (startX.compareTo(BigDecimal.ZERO) == 0) {
                startX = x;
            }
            sb.append(code.getContent());
            width = width.add(code.getWidth());
            lastRightX = x.add(code.getWidth());
        }
        if (sb.length() > 0) {
            setParamJsom(param, startX, startX.add(width));
        }
        return sb.toString();
    }

    /**
     * 是否超出参数中已记录的结束坐标
     *
     * @param param
     * @param x
     * @return
     */
    private static boolean checkMoreThanEnd(JSONObject param, BigDecimal x) {
        // Returns false when param is null or has no endX, so the first call on a fresh param
        // never filters by gap.
        if (param != null && param.getBigDecimal("endX") != null) {
            BigDecimal endX = param.getBigDecimal("endX");
            // Strictly greater, so a code exactly at endX still counts as inside.
            return x.compareTo(endX) > 0;
        }
        return false;
    }

    /**
     * 参数塞值
     *
     * @param param    参数
     * @param x        当前字段起点
     * @param endX     当前字段终点
     */
    private static void setParamJsom(JSONObject param, BigDecimal x, BigDecimal endX) {
        // A null param turns off all coordinate tracking.
        if (param != null) {
            // startX is written once, so it keeps the start of the first field taken with this
            // param.
            if (!param.containsKey("startX")) {
                param.put("startX", x);
            }
            // currentStartX is overwritten on every call and holds the start of the most recent
            // field.
            param.put("currentStartX", x);
            BigDecimal jsonEndX = param.getBigDecimal("endX");
            // endX only ever grows and holds the largest end seen over all calls that share this
            // param.
            if (jsonEndX == null || endX.compareTo(jsonEndX) > 0) {
                param.put("endX", endX);
            }

        }
    }

    /**
     * 获取特殊标识的坐标
     *
     * @param contentList
     * @return
     */
    private static Map<String, PdfTextCode> getSpecialMap(List<List<PdfTextCode>> contentList) {
        Map<String, PdfTextCode> specialMap = new HashMap<>();
        // A TreeMap keyed by x, so columns are visited from left to right.
        Map<BigDecimal, List<PdfTextCode>> xCodeMap = new TreeMap<>();
        contentList.forEach(codeList -> {
                    codeList.forEach(code -> {
                        String content = code.getContent();
                        // Only codes whose whole content is one of the listed keys take part; all
                        // other text is ignored here.
                        if (DigitalPdfConstants.SPECIAL_KEYS.contains(content) || DigitalPdfConstants.SPECIAL_STR_KEYS.contains(content)) {
                            setXcodeMap(xCodeMap, code);
                        }
                    });
                }
        );

        // Within a column the codes keep their row order and are joined into labels; a jump of
        // more than 50 in y from the previous code starts a new label, so codes A at y 100 and B
        // at y 120 form "AB", while a third at y 200 starts a new label.
        for (Map.Entry<BigDecimal, List<PdfTextCode>> listEntry : xCodeMap.entrySet()) {
            StringBuilder contentBuilder = new StringBuilder();
            BigDecimal lastY = BigDecimal.ZERO;
            List<PdfTextCode> currentList = listEntry.getValue();
            // The first code of each group gives the position for the whole label.
            PdfTextCode firstCode = currentList.get(0);
            for (PdfTextCode textCode : currentList) {
                // A zero lastY marks the first code of the column, which has nothing to compare
                // with.
                if (lastY.compareTo(BigDecimal.ZERO) != 0) {
                    if ((lastY.subtract(textCode.getY()).abs()).compareTo(new BigDecimal("50")) > 0) {
                        setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
                        contentBuilder = new StringBuilder();
                        firstCode = textCode;
                    }
                }
                contentBuilder.append(textCode.getContent());
                lastY = textCode.getY();
            }
            // Flushes the last group of the column, which the loop above never writes.
            setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
        }
        return specialMap;
    }

    /**
     * 设置特殊坐标
     * 按内容前缀匹配特殊标识，key为标识编码
     *
     * @param specialMap
     * @param content
     * @param code
     */
    private static void setSpecialMap(Map<String, PdfTextCode> specialMap, String content, PdfTextCode code) {
        // The first enum in SPECIAL_ENUMS order whose description is a prefix wins; put
        // overwrites, so a later column with the same label replaces an earlier one, and the
        // rightmost column wins.
        for (SpecialCodeEnum specialCodeEnum : DigitalPdfConstants.SPECIAL_ENUMS) {
            if (content.startsWith(specialCodeEnum.getDesc())) {
                specialMap.put(specialCodeEnum.getCode(), code);
                break;
            }
        }
    }

    /**
     * 按x坐标归组，x相差5以内的文字放入同一组
     *
     * @param xCodeMap
     * @param code
     */
    private static void setXcodeMap(Map<BigDecimal, List<PdfTextCode>> xCodeMap, PdfTextCode code) {
        // Tries offsets 0 to 5, checking +i before -i, and snaps to an existing key; a code at 103
        // joins key 100 when the offset reaches 3. Only whole-number offsets are tried, so 103.5
        // never joins 100.
        BigDecimal x = code.getX();
        List<PdfTextCode> list = null;
        for (int i = 0; i < 6; i++) {
            list = xCodeMap.get(x.add(new BigDecimal(i)));
            if (list != null) {
                x = x.add(new BigDecimal(i));
                break;
            }
            list = xCodeMap.get(x.subtract(new BigDecimal(i)));
            if (list != null) {
                x = x.subtract(new BigDecimal(i));
                break;
            }
        }
        // No key within range, so the code starts a new column at its own x.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(code);
        // put puts the list back under the matched key or the new one; BigDecimal compareTo
        // ignores scale, so 100 and 100.0 count as the same key.
        xCodeMap.put(x, list);
    }

    /**
     * 设置除密以外的特殊坐标
     *
     * @param specialMap
     * @param str
     * @param x
     * @param y
     */
    public static void setSpecialMap(Map<String, PdfTextCode> specialMap, String str, BigDecimal x, BigDecimal y, BigDecimal width) {
        // Blank row text is ignored.
        if (StringUtils.isBlank(str)) {
            return;
        }
        SpecialCodeEnum specialCodeEnum = SpecialCodeEnum.getByDesc(str);

        if (specialCodeEnum != null) {
            PdfTextCode pdfTextCode = new PdfTextCode(x, y, width, str);
            String code = specialCodeEnum.getCode();
            // The bank-account label appears more than once: the first row seen is stored as the
            // buyer account and any later one as the seller account.
            if (SpecialCodeEnum.BANK_ACCOUNT == specialCodeEnum) {
                if (!specialMap.containsKey(SpecialCodeEnum.BUYER_ACCOUNT.getCode())) {
                    code = SpecialCodeEnum.BUYER_ACCOUNT.getCode();
                } else {
                    code = SpecialCodeEnum.SALER_ACCOUNT.getCode();
                }
            }
            // putIfAbsent keeps the first entry, so a third bank-account row, or a key already
            // seeded by getSpecialMap, is left unchanged.
            specialMap.putIfAbsent(code, pdfTextCode);
        }

    }

    /**
     * 设置正则提取结果
     *
     * @param invoice
     * @param allText
     * @param reg
     * @param keys
     */
    public static void setPatternMatchValue(Object invoice, String allText, String reg, String[] keys) {
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(allText);
        // For every match, each key's named group that matched is copied by reflection into the
        // field of the same name, but only if that field is still null, so for each field the
        // earliest match wins.
        while (matcher.find()) {
            // groupCount counts every capturing group, named or not; once that many fields are set
            // from one match, the remaining keys are skipped.
            int matchNum = matcher.groupCount();
            int valueNum = 0;
            for (String key : keys) {
                // Matcher.group throws IllegalArgumentException when reg has no group with this
                // name, so every key must exist as a named group.
                if (matcher.group(key) != null) {
                    Field field = ReflectUtil.getField(invoice, key);
                    if (field != null) {
                        Object fieldValue = ReflectUtil.getFieldValue(invoice, field.getName());
                        if (fieldValue == null) {
                            ReflectUtil.setFieldValue(invoice, field.getName(), matcher.group(key));
                            valueNum++;
                            if (valueNum == matchNum) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置正则提取结果
     *
     * @param invoice
     * @param allText
     * @param reg
     * @param keys
     */
    public static void setPatternMatchValue(Object invoice, String allText, String reg, String[] keys, boolean flag) {
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(allText);
        while (matcher.find()) {
            int matchNum = matcher.groupCount();
            int valueNum = 0;
            for (String key : keys) {
                if (matcher.group(key) != null) {
                    Field field = ReflectUtil.getField(invoice, key);
                    if (field != null) {
                        Object fieldValue = ReflectUtil.getFieldValue(invoice, field.getName());
                        // With flag false, fields are overwritten whatever they hold, so the last
                        // match wins; with flag true this behaves like the overload above.
                        if (fieldValue == null || !flag) {
                            ReflectUtil.setFieldValue(invoice, field.getName(), matcher.group(key));
                            valueNum++;
                            if (valueNum == matchNum) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public static List<List<PdfTextCode>> getContentListByPageNum(PDDocument document, int pageNum) throws IOException {

        // The custom stripper fills a coordinate map keyed by y and then by x while it writes
        // text.
        PDFTextStripperDigital stripper = new PDFTextStripperDigital();
        //按位置排序
        stripper.setSortByPosition(true);
        // Start and end page are the same, so only that one page is read.
        stripper.setStartPage(pageNum);
        stripper.setEndPage(pageNum);
        // The text written out is discarded; only the coordinate map collected as a side effect is
        // used.
        Writer dummy = new OutputStreamWriter(new ByteArrayOutputStream());
        // 调用自定义类输出文本，记录文字坐标
        stripper.writeText(document, dummy);
        Map<BigDecimal, Map<BigDecimal, PdfTextCode>> coordinateMap = stripper.getCoordinateMap();

        // 把同一行中左右间距很小的文字拼在一起
        Map<BigDecimal, Map<BigDecimal, PdfTextCode>> secondSortMap = secondSort(coordinateMap);
        // The merged rows are flattened into lists in map order for the callers.
        return getListByMap(secondSortMap);
    }

    /**
     * 把同一行中左右间距很小的文字拼在一起
     *
     * @param firstSortMap
     * @return
     */
    public static Map<BigDecimal, Map<BigDecimal, PdfTextCode>> secondSort(Map<BigDecimal, Map<BigDecimal, PdfTextCode>> firstSortMap) {
        Map<BigDecimal, Map<BigDecimal, PdfTextCode>> secondSortMap = new TreeMap<>();
        // 重新排序
        for (Map.Entry<BigDecimal, Map<BigDecimal, PdfTextCode>> firstMapEntry : firstSortMap.entrySet()) {
            BigDecimal yKey = firstMapEntry.getKey();
            Map<BigDecimal, PdfTextCode> xMap = firstMapEntry.getValue();
            String everyContent = "";
            BigDecimal xFirst = BigDecimal.ZERO;
            BigDecimal lastX = BigDecimal.ZERO;
            BigDecimal lastWidth = BigDecimal.ZERO;
            BigDecimal totalWidth = BigDecimal.ZERO;
            for (Map.Entry<BigDecimal, PdfTextCode> xMapEntry : xMap.entrySet()) {
                BigDecimal xKey = xMapEntry.getKey();
                PdfTextCode pdfTextCode = xMapEntry.getValue();
                // Each width is padded by 1, so glyphs that just touch still count as adjacent.
                BigDecimal width = pdfTextCode.getWidth().add(BigDecimal.ONE);
                String content = pdfTextCode.getContent();

                // Skips a 发 that directly follows text ending in 增值税电子.
                if ("发".equals(content) && everyContent.endsWith("增值税电子")) {
                    continue;
                }

                // A zero totalWidth marks the start of a new run, whose start is this x.
                if (totalWidth.compareTo(BigDecimal.ZERO) == 0) {
                    xFirst = xKey;
                }
                BigDecimal diffBig;
                // After a colon or a period the allowed gap is 5 instead of 0.5.
                if (everyContent.endsWith(DigitalPdfConstants.EN_COLON) || everyContent.endsWith(DigitalPdfConstants.CN_COLON) || everyContent.endsWith(EN_COMMA)) {
                    diffBig = new BigDecimal("5");
                } else {
                    diffBig = new BigDecimal("0.5");
                }
                // A new run starts when the previous x plus its padded width plus the tolerance
                // falls short of this x; with the previous glyph at 100 and width 9 (10 padded),
                // 110.4 joins the run while 110.6 starts a new one.
                if (lastX.compareTo(BigDecimal.ZERO) != 0 && (lastX.add(lastWidth).add(diffBig).compareTo(xKey) < 0)) {
                    // The finished run is stored with its first x, the row y and its summed padded
                    // width.
                    DigitalPdfUtils.setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
                    everyContent = "";
                    totalWidth = BigDecimal.ZERO;
                    xFirst = xKey;
                }
                everyContent = everyContent + content;
                totalWidth = totalWidth.add(width);
                lastX = xKey;
                lastWidth = width;
            }
            // Flushes the last run of the row, unless it is blank.
            if (StringUtils.isNotBlank(everyContent)) {
                DigitalPdfUtils.setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
            }
        }
        return secondSortMap;
    }

    /**
     * Each row becomes a list of its runs, in the order the inner map returns them.
     */
    public static List<List<PdfTextCode>> getListByMap(Map<BigDecimal, Map<BigDecimal, PdfTextCode>> secondSortMap) {
        List<List<PdfTextCode>> list = new ArrayList<>(secondSortMap.size());
        for (Map.Entry<BigDecimal, Map<BigDecimal, PdfTextCode>> secondSortEntry : secondSortMap.entrySet()) {
            Map<BigDecimal, PdfTextCode> xMap = secondSortEntry.getValue();
            List<PdfTextCode> xList = new ArrayList<>(xMap.size());
            for (Map.Entry<BigDecimal, PdfTextCode> xMapEntry : xMap.entrySet()) {
                xList.add(xMapEntry.getValue());
            }
            list.add(xList);
        }
        return list;
    }

    /**
     * Scans rows from the top and returns the type of the first run whose text getByDesc
     * recognizes, or null if none is found.
     */
    private static InvoiceTypeEnum getInvoiceType(List<List<PdfTextCode>> pdfTextCodeList) {
        for (List<PdfTextCode> pdfTextCodes : pdfTextCodeList) {
            for (PdfTextCode textCode : pdfTextCodes) {
                InvoiceTypeEnum invoiceType = InvoiceTypeEnum.getByDesc(textCode.getContent());
                if (invoiceType != null) {
                    return invoiceType;
                }
            }
        }
        return null;
    }

    /**
     * The two digital invoice types share DigitalPdfRead, the air itinerary uses
     * AirEleTicketPdfRead, and every other recognized type falls back to VatPdfRead; each call
     * creates a new instance.
     */
    private static IPdfRead getPdfReadByType(InvoiceTypeEnum invoiceTypeEnum) {
        if ((InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY == invoiceTypeEnum)
              || (InvoiceTypeEnum.DIGITAL_ELE_INVOICE_SPECIAL == invoiceTypeEnum)) {
            return new DigitalPdfRead();
        } else if (InvoiceTypeEnum.DIGITAL_ELE_AIR_TRANSPORT_TICKET_ITINERARY == invoiceTypeEnum) {
            return new AirEleTicketPdfRead();
        }
        return new VatPdfRead();
    }

    /**
     * The payload goes under the key "invoice"; this class uses type "-1" for its failure results.
     */
    public static JSONObject getReturnJson(String type, String description, String error, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("description", description);
        jsonObject.put("error", error);
        jsonObject.put("invoice", data);
        return jsonObject;
    }

    public static String replaceSpecailChar(String str){
        // Null, empty and whitespace-only strings are returned unchanged.
        if (StringUtils.isBlank(str))
            return str;

        // Removes space characters and maps a fixed list of code points, each to one replacement;
        // the calls run in sequence, so each rule works on the output of the one before it.
        return str.replaceAll(" ", "").replaceAll("\u3000", "").replaceAll("\uff08", "(")
                .replaceAll("\uff09", ")").replaceAll("\uffe5", "\u00a5").replaceAll("\uff1a", ":")
                .replaceAll("\u00a0", "").replaceAll("\uff0a", "*")
                .replaceAll("\u2f08", "\u4eba").replaceAll("\u2f47", "\u65e5").replaceAll("\u2f6c", "\u76ee").replaceAll("\u2fa6", "\u91d1").replaceAll("\u2f29", "\u5c0f").replaceAll("\u2f45", "\u65b9")
                .replaceAll("\u4fe1", "\u4fe1").replaceAll("\u2f24", "\u5927").replaceAll("\u2ec6", "\u89d2").replaceAll("\u2ecb", "\u8f66").replaceAll("\u2ed4", "\u95e8").replaceAll("\u2f34", "\u5e7f")
                .replaceAll("\u2f3e", "\u6237").replaceAll("\u2f8f", "\u884c").replaceAll("\u2f2f", "\u5de5").replaceAll("\u2fa5", "\u91cc").replaceAll("\u2fbc", "\u9ad8").replaceAll("\u2ee9", "\u9ec4")
                .replaceAll("\u2f64", "\u7528").replaceAll("\u2ef0", "\u9f99").replaceAll("\u2f6f", "\u77f3").replaceAll("\u2f69", "\u767d").replaceAll("\u2f40", "\u652f").replaceAll("\u2f65", "\u7530")
                .replaceAll("\u2f54", "\u6c34").replaceAll("\u2ea0", "\u6c11").replaceAll("\u2f9a", "\u8d64").replaceAll("\u2fa6", "\u91d1").replaceAll("\u2ec1", "\u864e")
                .replaceAll("\u2fcd", "\u9f0e").replaceAll("\u2ee2", "\u9a6c").replaceAll("\u2ed8", "\u9752").replaceAll("\u2f3c", "\u5fc3").replaceAll("\u2f7a", "\u7f8a").replaceAll("\u2f26", "\u5b50");
    }
}
