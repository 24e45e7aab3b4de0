/*
 * Mutable bean for one flight segment of an air transport e-ticket itinerary, with a getter and
 * setter per field. Every value, including dates and times, is kept as the raw string it was
 * given. Nothing is parsed, converted or validated here, so callers that need real dates or
 * numbers convert them themselves.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 航空运输电子客票行程单航段
 */
public class AirEleTicketItem {

    private String carrier;

    private String flightNum;

    private String seatGrade;

    /**
     * Held as text, so any date format the source uses passes through unchanged.
     */
    private String invoiceDate;

    /**
     * Departure time as text; no format is enforced by this class.
     */
    private String takePlaneTime;

    private String fareBasis;

    /**
     * Together with expirationDate this gives a validity window, but both are plain strings;
     * nothing here checks their order.
     */
    private String effectiveDate;

    private String expirationDate;

    /**
     * Stored as free text; no numeric conversion happens in this class.
     */
    private String freeBaggageAllowance;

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

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getTakePlaneTime() {
        return takePlaneTime;
    }

    public void setTakePlaneTime(String takePlaneTime) {
        this.takePlaneTime = takePlaneTime;
    }

    public String getFareBasis() {
        return fareBasis;
    }

    public void setFareBasis(String fareBasis) {
        this.fareBasis = fareBasis;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getFreeBaggageAllowance() {
        return freeBaggageAllowance;
    }

    public void setFreeBaggageAllowance(String freeBaggageAllowance) {
        this.freeBaggageAllowance = freeBaggageAllowance;
    }
}
