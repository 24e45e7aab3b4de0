/*
 * PDF-side text block holding start x, y, width and content; it extends the OFD TextCode model, so
 * PDF and OFD text share one type.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.math.BigDecimal;

import kd.imc.aws.ofd.util.model.TextCode;

/**
 * pdf文本块：起始坐标、宽度及内容，同ofd文本块
 */
public class PdfTextCode extends TextCode {

    public PdfTextCode(BigDecimal x, BigDecimal y, BigDecimal width, String content) {
        super(x, y, width, content);
    }
}
