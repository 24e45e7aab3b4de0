/*
 * Draws the printed frame of an invoice page and writes text values onto it through an iText
 * PdfContentByte. drawTable builds a stack of PdfPTable objects: a buyer/seller head, a
 * column-label block chosen by SpecialTypeEnum, subtotal and total rows, and on the last page
 * optional transport rows, an amount-in-words row and a remark box. It writes them downward from
 * one anchor, each lowered by the summed millimetre heights of the tables above it. Every cell
 * comes from getListCommonCell and is then trimmed by the border helpers. writePdfData and
 * writePdfDataWithSpace place single strings at comma-separated coordinates, and each keeps its
 * drawing inside saveState/restoreState.
 */
package kd.imc.rim.file.service.einvoicepdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.imc.rim.file.constant.FullDigitalEInvoiceConstant;
import kd.imc.rim.file.service.einvoicepdf.enums.SpecialTypeEnum;
import kd.imc.rim.file.utils.EInvoicePdfUtils;
import kd.imc.rim.file.utils.pdf.PdfUtils;

import org.apache.commons.lang3.StringUtils;

public class FullDigitalEInvoicePdfWriteDataService {

    /**
     * The four sides of a cell. setCellOneBorder and setCellTwoBorder walk this set and disable
     * each side not asked for, so passing -1 as a side matches nothing and leaves the cell with no
     * border at all.
     */
    private static final Set<Integer> borderSideSet = new HashSet<>(Arrays.asList(Rectangle.LEFT,Rectangle.TOP,Rectangle.RIGHT,Rectangle.BOTTOM));
    private static final int TABLE_HEAD_COLUMNS = 4;
    /**
     * Narrow label column, then wide blank column, for buyer and then seller. They add up to 201
     * mm, as does every width array in this class, and that equals the 4.5 to 205.5 mm span of
     * drawTable's rectangle, so all stacked tables share the same left and right edges.
     */
    private static final float[] TABLE_HEAD_WIDTH_ARR = {PdfUtils.getPxByMm(6), PdfUtils.getPxByMm(94.5f), PdfUtils.getPxByMm(6), PdfUtils.getPxByMm(94.5f)};
    /**
     * Millimetres, like every height in this class. It is both the head row's fixed height and the
     * first offset for the tables below.
     */
    private static final float HEAD_HEIGHT = 22F;

    private static  final float[] CONTENT_WIDTH_ARR = {PdfUtils.getPxByMm(41), PdfUtils.getPxByMm(25), PdfUtils.getPxByMm(10), PdfUtils.getPxByMm(23),PdfUtils.getPxByMm(25), PdfUtils.getPxByMm(25),PdfUtils.getPxByMm(25), PdfUtils.getPxByMm(27)};
    /**
     * Base height in mm of the column-label block; drawTable adds the caller's tableContentHeight
     * to it.
     */
    private static  final float CONTENT_HEIGHT = 39.5f;
    /**
     * Eight widths, the same count as CONTENT_WIDTH_ARR, which getEstateContentTable uses for its
     * column count.
     */
    private static  final float[] ESTATE_CONTENT_WIDTH_ARR = {PdfUtils.getPxByMm(22), PdfUtils.getPxByMm(45), PdfUtils.getPxByMm(16),PdfUtils.getPxByMm(24), PdfUtils.getPxByMm(23), PdfUtils.getPxByMm(22),PdfUtils.getPxByMm(22), PdfUtils.getPxByMm(27)};
    private static  final float[] CONSTRUCTION_CONTENT_WIDTH_ARR = {PdfUtils.getPxByMm(24), PdfUtils.getPxByMm(36), PdfUtils.getPxByMm(39),PdfUtils.getPxByMm(49), PdfUtils.getPxByMm(22), PdfUtils.getPxByMm(31)};

    private static  final float[] GOODS_TRANSPORT_CONTENT_WIDTH_ARR = {PdfUtils.getPxByMm(40), PdfUtils.getPxByMm(40), PdfUtils.getPxByMm(42),PdfUtils.getPxByMm(42), PdfUtils.getPxByMm(37)};
    /**
     * Seven columns for passenger rows; the cargo layout above has five. In both, the body row
     * spans every column.
     */
    private static  final float[] GOODS_PASSENGER_CONTENT_WIDTH_ARR = {PdfUtils.getPxByMm(20.5f), PdfUtils.getPxByMm(38), PdfUtils.getPxByMm(25),PdfUtils.getPxByMm(37),PdfUtils.getPxByMm(39), PdfUtils.getPxByMm(17),PdfUtils.getPxByMm(24.5f)};

    private static  final int CONTENT_HJ_COLUMNS = 3;
    /**
     * Three columns for the subtotal, total and amount-in-words rows: label, wide middle, and a
     * right-hand part.
     */
    private static  final float[] CONTENT_HJ_WIDTH_ARR = {PdfUtils.getPxByMm(52), PdfUtils.getPxByMm(88), PdfUtils.getPxByMm(61)};
    /**
     * Height in mm of the amount-in-words row, which is also the last step of the remark table's
     * offset.
     */
    private static  final float CONTENT_DX_HJ_HEIGHT = 8F;

    private static  final float CONTENT_BZ_HEIGHT = 20F;


    /**
     * diffYMM moves the whole block vertically in mm. tableContentHeight enlarges the item area,
     * and specialHeight is the transport body height. lastFlag adds the closing sections, and
     * multiPage adds a subtotal row.
     */
    public void drawTable(PdfContentByte pcb, SpecialTypeEnum specialType, float diffYMM,
                          float tableContentHeight, float specialHeight, boolean lastFlag, boolean multiPage) throws IOException, DocumentException {
        // Only the left and top edges are read later; the top edge, 110 mm plus diffYMM, anchors
        // every table.
        com.lowagie.text.Rectangle rect = new com.lowagie.text.Rectangle(EInvoicePdfUtils.getPxByMm(4.5f), EInvoicePdfUtils
                .getPxByMm(88f + diffYMM), EInvoicePdfUtils.getPxByMm(205.5f), EInvoicePdfUtils
                .getPxByMm(110f + diffYMM));
        // Font is loaded on each call with Identity-H encoding for CJK text, not embedded.
        BaseFont kaiFont = BaseFont.createFont(FullDigitalEInvoiceConstant.FONT_RES_KAI, BaseFont.IDENTITY_H, false);
        Font kai = new Font(kaiFont, FullDigitalEInvoiceConstant.TEMPLATE_FONT_SIZE, Font.NORMAL);
        kai.setColor(FullDigitalEInvoiceConstant.TEMPLATE_COLOR);

        // Locked width makes the head use TABLE_HEAD_WIDTH_ARR as absolute column widths.
        PdfPTable tableHead = new PdfPTable(TABLE_HEAD_COLUMNS);
        tableHead.setLockedWidth(true);
        tableHead.setTotalWidth(TABLE_HEAD_WIDTH_ARR);
        // A leading of 0.3 mm plus one times the font size sets the line spacing if the label
        // wraps in its 6 mm column.
        tableHead.addCell(getLeadingCell("购买方信息", kai,HEAD_HEIGHT,0.3f));
        tableHead.addCell(getListCommonCell("", kai, HEAD_HEIGHT, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        tableHead.addCell(getLeadingCell("销售方信息", kai,HEAD_HEIGHT,0.3f));
        tableHead.addCell(getListCommonCell("", kai, HEAD_HEIGHT, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));

        // Example: tableContentHeight 20 gives 59.5 mm, used both as the label cells' fixed height
        // and in the offsets of every later table.
        float contentHeight = CONTENT_HEIGHT  + tableContentHeight;
        PdfPTable tableContent;
        // Both real-estate types share one layout, and construction has its own. Every other type,
        // transport included, gets the common eight-column labels.
        if (SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE == specialType || SpecialTypeEnum.SALE_OF_REAL_ESTATE == specialType) {
            tableContent = getEstateContentTable(contentHeight, kai);
        } else if (SpecialTypeEnum.CONSTRUCTION_SERVICE == specialType) {
            tableContent = getConstructionContentTable(contentHeight, kai);
        } else {
            tableContent = getCommonContentTable(contentHeight, kai);
        }

        // contentXjHeight stays 0 unless a subtotal row is added, and contentHjHeight is the total
        // row's height.
        float contentXjHeight = 0F;
        float contentHjHeight = 4.5F;
        PdfPTable tableContentHj = new PdfPTable(CONTENT_HJ_COLUMNS);
        tableContentHj.setTotalWidth(CONTENT_HJ_WIDTH_ARR);
        // On multi-page invoices a 5 mm subtotal row is added above the total. It has only its
        // outer left and right borders, so it continues the open sides of the block above.
        if(multiPage) {
            contentXjHeight = 5F;
            tableContentHj.addCell(getListCellWithOneBorder("小       计", kai, contentXjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER,Rectangle.LEFT));
            tableContentHj.addCell(getListCellWithNoBorder(" ", kai, contentXjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            tableContentHj.addCell(getListCellWithOneBorder(" ", kai, contentXjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.RIGHT));
        }
        // The total row carries the bottom border that closes the item frame.
        tableContentHj.addCell(getListCellWithTwoBorder("合       计", kai, contentHjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.LEFT,Rectangle.BOTTOM));
        tableContentHj.addCell(getListCellWithOneBorder(" ", kai, contentHjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.BOTTOM));
        tableContentHj.addCell(getListCellWithTwoBorder(" ", kai, contentHjHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.RIGHT, Rectangle.BOTTOM));

        PdfPTable tableContentHjdx = null;
        PdfPTable tableContentRemark = null;
        PdfPTable transportContent = null;
        // Transport rows, amount in words and remarks are built only when lastFlag is set;
        // otherwise those variables stay null and are skipped below.
        if (lastFlag) {
            if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType ||
                    SpecialTypeEnum.PASSENGER_TRANSPORT == specialType) {
                transportContent = drawTransportContent(specialType, specialHeight, kai);
                // Adds the transport table's 5 mm header row, so the later offsets clear both of
                // its rows. For non-transport types specialHeight is still added to those offsets
                // unchanged, with nothing drawn in that gap.
                specialHeight += 5F;
            }

            tableContentHjdx = new PdfPTable(CONTENT_HJ_COLUMNS);
            tableContentHjdx.setTotalWidth(CONTENT_HJ_WIDTH_ARR);
            // Top border removed so this row sits directly on the total row's bottom border.
            tableContentHjdx.addCell(getListCellDisableBorderSide("价税合计（大写）",kai,CONTENT_DX_HJ_HEIGHT,Element.ALIGN_CENTER,Element.ALIGN_MIDDLE, Rectangle.TOP));
            tableContentHjdx.addCell(getListCellWithOneBorder(" ", kai, CONTENT_DX_HJ_HEIGHT, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.BOTTOM));
            tableContentHjdx.addCell(getListCellWithTwoBorder("（小写）", kai, CONTENT_DX_HJ_HEIGHT, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.RIGHT, Rectangle.BOTTOM));

            tableContentRemark = drawTableLast(kai);
            // The subtotal height is folded in only here, because only the last-page tables'
            // offsets read contentHjHeight after this point.
            contentHjHeight += contentXjHeight;
        }
        // Each table goes in at the anchor minus the heights above it. Example with single page,
        // common type, zero extra heights: items start 22 mm down, totals 61.5 mm, amount in words
        // 66 mm, remark 74 mm. writeSelectedRows(0, -1) writes all rows.
        tableHead.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop(), pcb);
        tableContent.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop() - PdfUtils.getPxByMm(HEAD_HEIGHT), pcb);
        tableContentHj.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop() - PdfUtils.getPxByMm(HEAD_HEIGHT + contentHeight), pcb);
        if (transportContent != null)
            transportContent.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop() - PdfUtils.getPxByMm(HEAD_HEIGHT + contentHeight + contentHjHeight), pcb);
        if (tableContentHjdx != null)
            tableContentHjdx.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop() - PdfUtils.getPxByMm(HEAD_HEIGHT + contentHeight + contentHjHeight + specialHeight), pcb);
        if (tableContentRemark != null)
            tableContentRemark.writeSelectedRows(0, -1, rect.getLeft(), rect.getTop() - PdfUtils.getPxByMm(HEAD_HEIGHT + contentHeight + contentHjHeight + specialHeight + CONTENT_DX_HJ_HEIGHT), pcb);
    }

    /**
     * One row of eight label cells, each contentHeight mm tall. Only the first cell keeps its left
     * border and the last its right; the inner cells get -1 and so have none, leaving an open
     * frame below the head.
     */
    private PdfPTable getCommonContentTable(float contentHeight, Font kai) throws DocumentException {
        PdfPTable tableContent = new PdfPTable(CONTENT_WIDTH_ARR.length);
        tableContent.setTotalWidth(CONTENT_WIDTH_ARR);
        tableContent.addCell(getListCellWithOneBorder("项目名称", kai, contentHeight, Element.ALIGN_CENTER, Element.ALIGN_CENTER,Rectangle.LEFT));
        tableContent.addCell(getListCellWithOneBorder("规格型号", kai, contentHeight, Element.ALIGN_LEFT, Element.ALIGN_CENTER,-1));
        tableContent.addCell(getListCellWithOneBorder("单 位", kai, contentHeight, Element.ALIGN_CENTER, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("数 量", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("单 价", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("金 额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税率/征收率", kai, contentHeight, Element.ALIGN_CENTER, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税 额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,Rectangle.RIGHT));

        return tableContent;
    }

    /**
     * Same eight-cell frame as the common table, with property labels and widths from
     * ESTATE_CONTENT_WIDTH_ARR.
     */
    private PdfPTable getEstateContentTable(float contentHeight, Font kai) throws DocumentException {
        PdfPTable tableContent = new PdfPTable(CONTENT_WIDTH_ARR.length);
        tableContent.setTotalWidth(ESTATE_CONTENT_WIDTH_ARR);
        tableContent.addCell(getListCellWithOneBorder("项目名称", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_CENTER,Rectangle.LEFT));
        tableContent.addCell(getListCellWithOneBorder("产权证书/不动产权证号", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_CENTER,-1));
        tableContent.addCell(getListCellWithOneBorder("面积单位", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("数  量", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("单  价", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("金  额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税率/征收率", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税  额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,Rectangle.RIGHT));
        return tableContent;
    }

    /**
     * Six-column frame whose column count comes from its own width array.
     */
    private PdfPTable getConstructionContentTable(float contentHeight, Font kai) throws DocumentException {
        PdfPTable tableContent = new PdfPTable(CONSTRUCTION_CONTENT_WIDTH_ARR.length);
        tableContent.setTotalWidth(CONSTRUCTION_CONTENT_WIDTH_ARR);
        tableContent.addCell(getListCellWithOneBorder("项目名称", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_CENTER,Rectangle.LEFT));
        tableContent.addCell(getListCellWithOneBorder("建筑服务发生地", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_CENTER,-1));
        tableContent.addCell(getListCellWithOneBorder("建筑项目名称", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("金  额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税率/征收率", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,-1));
        tableContent.addCell(getListCellWithOneBorder("税  额", kai, contentHeight, Element.ALIGN_RIGHT, Element.ALIGN_TOP,Rectangle.RIGHT));
        return tableContent;
    }

    /**
     * Any type other than cargo falls to the passenger layout; drawTable calls this only for those
     * two types.
     */
    private PdfPTable drawTransportContent(SpecialTypeEnum specialType, float transportHeight, Font kai) throws DocumentException {
        if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType) {
            return drawCargoTransportContent(transportHeight, kai);
        } else {
            return drawPassengerTransportContent(transportHeight, kai);
        }
    }

    /**
     * A 5 mm label row whose outer cells keep only their outer side, then one blank cell spanning
     * all five columns. That cell is transportHeight mm tall and keeps all four borders from
     * getListCommonCell.
     */
    private PdfPTable drawCargoTransportContent(float transportHeight, Font kai) throws DocumentException {
        PdfPTable tableContent = new PdfPTable(GOODS_TRANSPORT_CONTENT_WIDTH_ARR.length);
        tableContent.setTotalWidth(GOODS_TRANSPORT_CONTENT_WIDTH_ARR);
        tableContent.addCell(getListCellWithOneBorder("运输工具种类", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP, Rectangle.LEFT));
        tableContent.addCell(getListCellWithNoBorder("运输工具牌号", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("起运地", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("到达地", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithOneBorder("运输货物名称", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP, Rectangle.RIGHT));
        PdfPCell cell = getListCommonCell("", kai, transportHeight, Element.ALIGN_CENTER, Element.ALIGN_TOP);
        cell.setColspan(5);
        tableContent.addCell(cell);
        return tableContent;
    }

    /**
     * Same structure as the cargo table, with seven label columns.
     */
    private PdfPTable drawPassengerTransportContent(float transportHeight, Font kai) throws DocumentException {
        PdfPTable tableContent = new PdfPTable(GOODS_PASSENGER_CONTENT_WIDTH_ARR.length);
        tableContent.setTotalWidth(GOODS_PASSENGER_CONTENT_WIDTH_ARR);
        tableContent.addCell(getListCellWithOneBorder("出行人", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP, Rectangle.LEFT));
        tableContent.addCell(getListCellWithNoBorder("有效身份证件号", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("出行日期", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("出发地", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("到达地", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithNoBorder("等  级", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP));
        tableContent.addCell(getListCellWithOneBorder("交通工具类型", kai, 5F, Element.ALIGN_CENTER, Element.ALIGN_TOP, Rectangle.RIGHT));
        PdfPCell cell = getListCommonCell("", kai, transportHeight, Element.ALIGN_CENTER, Element.ALIGN_TOP);
        cell.setColspan(7);
        tableContent.addCell(cell);
        return tableContent;
    }

    /**
     * Two cells totalling 201 mm. The 6 mm label cell drops its top border to join the
     * amount-in-words row, and its blank lines stack the two characters vertically. The wide cell
     * keeps only its right and bottom borders.
     */
    private PdfPTable drawTableLast(Font kai) throws DocumentException {
        float[] remarkWidthArr = {PdfUtils.getPxByMm(6), PdfUtils.getPxByMm(195)};
        PdfPTable tableContentRemark = new PdfPTable(2);
        tableContentRemark.setTotalWidth(remarkWidthArr);
        tableContentRemark.addCell(getListCellDisableBorderSide("备\n\n注",kai,CONTENT_BZ_HEIGHT, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, Rectangle.TOP));
        tableContentRemark.addCell(getListCellWithTwoBorder(" ",kai, CONTENT_BZ_HEIGHT, Element.ALIGN_CENTER, Element.ALIGN_CENTER, Rectangle.RIGHT, Rectangle.BOTTOM));
        return tableContentRemark;
    }


    /**
     * A leading of zero or less leaves the cell's default line spacing.
     */
    private PdfPCell getLeadingCell(String content,
                                        Font fontProve,
                                        float height, float leading) {
        PdfPCell cell = getListCommonCell(content, fontProve, height, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
        if (leading > 0F) {
            cell.setLeading(EInvoicePdfUtils.getPxByMm(leading), 1F);
        }

        return cell;
    }

    /**
     * Keeps at most one border side; -1 gives a cell with no border.
     */
    private PdfPCell getListCellWithOneBorder(String content,
                                              Font fontProve,
                                              float height,
                                              int align, int verticalAlignment, int ableBorderSide) {
        PdfPCell cell = getListCommonCell(content, fontProve, height, align, verticalAlignment);
        setCellOneBorder(cell,ableBorderSide);
        return cell;
    }

    /**
     * Keeps the two given sides and removes the other two.
     */
    private PdfPCell getListCellWithTwoBorder(String content,
                                              Font fontProve,
                                              float height,
                                              int align,
                                              int verticalAlignment, int ableBorderSideOne, int ableBorderSideTwo) {
        PdfPCell cell = getListCommonCell(content, fontProve, height, align, verticalAlignment);
        setCellTwoBorder(cell,ableBorderSideOne,ableBorderSideTwo);
        return cell;
    }

    /**
     * Opposite of the helpers above: removes only the named side and keeps the other three.
     */
    private PdfPCell getListCellDisableBorderSide(String content,Font fontProve,float height,int align, int verticalAlignment, int disableBorderSide){
        PdfPCell cell = getListCommonCell(content, fontProve, height, align, verticalAlignment);
        cell.disableBorderSide(disableBorderSide);
        return cell;
    }

    /**
     * Removes all four sides, which matches getListCellWithOneBorder with -1.
     */
    private PdfPCell getListCellWithNoBorder(String content,
                                             Font fontProve,
                                             float height,
                                             int align, int verticalAlignment) {
        PdfPCell cell = getListCommonCell(content, fontProve, height, align, verticalAlignment);
        cell.disableBorderSide(Rectangle.RIGHT);
        cell.disableBorderSide(Rectangle.TOP);
        cell.disableBorderSide(Rectangle.LEFT);
        cell.disableBorderSide(Rectangle.BOTTOM);
        return cell;
    }

    private void setCellOneBorder(PdfPCell cell, int ableBorderSide){
        for(int borderSide : borderSideSet){
            if(ableBorderSide != borderSide){
                cell.disableBorderSide(borderSide);
            }
        }
    }

    private void setCellTwoBorder(PdfPCell cell, int ableBorderSideOne,int ableBorderSideTwo){
        for(int borderSide : borderSideSet){
            if(ableBorderSideOne != borderSide && ableBorderSideTwo != borderSide){
                cell.disableBorderSide(borderSide);
            }
        }
    }

    /**
     * Base for every cell: 0.25 mm borders on all four sides in the template colour, and a fixed
     * height in mm so rows do not grow with their content. setUseAscender makes vertical alignment
     * measure from the glyphs' ascender.
     */
    private PdfPCell getListCommonCell(String content,
                                              Font fontProve,
                                              float height,
                                              int align, int verticalAlignment) {
        Paragraph paragraph = new Paragraph(content, fontProve);
        paragraph.setAlignment(align);
        PdfPCell cell = new PdfPCell(paragraph);
        cell.setBorderWidth(PdfUtils.getPxByMm(0.25F));

        cell.setUseAscender(true);
        cell.setVerticalAlignment(verticalAlignment);
        cell.setHorizontalAlignment(align);
        cell.setBorderColor(FullDigitalEInvoiceConstant.TEMPLATE_COLOR);
        cell.setFixedHeight(PdfUtils.getPxByMm(height));

        return cell;
    }

    /**
     * locStr holds "x1,y1" or "x1,y1,x2,y2". colorArr needs three RGB components, and ctmStrArr,
     * when non-empty, needs six numbers. fontAlign is a PdfContentByte ALIGN_ constant.
     */
    public void writePdfData(String value, PdfContentByte under, BaseFont font, Float fontSize, String locStr, Integer[] colorArr, String[] ctmStrArr,
                             float diffX, float diffY, int fontAlign) {
        if (value == null) {
            value = "";
        }
        under.saveState();
        // StringUtils.split returns null for a null locStr. getTextFontSize then returns the size
        // unchanged, and the check below ends the call.
        String[] loc = StringUtils.split(locStr, ",");
        fontSize = getTextFontSize(loc, font, fontSize, value);

        // beginText runs before the null check, so the early exit still closes the text block and
        // restores the saved state.
        under.beginText();
        if (loc == null) {
            under.endText();
            under.restoreState();
            return;
        }
        float x = Float.parseFloat(loc[0]);
        float y = Float.parseFloat(loc[1]);
        under.resetRGBColorFill();
        under.setRGBColorFill(colorArr[0], colorArr[1], colorArr[2]);
        under.setFontAndSize(font, fontSize);
        // With a text matrix the string is placed at its translation (entries 4 and 5 plus
        // diffX/diffY), and both loc and fontAlign are ignored.
        if (null != ctmStrArr && ctmStrArr.length > 0) {
            // Entries 1 and 2 are passed swapped, so ctmStrArr[2] becomes the matrix's b and
            // ctmStrArr[1] its c.
            under.setTextMatrix(Float.parseFloat(ctmStrArr[0]), Float.parseFloat(ctmStrArr[2]),
                    Float.parseFloat(ctmStrArr[1]), Float.parseFloat(ctmStrArr[3]),
                    Float.parseFloat(ctmStrArr[4]) + diffX, Float.parseFloat(ctmStrArr[5]) + diffY);
            under.showText(value);
        } else {
            // Center and right read loc[2], so locStr must then hold at least three values.
            // Example: loc "100,50,200,60" with ALIGN_CENTER gives x = 150, and with ALIGN_RIGHT x
            // = 200; left keeps x = 100.
            switch (fontAlign) {
                case PdfContentByte.ALIGN_CENTER:
                    x = (x + Float.parseFloat(loc[2])) / 2;
                    break;
                case PdfContentByte.ALIGN_RIGHT:
                    x = Float.parseFloat(loc[2]);
                    break;
                default:
                    break;
            }
            under.showTextAligned(fontAlign, value, x + diffX, y + diffY, 0);
        }
        under.endText();
        under.restoreState();
    }

    // Shrinks the font size until the text fits between loc[0] and loc[2].
    private float getTextFontSize(String[] loc, BaseFont font, Float fontSize, String text) {
        // Fewer or more than four coordinates means no fitting width is known, so the caller's
        // size is used as is.
        if (null == loc || loc.length != 4) {
            return fontSize;
        }

        float width = Float.parseFloat(loc[2]) - Float.parseFloat(loc[0]);
        float widthPoint = font.getWidthPoint(text, fontSize);
        // Only shrinks, in 0.1 steps, and text that already fits or is empty keeps its size.
        // Example: 120 units wide at size 10 in a 100-unit span; width scales with size, so the
        // loop stops near 8.3.
        while (widthPoint > width) {
            fontSize = fontSize - 0.1f;
            widthPoint = font.getWidthPoint(text, fontSize);
        }
        return fontSize;
    }

    /**
     * Draws value one character at a time from loc's x, spacing each by space units, with no size
     * fitting. locStr must hold at least two comma-separated numbers, since it is not checked for
     * null.
     */
    public void writePdfDataWithSpace(String value, PdfContentByte under, BaseFont font, Float fontSize, String locStr, Integer[] colorArr, float diffX,
                                      float diffY, float space) {
        if (value == null) {
            value = "";
        }
        under.saveState();
        int align = PdfContentByte.ALIGN_LEFT;
        String[] loc = StringUtils.split(locStr, ",");

        under.beginText();
        float x = Float.parseFloat(loc[0]);
        float y = Float.parseFloat(loc[1]);
        under.resetRGBColorFill();
        under.setRGBColorFill(colorArr[0], colorArr[1], colorArr[2]);
        under.setFontAndSize(font, fontSize);
        // Splits by Java char, so each UTF-16 unit is drawn as its own piece.
        for (int i = 0; i < value.length(); i++) {
            String text = value.substring(i, i + 1);
            // The step depends on the previous character. Example: space 10 and "A中" puts "中" 5
            // units after "A", while "中A" puts "A" 10 units after "中".
            if (i > 0) {
                x += space;
                // non-Chinese characters take only half the spacing
                if (!EInvoicePdfUtils.isContainChinese(value.substring(i - 1, i))) {
                    x -= (space / 2f);
                }
            }

            // Left-aligned with no rotation, so each character starts exactly at the computed x.
            under.showTextAligned(align, text, x + diffX, y + diffY, 0);
        }

        under.endText();
        under.restoreState();
    }
}
