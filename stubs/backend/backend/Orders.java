// Backend replacement: rental, charging and parking orders and their states, return checks, feedback,
// bills and history, and the car-box, charging-pile and parking-lock servers addressed from order data.
package backend;

import static backend.Store.bool;
import static backend.Store.cents;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.str;
import static backend.Store.time;
import static backend.Store.yuan;
import static backend.Store.yuanD;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Orders {

    static final Set<String> DEVICE_PATHS = new HashSet<>(Arrays.asList(
            "/carbox/command.htm", "/pile/control.htm", "/lock/control.htm"));

    private final BackendServer server;
    private final Store db;
    private final Places places;

    Orders(BackendServer server) {
        this.server = server;
        this.db = server.store;
        this.places = new Places(server);
    }

    void register() {
        server.on("order-api/api/price/checkNewTCPrice.htm", this::checkContract);
        server.on("order-api/api/price/checkBlacklist.htm", this::checkContract);
        server.on("order-api/api/UserRental/isRentaCar.htm", this::checkContract);
        server.on("order-api/api/UserOrder/addNewVerUserOrderInsurance.htm", this::createRental);
        server.on("order-api/api/UserRental/addOrder.htm", this::createRental);
        server.on("order-api/api/UserOrder/findCurrentOrder.htm", r -> {
            JsonObject u = r.user();
            List<JsonObject> current = db.ordersOf(u, "rent", Orders::rentOpen);
            if (current.isEmpty()) {
                return o("data", null, "calInfo", null, "isIcCalCar", false, "isNewVersion", true);
            }
            JsonObject ord = current.get(0);
            JsonObject b = rentBill(ord);
            JsonObject site = db.rentSite(str(ord, "returnSiteId"));
            return o("data", rentView(ord), "isIcCalCar", bool(ord, "discount"), "isNewVersion", true,
                    "calInfo", o("returnTime", time(ord.has("returnAt") ? (long) num(ord, "returnAt") : db.now()),
                            "returnAddress", str(site, "address"), "price", str(b, "totalCost")));
        });
        server.on("order-api/api/user/sendPassWordSMS.htm", r -> {
            JsonObject u = r.user();
            JsonObject ord = db.order(r.s("orderId"), u);
            if (!r.s("password").equals(str(ord, "pwdLock"))) {
                throw new Fail(2, "门锁密码不正确");
            }
            // The password is only written to the server log; no text message is sent, even though
            // the reply tells the user it went to their phone.
            BackendServer.LOG.info("SMS to " + str(u, "phone") + ": door lock password " + str(ord, "pwdLock")
                    + " for " + str(ord, "carNumber"));
            return o("_text", "密码已发送到您的手机");
        });
        server.on("order-api/api/UserOrder/getNewSettleAccount.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!ord.has("pickupAt")) {
                throw new Fail(2, "尚未开始计费");
            }
            JsonObject b = rentBill(ord);
            b.remove("totalCents");
            b.addProperty("runKm", String.format("%.1f", km(ord)));
            b.addProperty("runTime", minutes(ord) + "分钟");
            return o("data", b);
        });
        server.on("order-api/api/UserOrder/orderCancel.htm", r -> {
            JsonObject u = r.user();
            JsonObject ord = db.order(r.s("orderId"), u);
            if (!"已预约".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单不能取消");
            }
            ord.addProperty("orderStatus", "已取消");
            ord.addProperty("cancelAt", db.now());
            int left = (int) num(db.settings, "cancelLimitPerDay") - cancelsToday(u);
            return o("_text", left > 0 ? "订单已取消，今日还可取消" + left + "次" : "订单已取消，今日已不能再预约车辆");
        });
        server.on("order-api/api/UserOrder/cancelReturnCar.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已还车".equals(str(ord, "orderStatus")) || "已关门".equals(str(ord, "checkStatus"))) {
                throw new Fail(2, "当前订单不能取消还车");
            }
            ord.addProperty("orderStatus", "已取车");
            ord.addProperty("checkStatus", "");
            ord.remove("returnAt");
            return o("_text", "已取消还车，订单恢复计费");
        });
        BackendServer.Handler canFeedback = r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            boolean can = ord.has("pickupAt") && !"已取消".equals(str(ord, "orderStatus"));
            return o("canFeedback", can, "_text", can ? "可以评价" : "取车后才能评价车况");
        };
        server.on("order-api/api/feedback/checkCanFeedback.htm", canFeedback);
        server.on("order-api/api/UserOrder/checkNewAutoReturnCar.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已取车".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单不能还车");
            }
            return o("_text", "请拍照完成自助还车");
        });
        server.on("order-api/api/UserOrder/applyNewReturnCar.htm", this::selfReturn);
        server.on("order-api/api/UserOrder/saveReturnCarZQZC.htm", this::selfReturn);
        server.on("order-api/api/UserOrder/saveReturnCar.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if ("已还车".equals(str(ord, "orderStatus")) && "等待审查".equals(str(ord, "checkStatus"))) {
                ord.addProperty("checkStatus", "已审查");
            } else if (!"已取车".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单无需客服审查");
            }
            ord.addProperty("serviceCalls", num(ord, "serviceCalls") + 1);
            return o("_text", "客服已收到您的请求");
        });
        server.on("order-api/api/feedback/findHistoryFeedback.htm", r -> {
            db.order(r.s("orderId"), r.user());
            return o("feedback", db.feedback.get(r.s("orderId")));
        });
        server.on("order-api/api/feedback/saveAndUpdate.htm", this::saveFeedback);
        server.on("order-api/api/UserOrder/getNewUnpaidOrderDetail.htm", r -> {
            JsonObject u = r.user();
            JsonObject ord = db.order(r.s("orderId"), u);
            if (!"已关门".equals(str(ord, "checkStatus")) || "已付费".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "订单无待支付费用");
            }
            int coupons = 0;
            for (JsonObject c : db.coupons) {
                coupons += str(c, "userId").equals(str(u, "id")) && "1".equals(str(c, "category")) && Money.usable(db, c) ? 1 : 0;
            }
            return o("data", o("order", cost(ord), "balance", yuanD((long) num(u, "balanceCents")), "carCouponCount", coupons,
                    "warningMsg", o("penaltyRangeInfo", "", "priceRangeInfo", "")));
        });
        server.on("order-api/api/UserOrder/getNewPaidOrderDetail.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已付费".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "订单尚未支付");
            }
            long m = minutes(ord);
            return o("useTime", (m / 60) + "小时" + (m % 60) + "分", "map", cost(ord));
        });
        server.on("order-api/api/UserOrder/findNewHistoryCarOrderList.htm", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ord : db.ordersOf(u, "rent", x -> !rentOpen(x))) {
                list.add(history(ord));
            }
            return Store.page(list, r.s("currentPage"), 7);
        });
        server.on("order-api/api/UserOrder/deleteUserOrder.htm", r -> {
            JsonObject u = r.user();
            String kind = "2".equals(r.s("type")) ? "charge" : "3".equals(r.s("type")) ? "park" : "rent";
            List<JsonObject> picked = new ArrayList<>();
            for (String id : r.s("orderIds").split(",")) {
                JsonObject ord = db.order(id.trim(), u);
                String st = str(ord, statusKey(ord));
                if (!kind.equals(str(ord, "kind")) || !("已付费".equals(st) || "已取消".equals(st))) {
                    throw new Fail(2, "进行中的订单不能删除");
                }
                picked.add(ord);
            }
            picked.forEach(x -> x.addProperty("deleted", true));
            return o("_text", "删除成功");
        });

        server.on("order-api/api/charge/newChargeOrderService.htm", this::createCharge);
        server.on("order-api/api/charge/currentOrderList.htm", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ord : db.ordersOf(r.user(), "charge", x -> !"已付费".equals(str(x, "orderStatus"))
                    && !"已取消".equals(str(x, "orderStatus")))) {
                list.add(chargeView(ord));
            }
            JsonObject page = Store.page(list, r.s("currentPage"), 10);
            page.add("orderList", page.get("list").deepCopy());
            return page;
        });
        server.on("order-api/api/charge/judgeOrderStatus.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已预约".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "订单状态已变更，请刷新");
            }
            return o("_text", "可以开始充电");
        });
        server.on("order-api/api/charge/newCancleOrder.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已预约".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单不能取消");
            }
            ord.addProperty("orderStatus", "已取消");
            return o("_text", "预约已取消");
        });
        server.on("order-api/api/charge/historyOrderList.htm", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ord : db.ordersOf(r.user(), "charge", x -> "已付费".equals(str(x, "orderStatus"))
                    || "已取消".equals(str(x, "orderStatus")) || "待付费".equals(str(x, "orderStatus")))) {
                list.add(chargeView(ord));
            }
            JsonObject page = Store.page(list, r.s("currentPage"), 7);
            page.add("orderList", page.get("list").deepCopy());
            return page;
        });
        server.on("order-api/api/charge/orderDetailForStake.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            JsonObject[] ss = db.stake(str(ord, "factoryNo"));
            return o("map", o("title", str(ss[0], "siteName") + " " + str(ss[1], "deviceNo") + "号桩",
                    "cost", yuan((long) num(ord, "totalCents")), "sparking_cost", "0.00", "chargingTime", chargeMinutes(ord) + "分钟",
                    "EQ", String.format("%.2f", num(ord, "eq")), "orderStatus", str(ord, "orderStatus"),
                    "startCharge", time((long) num(ord, "startAt")), "lastCharge", time((long) num(ord, "endAt")),
                    "payMoney", yuan((long) num(ord, "paidCents")), "midariaMoney", yuan((long) num(ord, "balancePaidCents")),
                    "couponCost", yuan((long) num(ord, "couponPaidCents")), "address", str(ss[0], "address"),
                    "price", yuan(cents(num(ss[1], "price"))), "siteName", str(ss[0], "siteName"),
                    "serverPrice", yuan(cents(num(ss[1], "serverPrice")))));
        });

        server.on("order-api/api/park/bookForLock.htm", this::bookSpace);
        server.on("order-api/api/park/getParkingOrderInfo.htm", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ord : db.ordersOf(r.user(), "park", x -> !"已付费".equals(str(x, "status"))
                    && !"已取消".equals(str(x, "status")))) {
                list.add(parkView(ord));
            }
            return Store.page(list, r.s("currentPage"), 10);
        });
        server.on("order-api/api/park/checkOrderStatus.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if ("已离开".equals(str(ord, "status"))) {
                ord.addProperty("status", num(ord, "totalCents") > 0 ? "待支付" : "已付费");
                return o("_text", "停车订单已结束");
            }
            if (!"已预约".equals(str(ord, "status"))) {
                throw new Fail(2, "订单状态已变更，请刷新");
            }
            return o("_text", "正在降下车位锁");
        });
        server.on("order-api/api/park/cancelBookForPark.htm", r -> {
            JsonObject ord = db.order(r.s("orderId"), r.user());
            if (!"已预约".equals(str(ord, "status"))) {
                throw new Fail(2, "当前订单不能取消");
            }
            ord.addProperty("status", "已取消");
            return o("_text", "预约已取消");
        });
        server.on("order-api/api/park/parkOrderList.htm", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ord : db.ordersOf(r.user(), "park", x -> !"已预约".equals(str(x, "status"))
                    && !"已停车".equals(str(x, "status")))) {
                list.add(parkView(ord));
            }
            return Store.page(list, r.s("currentPage"), 7);
        });
        server.on("order-api/api/park/parkOrderInfo.htm", r -> o("map", parkView(db.order(r.s("orderId"), r.user()))));

        server.on("carbox/command.htm", this::carBox);
        server.on("pile/control.htm", this::pile);
        server.on("lock/control.htm", this::lock);
    }

    private static String statusKey(JsonObject ord) {
        return "park".equals(str(ord, "kind")) ? "status" : "orderStatus";
    }

    // ---- rental -----------------------------------------------------------------------------

    /** Reserved, picked up, or returned with the car not yet closed: the car is taken. */
    static boolean rentActive(JsonObject x) {
        String st = str(x, "orderStatus");
        return "已预约".equals(st) || "已取车".equals(st) || ("已还车".equals(st) && !"已关门".equals(str(x, "checkStatus")));
    }

    /** Not yet paid or cancelled: shown as the current order. */
    static boolean rentOpen(JsonObject x) {
        String st = str(x, "orderStatus");
        return "已预约".equals(st) || "已取车".equals(st) || "已还车".equals(st);
    }

    private int cancelsToday(JsonObject u) {
        long day = db.now() - db.now() % 86400000L;
        return (int) db.orders.stream().filter(x -> str(x, "userId").equals(str(u, "id")) && num(x, "cancelAt") >= day).count();
    }

    /** The checks before renting a car, with the failure codes the app branches on. */
    private JsonObject[] rentChecks(Req r, JsonObject u) {
        new Accounts(server).review(u);
        if (bool(u, "risk")) {
            throw new Fail(10001, "您的账户存在风险，请联系客服");
        }
        if (!"已通过".equals(str(u, "realName"))) {
            throw new Fail(10002, "请先完成实名认证");
        }
        if (!db.ordersOf(u, "rent", Orders::rentOpen).isEmpty()) {
            throw new Fail(10010, "您有未完成的订单");
        }
        if ("3".equals(str(u, "moneyType"))) {
            throw new Fail(10012, "预授权用户请先转为押金");
        }
        if (!Money.hasDeposit(u)) {
            throw new Fail(10020, "请先缴纳押金");
        }
        if (cancelsToday(u) >= num(db.settings, "cancelLimitPerDay")) {
            throw new Fail(2, "今日取消订单已达上限，明天再来吧");
        }
        JsonObject car = db.car(r.s("carId"));
        if (car == null) {
            throw new Fail(2, "车辆不存在");
        }
        if (Places.carBusy(db, str(car, "id"))) {
            throw new Fail(2, "该车辆已被预约");
        }
        if ("2".equals(r.s("payType")) && num(u, "type") != 2) {
            throw new Fail(2, "仅企业用户可使用企业支付");
        }
        return new JsonObject[]{car, db.merchant(str(car, "merchantId"))};
    }

    private Object checkContract(Req r) {
        JsonObject u = r.user();
        JsonObject[] cm = rentChecks(r, u);
        boolean offered = cm[0].getAsJsonArray("priceIds").toString().contains("\"" + r.s("priceTypeId") + "\"");
        boolean isRead = Accounts.read(u, str(cm[1], "contractNO"));
        boolean black = bool(u, "blacklist");
        return o("data", o("isRead", isRead, "read", isRead, "contractNO", str(cm[1], "contractNO"),
                "isChange", !offered, "change", !offered, "isBlacklist", black, "blacklist", black,
                "message", black ? "您已被列入黑名单，如有疑问请联系客服" : ""));
    }

    private Object createRental(Req r) {
        JsonObject u = r.user();
        JsonObject[] cm = rentChecks(r, u);
        JsonObject car = cm[0];
        JsonObject price = db.price(r.s("priceTypeId"));
        if (price == null || !car.getAsJsonArray("priceIds").toString().contains("\"" + str(price, "id") + "\"")) {
            throw new Fail(2, "价格方案已变更，请重新选择");
        }
        if (!Accounts.read(u, str(cm[1], "contractNO"))) {
            throw new Fail(2, "请先签署租车合同");
        }
        long now = db.now();
        String site = str(car, "siteId");
        JsonObject ord = o("kind", "rent", "orderId", db.newId(), "userId", str(u, "id"), "carId", str(car, "id"),
                "carNumber", str(car, "carNumber"), "merchantId", str(car, "merchantId"), "siteId", site,
                "returnSiteId", r.s("schemingReturnSiteId").isEmpty() ? site : r.s("schemingReturnSiteId"),
                "priceId", str(price, "id"), "insurance", "1".equals(r.s("insurance")), "payType", r.s("payType"),
                "discount", car.has("discountToSite"), "orderStatus", "已预约", "checkStatus", "", "payStatus", "0",
                "pwdLock", String.format("%06d", db.random.nextInt(1000000)), "reserveAt", now,
                "deadline", now + (long) num(db.settings, "reserveMinutes") * 60000L);
        db.orders.add(ord);
        return o("orderId", str(ord, "orderId"), "_text", "预约成功，请在" + (int) num(db.settings, "reserveMinutes") + "分钟内取车");
    }

    long minutes(JsonObject ord) {
        if (!ord.has("pickupAt")) {
            return 0;
        }
        long end = ord.has("returnAt") ? (long) num(ord, "returnAt") : db.now();
        return Math.max(1, (end - (long) num(ord, "pickupAt") + 59999L) / 60000L);
    }

    /** Kilometres driven: the car-box odometer, simulated at the seed's speed while the car is out. */
    double km(JsonObject ord) {
        if (ord.has("endMileage")) {
            return num(ord, "endMileage") - num(ord, "startMileage");
        }
        return Math.round(minutes(ord) * num(db.settings, "simulatedSpeedKmh") / 6.0) / 10.0;
    }

    JsonObject rentBill(JsonObject ord) {
        return Places.bill(db.price(str(ord, "priceId")), minutes(ord), km(ord), bool(ord, "insurance"));
    }

    /** The current order under the order model's field names; startTime is the pick-up deadline the countdown runs to. */
    private JsonObject rentView(JsonObject ord) {
        JsonObject car = db.car(str(ord, "carId"));
        JsonObject pick = db.rentSite(str(ord, "siteId")), ret = db.rentSite(str(ord, "returnSiteId"));
        String deviceUrl = str(car, "deviceNO").isEmpty() ? "" : str(db.seed, "carBoxServer");
        boolean returned = ord.has("returnAt");
        return o("orderId", str(ord, "orderId"), "carId", str(car, "id"), "merchantId", str(ord, "merchantId"),
                "customerId", str(ord, "userId"), "carNumber", str(car, "carNumber"), "manufacturerName", str(car, "manufacturerName"),
                "typeName", str(car, "carTypeName"), "surplusKms", String.format("%.1f", Math.max(0, num(car, "surplusKms") - km(ord))),
                "orderStatus", str(ord, "orderStatus"), "returnCarStatus", str(ord, "checkStatus"), "payStatus", str(ord, "payStatus"),
                "controlDoorPassword", str(ord, "pwdLock"), "canFeedback", ord.has("pickupAt"), "supportAutoReturnCar", true,
                "kmsForGet", String.format("%.1f", ord.has("startMileage") ? num(ord, "startMileage") : num(car, "mileage")),
                "kmsForReturn", String.format("%.1f", ord.has("endMileage") ? num(ord, "endMileage") : num(car, "mileage") + km(ord)),
                "createdTime", time((long) num(ord, "reserveAt")), "appointmentTime", time((long) num(ord, "reserveAt")),
                "startTime", time((long) num(ord, "deadline")), "currentTime", time(db.now()),
                "timeLimit", String.valueOf((int) num(db.settings, "reserveMinutes")),
                "schemingGetSiteId", str(pick, "id"), "schemingGetSiteName", str(pick, "siteName"),
                "schemingReturnSiteId", str(ret, "id"), "schemingReturnSiteName", str(ret, "siteName"),
                "realityGetSiteName", str(pick, "siteName"), "realityGetTime", time((long) num(ord, "pickupAt")),
                "realityReturnSiteName", returned ? str(ret, "siteName") : "", "realityReturnTime", time((long) num(ord, "returnAt")),
                "priceTypeId", str(ord, "priceId"), "deviceNO", str(car, "deviceNO"), "httpServerURL", deviceUrl,
                "matters", "请检查车辆外观、轮胎和内饰，如有问题请拍照反馈", "carImages", places.images(car),
                "fastdfsUrl", str(places.car(car), "fastdfsUrl"));
    }

    /** The cost lines of a finished rental, as the pay screen and the paid detail read them. */
    private JsonObject cost(JsonObject ord) {
        JsonObject car = db.car(str(ord, "carId"));
        JsonObject b = rentBill(ord);
        long total = ord.has("totalCents") ? (long) num(ord, "totalCents") : (long) num(b, "totalCents");
        b.remove("totalCents");
        b.addProperty("totalCost", yuan(total));
        b.addProperty("useCost", yuan(total - cents(num(b, "insuranceCost"))));
        String[][] more = {{"id", str(ord, "orderId")}, {"orderId", str(ord, "orderId")}, {"carId", str(car, "id")},
                {"carNumber", str(car, "carNumber")}, {"typeName", str(car, "carTypeName")},
                {"manufacturerName", str(car, "manufacturerName")}, {"kms", String.format("%.1f", km(ord))},
                {"kmsForGet", String.format("%.1f", num(ord, "startMileage"))},
                {"kmsForReturn", String.format("%.1f", num(ord, "endMileage"))},
                {"realityGetTime", time((long) num(ord, "pickupAt"))}, {"realityReturnTime", time((long) num(ord, "returnAt"))},
                {"relityGetSiteName", str(db.rentSite(str(ord, "siteId")), "siteName")},
                {"relityReturnSiteName", str(db.rentSite(str(ord, "returnSiteId")), "siteName")},
                {"priceTypeId", str(ord, "priceId")}, {"priceTypeName", str(db.price(str(ord, "priceId")), "priceName")},
                {"orderStatus", str(ord, "orderStatus")}, {"couponBalance", yuan((long) num(ord, "couponPaidCents"))},
                {"midariaMoney", yuan((long) num(ord, "balancePaidCents"))}, {"payMoney", yuan((long) num(ord, "paidCents"))},
                {"usableCuponCost", "0.00"}, {"discountDes", ""}, {"redShare", shareable(ord) ? "1" : "0"}};
        for (String[] kv : more) {
            b.addProperty(kv[0], kv[1]);
        }
        return b;
    }

    private boolean shareable(JsonObject ord) {
        return "已付费".equals(str(ord, "orderStatus"));
    }

    private JsonObject history(JsonObject ord) {
        JsonObject car = db.car(str(ord, "carId"));
        boolean paid = "已付费".equals(str(ord, "orderStatus"));
        JsonObject price = db.price(str(ord, "priceId"));
        return o("orderId", str(ord, "orderId"), "carId", str(car, "id"), "carNumber", str(car, "carNumber"),
                "payStatus", paid ? "已付费" : "未付费",
                "createdTime", time((long) num(ord, "reserveAt")),
                "fastdfsUrl", str(places.car(car), "fastdfsUrl"),
                "manufacturerName", str(car, "manufacturerName"), "orderStatus", str(ord, "orderStatus"),
                "orderType", "2".equals(str(ord, "payType")) ? "5" : "1", "payMoney", yuanD((long) num(ord, paid ? "paidCents" : "totalCents")),
                "priceType", "favorable".equals(str(price, "kind")) ? "5" : "1",
                "realityGetTime", time((long) num(ord, "pickupAt")), "realityReturnTime", time((long) num(ord, "returnAt")),
                "redShare", shareable(ord) ? "1" : "0", "typeName", str(car, "carTypeName"),
                "returnCarStatus", str(ord, "checkStatus"), "realityGetSiteName", str(db.rentSite(str(ord, "siteId")), "siteName"),
                "realityReturnSiteName", str(db.rentSite(str(ord, "returnSiteId")), "siteName"));
    }

    private Object selfReturn(Req r) {
        JsonObject ord = db.order(r.s("orderId"), r.user());
        if (!"已取车".equals(str(ord, "orderStatus"))) {
            throw new Fail(2, "当前订单不能还车");
        }
        JsonArray photos = r.s("fastImageList").isEmpty() ? new JsonArray() : JsonParser.parseString(r.s("fastImageList")).getAsJsonArray();
        for (JsonElement p : photos) {
            String key = str(p.getAsJsonObject(), "fastdfsUrl").isEmpty() ? str(p.getAsJsonObject(), "fileUrl")
                    : str(p.getAsJsonObject(), "fastdfsUrl");
            if (!db.files.containsKey(key.contains("/files/") ? key.substring(key.indexOf("/files/") + 7) : key)) {
                throw new Fail(2, "还车照片未上传成功，请重新拍照");
            }
        }
        if (photos.size() == 0) {
            throw new Fail(2, "请拍摄还车照片");
        }
        JsonObject car = db.car(str(ord, "carId"));
        ord.addProperty("startMileage", ord.has("startMileage") ? num(ord, "startMileage") : num(car, "mileage"));
        ord.addProperty("endMileage", num(ord, "startMileage") + km(ord));
        ord.addProperty("returnAt", db.now());
        ord.addProperty("orderStatus", "已还车");
        ord.addProperty("checkStatus", "等待审查");
        ord.add("returnPhotos", photos);
        return o("_text", "还车申请已提交，请关好车门");
    }

    private Object saveFeedback(Req r) {
        JsonObject ord = db.order(r.s("orderId"), r.user());
        if (!ord.has("pickupAt")) {
            throw new Fail(2, "取车后才能评价车况");
        }
        float[] stars = new float[3];
        String[] keys = {"appearance", "health", "performance"};
        boolean allGood = true;
        for (int i = 0; i < 3; i++) {
            stars[i] = r.s(keys[i]).isEmpty() ? 0 : Float.parseFloat(r.s(keys[i]));
            if (stars[i] < 1 || stars[i] > 5) {
                throw new Fail(2, "请为车况打分");
            }
            allGood &= stars[i] > 3;
        }
        JsonArray images = urls(r.s("imageList")), fast = urls(r.s("fastImageList"));
        if (!allGood && images.size() == 0) {
            throw new Fail(2, "评分较低时请上传车况照片");
        }
        JsonObject old = db.feedback.get(str(ord, "orderId"));
        String id = old != null ? str(old, "id") : db.newId();
        if (!r.s("id").isEmpty() && !r.s("id").equals(id)) {
            throw new Fail(2, "评价不存在");
        }
        db.feedback.put(str(ord, "orderId"), o("id", id, "orderId", str(ord, "orderId"), "judgement", r.s("judgement"),
                "appearance", stars[0], "health", stars[1], "performance", stars[2], "userComment", r.s("userComment"),
                "imageList", images, "fastImageList", fast));
        return o("_text", "感谢您的反馈");
    }

    private static JsonArray urls(String json) {
        JsonArray out = new JsonArray();
        if (!json.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                out.add(str(e.getAsJsonObject(), "fileUrl"));
            }
        }
        return out;
    }

    // ---- charging ---------------------------------------------------------------------------

    private Object createCharge(Req r) {
        JsonObject u = new Accounts(server).review(r.user());
        JsonObject[] ss = db.stake(r.s("factoryNo"));
        if (!"已通过".equals(str(u, "realName"))) {
            throw new Fail(1, "请先完成实名认证");
        }
        if (places.chargeDepositDue(u) > 0) {
            throw new Fail(3, "请先缴纳押金");
        }
        if (!"完成认证".equals(str(u, "carStatus"))) {
            throw new Fail(5, "请先完成车主认证");
        }
        JsonObject reserved = Places.portOrder(db, str(ss[1], "factoryNo"), r.s("chargePara"));
        if (reserved != null && "已预约".equals(str(reserved, "orderStatus")) && str(reserved, "userId").equals(str(u, "id"))) {
            return o("orderId", str(reserved, "orderId"));
        }
        if (!db.ordersOf(u, "charge", x -> "已预约".equals(str(x, "orderStatus")) || "未结算".equals(str(x, "orderStatus"))
                || "待付费".equals(str(x, "orderStatus"))).isEmpty()) {
            throw new Fail(7, "您有未完成的充电订单");
        }
        JsonObject port = null;
        for (JsonElement p : ss[1].getAsJsonArray("ports")) {
            port = str(p.getAsJsonObject(), "name").equals(r.s("chargePara")) ? p.getAsJsonObject() : port;
        }
        if (port == null) {
            throw new Fail(2, "请选择充电枪");
        }
        if (Places.portOrder(db, r.s("factoryNo"), str(port, "name")) != null) {
            throw new Fail(2, "该充电枪已被占用");
        }
        JsonObject ord = o("kind", "charge", "orderId", db.newId(), "userId", str(u, "id"), "factoryNo", str(ss[1], "factoryNo"),
                "deviceNo", str(ss[1], "deviceNo"), "chargePara", str(port, "name"), "grooveNo", str(port, "grooveNo"),
                "position", str(port, "position"), "siteId", str(ss[0], "id"), "merchantId", str(ss[0], "merchantId"),
                "orderStatus", "已预约", "createdAt", db.now());
        db.orders.add(ord);
        return o("orderId", str(ord, "orderId"), "_text", "预约成功");
    }

    private long chargeMinutes(JsonObject ord) {
        if (!ord.has("startAt")) {
            return 0;
        }
        long end = ord.has("endAt") ? (long) num(ord, "endAt") : db.now();
        return Math.max(1, (end - (long) num(ord, "startAt") + 59999L) / 60000L);
    }

    private JsonObject chargeView(JsonObject ord) {
        JsonObject[] ss = db.stake(str(ord, "factoryNo"));
        String img = db.url("{base}/files/stake-" + str(ord, "factoryNo") + ".png");
        long total = (long) num(ord, "totalCents");
        return o("orderId", str(ord, "orderId"), "orderStatus", str(ord, "orderStatus"), "deviceNo", str(ord, "deviceNo"),
                "factoryNo", str(ord, "factoryNo"), "grooveNo", str(ord, "grooveNo"), "groupNo", str(ss[0], "groupNo"),
                "stationCode", str(ss[0], "stationCode"), "parkingSide", str(ord, "position"),
                "controlUrl", str(ss[0], "serverUrl"), "createdTime", time((long) num(ord, "createdAt")),
                "currentTime", time(db.now()), "startTime", time((long) num(ord, "startAt")),
                "endTime", time((long) num(ord, "endAt")), "payTime", time((long) num(ord, "payAt")),
                "reserveMinutes", str(ss[1], "reservedMinute"), "reservedMinute", str(ss[1], "reservedMinute"),
                "stationAddress", str(ss[0], "address"), "pilesInfo", str(ss[1], "deviceNo") + "号桩 " + str(ord, "chargePara") + "号枪",
                "imageUrl", img, "title", str(ss[0], "siteName"), "electricity", String.format("%.2f", num(ord, "eq")),
                "chargeFee", yuan((long) num(ord, "energyCents")), "serviceFee", yuan((long) num(ord, "serviceCents")),
                "discount", "0.00", "couponAmount", yuan((long) num(ord, "couponPaidCents")),
                "payStatus", "已付费".equals(str(ord, "orderStatus")) ? "已付费" : total > 0 ? "未付费" : "",
                "checked", false);
    }

    // ---- parking ----------------------------------------------------------------------------

    private Object bookSpace(Req r) {
        JsonObject u = new Accounts(server).review(r.user());
        JsonObject[] ss = db.space(r.s("spaceId"));
        if (!"已通过".equals(str(u, "realName"))) {
            throw new Fail(1, "请先完成实名认证");
        }
        if ("0".equals(str(ss[1], "bindingCount"))) {
            throw new Fail(2, "该车位暂未开放预约");
        }
        if (!db.ordersOf(u, "park", x -> "已预约".equals(str(x, "status")) || "已停车".equals(str(x, "status"))
                || "已离开".equals(str(x, "status")) || "待支付".equals(str(x, "status"))).isEmpty()) {
            throw new Fail(2, "您有未完成的停车订单");
        }
        if (Places.spaceOrder(db, r.s("spaceId")) != null) {
            throw new Fail(2, "该车位已被预约");
        }
        JsonObject ord = o("kind", "park", "orderId", db.newId(), "userId", str(u, "id"), "spaceId", str(ss[1], "spaceId"),
                "siteCode", str(ss[0], "siteCode"), "merchantId", str(ss[0], "merchantId"), "status", "已预约",
                "createdAt", db.now());
        db.orders.add(ord);
        return o("orderId", str(ord, "orderId"), "_text", "车位预约成功");
    }

    private JsonObject parkView(JsonObject ord) {
        JsonObject[] ss = db.space(str(ord, "spaceId"));
        return o("orderId", str(ord, "orderId"), "status", str(ord, "status"), "merchantId", str(ord, "merchantId"),
                "siteNameNo", str(ss[0], "siteName") + " " + str(ss[1], "name"), "position", str(ss[1], "position"),
                "spaceId", str(ss[1], "spaceId"), "createdTime", time((long) num(ord, "createdAt")),
                "site_code", str(ss[0], "siteCode"), "pFactoryNo", str(ss[1], "pFactoryNo"), "pGrooveNo", str(ss[1], "pGrooveNo"),
                "factoryNo", str(ss[1], "pFactoryNo"), "grooveNo", str(ss[1], "pGrooveNo"), "groupNo", str(ss[0], "groupNo"),
                "spaceControllerSystemServer", str(ss[0], "serverUrl"), "reservedMinute", str(ss[1], "reserveMinutes"),
                "currentTime", time(db.now()), "reachTime", time((long) num(ord, "parkAt")),
                "parkTime", time((long) num(ord, "parkAt")), "leaveTime", time((long) num(ord, "leaveAt")),
                "cost", yuan((long) num(ord, "totalCents")), "receivableCost", yuan((long) num(ord, "totalCents")),
                "imgUrl", db.url("{base}/files/space-" + str(ss[1], "spaceId") + ".png"), "isCheckButton", false);
    }

    /** Parking fee under the space's first price period: half-hour price, hourly up to 4 h and after, capped per day. */
    private long parkCost(JsonObject space, long minutes) {
        JsonArray prices = space.getAsJsonArray("prices");
        if (prices.size() == 0) {
            return 0;
        }
        JsonObject p = prices.get(0).getAsJsonObject();
        long days = minutes / 1440, rest = minutes % 1440, hours = (rest + 59) / 60;
        long part = rest <= 30 ? cents(num(p, "thirtyMinPrice")) : Math.min(hours, 4) * cents(num(p, "within4hPrice"))
                + Math.max(0, hours - 4) * cents(num(p, "over4hPrice"));
        return days * cents(num(p, "dayPrice")) + Math.min(part, cents(num(p, "dayPrice")));
    }

    // ---- device servers ---------------------------------------------------------------------

    private JsonObject command(Req r) {
        if (r.s("data").isEmpty()) {
            throw new Fail(2, "指令格式错误");
        }
        return JsonParser.parseString(r.s("data")).getAsJsonObject();
    }

    private JsonObject deviceOrder(String id, String customer) {
        JsonObject u = db.user(customer);
        if (u == null) {
            throw new Fail(2, "用户不存在");
        }
        return db.order(id, u);
    }

    private Object carBox(Req r) {
        JsonObject cmd = command(r);
        JsonObject ord = deviceOrder(str(cmd, "BookID"), r.s("customerID"));
        JsonObject car = db.car(str(ord, "carId"));
        if (!str(car, "deviceNO").equals(str(cmd, "DeviceNO"))) {
            throw new Fail(2, "车载设备与订单不符");
        }
        String st = str(ord, "orderStatus"), check = str(ord, "checkStatus");
        switch (str(cmd, "Order")) {
            case "5":
                if (!"已预约".equals(st) && !"已取车".equals(st)) {
                    throw new Fail(2, "当前订单不能寻车");
                }
                return o("_text", "鸣笛成功");
            case "8":
                if ("已预约".equals(st)) {
                    ord.addProperty("orderStatus", "已取车");
                    ord.addProperty("pickupAt", db.now());
                    ord.addProperty("startMileage", num(car, "mileage"));
                } else if (!"已取车".equals(st) && !("已还车".equals(st) && !"已关门".equals(check))) {
                    throw new Fail(2, "当前订单不能开门");
                }
                ord.addProperty("doorOpen", true);
                return o("_text", "开门成功");
            case "6":
                if (!"已取车".equals(st) && !"已还车".equals(st)) {
                    throw new Fail(2, "当前订单不能关门");
                }
                ord.addProperty("doorOpen", false);
                return o("_text", "关门成功");
            case "7":
                if (!"已还车".equals(st) || "已关门".equals(check)) {
                    throw new Fail(2, "请先完成还车");
                }
                long total = (long) num(rentBill(ord), "totalCents");
                ord.addProperty("doorOpen", false);
                ord.addProperty("checkStatus", "已关门");
                ord.addProperty("totalCents", total);
                car.addProperty("mileage", num(ord, "endMileage"));
                car.addProperty("surplusKms", String.format("%.1f", Math.max(0, num(car, "surplusKms") - km(ord))));
                car.addProperty("siteId", str(ord, "returnSiteId"));
                if (total == 0) {
                    ord.addProperty("orderStatus", "已付费");
                    ord.addProperty("payStatus", "5");
                }
                return o("_text", "还车成功，车门已锁，请支付订单");
            default:
                throw new Fail(2, "未知指令");
        }
    }

    private Object pile(Req r) {
        JsonObject cmd = command(r);
        String type = field(cmd, "CtrlOrderType");
        JsonObject u = db.user(r.s("customerID"));
        JsonObject ord = field(cmd, "BookingNo").isEmpty() || u == null ? null : db.order(field(cmd, "BookingNo"), u);
        if (ord == null && u != null) {
            List<JsonObject> mine = db.ordersOf(u, "charge", x -> str(x, "factoryNo").equals(field(cmd, "FactoryNo"))
                    && str(x, "grooveNo").equals(field(cmd, "GrooveNo")) && rentLikeOpen(x));
            ord = mine.isEmpty() ? null : mine.get(0);
        }
        if (ord == null || !field(cmd, "ControlKey").endsWith(r.s("customerID"))) {
            throw new Fail(2, "无效的充电指令");
        }
        if ("0".equals(type)) {
            if (!"已预约".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单不能开始充电");
            }
            ord.addProperty("orderStatus", "未结算");
            ord.addProperty("startAt", db.now());
            return o("_text", "开始充电");
        }
        if ("2".equals(type)) {
            if (!"未结算".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "当前订单未在充电");
            }
            JsonObject st = db.stake(str(ord, "factoryNo"))[1];
            ord.addProperty("endAt", db.now());
            double eq = Math.round(num(st, "devicePower") * chargeMinutes(ord) / 60.0 * 100) / 100.0;
            long energy = Math.round(eq * cents(num(st, "price"))), service = Math.round(eq * cents(num(st, "serverPrice")));
            ord.addProperty("eq", eq);
            ord.addProperty("energyCents", energy);
            ord.addProperty("serviceCents", service);
            ord.addProperty("totalCents", energy + service);
            ord.addProperty("orderStatus", energy + service > 0 ? "待付费" : "已付费");
            return o("_text", "充电已结束，共充电" + String.format("%.2f", eq) + "度");
        }
        throw new Fail(2, "未知指令");
    }

    /** A command field as the app names it, or with a lower-case first letter (the serialised BookingControl). */
    private static String field(JsonObject cmd, String name) {
        String v = str(cmd, name);
        return v.isEmpty() ? str(cmd, Character.toLowerCase(name.charAt(0)) + name.substring(1)) : v;
    }

    private static boolean rentLikeOpen(JsonObject x) {
        return "已预约".equals(str(x, "orderStatus")) || "未结算".equals(str(x, "orderStatus"));
    }

    private Object lock(Req r) {
        JsonObject cmd = command(r);
        JsonObject ord = deviceOrder(str(cmd, "BookingNo"), r.s("customerID"));
        String st = str(ord, "status"), tag = r.s("ctrlTag");
        if ("1".equals(tag)) {
            if (!"已预约".equals(st)) {
                throw new Fail(2, "当前订单不能开始停车");
            }
            ord.addProperty("status", "已停车");
            ord.addProperty("parkAt", db.now());
            return o("_text", "车位锁已降下，请停车");
        }
        if (!"已停车".equals(st)) {
            throw new Fail(2, "当前订单未在停车");
        }
        if ("2".equals(tag)) {
            ord.addProperty("leaveAt", db.now());
            long cost = parkCost(db.space(str(ord, "spaceId"))[1], (db.now() - (long) num(ord, "parkAt")) / 60000L);
            ord.addProperty("totalCents", cost);
            ord.addProperty("status", "已离开");
            return o("_text", "停车结束，车位锁已升起");
        }
        boolean up = "4".equals(str(cmd, "CtrlOrderType"));
        ord.addProperty("lockUp", up);
        return o("_text", up ? "车位锁已升起" : "车位锁已降下");
    }
}
