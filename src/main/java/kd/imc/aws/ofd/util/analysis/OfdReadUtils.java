/*
 * Turns an OFD invoice file into a JSON result. It renders the file to SVG and rebuilds the text
 * layout from glyph coordinates, then detects the document type and hands every page to a reader
 * for that type. firstSort builds a map of rows keyed by rounded y, each holding cells keyed by
 * rounded x. secondSort then merges neighbouring glyphs into cells by their horizontal gaps, and
 * getInvoiceType scans those cells. getDataJsonByList gives readers the full text plus a map of
 * labelled regions. All helpers are static and change the maps they are given in place, with
 * setSortContentData as the shared merge step.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * ofd文件解析工具类
 */

public class OfdReadUtils {

	/**
	 * Only the first page decides the document type, and the chosen reader then gets every page.
	 * Any exception, such as a malformed coordinate or a missing attribute in the SVG, comes back
	 * as a JSON result with type "-1" and the exception message under "error".
	 */
	public static JSONObject readData(byte[] fileBytes){
		//获取解析完的xml
		String type = "-1";
		try {
			String svgStr = OfdConvertUtil.ofdToSvgStr(fileBytes, false, -1);
			Document documents = DocumentHelper.parseText(svgStr);
			//每一页的svg
			List<Element> svgList = documents.getRootElement().elements("svg");
			// If the SVG root holds no page elements, processing stops here before any sorting.
			if (svgList == null || svgList.isEmpty()) {
				return getReturnJson("-1",
						ResManager.loadKDString("当前文件不支持解析。", "OfdReadUtils_0", "imc-rim-file", new Object[0]),
						ResManager.loadKDString("当前文件不支持解析", "OfdReadUtils_1", "imc-rim-file", new Object[0]),
						null);
			}
			// 第一页
			Element firstPageEle = svgList.get(0);
			// 第一次排序
			Map<BigDecimal, Map<BigDecimal, TextCode>> coordinateMap = firstSort(firstPageEle);
			//第二次排序
			Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = secondSort(coordinateMap);
			//数电普票、数电专票、铁路票、机票
			InvoiceTypeEnum invoiceTypeEnum = getInvoiceType(secondSortMap);
			if (invoiceTypeEnum == null) {
				return getReturnJson(type,
						ResManager.loadKDString("当前类型的文件不支持解析。", "OfdReadUtils_2",
								"imc-rim-file", new Object[0]),
						ResManager.loadKDString("当前类型的文件不支持解析", "OfdReadUtils_3", "imc-rim-file",
								new Object[0]),
						null);
			}
			IOfdRead ofdReadByType = getOfdReadByType(invoiceTypeEnum);
			return ofdReadByType.readData(svgList, invoiceTypeEnum);
		} catch (Exception e) {
			return getReturnJson(type, null,
					String.format(ResManager.loadKDString("文件解析出错%1$s", "OfdReadUtils_4", "imc-rim-file", new Object[0]),
							e.getMessage()),
					null);
		}

	}

	/**
	 * The digital ordinary and digital special types share one reader, and the digital air
	 * itinerary and train types each get their own. Every other recognised type falls through to
	 * the VAT reader.
	 */
	private static IOfdRead getOfdReadByType(InvoiceTypeEnum invoiceTypeEnum) {
		// 普票, 专票
		if ((InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY == invoiceTypeEnum)
				|| (InvoiceTypeEnum.DIGITAL_ELE_INVOICE_SPECIAL == invoiceTypeEnum)) {
			return new DigitalInvoiceRead();
		} else if (InvoiceTypeEnum.DIGITAL_ELE_AIR_TRANSPORT_TICKET_ITINERARY == invoiceTypeEnum) {
			// 数电航空行程单
			return new AirEleTicketOfdRead();
		} else if (InvoiceTypeEnum.DIGITAL_ELE_TRAIN_INVOICE == invoiceTypeEnum) {
			return new TrainEleTicketOfdRead();
		}
		return new VatInvoiceRead();
	}

	/**
	 * 第二次排序
	 *
	 * @param firstSortMap 第一次排序结果
	 * @return Map<纵坐标，Map<横坐标，TextCode>>
	 */
	public static Map<BigDecimal, Map<BigDecimal, TextCode>> secondSort(Map<BigDecimal, Map<BigDecimal, TextCode>> firstSortMap) {
		Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = new TreeMap<>();
		// Rows come in the first map's iteration order. Inner maps are TreeMaps, so each row's
		// glyphs are walked left to right by x.
		for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> firstMapEntry : firstSortMap.entrySet()) {
			//一行数据
			BigDecimal yKey = firstMapEntry.getKey();
			Map<BigDecimal, TextCode> xMap = firstMapEntry.getValue();
			// 上一个内容
			String everyContent = "";
			// xFirst is where the current cell began, and lastX and lastWidth describe the
			// previous glyph. A totalWidth of zero marks a cell with nothing in it yet.
			BigDecimal xFirst = BigDecimal.ZERO;
			BigDecimal lastX = BigDecimal.ZERO;
			BigDecimal lastWidth = BigDecimal.ZERO;
			BigDecimal totalWidth = BigDecimal.ZERO;
			for (Map.Entry<BigDecimal, TextCode> xMapEntry : xMap.entrySet()) {
				// 位置x
				BigDecimal xKey = xMapEntry.getKey();
				TextCode pdfTextCode = xMapEntry.getValue();
				//text总宽度
				BigDecimal width = pdfTextCode.getWidth().add(BigDecimal.ONE);
				String content = pdfTextCode.getContent();
				// This glyph is dropped, not appended, when the cell so far ends with that phrase.
				if ("发".equals(content) && everyContent.endsWith("增值税电子")) {
					continue;
				}
				//总宽度为0，初始化位置
				if (totalWidth.compareTo(BigDecimal.ZERO) == 0) {
					xFirst = xKey;
				}
				//结尾为冒号，5个宽度，否则为0.5个宽度
				BigDecimal diffBig;
				// After a colon, a gap of up to 5 units still keeps the next glyph in the same
				// cell; otherwise only 0.5 is allowed.
				if (everyContent.endsWith(DigitalPdfConstants.EN_COLON) || everyContent.endsWith(DigitalPdfConstants.CN_COLON)) {
					diffBig = new BigDecimal("5");
				} else {
					diffBig = new BigDecimal("0.5");
				}
				// The first glyph of a row never splits a cell, because lastX is still zero. A
				// glyph sitting at x zero also turns the test off for the glyph after it.
				if (lastX.compareTo(BigDecimal.ZERO) != 0) {
					//null或加上上一个宽度<下一个字符x坐标 增加一个单元格
					if ((lastX.add(lastWidth).add(diffBig).compareTo(xKey)) < 0) {
						//外边的方法合并每个单元格里的所有text
						setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
						everyContent = "";
						totalWidth = BigDecimal.ZERO;
						xFirst = xKey;
					}
				}
				//同单元格内容合成一行
				everyContent = everyContent + content;
				totalWidth = totalWidth.add(width);
				lastX = xKey;
				lastWidth = width;
			}
			//最后一个记录
			if (StringUtils.isNotBlank(everyContent)) {
				// Stores the last open cell of the row; a blank cell is not stored.
				setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
			}
		}
		return secondSortMap;
	}

	/**
	 * Returns the first cell, in row then column order, whose whole content resolves through
	 * InvoiceTypeEnum.getByDesc; null means no cell matched.
	 */
	private static InvoiceTypeEnum getInvoiceType(Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap) {
		for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> secondSortEntity : secondSortMap.entrySet()) {
			Map<BigDecimal, TextCode> codeMap = secondSortEntity.getValue();
			for (Map.Entry<BigDecimal, TextCode> codeEntry : codeMap.entrySet()) {
				String content = codeEntry.getValue().getContent();
				//全局唯一
				InvoiceTypeEnum typeEnum = InvoiceTypeEnum.getByDesc(content);
				if (typeEnum != null) {
					return typeEnum;
				}
			}
		}
		return null;
	}


	/**
	 * 根据抽字结果List获取 allText，specialMap
	 *
	 * @param contentList
	 * @return com.alibaba.fastjson.JSONObject
	 */
	public static JSONObject getDataJsonByList(List<List<TextCode>> contentList) {
		// "allText" holds each row's cell texts joined, with rows separated by CRLF. "specialMap"
		// starts from getSpecialMap's column scan. It is then topped up with putIfAbsent from
		// single markers and whole-line matches, so entries already present are never replaced
		// here.
		JSONObject dataJson = new JSONObject();
		Map<String, TextCode> specialMap = getSpecialMap(contentList);
		StringBuilder sb = new StringBuilder();
		contentList.forEach(list -> {
			BigDecimal x = BigDecimal.ZERO;
			BigDecimal y = BigDecimal.ZERO;
			BigDecimal width = BigDecimal.ZERO;

			StringBuilder lineStr = new StringBuilder();
			for (TextCode code : list) {
				// x and y come from the first cell with a nonzero x and mark where the line
				// starts.
				if (x.compareTo(BigDecimal.ZERO) == 0) {
					x = code.getX();
					y = code.getY();
				}
				String specialCode = null;
				String content = code.getContent();
				BigDecimal currentX = code.getX();
				// The first marker only counts right of x 300, and the buyer marker only left of x
				// 60. The seller marker counts at any x.
				if ("密".equals(content) || content.contains("密码区")) {
					if (currentX.compareTo(new BigDecimal("300")) > 0) {
						specialCode = SpecialCodeEnum.CODE_AREA.getCode();
					}
				} else if ("购".equals(content)) {
					if (currentX.compareTo(new BigDecimal("60")) < 0) {
						specialCode = SpecialCodeEnum.BUYER_INFO.getCode();
					}
				} else if ("销".equals(content)) {
					specialCode = SpecialCodeEnum.SALER_INFO.getCode();
				}
				if (specialCode != null) {
					// At this point width still holds the extent up to the previous cell, which is
					// zero for the first cell of the line.
					specialMap.putIfAbsent(specialCode, new TextCode(code.getX(), code.getY(), width, content));
				}
				// Running extent from the line start to this cell's right edge. For example, a
				// line starting at 50 with a cell at 120 that is 30 wide gives 100.
				width = code.getX().add(code.getWidth()).subtract(x);
				// Once a line begins with the combined-total label, each later cell gets a ¥
				// prefix unless it already starts with one.
				if (lineStr.toString().startsWith(SpecialCodeEnum.COMBINE_TOTAL.getDesc()) && !content.startsWith("¥")) {
					content = "¥" + content;
				}
				lineStr.append(content);
			}
			// The whole line is then matched as one string against the special descriptions.
			setSpecialMap(specialMap, lineStr.toString(), x, y, width);
			sb.append(lineStr).append("\r\n");
		});
		dataJson.put("allText", sb.toString());
		dataJson.put("specialMap", specialMap);
		return dataJson;
	}

	/**
	 * 获取上方key特殊内容
	 *
	 * @param contentList
	 * @return java.util.Map<java.lang.String, kd.imc.aws.ofd.util.model.TextCode>
	 */
	private static Map<String, TextCode> getSpecialMap(List<List<TextCode>> contentList) {
		// 所有特殊区域内容
		Map<String, TextCode> specialMap = new HashMap<>();
		// Key cells are grouped into columns keyed by x, in ascending order. Within a column,
		// cells keep the order they were added. A column is cut into separate groups wherever
		// consecutive cells are more than 50 units apart in y. Each group's joined text is then
		// matched by prefix, and the group's first cell is recorded.
		Map<BigDecimal, List<TextCode>> xCodeMap = new TreeMap<>();
		contentList.forEach(codeList ->
				codeList.forEach(code -> {
					String content = code.getContent();
					// 合并信息需要使用第一个全部text信息,冗余一些内容
					if (DigitalPdfConstants.SPECIAL_KEYS.contains(content) || DigitalPdfConstants.SPECIAL_STR_KEYS.contains(content)) {
						setXcodeMap(xCodeMap, code);
					}
				}));
		for (Map.Entry<BigDecimal, List<TextCode>> listEntry : xCodeMap.entrySet()) {
			StringBuilder contentBuilder = new StringBuilder();
			BigDecimal lastY = BigDecimal.ZERO;
			List<TextCode> currentList = listEntry.getValue();
			TextCode firstCode = currentList.get(0);
			for (TextCode textCode : currentList) {
				// While lastY is zero we are at the first cell of a column, which never starts a
				// new group.
				if (lastY.compareTo(BigDecimal.ZERO) != 0) {
					// Example: cells at y 100, 130 and 200 split into two groups between 130 and
					// 200, because 70 exceeds 50.
					if (lastY.subtract(textCode.getY()).abs().compareTo(new BigDecimal("50")) > 0) {
						setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
						contentBuilder = new StringBuilder();
						firstCode = textCode;
					}
				}
				contentBuilder.append(textCode.getContent());
				lastY = textCode.getY();
			}
			//最后一个
			setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
		}

		return specialMap;
	}

	/**
	 * Tries SPECIAL_ENUMS in their listed order and stores only the first description that
	 * prefixes the content. Unlike the five-argument overload this uses put, so a later group with
	 * the same prefix replaces an earlier one.
	 */
	private static void setSpecialMap(Map<String, TextCode> specialMap, String content, TextCode code) {
		// 具体每部分内容
		for (SpecialCodeEnum specialCodeEnum : DigitalPdfConstants.SPECIAL_ENUMS) {
			if (content.startsWith(specialCodeEnum.getDesc())) {
				specialMap.put(specialCodeEnum.getCode(), code);
				break;
			}
		}
	}

	/**
	 * Snaps a cell to an existing column key within 5 units, trying x+i before x-i for i from 0 to
	 * 5. The nearest key wins, and at equal distance the larger key wins. Example: with key 120
	 * present, a cell at 123 tries 126 and then 120 at i=3, so it is appended under 120. With no
	 * key in range, a new column starts at the cell's own x.
	 */
	private static void setXcodeMap(Map<BigDecimal, List<TextCode>> xCodeMap, TextCode code) {
		BigDecimal x = code.getX();
		List<TextCode> list = null;
		for (int i = 0; i < 6; i++) {
			list = xCodeMap.get(x.add(new BigDecimal(i)));
			if (list != null) {
				x = x.add(new BigDecimal(i));
				break;
			}
			list = xCodeMap.get(x.subtract(new BigDecimal(i)));
			if (list != null) {
				x = x.subtract(new BigDecimal(i));
				break;
			}
		}
		if (list == null) {
			list = new ArrayList<>();
		}
		list.add(code);
		// When a key was found, this puts the same list object back under that key.
		xCodeMap.put(x, list);
	}

	/**
	 * 存放部分重要内容
	 *
	 * @param specialMap 目标对象
	 * @param content    字符串内容
	 * @param x          位置x
	 * @param y          位置y
	 * @param width      宽度
	 */
	public static void setSpecialMap(Map<String, TextCode> specialMap, String content, BigDecimal x, BigDecimal y, BigDecimal width) {
		// Blank content stores nothing.
		if (StringUtils.isBlank(content)) {
			return;
		}
		// The whole content string is resolved through SpecialCodeEnum.getByDesc.
		SpecialCodeEnum specialCode = SpecialCodeEnum.getByDesc(content);
		if (specialCode != null) {
			TextCode pdfTextCode = new TextCode(x, y, width, content);
			String code = specialCode.getCode();
			// Generic bank account lines are assigned in order of arrival. The first becomes the
			// buyer's account and the next the seller's. Because putIfAbsent is used, any further
			// one is discarded.
			if (SpecialCodeEnum.BANK_ACCOUNT == specialCode) {
				if (!specialMap.containsKey(SpecialCodeEnum.BUYER_ACCOUNT.getCode())) {
					code = SpecialCodeEnum.BUYER_ACCOUNT.getCode();
				} else {
					code = SpecialCodeEnum.SALER_ACCOUNT.getCode();
				}
			}
			specialMap.putIfAbsent(code, pdfTextCode);
		}
	}

	/**
	 * 按位置信息合并同行内容
	 *
	 * @param contentMap 解析内容
	 * @param x          x轴
	 * @param y          y轴
	 * @param width      宽度
	 * @param content    内容
	 * @param diff       y轴向上查找的范围，为2时只合并x相同的内容
	 */
	public static void setSortContentData(Map<BigDecimal, Map<BigDecimal, TextCode>> contentMap, BigDecimal x, BigDecimal y, BigDecimal width, String content, int diff) {
		if (StringUtils.isBlank(content)) {
			return;
		}
		Map<BigDecimal, TextCode> xMap = contentMap.get(y);
		BigDecimal currentY = y;
		int i = 1;
		// Row lookup falls back to rows up to diff units above, trying y-1, then y-2, and so on.
		// Example with diff 5, y 205 and only row 203 present: 204 misses, then 203 is found and
		// the cell joins row 203 with y 203. BigDecimal keys in a TreeMap compare by value, so 203
		// and 203.0 hit the same row.
		while (i <= diff && xMap == null) {
			currentY = y.subtract(new BigDecimal(i));
			xMap = contentMap.get(currentY);
			i++;
		}
		if (xMap != null) {
			// An existing cell at exactly the same x absorbs the new text and width. When diff is
			// 2, this is the only kind of merge.
			if (xMap.containsKey(x)) {
				TextCode code = xMap.get(x);
				code.setWidth(code.getWidth().add(width));
				code.setContent(code.getContent() + content);
				return;
			} else if (diff != 2) {
				for (Map.Entry<BigDecimal, TextCode> codeEntry : xMap.entrySet()) {
					TextCode code = codeEntry.getValue();

					BigDecimal widthPre = code.getWidth();
					BigDecimal subtractDiff = new BigDecimal("0.5");
					int contentLength = code.getContent().length();
					// The gap tolerance depends on the existing cell's average width per
					// character. Width 24 over 2 characters rounds to 12, which reaches 11 and
					// allows a 3-unit gap. Width 10 over 2 gives 5, which allows only 0.5.
					if (widthPre.divide(new BigDecimal(contentLength), 0, RoundingMode.HALF_UP).compareTo(new BigDecimal("11")) >= 0) {
						subtractDiff = new BigDecimal("3");
					}
					BigDecimal xPre = code.getX();
					BigDecimal length = xPre.add(widthPre);
					// Merges when the new cell starts at the same x, or starts within the
					// tolerance of the existing cell's right edge.
					if (xPre.compareTo(x) == 0 || x.subtract(length).abs().compareTo(subtractDiff) < 0) {
						code.setWidth(widthPre.add(width));
						code.setContent(code.getContent() + content);
						return;
					} else if (DigitalPdfConstants.INFO_KEYS.contains(code.getContent())) {
						xMap = null;
						break;
					}
				}
			}

		}
		//什么都没匹配到
		if (xMap == null) {
			currentY = y;
			//同y轴第一次记录
			xMap = contentMap.computeIfAbsent(y, k -> new TreeMap<>());
		}
		// When a row was found and kept, the cell joins it and takes that row's y.
		xMap.put(x, new TextCode(x, currentY, width, content));

	}

	/**
	 * 根据map转list
	 *
	 * @param secondSortMap
	 * @return java.util.List<java.util.List<kd.imc.aws.ofd.util.model.TextCode>>
	 */
	public static List<List<TextCode>> getListByMap(Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap) {
		// Flattens the map into lists of cells, keeping its row order and each row's x order.
		List<List<TextCode>> list = new ArrayList<>(secondSortMap.size());
		for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> secondSortEntry : secondSortMap.entrySet()) {
			Map<BigDecimal, TextCode> xMap = secondSortEntry.getValue();
			List<TextCode> xList = new ArrayList<>(xMap.size());
			for (Map.Entry<BigDecimal, TextCode> xMapEntry : xMap.entrySet()) {
				xList.add(xMapEntry.getValue());
			}
			list.add(xList);
		}
		return list;
	}

	/**
	 * 解析后信息根据map转list（前端需要）
	 *
	 * @param pageEle
	 * @return java.util.List<java.util.List<kd.imc.aws.ofd.util.model.TextCode>>
	 */
	public static List<List<TextCode>> getListByMap(Element pageEle) {
		// Uses the same layout pipeline that readData applies to the first page.
		Map<BigDecimal, Map<BigDecimal, TextCode>> coordinateMap = firstSort(pageEle);
		Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = secondSort(coordinateMap);
		//转list
		return getListByMap(secondSortMap);
	}

	/**
	 * 替换特殊字符
	 *
	 * @param text
	 * @return java.lang.String
	 */
	public static String replaceSpecailChar(String text) {
		// Null or blank text is returned unchanged. replaceAll takes a regex, and each pattern
		// here is a single literal character.
		if (StringUtils.isBlank(text)) {
			return text;
		}
		//空格，全角空格
		text = text.replaceAll(" ", "")
				.replaceAll("\u3000", "")
				//全角括号
				.replaceAll("（", "(")
				.replaceAll("）", ")")
				.replaceAll("：", ":")
				.replaceAll(" ", "");
		// Then applies the mapping shared with callers that must keep spaces.
		text = replaceSpecailCharNoBlank(text);
		return text;
	}

	/**
	 * 暂时还需要原样输出空格，私有符号空格等调用这个
	 *
	 * @param text
	 * @return java.lang.String
	 */
	public static String replaceSpecailCharNoBlank(String text) {
		// Null or blank text is returned unchanged. Spaces are kept and only non-breaking spaces
		// are removed; each listed code point is replaced by the character written beside it.
		if (StringUtils.isBlank(text)) {
			return text;
		}
		//￥ 人民币
		text = text.replaceAll("\uffe5", "¥")
				//不间断空格
				.replaceAll("\u00a0", "")
				//专用符号替换 *,人,日,目,金,小,方,信
				.replaceAll("\uff0a", "*")
				.replaceAll("\u2f08", "人").replaceAll("\u2f47", "日")
				.replaceAll("\u2f6c", "目").replaceAll("\u2fa6", "金")
				.replaceAll("\u2f29", "小").replaceAll("\u2f45", "方")
				//使用文泉驿正
				.replaceAll("\u4fe1", "信")
				//大角车门广户行工里高黄用龙石白支田水民赤金虎鼎马青心羊
				.replaceAll("\u2f24", "大")
				.replaceAll("\u2ec6", "角").replaceAll("\u2ecb", "车").replaceAll("\u2ed4", "门").replaceAll("\u2f34", "广")
				.replaceAll("\u2f3e", "户").replaceAll("\u2f8f", "行").replaceAll("\u2f2f", "工").replaceAll("\u2fa5", "里")
				.replaceAll("\u2fbc", "高").replaceAll("\u2ee9", "黄").replaceAll("\u2f64", "用").replaceAll("\u2ef0", "龙")
				.replaceAll("\u2f6f", "石").replaceAll("\u2f69", "白").replaceAll("\u2f40", "支").replaceAll("\u2f65", "田")
				.replaceAll("\u2f54", "水").replaceAll("\u2ea0", "民").replaceAll("\u2f9a", "赤").replaceAll("\u2fa6", "金")
				.replaceAll("\u2ec1", "虎").replaceAll("\u2fcd", "鼎").replaceAll("\u2ee2", "马").replaceAll("\u2ed8", "青")
				.replaceAll("\u2f3c", "心").replaceAll("\u2f7a", "羊");
		return text;
	}

	/**
	 * desc 第一次排序，返回Map<纵坐标，Map<横坐标，TextCode>>
	 *
	 * @param svgEle
	 * @return java.util.Map<java.math.BigDecimal, java.util.Map<java.math.BigDecimal, kd.imc.aws.ofd.util.model.TextCode>>
	 */
	public static Map<BigDecimal, Map<BigDecimal, TextCode>> firstSort(Element svgEle) {
		// Both the row map and each row's cell map are TreeMaps, but cells arrive in element
		// order, so rows can be inserted out of y order.
		Map<BigDecimal, Map<BigDecimal, TextCode>> map = new TreeMap<>();
		List<Element> elements = svgEle.elements("text");
		for (Element element : elements) {
			BigDecimal lastX = BigDecimal.ZERO;
			String text = element.getText();
			List<Element> tspanList = element.elements("tspan");
			boolean firstFlag = true;
			// Elements without tspans are stored from their own text with zero width, so
			// setContentData estimates their width from the font size.
			if (tspanList != null && !tspanList.isEmpty()) {
				for (int i = 0; i < tspanList.size(); i++) {
					Element tspan = tspanList.get(i);

					BigDecimal currentX = new BigDecimal(tspan.attributeValue("x").replace("mm", ""));
					// 有一些文件中间或末尾会有个单独空格（苹果公式），前面text header字符，后面空格，单独tspan
					if (i == 0) {
						// Example: font-size 3.5 with the first two tspans at 10 and 13.2 gives a
						// gap of 3.2, within 2 of 3.5. Both texts become one cell 3.2 wide, and
						// the second tspan is skipped.
						BigDecimal fontSize = new BigDecimal(element.attributeValue("font-size").replace("mm", ""));
						if (tspanList.size() > 1) {
							Element nextTspan = tspanList.get(1);

							BigDecimal nextX = new BigDecimal(nextTspan.attributeValue("x").replace("mm", ""));
							BigDecimal thisWidth = nextX.subtract(currentX);
							// 合并间隔范围2
							if (thisWidth.subtract(fontSize).abs().compareTo(new BigDecimal("2")) <= 0) {
								//设置属性,最后lastX为nextX
								firstFlag = false;
								setContentData(map, element, thisWidth, currentX, tspan.getText() + nextTspan.getText());
								lastX = nextX;
								//下轮循环跳过
								i++;
								continue;
							}
						}
					}
					BigDecimal currentWidth = BigDecimal.ZERO;
					// The first stored tspan gets zero width and therefore an estimated width.
					// Later tspans get the distance from the previous tspan's x, unless their own
					// x is zero.
					if (!firstFlag && currentX.compareTo(BigDecimal.ZERO) != 0) {
						currentWidth = currentX.subtract(lastX);
					}
					firstFlag = false;
					// setContentData places every call at the element's own x and y attributes.
					// The tspans of one element therefore land on the same x, and
					// setSortContentData appends them into one cell with summed widths.
					setContentData(map, element, currentWidth, currentX, tspan.getText());
					lastX = currentX;
				}
			} else {
				setContentData(map, element, BigDecimal.ZERO, lastX, text);
			}
		}
		// Rebuilt in ascending y order so that rows close together merge.
		return sortMap(map);
	}

	/**
	 * Attribute values are parsed after removing "mm". A missing or non-numeric value throws, and
	 * readData turns that into an error result.
	 */
	private static void setContentData(Map<BigDecimal, Map<BigDecimal, TextCode>> map, Element element, BigDecimal currentWidth, BigDecimal lastX, String text) {
		BigDecimal x = new BigDecimal(element.attributeValue("x").replace("mm", ""));
		BigDecimal y = new BigDecimal(element.attributeValue("y").replace("mm", ""));
		BigDecimal fontSize = new BigDecimal(element.attributeValue("font-size").replace("mm", ""));
		String transform = element.attributeValue("transform");
		// The transform is read as six space-separated numbers, and e and f go through pxToMm
		// before being added.
		if (StringUtils.isNotEmpty(transform) && transform.contains("matrix")) {
			transform = transform.replace("matrix(", "").replace(")", "");
			String[] ctmStrArr = transform.split(" ");

			BigDecimal a = new BigDecimal(ctmStrArr[0]);
			BigDecimal b = new BigDecimal(ctmStrArr[1]);
			BigDecimal c = new BigDecimal(ctmStrArr[2]);
			BigDecimal d = new BigDecimal(ctmStrArr[3]);
			BigDecimal e = pxToMm(new BigDecimal(ctmStrArr[4]));
			BigDecimal f = pxToMm(new BigDecimal(ctmStrArr[5]));
			//斜体暂时不管
			if (b.compareTo(BigDecimal.ZERO) != 0 || c.compareTo(BigDecimal.ZERO) != 0) {
				return;
			} else {
				//一般只有缩放和字体大小10和原块不一样，但余量不是特别大，缩放和位移6位精确度
				x = (a.multiply(x)).add(e).setScale(6, RoundingMode.HALF_UP);
				y = (d.multiply(y)).add(f).setScale(6, RoundingMode.HALF_UP);
				fontSize = a.multiply(fontSize);
				// After a transform, the width is always re-estimated from the scaled font size.
				currentWidth = BigDecimal.ZERO;
			}
		}
		// Coordinates are converted at 72 units per 25.4 and rounded to whole units, so 25.4
		// becomes 72 and nearby glyphs share keys.
		y = mmToPx(y).setScale(0, RoundingMode.HALF_UP);
		x = mmToPx(x).setScale(0, RoundingMode.HALF_UP);
		BigDecimal width;
		if (currentWidth.compareTo(BigDecimal.ZERO) == 0) {
			// 半个字宽， 一个中文宽度算一个字符宽度，这里得改大
			boolean containChinese = StrUtil.isContainChinese(text);
			if (!containChinese) {
				fontSize = fontSize.divide(new BigDecimal("2"), 6, RoundingMode.HALF_UP);
			}
			width = mmToPx(fontSize).multiply(new BigDecimal(text.length())).setScale(2, RoundingMode.HALF_UP);

		} else {
			width = mmToPx(currentWidth).setScale(2, RoundingMode.HALF_UP);
		}

		// Stored with diff 2, so only cells at exactly the same x merge, and rows up to 2 units
		// above are reused.
		setSortContentData(map, x, y, width, replaceSpecailChar(text), 2);
	}

	/**
	 * map 重新按位置合并排序
	 *
	 * @param map 待排序内容
	 * @return 排序后的内容
	 */
	private static Map<BigDecimal, Map<BigDecimal, TextCode>> sortMap(Map<BigDecimal, Map<BigDecimal, TextCode>> map) {
		// Re-inserting in ascending y lets each row find the rows already placed above it.
		// Example: a row at 102 joins one at 100. A row at 103 then checks 102 and 101, finds
		// neither because 102 was merged away, and keeps its own row.
		Map<BigDecimal, Map<BigDecimal, TextCode>> currentMap = new TreeMap<>();
		for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> entry : map.entrySet()) {
			Map<BigDecimal, TextCode> codeMap = entry.getValue();
			for (Map.Entry<BigDecimal, TextCode> xEntry : codeMap.entrySet()) {
				TextCode code = xEntry.getValue();
				setSortContentData(currentMap, code.getX(), code.getY(), code.getWidth(), code.getContent(), 2);
			}
		}
		return currentMap;
	}


	/**
	 * Converts at 96 units per 25.4 with six decimals, so 96 becomes 25.4.
	 */
	private static BigDecimal pxToMm(BigDecimal value) {
		return value.multiply(new BigDecimal("25.4")).divide(new BigDecimal("96"), 6, RoundingMode.HALF_UP);
	}

	/**
	 * Converts at 72 units per 25.4 with six decimals.
	 */
	private static BigDecimal mmToPx(BigDecimal value) {
		return value.multiply(new BigDecimal("72")).divide(new BigDecimal("25.4"), 6, RoundingMode.HALF_UP);
	}

	/**
	 * Types "1" and "2" replace any given description with a localized label, while other types
	 * such as "-1" keep the caller's description. data is stored under "invoice".
	 */
	public static JSONObject getReturnJson(String type, String description, String error, Object data) {
		if ("1".equals(type)) {
			description = ResManager.loadKDString("非数电票", "OfdReadUtils_5", "imc-rim-file", new Object[0]);
		} else if ("2".equals(type)) {
			description = ResManager.loadKDString("数电票", "OfdReadUtils_6", "imc-rim-file", new Object[0]);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("description", description);
		jsonObject.put("error", error);
		jsonObject.put("invoice", data);
		return jsonObject;
	}

}
