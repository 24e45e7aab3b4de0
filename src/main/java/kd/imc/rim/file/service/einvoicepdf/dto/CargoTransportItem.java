/*
 * Plain mutable holder for one cargo transport detail row of a full digital e-invoice. It has
 * string fields for vehicle type, plate number, origin, destination and goods name, each with a
 * getter and setter. FullDigitalEInvoice uses it as the element type of cargoTransportList.
 */
package kd.imc.rim.file.service.einvoicepdf.dto;

/**
 * 货物运输服务明细
 */
public class CargoTransportItem {

    /** 运输工具种类 */
    private String transportType;

    /** 运输工具牌号 */
    private String licensePlate;

    /** 起运地 */
    private String startPlace;

    /** 到达地 */
    private String endPlace;

    /** 运输货物名称 */
    private String transportGoods;

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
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

    public String getTransportGoods() {
        return transportGoods;
    }

    public void setTransportGoods(String transportGoods) {
        this.transportGoods = transportGoods;
    }
}
