/*
 * Reads a digital VAT invoice PDF into a VatInvoice with its item rows and wraps it in a JSON
 * result. For multi-page files, readInvoice first compares the invoice code and number on the
 * first and last pages and stops early when they differ. Each page is turned into position-sorted
 * text lines, with form field values merged in. Page one supplies the header fields, matched by
 * regex over the page text, and the buyer, seller and remark blocks, cut out by the coordinates of
 * marker texts found on the page. Item rows come from the remaining pages, or from page one when
 * there is only one.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.PdfExtractUtil;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

public class VatPdfRead implements IPdfRead{

    private static Log log = LogFactory.getLog(VatPdfRead.class);

    /**
     * Parses one invoice into the "invoice" key. Success and failure both set type "1"; only
     * failure adds the "error" key and omits "invoice". Any exception, including a first/last page
     * mismatch, is logged and turned into that error result.
     */
    @Override
    public JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType) {
        JSONObject returnJSON = new JSONObject();
        try{
            VatInvoice invoice = new VatInvoice();
            if(invoiceType!=null){
                invoice.setInvoiceType(invoiceType.getCode());
            }
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            int numberOfPages = document.getNumberOfPages();
            // 页数大于一页时，判断首页与最后一页信息是否相同
            readInvoice(invoice,initItemList,document,numberOfPages);
            // The mismatch is thrown on purpose so it goes through the catch block and becomes the
            // same error result as a parse failure.
            if(invoice.isUnDeal()){
                throw new RuntimeException(ResManager.loadKDString("首页与末页的发票代码或号码不同","VatPdfRead_4", "imc-rim-file", new Object[0]));
            }
            // Runs only after every page is read, so item rows from all pages are handed over
            // together.
            DigitalPdfUtils.setModelItemData(invoice,initItemList);
            returnJSON.put("type","1");
            returnJSON.put("description",ResManager.loadKDString("非全电票","VatPdfRead_0", "imc-rim-file", new Object[0]));
            returnJSON.put("invoice",invoice);
        }catch (Exception e){
            log.error("解析全电pdf出错",e);
            returnJSON.put("type","1");
            returnJSON.put("description",ResManager.loadKDString("非全电票或解析出错。","VatPdfRead_1", "imc-rim-file", new Object[0]));
            returnJSON.put("error",ResManager.loadKDString("非全电票或解析出错","VatPdfRead_2", "imc-rim-file", new Object[0]));
        }
        return returnJSON;
    }

    /**
     * Same parsing as read, but a successful result has type "2" and the invoice inside a
     * one-element list. On a first/last page mismatch it returns null instead of a JSON result, so
     * callers must handle null. Exceptions still give the type "1" error result.
     */
    @Override
    public JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType) {
        JSONObject returnJSON = new JSONObject();
        List<VatInvoice> invoiceList = new ArrayList<>();
        try{
            VatInvoice invoice = new VatInvoice();
            if(invoiceType!=null){
                invoice.setInvoiceType(invoiceType.getCode());
            }
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            int numberOfPages = document.getNumberOfPages();
            // 页数大于一页时，判断首页与最后一页信息是否相同
            readInvoice(invoice,initItemList,document,numberOfPages);
            if(invoice.isUnDeal()){
                return null;
            }
            DigitalPdfUtils.setModelItemData(invoice,initItemList);
            invoiceList.add(invoice);
            returnJSON.put("type","2");
            returnJSON.put("description",ResManager.loadKDString("全电票","VatPdfRead_3", "imc-rim-file", new Object[0]));
            returnJSON.put("invoice",invoiceList);
        }catch (Exception e){
            log.error("解析全电pdf出错",e);
            returnJSON.put("type","1");
            returnJSON.put("description",ResManager.loadKDString("非全电票或解析出错。","VatPdfRead_1", "imc-rim-file", new Object[0]));
            returnJSON.put("error",ResManager.loadKDString("非全电票或解析出错","VatPdfRead_2", "imc-rim-file", new Object[0]));
        }
        return returnJSON;
    }

    /**
     * totalNum is the page count and pages are numbered from 1. On a mismatch only unDeal is set
     * and no page content is read, so the invoice holds at most its invoice type.
     */
    private void readInvoice(VatInvoice invoice, List<VatInvoiceItem> initItemList, PDDocument document, int totalNum) throws Exception {

        if(totalNum>1){
            // 页数大于一页时，判断首页与最后一页信息是否相同
            VatInvoice vatInvoice = new VatInvoice();
            // Both pages are read through the same scratch VatInvoice, and only the returned JSON
            // is compared.
            JSONObject firstPage = PdfExtractUtil.getPageCodeNum2(vatInvoice,document,1,DigitalPdfConstants.MACHINE_REG,DigitalPdfConstants.MACHINE_KEYS);
            JSONObject lastPage = PdfExtractUtil.getPageCodeNum2(vatInvoice,document,totalNum,DigitalPdfConstants.MACHINE_REG,DigitalPdfConstants.MACHINE_KEYS);
            boolean isEqual = firstPage.getString("invoiceCode").equals(lastPage.getString("invoiceCode")) && firstPage.getString("invoiceNo").equals(lastPage.getString("invoiceNo"));
            if(!isEqual){
                invoice.setUnDeal(true);
                return;
            }
        }
        // Page one always feeds setBasicData; items come from page one only in a single-page file.
        // With three pages, for example, page one gives header data and pages two and three give
        // items.
        for(int i=1;i<=totalNum;i++){
            List<List<PdfTextCode>> contentList = getContentListByPageNum(document,i);
            JSONObject dataJson = PdfReadUtil.getDataJsonByList(contentList);
            // specialMap holds marker texts keyed by SpecialCodeEnum codes; their coordinates
            // bound the regions read below.
            Map<String, PdfTextCode> specialMap =(Map<String, PdfTextCode >) dataJson.get("specialMap");
            if(i==1){
                setBasicData(invoice,dataJson,contentList,specialMap);
                if(totalNum>1){
                    continue;
                }
            }
            setInitItemList(initItemList,contentList,specialMap);
        }
    }


    /**
     * Order matters. Toll detection runs first, and the ordinary electronic check runs only if no
     * type is set yet, so a type passed in or set as toll is kept. Fallback patterns run only when
     * the first pass leaves the field empty. The coordinate-based blocks come last, then the date
     * is normalised.
     */
    private void setBasicData(VatInvoice invoice, JSONObject dataJson, List<List<PdfTextCode>> contentList, Map<String, PdfTextCode> specialMap) {
        String allText = dataJson.getString("allText");
        // 判断收费电子票据
        if(allText.contains(DigitalPdfConstants.TOLL_SPEC_MODEL) && allText.contains(DigitalPdfConstants.START_DATE) && allText.contains(DigitalPdfConstants.END_DATE)){
            invoice.setInvoiceType(InvoiceTypeEnum.TOLL.getCode());
        }
        if(invoice.getInvoiceType()==null){
            // 判断电子普通发票
            Pattern invoiceTypeP = Pattern.compile("\\S*电子普通发票");
            Matcher invoiceTypeM = invoiceTypeP.matcher(allText);
            if(invoiceTypeM.find()) {
                invoice.setInvoiceType(InvoiceTypeEnum.VAT_ELE_INVOICE_ORDINARY.getCode());
            }
        }
        // 处理开票时间
        PdfReadUtil.setSpecialInvoiceDate(invoice, allText);
        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.MACHINE_REG, DigitalPdfConstants.MACHINE_KEYS);

        PdfReadUtil.setInvoiceAmount(invoice, allText);
        // 小写金额处理
        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_REG, DigitalPdfConstants.AMOUNT_KEYS);
        // The second amount pattern is tried only when the first left totalAmount null.
        if(invoice.getTotalAmount()==null){
            PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.AMOUNT_SPECIAL_REG, DigitalPdfConstants.AMOUNT_KEYS);
        }

        PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.LAST_REG, DigitalPdfConstants.LAST_KEYS);
        // The pattern without a sign is a fallback used only when no drawer was found.
        if(StringUtils.isEmpty(invoice.getDrawer())){
            PdfReadUtil.setPatternMatchValue(invoice, allText, DigitalPdfConstants.LAST_NO_SIGN, DigitalPdfConstants.LAST_KEYS);
        }
        setSpecialDataToInvoice(specialMap,invoice,contentList);
        String invoiceDate = invoice.getInvoiceDate();
        // 日期为空或者不是yyyy-MM-dd格式时，转换日期
        if(!(StringUtils.isNotEmpty(invoiceDate)&&invoiceDate.length()==10&&invoiceDate.contains("-"))) {
            invoice.setInvoiceDate(DigitalPdfUtils.formatDate(invoice.getInvoiceDate()));
        }
    }

    /**
     * 获取页面所有字符解析内容
     * @param document 解析文档
     * @param pageNum 页面位置,从1开始
     * @return 解析内容
     * @throws IOException IO异常
     */
    public static List<List<PdfTextCode>> getContentListByPageNum(PDDocument document, int pageNum) throws IOException {
        // 使用自定义的PDFTextStripper来获取文本内容
        PDFTextStripperDigital stripper = new PDFTextStripperDigital();
        // Sorting by position makes the stripper collect characters in layout order rather than
        // content-stream order.
        stripper.setSortByPosition(true);
        // Start and end page are the same, so only this one 1-based page is stripped.
        stripper.setStartPage(pageNum);
        stripper.setEndPage(pageNum);
        // The written text is thrown away; writeText runs only so the stripper fills its
        // coordinate map.
        Writer dummy = new OutputStreamWriter(new ByteArrayOutputStream());
        stripper.writeText(document, dummy);
        // 获取按坐标整理的文本内容
        Map<BigDecimal, Map<BigDecimal, PdfTextCode>> coordinateMap = stripper.getCoordinateMap();
        // Form field values are added before sorting, so they land in the same lines as ordinary
        // page text.
        setFormDataToMap(document,coordinateMap,pageNum);
        // Callers treat each inner list as one line and use its first element's y as the line's y.
        Map<BigDecimal, Map<BigDecimal ,PdfTextCode>> secondSortMap = PdfReadUtil.secondSort(coordinateMap);
        return PdfReadUtil.getListByMap(secondSortMap);
    }

    /**
     * Adds each non-blank form field value whose first widget sits on this 1-based page to the
     * coordinate map; nothing is added when the document has no AcroForm. Only the first widget of
     * a field is considered.
     */
    private static void setFormDataToMap(PDDocument document, Map<BigDecimal, Map<BigDecimal ,PdfTextCode>> coordinateMap,int pageNum) {
        PDPage page = document.getPage(pageNum-1);
        PDRectangle mediaBox = page.getMediaBox();
        float height = mediaBox.getHeight();
        PDAcroForm pdAcroForm = document.getDocumentCatalog().getAcroForm();
        if(pdAcroForm!=null){
            List<PDField> fields = pdAcroForm.getFields();
            // 遍历所有域，找到有控件且属于第pageNum页的域
            for(PDField field:fields){
                // The page lookup uses pageNum-1 because PDFBox page indexes start at 0.
                if(field.getWidgets().size()>0&&document.getPage(pageNum-1).equals(field.getWidgets().get(0).getPage())){
                    PDRectangle rectangle = field.getWidgets().get(0).getRectangle();
                    String text = field.getValueAsString();
                    if(StringUtils.isNotBlank(text)){
                        BigDecimal width = BigDecimal.valueOf(rectangle.getWidth() - 3).setScale(0,RoundingMode.HALF_UP);
                        BigDecimal x = BigDecimal.valueOf(rectangle.getLowerLeftX() + 3).setScale(0,RoundingMode.HALF_UP);
                        // PDF rectangles are measured from the bottom left, so y is turned into a
                        // distance from the page top. For example, height 842, lowerLeftY 700,
                        // lowerLeftX 50.2 and width 100.4 give y 140, x 53 and width 97 after
                        // HALF_UP rounding.
                        BigDecimal y = BigDecimal.valueOf(height - rectangle.getLowerLeftY() - 2).setScale(0,RoundingMode.HALF_UP);
                        DigitalPdfUtils.setSortContentData(coordinateMap,x,y,width,PdfReadUtil.replaceSpecailChar(text),5);
                    }
                }
            }
        }
    }


    /**
     * Needs the buyer account, code area, machine number, tax rate, total amount and seller
     * account markers in specialMap, since their coordinates are read without null checks. The
     * remark marker is optional.
     */
    private void setSpecialDataToInvoice(Map<String, PdfTextCode> specialMap, VatInvoice invoice,List<List<PdfTextCode>> contentList) {
        // 处理左侧购买方和销售方信息
        PdfTextCode buyerAccountCode = specialMap.get(SpecialCodeEnum.BUYER_ACCOUNT.getCode());
        PdfTextCode codeAreaCode = specialMap.get(SpecialCodeEnum.CODE_AREA.getCode());
        PdfTextCode machineCode = specialMap.get(SpecialCodeEnum.MACHINE_NO.getCode());
        PdfTextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());
        PdfTextCode remarkCode = specialMap.get(SpecialCodeEnum.REMARK.getCode());

        // Buyer box: from 3.9 left of the buyer account marker to the code area's x, between the
        // machine number line and the tax rate line.
        BigDecimal buyerLeftX = buyerAccountCode.getX().subtract(new BigDecimal("3.9"));
        BigDecimal buyerRightX = codeAreaCode.getX();
        BigDecimal buyerTopY = machineCode.getY();
        BigDecimal buyerBottomY = taxRateCode.getY();
        // 买方
        setInfoData(invoice, contentList, buyerLeftX, buyerRightX, buyerTopY, buyerBottomY, true);

        PdfTextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());
        PdfTextCode salerAccountCode = specialMap.get(SpecialCodeEnum.SALER_ACCOUNT.getCode());

        BigDecimal saleTopY = totalAmountCode.getY();
        // Seller box: between the total amount line and 3.9 below the seller account line, with
        // the same left edge as the buyer box.
        BigDecimal saleBottomY = salerAccountCode.getY().add(new BigDecimal("3.9"));
        // 销方信息右边界：有备注时取备注的x，否则取码区的x
        BigDecimal remarkLeft = buyerRightX;
        if(remarkCode!=null){
            remarkLeft = remarkCode.getX();
        }
        // 卖方
        setInfoData(invoice, contentList, buyerLeftX, remarkLeft, saleTopY, saleBottomY, false);
        // 处理备注
        remarkLeft = remarkLeft.add(new BigDecimal("5"));
        // Remark text starts 5 to the right of the seller box's right edge. For example, remark x
        // 300 gives seller text left of 300 and remark characters at x 305 or more.
        setRemarkData(invoice, contentList, remarkLeft, saleTopY, saleBottomY);
    }

    /**
     * Joins lines inside the box into text blocks and runs each block through setInfoDataByReg.
     * Each matching block overwrites all four fields, so the last block that matches wins.
     */
    private void setInfoData(VatInvoice invoice, List<List<PdfTextCode>> contentList,BigDecimal leftX, BigDecimal rightX, BigDecimal topY,
                             BigDecimal bottomY,boolean buyerFlag){
        StringBuilder sb = new StringBuilder();
        JSONObject param = new JSONObject();
        BigDecimal startX = null;
        BigDecimal lastEndX = null;
        for (int i = 0; i < contentList.size(); i++) {
            List<PdfTextCode> pdfTextCodeList = contentList.get(i);
            PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            // Both bounds are strict, so a line exactly on a marker's y is left out.
            if(y.compareTo(topY)>0&&y.compareTo(bottomY)<0){
                String lineContent = PdfReadUtil.getLineText(pdfTextCodeList, leftX, rightX,false,param);
                if(StringUtils.isBlank(lineContent)){
                    continue;
                }
                // 获取结束位置和起始位置的x
                BigDecimal currentEndX = param.getBigDecimal("endX");
                if(startX==null){
                    startX = param.getBigDecimal("startX");
                }
                BigDecimal currentFirstX = param.getBigDecimal("currentStartX");
                // Example: with startX 40, a line starting at 41 (difference 1, at most 20) starts
                // a new block. A line starting at 80 whose end x is within 20 of the previous
                // line's end is added to the current block.
                if(sb.length()>0){
                    // 当前开始x与起始x差值不超过20，或结束x与上一行差值大于20时，视为新的一段
                    if(currentFirstX.subtract(startX).abs().compareTo(new BigDecimal("20"))<=0
                            || (lastEndX != null && lastEndX.subtract(currentEndX).abs().compareTo(new BigDecimal("20"))>0)){
                        setInfoDataByReg(invoice,sb.toString(),buyerFlag);
                        sb  = new StringBuilder();
                    }
                }
                sb.append(lineContent);
                lastEndX = currentEndX;
            }
        }
        // Flushes the last block, which may be empty if no line fell inside the box.
        setInfoDataByReg(invoice,sb.toString(),buyerFlag);
    }

    /**
     * Collects every character at or right of leftX on lines strictly inside the band, with no
     * right bound and no separator between lines. The remark is always set, to an empty string
     * when nothing matches.
     */
    private void setRemarkData(VatInvoice invoice, List<List<PdfTextCode>> contentList, BigDecimal leftX, BigDecimal topY, BigDecimal bottomY){
        StringBuilder sb = new StringBuilder();
        for (List<PdfTextCode> pdfTextCodeList : contentList) {
            PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(topY)>0&&y.compareTo(bottomY)<0){

                for (PdfTextCode code : pdfTextCodeList) {
                    BigDecimal x = code.getX();
                    if(x.compareTo(leftX)<0){
                        continue;
                    }
                    sb.append(code.getContent());
                }

            }
        }
        invoice.setRemark(sb.toString());
    }

    /**
     * Returns true when INFO_REG matched at least once. Missing groups become empty strings and
     * still overwrite the fields, and a later match replaces an earlier one.
     */
    private boolean setInfoDataByReg(VatInvoice invoice,String text,boolean buyerFlag){
        boolean flag = false;
        Pattern pattern = Pattern.compile(DigitalPdfConstants.INFO_REG);
        Matcher matcher = pattern.matcher(text);
        while(matcher.find()){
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
            }else{
                invoice.setSalerName(name);
                invoice.setSalerTaxNo(taxNo);
                invoice.setSalerAccount(bankAccount);
                invoice.setSalerAddressPhone(addressPhone);
            }
        }
        return flag;
    }

    /**
     * Reads one page's item table. The band starts at the tax rate line, inclusive, and ends
     * before the combined total line, or before the subtotal line when there is no combined total.
     * Needs the tax rate marker and one of those two totals to be present.
     */
    private void setInitItemList(List<VatInvoiceItem> initItemList, List<List<PdfTextCode>> contentList, Map<String, PdfTextCode> specialMap) {
        // 项目信息
        PdfTextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());
        PdfTextCode totalCode = specialMap.get(SpecialCodeEnum.COMBINE_TOTAL.getCode());
        if(totalCode==null){
            totalCode = specialMap.get(SpecialCodeEnum.SUB_TOTAL.getCode());
        }
        BigDecimal topY = taxRateCode.getY();
        BigDecimal bottomY = totalCode.getY();
        boolean headFlag = true;
        List<PdfTextCode> headList = null;
        for (List<PdfTextCode> pdfTextCodeList : contentList) {

            PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(topY)>=0&&y.compareTo(bottomY)<0){
                // 区域内首行为表头，其余行为明细数据
                if(headFlag){
                    // 获取表头
                    headList =  DigitalPdfUtils.getItemHeadList(pdfTextCodeList);
                    headFlag = false;
                }else{
                    initItemList.add(DigitalPdfUtils.getItemByXList(pdfTextCodeList,headList,true));
                }
            }
        }

    }

}
