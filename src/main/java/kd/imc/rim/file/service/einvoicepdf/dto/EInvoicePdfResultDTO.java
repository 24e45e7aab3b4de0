/*
 * Carries the URLs produced for one result: a pdf URL, a file URL, a single snapshot URL and a
 * list of snapshot URLs. All four are supplied at construction and can be replaced through the
 * setters. Nothing is validated, so any field may be null.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

import java.util.List;

public class EInvoicePdfResultDTO {

    private String pdfUrl;

    private String fileUrl;

    private String snapShotUrl;

    private List<String> snapShotUrlList;

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * through getSnapShotUrlList.
     */
    public EInvoicePdfResultDTO(String pdfUrl, String fileUrl, String snapShotUrl, List<String> snapShotUrlList) {
        this.pdfUrl = pdfUrl;
        this.fileUrl = fileUrl;
        this.snapShotUrl = snapShotUrl;
        this.snapShotUrlList = snapShotUrlList;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSnapShotUrl() {
        return snapShotUrl;
    }

    public void setSnapShotUrl(String snapShotUrl) {
        this.snapShotUrl = snapShotUrl;
    }

    public List<String> getSnapShotUrlList() {
        return snapShotUrlList;
    }

    public void setSnapShotUrlList(List<String> snapShotUrlList) {
        this.snapShotUrlList = snapShotUrlList;
    }
}
