/*
 * Mutable bean for one invoice line item, with a getter and setter per field. Quantity, prices,
 * amounts, tax rate and dates are all kept as strings, so no rounding or parsing happens here.
 * FullDigitalEInvoice uses this same type for its goods item list.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 发票明细
 */
public class VatInvoiceItem {

    private String goodsName;

    private String specModel;

    private String unit;

    /**
     * Quantity as text; BigDecimalUtil.transDecimal turns it into a number and gives 0 for blank
     * or non-numeric text.
     */
    private String num;

    /**
     * Stored exactly as given, so any trailing zeros or digit count survive unchanged.
     */
    private String unitPrice;

    /**
     * Line amount as text; nothing here checks it against quantity times unit price.
     */
    private String detailAmount;

    /**
     * Tax rate as text, in whatever form the caller supplied.
     */
    private String taxRate;

    /**
     * Tax for the line as text; nothing here checks it against detailAmount and taxRate.
     */
    private String taxAmount;

    /**
     * Flag string whose values this class never interprets.
     */
    private String zeroTaxRateFlag;

    /**
     * Start of a date range for the line, kept as text; nothing here checks it against endDate.
     */
    private String startDate;

    private String endDate;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(String detailAmount) {
        this.detailAmount = detailAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getZeroTaxRateFlag() {
        return zeroTaxRateFlag;
    }

    public void setZeroTaxRateFlag(String zeroTaxRateFlag) {
        this.zeroTaxRateFlag = zeroTaxRateFlag;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
