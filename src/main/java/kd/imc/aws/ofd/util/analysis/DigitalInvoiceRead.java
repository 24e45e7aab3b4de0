/*
 * Reads a digital VAT invoice from OFD pages into a VatInvoice and wraps it in the reader's return
 * JSON. Each page's rows are turned into a text JSON holding the flattened text and the positions
 * of special labels, and both go to the per-page readData. Only page 0 supplies the invoice code,
 * drawer, date and buyer/seller details. Amounts, remark and item rows are taken from every page,
 * and item rows gather in one shared list. That list is merged into the invoice after the last
 * page. The label positions bound the regions scanned for party details and remarks.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class DigitalInvoiceRead implements IOfdRead {
    @Override
    public JSONObject readData(List<Element> svgList, InvoiceTypeEnum invoiceTypeEnum) {
        VatInvoice invoice = new VatInvoice(invoiceTypeEnum.getCode());
        List<VatInvoiceItem> initItemList = new ArrayList<>();

        // Pages run in order against one invoice and one item list, so later pages add to what
        // earlier pages set.
        for (int i = 0; i < svgList.size(); i++) {
            Element pageEle = svgList.get(i);
            List<List<TextCode>> codeList = OfdReadUtils.getListByMap(pageEle);
            //获取文本数据
            JSONObject pageContentJson = OfdReadUtils.getDataJsonByList(codeList);
            readData(invoice,initItemList, pageContentJson, codeList, svgList.size(), i);
        }
        InvoiceReadUtils.setModelItemData(invoice, initItemList);

        return OfdReadUtils.getReturnJson("2", null, null, invoice);
    }

    public void readData(VatInvoice invoice, List<VatInvoiceItem> initItemList, JSONObject dataJson, List<List<TextCode>> contentList, int totalNum, int pageIndex) {
        String allText = dataJson.getString("allText");
        // The map holds the label cells found on the page, keyed by SpecialCodeEnum codes. A label
        // absent from the page has no entry.
        Map<String, TextCode> specialMap = (Map<String, TextCode>)dataJson.get("specialMap");
        if(pageIndex == 0) {
            //设置解析结果
            setBasicData(invoice, allText);
            setSpecialDataToInvoice(specialMap, invoice, contentList);
        }

        //【开票金额】根据（小写）字符位置来判断，防止中文数字、阿拉伯数字
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_REG, DigitalPdfConstants.AMOUNT_KEYS);
        //如果还没取到，【开票金额】不带¥符号再根据（小写）字符位置来判断
        if(invoice.getTotalAmount() == null) {
            // The fallback pattern runs only when the first one left the total amount null.
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_SPECIAL_REG, DigitalPdfConstants.AMOUNT_KEYS);
        }

        // The remark builder starts from the existing remark, so remark text from later pages is
        // appended after that of earlier pages.
        setRemark(specialMap, invoice, contentList);

        //明细初始化解析
        setInitItemList(contentList, initItemList);
    }

    /**
     * The date is reformatted last, after the pattern calls before it have had the chance to fill
     * it.
     */
    public void setBasicData(VatInvoice invoice, String allText) {
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.INVOICE_CODE_REG, DigitalPdfConstants.INVOICE_CODE_KEYS);
        InvoiceReadUtils.setInvoiceAmount(invoice, allText);
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.DRAWER_REG, DigitalPdfConstants.DRAWER_KEYS);
        invoice.setInvoiceDate(InvoiceReadUtils.formatDate(invoice.getInvoiceDate()));
    }

    /**
     * The remark region is everything right of the buyer label's right edge, on rows below the
     * total-amount label. Without a total label the region starts 40 below the buyer label.
     * Example: buyer label at x 20, width 30, y 100 and no total label, so the left bound is 50
     * and rows with y over 140 are read. Reading stops at a row starting with 开票人, and nothing
     * changes when no buyer label was found.
     */
    private void setRemark(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
        TextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());
        if(buyerInfoCode == null) {
            return;
        }

        //通过购买方位置右侧判断
        BigDecimal remarkLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        BigDecimal remarkTopY = totalAmountCode != null ? totalAmountCode.getY() : buyerInfoCode.getY().add(new BigDecimal("40"));
        String lineContent;
        //获取备注area
        StringBuilder remarkBuilder = new StringBuilder(StringUtils.defaultString(invoice.getRemark()));
        for (List<TextCode> pdfTextCodeList : contentList) {
            TextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(remarkTopY) <= 0) {
                continue;
            }
            //通过购买方右侧判断
            lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, remarkLeftX, null, null);
            if(StringUtils.isBlank(lineContent)) {
                continue;
            }
            //备注到开票人行结束
            if (lineContent.startsWith("开票人")) {
                break;
            }
             remarkBuilder.append(lineContent);
        }
        invoice.setRemark(remarkBuilder.toString());
    }

    /**
     * All four labels must be present on page 0. Rows strictly between the invoice-date and
     * tax-rate labels are scanned. Buyer text is taken between the buyer label's right edge and
     * the seller label, and seller text right of the seller label. A later row in the band
     * overwrites values set from an earlier one.
     */
    private void setSpecialDataToInvoice(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
        TextCode salerInfoCode = specialMap.get(SpecialCodeEnum.SALER_INFO.getCode());
        TextCode invoiceDateCode = specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode());
        TextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());

        //通过购买方位置右侧判断
        BigDecimal buyerLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        BigDecimal buyerRightX = salerInfoCode.getX();
        BigDecimal buyerTopY = invoiceDateCode.getY();
        BigDecimal buyerBottomY = taxRateCode.getY();
        BigDecimal saleLeftX = salerInfoCode.getX().add(salerInfoCode.getWidth());

        for (List<TextCode> pdfTextCodeList : contentList) {
            TextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(buyerTopY) > 0 && y.compareTo(buyerBottomY) < 0) {
                setInfoData(invoice, pdfTextCodeList, buyerLeftX, buyerRightX, true);
                setInfoData(invoice, pdfTextCodeList, saleLeftX, null, false);
            }
        }
    }

    private void setInfoData(VatInvoice invoice, List<TextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, boolean buyerFlag) {
        String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, leftX, rightX, null);
        if (StringUtils.isBlank(lineContent)) {
            return;
        }

        // Group 1 of each pattern is taken from the same line text, for the name and the tax
        // number in turn.
        String name = ReUtil.get(DigitalPdfConstants.NAME_REG, lineContent, 1);
        String taxNo = ReUtil.get(DigitalPdfConstants.TAX_NO_REG, lineContent, 1);
        if (buyerFlag) {
            invoice.setBuyerName(name);
            invoice.setBuyerTaxNo(taxNo);
        } else {
            invoice.setSalerName(name);
            invoice.setSalerTaxNo(taxNo);
        }
    }

    /**
     * @description 明细初始化解析，结果放入initItemList
     */
    public void setInitItemList(List<List<TextCode>> contentList, List<VatInvoiceItem> initItemList) {
        // The flag is local, so on a page without a 项目名称 header row no items are read.
        boolean detailFlag = false;
        List<TextCode> headList = null;
        for (List<TextCode> xList : contentList) {
            String everyFirstContent = InvoiceReadUtils.replaceSpaceToEmpty(xList.get(0).getContent());

            //明细项目名称的头那行
            if (everyFirstContent.contains("项目名称")) {
                detailFlag = true;
                //确定明细下标(看第一个字符所在的位置)
                headList = InvoiceReadUtils.getItemHeadList(xList);
                continue;
            }

            if (!detailFlag) {
                continue;
            }

            //明细结束条件(为了处理明细有两行的情况)
            if (isDetailEnd(xList, everyFirstContent)) {
                break;
            }

            //取明细行数据放到item
            initItemList.add(InvoiceReadUtils.getItemByXList(xList, headList,false));
        }
    }

    /**
     * Besides the whole words 小计 and 合计, the end row is found when a lone 小 or 合 is followed by 计
     * in the next cell. That case needs the row to have a second cell.
     */
    public boolean isDetailEnd(List<TextCode> xList, String content) {
        if (content.equals("小计") || content.equals("合计")) {
            return true;
        }

        if(!"小".equals(content) && !"合".equals(content)) {
            return false;
        }
        TextCode nextTextCode = xList.get(1);
        String nextContent = InvoiceReadUtils.replaceSpaceToEmpty(nextTextCode.getContent());
        // 合 计 或者小 计
        return "计".equals(nextContent);
    }
}
