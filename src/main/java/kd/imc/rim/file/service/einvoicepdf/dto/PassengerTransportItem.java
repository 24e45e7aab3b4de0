/*
 * Holds one travel entry as seven strings: traveler, card number, travel date, start and end
 * place, seat class and transport type, each with a getter and setter.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

public class PassengerTransportItem {

    /**
     * Every field starts null until set, since there is no constructor beyond the default one.
     */
    private String traveler;

    private String cardNo;

    /**
     * Kept as text rather than a date type, so no format is parsed or checked here and any string,
     * including empty or null, is accepted.
     */
    private String travelDate;

    private String startPlace;

    private String endPlace;

    private String seatClass;

    private String transportType;

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }
}
