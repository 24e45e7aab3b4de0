/*
 * Carries one invoice's header data, status flags and line items as strings plus a list of
 * VatInvoiceItem. Most setters simply assign, but the eight seller and buyer setters (name, tax
 * number, address/phone and bank account) keep the first non-blank value. Once such a field holds
 * non-blank text, later calls to its setter are ignored. The order in which sources fill these
 * fields therefore decides which value survives, while amounts, dates, statuses and links always
 * take the latest call.
 */
package kd.imc.aws.ofd.util.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoiceItem;

/**
 * 发票对象
 */
public class VatInvoice {

    // 发票类型
    private String invoiceType;
    // 序列号
    private String serialNo;
    // 对接请求单号
    private String clientId;
    // 发票代码
    private String invoiceCode;
    // 发票号码
    private String invoiceNo;
    // 开票日期
    private String invoiceDate;
    // 校验码
    private String checkCode;
    // 销售方名称
    private String salerName;
    // 销售方纳税人识别号
    private String salerTaxNo;
    // 销售方地址、电话
    private String salerAddressPhone;
    // 销售方开户行及账号
    private String salerAccount;
    // 买方名称
    private String buyerName;
    // 买方纳税人识别号
    private String buyerTaxNo;
    // 买方地址、电话
    private String buyerAddressPhone;
    // 买方开户行及账号
    private String buyerAccount;
    // 发票金额(不含税)
    private String invoiceAmount;
    // 发票税额
    private String totalTaxAmount;
    // 发票金额(含税)
    private String totalAmount;
    // 备注
    private String remark;
    // 机器编号
    private String machineNo;
    // 发票开票人
    private String drawer;
    // 发票复核人
    private String reviewer;
    // 发票收款人
    private String payee;
    // 纳税期限，003代表季度
    private String taxPeriod;
    // 发票状态：0有效发票、1作废、2冲红
    private String invoiceStatus;
    // 报销状态：0待报销、1报销中、2已报销、6不可报销
    private String expendStatus;
    // 开具时间
    private String billCreateTime;
    // 查验状态：0待查验、1查验一致、2查验不一致
    private String checkStatus;
    // 扫描下载地址
    private String downloadUrl;
    // 版式文件下载地址
    private String pdfurl;
    // 修复链接
    private String kdcloudUrl;
    // 快照链接
    private String snapshotUrl;
    // 仅在发票作废时用，表示发票作废时间
    private String invalidDate;
    // 全电发票相关，成品纸质
    private String type;
    // 正废关联关系会用到，如果关联创建的是正票，则填写原废票的发票代码
    private String originalInvoiceCode;
    // 正废关联关系会用到，如果关联创建的是正票，则填写原废票的发票号码
    private String originalInvoiceNo;
    // 勾选时间
    private String selectTime;
    // 抵扣勾选标记
    private String authenticateFlag;
    // 抵扣用途，未勾选为none，如果认证方式为用途确认，则输入枚举值：ZYDKXX：专用抵扣；WDJCXX：外贸进出口；BDKSSXX：不得抵扣税进项；HZSBS:非正常失败变更；NONE：适用于未抵扣
    private String deductionPurpose;
    // 抵扣状态
    private String manageStatus;
    // 抵扣时间
    private String selectAuthenticateTime;
    // 认证时间
    private String scanAuthenticateTime;
    // 明细
    private List<VatInvoiceItem> item;

    /**
     * Leaves every field null, including item, so getItem returns null until setItem is called.
     */
    public VatInvoice() {
    }

    /**
     * Sets only invoiceType; the same first-write-wins rules apply afterward to the party setters,
     * since their fields still start null.
     */
    public VatInvoice(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * Plain assignment, so this can replace the type given to the constructor.
     */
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

    /**
     * Null input is ignored outright. Otherwise the value is stored only while the current name is
     * blank (null, empty or whitespace). Example: setSalerName("A") then setSalerName("B") leaves
     * "A"; but if the first call passed "  ", the field is still blank and "B" replaces it.
     */
    public void setSalerName(String salerName) {
        if (salerName == null) {
            return;
        }
        if (StringUtils.isBlank(this.salerName)) {
            this.salerName = salerName;
        }
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    /**
     * Same rule as the seller name: null is ignored and a non-blank tax number, once stored,
     * cannot be replaced through this setter.
     */
    public void setSalerTaxNo(String salerTaxNo) {
        if (salerTaxNo == null) {
            return;
        }
        if (StringUtils.isBlank(this.salerTaxNo)) {
            this.salerTaxNo = salerTaxNo;
        }
    }

    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    /**
     * There is no null check here, but the blank guard still governs. If the field is blank, the
     * argument is stored even when null, leaving it blank so the next non-blank value is taken. If
     * the field is non-blank, the call does nothing.
     */
    public void setSalerAddressPhone(String salerAddressPhone) {
        if (StringUtils.isBlank(this.salerAddressPhone)) {
            this.salerAddressPhone = salerAddressPhone;
        }
    }

    public String getSalerAccount() {
        return salerAccount;
    }

    /**
     * Follows the same blank guard as the seller address/phone: the first non-blank account text
     * is kept and later calls are ignored.
     */
    public void setSalerAccount(String salerAccount) {
        if (StringUtils.isBlank(this.salerAccount)) {
            this.salerAccount = salerAccount;
        }
    }

    public String getBuyerName() {
        return buyerName;
    }

    /**
     * Null is ignored. The buyer name is written only while the current value is blank, so
     * whichever caller supplies a non-blank name first determines the final value.
     */
    public void setBuyerName(String buyerName) {
        if (buyerName == null) {
            return;
        }
        if (StringUtils.isBlank(this.buyerName)) {
            this.buyerName = buyerName;
        }
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    /**
     * First non-blank tax number wins. Passing null or calling again after a value is set leaves
     * the stored number unchanged.
     */
    public void setBuyerTaxNo(String buyerTaxNo) {
        if (buyerTaxNo == null) {
            return;
        }
        if (StringUtils.isBlank(this.buyerTaxNo)) {
            this.buyerTaxNo = buyerTaxNo;
        }
    }

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    /**
     * Without a null check, a null argument is stored only when the field is already blank, which
     * keeps it blank for a later non-blank value.
     */
    public void setBuyerAddressPhone(String buyerAddressPhone) {
        if (StringUtils.isBlank(this.buyerAddressPhone)) {
            this.buyerAddressPhone = buyerAddressPhone;
        }
    }

    public String getBuyerAccount() {
        return buyerAccount;
    }

    /**
     * Keeps the first non-blank buyer account. As with the other party fields, no setter here can
     * clear or correct it once set.
     */
    public void setBuyerAccount(String buyerAccount) {
        if (StringUtils.isBlank(this.buyerAccount)) {
            this.buyerAccount = buyerAccount;
        }
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    /**
     * Unlike the party fields, amounts are overwritten on every call. Nothing checks that
     * invoiceAmount plus totalTaxAmount equals totalAmount.
     */
    public void setInvoiceAmount(String invoiceAmount) {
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

    /**
     * Stored as given. The codes described on the field are not checked, so any string, including
     * null, is accepted.
     */
    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getExpendStatus() {
        return expendStatus;
    }

    /**
     * No validation against the listed reimbursement codes; the last value passed is kept.
     */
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

    /**
     * Accepts any string; the meaning of each code is defined only by the field's comment, not
     * enforced here.
     */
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

    /**
     * The enumerated purposes listed on the field are not enforced, and no default is applied when
     * nothing is selected; the field stays null unless set.
     */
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

    /**
     * Returns the stored list reference itself, or null if setItem was never called, so callers
     * should handle both cases.
     */
    public List<VatInvoiceItem> getItem() {
        return item;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list are visible through getItem, and passing null clears the items.
     */
    public void setItem(List<VatInvoiceItem> item) {
        this.item = item;
    }
}
