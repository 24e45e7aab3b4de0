/*
 * Reads a VAT invoice from one or more OFD pages. Each page's lines are summarised into JSON
 * holding allText and a specialMap of anchor text codes. Page 0 fills the header fields by regex.
 * It also fills the buyer, seller and remark fields, found by position inside boxes drawn from the
 * anchors. Item rows between the tax-rate anchor and the total anchor are collected into a list
 * shared across pages and applied to the invoice at the end. With more than one page, page 0
 * supplies no items. The result is wrapped with type "1".
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class VatInvoiceRead implements IOfdRead {
    @Override
    public JSONObject readData(List<Element> svgList, InvoiceTypeEnum invoiceTypeEnum) {
        VatInvoice invoice = new VatInvoice(invoiceTypeEnum.getCode());
        List<VatInvoiceItem> initItemList = new ArrayList<>();
        for (int i = 0; i < svgList.size(); i++) {
            Element pageEle = svgList.get(i);
            List<List<TextCode>> codeList = OfdReadUtils.getListByMap(pageEle);
            JSONObject pageContentJson = OfdReadUtils.getDataJsonByList(codeList);
            // The invoice and initItemList accumulate across iterations, so page order matters.
            readData(invoice, initItemList, pageContentJson, codeList, svgList.size(), i);
        }
        InvoiceReadUtils.setModelItemData(invoice, initItemList);
        return OfdReadUtils.getReturnJson("1", null, null, invoice);
    }

    /**
     * 解析出的内容，按照一定规则，设置到发票对象中
     */
    public void readData(VatInvoice invoice, List<VatInvoiceItem> initItemList, JSONObject dataJson, List<List<TextCode>> contentList, int totalNum, int pageIndex) {
        Map<String, TextCode> specialMap = (Map<String, TextCode>) dataJson.get("specialMap");
        // A single page yields both basic data and items. With several pages, page 0 supplies only
        // basic data and the later pages supply only items.
        if(pageIndex == 0) {
            setBasicData(invoice, dataJson, contentList, specialMap);
            if(totalNum > 1) {
                return;
            }
        }
        setInitItemList(initItemList, contentList, specialMap);
    }

    /**
     * 设置基础数据
     */
    public void setBasicData(VatInvoice invoice, JSONObject dataJson, List<List<TextCode>> contentList, Map<String, TextCode> specialMap) {
        String allText = dataJson.getString("allText");
        // The type is filled from the text only when it is still unset, and only when some
        // non-space run ends with 电子普通发票.
        if (invoice.getInvoiceType() == null) {
            Pattern invoiceTypeP = Pattern.compile("\\S*电子普通发票");
            Matcher invoiceTypeM = invoiceTypeP.matcher(allText);
            if (invoiceTypeM.find()) {
                invoice.setInvoiceType(InvoiceTypeEnum.VAT_ELE_INVOICE_ORDINARY.getCode());
            }
        }
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.MACHINE_REG, DigitalPdfConstants.MACHINE_KEYS);
        InvoiceReadUtils.setInvoiceAmount(invoice, allText);
        // The special amount pattern runs only when the first pattern left totalAmount null. In
        // the same way, the no-sign pattern runs only when the drawer is still empty.
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_REG, DigitalPdfConstants.AMOUNT_KEYS);
        if (invoice.getTotalAmount() == null) {
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_SPECIAL_REG, DigitalPdfConstants.AMOUNT_KEYS);
        }
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.LAST_REG, DigitalPdfConstants.LAST_KEYS);
        if (StringUtils.isEmpty(invoice.getDrawer())) {
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, DigitalPdfConstants.LAST_NO_SIGN, DigitalPdfConstants.LAST_KEYS);
        }
        //设置特殊字符相关信息：购方，销方，备注
        setSpecialDataToInvoice(specialMap, invoice, contentList);
        // The date is formatted last, after the patterns above have set it.
        invoice.setInvoiceDate(InvoiceReadUtils.formatDate(invoice.getInvoiceDate()));
    }

    /**
     * 设置购方、销方、备注等信息
     */
    private void setSpecialDataToInvoice(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        // The buyer-account, code-area, machine-number, tax-rate, total-amount and seller-account
        // anchors must all be present, or a NullPointerException follows. Only the remark anchor
        // is optional.
        TextCode buyerAccountCode = specialMap.get(SpecialCodeEnum.BUYER_ACCOUNT.getCode());
        TextCode codeAreaCode = specialMap.get(SpecialCodeEnum.CODE_AREA.getCode());
        TextCode machineCode = specialMap.get(SpecialCodeEnum.MACHINE_NO.getCode());
        TextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());
        TextCode remarkCode = specialMap.get(SpecialCodeEnum.REMARK.getCode());

        // The buyer box starts 3.9 left of the buyer-account anchor, so text just left of it is
        // kept. Example: anchor x 10.0 gives leftX 6.1. The box ends at the code-area x and lies
        // strictly between the machine-number y and the tax-rate y.
        BigDecimal buyerLeftX = buyerAccountCode.getX().subtract(new BigDecimal("3.9"));
        BigDecimal buyerRightX = codeAreaCode.getX();
        BigDecimal buyerTopY = machineCode.getY();
        BigDecimal buyerBottomY = taxRateCode.getY();
        setInfoData(invoice, contentList, buyerLeftX, buyerRightX, buyerTopY, buyerBottomY, true);
        TextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());
        TextCode salerAccountCode = specialMap.get(SpecialCodeEnum.SALER_ACCOUNT.getCode());
        BigDecimal saleTopY = totalAmountCode.getY();
        // The seller box runs from the total-amount y down to 3.9 below the seller-account y. Its
        // right edge is the remark anchor's x, or the code-area x when there is no remark anchor.
        BigDecimal saleBottomY = salerAccountCode.getY().add(new BigDecimal("3.9"));
        BigDecimal remarkLeft = buyerRightX;
        if(remarkCode != null){
            remarkLeft = remarkCode.getX();
        }
        setInfoData(invoice, contentList, buyerLeftX, remarkLeft, saleTopY, saleBottomY,false);

        // Remark text must start 5 units right of the seller box's right edge. Example: a remark
        // anchor at x 80 keeps only codes at x 85 or more.
        remarkLeft = remarkLeft.add(new BigDecimal("5"));
        //备注设置
        setRemarkData(invoice, contentList, remarkLeft, saleTopY, saleBottomY);
    }

    /**
     * 设置购方或销方信息，行起始X回到首行起始X附近时视为新的一项
     */
    private void setInfoData(VatInvoice invoice, List<List<TextCode>> contentList, BigDecimal leftX, BigDecimal rightX,
                             BigDecimal topY, BigDecimal bottomY, boolean buyerFlag){
        // param carries startX and currentStartX back from getLineText for each line. startX is
        // fixed from the first non-blank line.
        StringBuilder sb = new StringBuilder();
        JSONObject param = new JSONObject();
        BigDecimal  startX = null;
        for (int i = 0; i<contentList.size(); i++) {
            List<TextCode> pdfTextCodeList = contentList.get(i);
            // Each line is placed by its first code's y, so every line list must be non-empty.
            TextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(topY) > 0 && y.compareTo(bottomY) < 0){
                String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, leftX, rightX, param);
                if(!StringUtils.isBlank(lineContent)){
                    if(startX == null){
                        startX = param.getBigDecimal("startX");
                    }
                    BigDecimal currentFirstX = param.getBigDecimal("currentStartX");
                    // A line starting within 20 of the first line's start begins a new entry, and
                    // the buffered text is matched first. Example: startX 30 with a line at 45
                    // (difference 15) flushes the buffer. A line at 60 is appended as a
                    // continuation.
                    if(sb.length() > 0 && currentFirstX.subtract(startX).abs().compareTo(new BigDecimal("20")) <= 0){
                        setInfoDataByReg(invoice, sb.toString(), buyerFlag);
                        sb = new StringBuilder();
                    }
                    sb.append(lineContent);
                }
            }
        }
        // The last buffered entry is matched here, even when the buffer is empty.
        setInfoDataByReg(invoice, sb.toString(), buyerFlag);
    }

    /**
     * 设置备注信息
     */
    private void setRemarkData(VatInvoice invoice, List<List<TextCode>> contentList, BigDecimal leftX,
                               BigDecimal topY, BigDecimal bottomY){
        StringBuilder sb = new StringBuilder();
        for (List<TextCode> pdfTextCodeList : contentList) {
                TextCode pdfTextCode = pdfTextCodeList.get(0);
                BigDecimal y = pdfTextCode.getY();
                if(y.compareTo(topY) > 0 && y.compareTo(bottomY) < 0){
                    // Codes at or right of leftX are concatenated with no separator, across all
                    // lines inside the vertical bounds.
                    for(TextCode code: pdfTextCodeList){
                        BigDecimal x = code.getX();
                        if(x.compareTo(leftX) < 0){
                            continue;
                        }
                        sb.append(code.getContent());
                    }
                }
        }
        // The remark is always set, so it becomes an empty string when no code qualifies.
        invoice.setRemark(sb.toString());
    }

    /**
     * 拼接的文字，匹配正则
     */
    private boolean setInfoDataByReg(VatInvoice invoice, String text, boolean buyerFlag){
        boolean flag = false;
        Pattern pattern = Pattern.compile(DigitalPdfConstants.INFO_REG);
        Matcher matcher = pattern.matcher(text);
        // Every match overwrites the same four fields, so the last match wins. Absent groups
        // become empty strings. The return value is true when at least one match was found.
        while (matcher.find()){
            flag = true;
            String name = StrUtil.nullToEmpty(matcher.group("name"));
            String taxNo = StrUtil.nullToEmpty(matcher.group("taxNo"));
            String addressPhone = StrUtil.nullToEmpty(matcher.group("addressPhone"));
            String bankAccount = StrUtil.nullToEmpty(matcher.group("bankAccount"));
            if(buyerFlag){
                invoice.setBuyerName(name);
                invoice.setBuyerTaxNo(taxNo);
                invoice.setBuyerAccount(bankAccount);
                invoice.setBuyerAddressPhone(addressPhone);
            } else {
                invoice.setSalerName(name);
                invoice.setSalerTaxNo(taxNo);
                invoice.setSalerAccount(bankAccount);
                invoice.setSalerAddressPhone(addressPhone);
            }
        }
        return flag;
    }

    /**
     * 设置商品明细的数据
     */
    private void setInitItemList(List<VatInvoiceItem> initItemList, List<List<TextCode>> contentList,
                                 Map<String, TextCode> specialMap) {
        TextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());
        // The combined-total anchor is preferred and the subtotal anchor is the fallback. The
        // tax-rate anchor and at least one total anchor must be on the page, or a
        // NullPointerException follows.
        TextCode totalCode = specialMap.get(SpecialCodeEnum.COMBINE_TOTAL.getCode());
        if (totalCode == null) {
            totalCode = specialMap.get(SpecialCodeEnum.SUB_TOTAL.getCode());
        }
        BigDecimal topY = taxRateCode.getY();
        BigDecimal bottomY = totalCode.getY();
        boolean headFlag = true;
        List<TextCode> headList = null;
        for (List<TextCode> pdfTextCodeList : contentList) {
            TextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            // The lower bound is inclusive, so the first line at or below the tax-rate anchor is
            // taken as this page's header row. The following lines up to the total anchor become
            // items, and their columns are mapped through that header.
            if(y.compareTo(topY) >= 0 && y.compareTo(bottomY) < 0){
                if (headFlag) {
                    headList = InvoiceReadUtils.getItemHeadList(pdfTextCodeList);
                    headFlag = false;
                    continue;
                }
                initItemList.add(InvoiceReadUtils.getItemByXList(pdfTextCodeList, headList, true));
            }
        }
    }
}
