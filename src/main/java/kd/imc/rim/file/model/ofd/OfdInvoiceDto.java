/*
 * Holds invoice fields read from an OFD document as plain strings and parses nothing, so every
 * value, including the date and the three amounts, comes back exactly as it was set, or null if it
 * was never set.
 */
package kd.imc.rim.file.model.ofd;

/**
 * OFD发票数据
 */
public class OfdInvoiceDto {

    private String invoiceCode;

    private String invoiceNo;

    /**
     * Kept as text, so no date format is enforced or normalised here; any ordering or comparison
     * has to be done on values the caller parses.
     */
    private String invoiceDate;

    /**
     * The three amount fields are Strings rather than BigDecimal, so any arithmetic across them
     * needs explicit parsing, e.g. new BigDecimal("100.00"), and a blank or malformed value only
     * fails at that point with a NumberFormatException.
     */
    private String invoiceAmount;

    private String totalAmount;

    private String totalTaxAmount;

    private String checkCode;

    private String salerName;

    private String salerTaxNo;

    private String buyerName;

    private String buyerTaxNo;

    /**
     * Free text; this class enforces no set of allowed values.
     */
    private String invoiceType;

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }
}
