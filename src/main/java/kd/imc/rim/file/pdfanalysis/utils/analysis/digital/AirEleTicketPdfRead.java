package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.pdfanalysis.utils.PatternPool;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Parses the first page of an air transport e-ticket itinerary PDF into an AirEleTicket. Every
 * result, success or failure, is tagged "3".
 */
public class AirEleTicketPdfRead implements IPdfRead {
    private static Log log = LogFactory.getLog(AirEleTicketPdfRead.class);

    @Override
    public JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType) {
        try {
            int totalPageNum = document.getPages().getCount();
            if (totalPageNum == 0) return PdfReadUtil.getReturnJson("3",
                    ResManager.loadKDString("解析航空运输电子客票行程单", "AirEleTicketPdfRead_0", "imc-rim-file", new Object[0]), ResManager.loadKDString("PDF内容为空", "AirEleTicketPdfRead_1", "imc-rim-file", new Object[0]), null);
            List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, 1);
            AirEleTicket airEleTicket = getAirEleTicket(contentList, invoiceType);
            // A missing invoice number is thrown so it takes the same error return as any parse
            // failure.
            if (StringUtils.isEmpty(airEleTicket.getInvoiceNo())) {
                throw new RuntimeException(ResManager.loadKDString("未识别到发票号码", "AirEleTicketPdfRead_2", "imc-rim-file", new Object[0]));
            }
            return PdfReadUtil.getReturnJson("3", ResManager.loadKDString("航空运输电子客票行程单", "AirEleTicketPdfRead_3", "imc-rim-file", new Object[0]), null, airEleTicket);
        } catch (Exception e) {
            log.error("解析航空运输电子客票行程单pdf出错", e);
            return PdfReadUtil.getReturnJson("3", ResManager.loadKDString("解析航空运输电子客票行程单", "AirEleTicketPdfRead_0", "imc-rim-file", new Object[0]), ResManager.loadKDString("解析航空运输电子客票行程单出错", "AirEleTicketPdfRead_4", "imc-rim-file", new Object[0]), null);
        }
    }

    @Override
    public JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType) {
        try {
            int totalPageNum = document.getPages().getCount();
            if (totalPageNum == 0) return PdfReadUtil.getReturnJson("3",
                    ResManager.loadKDString("解析航空运输电子客票行程单", "AirEleTicketPdfRead_0", "imc-rim-file", new Object[0]), ResManager.loadKDString("PDF内容为空", "AirEleTicketPdfRead_1", "imc-rim-file", new Object[0]), null);
            List<List<PdfTextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, 1);
            AirEleTicket airEleTicket = getAirEleTicket(contentList, invoiceType);
            if (StringUtils.isEmpty(airEleTicket.getInvoiceNo())) {
                throw new RuntimeException(ResManager.loadKDString("未识别到发票号码", "AirEleTicketPdfRead_2", "imc-rim-file", new Object[0]));
            }
            // Same parse as read, but the ticket is returned inside a one-element list.
            List<AirEleTicket> list = new ArrayList<>(1);
            list.add(airEleTicket);
            return PdfReadUtil.getReturnJson("3",
                    ResManager.loadKDString("航空运输电子客票行程单", "AirEleTicketPdfRead_3", "imc-rim-file", new Object[0]), null, list);
        } catch (Exception e) {
            log.error("解析航空运输电子客票行程单pdf出错", e);
            return PdfReadUtil.getReturnJson("3", ResManager.loadKDString("解析航空运输电子客票行程单", "AirEleTicketPdfRead_0", "imc-rim-file", new Object[0]), ResManager.loadKDString("解析航空运输电子客票行程单出错", "AirEleTicketPdfRead_4", "imc-rim-file", new Object[0]), null);
        }
    }

    private AirEleTicket getAirEleTicket(List<List<PdfTextCode>> contentList, InvoiceTypeEnum invoiceType) {
        AirEleTicket airEleTicket = new AirEleTicket(invoiceType.getCode());
        // 存放行程明细的行
        List<List<PdfTextCode>> itemContentList = new ArrayList<>();
        StringBuilder allText = new StringBuilder();
        // 行程单的开始
        boolean itemFlag = false;
        for (int j = 0; j < contentList.size(); j++) {
            List<PdfTextCode> xList = contentList.get(j);
            String everyFirstContent = DigitalPdfUtils.replaceSpaceToEmpty(xList.get(0).getContent());
            String everySecondContent = "";
            // 明细中第一列或第二列出现票价时，下一行为金额
            if (itemFlag) {
                if (xList.size() > 1) {
                    everySecondContent = DigitalPdfUtils.replaceSpaceToEmpty(xList.get(1).getContent());
                }
                if (everyFirstContent.contains("票价") || everySecondContent.contains("票价")) {
                    // Takes the following row as the amount row and skips it. Ending the item
                    // block here keeps both rows out of itemContentList. A fare header on the last
                    // row throws, and read turns that into the error result.
                    List<PdfTextCode> nextLineList = contentList.get(++j);
                    setAmount(xList, nextLineList, airEleTicket);
                    itemFlag = false;
                    continue;
                }
            }
            if ("旅客姓名".equals(everyFirstContent)) {
                // The row after 旅客姓名 holds the values and is skipped. If no such row exists, this
                // throws.
                List<PdfTextCode> nextLineList = contentList.get(j + 1);
                setCustomerName(nextLineList, airEleTicket);
                j++;
            } else if (everyFirstContent.contains("承运人") || itemFlag) {
                itemContentList.add(xList);
                itemFlag = true;
            } else {
                String currentLineText = "";
                for (PdfTextCode pdfTextCode : xList) {
                    String content = pdfTextCode.getContent();
                    if (content != null) {
                        // Full-width colons are normalized so one pattern form matches both.
                        content = content.replace(DigitalPdfConstants.CN_COLON, DigitalPdfConstants.EN_COLON);
                        // Two colon-bearing fragments in one row are split onto separate lines:
                        // "A:" then "B:x" become two lines for DATA_REG.
                        if (currentLineText.contains(DigitalPdfConstants.EN_COLON) && content.contains(DigitalPdfConstants.EN_COLON)) {
                            allText.append(System.lineSeparator());
                            currentLineText = "";
                        }
                        currentLineText += content;
                        allText.append(content);
                        // A fragment ending in a colon stays open so its value fragment joins it.
                        // Any other fragment, or a null one, closes the line.
                        if (content.endsWith(DigitalPdfConstants.EN_COLON)) {
                            continue;
                        }
                    }
                    currentLineText = "";
                    allText.append(System.lineSeparator());
                }
            }
        }
        PdfReadUtil.setPatternMatchValue(airEleTicket, allText.toString(), AirEleTicketConstants.DATA_REG, AirEleTicketConstants.DATA_KEYS);
        // Runs after both the amount row and the pattern fill, so it sees whichever tax rate was
        // set last.
        airEleTicket.setTaxRate(DigitalPdfUtils.getTaxRate(airEleTicket.getTaxRate()));
        setInvoiceStatus(airEleTicket);
        setInternationalFlag(airEleTicket);
        setItemList(airEleTicket, itemContentList);
        return airEleTicket;
    }

    private void setCustomerName(List<PdfTextCode> nextLineList, AirEleTicket airEleTicket) {
        if (nextLineList != null) {
            int size = nextLineList.size();
            airEleTicket.setCustomerName(nextLineList.get(0).getContent());
            // Needs at least a name cell and an identity cell. A third cell, if present, is taken
            // as the endorsement.
            airEleTicket.setCustomerIdentityNum(nextLineList.get(1).getContent());
            if (size > 2) {
                airEleTicket.setEndorsement(nextLineList.get(2).getContent());
            }
        }
    }

    private void setAmount(List<PdfTextCode> headList, List<PdfTextCode> nextLineList, AirEleTicket airEleTicket) {
        if (nextLineList != null) {
            // 票价的索引
            int index = 0;
            for (PdfTextCode moneyCode : nextLineList) {
                String moneyContent = moneyCode.getContent();
                // Cells containing 至, or exactly CNY, are skipped so they do not take a header
                // slot.
                if (moneyContent != null && (moneyContent.contains("至") || "CNY".equals(moneyContent))) {
                    continue;
                }
                index = getHeadIndex(headList, index, moneyCode.getX());
                setAmount(airEleTicket, index, moneyContent);
                // Amount cells are read left to right, so the search resumes after the header just
                // filled.
                index++;
            }
        }
    }

    /**
     * Walks right from index to the first header whose x lies strictly between its own x and the
     * next header's x. The last header takes anything left over. With headers at x 10, 60, 110, a
     * value at 70 and a start of 0, index 0 fails the upper bound, so 1 is returned.
     */
    private int getHeadIndex(List<PdfTextCode> headList, int index, BigDecimal contentX) {
        if (index == headList.size() - 1) {
            return index;
        }
        PdfTextCode headCode = headList.get(index);
        PdfTextCode nextHeadCode = headList.get(index + 1);
        if (contentX.compareTo(headCode.getX()) > 0 && contentX.compareTo(nextHeadCode.getX()) < 0) {
            return index;
        }
        return getHeadIndex(headList, index + 1, contentX);
    }

    private void setAmount(AirEleTicket airEleTicket, int index, String content) {
        content = StrUtil.nullToEmpty(ReUtil.delAll(PatternPool.WORD, content));
        // Index follows the fare header order. Indexes above 6 are dropped.
        switch (index) {
            case 0:
                airEleTicket.setInvoiceAmount(content);
                break;
            case 1:
                airEleTicket.setFuelSurcharge(content);
                break;
            case 2:
                airEleTicket.setTaxRate(content);
                break;
            case 3:
                airEleTicket.setTotalTaxAmount(content);
                break;
            case 4:
                airEleTicket.setAirportConstructionFee(content);
                break;
            case 5:
                airEleTicket.setOtherTotalTaxAmount(content);
                break;
            case 6:
                airEleTicket.setTotalAmount(content);
                break;
        }
    }

    private void setInvoiceStatus(AirEleTicket airEleTicket) {
        String invoiceStatus = airEleTicket.getInvoiceStatus();
        // Any other status text is left as found.
        if ("红冲".equals(invoiceStatus)) {
            airEleTicket.setInvoiceStatus("3");
        } else if ("正常".equals(invoiceStatus)) {
            airEleTicket.setInvoiceStatus("0");
        }
    }

    private void setInternationalFlag(AirEleTicket airEleTicket) {
        String internationalFlag = airEleTicket.getInternationalFlag();
        if ("国际".equals(internationalFlag)) {
            airEleTicket.setInternationalFlag("2");
        } else if ("国内".equals(internationalFlag)) {
            airEleTicket.setInternationalFlag("1");
        } else {
            // Any other value, including null, becomes 0.
            airEleTicket.setInternationalFlag("0");
        }
    }

    /**
     * 设置每一个行程单子
     */
    public void setItemList(AirEleTicket airEleTicket, List<List<PdfTextCode>> contentList) {
        List<AirEleTicketItem> itemList = new ArrayList<>();
        // 行程单的标题信息
        List<PdfTextCode> headList = null;
        int index = 0;
        for (List<PdfTextCode> xList : contentList) {
            // The first row is the header row. Rows that yield no carrier are dropped.
            if (++index == 1) {
                headList = DigitalPdfUtils.getItemHeadList(xList);
                continue;
            }
            AirEleTicketItem airEleTicketItem = getItemByXList(airEleTicket, xList, headList);
            if (StringUtils.isNotEmpty(airEleTicketItem.getCarrier())) {
                itemList.add(airEleTicketItem);
            }
        }
        airEleTicket.setItem(itemList);
    }

    public static AirEleTicketItem getItemByXList(AirEleTicket airEleTicket, List<PdfTextCode> xList, List<PdfTextCode> headList) {
        BigDecimal firstX = headList.get(0).getX();
        AirEleTicketItem airEleTicketItem = new AirEleTicketItem();
        StringBuilder lineStrPre = new StringBuilder();
        for (PdfTextCode pdfTextCode : xList) {
            BigDecimal x = pdfTextCode.getX();
            BigDecimal width = pdfTextCode.getWidth();
            // 如果文本结束像素点小于第一个标题的开始像素点
            if (x.add(width).compareTo(firstX) < 0) {
                lineStrPre.append(pdfTextCode.getContent());
                continue;
            }
            for (int i = 0; i < headList.size(); i++) {
                PdfTextCode headPre = null;
                PdfTextCode headNext = null;
                if (i > 0) {
                    headPre = headList.get(i - 1);
                }
                if (i < headList.size() - 1) {
                    headNext = headList.get(i + 1);
                }
                PdfTextCode head = headList.get(i);
                if (headPre == null && x.add(pdfTextCode.getWidth()).compareTo(head.getX()) <= 0) {
                    break;
                }
                // A fragment may run up to 7 units past the next header's x and still belong to
                // this header. The 11 margin is applied against the previous header's width.
                if ((headPre == null && x.compareTo(head.getWidth()) < 0
                    || headPre != null && x.compareTo(headPre.getWidth().subtract(new BigDecimal("11"))) >= 0)
                    && (headNext == null || x.add(width).compareTo(headNext.getX().add(new BigDecimal("7"))) <= 0)) {
                    String headContent = head.getContent();
                    String content = pdfTextCode.getContent();
                    setItemModel(airEleTicketItem, headContent, content);
                    break;
                }
            }
        }
        // These match against the route text and write onto the ticket, not onto the returned
        // item.
        PdfReadUtil.setPatternMatchValue(airEleTicket, lineStrPre.toString(), AirEleTicketConstants.DEPARTURE, AirEleTicketConstants.DEPARTURE_KEYS);
        PdfReadUtil.setPatternMatchValue(airEleTicket, lineStrPre.toString(), AirEleTicketConstants.DESTINATION, AirEleTicketConstants.DESTINATION_KEYS, true);
        return airEleTicketItem;
    }

    private static void setItemModel(AirEleTicketItem airEleTicketItem, String headContent, String content) {
        content = StrUtil.nullToEmpty(content);
        if ("承运人".equals(headContent)) {
            // Fragments under one header are concatenated in row order, so wrapped cells join.
            // Unknown headers are ignored.
            airEleTicketItem.setCarrier(StrUtil.nullToEmpty(airEleTicketItem.getCarrier()) + content);
        } else if ("航班号".equals(headContent)) {
            airEleTicketItem.setFlightNum(StrUtil.nullToEmpty(airEleTicketItem.getFlightNum()) + content);
        } else if ("座位等级".equals(headContent)) {
            airEleTicketItem.setSeatGrade(StrUtil.nullToEmpty(airEleTicketItem.getSeatGrade()) + content);
        } else if ("日期".equals(headContent)) {
            airEleTicketItem.setInvoiceDate(StrUtil.nullToEmpty(airEleTicketItem.getInvoiceDate()) + content);
        } else if ("时间".equals(headContent)) {
            airEleTicketItem.setTakePlaneTime(StrUtil.nullToEmpty(airEleTicketItem.getTakePlaneTime()) + content);
        } else if ("客票级别/客票类别".equals(headContent)) {
            airEleTicketItem.setFareBasis(StrUtil.nullToEmpty(airEleTicketItem.getFareBasis()) + content);
        } else if ("客票生效日期".equals(headContent)) {
            airEleTicketItem.setEffectiveDate(StrUtil.nullToEmpty(airEleTicketItem.getEffectiveDate()) + content);
        } else if ("有效截止日期".equals(headContent)) {
            airEleTicketItem.setExpirationDate(StrUtil.nullToEmpty(airEleTicketItem.getExpirationDate()) + content);
        } else if ("免费行李".equals(headContent)) {
            airEleTicketItem.setFreeBaggageAllowance(StrUtil.nullToEmpty(airEleTicketItem.getFreeBaggageAllowance()) + content);
        }
    }
}
