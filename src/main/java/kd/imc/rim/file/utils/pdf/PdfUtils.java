/*
 * Converts SVG markup into PDF bytes. convertToPdfList splits the SVG into page fragments, builds
 * a blank page of each fragment's size with generateBlankPdf, then draws the fragment's text, path
 * and image children onto it, yielding one single-page PDF per fragment. convertToPdf then joins
 * those pages in order with PdfCopy. Millimetre sizes become points at 72 per inch, and y values
 * are flipped because SVG grows downward from the top while PDF measures up from the bottom left.
 */
package kd.imc.rim.file.utils.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.imc.rim.file.utils.XmlUtil;
import kd.imc.aws.ofd.util.ofd.SVGConversionUtil;

import org.dom4j.Element;

public class PdfUtils {

	/**
	 * SVG转换PDF
	 *
	 * @param svgStr
	 * @return
	 * @throws Exception
	 */
	public static byte[] convertToPdf(String svgStr, Map<String, Object> fontFamilyMap) throws Exception {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			// 解析的流集合
			List<byte[]> bytesList = convertToPdfList(svgStr, fontFamilyMap);
			Document doc = new Document();
			// The merged PDF is only complete in bos after doc.close, so toByteArray must come
			// after that call.
			PdfCopy pdfCopy = new PdfCopy(doc, bos);
			pdfCopy.setFullCompression();
			doc.open();
			for (byte[] bytes : bytesList) {
				PdfReader reader = new PdfReader(bytes);
				// Only page 1 of each part is imported, which matches the single page each
				// fragment produces.
				PdfImportedPage impPage = pdfCopy.getImportedPage(reader, 1);
				pdfCopy.addPage(impPage);
			}
			doc.close();
			return bos.toByteArray();
		}
	}

	/**
	 * 多页SVG转换PDF
	 *
	 * @param svgStr
	 * @return
	 * @throws Exception
	 */
	public static List<byte[]> convertToPdfList(String svgStr, Map<String, Object> fontFamilyMap) throws Exception {
		// The three fonts are reloaded on every call. The song face is placed first in the array,
		// and ",0" picks the first face inside the TrueType collection.
		BaseFont courierFont = BaseFont.createFont("fonts/cour.ttf", BaseFont.IDENTITY_H, Boolean.FALSE);
		BaseFont kaiFont = BaseFont.createFont("fonts/simkai.ttf", BaseFont.IDENTITY_H, Boolean.FALSE);
		BaseFont songFont = BaseFont.createFont("fonts/simsun.ttc,0", BaseFont.IDENTITY_H, Boolean.FALSE);
		BaseFont[] fonts = {songFont, courierFont, kaiFont};
		// svg拆分
		List<String> strList = SVGConversionUtil.svgSplit(svgStr);
		// 临时文件流集合
		List<byte[]> bytesList = new ArrayList<>(strList.size());
		for (String svgDetailStr : strList) {
			try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
				org.dom4j.Document document = XmlUtil.loadXML(svgDetailStr);
				Element rootElement = document.getRootElement();
				// 页面宽高
				float width = getFloatPxByStr(rootElement.attributeValue("width"));
				float height = getFloatPxByStr(rootElement.attributeValue("height"));
				// 先写出一个空PDF作为模板
				byte[] blankBytes = generateBlankPdf(width, height);
				PdfReader reader = new PdfReader(blankBytes);
				PdfStamper stamp = new PdfStamper(reader, bao);
				// Despite its name, under holds the layer drawn over page 1, above the blank
				// paragraph.
				PdfContentByte under = stamp.getOverContent(1);
				// 获取到svg数据后，循环写出图片，文字，路径三个元素
				List<Element> elements = rootElement.elements();
				// Only direct children are visited, so elements nested in groups and any names
				// other than text, path and image are skipped.
				for (Element detailElement : elements) {
					// 元素名称
					String name = detailElement.getName();
					if ("text".equals(name)) {
						kd.imc.aws.ofd.util.pdf.PdfWriteDataUtils.setTextValue(detailElement, height, under, fonts,
								fontFamilyMap);
					} else if ("path".equals(name)) {
						PdfWritePathUtils.setPathValue(detailElement, under, height);
					} else if ("image".equals(name)) {
						setImageValue(detailElement, under, height);
					}
				}
				if (stamp != null) {
					// stamp.close writes the finished page into bao, so the bytes are read only
					// after it.
					stamp.setFormFlattening(true);
					stamp.close();
				}
				if (reader != null) {
					reader.close();
				}
				bytesList.add(bao.toByteArray());
			}
		}
		return bytesList;
	}

	/**
	 * 空白页模板生成
	 *
	 * @param width
	 * @param height
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static byte[] generateBlankPdf(float width, float height) throws IOException, DocumentException {
		try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
			Document document = new Document(new com.lowagie.text.Rectangle(width, height));
			PdfWriter writer = PdfWriter.getInstance(document, bao);
			document.open();
			// 添加一个空白段落
			document.add(new Paragraph(" "));
			document.close();
			writer.close();
			return bao.toByteArray();
		}
	}

	private static void setImageValue(Element detailElement, PdfContentByte under, float fileHeight) throws IOException, DocumentException {
		float width = getFloatPxByStr(detailElement.attributeValue("width"));
		float height = getFloatPxByStr(detailElement.attributeValue("height"));
		float x = getFloatPxByStr(detailElement.attributeValue("x"));
		// This flips from a top edge to a bottom edge. For example, a 297 mm page (841.89 pt) with
		// y = 10 mm (28.35 pt) and height = 20 mm (56.69 pt) gives 841.89 - 28.35 - 56.69 =
		// 756.85.
		float y = fileHeight - getFloatPxByStr(detailElement.attributeValue("y")) - height;
		// Only a PNG data-URI prefix is removed; any other prefix stays in the string and makes
		// the Base64 decode throw IllegalArgumentException.
		String imageData = detailElement.attributeValue("href").replace("data:image/png;base64,", "");
		Image image = Image.getInstance(Base64.getDecoder().decode(imageData));
		image.setAbsolutePosition(x, y);
		image.scaleAbsolute(width, height);
		under.addImage(image);
	}

	/**
	 * 将文件换算为PX单位的方法
	 *
	 * @param str
	 * @return
	 */
	public static float getFloatPxByStr(String str) {
		// For example, "210mm" parses to 210, which becomes 595.28 points.
		float mm = Float.parseFloat(str.replace("mm", "").trim());
		// 将mm转化为像素值
		return getPxByMm(mm);
	}

	/**
	 * 将mm换算成PX的方法
	 * @param mmValue
	 * @return
	 */
	public static float getPxByMm(float mmValue) {
		// There are 25.4 mm per inch and 72 PDF points per inch.
		return (mmValue * 72 / 25.4f);
	}

	/**
	 * 将svg标准下的px转换为pdf的normal px
	 * @param pxValue
	 * @return
	 */
	public static float getNormalPxBySvgPx(float pxValue){
		// SVG pixels are 96 per inch, so for example 96 px becomes 72 points.
		return (pxValue * 72 / 96);
	}

	/**
	 * 将svg标准下的px字符串转换为pdf的normal px
	 * @param pxValueStr
	 * @return
	 */
	public static float getNormalPxBySvgStrPx(String pxValueStr){
		return getNormalPxBySvgPx(Float.parseFloat(pxValueStr));
	}

	/**
	 * ctm点位计算，返回 a b c d e f
	 * @param x
	 * @param y
	 * @param fileHeight
	 * @param ctmStrArr
	 * @return
	 */
	public static float [] ctmCalPoint(float x, float y, float fileHeight, String [] ctmStrArr){
		// 注意svg标准是y轴朝下生长的
		float svgY = fileHeight - y;
		//“matrix(1.599999900000000000 0.000000000000000000 0.000000000000000000 1.600000000000000000 408.910008000000000000 574.510009999999900000)”
		float a = Float.parseFloat(ctmStrArr[0]);
		// The array needs at least six entries in matrix order a b c d e f. Only the translation
		// parts e and f carry pixel units and are converted; the scale and skew parts a to d are
		// unitless.
		float b = Float.parseFloat(ctmStrArr[1]);
		float c = Float.parseFloat(ctmStrArr[2]);
		float d = Float.parseFloat(ctmStrArr[3]);
		float e = getNormalPxBySvgStrPx(ctmStrArr[4]);
		float f = getNormalPxBySvgStrPx(ctmStrArr[5]);
		// 在svg中a代表x轴的缩放因子，依赖于x，e为平移分量，乘以1系数
		float ctmX = x*a + svgY*c + 1*e;
		// 在svg中d代表y轴的缩放因子，依赖于y，f为平移分量，乘以1系数
		float ctmY = x*b + svgY*d + 1*f;
		// 将坐标系转为pdf左下角原点
		return new float[] {a, b, c, d, ctmX, fileHeight - ctmY};
	}

}
