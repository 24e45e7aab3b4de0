/*
 * Renders an SVG path element onto a PDF content layer. setPathValue reads the colours, the d data
 * and an optional transform, then chooses either a fill or a stroke, never both. It applies the
 * transform, and writePath walks the command segments, emitting moveTo, lineTo and curveTo before
 * a single fill or stroke. Each coordinate passes through getPointPx, which flips y against
 * fileHeight, and writePath keeps the current point in that flipped space because the arc and
 * quadratic helpers start from it. The drawing sits between saveState and restoreState, so colour,
 * width and transform stay local to this path.
 */
package kd.imc.rim.file.utils.pdf;

import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.aws.ofd.util.pdf.RgbUtils;
import kd.imc.rim.file.model.RgbBean;
import kd.imc.rim.file.utils.StrUtil;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class PdfWritePathUtils {

	/**
	 * 路径写值
	 * @param detailElement
	 * @param under
	 * @param fileHeight
	 */
	public static void setPathValue(Element detailElement, PdfContentByte under, float fileHeight) {
		// <path stroke="#000000" fill="none" d="M0 -6.5h13a7 7 0 0 1 0 -14Z"/>
		String strokeColor = detailElement.attributeValue("stroke");
		String fillColor = detailElement.attributeValue("fill");
		String dStr = detailElement.attributeValue("d");
		// The inserted space lets the split below start a new segment at an M that directly
		// follows a closing Z.
		dStr = dStr.replaceAll("ZM", "Z M");
		// Splits before each space followed by S, M, L, Q, B, A or C, so a segment is one
		// uppercase command with space-separated absolute numbers, and a trailing Z stays as the
		// last token of the segment it closes.
		String[] pathArr = dStr.split(" (?=[SMLQBAC])");
		String transform = detailElement.attributeValue("transform");
		under.saveState();
		boolean fillFlag = false;
		// An empty or "none" fill means stroke only, and any other fill means fill only; when the
		// stroke attribute is also empty, the fill value is used as the stroke colour.
		if(StrUtil.isEmpty(fillColor) || "none".equals(fillColor)){
			if (StrUtil.isEmpty(strokeColor)){
				strokeColor = fillColor;
			}
			setStrokeColor(detailElement, strokeColor, under);
		}else{
			fillFlag = true;
			setFillColor(fillColor, under);
		}
		// 进行坐标变换
		execTransForm(under, transform, fileHeight);
		// 进行路径的写出
		writePath(under, pathArr, fileHeight);
		// 进行填充
		if (fillFlag){
			under.fill();
		}else{
			under.stroke();
		}
		under.restoreState();
	}


	/**
	 * 路径填充色设置
	 * @param fillColor
	 * @param under
	 */
	private static void setFillColor(String fillColor, PdfContentByte under) {
		RgbBean rgbColor = RgbUtils.hexToRGBObject(fillColor);
		Color baseColor = new Color(rgbColor.getRed().intValue(), rgbColor.getGreen().intValue(),
				rgbColor.getBlue().intValue());
		under.setColorFill(baseColor);
	}

	/**
	 * 路径描边色设置
	 * @param detailElement
	 * @param strokeColor
	 * @param under
	 */
	private static void setStrokeColor(Element detailElement, String strokeColor, PdfContentByte under) {
		RgbBean rgbColor = RgbUtils.hexToRGBObject(strokeColor);
		Color baseColor = new Color(rgbColor.getRed().intValue(), rgbColor.getGreen().intValue(),
				rgbColor.getBlue().intValue());
		String stokeWidthStr = detailElement.attributeValue("stroke-width");
		// Uses the shared default width unless the element carries a stroke-width attribute.
		float strokeWidth = OfdConstants.STROKE_WIDTH;
		if (!StringUtils.isEmpty(stokeWidthStr)) {
			strokeWidth = PdfUtils.getFloatPxByStr(stokeWidthStr);
		}
		under.setColorStroke(baseColor);
		under.setLineWidth(strokeWidth);
	}

	/**
	 * 变换操作
	 *
	 * @param under
	 * @param transform
	 * @param fileHeight
	 */
	private static void execTransForm(PdfContentByte under, String transform, float fileHeight) {
		// translate与matrix分类讨论
		if(!StringUtils.isEmpty(transform)){
			AffineTransform affineTransform = new AffineTransform();
			// translate is checked before matrix, and any other transform kind is ignored;
			// translate(138,8) shifts by the converted 138 in x and by minus the converted 8 in y,
			// because y grows upwards in PDF.
			if(transform.contains("translate")){
				// translate(138,8)
				String [] translateArr = transform.replace("translate(", "").replace(")", "").split(",");
				float translateX = PdfUtils.getNormalPxBySvgStrPx(translateArr[0]);
				// 注意y轴坐标系问题，需要y轴反向翻转
				float translateY = PdfUtils.getNormalPxBySvgStrPx(translateArr[1]);
				affineTransform.translate(translateX, -translateY);
				// 坐标变换
				under.transform(affineTransform);
			}else if(transform.contains("matrix")){
				// matrix(1.599999900000000000 0.000000000000000000 0.000000000000000000 1.600000000000000000 408.910008000000000000 574.510009999999900000)
				String [] ctmStrArr = transform.replace("matrix(", "").replace(")", "").split(" ");
				// 进行ctm矩阵换算
				float[] matrixArr = PdfUtils.ctmCalPoint(0, 0, fileHeight, ctmStrArr);
				// ctmCalPoint is given the origin and the page height, and its six values become
				// the affine transform applied to all later path points.
				affineTransform.setTransform(matrixArr[0], matrixArr[2], matrixArr[1], matrixArr[3], matrixArr[4], matrixArr[5]);
				under.transform(affineTransform);
			}
		}
	}

	private static float[] writeQPath(PdfContentByte under, String[] pathSplitArr, float lastPointX, float lastPointY,
			float fileHeight) {
		// Q 控制点x 控制点y 终点x 终点y，二次贝塞尔曲线换算为三次曲线写出：两控制点分别为起点、终点向控制点移动2/3处
		float controlX = getPointPx(pathSplitArr[1], fileHeight, false);
		float controlY = getPointPx(pathSplitArr[2], fileHeight ,true);
		float endX = getPointPx(pathSplitArr[3], fileHeight, false);
		float endY = getPointPx(pathSplitArr[4], fileHeight, true);
		under.curveTo(lastPointX + (controlX - lastPointX) * 2 / 3, lastPointY + (controlY - lastPointY) * 2 / 3,
				endX + (controlX - endX) * 2 / 3, endY + (controlY - endY) * 2 / 3, endX, endY);
		return new float[]{endX, endY};
	}

	/**
	 * 路径的点位写出
	 *
	 * @param under
	 * @param pathArr
	 * @param fileHeight
	 */
	private static void writePath(PdfContentByte under, String[] pathArr, float fileHeight) {
		// The current point begins at (0,0), so an A or Q before any M starts from the origin.
		float pointX = 0, pointY = 0;
		for (String pathStr : pathArr) {
			// 第一个字符判定操作类型，M开始 C三次贝塞尔曲线 L直线 A画弧 Q二次贝塞尔曲线
			String[] pathSplitArr = pathStr.split(" ");
			// Only M, C, L, A and Q draw; S, B and any other first token are passed over, though a
			// trailing Z is still honoured.
			switch (pathSplitArr[0]) {
				case "M":
					writeLinePath(under, pathSplitArr, fileHeight, true);
					// Each case records its end point because A and Q segments start from it.
					pointX = getPointPx(pathSplitArr[1], fileHeight, false);
					pointY = getPointPx(pathSplitArr[2], fileHeight, true);
					break;
				case "C":
					writeCurvePath(under, pathSplitArr, fileHeight);
					pointX = getPointPx(pathSplitArr[5], fileHeight, false);
					pointY = getPointPx(pathSplitArr[6], fileHeight, true);
					break;
				case "L":
					writeLinePath(under, pathSplitArr, fileHeight,false);
					pointX = getPointPx(pathSplitArr[1], fileHeight, false);
					pointY = getPointPx(pathSplitArr[2], fileHeight, true);
					break;
				case "A":
					float [] pointArr =  writeAPath(under, pathSplitArr, pointX, pointY, fileHeight);
					pointX = pointArr[0];
					pointY = pointArr[1];
					break;
				case "Q":
					float [] pointQArr = writeQPath(under, pathSplitArr, pointX, pointY, fileHeight);
					pointX = pointQArr[0];
					pointY = pointQArr[1];
					break;
				default:
					break;
			}
			// 路径数据以Z闭合时才闭合子路径
			if ("Z".equals(pathSplitArr[pathSplitArr.length - 1])) {
				under.closePath();
			}
		}
	}

	/**
	 * M opens a subpath with moveTo and L extends it with lineTo; only the first coordinate pair
	 * of the segment is read.
	 */
	private static void writeLinePath(PdfContentByte under, String[] pathSplitArr, float fileHeight, boolean startFlag) {
			float pathX = getPointPx(pathSplitArr[1], fileHeight, false);
			float pathY = getPointPx(pathSplitArr[2], fileHeight, true);
			if (startFlag){
				under.moveTo(pathX, pathY);
			}else{
				under.lineTo(pathX, pathY);
			}
	}

	/**
	 * path中写画路径
	 *
	 * @param under
	 * @param pathSplitArr
	 * @param lastPointX
	 * @param lastPointY
	 * @param fileHeight
	 * @return
	 */
	private static float[] writeAPath(PdfContentByte under, String[] pathSplitArr, float lastPointX, float lastPointY,
			float fileHeight) {
		/**
		A_x A_y A_ang A_lg,A_sw A_x,E A_y,E 使用位于（x_0，y_0）到（x_1，y_1）的椭圆弧绘制曲线，
		其中（x_0，y_0）是当前点，（x_1，y_1）是A_x,E，A_y,E，
		A_x和A_y表示椭圆的xAxis和yAxis半径，A_ang则表示椭圆旋转的角度。
		例如：A 100 50 10 1 0 200 200 是从当前点绘制的 x 轴半径为 100、y 轴半径为 50 的椭圆弧，下一个点为 (200, 200) 。
		该椭圆弧旋转成与当前 x 轴成 10 度角。
		 */
		float rx = PdfUtils.getNormalPxBySvgStrPx(pathSplitArr[1]);
		// The radii get unit conversion only; they are lengths, so no y flip applies.
		float ry = PdfUtils.getNormalPxBySvgStrPx(pathSplitArr[2]);
		// 转换为笛卡尔右手坐标系末端x，y点
		float x = getPointPx(pathSplitArr[6], fileHeight, false);
		float y = getPointPx(pathSplitArr[7], fileHeight, true);
		// 在svg坐标系（y轴向下）中按旋转角、大弧标志、顺时针标志求出椭圆弧，再翻转y轴以三次贝塞尔曲线接续当前路径写出
		ExtendedGeneralPath arcPath = new ExtendedGeneralPath();
		// Both the current point and the end point are flipped back to y-down space, so Batik's
		// arcTo computes the arc with the large-arc and sweep flags keeping their SVG meaning.
		arcPath.moveTo(lastPointX, fileHeight - lastPointY);
		// The rotation is parsed as plain degrees, and only the exact token "1" sets either flag.
		arcPath.arcTo(rx, ry, Float.parseFloat(pathSplitArr[3]), "1".equals(pathSplitArr[4]), "1".equals(pathSplitArr[5]),
				x, fileHeight - y);
		float[] coords = new float[6];
		// The initial moveTo segment is skipped because the PDF path already stands at the current
		// point; cubic and line segments are flipped back to PDF space.
		for (PathIterator it = arcPath.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_CUBICTO) {
				under.curveTo(coords[0], fileHeight - coords[1], coords[2], fileHeight - coords[3], coords[4],
						fileHeight - coords[5]);
			} else if (type == PathIterator.SEG_LINETO) {
				under.lineTo(coords[0], fileHeight - coords[1]);
			}
		}
		// Returns the end point in PDF space so writePath can chain the following segments.
		return new float[]{x, y};
	}

	private static void writeCurvePath(PdfContentByte under, String[] pointSplitArr, float fileHeight) {
		// Tokens 1 to 6 are the two control points and the end point, each converted and
		// y-flipped.
		float pathCx1 = getPointPx(pointSplitArr[1], fileHeight ,false);
		float pathCy1 = getPointPx(pointSplitArr[2], fileHeight, true);
		float pathCx2 = getPointPx(pointSplitArr[3], fileHeight, false);
		float pathCy2 = getPointPx(pointSplitArr[4], fileHeight, true);
		float pathCx3 = getPointPx(pointSplitArr[5], fileHeight, false);
		float pathCy3 = getPointPx(pointSplitArr[6], fileHeight, true);
		under.curveTo(pathCx1, pathCy1, pathCx2, pathCy2, pathCx3, pathCy3);
	}

	/**
	 * 获取对应点位置的px换算和翻转
	 *
	 * @param pointStr
	 * @param fileHeight
	 * @param yFlag
	 * @return
	 */
	private static float getPointPx(String pointStr, float fileHeight, boolean yFlag) {
		// A converted y of 100 on a page height of 800 becomes 700; x values are only converted.
		float pointPx = PdfUtils.getNormalPxBySvgStrPx(pointStr);
		if (yFlag){
			pointPx = fileHeight - pointPx;
		}
		return pointPx;
	}
}
