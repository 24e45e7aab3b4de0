/*
 * Pairs one COMMON_FPKJ_FPT header with a list of COMMON_FPKJ_XMXX lines; PdfProduceBean extends
 * this class.
 */
package kd.imc.rim.file.model.protocol;

import java.util.List;

/**
 * 发票开具请求
 */
public class REQUEST_COMMON_FPKJ {

    private COMMON_FPKJ_FPT COMMON_FPKJ_FPT;
    /**
     * Null until set, and the setter keeps the caller's list, so later edits to that list are
     * visible here.
     */
    private List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS;

    public COMMON_FPKJ_FPT getCOMMON_FPKJ_FPT() {
        return COMMON_FPKJ_FPT;
    }

    public void setCOMMON_FPKJ_FPT(COMMON_FPKJ_FPT COMMON_FPKJ_FPT) {
        this.COMMON_FPKJ_FPT = COMMON_FPKJ_FPT;
    }

    public List<COMMON_FPKJ_XMXX> getCOMMON_FPKJ_XMXXS() {
        return COMMON_FPKJ_XMXXS;
    }

    public void setCOMMON_FPKJ_XMXXS(List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS) {
        this.COMMON_FPKJ_XMXXS = COMMON_FPKJ_XMXXS;
    }
}
