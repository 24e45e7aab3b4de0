/*
 * Holds generated PDF output keyed by Integer page number, together with a kpxmLen String.
 */
package kd.imc.rim.file.model.protocol;

import java.util.Map;

/**
 * PDF生成结果：按页序号存放的PDF
 */
public class PdfReturnBean {

    /**
     * Values are typed Object, so callers must cast them; the setter stores the map by reference.
     */
    private Map<Integer, Object> resultMap;
    private String kpxmLen;

    public Map<Integer, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<Integer, Object> resultMap) {
        this.resultMap = resultMap;
    }

    public String getKpxmLen() {
        return kpxmLen;
    }

    public void setKpxmLen(String kpxmLen) {
        this.kpxmLen = kpxmLen;
    }
}
