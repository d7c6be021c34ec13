/*
 * Response carrying a list of port entries, one stake info block and a charge money amount. Port
 * and stake details live in nested Serializable value classes whose fields are all Strings, so
 * numbers such as prices or minutes must be parsed by callers. The stake info is written through
 * setMsg and read through getStakeInfo, while the port list and charge money use matching accessor
 * pairs.
 */
package cn.midaria.model.response;

import cn.midaria.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 桩状态监控
 */
public class StakeResponse extends BaseResponse {
    private List<PortInfo> portList;
    private StakeInfo stakeInfo;
    /**
     * chargeMoney is text; parse it before arithmetic, and expect null if it was never set.
     */
    private String chargeMoney;

    /**
     * Returns the stored list, which is null until setPortList is called.
     */
    public List<PortInfo> getPortList() {
        return portList;
    }

    public void setPortList(List<PortInfo> portList) {
        this.portList = portList;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public StakeInfo getStakeInfo() {
        return stakeInfo;
    }

    /**
     * The only writer of stakeInfo. The accessor pair is setMsg and getStakeInfo, so the property
     * name differs between writing and reading.
     */
    public void setMsg(StakeInfo stakeInfo) {
        this.stakeInfo = stakeInfo;
    }

    /**
     * One port entry; every field, including currents and portorder, is a String with a plain
     * getter and setter.
     */
    public static class PortInfo implements Serializable {
        private String currents;
        private String id;
        private String memo;
        private String status;
        private String name;
        private String portorder;
        private String grooveNo;
        private String pos;

        public String getCurrents() {
            return currents;
        }

        public void setCurrents(String currents) {
            this.currents = currents;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPortorder() {
            return portorder;
        }

        public void setPortorder(String portorder) {
            this.portorder = portorder;
        }

        public String getGrooveNo() {
            return grooveNo;
        }

        public void setGrooveNo(String grooveNo) {
            this.grooveNo = grooveNo;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }
    }

    /**
     * Details for the stake itself. The price, service price and reserved minutes are text, so a
     * reservedMinute of "15" must be parsed to an int before use.
     */
    public static class StakeInfo implements Serializable {
        private String deviceNo;
        private String merchantId;      //商家id
        private String fastdfsUrl;
        private String reservedMinute;
        private String imgUrl;          //实景图
        /**
         * serverPrice and price are separate strings, and no code here relates one to the other.
         */
        private String serverPrice;
        private String price;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getFastdfsUrl() {
            return fastdfsUrl;
        }

        public void setFastdfsUrl(String fastdfsUrl) {
            this.fastdfsUrl = fastdfsUrl;
        }

        public String getReservedMinute() {
            return reservedMinute;
        }

        public void setReservedMinute(String reservedMinute) {
            this.reservedMinute = reservedMinute;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public void setDeviceNo(String deviceNo) {
            this.deviceNo = deviceNo;
        }

        public String getServerPrice() {
            return serverPrice;
        }

        public void setServerPrice(String serverPrice) {
            this.serverPrice = serverPrice;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

    }

}
