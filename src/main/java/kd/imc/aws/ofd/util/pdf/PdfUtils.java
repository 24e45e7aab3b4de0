/*
 * Turns an SVG string into a multi-page PDF with the com.lowagie iText API. convertToPdf splits
 * the input into page SVGs and builds a blank page of each page's size. It stamps each page's
 * text, path and image children onto that page through PdfWriteDataUtils, PdfWritePathUtils and
 * setImageValue, then merges the stamped pages in order with PdfCopy. The unit helpers convert
 * millimetre strings (72/25.4) and SVG pixels (72/96) to PDF points, and ctmCalPoint maps a point
 * through an SVG matrix while flipping between SVG's downward y axis and PDF's upward one.
 */
package kd.imc.aws.ofd.util.pdf;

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

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 将SVG转化成PDF
 **/
public class PdfUtils {
	
	/**
	 * PDF转化函数
	 *
	 * @param svgStrNoStyle 				完整的
	 * @param fontFamilyMap
	 * @return
	 * @throws Exception
	 */
	public static byte[] convertToPdf(String svgStrNoStyle, Map<String, Object> fontFamilyMap) throws Exception {
		//转化为PDF的流
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();

			//PDF文档对象——支持嵌套
			com.lowagie.text.Document doc;

			//初始化支持中文的字体
			BaseFont courierFont = BaseFont.createFont(PDFConstants.FONT_RES_COUR, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
			BaseFont kaiFont = BaseFont.createFont(PDFConstants.FONT_RES_KAI, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
			BaseFont songFont = BaseFont.createFont(PDFConstants.FONT_RES_SONG, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);

			// Fonts are built once per call and shared by all pages; the order song, courier, kai
			// is relied on by PdfWriteDataUtils.getBuiltInFont, which returns index 0 as the
			// default.
			BaseFont[] fonts = {songFont, courierFont,kaiFont};

			List<String> strList = SVGConversionUtil.svgSplit(svgStrNoStyle);
			List<byte[]> bytesList = new ArrayList<>(strList.size());

			for (int i = 0; i < strList.size(); i++) {
				String svgDetailStr = strList.get(i);
				try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
					// Each split string is parsed as its own SVG document; the root width and
					// height, in mm, become the page size in points, e.g. 210mm gives 210*72/25.4
					// ≈ 595.3.
					Document document = XmlUtil.loadXML(svgDetailStr);
					Element rootElement = document.getRootElement();
					// 获取宽高
					float width  = getFloatPxByStr(rootElement.attributeValue(PDFConstants.WIDTH_STR));
					float height = getFloatPxByStr(rootElement.attributeValue(PDFConstants.HEIGHT_STR));
					// 生成空的pdf
					byte[] blankBytes = generateBlankPdf(width, height);
					PdfReader reader = new PdfReader(blankBytes);
					PdfStamper stamp = new PdfStamper(reader, bao);
					// 写在上层内容
					PdfContentByte under = stamp.getOverContent(1);
					// 获取所有子元素
					List<Element> elements = rootElement.elements();

					// Children are dispatched by element name only, and elements() yields direct
					// children, so anything other than a top-level text, path or image is not
					// drawn.
					for (Element detailElement : elements) {
						String name = detailElement.getName();
						if(PDFConstants.TEXT_STR.equals(name)){
							PdfWriteDataUtils.setTextValue(detailElement,height,under,fonts,fontFamilyMap);
						}else if(PDFConstants.PATH_STR.equals(name)) {
							PdfWritePathUtils.setPathValue(detailElement,under,height);
						}else if(PDFConstants.IMAGE_STR.equals(name)){
							setImageValue(detailElement,under,height);
						}
					}
					// Closing the stamper is what writes the stamped page into bao, so it has to
					// happen before bao.toByteArray() below.
					if (stamp != null) {
						stamp.setFormFlattening(true);
						stamp.close();
					}
					if (reader != null) {
						reader.close();
					}
					bytesList.add(bao.toByteArray());
				}
			}
			// Merges the first page of each stamped PDF, in input order, into one fully compressed
			// document written to bos.
			doc = new com.lowagie.text.Document();
			PdfCopy pdfCopy = new PdfCopy(doc, bos);
			pdfCopy.setFullCompression();

			doc.open();
			for (int i = 0; i < bytesList.size(); i++) {
				PdfImportedPage impPage = pdfCopy.getImportedPage(new PdfReader(bytesList.get(i)), 1);
				pdfCopy.addPage(impPage);
			}
			doc.close();
			return  bos.toByteArray();
		} finally {
			if(bos != null) {
				bos.close();
			}
		}
	}

	/**
	 * Builds a one-page PDF of the given size in points; the single-space paragraph gives the
	 * document content so that a page exists for the stamper to draw on.
	 */
	public static byte[] generateBlankPdf(float width, float height) throws IOException, DocumentException {
		byte[] blankPdfBytes = null;
		try (ByteArrayOutputStream bao = new ByteArrayOutputStream()){
			com.lowagie.text.Document document = new com.lowagie.text.Document(new Rectangle(width,height));

			PdfWriter writer = PdfWriter.getInstance(document, bao);
			document.open();
			Paragraph paragraph = new Paragraph(" ");

			document.add(paragraph);
			document.close();
			writer.close();
			blankPdfBytes = bao.toByteArray();
		}
		return blankPdfBytes;
	}

	/**
	 * 执行图片转化
	 * @param detailElement
	 * @param under
	 * @param fileHeight
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void setImageValue(Element detailElement, PdfContentByte under, float fileHeight) throws IOException, DocumentException {
		// 宽
		float width = getFloatPxByStr(detailElement.attributeValue(PDFConstants.WIDTH_STR));
		// 高
		float height = getFloatPxByStr(detailElement.attributeValue(PDFConstants.HEIGHT_STR));
		// x
		float x = getFloatPxByStr(detailElement.attributeValue(PDFConstants.X_STR));
		// y
		float y = fileHeight - getFloatPxByStr(detailElement.attributeValue(PDFConstants.Y_STR)) - height;
		//href
		String imageData = detailElement.attributeValue("href");
		// PDF places an image by its lower-left corner, so y above is the SVG top edge flipped and
		// moved down by the image height; only the PNG data-URI prefix is removed before Base64
		// decoding.
		imageData = imageData.replace("data:image/png;base64,","");
		Image image = Image.getInstance(Base64.getDecoder().decode(imageData));
		image.setAbsolutePosition(x, y);
		image.scaleAbsolute(width, height);
		under.addImage(image);
	}
	
	/**
	 * Accepts a millimetre string such as "12.5mm" or "12.5" and returns PDF points; a null string
	 * throws NullPointerException.
	 */
	public static float getFloatPxByStr(String str) {
		float mm = Float.parseFloat(str.replace("mm","").trim());
		return getPxByMm(mm);
	}
	
	/**
	 * 72 points per inch over 25.4 mm per inch, so 25.4 mm gives 72 points.
	 */
	public static float getPxByMm(float mmValue) {
		return mmValue *72/ 25.4F;
	}
	
	/**
	 * 获取正常的Px
	 *
	 * @param pxValue
	 * @return
	 */
	public static float getNormalPxBySvgPx(float pxValue) {
		// SVG pixels are taken as 96 per inch, so 96 px gives 72 points.
		return pxValue * 72 / 96;
	}
	
	/**
	 * getNormalPxBySvgPx
	 *
	 * @param pxValueStr
	 * @return
	 */
	public static float getNormalPxBySvgStrPx(String pxValueStr) {
		return getNormalPxBySvgPx(Float.parseFloat(pxValueStr));
	}
	
	
	/**
	 * matrix计算方式
	 *
	 * @param x
	 * @param y
	 * @param fileHeight
	 * @param ctmStrArr
	 * @return
	 */
	public static float[] ctmCalPoint(float x, float y, float fileHeight, String[] ctmStrArr) {
		// writePdfData passes y already flipped to PDF orientation, so this flip restores the SVG
		// value, the matrix is applied, and the result is flipped back; only e and f are converted
		// from SVG pixels. At least six values are needed, or indexing throws. Example: x=10,
		// y=80, fileHeight=100, matrix "1 0 0 1 96 0": y=20, e=72, ctmX=82, ctmY=20, returning [1,
		// 0, 0, 1, 82, 80].
		y = fileHeight - y;
		float a = Float.parseFloat(ctmStrArr[0]);
		float b = Float.parseFloat(ctmStrArr[1]);
		float c = Float.parseFloat(ctmStrArr[2]);
		float d = Float.parseFloat(ctmStrArr[3]);
		float e = getNormalPxBySvgStrPx(ctmStrArr[4]);
		float f = getNormalPxBySvgStrPx(ctmStrArr[5]);

		float ctmX = x * a + y * c + 1 * e;
		float ctmY = x * b + y * d + 1 * f;
		return new float[] { a, b, c, d, ctmX, fileHeight - ctmY };

	}
}
