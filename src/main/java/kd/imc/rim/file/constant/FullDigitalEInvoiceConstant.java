/*
 * Holds the fixed values used to draw full digital electronic invoices as PDF or OFD: colours,
 * font resources, template paths, sizes and field names. Sizes are in millimetres. Several sizes
 * are kept both as float and as BigDecimal, so code can use either kind of arithmetic; when one
 * form changes, the other must be changed to match.
 */
package kd.imc.rim.file.constant;

import java.awt.Color;
import java.math.BigDecimal;

public class FullDigitalEInvoiceConstant {
    /** 模板字体颜色 */
    public static final Color TEMPLATE_COLOR = new Color(0x80, 0x00, 0x00);
    /** 模板字体大小 */
    public static final float TEMPLATE_FONT_SIZE = 9F;
    /** courier字体 */
    public static final String FONT_NAME_COUR = "courier";
    /** kai字体 */
    public static final String FONT_NAME_KAI = "kai";
    /** 宋体（fonts路径） */
    public static final String FONT_RES_SONG = "fonts/simsun.ttc,0";
    /** 楷体（fonts路径） */
    public static final String FONT_RES_KAI = "fonts/simkai.ttf";
    /** courier字体（fonts路径） */
    public static final String FONT_RES_COUR = "fonts/cour.ttf";
    /** XML模板地址（template路径） */
    public static final String TEMP_TEMPLATE_XML_PATH = "template/full-digital-invoice-pdf.xml";
    /** JSON模板地址（template路径） */
    public static final String TEMP_TEMPLATE_JSON_PATH = "template/full-digital-invoice-pdf.json";
    /** 默认打印宽度，单位：毫米mm */
    public static final float DEFAULT_WIDTH = 210F;
    /** 默认打印高度，单位：毫米mm */
    public static final float DEFAULT_HEIGHT = 140F;
    /** 运输业发票偏移 */
    public static final float TRANSPORT_INVOICE_OFFSET = 125F;
    public static final int ITEMS_FIRST_PAGE_SIZE = 20;
    public static final int SPECIAL_FIRST_PAGE_SIZE = 21;
    /**行间距（单位：毫米mm）*/
    public static final float LINE_SPACING = 4.5F;
    /**金额小写大写间距（单位：毫米mm）*/
    public static final float SUB_MONEY_SPACING = 5.0F;
    /** 单页显示数量 */
    public static final int PAGE_SIZE = 47;
    // 普通发票项目栏
    public static final String COMMON = "common";
    // 特定发票项目栏
    public static final String SPECIAL_ITEM = "specialItem";

    /**
     * Same text as SPECIAL_ITEM, in upper case.
     */
    public static final String SPECIAL_ITEM_UPPER = "SPECIALITEM";
    // 非数字时最大字符长度
    public static final String MAX_LENGTH = "maxLength";
    // 数字时最大数值长度
    public static final String MAX_NUM = "maxNum";

    /**
     * Same path as TEMP_TEMPLATE_XML_PATH; the OFD template sits beside it under template/.
     */
    public static final String PDF_TEMPLATE_XML_PATH = "template/full-digital-invoice-pdf.xml";
    public static final String OFD_TEMPLATE_XML_PATH = "template/full-digital-invoice-ofd.xml";

    public static final BigDecimal DEFAULT_WIDTH_DECIMAL = new BigDecimal("210");
    public static final BigDecimal DEFAULT_HEIGHT_DECIMAL = new BigDecimal("140");
    public static final BigDecimal LINE_SPACING_BIG = new BigDecimal("4.5");
    public static final BigDecimal SUB_MONEY_SPACING_BIG = new BigDecimal("5");
    public static final BigDecimal AMOUNT_REMARK_SPACING_BIG = new BigDecimal("28");
    public static final BigDecimal DEFAULT_LINE_NUM = new BigDecimal("8");
    public static final int DEFAULT_LINE_NUM_INT = 8;
    /**
     * 8 lines at 4.5 mm each give 36.0 mm; BigDecimal.multiply adds the scales of its operands, so
     * the result keeps one decimal place.
     */
    public static final BigDecimal DEFAULT_DETAIL_HEIGHT = LINE_SPACING_BIG
            .multiply(DEFAULT_LINE_NUM);

    // 货物运输服务
    public static final String CARGO_TRANSPORT = "cargo_transport";
    /**
     * The names are separated by commas with no spaces, so splitting on a comma gives the field
     * names directly; startPlace, endPlace and transportType also appear in the passenger list.
     */
    public static final String CARGO_TRANSPORT_FIELD = "transportType,licensePlate,startPlace,endPlace,transportGoods";
    public static final String PASSENGER_TRANSPORT = "passenger_transport";
    public static final String PASSENGER_TRANSPORT_FIELD = "traveler,cardNo,travelDate,startPlace,endPlace,seatClass,transportType";


    public static final String separator = "/";
    /**
     * The four numbers are kept as one string separated by a comma and a space, so a reader must
     * split and trim them before use.
     */
    public static final String QR_CODE_BOUND = "8, 6, 20, 20";
    public static final String FONT_ALIGN_MIDDLE = "middle";
    public static final String FONT_ALIGN_RIGHT = "right";


    public static final String FILE_TYPE_PDF = "pdf";
    public static final String FILE_TYPE_OFD = "ofd";

    public static final String SPACE = " ";
    /**
     * Four spaces rather than a tab character.
     */
    public static final String TAB = "    ";

}
