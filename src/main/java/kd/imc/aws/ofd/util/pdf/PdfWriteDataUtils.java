/*
 * Draws SVG text elements onto a PDF content layer. The public setTextValue reads position, dx
 * spacing, an optional matrix transform, font family, size and fill, then writes each child
 * element's text or the element's own text. The private overload draws a whole string at once or,
 * when dx is present, one character at a time, and writePdfData does the drawing inside a saved
 * graphics state. Fonts come from caller-supplied bytes in fontFamilyMap when possible, otherwise
 * from the three fonts built in PdfUtils.
 */
package kd.imc.aws.ofd.util.pdf;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.model.RgbBean;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * PDF专用，写数据
 *
 */
public class PdfWriteDataUtils {

    private static Log LOGGER = LogFactory.getLog(PdfWriteDataUtils.class);

    public static void setTextValue(Element detailElement, float height, PdfContentByte under, BaseFont[] fonts,Map<String,Object> fontFamilyMap) {
        // SVG的y轴向下，PDF的y轴向上，这里做坐标转换
        // 注意这里改变了坐标系，后续直接使用这个坐标即可完成相应的计算
        float x = PdfUtils.getFloatPxByStr(detailElement.attributeValue(PDFConstants.X_STR));
        float y = height - PdfUtils.getFloatPxByStr(detailElement.attributeValue(PDFConstants.Y_STR));
        // dx 字符间的偏移量
        String dx = detailElement.attributeValue(PDFConstants.DX_STR);
        // 获取ctm
        String transform = detailElement.attributeValue(PDFConstants.TRANSFORM_STR);
        String[] ctmStrArr = null;
        // Only a matrix(...) transform is honoured for text; its space-separated values are kept
        // for writePdfData, and any other transform is ignored.
        if (transform != null && transform.contains(PDFConstants.MATRIX_STR)) {
            // 这里变化对应的坐标就是文本左下角的坐标
            transform = transform.replace(PDFConstants.MATRIX_STR + "(", "").replace(")", "");
            ctmStrArr = transform.split(PDFConstants.BLANK_STR);
        }
        // 字体,使用宋体或者楷体
        String fontFamilyStr = detailElement.attributeValue(PDFConstants.FONT_FAMILY);
        // 字号
        float fontSize = PdfUtils.getFloatPxByStr(detailElement.attributeValue(PDFConstants.FONT_SIZE));
        // 颜色
        String fillStr = detailElement.attributeValue(PDFConstants.FILL_STR);
        // 颜色
        RgbBean rgbColor = RgbUtils.hexToRGBObject(fillStr);
        List<Element> spanElements = detailElement.elements();
        // The first child uses the parent's x and y; each later child is placed at its own x and
        // y, while dx, font, size, colour and matrix come from the parent and apply to every
        // child.
        if (spanElements != null && !spanElements.isEmpty()) {
            // 子元素循环
            for (int i = 0; i < spanElements.size(); i++) {
                Element spanElement = spanElements.get(i);
                String textStr = spanElement.getTextTrim();
                if(i > 0){
                    // 获取x
                    x = PdfUtils.getFloatPxByStr(spanElement.attributeValue(PDFConstants.X_STR));
                    y = height - PdfUtils.getFloatPxByStr(spanElement.attributeValue(PDFConstants.Y_STR));
                }
                setTextValue(textStr,under,getFontByName(fontFamilyStr,fontFamilyMap,fonts),fontSize,rgbColor,x,y,dx,ctmStrArr,height);

            }
        } else {
            String textStr = detailElement.getTextTrim();
            setTextValue(textStr,under,getFontByName(fontFamilyStr,fontFamilyMap,fonts),fontSize,rgbColor,x,y,dx,ctmStrArr,height);
        }
    }

    /**
     * 根据字体名称获取字体
     * @param fontFamilyStr
     * @param fontFamilyMap
     * @param fonts
     * @return
     */
    private static BaseFont getFontByName(String fontFamilyStr,Map<String,Object> fontFamilyMap,BaseFont[] fonts){
        // 使用自定义的字体替换
        BaseFont font = null;
        // fontFamilyMap pairs each family key with the font file bytes and key + "_name" with the
        // name passed to createFont; the font is created uncached on each call, and any failure is
        // logged and falls back to a built-in font.
        if(fontFamilyMap.containsKey(fontFamilyStr)){
            try {
                font = BaseFont.createFont((String) fontFamilyMap.get(fontFamilyStr + "_name"), BaseFont.IDENTITY_H,
                    BaseFont.NOT_EMBEDDED, BaseFont.NOT_CACHED, (byte[]) fontFamilyMap.get(fontFamilyStr), null);
            } catch (Exception e) {
                LOGGER.error("字体初始化失败，开始使用默认字体{}",fontFamilyStr,e);
            }
        }
        if(font == null){
            font = getBuiltInFont(fontFamilyStr, fonts);
        }
        return font;
    }

    /**
     * 设置文本值
     * @param textStr
     * @param under
     * @param font
     * @param fontSize
     * @param rgbColor
     * @param x
     * @param y
     * @param dx
     * @param ctmStrArr
     * @param fileHeight
     */
    private static void setTextValue(String textStr,PdfContentByte under,BaseFont font,Float fontSize,RgbBean rgbColor,float x,float y,String dx,String[] ctmStrArr,float fileHeight){
        // 执行数据处理逻辑
        if (!StringUtils.isEmpty(dx)) {
            // 处理每一个文字，必须每一个独立处理,如果不存在dx属性，不用特殊处理
            String[] dxArr = dx.split(",");
            // The first character sits at x and each later one moves right by its own dx entry
            // (mm) plus fontSize, so dxArr[0] is never used. Example: x=10, fontSize=3, dx="1,2",
            // text "abc": "b" at 10+5.67+3=18.67, "c" with missing dx "0" at 21.67.
            for (int i = 0; i < textStr.length(); i++) {
                // 间距少于字符时，其后的字符不再额外偏移
                String dxStr = i < dxArr.length ? dxArr[i] : "0";
                String textCurrentStr = textStr.substring(i, i + 1);
                float dxValue = PdfUtils.getFloatPxByStr(dxStr);
                // 下一次偏移
                if (i > 0) {
                    // 偏移量为 偏移点 +当前字符宽度（fontSize）
                    x = x + dxValue + fontSize;
                }
                // 执行单个字符的输入
                writePdfData(textCurrentStr, under, font, fontSize,x +","+y, rgbColor, ctmStrArr, fileHeight);
            }
        } else {
            // Without dx the whole string is drawn in one call at x,y.
            writePdfData(textStr, under, font, fontSize,x +","+y, rgbColor, ctmStrArr, fileHeight);
        }

    }

    public static void writePdfData(String value, PdfContentByte under, BaseFont font, Float fontSize, String locStr,
                                    RgbBean rgbColor, String[] ctmStrArr, float fileHeight) {
        // The position arrives as an "x,y" string and is parsed back to floats; colour, font and
        // text matrix are set between saveState and restoreState so they do not carry over to the
        // next text.
        if (value == null) {
            value = "";
        }
        // 保存配置
        under.saveState();
        int align = PdfContentByte.ALIGN_LEFT;
        // 在这里控制文字的坐标
        String[] loc = StringUtils.split(locStr, ",");
        // 开始写文本
        under.beginText();
        float x = Float.parseFloat(loc[0]);
        float y = Float.parseFloat(loc[1]);
        // 填充颜色配置
        under.resetRGBColorFill();
        under.setRGBColorFill(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue());
        // 设置文本字体和大小
        under.setFontAndSize(font, fontSize);

        // With a matrix, the text matrix places the glyphs at the point from ctmCalPoint; its
        // values are passed as a, c, b, d, x, y, so b and c trade places relative to the returned
        // array.
        if (ctmStrArr != null && ctmStrArr.length > 0) {
            // 执行计算逻辑
            float[] matrixArr = PdfUtils.ctmCalPoint(x, y, fileHeight, ctmStrArr);
            // 设置变化矩阵注意参数的传入顺序.使用该函数实现文本的计算
            under.setTextMatrix(matrixArr[0], matrixArr[2], matrixArr[1], matrixArr[3], matrixArr[4], matrixArr[5]);
            // 写入文字
            under.showText(value);
        } else {

            // 没有ctm参数,直接填充文字
            under.showTextAligned(align, value, x, y, 0);
        }
        // 文字设置
        under.endText();
        // 恢复配置
        under.restoreState();

    }

    /**
     * Matching is a case-insensitive substring test, and "courier" wins over "kai" when both
     * appear; any other name, including an empty one, gets the song font at index 0, and a null
     * name throws NullPointerException.
     */
    private static BaseFont getBuiltInFont(String fontFamilyStr,BaseFont[] fonts) {
        String fontFamilyStrLow = fontFamilyStr.toLowerCase();
        if(fontFamilyStrLow.contains(PDFConstants.FONT_NAME_COUR)){
            return fonts[1];
        }
        if(fontFamilyStrLow.contains(PDFConstants.FONT_NAME_KAI)){
            return fonts[2];
        }
        return fonts[0];
    }

}
