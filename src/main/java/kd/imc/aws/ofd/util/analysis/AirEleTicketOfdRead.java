/*
 * Turns the first page of an OFD air e-ticket itinerary into an AirEleTicket and wraps it in the
 * reader's return JSON. It walks the rows of positioned text once, routing each row to one of
 * several handlers. The row after the passenger-name label fills the passenger fields. Rows from
 * the carrier header onward are collected as itinerary rows until a fare header row appears, and
 * the row after that header is mapped to amount fields by x-position. All other rows are flattened
 * into labelled lines for regex extraction. Status and domestic/international text are then turned
 * into codes, and the collected itinerary rows become items.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.rim.file.pdfanalysis.utils.PatternPool;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.AirEleTicket;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.AirEleTicketConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.AirEleTicketItem;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.utils.StrUtil;

import org.dom4j.Element;

/**
 * @description 航空运输电子客票行程单
 */
public class AirEleTicketOfdRead implements IOfdRead {

    @Override
    public JSONObject readData(List<Element> svgList, InvoiceTypeEnum invoiceType) {
        // Only the first page element is read, whatever the size of svgList.
        Element pageEle = svgList.get(0);
        List<List<TextCode>> codeList = OfdReadUtils.getListByMap(pageEle);

        AirEleTicket airEleTicket = getAirEleTicket(codeList, invoiceType);

        return OfdReadUtils.getReturnJson("3", null, null, airEleTicket);
    }

    private AirEleTicket getAirEleTicket(List<List<TextCode>> contentList, InvoiceTypeEnum invoiceType) {
        /* 客票行程单中根据【票    价】文字区域定位费用所在的大概位置*/
        AirEleTicket airEleTicket = new AirEleTicket(invoiceType.getCode());
        List<List<TextCode>> itemContentList = new ArrayList<>();
        StringBuilder allText = new StringBuilder();
        // Once a row starting with 承运人 sets this flag it stays set, so every later row is taken as
        // itinerary until a row holding 票价 clears it.
        boolean itemFlag = false;
        for(int j=0 ; j < contentList.size() ; j++) {
            List<TextCode> xList = contentList.get(j);
            String everyFirstContent = InvoiceReadUtils.replaceSpaceToEmpty(xList.get(0).getContent());
            String everySecondContent = "";
            if(itemFlag) {
                if(xList.size() > 1) {
                    everySecondContent = InvoiceReadUtils.replaceSpaceToEmpty(xList.get(1).getContent());
                }
                // 航空电子客票行程单的金额需要单独处理
                if(everyFirstContent.contains("票价") || everySecondContent.contains("票价")) {
                    // The row after the fare header is consumed here as the amount row, so a row
                    // must follow the header. The continue below keeps the header row itself out
                    // of the text and itinerary paths.
                    j++;
                    List<TextCode> headList = xList;
                    List<TextCode> amountList = contentList.get(j);
                    setAmount(headList, amountList, airEleTicket);
                    itemFlag = false; // 继续解析剩余内容行程信息框后面的内容
                    continue;
                }
            }

            // The label must match exactly once spaces are removed. Its values sit on the next
            // row, which must exist and is skipped by the increment below.
            if("旅客姓名".equals(everyFirstContent)) {
                List<TextCode> nextLineList = contentList.get(j+1);
                setCustomerName(nextLineList, airEleTicket);
                j++;
            } else if(everyFirstContent.contains("承运人") || itemFlag) {
                //明细 标题和内容集合
                itemContentList.add(xList);
                itemFlag = true;
            } else {
                //航空客票行程单多行解析问题处理
                StringBuilder currentLineText = new StringBuilder();
                // Each cell normally ends its own output line, but a cell ending in ":" keeps the
                // line open so its value joins it. For example, cells "票号:" and "123" give the
                // line "票号:123". If a line already holds a colon and the next cell also has one, a
                // line break is inserted first so two labels never share a line. A null cell ends
                // the current line.
                for (TextCode textCode : xList) {
                    String content = textCode.getContent();
                    if (null == content) {
                        currentLineText = new StringBuilder();
                        allText.append(System.lineSeparator());
                        continue;
                    }
                    // Full-width colons become ASCII so the colon checks here and the patterns
                    // applied later only need to handle ":".
                    content = content.replace("：", ":");
                    if(currentLineText.toString().contains(":") && content.contains(":")) {
                        allText.append(System.lineSeparator());
                        currentLineText = new StringBuilder();
                    }
                    currentLineText.append(content);
                    allText.append(content);
                    if(content.endsWith(":")) {
                        continue;
                    }
                    currentLineText = new StringBuilder();
                    allText.append(System.lineSeparator());
                }
            }
        }
        String dataLine = allText.toString();
        // DATA_REG is applied to the whole flattened text at once, and DATA_KEYS name the ticket
        // fields that receive the groups.
        InvoiceReadUtils.setPatternMatchValue(airEleTicket, dataLine, AirEleTicketConstants.DATA_REG, AirEleTicketConstants.DATA_KEYS);
        // Any tax-rate value set by now, from the fare row or the pattern match, is normalized by
        // getTaxRate.
        airEleTicket.setTaxRate(InvoiceReadUtils.getTaxRate(airEleTicket.getTaxRate()));

        //设置【开票状态】
        setInvoiceStatus(airEleTicket);
        //设置【国内国际标识】
        setInternationalFlag(airEleTicket);
        //设置行程信息
        setItemList(airEleTicket, itemContentList);
        return airEleTicket;
    }

    /**
     * Values are positional: cell 0 is the name, cell 1 the identity number and cell 2 the
     * endorsement. Fields for missing cells are left unset.
     */
    private void setCustomerName(List<TextCode> nextLineList, AirEleTicket airEleTicket) {
        if (null != nextLineList) {
            int size = nextLineList.size();
            airEleTicket.setCustomerName(nextLineList.get(0).getContent());
            if (size > 1) {
                airEleTicket.setCustomerIdentityNum(nextLineList.get(1).getContent());
            }
            if (size > 2) {
                airEleTicket.setEndorsement(nextLineList.get(2).getContent());
            }
        }
    }

    /**
     * Cells containing 至 or equal to "CNY" are skipped. Each other cell is matched to a fare
     * column, starting the search at the column after the previous match, so columns only move
     * rightward. Example: headers at x 10, 60 and 110 and a cell at x 70. Column 0 fails because
     * 70 is not below 60, and column 1 holds because 70 lies between 60 and 110, so the fuel
     * surcharge is set and the next search starts at column 2.
     */
    private void setAmount(List<TextCode> headList, List<TextCode> nextLineList, AirEleTicket airEleTicket) {
        if(null != nextLineList) {
            int index = 0;
            for(TextCode moneyCode : nextLineList) {
                String moneyContent = moneyCode.getContent();

                if(moneyContent != null && (moneyContent.contains("至") || "CNY".equals(moneyContent))) {
                    continue;
                }

                index = getHeadIndex(headList, index, moneyCode.getX());

                setAmount(airEleTicket, index, moneyContent);

                index++;
            }
        }
    }

    /**
     * The search recurses to the right from index. A cell inside the gap between a header and the
     * next one gets that header's index, and the last column is returned once it is reached,
     * whatever the x. Both bounds are strict, so a cell starting exactly at a header's x moves on
     * to the next column.
     */
    private int getHeadIndex(List<TextCode> headList, int index, BigDecimal contentX) {
        if(index == headList.size()-1) {
            return index;
        }
        TextCode headCode = headList.get(index);
        TextCode nextHeadCode = headList.get(index+1);
        if(contentX.compareTo(headCode.getX()) > 0 &&
                contentX.compareTo(nextHeadCode.getX()) < 0) {
            return index;
        } else {
            return getHeadIndex(headList, index+1, contentX);
        }
    }

    private void setAmount(AirEleTicket airEleTicket, int index, String content) {
        // Everything matched by PatternPool.WORD is removed before the value is stored.
        content = StrUtil.nullToEmpty(ReUtil.delAll(PatternPool.WORD, content));
        // Column order fixes the field: 0 fare, 1 fuel surcharge, 2 tax rate, 3 total tax, 4
        // airport construction fee, 5 other taxes, 6 total. Higher indices are ignored.
        switch (index) {
            case 0 : airEleTicket.setInvoiceAmount(content);
                break;
            case 1 : airEleTicket.setFuelSurcharge(content);
                break;
            case 2 : airEleTicket.setTaxRate(content);
                break;
            case 3 : airEleTicket.setTotalTaxAmount(content);
                break;
            case 4 : airEleTicket.setAirportConstructionFee(content);
                break;
            case 5 : airEleTicket.setOtherTotalTaxAmount(content);
                break;
            case 6 : airEleTicket.setTotalAmount(content);
                break;
            default:
        }
    }

    /**
     * Only 红冲 and 正常 are recoded, to "3" and "0". Any other parsed value stays as it is.
     */
    private void setInvoiceStatus(AirEleTicket airEleTicket) {
        String invoiceStatus = airEleTicket.getInvoiceStatus();
        if("红冲".equals(invoiceStatus)) {
            airEleTicket.setInvoiceStatus("3");
        } else if("正常".equals(invoiceStatus)) {
            airEleTicket.setInvoiceStatus("0");
        }
    }

    /**
     * Unlike the status, an unrecognized or missing value is not left as is; it becomes "0".
     */
    private void setInternationalFlag(AirEleTicket airEleTicket) {
        String internationalFlag = airEleTicket.getInternationalFlag();
        if("国际".equals(internationalFlag)) {
            airEleTicket.setInternationalFlag("2");
        } else if("国内".equals(internationalFlag)) {
            airEleTicket.setInternationalFlag("1");
        } else {
            airEleTicket.setInternationalFlag("0");
        }
    }

    /**
     * The first collected row is the carrier header row and is turned into column positions. Each
     * later row becomes an item, and rows that yield no carrier text are dropped. An empty list
     * still sets an empty item list.
     */
    public void setItemList(AirEleTicket airEleTicket, List<List<TextCode>> contentList) {
        List<AirEleTicketItem> itemList = new ArrayList<>();
        List<TextCode> headList = null;
        int index = 0;
        for(List<TextCode> xList : contentList) {
            index++;
            if(index == 1) {
                //第一行为明细表头
                headList = InvoiceReadUtils.getItemHeadList(xList);
                continue;
            }

            AirEleTicketItem airEleTicketItem = getItemByXList(airEleTicket, xList, headList);
            if(!StrUtil.isEmpty(airEleTicketItem.getCarrier())) {
                itemList.add(airEleTicketItem);
            }
        }
        airEleTicket.setItem(itemList);
    }

    /**
     * Cells whose right edge lies left of the first header are gathered as station text. Departure
     * and destination are matched from that text onto the ticket, not the item, once per row.
     * Every other cell goes into the first column whose bounds accept it.
     */
    public static AirEleTicketItem getItemByXList(AirEleTicket airEleTicket, List<TextCode> xList,
                                                  List<TextCode> headList) {
        //第一个小项的项目名称x位置，如果数字的x位置在此之前则认为不是明细
        BigDecimal firstX = headList.get(0).getX();
        AirEleTicketItem airEleTicketItem = new AirEleTicketItem();
        StringBuilder lineStrPre = new StringBuilder();
        for(TextCode textCode : xList) {
            BigDecimal x = textCode.getX();
            BigDecimal width = textCode.getWidth();

            //小于该位置，则放到车站后面那个拼接
            if(x.add(width).compareTo(firstX) < 0) {
                lineStrPre.append(textCode.getContent());
                continue;
            }

            // Columns are tried left to right, and the first one that accepts the cell gets it.
            // For a non-first column the cell's x must be at least the previous header's width
            // value minus 11. Its right edge must be at most the next header's x plus 7. Example:
            // previous width value 100, next header x 150, cell x 95 and width 40. Since 95 ≥ 89
            // and 135 ≤ 157, the cell is assigned.
            for (int i = 0; i < headList.size(); i++) {
                TextCode headPre = null;
                TextCode headNext = null;
                if(i>0) {
                    headPre = headList.get(i-1);
                }
                if(i<headList.size()-1) {
                    headNext = headList.get(i+1);
                }
                TextCode head = headList.get(i);

                //第一个大于项目开始位置才是项目名称
                if(headPre == null && x.add(textCode.getWidth()).compareTo(head.getX()) <= 0) {
                    break;
                }

                //对应列,容器的开始位置<text开始位置，text开始位置<容器结束位置
                if( (headPre == null && x.compareTo(head.getWidth()) < 0) ||
                        //不为第一列，text初始位置不小于与上一列的结束位置(前面预留一定宽度，防止上一列内容过多超出的情况)
                        (headPre != null && x.compareTo(headPre.getWidth().subtract(new BigDecimal("11"))) >= 0) ) {
                    //存在混淆的情况，继续判断处理
                    if(headNext == null || x.add(width).compareTo(headNext.getX().add(new BigDecimal("7"))) <= 0) {
                        String headContent = head.getContent();
                        String content = textCode.getContent();
                        setItemModel(airEleTicketItem, headContent, content);
                        break;
                    }
                }
            }
        }

        //设置出发地和目的地 自:沈阳, 至:北京
        InvoiceReadUtils.setPatternMatchValue(airEleTicket, lineStrPre.toString(), AirEleTicketConstants.DEPARTURE,
                AirEleTicketConstants.DEPARTURE_KEYS);
        InvoiceReadUtils.setPatternMatchValue(airEleTicket, lineStrPre.toString(), AirEleTicketConstants.DESTINATION,
                AirEleTicketConstants.DESTINATION_KEYS, true);
        return airEleTicketItem;
    }

    /**
     * Values are appended rather than replaced, so a column wrapped over several cells or rows
     * joins into one field. Headers not listed here are ignored.
     */
    private static void setItemModel(AirEleTicketItem airEleTicketItem, String headContent, String content) {
        content = StrUtil.nullToEmpty(content);
        if("承运人".equals(headContent)) {
            airEleTicketItem.setCarrier(StrUtil.nullToEmpty(airEleTicketItem.getCarrier()) + content);
        } else if("航班号".equals(headContent)) {
            airEleTicketItem.setFlightNum(StrUtil.nullToEmpty(airEleTicketItem.getFlightNum()) + content);
        } else if("座位等级".equals(headContent)) {
            airEleTicketItem.setSeatGrade(StrUtil.nullToEmpty(airEleTicketItem.getSeatGrade()) + content);
        } else if("日期".equals(headContent)) {
            airEleTicketItem.setInvoiceDate(StrUtil.nullToEmpty(airEleTicketItem.getInvoiceDate()) + content);
        } else if("时间".equals(headContent)) {
            airEleTicketItem.setTakePlaneTime(StrUtil.nullToEmpty(airEleTicketItem.getTakePlaneTime()) + content);
        } else if("客票级别/客票类别".equals(headContent)) {
            airEleTicketItem.setFareBasis(StrUtil.nullToEmpty(airEleTicketItem.getFareBasis()) + content);
        } else if("客票生效日期".equals(headContent)) {
            airEleTicketItem.setEffectiveDate(StrUtil.nullToEmpty(airEleTicketItem.getEffectiveDate()) + content);
        } else if("有效截止日期".equals(headContent)) {
            airEleTicketItem.setExpirationDate(StrUtil.nullToEmpty(airEleTicketItem.getExpirationDate()) + content);
        } else if("免费行李".equals(headContent)) {
            airEleTicketItem.setFreeBaggageAllowance(StrUtil.nullToEmpty(airEleTicketItem.getFreeBaggageAllowance()) + content);
        }
    }
}
