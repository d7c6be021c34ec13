package cn.midaria.model;

import java.util.List;

/**
 * Rental sites around the user.
 */
public class SiteListResponse extends BaseResponse {
    private List<SiteItem> list;

    public List<SiteItem> getList() {
        return list;
    }

    /**
     * A rental site with its number of cars to rent (useable) and its night flags ("1" = yes).
     */
    public static class SiteItem extends Site {
        private int useable;
        private String isNightGetCar;
        private String isNightReturnCar;

        public int getUseable() {
            return useable;
        }

        public String getIsNightGetCar() {
            return isNightGetCar;
        }

        public String getIsNightReturnCar() {
            return isNightReturnCar;
        }
    }
}
