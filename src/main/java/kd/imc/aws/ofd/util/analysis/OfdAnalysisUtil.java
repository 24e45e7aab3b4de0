/*
 * Pulls invoice fields out of an OFD package that has been unpacked into a map from entry path to
 * XML bytes. analysisOfdByCoordinate follows OFD.xml's DocBody/DocRoot to the document XML and
 * reads only its last listed page. It merges that page's TextObjects into blocks and finds label
 * blocks by exact text. Each value is the nearest block to the right of its label on about the
 * same Y, written into an OfdInvoiceDto. analysisOfd instead reads structured data: either an
 * attachment handed to OfdReadUtil, or CustomTags whose ObjectRef IDs are swapped for page text.
 * Both public entry points catch every exception, log it and return null, while the private
 * parsers wrap failures in ReadException.
 */
package kd.imc.aws.ofd.util.analysis;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.ofd.OfdReadUtil;
import kd.imc.rim.file.model.ofd.OfdInvoiceDto;
import kd.imc.rim.file.model.ofd.OfdTextObject;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class OfdAnalysisUtil {

    private static Log LOGGER = LogFactory.getLog(OfdAnalysisUtil.class);

    /**
     * Label vocabulary keyed by label text as it looks after elementChangeOfdTextObject normalises
     * it (no spaces, full-width colon and brackets). Only the keys matter in the shown code:
     * containsKey decides which blocks count as labels, and keySet drives the prefix test that
     * glues split labels into one block. Several spellings of the same label are listed so that
     * differently encoded characters still match.
     */
    private static Map<String, String> keysMap = new HashMap<String, String>(16) {
        {
            put("发票代码：", "invoiceCode");
            put("发票号码：", "invoiceNo");

            put("开票日期：", "invoiceDate");//默认
            put("开票⽇期：", "invoiceDate");//⽇ 比通用少一个横线

            put("（小写）", "totalAmount");

            put("购买方",  "buyerName");
            put("购买方信息",  "buyerName");//默认

            put("销售方",  "salerName");
            put("销售方信息",  "salerName");//默认

            put("名称：",  "name");
            put("纳税人识别号：",  "taxNo");
            put("统一社会信用代码/纳税人识别号：",  "taxNo");
            put("统一社会信用代码/纳税人识别号：",  "taxNo");
            put("统⼀社会信⽤代码/纳税⼈识别号：",  "taxNo");

            put("校验码：",  "checkCode");
            put("合计",  "totalAmount");
            put("机器编号：",  "mcNo");

        }
    };

    /**
     * Unpacks the stream with CompressHelper and hands the entry map to the map overload, so all
     * parsing and error handling live in one place.
     */
    public static OfdInvoiceDto analysisOfdByCoordinate(InputStream inputStream) {
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(inputStream);
        return analysisOfdByCoordinate(decompressFileMap);
    }


    /**
     * Same delegation as the stream overload, for package bytes already held in memory.
     */
    public static OfdInvoiceDto analysisOfdByCoordinate(byte[] ofdByteData) {
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(ofdByteData);
        return analysisOfdByCoordinate(decompressFileMap);
    }


    /**
     * The coordinate path works on the last page only. It turns that page into text blocks,
     * buckets the blocks whose whole text equals a keysMap key, then lets handleTextObjectBlock
     * locate values by position. Any exception, from a missing entry, an empty page list, a
     * malformed Boundary or an unparsable amount, is caught below, so callers get null instead of
     * a partial result.
     */
    public static OfdInvoiceDto analysisOfdByCoordinate(Map<String, byte[]> decompressFileMap) {
        OfdInvoiceDto invoice = null;

        try {

            //获取主XML文件
            byte[] ofdMainByte = decompressFileMap.get("OFD.xml");
            // 获取 DocRoot 文件路径
            String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, "DocBody/DocRoot");
            //获取  Doc_0 前导路径
            String doc0Path = OfdReadUtil.getLastDirPath(docRootPath).toString();//Doc_0
            // The DocRoot value is used as-is as a key into the unpacked map, so it must match the
            // entry path exactly.
            byte[] documentByte = decompressFileMap.get(docRootPath);
            //获取页面文件路径列表
            List<String> pages = getOfdPagesPath(documentByte);
            //只取最后一页

            String pagePath = pages.get(pages.size() - 1);

            // The prefix derived from the DocRoot path is joined to the page's BaseLoc to form the
            // map key; with no pages the get(size - 1) above throws, and the method returns null.
            String doc0PagesPageNPath = doc0Path + pagePath;

            byte[] doc0PagesPageNByte = decompressFileMap.get(doc0PagesPageNPath);
            // Blocks come back in page order, and that order is what handleTextObjectBlock later
            // uses to break ties.
            List<OfdTextObjectBlock> ofdPagesTextObjects = getOfdPagesTextObjectBlockList(doc0PagesPageNByte);
            // Bucket of label blocks keyed by their exact text; a label seen twice, such as the
            // buyer and seller name labels, gets a list with both in page order.
            Map<String, List<OfdTextObjectBlock>> invoiceKeyMapList = new HashMap<>();


            //获取关键数据的集
            ofdPagesTextObjects.stream().forEach(textObject -> {
                // Exact match only: a block whose text has extra characters around a label is not
                // treated as a label here.
                if (keysMap.containsKey(textObject.getTextCodeValue())) {
                    List<OfdTextObjectBlock> ofdTextObjectBlocks = invoiceKeyMapList.get(textObject.getTextCodeValue());
                    // An existing list is reused and appended to; only a missing list is replaced
                    // by a new one.
                    if (null == ofdTextObjectBlocks || ofdTextObjectBlocks.size() == 0) {
                        ofdTextObjectBlocks = new ArrayList<>();
                    }
                    ofdTextObjectBlocks.add(textObject);
                    invoiceKeyMapList.put(textObject.getTextCodeValue(), ofdTextObjectBlocks);
                }
            });


            //获取关键数据的map
            invoice = handleTextObjectBlock(invoiceKeyMapList, ofdPagesTextObjects);

        } catch (Exception e) {
            // Swallowing here means one bad file yields a null DTO instead of breaking the
            // caller's batch.
            LOGGER.error("getInvoiceMap from inputStream fail:", e);
        }
        // Logged on both success and failure; on failure the logged result is null.
        LOGGER.info("getInvoiceMap from inputStream end result:{}", invoice);
        return invoice;
    }


    /**
     * Fills the DTO field by field from the label buckets. Each single-value field uses the first
     * label block found and the nearest block to its right. Buyer and seller fields need exactly
     * two labels, which are ordered by position. Amounts are collected separately and assigned by
     * size. A field whose label or value is not found is simply left unset.
     */
    private static OfdInvoiceDto handleTextObjectBlock(Map<String, List<OfdTextObjectBlock>> invoiceKeyMapList,
                                                       List<OfdTextObjectBlock> textObjectList) {

        OfdInvoiceDto ofdInvoiceDto = new OfdInvoiceDto();
        //处理发票号码
        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceNoList = invoiceKeyMapList.get("发票号码：");
        if (null != ofdTextObjectBlocksInvoiceNoList && ofdTextObjectBlocksInvoiceNoList.size() > 0) {
            // Arguments 1 and 4: the value's start Y must be within 1 of the label's, and its
            // start X within 4 of the label's right edge (label X plus total width). For example,
            // a label at X 40 with width 30 accepts values starting between 66 and 74.
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceNoList.get(0), textObjectList, 1D, 4D);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceNo(ofdTextObjectBlock.getTextCodeValue());
            }
        }
        //处理发票代码
        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceCodeList = invoiceKeyMapList.get("发票代码：");
        if (null != ofdTextObjectBlocksInvoiceCodeList && ofdTextObjectBlocksInvoiceCodeList.size() > 0) {
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceCodeList.get(0), textObjectList, 1D, 4D);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceCode(ofdTextObjectBlock.getTextCodeValue());
            }
        }
        //处理校验码
        List<OfdTextObjectBlock> ofdTextObjectBlocksCheckCodeList = invoiceKeyMapList.get("校验码：");
        if (null != ofdTextObjectBlocksCheckCodeList && ofdTextObjectBlocksCheckCodeList.size() > 0) {
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksCheckCodeList.get(0), textObjectList, 1D, 4D);
            if (null != ofdTextObjectBlock) {
                // Spaces are stripped from the check code value before it is stored.
                ofdInvoiceDto.setCheckCode(ofdTextObjectBlock.getTextCodeValue().replaceAll(" ", ""));
            }
        }
        //处理开票日期
        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceDateList = invoiceKeyMapList.get("开票日期：");
        // Falls back to the alternate spelling of the date label only when the first spelling has
        // no blocks.
        if (null == ofdTextObjectBlocksInvoiceDateList || ofdTextObjectBlocksInvoiceDateList.size() == 0) {
            ofdTextObjectBlocksInvoiceDateList = invoiceKeyMapList.get("开票⽇期：");
        }
        if (null != ofdTextObjectBlocksInvoiceDateList && ofdTextObjectBlocksInvoiceDateList.size() > 0) {
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceDateList.get(0), textObjectList, 1D, 4D);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceDate(ofdTextObjectBlock.getTextCodeValue());
            }
        }

        //处理名称，探测在左的为购买方，在右的为销售方
        //比较横坐标的开始和结束的坐标。
        List<OfdTextObjectBlock> ofdTextObjectBlocksNameList = new ArrayList<>();
        // HashMap entry order is not defined, and the two name labels may sit in one bucket or in
        // two, so their order in this list is fixed by coordinates below, not by collection order.
        for (Map.Entry<String, List<OfdTextObjectBlock>> entry : invoiceKeyMapList.entrySet()) {
            if (entry.getKey().contains("名称：")) {
                ofdTextObjectBlocksNameList.addAll(entry.getValue());
            }
        }
        // The buyer and seller split runs only when exactly two name labels exist; with one, or
        // with three or more, both names stay unset.
        if (null != ofdTextObjectBlocksNameList && ofdTextObjectBlocksNameList.size() == 2) {
            OfdTextObjectBlock leftUpOfdTextObjectBlock = ofdTextObjectBlocksNameList.get(0);
            OfdTextObjectBlock rightDownOfdTextObjectBlock = ofdTextObjectBlocksNameList.get(1);
            double leftUpX = leftUpOfdTextObjectBlock.getStarterCoordinateX();
            double leftUpY = leftUpOfdTextObjectBlock.getStarterCoordinateY();
            double rightDownX = rightDownOfdTextObjectBlock.getStarterCoordinateX();
            double rightDownY = rightDownOfdTextObjectBlock.getStarterCoordinateY();
            // Labels whose Y differs by less than 0.5 are treated as one row, and the one with the
            // smaller X becomes the buyer label. For example, Y values 300.2 and 300.6 count as
            // one row.
            boolean sameHeight = coordinateSameHeight(leftUpY, rightDownY, 0.5D);
            if (sameHeight) {
                if (leftUpX < rightDownX) {
                    // do nothing
                } else {
                    //反转
                    OfdTextObjectBlock temp = rightDownOfdTextObjectBlock;
                    rightDownOfdTextObjectBlock = leftUpOfdTextObjectBlock;
                    leftUpOfdTextObjectBlock = temp;
                }
            } else {
                // On different rows the label with the smaller Y becomes the buyer label; equal Y
                // falls into the same-row branch above, so the swap here only happens for a
                // strictly larger first Y.
                if (leftUpY < rightDownY) {
                    // do nothing
                } else {
                    //反转
                    OfdTextObjectBlock temp = rightDownOfdTextObjectBlock;
                    rightDownOfdTextObjectBlock = leftUpOfdTextObjectBlock;
                    leftUpOfdTextObjectBlock = temp;
                }
            }
            // Names can sit farther from their label than codes do, so the X window widens to 20
            // while the Y tolerance stays 1.
            OfdTextObjectBlock buyerNameOfdTextObjectBlock = nearRightTextObjectBlock(leftUpOfdTextObjectBlock, textObjectList, 1D, 20D);
            if (null != buyerNameOfdTextObjectBlock) {
                ofdInvoiceDto.setBuyerName(buyerNameOfdTextObjectBlock.getTextCodeValue());
            }
            OfdTextObjectBlock salerNameOfdTextObjectBlock = nearRightTextObjectBlock(rightDownOfdTextObjectBlock, textObjectList, 1D, 20D);
            if (null != salerNameOfdTextObjectBlock) {
                ofdInvoiceDto.setSalerName(salerNameOfdTextObjectBlock.getTextCodeValue());
            }
        }
        //处理纳税人识别号，探测在左的为购买方，在右的为销售方
        List<OfdTextObjectBlock> ofdTextObjectBlocksTaxNoList = new ArrayList<>();
        // The contains test gathers every spelling of the tax-number label, including the longer
        // credit-code form, because each of those keys contains one of the two short forms.
        for (Map.Entry<String, List<OfdTextObjectBlock>> entyr : invoiceKeyMapList.entrySet()) {
            if (entyr.getKey().contains("纳税人识别号：") || entyr.getKey().contains("纳税⼈识别号：")) {
                ofdTextObjectBlocksTaxNoList.addAll(entyr.getValue());
            }
        }
        // Same rule as for names: exactly two tax-number labels, ordered by row and then by X,
        // with a 20-unit window to find each value.
        if (null != ofdTextObjectBlocksTaxNoList && ofdTextObjectBlocksTaxNoList.size() == 2) {
            OfdTextObjectBlock leftUpTaxNoOfdTextObjectBlock = ofdTextObjectBlocksTaxNoList.get(0);
            OfdTextObjectBlock rightTaxNoDownOfdTextObjectBlock = ofdTextObjectBlocksTaxNoList.get(1);
            double leftUpX = leftUpTaxNoOfdTextObjectBlock.getStarterCoordinateX();
            double leftUpY = leftUpTaxNoOfdTextObjectBlock.getStarterCoordinateY();
            double rightDownX = rightTaxNoDownOfdTextObjectBlock.getStarterCoordinateX();
            double rightDownY = rightTaxNoDownOfdTextObjectBlock.getStarterCoordinateY();
            boolean sameHeight = coordinateSameHeight(leftUpY, rightDownY, 0.5D);
            if (sameHeight) {
                if (leftUpX < rightDownX) {
                    // do nothing
                } else {
                    //反转
                    OfdTextObjectBlock temp = rightTaxNoDownOfdTextObjectBlock;
                    rightTaxNoDownOfdTextObjectBlock = leftUpTaxNoOfdTextObjectBlock;
                    leftUpTaxNoOfdTextObjectBlock = temp;
                }
            } else {
                if (leftUpY < rightDownY) {
                    // do nothing
                } else {
                    //反转
                    OfdTextObjectBlock temp = rightTaxNoDownOfdTextObjectBlock;
                    rightTaxNoDownOfdTextObjectBlock = leftUpTaxNoOfdTextObjectBlock;
                    leftUpTaxNoOfdTextObjectBlock = temp;
                }
            }
            OfdTextObjectBlock buyerTaxNoOfdTextObjectBlock = nearRightTextObjectBlock(leftUpTaxNoOfdTextObjectBlock, textObjectList, 1D, 20D);
            if (null != buyerTaxNoOfdTextObjectBlock) {
                ofdInvoiceDto.setBuyerTaxNo(buyerTaxNoOfdTextObjectBlock.getTextCodeValue());
            }
            OfdTextObjectBlock salerTaxNoOfdTextObjectBlock = nearRightTextObjectBlock(rightTaxNoDownOfdTextObjectBlock, textObjectList, 1D, 20D);
            if (null != salerTaxNoOfdTextObjectBlock) {
                ofdInvoiceDto.setSalerTaxNo(salerTaxNoOfdTextObjectBlock.getTextCodeValue());

            }
        }
        //处理金额
        List<OfdTextObjectBlock> amountOfdTextObjectBlocks = new ArrayList<>();
        textObjectList.stream().forEach(textObject -> {
            // Text normalisation has already turned full-width yen signs into "¥", so one prefix
            // test catches every amount written with a currency sign.
            if (textObject.getTextCodeValue().startsWith("¥")) {
                amountOfdTextObjectBlocks.add(textObject);
            }
        });
        // The label-based search runs only when no "¥" block exists at all on the page.
        if (null == amountOfdTextObjectBlocks || amountOfdTextObjectBlocks.size() == 0) {
            for (OfdTextObjectBlock textObject : textObjectList) {
                // For the total label every block on its row is taken: the 2000-unit X window
                // accepts almost any start X, and the Y tolerance is 1.
                if (textObject.getTextCodeValue().equals("合计")) {
                    List<OfdTextObjectBlock> ofdTextObjectBlocks = nearRightTextObjectListBlock(textObject, textObjectList, 1D, 2000D);
                    amountOfdTextObjectBlocks.addAll(ofdTextObjectBlocks);
                }
                // The label is compared literally, so only this exact character sequence triggers
                // the nearest-value search.
                if (textObject.getTextCodeValue().equals("（⼩写）")) {
                    OfdTextObjectBlock amountOfdTextObjectBlock = nearRightTextObjectBlock(textObject, textObjectList, 1D, 20D);
                    if (null != amountOfdTextObjectBlock) {
                        amountOfdTextObjectBlocks.add(amountOfdTextObjectBlock);
                    }
                }
            }
        }

        // With three amounts, sorting by numeric value assigns smallest to tax, middle to amount
        // excluding tax and largest to total. For example, ¥13.00, ¥100.00 and ¥113.00 become tax
        // 13.00, amount 100.00 and total 113.00.
        if (null != amountOfdTextObjectBlocks && amountOfdTextObjectBlocks.size() == 3) {
            List<OfdTextObjectBlock> blocks = amountOfdTextObjectBlocks.stream().sorted((textObjectA, textObjectB) -> {
                // Any text that is not a number once "¥" is removed throws NumberFormatException
                // here; the exception escapes to analysisOfdByCoordinate, which then returns null
                // for the whole invoice.
                Double amountA = Double.valueOf(textObjectA.getTextCodeValue().replaceAll("¥", ""));
                Double amountB = Double.valueOf(textObjectB.getTextCodeValue().replaceAll("¥", ""));
                if (amountA > amountB) {
                    return 1;
                } else if (amountA < amountB) {
                    return -1;
                } else {
                    return 0;
                }
            }).collect(Collectors.toList());

            // The values stored keep their original text, including the "¥" sign if it had one.
            ofdInvoiceDto.setTotalTaxAmount(blocks.get(0).getTextCodeValue());
            ofdInvoiceDto.setInvoiceAmount(blocks.get(1).getTextCodeValue());
            ofdInvoiceDto.setTotalAmount(blocks.get(2).getTextCodeValue());

        } else if (null != amountOfdTextObjectBlocks && amountOfdTextObjectBlocks.size() == 2) {
            // With two amounts, the first one found in page order is used for both the total and
            // the amount, and the tax is fixed at zero.
            String amount = amountOfdTextObjectBlocks.get(0).getTextCodeValue().replace("¥", "");
            ofdInvoiceDto.setTotalAmount("¥" + amount);
            ofdInvoiceDto.setInvoiceAmount("¥" + amount);
            ofdInvoiceDto.setTotalTaxAmount("¥0.0");
        }
        return ofdInvoiceDto;
    }

    /**
     * 以此坐标为定位，查询在右方离得近的点
     */
    private static OfdTextObjectBlock nearRightTextObjectBlock(OfdTextObjectBlock key, List<OfdTextObjectBlock> textObjectList,
                                                               double differenceY, double differenceValue) {
        // Candidates are every other block, excluded by ID. A candidate must start within
        // differenceY of the key's Y, and its start X must be within differenceValue of the key's
        // right edge. Among those, the one with the smallest Y difference wins, and the stable
        // sort keeps page order on ties. Returns null when nothing qualifies.
        double starterCoordinateY = key.getStarterCoordinateY();
        double starterCoordinateX = key.getStarterCoordinateX();

        // ID comparison keeps the label from matching itself; getId is called on every candidate,
        // so each block needs a non-null ID.
        List<OfdTextObjectBlock> valueTextObject = textObjectList.stream()
                .filter(ofdTextObjectBlock -> !ofdTextObjectBlock.getId().equals(key.getId()))
                .filter(ofdTextObjectBlock -> {
                    return coordinateSameHeight(
                            ofdTextObjectBlock.getStarterCoordinateY(), starterCoordinateY, differenceY);
                })
                .filter(ofdTextObjectBlock -> {
                    double starterCoordinateXValue = ofdTextObjectBlock.getStarterCoordinateX();
                    return coordinateRightValue(starterCoordinateX,
                            key.getTotalOffsetX(), starterCoordinateXValue, differenceValue);
                })
                .sorted((textObjectA, textObjectB) -> {
                    // Closeness is scored by Y alone, so horizontal distance never decides between
                    // candidates already inside the X window.
                    double a = proximityValue(textObjectA, key);
                    double b = proximityValue(textObjectB, key);
                    if (a > b) {
                        return 1;
                    } else if (a < b) {
                        return -1;
                    } else {
                        return 0;
                    }
                })
                .collect(Collectors.toList());
        // Only the head of the sorted list is used; an empty list means no value was found to the
        // right.
        if (null != valueTextObject && valueTextObject.size() != 0) {
            return valueTextObject.get(0);
        }
        return null;
    }


    /**
     * 以此坐标为定位，查询在右方离得近的所有点
     */
    private static List<OfdTextObjectBlock> nearRightTextObjectListBlock(OfdTextObjectBlock key,
                                                                         List<OfdTextObjectBlock> textObjectList,
                                                                         double differenceY, double differenceValue) {
        // Same filters and ordering as nearRightTextObjectBlock, but every qualifying block is
        // returned, closest Y first; an empty list, never null, means no match.
        double starterCoordinateY = key.getStarterCoordinateY();
        double starterCoordinateX = key.getStarterCoordinateX();

        List<OfdTextObjectBlock> valueTextObject = textObjectList.stream()
                .filter(ofdTextObjectBlock -> !ofdTextObjectBlock.getId().equals(key.getId()))
                .filter(ofdTextObjectBlock -> {
                    return coordinateSameHeight(
                            ofdTextObjectBlock.getStarterCoordinateY(), starterCoordinateY, differenceY);
                })
                .filter(ofdTextObjectBlock -> {
                    double starterCoordinateXValue = ofdTextObjectBlock.getStarterCoordinateX();
                    return coordinateRightValue(starterCoordinateX,
                            key.getTotalOffsetX(), starterCoordinateXValue, differenceValue);
                })
                .sorted((textObjectA, textObjectB) -> {
                    double a = proximityValue(textObjectA, key);
                    double b = proximityValue(textObjectB, key);
                    if (a > b) {
                        return 1;
                    } else if (a < b) {
                        return -1;
                    } else {
                        return 0;
                    }
                })
                .collect(Collectors.toList());
        if (null != valueTextObject && valueTextObject.size() != 0) {
            return valueTextObject;
        }
        return new ArrayList<>();
    }


    /**
     * 判断两个坐标y 是否相差 differenceValue以内
     */
    private static boolean coordinateSameHeight(double left, double right, double differenceValue) {
        // Strict comparison: with tolerance 1, Y values 10.0 and 11.0 differ by exactly 1 and do
        // not count as the same height.
        return Math.abs(left - right) < differenceValue;
    }

    /**
     * 判断 left + leftOffset 是否在 right 和 right + rightOffset 之间
     */
    private static boolean coordinateRightBlock(double left, double leftOffset, double right, double rightOffset) {
        // True only when left plus leftOffset falls strictly inside the open interval from right
        // to right plus rightOffset. For example, 10 plus 5 lies inside 12 to 20.
        return left + leftOffset > right && left + leftOffset < right + rightOffset;
    }

    /**
     * 判断 left + leftOffset 和 right 是否相差 differenceValue 以内
     */
    public static boolean coordinateRightValue(double left, double leftOffset, double right, double differenceValue) {
        // The window is symmetric, so a candidate can start slightly before the key's right edge.
        // For example, left 40, offset 30 and tolerance 4 accept right values from 66 to 74,
        // exclusive.
        return Math.abs(left + leftOffset - right) < differenceValue;
    }

    /**
     * 计算两个点的接近程度（y 坐标之差）
     */
    private static double proximityValue(OfdTextObjectBlock A, OfdTextObjectBlock B) {
        // Absolute Y distance between the start coordinates; the result is zero or positive and
        // does not depend on argument order.
        return Math.abs(A.getStarterCoordinateY() - B.getStarterCoordinateY());
    }

    /**
     * Structured extraction. If the document XML names an Attachments file, the attachment it
     * points to is handed to OfdReadUtil.extractDataFromAttachment. Otherwise, if it names
     * CustomTags, the tag tree is resolved against text from every page and marked with file_type.
     * If neither is present, or if anything throws, the method returns null.
     */
    public static Map<String, Object> analysisOfd(InputStream inputStream) {
        Map<String, Object> invoiceMap = null;
        try {
            //解压输入文件为文件的map
            Map<String, byte[]> decompressFileMap = CompressHelper.decompress(inputStream);

            //获取主XML文件
            byte[] ofdMainByte = decompressFileMap.get("OFD.xml");
            // 获取 DocRoot 文件路径
            String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, "DocBody/DocRoot");
            byte[] documentByte = decompressFileMap.get(docRootPath);

            //获取XML文件中Attachments、CustomTags
            String attachmentsPath = OfdReadUtil.getTextByPath(documentByte, "Attachments");
            String customTagsPath = OfdReadUtil.getTextByPath(documentByte, "CustomTags");

            //获取Doc_0文件路径
            String doc0Path = OfdReadUtil.getLastDirPath(docRootPath).toString();//Doc_0
            // Attachments take priority; CustomTags are read only when no Attachments path is
            // present.
            if (StringUtils.isNotBlank(attachmentsPath)) {
                //获取文档Attachment的路径
                String doc0AttachmentsFilePath = doc0Path + attachmentsPath.trim();
                byte[] attachmentsByte = decompressFileMap.get(doc0AttachmentsFilePath);
                String doc0AttachmentPath = OfdReadUtil.getTextByPath(attachmentsByte, "Attachment/FileLoc");
                // The FileLoc inside the Attachments XML is resolved against the prefix derived
                // from the Attachments file's own path, not against the document prefix.
                String attachmentsDirPath = OfdReadUtil.getLastDirPath(doc0AttachmentsFilePath).toString() + doc0AttachmentPath;
                byte[] attachmentByte = decompressFileMap.get(attachmentsDirPath);
                invoiceMap = OfdReadUtil.extractDataFromAttachment(attachmentByte, doc0AttachmentPath);

            } else if (StringUtils.isNotBlank(customTagsPath)) {
                //获取文档 CustomTags 的路径
                String doc0CustomTagsFilePath = doc0Path + customTagsPath.trim();
                byte[] customTagsByte = decompressFileMap.get(doc0CustomTagsFilePath);
                // CustomTag/FileLoc is likewise resolved against the prefix derived from the
                // CustomTags file's path on the next line.
                String customTagFilePath = OfdReadUtil.getTextByPath(customTagsByte, "CustomTag/FileLoc");

                //获取 CustomTag 的路径
                String doc0CustomTagFilePath = OfdReadUtil.getLastDirPath(doc0CustomTagsFilePath).toString() + customTagFilePath;
                byte[] tagByte = decompressFileMap.get(doc0CustomTagFilePath);
                // Parsed tag tree whose leaves may hold ObjectRef entries naming TextObject IDs.
                Map<String, Object> ofdContentTagMap = OfdReadUtil.getOfdContentTagMap(tagByte);

                //获取文档 每页的xml的内容，ID 对文本的map
                List<String> pages = getOfdPagesPath(documentByte);
                Map<String, Object> idMapValueMap = new HashMap<>();
                // Every page contributes to the ID table, unlike the coordinate path, which reads
                // only the last page; when an ID repeats across pages, putAll keeps the later
                // page's text.
                for (String pagePath : pages) {
                    String doc0PagesPageNPath = doc0Path + pagePath;
                    byte[] doc0PagesPageNByte = decompressFileMap.get(doc0PagesPageNPath);
                    Map<String, Object> doc0PagesPageMap = getOfdPagesContentLayer(doc0PagesPageNByte);
                    idMapValueMap.putAll(doc0PagesPageMap);
                }
                // The result of changeTagIdToString is the same map instance as ofdContentTagMap,
                // changed in place.
                invoiceMap = new HashMap<>();
                //替换 tag 对应的值
                invoiceMap = changeTagIdToString(ofdContentTagMap, idMapValueMap);
                //标记这个文件为 xml 标签的数据。
                invoiceMap.put("file_type", "xml_tag");
            }

        } catch (Exception e) {
            LOGGER.error("getInvoiceMap from inputStream fail:", e);
        }

        LOGGER.info("getInvoiceMap from inputStream end result:{}", invoiceMap);
        return invoiceMap;
    }

    /**
     * 遍历所有的值，递归 tag，使tag 中的ID 转按照值的map 转换为文本值信息
     *
     * @param contentTagMap  标签的map
     * @param idMapValueMap  id 对应的值map
     * @return 替换后的标签map
     */
    private static Map<String, Object> changeTagIdToString(Map<String, Object> contentTagMap, Map<String, Object> idMapValueMap) {
        // Walks the tag tree depth-first and changes it in place. A nested map with an ObjectRef
        // is replaced, under its parent's key, by the referenced text. A nested map without one is
        // descended into. Lists are scanned for map items. Null values are skipped. Any failure is
        // logged and rethrown as ReadException.
        try {
            for (Map.Entry<String, Object> entry : contentTagMap.entrySet()) {
                Object value = entry.getValue();
                if (null == value) {
                } else if (value instanceof Map) {
                    // tag 标签，解析后为 ObjectRef 的值
                    Object objectRef = ((Map<String, Object>) value).get("ObjectRef");
                    // A map without ObjectRef is a grouping node; a map with one is a leaf, and
                    // the whole leaf map is overwritten by its text.
                    if (null == objectRef) {
                        // 继续遍历
                        changeTagIdToString((Map<String, Object>) value, idMapValueMap);
                    } else {
                        //将 id 替换为  String
                        changeMap(contentTagMap, objectRef, entry.getKey(), idMapValueMap);
                    }
                } else if (value instanceof List) {
                    // Only map items in a list are resolved; other items are left unchanged.
                    for (Object item : (List) value) {
                        if (item instanceof Map) {
                            changeTagIdToString((Map<String, Object>) item, idMapValueMap);
                        } else {
                            System.out.println("-----------------------" + item.getClass());
                        }
                    }
                }
            }
            // Returns the same map it was given, so callers can use either reference.
            return contentTagMap;
        } catch (Exception e) {
            // Wrapping in ReadException lets analysisOfd's catch turn the failure into a null
            // result.
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.toString(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * Replaces the entry under key with text looked up by ID. A String ref gives a single value,
     * and a list of refs gives a list of values in the same order. An ID missing from the table
     * yields null, and a ref of any other type leaves the entry unchanged.
     */
    private static void changeMap(Map<String, Object> map, Object objectRef, String key,
                                  Map<String, Object> idMapValueMap) {
        if (objectRef instanceof String) {
            map.put(key, idMapValueMap.get(objectRef));
        } else if (objectRef instanceof List) {
            List<Object> idValue = new ArrayList<>(16);
            // Each list element is cast to String as it is read, so a non-string element throws
            // ClassCastException, which the caller turns into ReadException.
            for (String id : (List<String>) objectRef) {
                idValue.add(idMapValueMap.get(id));
            }
            map.put(key, idValue);
        }
    }

    /**
     * 版式文件获取TextObject对象
     *
     * @param startPageBlockElementParent 起始元素
     * @param result                      TextObject对象的结果集合
     */
    private static void extractTextObjectElementData(Element startPageBlockElementParent,
                                                     List<OfdTextObject> result) {
        // PageBlocks are searched first, at any depth, so TextObjects nested in blocks are
        // appended before the TextObjects that sit directly in the same parent.
        Iterator<Element> pageBlock = startPageBlockElementParent.elementIterator("PageBlock");
        while (pageBlock.hasNext()) {
            Element element = pageBlock.next();
            extractTextObjectElementData(element, result);
        }
        // Direct TextObject children of this element are converted in document order and appended
        // to the shared result list.
        List<Element> textObjects = startPageBlockElementParent.elements("TextObject");
        if (null != textObjects && textObjects.size() > 0) {
            String id = startPageBlockElementParent.attributeValue("ID");
            for (Element textObject : textObjects) {
                result.add(elementChangeOfdTextObject(textObject));
            }

        }
    }


    /**
     * Converts one TextObject element. Boundary gives start X, start Y, width and height, and the
     * text is normalised so that it matches keysMap: spaces removed, colons and parentheses made
     * full-width, and full-width yen turned into "¥". A missing TextCode or a Boundary with fewer
     * than four space-separated numbers throws.
     */
    private static OfdTextObject elementChangeOfdTextObject(Element textObject) {
        OfdTextObject ofdTextObject = new OfdTextObject();
        String id = textObject.attributeValue("ID");
        String boundary = textObject.attributeValue("Boundary");
        String textCode = textObject.element("TextCode").getText();
        // Splits on single spaces, so "10 20 30 5" gives X 10, Y 20, width 30 and height 5;
        // doubled spaces would produce empty parts and fail in Double.valueOf.
        String[] coordinate = boundary.split(" ");
        Double x = Double.valueOf(coordinate[0]);
        Double y = Double.valueOf(coordinate[1]);
        Double offsetX = Double.valueOf(coordinate[2]);
        Double offsetY = Double.valueOf(coordinate[3]);
        // Spaces are stripped before the label test, so a label drawn as spaced-out characters
        // still matches its key.
        textCode = textCode.replaceAll(" ", "");

        //字符处理英文转中文
        textCode = textCode.replaceAll(":", "：");
        // The contains checks guard regex replacements that would otherwise leave the text
        // unchanged anyway.
        if (textCode.contains("(")) {
            textCode = textCode.replaceAll("\\(", "（");
        }
        if (textCode.contains(")")) {
            textCode = textCode.replaceAll("\\)", "）");
        }
        //字符处理全角转义
        textCode = textCode.replaceAll("￥", "¥");

        // The element ID is kept so that the first object of a block can give the block its ID.
        ofdTextObject.setId(id);
        ofdTextObject.setCoordinateX(x);
        ofdTextObject.setCoordinateY(y);
        ofdTextObject.setOffsetX(offsetX);
        ofdTextObject.setOffsetY(offsetY);
        ofdTextObject.setTextCodeValue(textCode);
        return ofdTextObject;
    }


    /**
     * 根据pageByte 解析 TextObject
     *
     * @param pageByte xml 子文件文本 FileByte
     * @return TextObject对象 的元素集合
     */
    private static List<OfdTextObject> getOfdPagesTextObjectsList(byte[] pageByte) {
        // Reads Content/Layer of one page XML. Direct TextObjects are taken when present;
        // otherwise they are collected from nested PageBlocks. A missing Content or Layer raises
        // an exception that becomes ReadException.
        List<OfdTextObject> result = new ArrayList<>();
        try {
            Element rootElement = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = rootElement.element("Content");
            Element layerElement = contentElement.element("Layer");
            //版式文件获取TextObject对象
            List<Element> textObjectList = layerElement.elements("TextObject");
            // Direct and nested TextObjects are never mixed: once the Layer has any direct
            // TextObject, PageBlocks are ignored.
            if (null == textObjectList || textObjectList.size() == 0) {
                extractTextObjectElementData(layerElement, result);
            } else {
                for (Element textObject : textObjectList) {
                    OfdTextObject ofdTextObject = elementChangeOfdTextObject(textObject);
                    result.add(ofdTextObject);
                }
            }
            return result;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.toString(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * 根据ofdTextObjectList 解析发票相关文本对象
     *
     * @param ofdTextObjectList 文本对象
     * @return 发票相关对象
     */
    private static InvoiceMapTextObjectDto getOfdPagesTextObjectBlockList(List<OfdTextObject> ofdTextObjectList) {
        // Sorts text objects into per-field lists. The first field test that both matches the text
        // and accepts the object wins because of continue. An object rejected for being on a
        // different row falls through to the later field tests.
        InvoiceMapTextObjectDto result = new InvoiceMapTextObjectDto();

        for (OfdTextObject nextTextObject : ofdTextObjectList) {
            String textCodeValue = nextTextObject.getTextCodeValue();
            // contains is true if any single argument is a substring, so a text holding only a
            // full-width colon or a single listed character also passes this test.
            if (contains(textCodeValue, "发票号码：", "发", "票", "号", "码", "：")) {
                List<OfdTextObject> invoiceNo = result.getInvoiceNo();
                // A false result means the object is not on the row already started for this
                // field, so the loop goes on to try the next fields.
                if (addOfdTextObject(invoiceNo, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "发票代码：", "发", "票", "代", "码", "：")) {
                List<OfdTextObject> invoiceCode = result.getInvoiceCode();
                if (addOfdTextObject(invoiceCode, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "开票日期：", "开", "票", "日", "期", "：")) {
                List<OfdTextObject> invoiceDate = result.getInvoiceDate();
                if (addOfdTextObject(invoiceDate, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "校验码：", "校", "验", "码", "：")) {
                List<OfdTextObject> checkCode = result.getCheckCode();
                if (addOfdTextObject(checkCode, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "校验码：", "校", "验", "码", "：")) {
                List<OfdTextObject> checkCode = result.getCheckCode();
                if (addOfdTextObject(checkCode, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "纳税人识别号：", "纳", "税", "人", "识", "别", "号", "：")) {
                List<OfdTextObject> buyerTaxNo = result.getBuyerTaxNo();
                if (addOfdTextObject(buyerTaxNo, nextTextObject)) {
                    continue;
                }
            }
            if (contains(textCodeValue, "纳税人识别号：", "纳", "税", "人", "识", "别", "号", "：")) {
                List<OfdTextObject> salerTaxNo = result.getSalerTaxNo();
                if (addOfdTextObject(salerTaxNo, nextTextObject)) {
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * 向集合中加入元素：集合为空或与集合中最后一个元素在同一个y 坐标上，则加入，否则返回添加失败
     *
     * @param invoiceFieldObjects 集合
     * @param nextTextObject      元素
     * @return true / false
     */
    private static boolean addOfdTextObject(List<OfdTextObject> invoiceFieldObjects, OfdTextObject nextTextObject) {
        // An empty list accepts anything; after that, only objects whose Y is within 1 of the last
        // accepted object are added, which keeps each list on one row.
        if (invoiceFieldObjects.size() == 0) {
            invoiceFieldObjects.add(nextTextObject);
            return true;
        }
        // Comparing with the last element, not the first, lets a row drift slightly, one step at a
        // time, while still being accepted.
        OfdTextObject lastTextObject = invoiceFieldObjects.get(invoiceFieldObjects.size() - 1);
        //判断 y 坐标是否再+-1之间
        boolean sameHeight = coordinateSameHeight(lastTextObject.getCoordinateY(),
                nextTextObject.getCoordinateY(), 1.0D);
        // Example: last Y 120.0 accepts 120.8 but rejects 121.0, because the tolerance test is
        // strict.
        if (sameHeight) {
            invoiceFieldObjects.add(nextTextObject);
            return true;
        }
        return false;
    }

    /**
     * Returns true on the first argument found inside value, and false when no arguments are
     * given; a null value throws.
     */
    private static boolean contains(String value, String... keyArgs) {
        for (String arg : keyArgs) {
            if (value.contains(arg)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 根据pageByte 解析 TextObject
     *
     * @param pageByte xml 子文件文本 FileByte
     * @return TextObject对象 的元素集合
     */
    private static List<OfdTextObjectBlock> getOfdPagesTextObjectBlockList(byte[] pageByte) {
        // Builds blocks from one page. TextObjects are taken from the Layer directly or through
        // PageBlocks, then consecutive objects in document order are grouped when they are close
        // on the same row, or when their joined text is still a prefix of some keysMap label. Each
        // block is created with the ID of its first object. Failures become ReadException.
        List<OfdTextObjectBlock> result = new ArrayList<>();
        try {
            Element rootElement = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = rootElement.element("Content");
            Element layerElement = contentElement.element("Layer");
            //版式文件获取TextObject对象
            List<Element> textObjectList = layerElement.elements("TextObject");
            List<OfdTextObject> ofdTextObjects = new ArrayList<>();
            // Same direct-versus-nested rule as getOfdPagesTextObjectsList: PageBlocks are read
            // only when the Layer has no direct TextObject.
            if (null == textObjectList || textObjectList.size() == 0) {
                extractTextObjectElementData(layerElement, ofdTextObjects);
            } else {
                for (Element textObject : textObjectList) {
                    OfdTextObject ofdTextObject = elementChangeOfdTextObject(textObject);
                    ofdTextObjects.add(ofdTextObject);

                }
            }

            // A page without text returns an empty list, not null.
            if (null == ofdTextObjects || ofdTextObjects.size() == 0) {
                return result;
            }
            //将相邻的文本对象合并为块
            List<OfdTextObject> ofdTextObjectsTemp = new ArrayList<>(16);
            // Grouping depends on document order: each object is compared only with the last
            // object of the current block, so objects that are close but not consecutive are never
            // joined.
            for (OfdTextObject ofdTextObject : ofdTextObjects) {
                if (ofdTextObjectsTemp.size() == 0) {
                    ofdTextObjectsTemp.add(ofdTextObject);
                } else {
                    OfdTextObject startOfdTextObject = ofdTextObjectsTemp.get(ofdTextObjectsTemp.size() - 1);
                    // Y within 2, and next start X within last width plus 3 of last's right edge.
                    // For example, last X 10 and width 5 give right edge 15 and tolerance 8, so
                    // next X between 7 and 23 joins the block.
                    if (isSameBlock(startOfdTextObject, ofdTextObject, 2.0D, startOfdTextObject.getOffsetX() + 3D)) {
                        ofdTextObjectsTemp.add(ofdTextObject);
                    } else if (isSameBlock(ofdTextObjectsTemp, ofdTextObject))
                        ofdTextObjectsTemp.add(ofdTextObject);
                    else {
                        // The block is built from the temp list, which is cleared and reused right
                        // after, so each block relies on what the OfdTextObjectBlock constructor
                        // does with the list it receives.
                        result.add(new OfdTextObjectBlock(ofdTextObjectsTemp, ofdTextObjectsTemp.get(0).getId()));
                        ofdTextObjectsTemp.clear();
                        ofdTextObjectsTemp.add(ofdTextObject);
                    }
                }
            }
            //最后一块
            if (ofdTextObjectsTemp.size() != 0) {
                // Flushes the final open block, which the loop itself never closes.
                result.add(new OfdTextObjectBlock(ofdTextObjectsTemp, ofdTextObjectsTemp.get(0).getId()));
            }
            return result;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.toString(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }


    /**
     * 判断两个文本坐标是否是一块的
     *
     * @param lastTextObject          坐标1
     * @param nextTextObject          坐标2
     * @param differenceValue         y
     * @param rightValueDifferenceValue x
     * @return true / false
     */
    private static boolean isSameBlock(OfdTextObject lastTextObject, OfdTextObject nextTextObject,
                                       double differenceValue, double rightValueDifferenceValue) {
        // Strict Y tolerance test, delegated to coordinateSameHeight.
        boolean sameHeight = coordinateSameHeight(lastTextObject.getCoordinateY(),
                nextTextObject.getCoordinateY(), differenceValue);
        // The X test measures from the last object's right edge (X plus width) to the next
        // object's start X, within the given tolerance.
        boolean coordinateRight = coordinateRightValue(lastTextObject.getCoordinateX(),
                lastTextObject.getOffsetX(), nextTextObject.getCoordinateX(), rightValueDifferenceValue);
        return sameHeight && coordinateRight;
    }

    /**
     * 判断临时对象与下一个对象拼接后的文本是否为某个关键字的开头
     *
     * @param ofdTextObjectsTemp 临时对象
     * @param nextTextObject     下一个对象
     * @return true / false
     */
    private static boolean isSameBlock(List<OfdTextObject> ofdTextObjectsTemp, OfdTextObject nextTextObject) {
        // Joins the current block's text with the next object's text in order. True if any label
        // key starts with the result. For example, blocks "发票" and "号码：" join because "发票号码：" is
        // itself a key. An empty joined string matches every key.
        StringBuilder startKey = new StringBuilder();
        for (OfdTextObject temp : ofdTextObjectsTemp) {
            startKey.append(temp.getTextCodeValue());
        }
        startKey.append(nextTextObject.getTextCodeValue());
        Set<String> keySet = keysMap.keySet();
        for (String key : keySet) {
            // Prefix matching lets a label split into single-character TextObjects grow into one
            // block, even when spacing alone would separate the pieces.
            if (key.startsWith(startKey.toString())) {
                return true;
            }
        }
        return false;
    }



    /**
     * 版式文件分析 解析ID 对文本map
     *
     * @param pageByte xml页面文件字节
     * @return ID => textcode map
     */
    private static Map<String, Object> getOfdPagesContentLayer(byte[] pageByte) {
        // Builds a table from TextObject ID to its raw TextCode text, with no normalisation, using
        // only TextObjects that are direct children of the Layer. Objects inside PageBlocks are
        // not included. A repeated ID keeps the last text seen.
        Map<String, Object> contentMap = new HashMap<>();
        try {
            Element elementNow = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = elementNow.element("Content");
            Element layerElement = contentElement.element("Layer");
            //版式文件中的 ID 和值对应的Textcode
            List<Element> textObjectList = layerElement.elements("TextObject");
            // Each TextObject must have a TextCode child; a missing one throws and becomes
            // ReadException.
            for (Element element : textObjectList) {
                String id = element.attributeValue("ID");
                String textCode = element.element("TextCode").getText();
                contentMap.put(id, textCode);
            }
            return contentMap;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.toString(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }


    /**
     * 获取所有页面的路径
     *
     * @param documentByte 文档的xml Byte
     * @return 所有页面路径的集合 相对路径
     */
    private static List<String> getOfdPagesPath(byte[] documentByte) {
        // Reads Pages/Page from the document XML in document order and returns each BaseLoc as
        // written, relative to the document's directory. A missing Pages element throws
        // ReadException, while a Pages element with no Page children gives an empty list.
        List<String> texts = new ArrayList<>();
        try {
            Element elementNow = OfdReadUtil.getElementByByte(documentByte);
            Element pages = elementNow.element("Pages");
            List<Element> pageList = pages.elements("Page");
            for (Element pageElement : pageList) {
                // A Page without BaseLoc adds null, which later yields a page path that cannot be
                // found in the unpacked map.
                String pagePath = pageElement.attributeValue("BaseLoc");
                texts.add(pagePath);
            }

            return texts;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.toString(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }


}
