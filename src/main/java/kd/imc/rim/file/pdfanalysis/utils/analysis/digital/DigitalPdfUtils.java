/*
 * Static helpers that turn positioned PDF text fragments into invoice fields. setSortContentData
 * files fragments into a row map keyed by y, then by x. getItemHeadList turns a header row into
 * columns whose width field becomes a right boundary. getItemByXList then maps each detail
 * fragment to a column, and setItemModel writes it into a VatInvoiceItem. setModelItemData folds
 * wrapped rows together and stores the items on the VatInvoice; smaller helpers normalise dates,
 * tax rates, spaces and colons.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.imc.rim.file.utils.common.DateUtils;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.commons.lang3.StringUtils;

public class DigitalPdfUtils {

	/**
	 * Null yields null, and any parse or format failure returns the input unchanged, so callers
	 * may receive either form.
	 */
	public static String formatDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			return simpleDateFormat.format(DateUtils.parseDate("yyyy年MM月dd", dateStr));
		} catch (Exception e) {
			return dateStr;
		}
	}

	/**
	 * "13%" becomes 13/100 at scale 6 = 0.130000, stripped to "0.13", while "0%" strips to "0",
	 * which setTaxRate checks for; input without % is returned as is, and a non-numeric value with
	 * % throws NumberFormatException.
	 */
	public static String getTaxRate(String taxRate) {
		if (taxRate != null && taxRate.contains("%")) {
			String taxRateStr = taxRate.replace("%", "");
			BigDecimal taxRateBig = new BigDecimal(taxRateStr).divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP)
					.stripTrailingZeros();
			taxRate = taxRateBig.toPlainString();
		}
		return taxRate;
	}

	/**
	 * Blank content is ignored. A fragment may join an existing row up to diff units above its y:
	 * with diff 2, a fragment at y=100 goes into row 99 if row 100 is absent and row 99 exists,
	 * and it keeps y=99.
	 */
	public static void setSortContentData(Map<BigDecimal, Map<BigDecimal, PdfTextCode>> contentMap,
			BigDecimal x, BigDecimal y, BigDecimal width, String content,int diff) {
		if (StringUtils.isBlank(content)) {
			return;
		}

		Map<BigDecimal, PdfTextCode> xMap = contentMap.get(y);
		BigDecimal currentY = y;
		for (int i = 1; i <= diff && xMap == null; i++) {
			currentY = y.subtract(new BigDecimal(i));
			xMap = contentMap.get(currentY);
		}

		// A nearby row holding any INFO_KEYS text is not borrowed; the fragment falls back to its
		// own y, which is created if absent, and is used even if that row itself holds such text.
		if (xMap != null) {
			for (Map.Entry<BigDecimal, PdfTextCode> codeEntry : xMap.entrySet()) {
				PdfTextCode code = codeEntry.getValue();
				if (DigitalPdfConstants.INFO_KEYS.contains(code.getContent())) {
					xMap = null;
					break;
				}
			}
		}
		if (xMap == null) {
			currentY = y;
			xMap = contentMap.computeIfAbsent(y, k -> new TreeMap<>());
		}

		// A fragment at an x already present in the row replaces the earlier one.
		xMap.put(x, new PdfTextCode(x, currentY, width, content));
	}

	/**
	 * 组织明细row表头
	 * 
	 * @param xList
	 * @return
	 */
	public static List<PdfTextCode> getItemHeadList(List<PdfTextCode> xList) {
		// Width is rewritten as the column's right boundary: x + width (+ a merged neighbour's
		// width) + 4. Example: a one-character header at x=50 with width 10, merged with a next
		// header of width 20, gets 50+30+4 = 84, and the next header is skipped. Input objects are
		// changed in place.
		List<PdfTextCode> headList = new ArrayList<>(16);
		for (int i = 0; i < xList.size(); i++) {
			PdfTextCode pdfTextCode = xList.get(i);
			BigDecimal xLength = pdfTextCode.getWidth();
			String content = replaceSpaceToEmpty(pdfTextCode.getContent());
			if (content != null && content.length() == 1 && i < xList.size() - 1) {
				// 单字表头与下一个表头合并
				i++;
				PdfTextCode nextPdfTextCode = xList.get(i);
				content = content + replaceSpaceToEmpty(nextPdfTextCode.getContent());
				xLength = xLength.add(nextPdfTextCode.getWidth());
			}
			pdfTextCode.setWidth(xLength.add(pdfTextCode.getX()).add(new BigDecimal("4")));
			pdfTextCode.setContent(content);
			headList.add(pdfTextCode);
		}
		return headList;
	}

	/**
	 * 每行数据的x坐标循环遍历
	 * 
	 * @param xList
	 * @param headList
	 * @param vatFlag
	 * @return VatInvoiceItem
	 */
	public static VatInvoiceItem getItemByXList(List<PdfTextCode> xList, List<PdfTextCode> headList, boolean vatFlag) {
		// Expects headers already passed through getItemHeadList. The first column takes x below
		// its boundary; later columns take x from 3 below the previous header's boundary, skipping
		// to the next column if x+width reaches the next header's x. Example: previous boundary
		// 84, fragment x=85 width 3, next header x=160: 85 >= 81 and 88 < 160, so it lands here.
		// Unmatched fragments are dropped.
		VatInvoiceItem vatInvoiceItem = new VatInvoiceItem();
		for (PdfTextCode pdfTextCode : xList) {
			BigDecimal x = pdfTextCode.getX();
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
				if (!((headPre == null && x.compareTo(head.getWidth()) < 0)
						|| (headPre != null && x.compareTo(headPre.getWidth().subtract(new BigDecimal("3"))) >= 0))) {
					continue;
				}
				if (headNext != null && x.add(pdfTextCode.getWidth()).compareTo(headNext.getX()) >= 0) {
					continue;
				}
				String headContent = head.getContent();
				String content = pdfTextCode.getContent();
				setItemModel(vatInvoiceItem, headContent, content, vatFlag);
				break;
			}
		}
		return vatInvoiceItem;
	}

	private static void setItemModel(VatInvoiceItem vatInvoiceItem, String headContent, String content,
			boolean vatFlag) {
		// Name, spec and unit append, so wrapped fragments concatenate, while numeric columns
		// overwrite, so the last fragment wins; vatFlag lets the goods-name header match by
		// containment.
		content = StrUtil.nullToEmpty(content);
		if (DigitalPdfConstants.GOODS_NAME_COMMENT.equals(headContent) || vatFlag && headContent.contains(DigitalPdfConstants.GOOD_NAME_COMMENT)) {
			vatInvoiceItem.setGoodsName(StrUtil.nullToEmpty(vatInvoiceItem.getGoodsName()) + content);
		} else if (DigitalPdfConstants.SPEC_MODEL_COMMENT.equals(headContent) || headContent.contains(DigitalPdfConstants.HOUSE_CERTIFICATE_NUMBER)
				|| headContent.contains(DigitalPdfConstants.OCCURRED_SITE) || headContent.contains(DigitalPdfConstants.TOLL_SPEC_MODEL)) {
			vatInvoiceItem.setSpecModel(StrUtil.nullToEmpty(vatInvoiceItem.getSpecModel()) + content);
		} else if (headContent.contains(DigitalPdfConstants.UNIT_COMMENT) || headContent.contains(DigitalPdfConstants.OCCURRED_NAME) || headContent.contains(DigitalPdfConstants.TOLL_UNIT)) {
			vatInvoiceItem.setUnit(StrUtil.nullToEmpty(vatInvoiceItem.getUnit()) + content);
		} else if (DigitalPdfConstants.NUM_COMMENT.equals(headContent)) {
			vatInvoiceItem.setNum(content);
		} else if (DigitalPdfConstants.UNIT_PRICE_COMMENT.equals(headContent)) {
			vatInvoiceItem.setUnitPrice(content);
		} else if (headContent.contains(DigitalPdfConstants.TAX_RATE_COMMENT)) {
			setTaxRate(vatInvoiceItem, content);
		} else if (DigitalPdfConstants.DETAIL_AMOUNT_COMMENT.equals(headContent)) {
			vatInvoiceItem.setDetailAmount(content);
		} else if (DigitalPdfConstants.START_DATE.equals(headContent)) {
			vatInvoiceItem.setStartDate(content);
		} else if (DigitalPdfConstants.END_DATE.equals(headContent)) {
			vatInvoiceItem.setEndDate(content);
		} else if (DigitalPdfConstants.TAX_AMOUNT_COMMENT.equals(headContent)) {
			if ("***".equals(content)) {
				content = "0";
			}
			vatInvoiceItem.setTaxAmount(content);
		}
	}

	private static void setTaxRate(VatInvoiceItem vatInvoiceItem, String taxRate) {
		// A recognised zero-rate text sets its flag and rate "0"; a numeric rate converting to "0"
		// gets the ZERO_RATE flag.
		ZeroTaxRateFlagEnum zeroTaxRateFlag = ZeroTaxRateFlagEnum.getZeroTaxRateFlagByMsg(taxRate);
		if (zeroTaxRateFlag != null) {
			vatInvoiceItem.setZeroTaxRateFlag(zeroTaxRateFlag.getValue());
			vatInvoiceItem.setTaxRate("0");
			return;
		}
		String taxRateNum = getTaxRate(taxRate);
		if ("0".equals(taxRateNum)) {
			vatInvoiceItem.setZeroTaxRateFlag(ZeroTaxRateFlagEnum.ZERO_RATE.getValue());
		}
		vatInvoiceItem.setTaxRate(taxRateNum);
	}


	/**
	 * 组织每行model
	 * 
	 * @param vatInvoice
	 * @param itemList
	 */
	public static void setModelItemData(VatInvoice vatInvoice, List<VatInvoiceItem> itemList) {
		// Row i is closed once it and the next row both have a tax amount; otherwise the next
		// row's fields are appended onto it, tax amount replaced rather than appended, and the
		// check repeats. A row wrapped over three lines therefore becomes one item. Empty input
		// stores an empty list.
		List<VatInvoiceItem> finalItemList = new ArrayList<>();
		for (int i = 0; i < itemList.size(); i++) {
			VatInvoiceItem vatInvoiceItem = itemList.get(i);
			while (true) {
				if (i == itemList.size() - 1) {
					String detailAmount = vatInvoiceItem.getDetailAmount();
					//金额带¥符号的末行不作为明细
					if (detailAmount != null && detailAmount.contains(DigitalPdfConstants.RMB_SYMBOL)) {
						break;
					}
					setDiDiItemName(vatInvoiceItem);	
					finalItemList.add(vatInvoiceItem);
					break;
				}
				VatInvoiceItem vatInvoiceItemNext = itemList.get(i + 1);
				// 本行和下一行都有税额则本行完整，否则把下一行合并到本行
				if (vatInvoiceItemNext.getTaxAmount() != null && vatInvoiceItem.getTaxAmount() != null) {
					setDiDiItemName(vatInvoiceItem);
					finalItemList.add(vatInvoiceItem);
					break;
				} else {
					if (vatInvoiceItemNext.getGoodsName() != null) {
						vatInvoiceItem.setGoodsName(
								StringUtils.stripToEmpty(vatInvoiceItem.getGoodsName()) + vatInvoiceItemNext.getGoodsName());
					}
					if (vatInvoiceItemNext.getSpecModel() != null) {
						vatInvoiceItem.setSpecModel(
								StringUtils.stripToEmpty(vatInvoiceItem.getSpecModel()) + vatInvoiceItemNext.getSpecModel());
					}
					if (vatInvoiceItemNext.getUnit() != null) {
						vatInvoiceItem
								.setUnit(StringUtils.stripToEmpty(vatInvoiceItem.getUnit()) + vatInvoiceItemNext.getUnit());
					}
					if (vatInvoiceItemNext.getNum() != null) {
						vatInvoiceItem.setNum(StringUtils.stripToEmpty(vatInvoiceItem.getNum()) + vatInvoiceItemNext.getNum());
					}
					if (vatInvoiceItemNext.getUnitPrice() != null) {
						vatInvoiceItem.setUnitPrice(
								StringUtils.stripToEmpty(vatInvoiceItem.getUnitPrice()) + vatInvoiceItemNext.getUnitPrice());
					}
					if (vatInvoiceItemNext.getDetailAmount() != null) {
						vatInvoiceItem.setDetailAmount(
								StringUtils.stripToEmpty(vatInvoiceItem.getDetailAmount()) + vatInvoiceItemNext.getDetailAmount());
					}
					if (vatInvoiceItemNext.getTaxRate() != null) {
						vatInvoiceItem.setTaxRate(
								StringUtils.stripToEmpty(vatInvoiceItem.getTaxRate()) + vatInvoiceItemNext.getTaxRate());
					}
					if (vatInvoiceItemNext.getTaxAmount() != null) {
						vatInvoiceItem.setTaxAmount(vatInvoiceItemNext.getTaxAmount());
					}
				}
				// Advancing i here consumes the merged row so the outer loop never revisits it.
				i++;
			}
		}
		vatInvoice.setItem(finalItemList);
	}
	
	/**
	 * 滴滴电子发票中缺字的货物名称 *运输服*客运服费 修正为 *运输服务*客运服务费
	 * @param vatInvoiceItem
	 */
	private static void setDiDiItemName(VatInvoiceItem vatInvoiceItem) {
		String goodsName = vatInvoiceItem.getGoodsName();
		if (goodsName != null) {
			goodsName = goodsName
					.replace("*运输服*客运服费", "*运输服务*客运服务费");
			vatInvoiceItem.setGoodsName(goodsName);
		}
	}

	public static String replaceSpaceToEmpty(String text) {
		if (text != null) {
			// Only the ASCII space is removed; other whitespace stays.
			text = text.replace(" ", "");
		}
		return text;
	}

	public static String execColon(String text) {
		if (text != null) {
			text = text.replace(DigitalPdfConstants.CN_COLON, DigitalPdfConstants.EN_COLON);
		}
		return text;
	}
}
