/*
 * Pairs a calculated Order with its CarInfo. Both are plain fields set and read through accessors,
 * and either is null until it is set.
 */
package cn.midaria.model;

public class OrderCalcResult extends BaseEntity {
    private Order calInfo;

    private CarInfo carInfo;
    public Order getCalInfo() {
        return calInfo;
    }

    public void setCalInfo(Order calInfo) {
        this.calInfo = calInfo;
    }

    public void setCarInfo(CarInfo carInfo){
        this.carInfo = carInfo;
    }

    public CarInfo getCarInfo(){
        return carInfo;
    }
}
