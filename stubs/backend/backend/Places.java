// Backend replacement: map data (cities, rent sites, charge stations, stakes and ports, parking lots and
// spaces, site detail, cars at a site, car images), prices and the rental cost estimate.
package backend;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.cents;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.str;
import static backend.Store.yuan;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Places {

    private final BackendServer server;
    private final Store db;

    Places(BackendServer server) {
        this.server = server;
        this.db = server.store;
    }

    void register() {
        server.on("order-api/api/MiteSite/findAllCity.htm", r -> {
            Set<String> cities = new LinkedHashSet<>();
            for (String kind : new String[]{"rentSites", "chargeSites", "parkSites"}) {
                db.list(kind).forEach(s -> cities.add(str(s, "city")));
            }
            List<JsonObject> list = new ArrayList<>();
            cities.forEach(c -> list.add(o("city", c)));
            return o("list", arr(list));
        });
        server.on("order-api/api/MiteSite/findMiteSite.htm", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : inCity(r, "rentSites")) {
                list.add(rentSite(s, r));
            }
            if (list.isEmpty()) {
                throw new Fail(2, "当前城市暂未开通服务");
            }
            return o("list", arr(sorted(list)));
        });
        server.on("order-api/api/charge/siteList.htm", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : inCity(r, "chargeSites")) {
                list.add(o("id", str(s, "id"), "siteName", str(s, "siteName"), "lat", num(s, "lat"), "lng", num(s, "lng"),
                        "address", str(s, "address"), "freeCounts", freePorts(s), "distance", distance(r, s)));
            }
            return o("siteList", arr(sorted(list)));
        });
        server.on("order-api/api/park/parkList.htm", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : inCity(r, "parkSites")) {
                list.add(o("siteCode", str(s, "siteCode"), "siteName", str(s, "siteName"), "lat", num(s, "lat"),
                        "lng", num(s, "lng"), "address", str(s, "address"), "num", freeSpaces(s), "distance", distance(r, s)));
            }
            return o("siteList", arr(sorted(list)));
        });
        server.on("order-api/api/MiteSite/findMiteSiteById.htm", this::siteDetail);
        server.on("order-api/api/MiteSite/getCityService.htm", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : db.list("cityServices")) {
                if (city(str(s, "city")).equals(city(r.s("cityName")))) {
                    list.add(o("serviceName", str(s, "serviceName"), "url", db.url(str(s, "url"))));
                }
            }
            return o("list", arr(list));
        });

        server.on("order-api/api/MiteSite/findCarBySiteCode.htm", r -> carPage(r, ""));
        server.on("order-api/api/MiteSite/findCarByCarNumber.htm", r -> carPage(r, r.s("carNumber").toUpperCase()));
        BackendServer.Handler images = r -> {
            JsonObject car = db.car(r.s("carId"));
            if (car == null && !r.s("orderId").isEmpty()) {
                car = db.car(str(db.order(r.s("orderId"), r.user()), "carId"));
            }
            if (car == null) {
                throw new Fail(2, "车辆不存在");
            }
            return o("list", images(car));
        };
        server.on("order-api/api/carInfo/getCarImages.htm", images);
        server.on("order-api/api/carInfo/getCarImagesOrder.htm", images);
        server.on("order-api/api/price/getPrice.htm", this::quote);
        server.on("order-api/api/UserOrder/getNewVerCostEstimate.htm", r -> {
            r.user();
            JsonObject price = db.price(r.s("priceId"));
            if (price == null) {
                throw new Fail(2, "价格方案不存在");
            }
            double km = r.s("km").isEmpty() ? 0 : Double.parseDouble(r.s("km"));
            long minutes = r.s("duration").isEmpty() ? 0 : (long) Double.parseDouble(r.s("duration"));
            JsonObject b = bill(price, minutes, km, false);
            b.remove("totalCents");
            b.addProperty("priceUrl", db.url("{base}/h5/price.html?id=" + str(price, "id")));
            b.addProperty("km", String.format("%.1f", km));
            b.addProperty("duration", minutes);
            return o("data", b);
        });
        server.on("order-api/api/cal/findAllDiscountCar.htm", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject car : db.list("cars")) {
                JsonObject to = db.rentSite(str(car, "discountToSite"));
                if (to != null && !carBusy(db, str(car, "id"))) {
                    JsonObject from = db.rentSite(str(car, "siteId"));
                    long minutes = Math.round(Store.km(num(from, "lat"), num(from, "lng"), num(to, "lat"), num(to, "lng")) * 2);
                    list.add(o("calInfo", o("startSite", site(from, r), "endSite", site(to, r),
                            "calPrice", yuan(cents(num(car, "discountPrice"))), "calTimecost", minutes * 60), "carInfo", car(car)));
                }
            }
            JsonObject page = Store.page(list, r.s("currentPage"), 10);
            page.addProperty("activityRules", "指定车辆还至指定网点，享受优惠价");
            page.addProperty("isHadDiscount", !list.isEmpty());
            return page;
        });

        server.on("order-api/api/charge/stakeList.htm", r -> {
            r.user();
            JsonObject site = Store.first(db.list("chargeSites"), s -> str(s, "id").equals(r.s("site_code")));
            if (site == null) {
                throw new Fail(2, "充电站不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : site.getAsJsonArray("stakes")) {
                JsonObject st = e.getAsJsonObject();
                int free = 0;
                for (JsonElement p : st.getAsJsonArray("ports")) {
                    free += portOrder(db, str(st, "factoryNo"), str(p.getAsJsonObject(), "name")) == null ? 1 : 0;
                }
                String img = db.url("{base}/files/stake-" + str(st, "factoryNo") + ".png");
                list.add(o("deviceNo", str(st, "deviceNo"), "factoryNo", str(st, "factoryNo"), "status", free > 0 ? "空闲" : "占用",
                        "memo", free + "个空闲", "devicePower", str(st, "devicePower"), "deviceKind", str(st, "deviceKind"),
                        "fixedVoltage", str(st, "fixedVoltage"), "fastdfsUrl", img, "imgUrl", img,
                        "position", str(site, "address"), "grooveNo", String.valueOf(st.getAsJsonArray("ports").size())));
            }
            return Store.page(list, r.s("currentPage"), 10);
        });
        server.on("order-api/api/charge/orderForStakeList.htm", r -> {
            JsonObject u = r.user();
            JsonObject[] ss = db.stake(r.s("factoryNo"));
            List<JsonObject> ports = new ArrayList<>();
            for (JsonElement e : ss[1].getAsJsonArray("ports")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject ord = portOrder(db, r.s("factoryNo"), str(p, "name"));
                ports.add(o("name", str(p, "name"), "currents", str(p, "currents"), "memo", str(p, "memo"),
                        "status", ord == null ? "空闲" : "已预约".equals(str(ord, "orderStatus")) ? "已预约" : "使用中",
                        "id", str(p, "name"), "grooveNo", str(p, "grooveNo"), "pos", str(p, "position"), "portorder", str(p, "name")));
            }
            String img = db.url("{base}/files/stake-" + r.s("factoryNo") + ".png");
            return o("portList", arr(ports), "chargeMoney", yuan(chargeDepositDue(u)),
                    "stakeInfo", o("deviceNo", str(ss[1], "deviceNo"), "merchantId", str(ss[0], "merchantId"), "imgUrl", img,
                            "fastdfsUrl", img, "serverPrice", yuan(cents(num(ss[1], "serverPrice"))),
                            "price", yuan(cents(num(ss[1], "price"))), "reservedMinute", str(ss[1], "reservedMinute")));
        });
        server.on("order-api/api/charge/judgePortIsUseing.htm", r -> {
            JsonObject u = r.user();
            JsonObject[] ss = db.stake(r.s("factoryNo"));
            List<JsonObject> ports = new ArrayList<>();
            for (JsonElement e : ss[1].getAsJsonArray("ports")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject ord = portOrder(db, r.s("factoryNo"), str(p, "name"));
                boolean mine = ord != null && str(ord, "userId").equals(str(u, "id"));
                ports.add(o("plugType", str(p, "plugType"), "available", ord == null || mine, "chargePara", str(p, "name"),
                        "label", str(p, "label"), "merchantId", str(ss[0], "merchantId"), "position", str(p, "position"),
                        "grooveNo", str(p, "grooveNo"), "bookingNo", mine ? str(ord, "orderId") : ""));
            }
            return o("map", o("factoryNo", str(ss[1], "factoryNo"), "deviceNo", str(ss[1], "deviceNo"),
                    "serverUrl", str(ss[0], "serverUrl"), "groupNo", str(ss[0], "groupNo"),
                    "stationCode", str(ss[0], "stationCode"), "portList", arr(ports)));
        });

        server.on("order-api/api/park/parkLockList.htm", r -> {
            r.user();
            JsonObject site = parkSite(r.s("site_code"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : site.getAsJsonArray("spaces")) {
                JsonObject sp = e.getAsJsonObject();
                list.add(o("spaceId", str(sp, "spaceId"), "merchantId", str(site, "merchantId"), "siteCode", str(site, "siteCode"),
                        "siteName", str(site, "siteName"), "bindingCount", str(sp, "bindingCount"), "name", str(sp, "name"),
                        "areaName", str(sp, "areaName"), "status", spaceOrder(db, str(sp, "spaceId")) == null ? "空闲" : "占用",
                        "imgUrl", db.url("{base}/files/space-" + str(sp, "spaceId") + ".png"),
                        "hasCharger", str(sp, "hasCharger"), "chargerCount", str(sp, "chargerCount")));
            }
            JsonObject page = Store.page(list, r.s("currentPage"), 7);
            page.add("parkList", page.remove("list"));
            return page;
        });
        server.on("order-api/api/park/parkInfor.htm", r -> {
            r.user();
            JsonObject[] ss = db.space(r.s("spaceId"));
            List<JsonObject> prices = new ArrayList<>();
            for (JsonElement e : ss[1].getAsJsonArray("prices")) {
                JsonObject p = e.getAsJsonObject();
                prices.add(o("period", str(p, "period"), "thirtyMinPrice", yuan(cents(num(p, "thirtyMinPrice"))),
                        "within4hPrice", yuan(cents(num(p, "within4hPrice"))), "over4hPrice", yuan(cents(num(p, "over4hPrice"))),
                        "dayPrice", yuan(cents(num(p, "dayPrice")))));
            }
            return o("spaceInfo", o("imageUrl", db.url("{base}/files/space-" + str(ss[1], "spaceId") + ".png"),
                    "spaceId", str(ss[1], "spaceId"), "name", str(ss[1], "name")),
                    "deposit", yuan(cents(num(ss[1], "deposit"))), "reserveMinutes", str(ss[1], "reserveMinutes"),
                    "priceList", arr(prices));
        });
    }

    // ---- sites ------------------------------------------------------------------------------

    private static String city(String c) {
        return c.trim().replaceAll("市$", "");
    }

    private List<JsonObject> inCity(Req r, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : db.list(kind)) {
            if (r.s("city").isEmpty() || city(str(s, "city")).equals(city(r.s("city")))) {
                out.add(s);
            }
        }
        return out;
    }

    /** Distance in metres from the position the app sent, as text ("" without a position). */
    private static String distance(Req r, JsonObject s) {
        if (r.s("lat").isEmpty() || r.s("lng").isEmpty()) {
            return "";
        }
        return String.valueOf(Math.round(1000 * Store.km(Double.parseDouble(r.s("lat")), Double.parseDouble(r.s("lng")),
                num(s, "lat"), num(s, "lng"))));
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort(Comparator.comparingDouble(s -> str(s, "distance").isEmpty() ? 0 : num(s, "distance")));
        return list;
    }

    private JsonObject rentSite(JsonObject s, Req r) {
        return o("id", (int) num(s, "id"), "siteName", str(s, "siteName"), "lat", num(s, "lat"), "lng", num(s, "lng"),
                "address", str(s, "address"), "useable", freeCars(str(s, "id")), "isNightGetCar", str(s, "isNightGetCar"),
                "isNightReturnCar", str(s, "isNightReturnCar"), "startTimeForWork", str(s, "startTimeForWork"),
                "endTimeForWork", str(s, "endTimeForWork"), "distance", distance(r, s), "merchantId", str(s, "merchantId"));
    }

    private JsonObject site(JsonObject s, Req r) {
        return o("id", (int) num(s, "id"), "siteName", str(s, "siteName"), "address", str(s, "address"),
                "distance", distance(r, s), "lat", num(s, "lat"), "lng", num(s, "lng"), "merchantId", str(s, "merchantId"),
                "startTimeForWork", str(s, "startTimeForWork"), "endTimeForWork", str(s, "endTimeForWork"));
    }

    private Object siteDetail(Req r) {
        r.user();
        String type = r.s("type"), id = r.s("miteSiteId");
        JsonObject s;
        JsonObject d;
        if ("2".equals(type)) {
            s = Store.first(db.list("chargeSites"), x -> str(x, "id").equals(id));
            d = s == null ? null : o("canChargeCount", freePorts(s), "details", str(s, "address"));
        } else if ("3".equals(type)) {
            s = Store.first(db.list("parkSites"), x -> str(x, "siteCode").equals(id));
            d = s == null ? null : o("canParkCount", String.valueOf(freeSpaces(s)), "details", str(s, "address"));
        } else {
            s = db.rentSite(id);
            d = s == null ? null : o("canRentCount", freeCars(id), "details", str(s, "details"));
        }
        if (s == null) {
            throw new Fail(2, "网点不存在");
        }
        String lat = str(s, "lat"), lng = str(s, "lng");
        String open = s.has("startTimeForWork") ? str(s, "startTimeForWork") : "00:00";
        String close = s.has("endTimeForWork") ? str(s, "endTimeForWork") : "24:00";
        d.addProperty("id", s.has("siteCode") ? str(s, "siteCode") : str(s, "id"));
        for (String[] kv : new String[][]{{"siteName", str(s, "siteName")}, {"address", str(s, "address")},
                {"lat", lat}, {"lng", lng}, {"distance", distance(r, s)}, {"startTimeForWork", open}, {"endTimeForWork", close},
                {"nightGetCar", str(s, "isNightGetCar")}, {"nightReturnCar", str(s, "isNightReturnCar")}}) {
            d.addProperty(kv[0], kv[1]);
        }
        return o("data", d);
    }

    private JsonObject parkSite(String code) {
        JsonObject site = Store.first(db.list("parkSites"), s -> str(s, "siteCode").equals(code));
        if (site == null) {
            throw new Fail(2, "停车场不存在");
        }
        return site;
    }

    // ---- availability -----------------------------------------------------------------------

    static boolean carBusy(Store db, String carId) {
        return Store.first(db.orders, x -> "rent".equals(str(x, "kind")) && carId.equals(str(x, "carId"))
                && Orders.rentActive(x)) != null;
    }

    static JsonObject portOrder(Store db, String factoryNo, String port) {
        return Store.first(db.orders, x -> "charge".equals(str(x, "kind")) && factoryNo.equals(str(x, "factoryNo"))
                && port.equals(str(x, "chargePara")) && ("已预约".equals(str(x, "orderStatus")) || "未结算".equals(str(x, "orderStatus"))));
    }

    static JsonObject spaceOrder(Store db, String spaceId) {
        return Store.first(db.orders, x -> "park".equals(str(x, "kind")) && spaceId.equals(str(x, "spaceId"))
                && ("已预约".equals(str(x, "status")) || "已停车".equals(str(x, "status"))));
    }

    private int freeCars(String siteId) {
        int n = 0;
        for (JsonObject c : db.list("cars")) {
            n += str(c, "siteId").equals(siteId) && !carBusy(db, str(c, "id")) ? 1 : 0;
        }
        return n;
    }

    private int freePorts(JsonObject site) {
        int n = 0;
        for (JsonElement st : site.getAsJsonArray("stakes")) {
            for (JsonElement p : st.getAsJsonObject().getAsJsonArray("ports")) {
                n += portOrder(db, str(st.getAsJsonObject(), "factoryNo"), str(p.getAsJsonObject(), "name")) == null ? 1 : 0;
            }
        }
        return n;
    }

    private int freeSpaces(JsonObject site) {
        int n = 0;
        for (JsonElement sp : site.getAsJsonArray("spaces")) {
            n += spaceOrder(db, str(sp.getAsJsonObject(), "spaceId")) == null ? 1 : 0;
        }
        return n;
    }

    /** The charging deposit still due: none for users with a rental deposit or deposit-free status. */
    long chargeDepositDue(JsonObject u) {
        return Money.hasDeposit(u) ? 0 : cents(num(db.settings, "chargeDeposit"));
    }

    // ---- cars and prices --------------------------------------------------------------------

    private Object carPage(Req r, String plate) {
        r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : db.list("cars")) {
            if (str(c, "siteId").equals(r.s("id")) && str(c, "carNumber").toUpperCase().contains(plate)) {
                list.add(car(c));
            }
        }
        return Store.page(list, r.s("currentPage"), 7);
    }

    JsonObject car(JsonObject c) {
        JsonArray imgs = images(c);
        String first = imgs.size() > 0 ? str(imgs.get(0).getAsJsonObject(), "fastdfsUrl") : "";
        String status = carBusy(db, str(c, "id")) ? "使用" : bool(c, "charging") ? "充电" : "空闲";
        return o("id", str(c, "id"), "carNumber", str(c, "carNumber"), "carTypeName", str(c, "carTypeName"),
                "manufacturerName", str(c, "manufacturerName"), "merchantId", str(c, "merchantId"), "status", status,
                "deviceNO", str(c, "deviceNO"), "surplusKms", str(c, "surplusKms"), "fastdfsUrl", first, "littleImgs", first,
                "describe", str(c, "describe"));
    }

    JsonArray images(JsonObject car) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : car.getAsJsonArray("images")) {
            String url = db.fileUrl(e.getAsString());
            list.add(o("fastdfsUrl", url, "fileUrl", url));
        }
        return arr(list);
    }

    private Object quote(Req r) {
        JsonObject u = r.user();
        JsonObject car = db.car(r.s("carId"));
        if (car == null) {
            throw new Fail(2, "车辆不存在");
        }
        JsonObject person = null, enterprise = null, favorable = null;
        for (JsonElement id : car.getAsJsonArray("priceIds")) {
            JsonObject p = db.price(id.getAsString());
            String kind = str(p, "kind");
            JsonObject item = o("id", str(p, "id"), "priceName", str(p, "priceName"), "title", str(p, "title"),
                    "describe", str(p, "describe"), "priceUrl", db.url("{base}/h5/price.html?id=" + str(p, "id")),
                    "isDisplayStatus", true, "isNeedSurance", false, "insuranceFee", yuan(cents(num(p, "insuranceFee"))),
                    "maxInsuranceFee", yuan(cents(num(p, "maxInsuranceFee"))));
            if ("person".equals(kind)) {
                person = item;
            } else if ("enterprise".equals(kind)) {
                enterprise = item;
            } else {
                favorable = item;
            }
        }
        boolean business = num(u, "type") == 2 && enterprise != null;
        int sum = business ? (person != null ? 3 : 2) : person != null ? 1 : 4;
        JsonObject common = person != null ? person : enterprise;
        return o("map", o("disclaimerUrl", db.url("{base}/h5/disclaimer.html"), "isRiseInPrice", false, "riseInPriceMsg", "",
                        "isInsurance", true, "insuranceMessage", "购买不计免赔后，车辆损失由平台承担"),
                "price", o("priveTypeSum", sum, "personPrice", person, "enterprisePrice", enterprise, "commonPrice", common,
                        "favorablePrice", favorable),
                "isPay", o("isPay", business), "isFavorable", favorable != null && !business);
    }

    /** The cost of a rental under a price plan, as the bill and the estimate show it (yuan strings, totalCents). */
    static JsonObject bill(JsonObject price, long minutes, double km, boolean insurance) {
        long start = cents(num(price, "startingPrice"));
        long kms = Math.round(cents(num(price, "kmPrice")) * km);
        long time;
        boolean pack = num(price, "packageMinutes") > 0;
        if (pack) {
            time = Math.max(0, minutes - (long) num(price, "packageMinutes")) * cents(num(price, "overMinutePrice"));
        } else {
            time = minutes * cents(num(price, "minutePrice"));
        }
        long ins = insurance ? cents(num(price, "insuranceFee")) : 0;
        long total = start + kms + time + ins;
        return o("startingPrice", yuan(start), "kmsCost", yuan(kms), "timeCost", yuan(time), "insuranceCost", yuan(ins),
                "otherCost", "0.00", "festivalCost", "0.00", "penaltyCost", "0.00", "maintenanceCost", "0.00",
                "cityDiscountCost", "0.00", "cityDiscountDes", "", "discountDesList", new JsonArray(),
                "calType", pack ? 2 : 1, "describe", pack ? str(price, "describe") : "", "typeDes", str(price, "priceName"),
                "totalCost", yuan(total), "totalCents", total);
    }
}
