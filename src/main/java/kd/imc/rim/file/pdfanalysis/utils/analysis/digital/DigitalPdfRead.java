/*
 * Turns the text of a digital VAT invoice PDF into VatInvoice objects and wraps them in a return
 * JSON. Each page's text is read as rows of positioned text codes. Header fields (number, date,
 * amounts, drawer, buyer and seller) come from regex matches over the page text. Item rows are
 * taken from between a header row and a subtotal or total row. The remark and the buyer and seller
 * details are cut from regions bounded by the coordinates of anchor codes in the page's
 * specialMap. read builds one invoice from all pages, while readArray builds a list of invoices,
 * closing each one once its invoice amount is found.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.PdfExtractUtil;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Description: 数电票解析
 */
public class DigitalPdfRead implements IPdfRead {

    /**
     * Shared by every instance; setRemark is static and logs through it too.
     */
    private static Log log = LogFactory.getLog(DigitalPdfRead.class);

    /**
     * 数电票解析
     * <p>
     *
     * @param document     pdf
     * @param invoiceType
     * @return JSONObject
     */
    @Override
    public JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType) {
        // Any exception while parsing is caught below and turned into a return JSON that has the
        // error message and no invoice data.
        try {
            int totalPageNum = document.getPages().getCount();
            VatInvoice vatInvoice = new VatInvoice(invoiceType.getCode());
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            // Pages are numbered from 1 here; only page 1 fills the header fields in
            // setVatInvoice, while every page adds amounts and item rows to the same invoice and
            // list.
            for (int i = 1; i <= totalPageNum; i++) {

                List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, i);

                setVatInvoice(vatInvoice, contentList, i);
                setFirstItemList(contentList, initItemList);
            }

            // Items are merged only after all pages are read, so rows from continuation pages end
            // up in the single invoice.
            DigitalPdfUtils.setModelItemData(vatInvoice, initItemList);

            // Runs after the body parsing, so document properties only fill the number or date the
            // page text did not yield.
            PDDocumentInformation info = document.getDocumentInformation();
            setValueFromPDDocumentInformation(vatInvoice, info);
            return PdfReadUtil.getReturnJson("2",
                    ResManager.loadKDString("数电票", "DigitalPdfRead_0", "imc-rim-file", new Object[0]), null, vatInvoice);
        } catch (Exception e) {
            log.error("解析数电pdf出错", e);
            return PdfReadUtil.getReturnJson("2",
                    ResManager.loadKDString("数电票", "DigitalPdfRead_0", "imc-rim-file", new Object[0]),
                    ResManager.loadKDString("解析数电pdf出错", "DigitalPdfRead_1", "imc-rim-file", new Object[0]), null);
        }
    }

    // 正文未解析到发票号码、开票日期时，从pdf文档属性中补充
    private void setValueFromPDDocumentInformation(VatInvoice vatInvoice, PDDocumentInformation info) {
        // Both checks are independent, e.g. a number found in the text but no date still gets
        // IssueTime from the properties.
        if (StringUtils.isEmpty(vatInvoice.getInvoiceNo())) {
            Object obj = getValueFromPDDocumentInformation(info, "InvoiceNumber");
            if (obj != null) {
                vatInvoice.setInvoiceNo(obj.toString());
            }
        }
        if (StringUtils.isEmpty(vatInvoice.getInvoiceDate())) {
            Object obj = getValueFromPDDocumentInformation(info, "IssueTime");
            if (obj != null) {
                vatInvoice.setInvoiceDate(obj.toString());
            }
        }
    }

    // 按顺序返回第一个存在的文档属性值
    private Object getValueFromPDDocumentInformation(PDDocumentInformation info, String... propertyKey) {
        if (info != null) {
            // Keys are tried in the given order and the first non-null value wins; a null info or
            // no matching key gives null.
            for (String pkey : propertyKey) {
                Object val = info.getPropertyStringValue(pkey);
                if (val != null) {
                    return val;
                }
            }
        }
        return null;
    }


    @Override
    public JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType) {
        // 电票全电发票数据list
        List<VatInvoice> invoiceList = new ArrayList<>();

        try {
            int totalPageNum = document.getPages().getCount();
            // For multi-page files the invoice numbers on the first and last pages must match,
            // otherwise the method returns null instead of a JSON; a one-page file skips this
            // check.
            if (totalPageNum > 1) {
                VatInvoice firstInvoice = new VatInvoice();
                JSONObject firstPage = PdfExtractUtil.getPageCodeNum2(firstInvoice, document, 1,
                        DigitalPdfConstants.INVOICE_CODE_REG, DigitalPdfConstants.INVOICE_CODE_KEYS);
                JSONObject lastPage = PdfExtractUtil.getPageCodeNum2(firstInvoice, document, totalPageNum,
                        DigitalPdfConstants.INVOICE_CODE_REG, DigitalPdfConstants.INVOICE_CODE_KEYS);
                boolean equal = firstPage.getString("invoiceNo").equals(lastPage.getString("invoiceNo"));
                if (!equal) {
                    return null;
                }
            }

            VatInvoice vatInvoice = new VatInvoice(invoiceType.getCode());
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            for (int i = 1; i <= totalPageNum; i++) {

                List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, i);

                //设置发票基本信息和头信息
                if (vatInvoice.getInvoiceAmount() == null) {
                    setVatInvoice(vatInvoice, contentList, i);
                }

                setFirstItemList(contentList, initItemList);

                // Closing step: merge the collected items, store the invoice, then start a fresh
                // one of the same type. For example, with two pages and the amount found on page
                // 1, page 2 starts a new invoice.
                if (vatInvoice.getInvoiceAmount() != null) {
                    //需要重新创建对象
                    DigitalPdfUtils.setModelItemData(vatInvoice, initItemList);
                    invoiceList.add(vatInvoice);

                    vatInvoice = new VatInvoice(vatInvoice.getInvoiceType());
                    // Emptied so the next invoice does not inherit the rows of the one just
                    // stored.
                    initItemList.clear();
                }
            }

            return PdfReadUtil.getReturnJson("2",
                    ResManager.loadKDString("数电票", "DigitalPdfRead_0", "imc-rim-file", new Object[0]), null, invoiceList);
        } catch (Exception e) {
            log.error("解析全电pdf出错", e);
            return PdfReadUtil.getReturnJson("2",
                    ResManager.loadKDString("数电票", "DigitalPdfRead_0", "imc-rim-file", new Object[0]),
                    ResManager.loadKDString("解析数电pdf出错", "DigitalPdfRead_1", "imc-rim-file", new Object[0]), null);
        }
    }


    /**
     * 解析明细行：从含“项目名称”的表头行之后开始，遇到小计/合计行结束；
     * 表头行之前的内容不解析
     *
     * @param contentList
     * @param initItemList
     */
    public void setFirstItemList(List<List<PdfTextCode>> contentList, List<VatInvoiceItem> initItemList) {
        // Rows are ignored until the header row is seen; headList keeps that row's column layout,
        // used to map later rows onto item fields.
        boolean detailFlag = false;
        List<PdfTextCode> headList = null;

        for (List<PdfTextCode> xList : contentList) {
            // Only each row's first text code, with spaces removed, is tested for header and end
            // markers, so every row must have at least one code.
            String everyFirstContent = DigitalPdfUtils.replaceSpaceToEmpty(xList.get(0).getContent());
            if (everyFirstContent.contains(DigitalPdfConstants.GOODS_NAME_COMMENT)) {
                detailFlag = true;
                headList = DigitalPdfUtils.getItemHeadList(xList);
                // The header row itself is not an item; a later header row on the same page
                // replaces headList.
                continue;

            }
            if (!detailFlag) {
                continue;
            }
            // Rows after the subtotal or total line are never read as items.
            if (isDetailEnd(xList, everyFirstContent)) {
                break;
            }
            VatInvoiceItem vatInvoiceItem = DigitalPdfUtils.getItemByXList(xList, headList, false);
            initItemList.add(vatInvoiceItem);
        }
    }

    /**
     * A row ends the details when its first cell equals a full subtotal or total marker. It also
     * ends them when the first cell equals the first part of such a label and the second cell,
     * spaces removed, equals the rest, for a label split into two codes. The second case reads
     * xList.get(1), so it needs at least two codes.
     */
    public boolean isDetailEnd(List<PdfTextCode> xList, String content) {
        if (content.equals(DigitalPdfConstants.SUB_TOTAL_COMMENT) || content.equals(DigitalPdfConstants.COMBINE_TOTAL_COMMENT)) {
            return true;
        } else if (DigitalPdfConstants.SUB_COMMENT.equals(content) || DigitalPdfConstants.COMBINE_COMMENT.equals(content)) {
            PdfTextCode nextPdfTextCode = xList.get(1);
            String nextContent = DigitalPdfUtils.replaceSpaceToEmpty(nextPdfTextCode.getContent());
            return DigitalPdfConstants.CALCULATE_COMMENT.equals(nextContent);
        }
        return false;
    }

    /**
     * Treats the given content as page 1, so the header fields are parsed too.
     */
    public void setVatInvoice(VatInvoice vatInvoice, List<List<PdfTextCode>> lastContentList) {
        setVatInvoice(vatInvoice, lastContentList, 1);
    }

    public void setVatInvoice(VatInvoice vatInvoice, List<List<PdfTextCode>> lastContentList,
                              int pageNo) {

        // The data JSON gives "specialMap", anchor text codes keyed by SpecialCodeEnum code, and
        // "allText", the page's text used for the regex matches.
        JSONObject dataJson = PdfReadUtil.getDataJsonByList(lastContentList);
        Map<String, PdfTextCode> specialMap = (Map<String, PdfTextCode>) dataJson.get("specialMap");
        String allText = dataJson.getString("allText");


        // Date, invoice number, invoice amount, drawer and buyer/seller fields are parsed from
        // page 1 only; the date is normalised after matching.
        if (pageNo == 1) {
            PdfReadUtil.setSpecialInvoiceDate(vatInvoice, allText);
            PdfReadUtil.setPatternMatchValue(vatInvoice, allText, DigitalPdfConstants.INVOICE_CODE_REG,
                    DigitalPdfConstants.INVOICE_CODE_KEYS);

            PdfReadUtil.setInvoiceAmount(vatInvoice, allText);

            PdfReadUtil.setPatternMatchValue(vatInvoice, allText, DigitalPdfConstants.DRAWER_REG,
                    DigitalPdfConstants.DRAWER_KEYS);

            vatInvoice.setInvoiceDate(DigitalPdfUtils.formatDate(vatInvoice.getInvoiceDate()));

            setSpecialDataToInvoice(specialMap, vatInvoice, lastContentList);
        }

        // Amounts are matched on every page, since totals can sit on a later page; the special
        // pattern is a fallback when the standard one sets no total.
        PdfReadUtil.setPatternMatchValue(vatInvoice, allText, DigitalPdfConstants.AMOUNT_REG,
                DigitalPdfConstants.AMOUNT_KEYS);

        if (vatInvoice.getTotalAmount() == null) {
            PdfReadUtil.setPatternMatchValue(vatInvoice, allText, DigitalPdfConstants.AMOUNT_SPECIAL_REG,
                    DigitalPdfConstants.AMOUNT_KEYS);
        }
        //设置了totalAmount才去设置备注
        if (vatInvoice.getTotalAmount() != null) {
            setRemark(specialMap, vatInvoice, lastContentList);
        }
    }

    /**
     * 解析备注：取价税合计（或购买方税号）所在行以下、开票人行以上的内容
     *
     * @param specialMap
     * @param vatInvoice
     * @param contentList
     */
    private static void setRemark(Map<String, PdfTextCode> specialMap, VatInvoice vatInvoice,
                                  List<List<PdfTextCode>> contentList) {
        try {
            // A missing buyer anchor makes the next line throw; the catch logs it and leaves the
            // remark as it was.
            PdfTextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
            PdfTextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());

            // The remark region starts right of the buyer anchor's right edge (x plus width) and
            // below the total amount row. If there is no total amount anchor, it starts below the
            // buyer tax-info bottom anchor instead.
            BigDecimal remarkLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());

            BigDecimal remarkTopY = totalAmountCode != null ? totalAmountCode.getY() : null;

            if (remarkTopY == null) {
                PdfTextCode taxNoCode = specialMap.get(SpecialCodeEnum.BUYER_TAX_INFO_BOTTOM.getCode());

                remarkTopY = taxNoCode != null ? taxNoCode.getY() : null;
            }

            // With neither anchor there is no top edge, so the remark is not touched.
            if (remarkTopY == null) {
                return;
            }
            String remarkPre = vatInvoice.getRemark();
            if (remarkPre == null) {
                remarkPre = "";
            }

            // Existing remark text is kept and appended to, so calls on several pages pile up
            // their text.
            StringBuilder remarkBuilder = new StringBuilder(remarkPre);

            for (List<PdfTextCode> pdfTextCodeList : contentList) {
                PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
                BigDecimal y = pdfTextCode.getY();
                // Rows whose first code has y not greater than the top edge are skipped.
                if (y.compareTo(remarkTopY) <= 0) {
                    continue;
                }
                String lineContent = PdfReadUtil.getLineText(pdfTextCodeList, remarkLeftX, null, null);
                if (StringUtils.isBlank(lineContent)) {
                    continue;
                }
                // The first row starting with the drawer marker ends the remark; later rows are
                // not read.
                if (lineContent.startsWith(DigitalPdfConstants.DRAWER_COMMENT)) {
                    break;
                }

                remarkBuilder.append(lineContent);

            }
            vatInvoice.setRemark(remarkBuilder.toString());
            return;

        } catch (Exception e) {
            log.error("解析备注失败", e);
        }

    }

    /**
     * 解析购买方、销售方的名称和纳税人识别号
     *
     * @param specialMap
     * @param vatInvoice
     * @param contentList
     */
    private void setSpecialDataToInvoice(Map<String, PdfTextCode> specialMap,
                                         VatInvoice vatInvoice,
                                         List<List<PdfTextCode>> contentList) {
        try {
            // Any missing anchor throws here, and the catch only logs it, leaving buyer and seller
            // fields unset.
            PdfTextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
            PdfTextCode salerInfoCode = specialMap.get(SpecialCodeEnum.SALER_INFO.getCode());

            PdfTextCode invoiceDateCode = specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode());
            PdfTextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());

            // Buyer text lies between the buyer anchor's right edge and the seller anchor's x.
            // Seller text starts at the seller anchor's x plus the buyer anchor's width, with no
            // right bound. For example, buyer x=20 width=10 and seller x=300 give buyer 30..300
            // and seller from 310.
            BigDecimal buyerLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
            BigDecimal buyerRightX = salerInfoCode.getX();

            BigDecimal buyerTopY = invoiceDateCode.getY();
            BigDecimal buyerBottomY = taxRateCode.getY();


            BigDecimal saleLeftX = salerInfoCode.getX().add(buyerInfoCode.getWidth());

            for (List<PdfTextCode> pdfTextCodeList : contentList) {
                PdfTextCode pdfTextCode = pdfTextCodeList.get(0);
                BigDecimal y = pdfTextCode.getY();

                // Only rows strictly between the invoice date row and the tax rate row are
                // searched.
                if (y.compareTo(buyerTopY) <= 0 || y.compareTo(buyerBottomY) >= 0) {
                    continue;
                }

                // Each row in the band is parsed once as buyer text and once as seller text, each
                // in its own column.
                setInfoData(vatInvoice, pdfTextCodeList, buyerLeftX, buyerRightX, true);

                setInfoData(vatInvoice, pdfTextCodeList, saleLeftX, null, false);


            }

        } catch (Exception e) {
            log.info("解析购销方信息失败", e);
        }
    }

    private void setInfoData(VatInvoice vatInvoice, List<PdfTextCode> pdfTextCodeList, BigDecimal leftX,
                             BigDecimal rightX, boolean buyerFlag) {
        String lineContent = PdfReadUtil.getLineText(pdfTextCodeList, leftX, rightX, true, null);

        // Empty cut-outs leave earlier values in place.
        if (StringUtils.isBlank(lineContent)) {
            return;
        }
        // Group 1 of each pattern is taken, and the results are written as returned, so a later
        // non-blank row in the band replaces both fields set by an earlier one.
        String name = ReUtil.get(DigitalPdfConstants.NAME_REG, lineContent, 1);
        String taxNo = ReUtil.get(DigitalPdfConstants.TAX_NO_REG, lineContent, 1);

        if (buyerFlag) {
            vatInvoice.setBuyerName(name);
            vatInvoice.setBuyerTaxNo(taxNo);
        } else {
            vatInvoice.setSalerName(name);
            vatInvoice.setSalerTaxNo(taxNo);
        }
    }


}
