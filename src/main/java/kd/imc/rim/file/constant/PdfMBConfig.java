/*
 * Supplies the classpath locations of the fillable PDF templates and the QR-code anchor
 * coordinates through a static lookup map, plus two row-count limits, one for the first page and
 * one for each list page.
 */
package kd.imc.rim.file.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 增值税发票PDF模板配置（模板为类路径下的AcroForm表单PDF）
 */
public class PdfMBConfig {

    /** 首页最多明细行数，超过时首页显示“详见销货清单” */
    public static final Integer mxMaxLen = 8;

    /** 销货清单每页明细行数 */
    public static final Integer detailPageSize = 25;

    /**
     * A relative prefix with no leading slash, joined by plain concatenation, so the key fpfile3
     * yields template/vatinvoice/pp.pdf.
     */
    private static final String TEMPLATE_DIR = "template/vatinvoice/";

    /**
     * 模板路径及二维码位置，每次返回新的可修改map
     *
     * @param mxLen 明细行数（各行数共用同一套模板）
     * @return fpfile0 电子普票、fpfile5 电子专票、fpfile3 普票、fpfile4 专票、fpfile15 通行费电子普票、
     *         fpfile 销货清单；twmleft/twmright 二维码左下角横、纵坐标
     */
    public static Map<String, Object> getQzMap(int mxLen) {
        // A new map on every call, so a caller may overwrite entries without affecting later
        // calls; the coordinates are stored as Strings and need parsing before use.
        Map<String, Object> map = new HashMap<>(16);
        map.put("fpfile0", TEMPLATE_DIR + "dzpp.pdf");
        map.put("fpfile5", TEMPLATE_DIR + "dzzp.pdf");
        map.put("fpfile3", TEMPLATE_DIR + "pp.pdf");
        map.put("fpfile4", TEMPLATE_DIR + "zp.pdf");
        map.put("fpfile15", TEMPLATE_DIR + "txf.pdf");
        map.put("fpfile", TEMPLATE_DIR + "qd.pdf");
        map.put("twmleft", "20");
        map.put("twmright", "325");
        return map;
    }
}
