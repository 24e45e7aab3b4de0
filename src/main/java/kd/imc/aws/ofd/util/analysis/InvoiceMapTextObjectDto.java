/*
 * Holds, for one invoice layout, the OFD text objects found for each invoice field, with one list
 * per field. Every list starts as an empty ArrayList, so a getter returns an empty list rather
 * than null unless a setter was given null. Getters hand back the stored list itself, so callers
 * can fill it in place with add. Setters swap in the caller's list by reference.
 */
package kd.imc.aws.ofd.util.analysis;

import java.util.ArrayList;
import java.util.List;

import kd.imc.rim.file.model.ofd.OfdTextObject;

/**
 * 描述:最终版式实体
 **/
public class InvoiceMapTextObjectDto {

    /**
     * Each list may hold any number of text objects, including none. Entries keep the order in
     * which they were added, and duplicates are kept.
     */
    private List<OfdTextObject> invoiceNo = new ArrayList<>();
    private List<OfdTextObject> invoiceCode = new ArrayList<>();
    private List<OfdTextObject> invoiceDate = new ArrayList<>();
    private List<OfdTextObject> salerTaxNo = new ArrayList<>();
    private List<OfdTextObject> salerName = new ArrayList<>();
    private List<OfdTextObject> buyerName = new ArrayList<>();
    private List<OfdTextObject> buyerTaxNo = new ArrayList<>();
    private List<OfdTextObject> invoiceAmount = new ArrayList<>();
    private List<OfdTextObject> totalTaxAmount = new ArrayList<>();
    private List<OfdTextObject> totalAmount = new ArrayList<>();
    private List<OfdTextObject> checkCode = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so anything added through it is seen by every later
     * reader of this object.
     */
    public List<OfdTextObject> getInvoiceNo() {
        return invoiceNo;
    }

    /**
     * Stores the given reference as is. Passing null makes getInvoiceNo return null, and later
     * changes to the caller's list show up here.
     */
    public void setInvoiceNo(List<OfdTextObject> invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public List<OfdTextObject> getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(List<OfdTextObject> invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public List<OfdTextObject> getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(List<OfdTextObject> invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public List<OfdTextObject> getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(List<OfdTextObject> salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public List<OfdTextObject> getSalerName() {
        return salerName;
    }

    public void setSalerName(List<OfdTextObject> salerName) {
        this.salerName = salerName;
    }

    public List<OfdTextObject> getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(List<OfdTextObject> buyerName) {
        this.buyerName = buyerName;
    }

    public List<OfdTextObject> getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(List<OfdTextObject> buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public List<OfdTextObject> getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(List<OfdTextObject> invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public List<OfdTextObject> getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(List<OfdTextObject> totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public List<OfdTextObject> getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(List<OfdTextObject> totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Same contract as the other getters: the stored list itself is returned and can be changed in
     * place.
     */
    public List<OfdTextObject> getCheckCode() {
        return checkCode;
    }

    /**
     * Replaces the list by reference, so the caller and this object then share one list.
     */
    public void setCheckCode(List<OfdTextObject> checkCode) {
        this.checkCode = checkCode;
    }
}
