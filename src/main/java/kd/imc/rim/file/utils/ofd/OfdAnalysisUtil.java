/*
 * Extracts invoice fields from an OFD archive by text position. The map-based entry point follows
 * the root entry to the document file and reads the content of the last listed page. Text objects
 * on that page are normalized and merged into blocks of adjacent glyphs or label prefixes. Blocks
 * whose text exactly matches a keysMap label become anchors, and each anchor's value is the block
 * starting near the anchor's right edge on about the same line. Buyer and seller pairs are told
 * apart by which anchor is higher or further left. Amounts come from yen-prefixed blocks ranked by
 * numeric value.
 */
package kd.imc.rim.file.utils.ofd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.rim.file.model.ofd.OfdInvoiceDto;
import kd.imc.rim.file.model.ofd.OfdTextObject;
import kd.imc.rim.file.model.ofd.OfdTextObjectBlock;
import kd.imc.rim.file.utils.CompressHelper;

import org.dom4j.Element;

/**
 * OFD解析辅助Util
 */
public class OfdAnalysisUtil {

    private static final Log LOGGER = LogFactory.getLog(OfdAnalysisUtil.class);

    /**
     * Label texts that mark invoice fields; lookups in this class use only the keys, compared with
     * block text after normalization (full-width colon and parentheses). Several keys are glyph
     * variants of one label, such as the two spellings of the issue-date label, so both map to the
     * same field name. isSameBlock also treats the keys as prefixes to glue split labels together,
     * so adding a key can change how text objects merge into blocks.
     */
    private static Map<String, String> keysMap = new HashMap<String, String>(16) {
        {
            put("发票代码：", "invoiceCode");
            put("发票号码：", "invoiceNo");
            put("开票日期：", "invoiceDate");
            put("开票⽇期：", "invoiceDate");
            put("（小写）", "totalAmount");
            put("购买方", "buyerName");
            put("购买方信息", "buyerName");
            put("销售方", "salerName");
            put("销售方信息", "salerName");
            put("名称：", "name");
            put("纳税人识别号：",  "taxNo");
            put("统一社会信用代码/纳税人识别号：",  "taxNo");
            put("统一社会信用代码/纳税人识别号：",  "taxNo");
            put("统⼀社会信⽤代码/纳税⼈识别号：",  "taxNo");
            put("校验码：", "checkCode");
            put("合计", "totalAmount");
            put("机器编号：", "mcNo");
        }
    };

    /**
     * Decompresses the whole archive into an entry-name-to-bytes map before delegating. This call
     * sits outside the delegate's try block, so a decompression failure reaches the caller instead
     * of producing a null result.
     */
    public static OfdInvoiceDto analysisOfdByCoordinate(byte[] ofdByteData) {
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(ofdByteData);
        return analysisOfdByCoordinate(decompressFileMap);
    }

    /**
     * Returns null whenever any step fails, for example a missing archive entry, a KDException
     * from the extract helpers, or a document with no pages. The result is logged at info level in
     * both cases.
     */
    public static OfdInvoiceDto analysisOfdByCoordinate(Map<String, byte[]> decompressFileMap) {
        OfdInvoiceDto invoice = null;
        try {

            // The directory part of the document root path is later prefixed to the page's
            // BaseLoc, so the page entry is looked up as that directory plus the BaseLoc text.
            byte[] ofdMainByte = decompressFileMap.get(OfdConstants.NOTE_ROOT);
            String docRootPath = OfdReadUtil.getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
            //根据docRootPath获取Doc_0
            String doc0Path = OfdReadUtil.getLastDirPath(docRootPath).toString();
            //通过DocRoot读取 Doc_0/Document.xml
            byte[] documentByte = decompressFileMap.get(docRootPath);
            //根据docRootBytes，获取page（取最后一页）
            List<String> pages = getOfdPagesPath(documentByte);
            // Only the last page is parsed. An empty page list throws IndexOutOfBoundsException
            // here, and the catch below turns that into a null result.
            String pagePath = pages.get(pages.size() - 1);
            //获取Doc_0/Page_N/Content.xml
            String doc0PagesPageNPath = doc0Path + pagePath;
            // The concatenated key must equal an archive entry name exactly; if no entry matches,
            // the null bytes fail during XML parsing and the whole call returns null.
            byte[] doc0PagesPageNByte = decompressFileMap.get(doc0PagesPageNPath);

            List<OfdTextObjectBlock> ofdPagesTextObjects = getOfdPagesTextObjectBlockList(doc0PagesPageNByte);

            //根据 关键字 找到所有包含关键字的List ofdTextObject
            Map<String, List<OfdTextObjectBlock>> invoiceKeyMapList = new HashMap<>();
            // Anchors are grouped by their exact block text. A label that appears more than once,
            // such as the name label for buyer and seller, collects every occurrence in extraction
            // order.
            ofdPagesTextObjects.stream().forEach(textObject -> {
                if (keysMap.containsKey(textObject.getTextCodeValue())) {
                    List<OfdTextObjectBlock> ofdTextObjectBlocks = invoiceKeyMapList.get(textObject.getTextCodeValue());
                    // The list is created the first time a label is seen and is stored back, so
                    // lists held in the map are never empty.
                    if (null == ofdTextObjectBlocks || ofdTextObjectBlocks.size() == 0) {
                        ofdTextObjectBlocks = new ArrayList<>();
                    }
                    ofdTextObjectBlocks.add(textObject);
                    invoiceKeyMapList.put(textObject.getTextCodeValue(), ofdTextObjectBlocks);
                }
            });

            //处理OFDTextObjectBlock
            invoice = handleTextObjectBlock(invoiceKeyMapList, ofdPagesTextObjects);
        } catch (Exception e) {
            LOGGER.error("getInvoiceMap from inputStream fail:", e);
        }

        LOGGER.info("getInvoiceMap from inputStream end result:{}", invoice);
        return invoice;
    }

    /**
     * Fills the DTO field by field, and any field whose anchor or value cannot be found stays
     * unset. Single-valued fields use the first anchor of their label with a 4-unit horizontal
     * tolerance. Paired fields need exactly two anchors and use 20 units. A non-numeric amount
     * text makes the sort throw NumberFormatException, which propagates to the caller's catch.
     */
    private static OfdInvoiceDto handleTextObjectBlock(Map<String, List<OfdTextObjectBlock>> invoiceKeyMapList, List<OfdTextObjectBlock> textObjectList) {

        OfdInvoiceDto ofdInvoiceDto = new OfdInvoiceDto();
        // The map is keyed by raw label text, so this lookup finds anchors only when the constant
        // equals a keysMap key exactly.
        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceNoList = invoiceKeyMapList.get(OfdConstants.INVOICE_NO);

        // The value must lie on the same line (Y within 1 unit) and start within 4 units of the
        // label's right edge. For example, a label at X 10 with total width 20 accepts a value
        // starting between 26 and 34.
        if (null != ofdTextObjectBlocksInvoiceNoList && ofdTextObjectBlocksInvoiceNoList.size() > 0) {
            //发票号码
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceNoList.get(0), textObjectList, 1d, 4d);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceNo(ofdTextObjectBlock.getTextCodeValue());
            }
        }

        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceCodeList = invoiceKeyMapList.get(OfdConstants.INVOICE_CODE);

        if (null != ofdTextObjectBlocksInvoiceCodeList && ofdTextObjectBlocksInvoiceCodeList.size() > 0) {
            //发票代码
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceCodeList.get(0), textObjectList, 1d, 4d);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceCode(ofdTextObjectBlock.getTextCodeValue());
            }
        }

        List<OfdTextObjectBlock> ofdTextObjectBlocksCheckCodeList = invoiceKeyMapList.get(OfdConstants.CHECK_CODE);

        if (null != ofdTextObjectBlocksCheckCodeList && ofdTextObjectBlocksCheckCodeList.size() > 0) {
            //校验码
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksCheckCodeList.get(0), textObjectList, 1d, 4d);
            if (null != ofdTextObjectBlock) {
                // Removes any spaces left in the block text so the check code is stored as one
                // contiguous string.
                ofdInvoiceDto.setCheckCode(ofdTextObjectBlock.getTextCodeValue().replaceAll(" ", ""));
            }
        }

        //注意两种开票日期的表达方式
        List<OfdTextObjectBlock> ofdTextObjectBlocksInvoiceDateList = invoiceKeyMapList.get(OfdConstants.INVOICE_DATE);

        // The second date constant is consulted only when the first yields no anchors.
        if (null == ofdTextObjectBlocksInvoiceDateList || ofdTextObjectBlocksInvoiceDateList.size() == 0) {
            ofdTextObjectBlocksInvoiceDateList = invoiceKeyMapList.get(OfdConstants.INVOICE_DATE_TWO);
        }

        if (null != ofdTextObjectBlocksInvoiceDateList && ofdTextObjectBlocksInvoiceDateList.size() > 0) {
            //开票日期
            OfdTextObjectBlock ofdTextObjectBlock = nearRightTextObjectBlock(ofdTextObjectBlocksInvoiceDateList.get(0), textObjectList, 1d, 4d);
            if (null != ofdTextObjectBlock) {
                ofdInvoiceDto.setInvoiceDate(ofdTextObjectBlock.getTextCodeValue());
            }
        }

        //买卖方名称先确定买卖方公司所在行的坐标
        List<OfdTextObjectBlock> ofdTextObjectBlocksNameList = new ArrayList<>();

        //名称
        for (Map.Entry<String, List<OfdTextObjectBlock>> entry : invoiceKeyMapList.entrySet()) {
            // Substring match, so every label containing the name constant contributes. HashMap
            // iteration order is not fixed, so the order of the two anchors here is arbitrary
            // until the coordinate test below sorts them.
            if (entry.getKey().contains(OfdConstants.NAME)) {
                ofdTextObjectBlocksNameList.addAll(entry.getValue());
            }
        }
        //！！！因为需要确定买卖方的坐标，所以可能有歧义的情况不适用。
        if (null != ofdTextObjectBlocksNameList && ofdTextObjectBlocksNameList.size() == 2) {
            OfdTextObjectBlock leftUpOfdTextObjectBlock = ofdTextObjectBlocksNameList.get(0);
            OfdTextObjectBlock rightDownOfdTextObjectBlock = ofdTextObjectBlocksNameList.get(1);
            double leftUpX = leftUpOfdTextObjectBlock.getStarterCoordinateX();
            double leftUpY = leftUpOfdTextObjectBlock.getStarterCoordinateY();
            double rightDownX = rightDownOfdTextObjectBlock.getStarterCoordinateX();
            double rightDownY = rightDownOfdTextObjectBlock.getStarterCoordinateY();

            // Ordering rule: on the same line (Y within 0.5), the left anchor is the buyer;
            // otherwise the anchor with the smaller Y is the buyer. For example, anchors at (20,
            // 40) and (20, 60) make the one at Y 40 the buyer, and anchors at (20, 40.2) and (110,
            // 40) make the one at X 20 the buyer.
            boolean sameHeight = coordinateSameHeight(leftUpY, rightDownY, 0.5d);

            if (sameHeight) {
                // The test is not-less-than, so equal X on the same line also swaps the pair.
                if (!(leftUpX < rightDownX)) {
                    OfdTextObjectBlock temp = rightDownOfdTextObjectBlock;
                    rightDownOfdTextObjectBlock = leftUpOfdTextObjectBlock;
                    leftUpOfdTextObjectBlock = temp;
                }

            } else if (!(leftUpY < rightDownY)) {
                OfdTextObjectBlock temp = rightDownOfdTextObjectBlock;
                rightDownOfdTextObjectBlock = leftUpOfdTextObjectBlock;
                leftUpOfdTextObjectBlock = temp;
            }

            //买方名称
            OfdTextObjectBlock buyerNameOfdTextObjectBlock = nearRightTextObjectBlock(leftUpOfdTextObjectBlock, textObjectList, 1d, 20d);
            // Buyer and seller values use a 20-unit horizontal tolerance, wider than the single
            // fields, around each anchor's right edge.
            if (null != buyerNameOfdTextObjectBlock) {
                ofdInvoiceDto.setBuyerName(buyerNameOfdTextObjectBlock.getTextCodeValue());
            }

            //卖方名称
            OfdTextObjectBlock salerNameOfdTextObjectBlock = nearRightTextObjectBlock(rightDownOfdTextObjectBlock, textObjectList, 1d, 20d);
            if (null != salerNameOfdTextObjectBlock) {
                ofdInvoiceDto.setSalerName(salerNameOfdTextObjectBlock.getTextCodeValue());
            }
        }

        //买卖方纳税人识别号
        List<OfdTextObjectBlock> ofdTextObjectBlocksTaxNoList = new ArrayList<>();
        //买卖方税号
        for (Map.Entry<String, List<OfdTextObjectBlock>> entry : invoiceKeyMapList.entrySet()) {
            // Either tax-number constant qualifies, so both label forms feed the same two-anchor
            // rule used for names.
            if (entry.getKey().contains(OfdConstants.TAX_NO) || entry.getKey().contains(OfdConstants.TAX_NO_TWO)) {
                ofdTextObjectBlocksTaxNoList.addAll(entry.getValue());
            }
        }
        //！！！因为需要确定买卖方的坐标，所以可能有歧义的情况不适用。
        if (null != ofdTextObjectBlocksTaxNoList && ofdTextObjectBlocksTaxNoList.size() == 2) {
            OfdTextObjectBlock leftUpTaxNoOfdTextObjectBlock = ofdTextObjectBlocksTaxNoList.get(0);
            OfdTextObjectBlock rightTaxNoDownOfdTextObjectBlock = ofdTextObjectBlocksTaxNoList.get(1);
            double leftUpX = leftUpTaxNoOfdTextObjectBlock.getStarterCoordinateX();
            double leftUpY = leftUpTaxNoOfdTextObjectBlock.getStarterCoordinateY();
            double rightDownX = rightTaxNoDownOfdTextObjectBlock.getStarterCoordinateX();
            double rightDownY = rightTaxNoDownOfdTextObjectBlock.getStarterCoordinateY();

            // Same ordering as for names: left on one line, otherwise higher on the page (smaller
            // Y) is the buyer.
            boolean sameHeight = coordinateSameHeight(leftUpY, rightDownY, 0.5d);

            if (sameHeight) {
                if (!(leftUpX < rightDownX)) {
                    OfdTextObjectBlock temp = rightTaxNoDownOfdTextObjectBlock;
                    rightTaxNoDownOfdTextObjectBlock = leftUpTaxNoOfdTextObjectBlock;
                    leftUpTaxNoOfdTextObjectBlock = temp;
                }
            } else if (!(leftUpY < rightDownY)) {
                OfdTextObjectBlock temp = rightTaxNoDownOfdTextObjectBlock;
                rightTaxNoDownOfdTextObjectBlock = leftUpTaxNoOfdTextObjectBlock;
                leftUpTaxNoOfdTextObjectBlock = temp;
            }

            //买方税号
            OfdTextObjectBlock buyerTaxNoOfdTextObjectBlock = nearRightTextObjectBlock(leftUpTaxNoOfdTextObjectBlock, textObjectList, 1d, 20d);
            if (null != buyerTaxNoOfdTextObjectBlock) {
                ofdInvoiceDto.setBuyerTaxNo(buyerTaxNoOfdTextObjectBlock.getTextCodeValue());
            }

            //卖方税号
            OfdTextObjectBlock salerTaxNoOfdTextObjectBlock = nearRightTextObjectBlock(rightTaxNoDownOfdTextObjectBlock, textObjectList, 1d, 20d);
            if (null != salerTaxNoOfdTextObjectBlock) {
                ofdInvoiceDto.setSalerTaxNo(salerTaxNoOfdTextObjectBlock.getTextCodeValue());
            }
        }


        // Candidates are blocks starting with the yen sign; the full-width yen was already
        // converted to this sign when text objects were read.
        List<OfdTextObjectBlock> amountOfdTextObjectBlocks = new ArrayList<>();
        textObjectList.stream().forEach(textObject -> {
            if (textObject.getTextCodeValue().startsWith("¥")) {
                amountOfdTextObjectBlocks.add(textObject);
            }
        });

        if (null == amountOfdTextObjectBlocks || amountOfdTextObjectBlocks.size() == 0) {
            // Fallback when no block carries a yen sign. For the total label it takes every block
            // on that row starting within 2000 units of the label's right edge, on either side.
            // For the lowercase-amount label it takes only the nearest value. Both tests use
            // equals, so the label must form a block of its own with exactly this text.
            for (OfdTextObjectBlock textObject : textObjectList) {
                if (textObject.getTextCodeValue().equals("合计")) {
                    List<OfdTextObjectBlock> ofdTextObjectBlocks = nearRightTextObjectListBlock(textObject, textObjectList, 1d, 2000d);
                    amountOfdTextObjectBlocks.addAll(ofdTextObjectBlocks);
                }
                // This literal spells the label with a different glyph for the small character
                // than the keysMap key does, so it matches that spelling only.
                if (textObject.getTextCodeValue().equals("（⼩写）")) {
                    OfdTextObjectBlock amountOfdTextObjectBlock = nearRightTextObjectBlock(textObject, textObjectList, 1d, 20d);
                    if (null != amountOfdTextObjectBlock) {
                        amountOfdTextObjectBlocks.add(amountOfdTextObjectBlock);
                    }
                }
            }
        }

        // Three candidates are read by size as tax, net amount and total. For example, ¥100.00,
        // ¥13.00 and ¥113.00 sort to tax ¥13.00, amount ¥100.00 and total ¥113.00. The stored
        // values keep their original text, yen sign included.
        if (null != amountOfdTextObjectBlocks && amountOfdTextObjectBlocks.size() == 3) {
            //排序小到大
            List<OfdTextObjectBlock> blocks = amountOfdTextObjectBlocks.stream().sorted((textObjectA, textObjectB) -> {
                Double amountA = Double.valueOf(textObjectA.getTextCodeValue().replaceAll("¥", ""));
                Double amountB = Double.valueOf(textObjectB.getTextCodeValue().replaceAll("¥", ""));
                if (amountA > amountB) {
                    return 1;  //返回1,即a排在b后面(正序)
                } else if (amountA < amountB) {
                    return -1;  //返回-1,即a排在b前面
                } else {
                    return 0;   //相同,返回0
                }
            }).collect(Collectors.toList());
            ofdInvoiceDto.setTotalTaxAmount(blocks.get(0).getTextCodeValue());
            ofdInvoiceDto.setInvoiceAmount(blocks.get(1).getTextCodeValue());
            ofdInvoiceDto.setTotalAmount(blocks.get(2).getTextCodeValue());

        } else if (null != amountOfdTextObjectBlocks && amountOfdTextObjectBlocks.size() == 2) {
            // Two candidates are treated as a tax-free invoice: the first candidate's number,
            // re-prefixed with yen, becomes both total and net amount, and tax is set to ¥0.0. Any
            // other count leaves all three amounts unset.
            String amount = amountOfdTextObjectBlocks.get(0).getTextCodeValue().replace("¥", "");
            ofdInvoiceDto.setTotalAmount("¥" + amount);
            ofdInvoiceDto.setInvoiceAmount("¥" + amount);
            ofdInvoiceDto.setTotalTaxAmount("¥0.0");
        }
        return ofdInvoiceDto;
    }


    /**
     * Picks the block that best fits as key's value. It must be a different block by id, start
     * within differenceY of key's Y, and start within differenceValue of key's right edge (start X
     * plus total width). The smallest vertical gap wins, and ties keep extraction order because
     * sorting an ordered stream is stable. Returns null when nothing qualifies.
     */
    private static OfdTextObjectBlock nearRightTextObjectBlock(OfdTextObjectBlock key, List<OfdTextObjectBlock> textObjectList, double differenceY, double differenceValue) {

        double starterCoordinateY = key.getStarterCoordinateY();
        double starterCoordinateX = key.getStarterCoordinateX();

        //筛选符合坐标位置的第一组值

        List<OfdTextObjectBlock> valueTextObject = textObjectList.stream()
                .filter(ofdTextObjectBlock -> !ofdTextObjectBlock.getId().equals(key.getId()))
                .filter(ofdTextObjectBlock -> coordinateSameHeight(ofdTextObjectBlock.getStarterCoordinateY(), starterCoordinateY, differenceY))
                .filter(ofdTextObjectBlock -> {
                    double starterCoordinateXValue = ofdTextObjectBlock.getStarterCoordinateX();
                    return coordinateRightValue(starterCoordinateX, key.getTotalOffsetX(), starterCoordinateXValue, differenceValue);
                })
                .sorted((textObjectA, textObjectB) -> {
                    double a = proximityValue(textObjectA, key);
                    double b = proximityValue(textObjectB, key);
                    if (a > b) {
                        return 1;  //返回1,即a排在b后面(正序)
                    } else if (a < b) {
                        return -1;  //返回-1,即a排在b前面
                    } else {
                        return 0;   //相同,返回0
                    }
                })
                .collect(Collectors.toList());

        if (null != valueTextObject && valueTextObject.size() != 0) {
            return valueTextObject.get(0);
        }
        //解析识别无果
        return null;
    }

    /**
     * Applies the same filters and ordering as nearRightTextObjectBlock but returns every match,
     * or a new empty list. With a large differenceValue it gathers the whole row around the key.
     */
    private static List<OfdTextObjectBlock> nearRightTextObjectListBlock(OfdTextObjectBlock key, List<OfdTextObjectBlock> textObjectList, double differenceY, double differenceValue) {

        double starterCoordinateY = key.getStarterCoordinateY();
        double starterCoordinateX = key.getStarterCoordinateX();

        //筛选符合坐标位置的所有值

        List<OfdTextObjectBlock> valueTextObject = textObjectList.stream()
                .filter(ofdTextObjectBlock -> !ofdTextObjectBlock.getId().equals(key.getId()))
                .filter(ofdTextObjectBlock -> coordinateSameHeight(ofdTextObjectBlock.getStarterCoordinateY(), starterCoordinateY, differenceY))
                .filter(ofdTextObjectBlock -> {
                    double starterCoordinateXValue = ofdTextObjectBlock.getStarterCoordinateX();
                    return coordinateRightValue(starterCoordinateX, key.getTotalOffsetX(), starterCoordinateXValue, differenceValue);
                })
                .sorted((textObjectA, textObjectB) -> {
                    double a = proximityValue(textObjectA, key);
                    double b = proximityValue(textObjectB, key);
                    if (a > b) {
                        return 1;  //返回1,即a排在b后面(正序)
                    } else if (a < b) {
                        return -1;  //返回-1,即a排在b前面
                    } else {
                        return 0;   //相同,返回0
                    }
                })
                .collect(Collectors.toList());

        if (null != valueTextObject && valueTextObject.size() != 0) {
            return valueTextObject;
        }
        //解析识别无果
        return new ArrayList<>();
    }


    /**
     * 判断坐标Y是否同一高度
     *
     * @return
     */
    private static boolean coordinateSameHeight(double left, double right, double differenceValue) {
        // Strict comparison, so a gap exactly equal to the tolerance counts as a different line.
        // With tolerance 0.5, Y values 100.2 and 100.6 (gap 0.4) match, but 100.0 and 100.5 do
        // not.
        return Math.abs(left - right) < differenceValue;
    }

    /**
     * True when the point left + leftOffset falls strictly inside the span from right to right +
     * rightOffset.
     */
    private static boolean coordinateRightBlock(double left, double leftOffset, double right, double rightOffset) {
        return left + leftOffset > right && left + leftOffset < right + rightOffset;
    }

    /**
     * 判断right是否在left的右边
     *
     * @return
     */
    public static boolean coordinateRightValue(double left, double leftOffset, double right, double differenceValue) {
        // Symmetric test: true when right lies less than differenceValue from left + leftOffset on
        // either side. For left 10, offset 20 and difference 4, right must be in (26, 34).
        return Math.abs(left + leftOffset - right) < differenceValue;
    }

    /**
     * 获取接近值
     *
     * @param A
     * @param B
     * @return
     */
    private static double proximityValue(OfdTextObjectBlock A, OfdTextObjectBlock B) {
        // Only the vertical gap is measured, so horizontal distance plays no part in ranking
        // candidates.
        return Math.abs(A.getStarterCoordinateY() - B.getStarterCoordinateY());
    }

    /**
     * 递归
     *
     * @param startPageBlockElementParent
     * @param result
     */
    private static void extractTextObjectElementData(Element startPageBlockElementParent, List<OfdTextObject> result) {

        // Depth-first: nested PageBlock elements are fully processed before this element's own
        // TextObject children are appended, so text inside blocks comes before sibling text at the
        // same level. Children of any other element type are ignored.
        Iterator<Element> pageBlock = startPageBlockElementParent.elementIterator("PageBlock");

        while (pageBlock.hasNext()) {
            Element element = pageBlock.next();
            extractTextObjectElementData(element, result);
        }
        List<Element> textObjects = startPageBlockElementParent.elements("TextObject");
        if (null != textObjects && textObjects.size() > 0) {
            startPageBlockElementParent.attributeValue("ID");
            for (Element textObject : textObjects) {
                result.add(elementChangeOfdTextObject(textObject));
            }
        }
    }

    /**
     * Boundary is read as four space-separated numbers: x, y, width, height. A missing Boundary or
     * TextCode, or fewer than four numbers, throws here; the calling helpers rethrow that as
     * KDException. Only the first TextCode child is read.
     */
    private static OfdTextObject elementChangeOfdTextObject(Element textObject) {
        OfdTextObject ofdTextObject = new OfdTextObject();
        String id = textObject.attributeValue("ID");
        String boundary = textObject.attributeValue("Boundary");
        String textCode = textObject.element("TextCode").getText();
        String[] coordinate = boundary.split(" ");
        Double x = Double.valueOf(coordinate[0]);
        Double y = Double.valueOf(coordinate[1]);
        Double offsetX = Double.valueOf(coordinate[2]);
        Double offsetY = Double.valueOf(coordinate[3]);
        // Normalization lets page text match keysMap keys and the amount search. It removes
        // spaces, turns the ASCII colon and parentheses full-width, and turns the full-width yen
        // into the yen sign. For example, '发票号码:' becomes '发票号码：'.
        textCode = textCode.replaceAll(" ", "");
        textCode = textCode.replaceAll(":", "：");
        if (textCode.contains("(")) {
            textCode = textCode.replaceAll("\\(", "（");
        }
        if (textCode.contains(")")) {
            textCode = textCode.replaceAll("\\)", "）");
        }
        textCode = textCode.replaceAll("￥", "¥");
        ofdTextObject.setId(id);
        ofdTextObject.setCoordinateX(x);
        ofdTextObject.setCoordinateY(y);
        ofdTextObject.setOffsetX(offsetX);
        ofdTextObject.setOffsetY(offsetY);
        ofdTextObject.setTextCodeValue(textCode);
        return ofdTextObject;
    }

    /**
     * 解析出第Content.xml内容层 中的TextObject
     *
     * @param pageByte
     * @return
     */

    private static List<OfdTextObject> getOfdPagesTextObjectsList(byte[] pageByte) {
        // Returns the page's text objects without merging. Direct TextObject children of the first
        // Layer take precedence: if any exist, PageBlock subtrees are not searched. Any failure,
        // including a page without Content or Layer, is logged and rethrown as KDException with
        // the extract error code.
        List<OfdTextObject> result = new ArrayList<>();
        try {
            Element rootElement = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = rootElement.element("Content");
            Element layerElement = contentElement.element("Layer");
            List<Element> textObjectList = layerElement.elements("TextObject");
            if (null == textObjectList || textObjectList.size() == 0) {
                //解析PageBlock信息，递归解析返回内容层 中的TextObject list信息
                extractTextObjectElementData(layerElement, result);

            } else {
                for (Element textObject : textObjectList) {
                    OfdTextObject ofdTextObject = elementChangeOfdTextObject(textObject);
                    result.add(ofdTextObject);
                }
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.getErrcode(), OfdErrorType.EXTRACT_ERROR.getDescription()));
        }
        return result;
    }

    /**
     * Appends nextTextObject when the list is empty or when its Y is within 1.0 of the last
     * element's Y, and reports whether it did. Only the last element is compared, so a row can
     * drift gradually.
     */
    private static boolean addOfdTextObject(List<OfdTextObject> invoiceFieldObjects, OfdTextObject nextTextObject) {
        if (invoiceFieldObjects.size() == 0) {
            invoiceFieldObjects.add(nextTextObject);
            return true;
        }

        OfdTextObject lastTextObject = invoiceFieldObjects.get(invoiceFieldObjects.size() - 1);

        boolean sameHeight = coordinateSameHeight(lastTextObject.getCoordinateY(), nextTextObject.getCoordinateY(), 1.0d);

        if (sameHeight) {
            invoiceFieldObjects.add(nextTextObject);
            return true;
        }
        return false;
    }

    /**
     * True if value contains any key as a substring; with no keys it returns false.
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
     * Merges the page's text objects into blocks, scanning in extraction order and comparing each
     * object with the group being built. A group becomes a block, identified by its first object's
     * id, as soon as the next object neither sits beside the group's last object nor extends a
     * label prefix. An empty page yields an empty list, and any failure becomes KDException.
     */
    private static List<OfdTextObjectBlock> getOfdPagesTextObjectBlockList(byte[] pageByte) {
        List<OfdTextObjectBlock> result = new ArrayList<>();
        try {
            Element rootElement = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = rootElement.element("Content");
            Element layerElement = contentElement.element("Layer");
            // Like getOfdPagesTextObjectsList, this reads only the first Layer, and searches
            // PageBlock subtrees only when that Layer has no direct TextObject.
            List<Element> textObjectList = layerElement.elements("TextObject");
            List<OfdTextObject> ofdTextObjects = new ArrayList<>();

            if (null == textObjectList || textObjectList.size() == 0) {
                //解析PageBlock信息，递归解析返回内容层 中的TextObject list信息
                extractTextObjectElementData(layerElement, ofdTextObjects);
            } else {
                for (Element textObject : textObjectList) {
                    OfdTextObject ofdTextObject = elementChangeOfdTextObject(textObject);
                    ofdTextObjects.add(ofdTextObject);
                }
            }

            if (null == ofdTextObjects || ofdTextObjects.size() == 0) {
                return result;
            }
            //同一行
            List<OfdTextObject> ofdTextObjectsTemp = new ArrayList<>(8);

            for (OfdTextObject ofdTextObject : ofdTextObjects) {
                if (ofdTextObjectsTemp.size() == 0) {
                    ofdTextObjectsTemp.add(ofdTextObject);
                    continue;
                }

                OfdTextObject startOfdTextObject = ofdTextObjectsTemp.get(ofdTextObjectsTemp.size() - 1);
                // There are two ways to join. Spatially: the object is on the same line (Y within
                // 2.0) and starts within last width + 3 of the last object's right edge; for a
                // last object at X 50 with width 10, that means a start between 47 and 73.
                // Textually: the group's text plus the new text still begins some keysMap key,
                // wherever the glyphs sit. For example, '发' then '票' joins because it begins the
                // invoice code and number labels.
                if (isSameBlock(startOfdTextObject, ofdTextObject, 2.0d, startOfdTextObject.getOffsetX() + 3d) || isSameBlock(ofdTextObjectsTemp, ofdTextObject)) {
                    ofdTextObjectsTemp.add(ofdTextObject);
                } else {
                    // Closes the current group and starts a new one with the object that did not
                    // fit.
                    result.add(new OfdTextObjectBlock(ofdTextObjectsTemp, ofdTextObjectsTemp.get(0).getId()));
                    ofdTextObjectsTemp.clear();
                    ofdTextObjectsTemp.add(ofdTextObject);
                }
            }
            //最后一组
            if (ofdTextObjectsTemp.size() != 0) {
                // The loop closes a group only when a later object fails to join, so the group
                // still open at the end is added here.
                result.add(new OfdTextObjectBlock(ofdTextObjectsTemp, ofdTextObjectsTemp.get(0).getId()));
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.getErrcode(), OfdErrorType.EXTRACT_ERROR.getDescription()));
        }
        return result;
    }

    /**
     * Spatial join test: both the Y tolerance and the X tolerance around the last object's right
     * edge must hold.
     */
    private static boolean isSameBlock(OfdTextObject lastTextObject, OfdTextObject nextTextObject, double differenceValue, double rightValueDifferenceValue) {
        boolean sameHeight = coordinateSameHeight(lastTextObject.getCoordinateY(), nextTextObject.getCoordinateY(), differenceValue);
        boolean coordinateRight = coordinateRightValue(lastTextObject.getCoordinateX(), lastTextObject.getOffsetX(), nextTextObject.getCoordinateX(), rightValueDifferenceValue);
        return sameHeight && coordinateRight;
    }

    /**
     * Text join test: it appends the next object's text to the group's text and checks whether any
     * keysMap key starts with the result, so split labels are rebuilt one piece at a time. Once
     * the text runs past a full key or departs from every key, this test fails.
     */
    private static boolean isSameBlock(List<OfdTextObject> ofdTextObjectsTemp, OfdTextObject nextTextObject) {
        StringBuilder sb = new StringBuilder();
        for (OfdTextObject temp : ofdTextObjectsTemp) {
            sb.append(temp.getTextCodeValue());
        }
        sb.append(nextTextObject.getTextCodeValue());
        Set<String> keySet = keysMap.keySet();
        for (String key : keySet) {
            if (key.startsWith(sb.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析出第Content.xml内容层
     *
     * @param pageByte
     * @return
     */
    private static Map<String, Object> getOfdPagesContentLayer(byte[] pageByte) {
        // Maps each direct TextObject of the first Layer from its ID to its raw TextCode text,
        // without the normalization applied elsewhere. A repeated ID keeps the last text, and
        // PageBlock contents are not read.
        Map<String, Object> contentMap = new HashMap<>();
        try {
            Element elementNow = OfdReadUtil.getElementByByte(pageByte);
            Element contentElement = elementNow.element("Content");
            Element layerElement = contentElement.element("Layer");
            List<Element> textObjectList = layerElement.elements("TextObject");
            for (Element element : textObjectList) {
                String id = element.attributeValue("ID");
                String textCode = element.element("TextCode").getText();
                contentMap.put(id, textCode);
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.getErrcode(), OfdErrorType.EXTRACT_ERROR.getDescription()));
        }
        return contentMap;
    }

    /**
     * 解析多少页
     *
     * @param documentByte
     * @return
     */
    private static List<String> getOfdPagesPath(byte[] documentByte) {
        // Collects the BaseLoc of each Page under Pages in document order, and the caller uses the
        // last one. A Page without BaseLoc adds null, and a document without Pages throws and is
        // rethrown as KDException.
        List<String> texts = new ArrayList<>();
        try {
            Element elementNow = OfdReadUtil.getElementByByte(documentByte);
            Element pages = elementNow.element("Pages");
            List<Element> pageList = pages.elements("Page");
            for (Element pageElement : pageList) {
                String pagePath = pageElement.attributeValue("BaseLoc");
                texts.add(pagePath);
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.getErrcode(), OfdErrorType.EXTRACT_ERROR.getDescription()));
        }
        return texts;
    }
}
