/*
 * Reads a railway e-ticket from the first OFD page only. The page's text is grouped into lines,
 * and each line is joined into one space-separated string. A running slot number sends each string
 * to a per-slot parser that fills one TrainEleTicket. The slot moves forward only when a line is
 * accepted. The amount slot and the refunded-amount slot are skipped when their keywords are
 * absent. The tax rate is normalised at the end, and the ticket is wrapped with type "4".
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.imc.aws.ofd.constant.TrainEleTicketConstants;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.TrainEleTicket;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class TrainEleTicketOfdRead implements IOfdRead {

    @Override
    public JSONObject readData(List<Element> svgList, InvoiceTypeEnum invoiceType) {
        // Only page 0 is parsed, and an empty page list throws IndexOutOfBoundsException.
        Element pageEle = svgList.get(0);
        List<List<TextCode>> codeList = OfdReadUtils.getListByMap(pageEle);
        TrainEleTicket trainEleTicket = getTrainEleTickets(codeList, invoiceType);
        return OfdReadUtils.getReturnJson("4", null, null, trainEleTicket);
    }

    /**
     * 逐行解析车票内容
     */
    private TrainEleTicket getTrainEleTickets(List<List<TextCode>> contentList, InvoiceTypeEnum invoiceType) {
        TrainEleTicket trainEleTicket = new TrainEleTicket(invoiceType.getCode());
        // lineIndex is a logical slot from 1 to 10, not a physical line number. It grows only when
        // a parse succeeds, so a pattern slot that fails to match is tried again on the next line.
        int lineIndex = 1;
        for (List<TextCode> xList : contentList) {
            StringBuilder lineContentBuilder = new StringBuilder();
            for (TextCode textCode : xList) {
                String content = textCode.getContent();
                // The raw content is appended before the colon is normalised, so a full-width
                // colon stays in the line text. A null content is appended as "null" and then
                // followed by a space.
                lineContentBuilder.append(content);
                if (content != null) {
                    content = content.replace("：", ":");
                    // No space follows a label that ends in a colon or a yen sign, so the label
                    // and its value stay in one token. Example: "¥" then "12.50" gives "¥12.50 ".
                    if (content.endsWith(":") || content.endsWith("¥")) {
                        continue;
                    }
                }
                lineContentBuilder.append(" ");
            }
            String lineContent = lineContentBuilder.toString();
            // 可选行缺失时跳过对应的行号
            if (lineIndex == 6) {
                if (!(lineContent.contains("金额") || lineContent.contains("税率") || lineContent.contains("税额"))) {
                    lineIndex++;
                }
            }
            // Slot 8 (refunded amount) is optional. A line without that label is parsed as the
            // slot-9 line instead.
            if (lineIndex == 8 && !lineContent.contains("已退金额")) {
                lineIndex++;
            }
            // The result decides whether the slot advances. Pattern slots 1, 6, 8 and 10 return
            // their match result, and all other slots return true.
            boolean isTure = setDataWithLineStr(trainEleTicket, lineContent, lineIndex);
            if (isTure) {
                lineIndex++;
            }
        }
        // The tax rate is normalised only after every line has been read, because slot 6 may or
        // may not have set it.
        trainEleTicket.setTaxRate(InvoiceReadUtils.getTaxRate(trainEleTicket.getTaxRate()));
        return trainEleTicket;
    }

    /**
     * Splitting on a single space drops trailing empty tokens but keeps empty tokens between
     * doubled spaces, and the token counts below depend on that.
     */
    private static boolean setDataWithLineStr(TrainEleTicket trainEleTicket, String lineStr, int lineIndex) {
        String[] lineStrArr = lineStr.split(" ");
        switch (lineIndex) {
            case 1:
                return setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.NUM_DATE_REG, TrainEleTicketConstants.NUM_DATE_KEYS);
            case 2:
                // This is applied only when there are exactly 5 tokens. Tokens 0, 2 and 3 are
                // taken, and tokens 1 and 4 are ignored.
                if (lineStrArr.length == 5) {
                    trainEleTicket.setStationGetOn(lineStrArr[0]);
                    trainEleTicket.setStationGetOff(lineStrArr[3]);
                    trainEleTicket.setTrainNum(lineStrArr[2]);
                }
                break;
            case 3:
                if (lineStrArr.length == 2) {
                    trainEleTicket.setPhonicsOfStationGetOn(lineStrArr[0]);
                    trainEleTicket.setPhonicsOfStationGetOff(lineStrArr[1]);
                }
                break;
            case 4:
                if (lineStrArr.length > 0) {
                    trainEleTicket.setInvoiceDate(InvoiceReadUtils.formatDate(lineStrArr[0]));
                }
                if (lineStrArr.length > 1) {
                    trainEleTicket.setTrainTime(lineStrArr[1].replace("开", ""));
                }
                if (lineStrArr.length > 2) {
                    String carriage = "";
                    String seatNo = "";
                    // Example: "05车12A号" splits on 车 into carriage "05" and seat "12A". "无座" gives
                    // an empty carriage. Text without 车 becomes the carriage in full, with an
                    // empty seat number.
                    String seatInfo = lineStrArr[2];
                    if ("无座".equals(seatInfo)) {
                        seatNo = "无座";
                    } else {
                        String[] seatArr = seatInfo.split("车");
                        if (seatArr.length == 2) {
                            carriage = seatArr[0];
                            seatNo = seatArr[1].replace("号", "");
                        } else {
                            carriage = seatInfo;
                        }
                    }
                    trainEleTicket.setCarriage(carriage);
                    trainEleTicket.setSeatNo(seatNo);
                }
                if (lineStrArr.length > 3) {
                    trainEleTicket.setSeat(lineStrArr[3]);
                }
                break;
            case 5:
                // The match result is ignored here, so slot 5 always advances. Token 1 fills the
                // seat only when slot 4 left it empty.
                setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.TOTAL_AMOUNT_REG, TrainEleTicketConstants.TOTAL_AMOUNT_KEYS);
                if (StringUtils.isEmpty(trainEleTicket.getSeat()) && lineStrArr.length > 1) {
                    trainEleTicket.setSeat(lineStrArr[1]);
                }
                break;
            case 6:
                return setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.AMOUNT_REG, TrainEleTicketConstants.AMOUNT_KEYS);
            case 7:
                if (lineStrArr.length == 2) {
                    trainEleTicket.setCustomerIdentityNum(lineStrArr[0]);
                    trainEleTicket.setPassengerName(lineStrArr[1]);
                }
                break;
            case 8:
                return setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.REFUNDED_AMOUNT_REG, TrainEleTicketConstants.REFUNDED_AMOUNT_KEYS);
            case 9:
                setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.ELECTRONIC_TICKET_NUM_REG, TrainEleTicketConstants.ELECTRONIC_TICKET_NUM_KEYS);
                String typeOfBusiness = "售";
                // The business type defaults to sale. It becomes refund only when the second token
                // is exactly one of the two refund labels.
                if (lineStrArr.length > 1 && ("差额退票".equals(lineStrArr[1]) || "退票".equals(lineStrArr[1]))) {
                    typeOfBusiness = "退";
                }
                trainEleTicket.setTypeOfBusiness(typeOfBusiness);
                break;
            case 10:
                return setDataByPattern(trainEleTicket, lineStr, TrainEleTicketConstants.BUY_INFO_REG, TrainEleTicketConstants.BUY_INFO_KEYS);
        }
        // Non-pattern slots, and any slot above 10, return true. Lines after slot 10 therefore
        // only advance the counter and are otherwise ignored.
        return true;
    }

    private static boolean setDataByPattern(TrainEleTicket trainEleTicket, String lineStr, String reg, String[] keys) {
        return InvoiceReadUtils.setPatternMatchValueTrain(trainEleTicket, lineStr, reg, keys);
    }

}
