/*
 * Collects the fixed values used when reading, drawing and signing OFD files: element, attribute
 * and path names of the OFD XML, signature identifiers, SVG header text, colours and font names,
 * default page sizes in millimetres, image-format codes and invoice label strings. Every member is
 * a public static final field, so the class holds no changing state and needs no call order. The
 * fields are compile-time constants, so Java copies their values into each class that uses them. A
 * changed value therefore only takes effect once those classes are recompiled.
 */
package kd.imc.aws.ofd.util.ofd;

/**
 * Used statically, as in OfdConstants.NOTE_PAGE; it has only static fields, so an instance would
 * carry no data of its own.
 */
public class OfdConstants {

	/** 表示使用【SM3】摘要算法 **/
	public static final String ALGORITHM_IDENTIFIES_SM3 = "1.2.156.10197.1.401";
	/** SM3 **/
	public static final String IDENTIFIES_SM3 = "sm3";
	/** 表示使用【SM2-1】签名算法 **/
	public static final String ALGORITHM_IDENTIFIES_SM2 = "1.2.156.10197.1.501";
	/** 税局证书ID **/
	public static final String TAX_CERT_ID = "b8b09a6007ea05b7b0b7e7cb42763129971576b3";
	/** 财政证书ID **/
	public static final String CZJ_CERT_ID = "1fe6cfd48fc5222a974a298a15e716c99234c4b6";

	/**
	 * The two file-type values differ in case, lowercase "ofd" but uppercase "PNG", so a
	 * case-sensitive equals against either must match that exact spelling.
	 */
	public static final String FILE_TYPE_OFD = "ofd";
	public static final String FILE_TYPE_PNG = "PNG";

	/**
	 * Unlike the other NOTE_ values, this one is a file name with an extension rather than an
	 * element name.
	 */
	public static final String NOTE_ROOT = "OFD.xml";
	/**
	 * Holds two element names joined by a slash, DocBody with DocRoot beneath it, so it names a
	 * nested location rather than a single tag; NOTE_SIGNATURE_ROOT and the FileLoc values below
	 * use the same parent/child form.
	 */
	public static final String NOTE_DOC_ROOT = "DocBody/DocRoot";
	public static final String NOTE_DOC_COMMON = "CommonData";
	public static final String NOTE_DOC_DOCUMENT_RES = "DocumentRes";
	public static final String NOTE_DOC_PUBLIC_RES = "PublicRes";
	public static final String NOTE_SIGNATURE_ROOT = "DocBody/Signatures";
	public static final String NOTE_ATTACHMENTS = "Attachments";
	public static final String NOTE_CUSTOM_TAGS = "CustomTags";
	/**
	 * Holds the same text as NOTE_ATTACHMENT_FILE_LOC at the end of the class; they are separate
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String NOTE_ATTACHMENT = "Attachment/FileLoc";
	public static final String NOTE_TAG = "CustomTag/FileLoc";
	/**
	 * Same form as NOTE_ATTACHMENT but with "|||original_invoice" added to the first segment, so a
	 * lookup that splits on "/" sees "Attachment|||original_invoice" as one segment.
	 */
	public static final String NOTE_ATTACHMENT_INVOICE = "Attachment|||original_invoice/FileLoc"; // 获取国标文件路径
	/**
	 * Element names for signature data, grouped by the NOTE_SIGNATURE_ prefix; each value is the
	 * exact tag text and is case-sensitive.
	 */
	public static final String NOTE_SIGNATURE_MAX_SIGN_ID = "MaxSignId";
	public static final String NOTE_SIGNATURE = "Signature";
	public static final String NOTE_SIGNATURE_SIGNED_INFO = "SignedInfo";
	public static final String NOTE_SIGNATURE_REFERENCES = "References";
	public static final String NOTE_SIGNATURE_REFERENCE = "Reference";
	public static final String NOTE_SIGNATURE_FILE_REF = "FileRef";
	public static final String NOTE_SIGNATURE_CHECK_METHOD = "CheckMethod";
	public static final String NOTE_SIGNATURE_CHECK_VALUE = "CheckValue";
	public static final String NOTE_SIGNATURE_SIGNED_VALUE = "SignedValue";
	/**
	 * The NOTE_ATTRIBUTE_ values name XML attributes, not elements, so they are read from an
	 * element's attributes rather than matched as child tags.
	 */
	public static final String NOTE_ATTRIBUTE_ID = "ID";
	public static final String NOTE_ATTRIBUTE_BASE_LOC = "BaseLoc";
	public static final String NOTE_ATTRIBUTE_FAMILY_NAME = "FamilyName";
	public static final String NOTE_ATTRIBUTE_FONT_NAME = "FontName";
	public static final String NOTE_ATTRIBUTE_SIZE = "Size";
	/**
	 * Element names for page geometry and page lists; the singular and plural pairs below
	 * (Pages/Page, Fonts/Font, DrawParams/DrawParam, MultiMedias/MultiMedia) differ only by their
	 * trailing letters, so a typo can silently match the wrong tag.
	 */
	public static final String NOTE_PAGE_PAGE_AREA = "PageArea";
	public static final String NOTE_PAGE_PHYSICAL_BOX = "PhysicalBox";
	public static final String NOTE_TEMPLATE_PAGE = "TemplatePage";
	public static final String NOTE_PAGES = "Pages";
	public static final String NOTE_PAGE = "Page";
	public static final String NOTE_ANNOTATIONS = "Annotations";
	public static final String NOTE_FONTS = "Fonts";
	public static final String NOTE_FONT = "Font";
	public static final String NOTE_DRAWPARAMS = "DrawParams";
	public static final String NOTE_DRAWPARAM = "DrawParam";
	public static final String NOTE_MULTI_MEDIAS = "MultiMedias";
	public static final String NOTE_MULTI_MEDIA = "MultiMedia";
	public static final String NOTE_MEDIA_FILE = "MediaFile";
	/**
	 * Boundary carries the NOTE_STAMP_ prefix, although its value is the plain tag name Boundary
	 * with no stamp-specific part.
	 */
	public static final String NOTE_STAMP_ANNOT = "StampAnnot";
	public static final String NOTE_STAMP_BOUNDARY = "Boundary";
	public static final String NOTE_CONTENT = "Content";
	public static final String NOTE_AREA = "Area";
	public static final String NOTE_LAYER = "Layer";
	/**
	 * Tag names of content object types (text, path and image objects and page blocks), with
	 * TextCode as a separate tag name listed after them.
	 */
	public static final String NOTE_TEXT_OBJECT = "TextObject";
	public static final String NOTE_PATH_OBJECT = "PathObject";
	public static final String NOTE_IMAGE_OBJECT = "ImageObject";
	public static final String NOTE_PAGE_BLOCK = "PageBlock";
	public static final String NOTE_TEXT_CODE = "TextCode";

	/** OFD 转 HTML SVG最外层标签 **/
	public static final String SVG_XMLNS = " xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";
	/**
	 * SVG 版本
	 */
	public static final String SVG_VERSION = " version=\"1.1\" ";

	/** 模板文字的颜色值 **/
	public static final String TEMPLATE_RGB = "156 82 35";
	/** 模板文字的颜色值 **/
	public static final String TEMPLATE_HEX = "#9C5223";
	/** 真实数据文字的颜色值：黑色 **/
	public static final String BLACK_COLOR_RGB = "0 0 0";
	/** 真实数据文字的颜色值：黑色 **/
	public static final String BLACK_COLOR_HEX = "#000000";
	/** 楷体 **/
	public static final String FONT_NAME_KAITI = "楷体";
	/**
	 * Song typeface name; it pairs with FONT_FAMILY_SONGTI below as FONT_NAME_KAITI pairs with
	 * FONT_FAMILY_KAITI.
	 */
	public static final String FONT_NAME_SONGTI = "宋体";
	/** 默认字体 **/
	public static final String FONT_FAMILY_KAITI = "楷体, KaiTi, Kai, simkai";
	/**
	 * Comma-separated fallback list in CSS font-family form: the Chinese name first, then Latin
	 * spellings.
	 */
	public static final String FONT_FAMILY_SONGTI = "宋体, SimSun, simsun";
	/**
	 * A single lowercase name per typeface, unlike the comma-separated family lists above, so it
	 * suits exact name comparisons rather than font-family output.
	 */
	public static final String FONT_FAMILY_KAITI_PY = "kaiti";
	public static final String FONT_FAMILY_SIMSUN_PY = "simsun";
	/** OFD 保存资源文件路径：文件名(/)结尾 **/
	public static final String RES_DIR = "Res/";
	/** 创建 OFD 文件：默认单位 毫米(mm) **/
	public static final float OFD_DEFAULT_WIDTH = 210;
	/** 创建 OFD 文件：默认单位 毫米(mm) **/
	public static final float OFD_DEFAULT_FIRST_HEIGHT = 140;
	/** 创建 OFD 文件：默认单位 毫米(mm) **/
	public static final float OFD_DEFAULT_OTHER_HEIGHT = 297;
	/** 转换：弧度 → 角度 **/
	public static final double RAD2DEG = 180d / Math.PI;

	/** 10进制 - 转换：图片格式代号 **/
	public static final int IMAGE_TYPE_PNG = 1;
	/** 10进制 - 转换：图片格式代号 **/
	public static final int IMAGE_TYPE_JPEG = 2;
	/** 10进制 - 转换：图片格式代号 **/
	public static final int IMAGE_TYPE_TIFF = 3;
	/** 10进制 - 将所有页转换为图片 **/
	public static final int PAGE_NO_ALL = -1;

	/** 签名验证：证书颁发机构密钥标识符 **/
	public static final String ISSUED_IDENTIFIES = "2.5.29.35";

	/** 下划线宽度索引 **/
	public static final String LINE_WIDTH_PRE = "LINE_WIDTH_";
	/** 下划线颜色索引 **/
	public static final String LINE_COLOR_PRE = "LINE_COLOR_";
	/** 数据类型：XBRL **/
	public static final String FILE_TYPE_XBRL = "xbrl";
	/**
	 * 数据类型：XML
	 */
	public static final String FILE_TYPE_XML = "xml";
	/**
	 * 数据类型：XML标签格式
	 */
	public static final String FILE_TYPE_XML_TAG = "xml_tag";
	/** 返回数据类型:key **/
	public static final String FILE_TYPE_KEY = "file_type";
	/** 线条 - 默认宽度 **/
	public static final float STROKE_WIDTH = 0.25f;

	/** 发票标题 **/
	public static final String INVOICE_DATE = "开票日期：";
	/** 发票标题 **/
	public static final String INVOICE_DATE_TWO = "开票⽇期：";
	/** 发票标题 **/
	public static final String INVOICE_CODE = "发票代码：";
	/** 发票标题 **/
	public static final String INVOICE_NO = "发票号码：";
	/** 发票标题 **/
	public static final String CHECK_CODE = "校验码：";
	/** 发票标题 **/
	public static final String NAME = "名称：";
	/** 发票标题 **/
	public static final String KPR = "开票人：";
	/** 发票标题 **/
	public static final String TAX_NO = "纳税人识别号：";
	/** 发票标题 **/
	public static final String TAX_NO_TWO = "纳税⼈识别号：";
	/** 发票标题 **/
	public static final String TAX_NO_NAME_ONE = "统一社会信用代码/纳税人识别号：";
	/** 发票标题 **/
	public static final String TAX_NO_NAME_TWO = "统⼀社会信⽤代码/纳税⼈识别号：";
	/** 发票标题 **/
	public static final String NA = "纳";
	/** 发票标题 **/
	public static final String SUI = "税";
	/** 发票标题 **/
	public static final String REN = "人";
	/** 发票标题 **/
	public static final String SHI = "识";
	/** 发票标题 **/
	public static final String BIE = "别";
	/** 发票标题 **/
	public static final String FA = "发";
	/** 发票标题 **/
	public static final String KAI = "开";
	/** 发票标题 **/
	public static final String PIAO = "票";
	/** 发票标题 **/
	public static final String RI = "日";
	/** 发票标题 **/
	public static final String QI = "期";
	/** 发票标题 **/
	public static final String HAO = "号";
	/** 发票标题 **/
	public static final String DAI = "代";
	/** 发票标题 **/
	public static final String XIAO = "校";
	/** 发票标题 **/
	public static final String YAN = "验";
	/** 发票标题 **/
	public static final String MA = "码";
	/** 发票标题 **/
	public static final String HE = "合";
	/** 发票标题 **/
	public static final String JI = "计";
	/** 发票标题 **/
	public static final String JSHJ = "价税合计";
	/** 发票标题 **/
	public static final String TAXNO = "统一社会信用代码/纳税人识别号";
	/** 发票标题 **/
	public static final String HJ = "合计";
	/** 发票标题 **/
	public static final String HJ_TWO = "合计";
	/** 发票标题 **/
	public static final String BIG_HJ_TWO = "价税合计（⼤写）";
	/** 发票标题 **/
	public static final String SMALL_HJ_TWO = "（⼩写）";
	/** 金额符号 **/
	public static final String AMOUNT_FLAG_CN = "¥";
	/** 金额符号 **/
	public static final String AMOUNT_FLAG_EN = "￥";
	/** 括号 **/
	public static final String LEFT_BRACKET_CN = "（";
	/** 括号 **/
	public static final String LEFT_BRACKET_EN = "(";
	/** 括号 **/
	public static final String RIGHT_BRACKET_CN = "）";
	/** 括号 **/
	public static final String RIGHT_BRACKET_EN = ")";
	/** 冒号 **/
	public static final String COLON_EN = ":";
	/** 冒号 **/
	public static final String COLON_CN = "：";

	/**
	 * Same value as NOTE_ATTACHMENT, "Attachment/FileLoc"; comparing the two constants with equals
	 * gives true.
	 */
	public static final String NOTE_ATTACHMENT_FILE_LOC = "Attachment/FileLoc";

}
