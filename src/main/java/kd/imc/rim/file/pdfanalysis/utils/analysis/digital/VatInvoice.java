/*
 * Holds the fields read from one invoice as plain strings, with its list of line items and a
 * boolean flag, for the PDF analysis code to fill and read. Nothing is parsed or checked here:
 * dates, amounts and codes are kept exactly as given. Most setters overwrite on each call. The
 * seller and buyer name, tax number, address-phone and account setters write only while the
 * current value is empty, so the first value given wins and later calls are ignored. Code that
 * fills an instance should therefore pass the preferred candidate first, since a wrong early value
 * cannot be replaced through these setters.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.List;
import java.util.Objects;

import kd.bos.login.utils.StringUtils;

/**
 * 存放发票相关信息属性类
 */
public class  VatInvoice {

    /**
     * Set through the one-argument constructor or setInvoiceType; it stays null when the
     * no-argument constructor is used and no setter is called.
     */
    private String invoiceType;

    private String serialNo;

    private String clientId;

    private String invoiceCode;

    private String invoiceNo;

    private String invoiceDate;

    private String checkCode;

    private String salerName;

    private String salerTaxNo;

    private String salerAddressPhone;

    private String salerAccount;

    private String buyerName;

    private String buyerTaxNo;

    private String buyerAddressPhone;

    private String buyerAccount;

    /**
     * Amounts are stored as text exactly as passed, so no rounding, number format or consistency
     * between invoiceAmount, totalTaxAmount and totalAmount is enforced here.
     */
    private String invoiceAmount;

    private String totalTaxAmount;

    private String totalAmount;

    private String remark;

    /**
     * 机器编码
     */
    private String machineNo;

    /**
     * 开票人
     */
    private String drawer;

    /**
     * 复核人
     */
    private String reviewer;

    /**
     * 收款人
     */
    private String payee;

    /**
     * 纳税期
     */
    private String taxPeriod;

    /**
     * 发票状态
     */
    private String invoiceStatus;

    /**
     * 入账状态
     */
    private String expendStatus;

    /**
     * 开票时间
     */
    private String billCreateTime;

    /**
     * 校验状态
     */
    private String checkStatus;

    private String downloadUrl;

    private String pdfurl;

    private String kdcloudUrl;

    private String snapshotUrl;

    /**
     * 发票失效日期
     */
    private String invalidDate;

    /**
     * 发票类型编码
     */
    private String type;

    /**
     * 原发票代码
     */
    private String originalInvoiceCode;

    /**
     * 原发票号码
     */
    private String originalInvoiceNo;

    /**
     * 勾选时间
     */
    private String selectTime;

    /**
     * 认证标志
     */
    private String authenticateFlag;

    /**
     * 抵扣目的
     */
    private String deductionPurpose;

    /**
     * 管理状态
     */
    private String manageStatus;

    /**
     * 认证日期（勾选认证时间）
     */
    private String selectAuthenticateTime;

    /**
     * 认证日期（扫描认证时间）
     */
    private String scanAuthenticateTime;

    /**
     * Line items of the invoice; null until setItem is called, and then the very list reference
     * that was passed, with no copy.
     */
    private List<VatInvoiceItem> item;

    /**
     * 是否存在开票人或者二维码未定
     */
    private boolean isUnDeal;

    /**
     * Leaves every reference field null and the flag false, so callers fill the instance through
     * setters.
     */
    public VatInvoice() {
    }

    /**
     * Sets only invoiceType; every other field stays null and the flag false.
     */
    public VatInvoice(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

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
        // Write-once: the argument is stored only if it is non-null and the current value is empty
        // by StringUtils.isEmpty. For example, setSalerName("A") then setSalerName("B") leaves
        // "A", while setSalerName(null) on a fresh instance leaves the field null.
        if (Objects.nonNull(salerName) && StringUtils.isEmpty(this.salerName)) {
            this.salerName = salerName;
        }
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        // Same write-once rule as setSalerName: a non-null value is taken only while no seller tax
        // number has been stored yet.
        if (Objects.nonNull(salerTaxNo) && StringUtils.isEmpty(this.salerTaxNo)) {
            this.salerTaxNo = salerTaxNo;
        }
    }

    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    public void setSalerAddressPhone(String salerAddressPhone) {
        // Write-once without the non-null check: while the field is empty any argument is stored,
        // null included, so a null call leaves it empty for a later value to fill; once it is
        // non-empty, further calls have no effect.
        if (StringUtils.isEmpty(this.salerAddressPhone)) {
            this.salerAddressPhone = salerAddressPhone;
        }
    }

    public String getSalerAccount() {
        return salerAccount;
    }

    public void setSalerAccount(String salerAccount) {
        // Same rule as setSalerAddressPhone: the first non-empty value stays, and a null argument
        // is taken only while the field is still empty.
        if (StringUtils.isEmpty(this.salerAccount)) {
            this.salerAccount = salerAccount;
        }
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        // Buyer setters mirror the seller ones; the name is stored only when it is non-null and no
        // buyer name is set yet, so the first value given is kept.
        if (Objects.nonNull(buyerName) && StringUtils.isEmpty(this.buyerName)) {
            this.buyerName = buyerName;
        }
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        // Write-once with a non-null check, like setBuyerName.
        if (Objects.nonNull(buyerTaxNo) && StringUtils.isEmpty(this.buyerTaxNo)) {
            this.buyerTaxNo = buyerTaxNo;
        }
    }

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        // No null check: any argument, null included, is stored while the field is empty; once it
        // holds a non-empty value it is never changed here.
        if (StringUtils.isEmpty(this.buyerAddressPhone)) {
            this.buyerAddressPhone = buyerAddressPhone;
        }
    }

    public String getBuyerAccount() {
        return buyerAccount;
    }

    public void setBuyerAccount(String buyerAccount) {
        // Same rule as setBuyerAddressPhone: only the first non-empty account value persists.
        if (StringUtils.isEmpty(this.buyerAccount)) {
            this.buyerAccount = buyerAccount;
        }

    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        // Unlike the party setters, this setter and those below replace the field on every call,
        // null included, so the last value wins.
        this.invoiceAmount = invoiceAmount;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMachineNo() {
        return machineNo;
    }

    public void setMachineNo(String machineNo) {
        this.machineNo = machineNo;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    public void setTaxPeriod(String taxPeriod) {
        this.taxPeriod = taxPeriod;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getExpendStatus() {
        return expendStatus;
    }

    public void setExpendStatus(String expendStatus) {
        this.expendStatus = expendStatus;
    }

    public String getBillCreateTime() {
        return billCreateTime;
    }

    public void setBillCreateTime(String billCreateTime) {
        this.billCreateTime = billCreateTime;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPdfurl() {
        return pdfurl;
    }

    public void setPdfurl(String pdfurl) {
        this.pdfurl = pdfurl;
    }

    public String getKdcloudUrl() {
        return kdcloudUrl;
    }

    public void setKdcloudUrl(String kdcloudUrl) {
        this.kdcloudUrl = kdcloudUrl;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(String invalidDate) {
        this.invalidDate = invalidDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    public String getAuthenticateFlag() {
        return authenticateFlag;
    }

    public void setAuthenticateFlag(String authenticateFlag) {
        this.authenticateFlag = authenticateFlag;
    }

    public String getDeductionPurpose() {
        return deductionPurpose;
    }

    public void setDeductionPurpose(String deductionPurpose) {
        this.deductionPurpose = deductionPurpose;
    }

    public String getManageStatus() {
        return manageStatus;
    }

    public void setManageStatus(String manageStatus) {
        this.manageStatus = manageStatus;
    }

    public String getSelectAuthenticateTime() {
        return selectAuthenticateTime;
    }

    public void setSelectAuthenticateTime(String selectAuthenticateTime) {
        this.selectAuthenticateTime = selectAuthenticateTime;
    }

    public String getScanAuthenticateTime() {
        return scanAuthenticateTime;
    }

    public void setScanAuthenticateTime(String scanAuthenticateTime) {
        this.scanAuthenticateTime = scanAuthenticateTime;
    }

    public List<VatInvoiceItem> getItem() {
        return item;
    }

    public void setItem(List<VatInvoiceItem> item) {
        // Stores the caller's list itself, so later changes made to that list through either
        // reference are visible through getItem.
        this.item = item;
    }

    public boolean isUnDeal() {
        return isUnDeal;
    }

    public void setUnDeal(boolean unDeal) {
        // Assigns the field named isUnDeal, which the isUnDeal and setUnDeal accessors expose; it
        // defaults to false until set.
        isUnDeal = unDeal;
    }
}
