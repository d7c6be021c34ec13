/*
 * Response that wraps one CarAuthInfo under carInfo; it is null until setCarInfo is called.
 */
package cn.midaria.model.response;

import cn.midaria.model.CarAuthInfo;

public class CarInfoResponse extends BaseResponse {

    private CarAuthInfo carInfo;

    public CarAuthInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarAuthInfo carInfo) {
        this.carInfo = carInfo;
    }
}
