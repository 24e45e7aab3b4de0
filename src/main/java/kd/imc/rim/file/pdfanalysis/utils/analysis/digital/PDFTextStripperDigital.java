/*
 * Extends PDFBox text extraction so each text run becomes positioned fragments rather than plain
 * text. writeString joins glyphs sharing a font size, line and horizontal run, then stores each
 * fragment in coordinateMap via DigitalPdfUtils.setSortContentData with y tolerance 2. The map is
 * never cleared, so it gathers every run this instance writes; getCoordinateMap rebuilds a new map
 * from it on each call with a wider tolerance.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

/**
 * 用定位模式读取pdf内容
 * 
 */
public class PDFTextStripperDigital extends PDFTextStripper {

	public PDFTextStripperDigital() throws IOException {
	}

	private final Map<BigDecimal, Map<BigDecimal, PdfTextCode>> coordinateMap = new TreeMap<>();

	public Map<BigDecimal, Map<BigDecimal, PdfTextCode>> getCoordinateMap() {
		return sortMap();
	}

	@Override
	protected void writeString(String string, List<TextPosition> textPositions) {
		if (StringUtils.isBlank(string)) {
			return;
		}
		BigDecimal firstX = null;
		BigDecimal firstY = null;
		BigDecimal totalWidth = BigDecimal.ZERO;
		float lastFontSize = 0;
		StringBuilder sb = new StringBuilder();
		// 记录出现倾斜文字的字号，这些字号的文字不参与解析
		Map<Float, String> notNeedMap = new HashMap<>();
		// Any sheared glyph excludes its whole font size, so upright glyphs of that size are
		// skipped too.
		for (TextPosition text : textPositions) {
			float fontSize = text.getFontSizeInPt();
			if (notNeedMap.containsKey(fontSize)) {
				continue;
			}
			Matrix textMatrix = text.getTextMatrix();
			if (textMatrix.getShearX() == 0 && textMatrix.getShearY() == 0) {
				continue;
			}
			notNeedMap.put(fontSize, "");
		}
		for (TextPosition text : textPositions) {
			String content = text.getUnicode().trim();
			if(StringUtils.isBlank(content)) {
				continue;
			}
			float fontSize = text.getFontSizeInPt();
			if (notNeedMap.containsKey(fontSize)) {
				continue;
			}
			// Rounding to whole units lets nearby glyphs share map keys; text under 7pt has 4
			// added to y.
			BigDecimal width = BigDecimal.valueOf(text.getWidthDirAdj()).setScale(0, RoundingMode.HALF_UP);
			BigDecimal x = BigDecimal.valueOf(text.getXDirAdj()).setScale(0, RoundingMode.HALF_UP);
			BigDecimal y = BigDecimal.valueOf(text.getYDirAdj()).setScale(0, RoundingMode.HALF_UP);
			if (fontSize < 7) {
				y = y.add(new BigDecimal("4"));
			}
			if (firstY == null) {
				firstY = y;
				firstX = x; 
			}
			// A glyph joins the fragment when its size is within 0.6 of the last, its y within 3
			// of the fragment's y, and its x within 20 of the fragment's right edge. Example:
			// fragment x=100 width 8, glyph x=109 width 8: |109-108| = 1, so width becomes 117-100
			// = 17.
			if (lastFontSize != 0) {
				if (BigDecimal.valueOf(lastFontSize).subtract(BigDecimal.valueOf(fontSize))
						.abs().compareTo(BigDecimal.valueOf(0.6)) <= 0) {
					if (y == null || firstY == null || x == null || firstX == null) {
						continue;
					}
					if (y.subtract(firstY).abs().compareTo(BigDecimal.valueOf(3)) <= 0
							&& x.subtract(firstX.add(totalWidth)).abs()
									.compareTo(BigDecimal.valueOf(20)) <= 0) {
						totalWidth = x.add(width).subtract(firstX);
						sb.append(content);
						lastFontSize = fontSize;
						continue;
					}
				}
				// On a break, a fragment without the RMB symbol loses 2 from its width and the
				// next starts 2 further right.
				if (!sb.toString().contains(DigitalPdfConstants.RMB_SYMBOL)) {
					totalWidth = totalWidth.subtract(new BigDecimal("2"));
					x = x.add(new BigDecimal("2"));
				}
			}
			if (sb.length() > 0) {
				DigitalPdfUtils.setSortContentData(coordinateMap, firstX, firstY, totalWidth,
						PdfReadUtil.replaceSpecailChar(sb.toString()),2);
			}
			firstY = y;
			firstX = x;
			totalWidth = width;
			sb = new StringBuilder(content);
			lastFontSize = fontSize;
		}
		// Flushes the last fragment; an empty builder is ignored because blank content is skipped.
		DigitalPdfUtils.setSortContentData(coordinateMap, firstX, firstY, totalWidth,
				PdfReadUtil.replaceSpecailChar(sb.toString()),2);
	}

	/**
	 * 以更大的y坐标容差对已合并的文本重新归行
	 */
	private Map<BigDecimal, Map<BigDecimal, PdfTextCode>> sortMap() {
		// Rows are replayed in ascending y with tolerance 5, so rows at 100 and 103 merge into one
		// at y=100; lastWidth is the previous fragment's rounded width per character.
		Map<BigDecimal, Map<BigDecimal, PdfTextCode>> currentMap = new TreeMap<>();
		for (Map.Entry<BigDecimal, Map<BigDecimal, PdfTextCode>> entry : coordinateMap.entrySet()) {
			Map<BigDecimal, PdfTextCode> codeMap = entry.getValue();
			BigDecimal lastWidth = BigDecimal.ZERO;
			for (Map.Entry<BigDecimal, PdfTextCode> xEntry : codeMap.entrySet()) {
				PdfTextCode code = xEntry.getValue();
				String content = code.getContent();
				BigDecimal width = code.getWidth();
				//被合并到发票代码前面的有可能重复出现“发”的内容,跳过这种
				if ("发".equals(content) && width.compareTo(BigDecimal.valueOf(7)) == 0
						&& (lastWidth.compareTo(BigDecimal.valueOf(20)) == 0
								|| lastWidth.compareTo(BigDecimal.ZERO) == 0)) {
					continue;
				}
				lastWidth = width.divide(BigDecimal.valueOf(content.length()), 0, RoundingMode.HALF_UP);
				DigitalPdfUtils.setSortContentData(currentMap,code.getX(),code.getY(),code.getWidth(),code.getContent(),5);
			}
		}
		return currentMap;
	}
}
