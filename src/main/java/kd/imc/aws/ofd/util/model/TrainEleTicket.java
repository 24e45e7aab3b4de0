/*
 * Holds the fields read from one electronic train ticket invoice as plain strings: travel details,
 * seat, amounts, tax, passenger and buyer. The constructor fixes the invoice type. Every other
 * field stays null until its setter is called. Each setter overwrites its field unconditionally,
 * so the last call wins. No value is parsed, validated or derived from another field.
 */
package kd.imc.aws.ofd.util.model;

/**
 * Every field is a String, so dates, amounts, rates and seat numbers keep whatever text the caller
 * supplies, and comparing or summing them needs parsing by the caller.
 */
public class TrainEleTicket {

    /**
     * The only field set at construction; unlike the others, it cannot start out null unless null
     * is passed in.
     */
    private String invoiceType;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 开票日期
     */
    private String issueDate;
    /**
     * 业务类型
     */
    private String typeOfBusiness;
    /**
     * 乘车站
     */
    private String stationGetOn;
    /**
     * 乘车站拼音首字母
     */
    private String phonicsOfStationGetOn;
    /**
     * 下车站
     */
    private String stationGetOff;
    /**
     * 下车站拼音首字母
     */
    private String phonicsOfStationGetOff;
    /**
     * 车次	G102
     */
    private String trainNum;
    /**
     * 发车日期
     */
    private String invoiceDate;
    /**
     * 发车日期
     */
    private String trainTime;
    /**
     * 席位等别	二等座
     */
    private String seat;
    /**
     * 车厢号
     */
    private String carriage;
    /**
     * 座位号
     */
    private String seatNo;
    /**
     * 购票金额
     */
    private String totalAmount;
    /**
     * 已退票金额0元
     */
    private String amountRefunded;
    /**
     * 电子客票号
     */
    private String electronicTicketNum;
    /**
     * 身份证号码
     */
    private String customerIdentityNum;
    /**
     * 姓名
     */
    private String passengerName;
    /**
     * 发票金额(不含税)
     */
    private String invoiceAmount;
    /**
     * 3%
     */
    private String taxRate;
    /**
     * 税额1.65元
     */
    private String totalTaxAmount;
    /**
     * 买方名称=纳税人识别号
     */
    private String buyerName;
    /**
     * Stored independently of buyerName; setting one never fills or clears the other.
     */
    private String buyerTaxNo;

    /**
     * This is the sole constructor, so there is no no-argument form and every instance must be
     * created with an invoice type; all remaining fields start as null.
     */
    public TrainEleTicket(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * Allows the type given to the constructor to be replaced later, including with null.
     */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getTypeOfBusiness() {
        return typeOfBusiness;
    }

    public void setTypeOfBusiness(String typeOfBusiness) {
        this.typeOfBusiness = typeOfBusiness;
    }

    public String getStationGetOn() {
        return stationGetOn;
    }

    public void setStationGetOn(String stationGetOn) {
        this.stationGetOn = stationGetOn;
    }

    public String getPhonicsOfStationGetOn() {
        return phonicsOfStationGetOn;
    }

    public void setPhonicsOfStationGetOn(String phonicsOfStationGetOn) {
        this.phonicsOfStationGetOn = phonicsOfStationGetOn;
    }

    public String getStationGetOff() {
        return stationGetOff;
    }

    public void setStationGetOff(String stationGetOff) {
        this.stationGetOff = stationGetOff;
    }

    public String getPhonicsOfStationGetOff() {
        return phonicsOfStationGetOff;
    }

    public void setPhonicsOfStationGetOff(String phonicsOfStationGetOff) {
        this.phonicsOfStationGetOff = phonicsOfStationGetOff;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * invoiceDate, issueDate and trainTime are three separate fields; setting any one of them
     * leaves the other two untouched, so callers must fill each one they need.
     */
    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * Kept as text exactly as given, so a value like "55.00" and one with a currency suffix are
     * both accepted; nothing here checks that totalAmount matches invoiceAmount plus
     * totalTaxAmount.
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAmountRefunded() {
        return amountRefunded;
    }

    public void setAmountRefunded(String amountRefunded) {
        this.amountRefunded = amountRefunded;
    }

    public String getElectronicTicketNum() {
        return electronicTicketNum;
    }

    public void setElectronicTicketNum(String electronicTicketNum) {
        this.electronicTicketNum = electronicTicketNum;
    }

    public String getCustomerIdentityNum() {
        return customerIdentityNum;
    }

    public void setCustomerIdentityNum(String customerIdentityNum) {
        this.customerIdentityNum = customerIdentityNum;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    /**
     * The rate is stored as given, with no conversion between forms such as "3%" and "0.03".
     */
    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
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

    /**
     * Like every setter in this class, it assigns directly, so a later call (even with null)
     * replaces an earlier value; contrast the first-write-wins party setters in VatInvoice.
     */
    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }
}
