/*
 * Carries the outcome of a file conversion as four stored-file path strings and a success flag,
 * all filled through setters after construction.
 */
package kd.imc.rim.file.model;

/**
 * 文件转换结果：存储后的文件路径
 */
public class FileConvertResult {

    private String pdfUrl;

    private String ofdUrl;

    private String imageUrl;

    private String snapshotUrl;

    /**
     * Primitive, so a new result reports failure until setSuccess(true) is called; path fields
     * that are never set stay null.
     */
    private boolean success;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getOfdUrl() {
        return ofdUrl;
    }

    public void setOfdUrl(String ofdUrl) {
        this.ofdUrl = ofdUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
