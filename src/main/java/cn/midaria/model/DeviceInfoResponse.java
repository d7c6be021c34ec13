/*
 * The reply nests two levels: getMap returns the station, and the station's getPortList returns
 * its ports, so reaching a port passes through both, and either can be null if never set. The
 * station holds the codes its ports share (deviceNo, factoryNo, groupNo, stationCode) and
 * serverUrl, while each port keeps its own grooveNo, merchantId and bookingNo.
 */
package cn.midaria.model;

import java.util.List;

/**
 * A charging station found by its factoryNo, with its control server and its ports.
 */
public class DeviceInfoResponse extends BaseResponse {
    /**
     * The field is named map, so the station is read through getMap and not through a data
     * accessor.
     */
    private DeviceInfo map;

    public DeviceInfo getMap() {
        return map;
    }

    public static class DeviceInfo {
        private String deviceNo;
        private String factoryNo;
        private String groupNo;
        private String stationCode;
        private String serverUrl;
        /**
         * getPortList hands out this same list, so changes made to it show in the reply.
         */
        private List<PortInfo> portList;

        public String getDeviceNo() {
            return deviceNo;
        }

        public String getFactoryNo() {
            return factoryNo;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public String getStationCode() {
            return stationCode;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public List<PortInfo> getPortList() {
            return portList;
        }

        /**
         * One port: plug type ("三插" or other), position ("左" or other), power (chargePara).
         */
        public static class PortInfo {
            private String grooveNo;
            private String position;
            private String plugType;
            private String chargePara;
            private String label;
            private String merchantId;
            private String bookingNo;
            /**
             * A primitive boolean, so a port whose availability was never set reads as false.
             */
            private boolean available;

            public String getGrooveNo() {
                return grooveNo;
            }

            public String getPosition() {
                return position;
            }

            public String getPlugType() {
                return plugType;
            }

            public String getChargePara() {
                return chargePara;
            }

            public String getLabel() {
                return label;
            }

            public String getMerchantId() {
                return merchantId;
            }

            public String getBookingNo() {
                return bookingNo;
            }

            public boolean isAvailable() {
                return available;
            }
        }
    }
}
