/*
 * Reads a VAT invoice from OFD bytes by converting it to SVG and rebuilding its text layout from
 * the coordinates of each text element. Each page is bucketed into rows by rounded y and columns
 * by rounded x (firstSort). Characters in a row are then joined into runs wherever the gap is
 * about one character width or less (secondSort). Line items are read on every page between the
 * "项目名称" header row and the first "合计"/"小计" row. Header fields come only from the last page, where
 * each label run is followed by its value run in reading order. Finally, wrapped item rows are
 * folded into the row above them.
 */
package kd.imc.aws.ofd.util.analysis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OfdAnalysisUtils {

    // 一个字的宽度
    private static final BigDecimal ONE_TEXT_WIDTH = new BigDecimal("3.17");
    /**
     * Item column labels, compared with header runs after spaces are removed. Only the tax-rate
     * label is matched with contains, so any longer header that includes "税率" also maps to the tax
     * rate.
     */
    private static final String GOODS_NAME_COMMENT = "项目名称";
    private static final String SPEC_MODEL_COMMENT = "规格型号";
    private static final String UNIT_COMMENT = "单位";
    private static final String NUM_COMMENT = "数量";
    private static final String UNIT_PRICE_COMMENT = "单价";
    private static final String DETAIL_AMOUNT_COMMENT = "金额";
    private static final String TAX_RATE_COMMENT = "税率";
    private static final String TAX_AMOUNT_COMMENT = "税额";


    /**
     * Items are collected from every page in page order, but header fields and the invoice type
     * come from the last page alone. A ReadException is thrown when no invoice type description is
     * recognised on that page.
     */
    public static VatInvoice getData(byte[] fileBytes) throws DocumentException {
        String svgStr = OfdConvertUtil.ofdToSvgStr(fileBytes, false, -1);
        Document documents = DocumentHelper.parseText(svgStr);
        // Pages are the root's direct svg children, taken in document order.
        List<Element> svgList = documents.getRootElement().elements("svg");
        // 发票模型数据和明细模型数据集合
        VatInvoice vatInvoice = new VatInvoice();
        // 明细对象的集合，跨页的情况下
        List<VatInvoiceItem> itemList = new ArrayList<>();
        for (int i = 0; i < svgList.size(); i++) {
            // 第一次排序。按 y排序
            Map<BigDecimal, Map<BigDecimal, String>> firstSortMap = firstSort(svgList.get(i));
            // 第二次排序。 按 x排序，把 x相近的字连在一起成为一段
            Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = secondSort(firstSortMap);
            // The type check happens before any items are read, so an unrecognised invoice fails
            // without building items.
            if(i == svgList.size() - 1){
                // 从最后一张 svg取 主要字段值
                List<TextCode> list = getDataList(secondSortMap);
                setModelData(vatInvoice, list);
                if(vatInvoice.getInvoiceType() == null){
                    throw new ReadException(OfdErrorType.EXTRACT_ERROR.getErrcode(), OfdErrorType.EXTRACT_ERROR.getDescription());
                }
            }
            // 获取明细对象列表
            itemList.addAll(getItemList(secondSortMap));
        }
        // The wrapped-row merge runs once over the combined list, so a wrapped line at the top of
        // one page can join the last item of the previous page.
        setModelItemData(vatInvoice, itemList);
        return vatInvoice;
    }



    /**
     * 第一次排序。把 text标签里面的文本按照 y排序
     *
     * @param svgEle
     * @return
     */
    private static Map<BigDecimal, Map<BigDecimal, String>> firstSort(Element svgEle) {
        // Only direct text children are read; nested text is ignored.
        List<Element> elements = svgEle.elements("text");
        // TreeMaps keep rows in ascending y and, within a row, characters in ascending x. Later
        // steps rely on this top-to-bottom, left-to-right order.
        Map<BigDecimal, Map<BigDecimal, String>> map = new TreeMap<>();
        for (Element element : elements) {
            setSvgDataToMap(map, element);
        }
        return map;
    }


    /**
     * 获取 svg 元素中信息数据，获取到的数据保存进 map对象
     *
     * @param map
     * @param element
     */
    private static void setSvgDataToMap(Map<BigDecimal, Map<BigDecimal, String>> map, Element element) {
        String text = element.getText();
        // 有的时候文本在 tspan标签里面
        List<Element> tspanList = element.elements("tspan");
        if (tspanList != null && !tspanList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Element tspan : tspanList) {
                sb.append(tspan.getText());
            }
            text = sb.toString();
        }
        // Every text element is expected to carry x and y attributes, which may have an "mm"
        // suffix.
        BigDecimal x = new BigDecimal(element.attributeValue("x").replace("mm", ""));
        BigDecimal y = new BigDecimal(element.attributeValue("y").replace("mm", ""));
        String transform = element.attributeValue("transform");
        if (StringUtils.isNotEmpty(transform) && transform.contains("matrix")) {
            transform = transform.replace("matrix(", "")
                    .replace(")", "");
            // The matrix values must be separated by single spaces. Only the scale terms a and d
            // and the translation e and f are applied; e and f are converted from px to mm first.
            // For example, a=1, x=10 and e=96px gives e=25.4 and x=35.4, which rounds to 35.
            String[] ctmStrArr = transform.split(" ");
            // matrix(a b c d e f)
            // unit matrix (1 0 0 1 0 0) 说明没有 transform
            BigDecimal a = new BigDecimal(ctmStrArr[0]);
            BigDecimal b = new BigDecimal(ctmStrArr[1]);
            BigDecimal c = new BigDecimal(ctmStrArr[2]);
            BigDecimal d = new BigDecimal(ctmStrArr[3]);
            BigDecimal e = pxToMm(new BigDecimal(ctmStrArr[4]));
            BigDecimal f = pxToMm(new BigDecimal(ctmStrArr[5]));
            // 如果 b c 不为 0， 说明有旋转，跳过该文本
            if (b.compareTo(BigDecimal.ZERO) != 0 || c.compareTo(BigDecimal.ZERO) != 0) {
                return;
            }
            x = a.multiply(x).add(e).setScale(0, RoundingMode.HALF_UP);
            y = d.multiply(y).add(f).setScale(0, RoundingMode.HALF_UP);
        }
        // Rounding to whole millimetres lets glyphs on one baseline share a row key; for example,
        // y=51.6 and y=52.4 both become 52. The untransformed path is rounded here; the
        // transformed path was already rounded.
        y = y.setScale(0,RoundingMode.HALF_UP);
        x = x.setScale(0,RoundingMode.HALF_UP);
        // 取出当前 y的 map集合，然后存入要保存的对象
        Map<BigDecimal, String> xMap = map.computeIfAbsent(y, k -> new TreeMap<>());
        // 合 计 两字在同一文本中时去除空格，分开时合并为 合计
        if (text.contains("合") && text.contains("计")) {
            // Removes spaces only when "合" and "计" both appear in one run, so the later "合计"
            // checks can match exactly.
            text = text.replace(" ", "");
        }
        // A lone "计" is merged into "合" only when "合" is the row's single entry. The merged text
        // keeps the x of "合" and the "计" entry is not stored.
        if ("计".equals(text) && xMap.size() == 1) {
            for (Map.Entry<BigDecimal, String> entry : xMap.entrySet()) {
                String value = entry.getValue();
                if ("合".equals(value)) {
                    xMap.put(entry.getKey(), "合计");
                    return;
                }
            }
        }
        // A second character at the same rounded x in the same row overwrites the first.
        xMap.put(x, text);
    }



    /**
     * 第二次排序。把y相同的一段文字连在一起，认为是同一段文字
     *
     * @param firstSortMap
     * @return
     */
    private static Map<BigDecimal, Map<BigDecimal, TextCode>> secondSort(Map<BigDecimal, Map<BigDecimal, String>> firstSortMap) {
        // Produces rows keyed by y, each holding text runs keyed by the x of the run's last
        // character.
        Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = new TreeMap<>();
        for (Map.Entry<BigDecimal, Map<BigDecimal, String>> firstMapEntry : firstSortMap.entrySet()) {
            BigDecimal yKey = firstMapEntry.getKey();
            Map<BigDecimal, String> xMap = firstMapEntry.getValue();
            // 对象以及字符串拼装
            StringBuilder sb = new StringBuilder();
            // 一段相同的字符串的首个 x
            BigDecimal xFirst = BigDecimal.ZERO;
            // 上一个字符的最后一个 x
            BigDecimal lastX = BigDecimal.ZERO;
            // 循环 x的 map
            for (Map.Entry<BigDecimal, String> xMapEntry : xMap.entrySet()) {
                BigDecimal xKey = xMapEntry.getKey();
                // 获取首个字符的 x
                if (xFirst.compareTo(BigDecimal.ZERO) == 0) {
                    // xFirst is recorded but never used to build the result.
                    xFirst = xKey;
                }
                // 如果当前字符的x大于上一个字符的 x再加上一个网格的宽度,认为是新的一段
                if (lastX.compareTo(BigDecimal.ZERO) != 0 && lastX.add(ONE_TEXT_WIDTH).compareTo(xKey) < 0) {
                    // A new run starts when the next x is more than one character width past the
                    // previous one. With lastX=20, an x of 24 exceeds 23.17 and starts a new run,
                    // while an x of 23 stays in the current run. The run being closed is keyed by
                    // its own last x.
                    setSecondSortContentData(secondSortMap, lastX, yKey, sb.toString());
                    sb = new StringBuilder();
                }
                // 非首次循环或者首次循环两个字符中间的距离小于一个网格，认为是一段
                sb.append(xMapEntry.getValue());
                // lastX stays zero only before the first character of a row, so the gap test is
                // skipped for that first character.
                lastX = xKey;
            }
            // 最后一段字符放入对象集合
            setSecondSortContentData(secondSortMap, lastX, yKey, sb.toString());
        }
        return secondSortMap;
    }



    /**
     * 把第二次排序之后的map转化为集合
     * @param secondSortMap
     * @return
     */
    private static List<TextCode> getDataList( Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap){
        // The flattened order, y then x, defines which run counts as the "next" value in
        // setModelData. Runs with empty content are skipped.
        List<TextCode> list = new ArrayList<>();
        for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> entryMap : secondSortMap.entrySet()) {
            for (Map.Entry<BigDecimal, TextCode> detailMap : entryMap.getValue().entrySet()) {
                TextCode textCode = detailMap.getValue();
                if(StringUtils.isNotEmpty(textCode.getContent())){
                    list.add(textCode);
                }
            }
        }
        return list;
    }



    /**
     * 从第二次排序的 map 里面获取明细部分的，然后转化为list集合
     * @param secondSortMap
     * @return
     */
    private static List<VatInvoiceItem> getItemList(Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap){
        // Works as a small state machine. Rows before the header are ignored. The row containing
        // "项目名称" becomes the column list, each later row becomes one item, and the first total row
        // stops the scan. A page with no header row yields no items.
        List<VatInvoiceItem> itemList = new ArrayList<>();
        List<TextCode> headList = new ArrayList<>();
        //明细表头开始标志
        boolean startFlag = false;
        //明细表结束标志
        boolean endFlag = false;
        //明细表头记录标志
        boolean headFlag = false;
        VatInvoiceItem vatInvoiceItem = null;
        for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> entryMap : secondSortMap.entrySet()) {
            if(endFlag){
                break;
            }
            // No item exists yet for the header row itself, because startFlag is only set partway
            // through that row, so the header row is never added as an item.
            if(startFlag){
                vatInvoiceItem = new VatInvoiceItem();
            }
            for (Map.Entry<BigDecimal, TextCode> detailMap : entryMap.getValue().entrySet()) {
                TextCode textCode = detailMap.getValue();
                String content = textCode.getContent();
                // The total row ends the table, and the item started for that row is discarded by
                // the endFlag check below.
                if("合计".equals(content) || "小计".equals(content)){
                    endFlag = true;
                    break;
                }
                if(GOODS_NAME_COMMENT.equals(content)){
                    startFlag = true;
                    headFlag = true;
                }
                if(!startFlag){
                    continue;
                }
                BigDecimal x = textCode.getX();
                if(headFlag){
                    //设置表头数据，一行列表头记录
                    setItemHeadList(headList,textCode,content,x);
                    continue;
                }
                //获取明细数据，数据的x与表头是对应的，所以找出第一个右边界不小于数据x的表头即可
                for (TextCode head : headList) {
                    BigDecimal lastX = head.getLastX();
                    if(x.compareTo(lastX) <= 0){
                        String headContent = head.getContent();
                        //设置结果到发票模型对象实体属性值
                        setItemModel(vatInvoiceItem, headContent, content);
                        break;
                    }
                }
            }
            // A row that matched no column is still added as an empty item. Its null tax amount
            // makes setModelItemData treat it as a continuation row.
            if(!endFlag && vatInvoiceItem!= null){
                itemList.add(vatInvoiceItem);
            }
            // The header row is read only once, so every row after it is treated as data.
            if(headFlag){
                headFlag = false;
            }
        }
        return itemList;
    }


    /**
     * 设置列表明细表头数据
     * @param headList
     * @param textCode
     * @param content
     * @param x
     */
    private static void setItemHeadList(List<TextCode> headList, TextCode textCode, String content, BigDecimal x) {
        // The right edge is the header's last x plus its rounded length in character widths, plus
        // 2. For example, "单价" at x=120 gives 3.17×2=6.34, which rounds to 6, for an edge of 128.
        // Content is stored without spaces so it matches the label constants.
        content = content.replace(" ", "");
        BigDecimal xLength = ONE_TEXT_WIDTH.multiply(new BigDecimal(content.length())).setScale(0,RoundingMode.HALF_UP);
        textCode.setLastX(x.add(xLength).add(new BigDecimal("2")));
        textCode.setContent(content);
        headList.add(textCode);
    }


    /**
     * 设置明细表对象数据实体属性值
     * @param vatInvoiceItem 明细表数据对象
     * @param headContent 文本数据所属表头属性描述
     * @param content 文本内容
     */
    private static void setItemModel(VatInvoiceItem vatInvoiceItem, String headContent, String content) {
        // Unknown headers leave the item unchanged. The tax-rate content is converted to a decimal
        // fraction here.
        if (GOODS_NAME_COMMENT.equals(headContent)) {
            vatInvoiceItem.setGoodsName(content);
        } else if (SPEC_MODEL_COMMENT.equals(headContent)) {
            vatInvoiceItem.setSpecModel(content);
        } else if (UNIT_COMMENT.equals(headContent)) {
            vatInvoiceItem.setUnit(content);
        } else if (NUM_COMMENT.equals(headContent)){
            vatInvoiceItem.setNum(content);
        } else if (UNIT_PRICE_COMMENT.equals(headContent)) {
            vatInvoiceItem.setUnitPrice(content);
        }else if (headContent.contains(TAX_RATE_COMMENT)){
            vatInvoiceItem.setTaxRate(getTaxRate(content));
        }else if (DETAIL_AMOUNT_COMMENT.equals(headContent)) {
            vatInvoiceItem.setDetailAmount(content);
        } else if (TAX_AMOUNT_COMMENT.equals(headContent)) {
            vatInvoiceItem.setTaxAmount(content);
        }
    }


    /**
     * 设置对象属性值，y相差1以内的归入同一行
     *
     * @param contentMap 第二次排序的结果
     * @param x     一段文字最后一个字的x坐标
     * @param y     y坐标
     * @param text  文本信息
     */
    private static void setSecondSortContentData(Map<BigDecimal, Map<BigDecimal, TextCode>> contentMap, BigDecimal x, BigDecimal y, String text) {
        // Rows within one unit of y are treated as the same row. The exact y is tried first, then
        // y−1, then y+1, and only then is a new row created. Because rows arrive in ascending y, a
        // run at 53 joins an existing row at 52. A run whose last x matches one already in the
        // joined row replaces it.
        Map<BigDecimal, TextCode> xMap = contentMap.get(y);
        if(xMap == null){
            xMap = contentMap.get(y.subtract(BigDecimal.ONE));
        }
        if(xMap == null){
            xMap = contentMap.get(y.add(BigDecimal.ONE));
        }
        if(xMap == null){
            xMap = contentMap.computeIfAbsent(y, k -> new TreeMap<>());
        }
        xMap.put(x, new TextCode(x, y, text));
    }





    /**
     * 设置发票模型数据
     *
     * @param vatInvoice
     * @param textCodeList
     */
    private static void setModelData(VatInvoice vatInvoice, List<TextCode> textCodeList) {

        // Stays true until "价税合计" is read, and only then can the remark branch run.
        boolean totalAmountNull = true;
        //循环读取数据
        for (int i=0;i<textCodeList.size();i++) {
            TextCode textCode = textCodeList.get(i);
            String content = textCode.getContent();
            InvoiceTypeEnum invoiceType;
            // Branches are tried in order, and each field is filled once. A label run is expected
            // to be followed by its value run, and i is advanced past the runs that were consumed.
            if (vatInvoice.getInvoiceType() == null && (invoiceType = InvoiceTypeEnum.getByDesc(textCode.getContent())) != null) {
                vatInvoice.setInvoiceType(invoiceType.getCode());
            } else if (vatInvoice.getInvoiceNo() == null && content.contains("发票号码")) {
                vatInvoice.setInvoiceNo(textCodeList.get(i+1).getContent());
                // 跳过下一个元素
                i++;
            } else if (vatInvoice.getInvoiceDate() == null && content.contains("开票日期")) {
                vatInvoice.setInvoiceDate(formatDate(textCodeList.get(i+1).getContent()));
                i++;
            } else if (vatInvoice.getBuyerName() == null && content.contains("名称")) {
                vatInvoice.setBuyerName(textCodeList.get(i+1).getContent());
                i++;
            } else if (vatInvoice.getSalerName() == null && content.contains("名称")) {
                vatInvoice.setSalerName(textCodeList.get(i+1).getContent());
                i++;
            } else if (vatInvoice.getBuyerTaxNo() == null && content.contains("纳税人识别号")) {
                // 购买方税号为空时下一个是销售方的标签，不跳过
                if (textCodeList.get(i+1).getContent().contains("纳税人识别号")) {
                    vatInvoice.setBuyerTaxNo("");
                    continue;
                }
                vatInvoice.setBuyerTaxNo(textCodeList.get(i+1).getContent());
                i++;
            } else if (vatInvoice.getSalerTaxNo() == null && content.contains("纳税人识别号")) {
                vatInvoice.setSalerTaxNo(textCodeList.get(i+1).getContent());
                i++;
            } else if (vatInvoice.getInvoiceAmount() == null && content.contains("合计")) {
                vatInvoice.setInvoiceAmount(removeMoneySymbol(textCodeList.get(i+1).getContent()));
                vatInvoice.setTotalTaxAmount(removeMoneySymbol(textCodeList.get(i+2).getContent()));
                i+=2;
            } else if (vatInvoice.getTotalAmount() == null && content.contains("价税合计")) {
                // The total is taken from the third run after the label; the two runs in between
                // are skipped.
                vatInvoice.setTotalAmount(removeMoneySymbol(textCodeList.get(i+3).getContent()));
                totalAmountNull = false;
                i+=3;
            } else if(vatInvoice.getRemark() == null && !totalAmountNull){
                StringBuilder sb = new StringBuilder();
                while (true) {
                    TextCode textCodeNext = textCodeList.get(i);
                    content = textCodeNext.getContent();
                    if (("备".equals(content) || "注".equals(content) )
                            && textCodeNext.getX().compareTo(new BigDecimal("7")) < 0) {
                        i++;
                    } else if(content.contains("开票人")){
                        vatInvoice.setRemark(sb.toString());
                        vatInvoice.setDrawer(textCodeList.get(i+1).getContent());
                        break;
                    }else {
                        if(i == textCodeList.size() - 1){
                            // 结构不对，不保存备注
                            break;
                        }
                        sb.append(content);
                        i++;
                    }
                }
            }
        }
    }


    /**
     * 明细数据集合拼装
     * @param vatInvoice
     * @param itemList
     */
    private static void setModelItemData(VatInvoice vatInvoice, List<VatInvoiceItem> itemList) {
        // 因为有些字有时候属于下一行
        // 下一行税额为空时，认为是本行换行的内容，拼接到本行
        List<VatInvoiceItem> finalItemList = new ArrayList<>();
        // A row with a null tax amount is treated as wrapped text from the row above. Its goods
        // name, spec and unit are appended to that row. For example, A(tax), B(no tax, name "X"),
        // C(tax) yields A with "X" appended to its name, then C. The inner loop advances i over
        // the merged rows, and the outer loop's increment moves past the row just added.
        for (int i=0;i<itemList.size();i++){
            VatInvoiceItem vatInvoiceItem = itemList.get(i);
            while (true) {
                if (i == itemList.size() - 1){
                    finalItemList.add(vatInvoiceItem);
                    break;
                }else {
                    VatInvoiceItem vatInvoiceItemNext = itemList.get(i + 1);
                    if (vatInvoiceItemNext.getTaxAmount() == null) {
                        if(vatInvoiceItemNext.getGoodsName() != null){
                            vatInvoiceItem.setGoodsName(vatInvoiceItem.getGoodsName()+vatInvoiceItemNext.getGoodsName());
                        }
                        if(vatInvoiceItemNext.getSpecModel() != null) {
                            vatInvoiceItem.setSpecModel(vatInvoiceItem.getSpecModel()+vatInvoiceItemNext.getSpecModel());
                        }
                        if(vatInvoiceItemNext.getUnit() != null) {
                            vatInvoiceItem.setUnit(vatInvoiceItem.getUnit()+vatInvoiceItemNext.getUnit());
                        }
                    } else {
                        finalItemList.add(vatInvoiceItem);
                        break;
                    }
                }
                i++;
            }
        }
        vatInvoice.setItem(finalItemList);
    }

    /**
     * Only the yuan sign is removed; other characters and spaces are kept.
     */
    private static String removeMoneySymbol(String str) {
        return str.replace("¥", "");
    }

    /**
     * Turns a percentage into a plain decimal fraction. For example, "13%" gives 0.130000, which
     * becomes "0.13" after stripping trailing zeros. Values without "%" are returned unchanged.
     */
    private static String getTaxRate(String taxRate) {
        BigDecimal taxRateBig;
        String taxRateStr;
        if (taxRate != null && taxRate.contains("%")) {
            taxRateStr = taxRate.replace("%", "");
            taxRateBig = new BigDecimal(taxRateStr).divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP).stripTrailingZeros();
            taxRate = taxRateBig.toPlainString();
        }
        return taxRate;
    }

    /**
     * Changes the Y年M月D日 form into Y-M-D.
     */
    private static String formatDate(String str) {
        return str.replace("年", "-").replace("月", "-").replace("日", "");
    }

    /**
     * Converts CSS pixels to mm at 96 px and 25.4 mm per inch, kept to six decimal places. For
     * example, 96 px gives 25.4 mm.
     */
    private static BigDecimal pxToMm(BigDecimal value) {
        return value.multiply(new BigDecimal("25.4")).divide(new BigDecimal("96"), 6, RoundingMode.HALF_UP);
    }

}
