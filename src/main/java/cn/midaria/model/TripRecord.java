package cn.midaria.model;

/**
 * Where and by when the car of a trip is to be returned, and the price for that.
 */
public class TripRecord {
    private String returnTime;
    private String returnAddress;
    private String price;

    public String getReturnTime() {
        return returnTime;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public String getPrice() {
        return price;
    }
}
