/*
 * Holds the values read from one air electronic ticket invoice as a plain mutable bean: each
 * scalar value is kept as the raw String passed to its setter, and the line items sit in a list of
 * AirEleTicketItem. Nothing is parsed, validated or derived here, so amounts, rates and dates keep
 * whatever text the caller supplies, and a field that was never set stays null. Every group name
 * defined in AirEleTicketConstants, such as invoiceNo, checkCode or placeOfDeparture, matches a
 * field name in this class, so each value captured under one of those names has a property here to
 * receive it.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.List;

/**
 * The only constructor takes the invoice type, so there is no no-argument constructor and any code
 * that creates an instance must supply that value up front.
 */
public class AirEleTicket {
    // 发票类型
    private String invoiceType;
    // 序号
    private String serialNo;
    // 旅客姓名
    private String customerName;
    // 有效身份证件号码
    private String customerIdentityNum;
    // 免签转签注栏
    private String endorsement;
    // 发票号码
    private String invoiceNo;
    // 电子客票GP单号码
    private String numberOfGpOrder;
    // 合计金额
    private String invoiceAmount;
    // 燃油费
    private String fuelSurcharge;
    // 合计税率
    private String taxRate;
    // 合计税额
    private String totalTaxAmount;
    // 民航发展基金/机场建设费
    private String airportConstructionFee;
    // 其他税费合计
    private String otherTotalTaxAmount;
    // 价税合计
    private String totalAmount;
    // 电子客票号码
    private String electronicTicketNum;
    // 验证码
    private String checkCode;
    // 提示信息
    private String promptInformation;
    // 保险费
    private String insurancePremium;
    // 销售点代号
    private String salesUnitCode;
    // 填开单位
    private String fillingUnit;
    // 填开日期
    private String issueDate;
    // 开票状态
    private String invoiceStatus;
    // 国内国际标识
    private String internationalFlag;
    // 购买方名称
    private String buyerName;
    // 统一社会信用代码/纳税人识别号
    private String unifiedSocialCreditCodeOfPurchaser;

    // 销售方名称
    private String salerName;

    // 原发票号码
    private String originalInvoiceNo;
    // 冲红原因
    private String reasonOfRushRed;
    // 开票日期
    private String invoiceDate;
    // 班期和时间
    private String airTime;
    // 自
    private String placeOfDeparture;
    // 至
    private String destination;
    // 承运人
    private String carrier;
    // 航班号
    private String flightNum;
    // 座位等级
    private String seatGrade;
    // 行项（列表）
    private List<AirEleTicketItem> item;

    /**
     * Sets only the invoice type. Every other field, including the item list, stays null until its
     * setter runs, and a null argument is stored as is.
     */
    public AirEleTicket(String invoiceType) {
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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerIdentityNum() {
        return customerIdentityNum;
    }

    public void setCustomerIdentityNum(String customerIdentityNum) {
        this.customerIdentityNum = customerIdentityNum;
    }

    public String getEndorsement() {
        return endorsement;
    }

    public void setEndorsement(String endorsement) {
        this.endorsement = endorsement;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getNumberOfGpOrder() {
        return numberOfGpOrder;
    }

    public void setNumberOfGpOrder(String numberOfGpOrder) {
        this.numberOfGpOrder = numberOfGpOrder;
    }

    /**
     * Returns the stored text unchanged. This amount and the other money fields are not numbers
     * here, so callers must parse them and deal with null or non-numeric text themselves.
     */
    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getFuelSurcharge() {
        return fuelSurcharge;
    }

    public void setFuelSurcharge(String fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    /**
     * The rate is text as well, so a value with a percent sign, or a blank, stays exactly as
     * given, and no conversion to a fraction happens here.
     */
    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(String airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    public String getOtherTotalTaxAmount() {
        return otherTotalTaxAmount;
    }

    public void setOtherTotalTaxAmount(String otherTotalTaxAmount) {
        this.otherTotalTaxAmount = otherTotalTaxAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getElectronicTicketNum() {
        return electronicTicketNum;
    }

    public void setElectronicTicketNum(String electronicTicketNum) {
        this.electronicTicketNum = electronicTicketNum;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getPromptInformation() {
        return promptInformation;
    }

    public void setPromptInformation(String promptInformation) {
        this.promptInformation = promptInformation;
    }

    public String getInsurancePremium() {
        return insurancePremium;
    }

    public void setInsurancePremium(String insurancePremium) {
        this.insurancePremium = insurancePremium;
    }

    public String getSalesUnitCode() {
        return salesUnitCode;
    }

    public void setSalesUnitCode(String salesUnitCode) {
        this.salesUnitCode = salesUnitCode;
    }

    public String getFillingUnit() {
        return fillingUnit;
    }

    public void setFillingUnit(String fillingUnit) {
        this.fillingUnit = fillingUnit;
    }

    public String getIssueDate() {
        return issueDate;
    }

    /**
     * Stores the date string without checking its format. issueDate and invoiceDate are separate
     * fields, and neither is ever filled from the other.
     */
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getInternationalFlag() {
        return internationalFlag;
    }

    public void setInternationalFlag(String internationalFlag) {
        this.internationalFlag = internationalFlag;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    /**
     * One field holds either the credit code or the taxpayer number, whichever the source gives,
     * and nothing records which kind it is.
     */
    public String getUnifiedSocialCreditCodeOfPurchaser() {
        return unifiedSocialCreditCodeOfPurchaser;
    }

    public void setUnifiedSocialCreditCodeOfPurchaser(String unifiedSocialCreditCodeOfPurchaser) {
        this.unifiedSocialCreditCodeOfPurchaser = unifiedSocialCreditCodeOfPurchaser;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    /**
     * Kept alongside reasonOfRushRed, but the bean does not check that the two are set together or
     * that this number differs from invoiceNo.
     */
    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public String getReasonOfRushRed() {
        return reasonOfRushRed;
    }

    public void setReasonOfRushRed(String reasonOfRushRed) {
        this.reasonOfRushRed = reasonOfRushRed;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * The flight date and time are kept as one string and are not split into parts.
     */
    public String getAirTime() {
        return airTime;
    }

    public void setAirTime(String airTime) {
        this.airTime = airTime;
    }

    public String getPlaceOfDeparture() {
        return placeOfDeparture;
    }

    public void setPlaceOfDeparture(String placeOfDeparture) {
        this.placeOfDeparture = placeOfDeparture;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public String getSeatGrade() {
        return seatGrade;
    }

    public void setSeatGrade(String seatGrade) {
        this.seatGrade = seatGrade;
    }

    /**
     * Returns the same list object the field holds, so changes made through the returned reference
     * change this ticket's items. It returns null if setItem was never called.
     */
    public List<AirEleTicketItem> getItem() {
        return item;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up here. Passing null clears the items.
     */
    public void setItem(List<AirEleTicketItem> item) {
        this.item = item;
    }
}
