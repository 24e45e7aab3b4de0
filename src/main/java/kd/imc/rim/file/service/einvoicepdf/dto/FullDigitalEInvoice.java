/*
 * Data bean for a full digital e-invoice from which a PDF is produced. It holds header fields,
 * buyer and seller, totals as BigDecimal, the issue time as a Date, and three detail lists for
 * goods lines, cargo transport and passenger transport. It has no logic: each field is read and
 * written through its getter and setter. Fastjson works through those accessors, with the check
 * code tied to the upper-case key JYM.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;

/**
 * 全面数字化电子发票（生成pdf的发票数据）
 */
public class FullDigitalEInvoice {

    /** 发票类型：26 普通发票，27 增值税专用发票 */
    private String invoiceType;

    /** 特定业务类型 */
    private String specialType;

    /** 差额征税类型 */
    private String differenceTaxType;

    /** 发票号码 */
    private String invoiceNo;

    /** 发票代码 */
    private String invoiceCode;

    /** 校验码 */
    private String JYM;

    /** 开票日期 */
    private Date issueTime;

    /** 购买方名称 */
    private String buyerName;

    /** 购买方纳税人识别号 */
    private String buyerTaxNo;

    /** 销售方名称 */
    private String salerName;

    /** 销售方纳税人识别号 */
    private String salerTaxNo;

    /** 开票人 */
    private String drawer;

    /** 备注 */
    private String remark;

    /** 是否录入数据生成 */
    private boolean input;

    /** 合计金额 */
    private BigDecimal invoiceAmount;

    /** 合计税额 */
    private BigDecimal totalTaxAmount;

    /** 价税合计 */
    private BigDecimal totalAmount;

    /** 商品明细 */
    private List<VatInvoiceItem> itemList;

    /** 货物运输明细 */
    private List<CargoTransportItem> cargoTransportList;

    /** 旅客运输明细 */
    private List<PassengerTransportItem> travelerList;

    /**
     * Type code as a string; no check limits it to the codes named on the field.
     */
    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getDifferenceTaxType() {
        return differenceTaxType;
    }

    public void setDifferenceTaxType(String differenceTaxType) {
        this.differenceTaxType = differenceTaxType;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    /**
     * Fastjson otherwise builds the key from the accessor name, and for an all-capitals name that
     * need not be "JYM"; the annotation fixes the key on output.
     */
    @JSONField(name = "JYM")
    public String getJYM() {
        return JYM;
    }

    /**
     * The same name on the setter binds an incoming "JYM" key to this field when parsing.
     */
    @JSONField(name = "JYM")
    public void setJYM(String JYM) {
        this.JYM = JYM;
    }

    /**
     * Issue time is kept as a Date, so how it appears in JSON depends on the serializer's date
     * settings.
     */
    public Date getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(Date issueTime) {
        this.issueTime = issueTime;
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

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * A primitive boolean, so it reads false until set and is never null.
     */
    public boolean isInput() {
        return input;
    }

    public void setInput(boolean input) {
        this.input = input;
    }

    /**
     * Pre-tax total; null until set.
     */
    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    /**
     * Nothing here keeps totalAmount equal to invoiceAmount plus totalTaxAmount; e.g. a caller
     * giving 100.00 and 13.00 must set 113.00 itself.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean.
     */
    public List<VatInvoiceItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the given list reference without copying; null is accepted and stays null.
     */
    public void setItemList(List<VatInvoiceItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Returns the live list, as with the goods items.
     */
    public List<CargoTransportItem> getCargoTransportList() {
        return cargoTransportList;
    }

    public void setCargoTransportList(List<CargoTransportItem> cargoTransportList) {
        this.cargoTransportList = cargoTransportList;
    }

    /**
     * Returns the live passenger list; like the other lists it may be null if never set.
     */
    public List<PassengerTransportItem> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<PassengerTransportItem> travelerList) {
        this.travelerList = travelerList;
    }
}
