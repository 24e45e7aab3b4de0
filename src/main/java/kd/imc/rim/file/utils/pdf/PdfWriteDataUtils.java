/*
 * Draws SVG-style text elements onto a PDF content layer with OpenPDF. The public setTextValue
 * reads position, spacing, transform, font and colour attributes from a dom4j element and picks a
 * font through getFontByName. It passes each text run to the private setTextValue, which writes
 * the run whole or one character at a time through writePdfData. Y values are flipped as height
 * minus the attribute value, so callers pass the page height in the same units. writePdfData wraps
 * every draw in saveState/restoreState, so colour and font do not leak into later drawing.
 */
package kd.imc.rim.file.utils.pdf;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.model.RgbBean;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class PdfWriteDataUtils {

	private static Log LOGGER = LogFactory.getLog(PdfWriteDataUtils.class);

	/**
	 * 文本数据写值
	 * @param detailElement
	 * @param height
	 * @param under
	 * @param fonts
	 */
	public static void setTextValue(Element detailElement, float height, PdfContentByte under, BaseFont [] fonts, Map<String, Object> fontFamilyMap){
		// y is flipped against height because the source measures y downwards and PDF measures it
		// upwards; for example, height 800 and a converted y of 100 give 700.
		float x = PdfUtils.getFloatPxByStr(detailElement.attributeValue("x"));
		float y = height - PdfUtils.getFloatPxByStr(detailElement.attributeValue("y"));
		// dx=""10,10,10,10,10,10,10,10,10,10,10"
		String dx = detailElement.attributeValue("dx");
		// transform="matrix(1.599999900000000000 0.000000000000000000 0.000000000000000000 1.600000000000000000 408.910008000000000000 574.510009999999900000)"
		String transform = detailElement.attributeValue("transform");
		// Stays null without a matrix transform, which makes writePdfData use plain left-aligned
		// placement instead of a text matrix.
		String [] ctmStrArr = null;
		if(transform != null && transform.contains("matrix")){
			// matrix(1.599999900000000000 0.000000000000000000 0.000000000000000000 1.600000000000000000 408.910008000000000000 574.510009999999900000)
			String ctmStr = transform.replace("matrix(", "").replace(")", "");
			// The matrix numbers must be separated by single spaces; they stay strings until
			// PdfUtils.ctmCalPoint converts them.
			ctmStrArr = ctmStr.split(" ");
		}
		String fontFamilyStr = detailElement.attributeValue("font-family");
		float fontSize = PdfUtils.getFloatPxByStr(detailElement.attributeValue("font-size"));
		String fillStr = detailElement.attributeValue("fill");
		RgbBean rgbColor = kd.imc.aws.ofd.util.pdf.RgbUtils.hexToRGBObject(fillStr);
		// Child elements are separate text runs: the first starts at the parent's x and y, each
		// later one at its own x and y.
		List<Element> spanElements = detailElement.elements();
		if (spanElements != null && !spanElements.isEmpty()){
			for (int i=0;i<spanElements.size();i++){
				Element spanElement = spanElements.get(i);
				String textStr = spanElement.getTextTrim();
				if (i>0){
					x = PdfUtils.getFloatPxByStr(spanElement.attributeValue("x"));
					y = height - PdfUtils.getFloatPxByStr(spanElement.attributeValue("y"));
				}
				setTextValue(textStr, under, getFontByName(fontFamilyStr, fontFamilyMap, fonts), fontSize, rgbColor, x, y, dx, ctmStrArr,
						height);
			}
		}else{
			String textStr = detailElement.getTextTrim();
			setTextValue(textStr, under, getFontByName(fontFamilyStr, fontFamilyMap, fonts), fontSize, rgbColor, x, y, dx, ctmStrArr, height);
		}
	}

	/**
	 * The embedded font's bytes are stored under the family name and its name under the family
	 * name plus "_name"; it is created with Identity-H encoding and no caching, and a missing
	 * entry or a failed creation falls back to getBuiltInFont.
	 */
	private static BaseFont getFontByName(String fontFamilyStr, Map<String, Object> fontFamilyMap, BaseFont[] fonts) {
		BaseFont font = null;
		if (fontFamilyMap.containsKey(fontFamilyStr)){
			try {
				font = BaseFont.createFont((String) fontFamilyMap.get(fontFamilyStr+"_name"), BaseFont.IDENTITY_H, Boolean.FALSE, false,
						(byte[]) fontFamilyMap.get(fontFamilyStr), null);
			} catch (Exception e) {
				LOGGER.info("字体初始化失败，开始使用默认字体{}", fontFamilyStr,e);
			}
		}
		if (font == null){
			font = getBuiltInFont(fontFamilyStr, fonts);
		}
		return font;
	}

	/**
	 * With a dx list, character 0 stays at x and character i moves x by dx[i] plus the font size,
	 * so the first dx entry is never used; with x 100, font size 10 and dx "0,2,3" taken as plain
	 * numbers, characters land at 100, 112 and 125.
	 */
	private static void setTextValue(String textStr, PdfContentByte under, BaseFont font, Float fontSize, RgbBean rgbColor, float x,
			float y, String dx, String[] ctmStrArr, float fileHeight) {
		if (!StringUtils.isEmpty(dx)){
			String [] dxArr = dx.split(",");
			for (int i=0;i<textStr.length();i++){
				// 间距少于字符时，其后的字符不再额外偏移
				String dxStr = i < dxArr.length ? dxArr[i] : "0";
				String textCurrentStr = textStr.substring(i, i+1);
				float dxValue = PdfUtils.getFloatPxByStr(dxStr);
				if (i>0){
					x = x + dxValue + fontSize;
				}
				// 字符写出
				writePdfData(textCurrentStr, under, font, fontSize, x+","+y, rgbColor, ctmStrArr, fileHeight);
			}
		}else{
			// 无dx直接写出
			writePdfData(textStr, under, font, fontSize, x+","+y, rgbColor, ctmStrArr, fileHeight);
		}
	}

	/**
	 * PDF文件数据写出
	 *
	 * @param value
	 * @param under
	 * @param font
	 * @param fontSize
	 * @param locStr  x,y 位置信息
	 * @param rgbColor
	 * @param ctmStrArr
	 */
	public static void writePdfData(String value, PdfContentByte under, BaseFont font, Float fontSize,
			String locStr, RgbBean rgbColor, String[] ctmStrArr, float fileHeight) {
		if (value == null){
			value = "";
		}
		under.saveState();
		String [] loc = StringUtils.split(locStr, ",");
		under.beginText();
		float x = Float.parseFloat(loc[0]);
		float y = Float.parseFloat(loc[1]);
		under.resetRGBColorFill();
		under.setRGBColorFill(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
		under.setFontAndSize(font, fontSize);
		// ctmCalPoint turns the point, page height and matrix strings into a six-value text matrix
		// that carries both scale and position, so showText needs no coordinates.
		if (ctmStrArr != null && ctmStrArr.length>0){
			// 进行ctm矩阵换算
			float[] matrixArr = PdfUtils.ctmCalPoint(x, y, fileHeight, ctmStrArr);
			under.setTextMatrix(matrixArr[0], matrixArr[2], matrixArr[1], matrixArr[3], matrixArr[4], matrixArr[5]);
			under.showText(value);
		}else{
			under.showTextAligned(PdfContentByte.ALIGN_LEFT, value,x, y, 0);
		}
		under.endText();
		under.restoreState();
	}

	/**
	 * Matches a case-insensitive substring of the family name: "courier" takes index 1, "kai"
	 * index 2 and anything else index 0.
	 */
	private static BaseFont getBuiltInFont(String fontFamilyStr, BaseFont [] fonts) {
		String fontFamilyStrLow = fontFamilyStr.toLowerCase();
		// 等宽
		if (fontFamilyStrLow.contains("courier")) {
			return fonts[1];
		}else if(fontFamilyStrLow.contains("kai")){
			// 中文正楷
			return fonts[2];
		}
		return fonts[0];
	}

}
