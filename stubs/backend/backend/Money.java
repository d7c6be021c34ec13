// Backend replacement: wallet, balance and deposit ledgers, deposit options and refunds, coupons and their
// stacking rules, pay-by-balance, and third-party pay orders (created unpaid; paid only when a gateway notify arrives).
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
import backend.BackendServer.Raw;
import backend.BackendServer.Req;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Money {

    private final BackendServer server;
    private final Store db;

    Money(BackendServer server) {
        this.server = server;
        this.db = server.store;
    }

    void register() {
        server.on("order-api/api/user/info/getMyPurseInfo.htm", r -> {
            JsonObject u = settle(r.user());
            int count = 0;
            for (JsonObject c : db.coupons) {
                count += str(c, "userId").equals(str(u, "id")) && usable(db, c) ? 1 : 0;
            }
            JsonObject pa = u.has("preAuth") ? u.getAsJsonObject("preAuth") : null;
            JsonObject grant = pa == null ? null : o("id", str(pa, "queryId"), "queryId", str(pa, "queryId"),
                    "tradeNo", str(pa, "queryId"), "createTime", time((long) num(pa, "grantAt")),
                    "updateTime", time((long) num(pa, "grantAt")), "phone", str(u, "phone"), "name", str(u, "name"),
                    "preCountDownTime", String.valueOf(Math.max(0, (long) num(pa, "expiryAt") - db.now())),
                    "grantTime", String.valueOf((long) num(pa, "grantAt")), "grantEndTime", String.valueOf((long) num(pa, "expiryAt")),
                    "grantMoney", yuan(cents(num(pa, "grantMoney"))), "preRentalEndTime", String.valueOf((long) num(pa, "expiryAt")),
                    "bankName", str(pa, "bankName"), "cardNumber", str(pa, "cardNumber"), "status", "已授权",
                    "systemWarning", "预授权到期前请转为押金", "systemAdvise", "转为押金后可正常租车");
            return o("userMoneyType", str(u, "moneyType"), "moneyOfassure", yuanD((long) num(u, "depositCents")),
                    "balance", yuanD((long) num(u, "balanceCents")), "redState", bool(u, "couponRed"),
                    "totalCouponCount", count, "creditGrantInfo", grant);
        });
        server.on("order-api/api/Account/getAllPrePaidDeposit.htm", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : db.list("depositOptions")) {
                if (!"1".equals(r.s("selectType")) || num(d, "type") != 2) {
                    list.add(o("id", str(d, "id"), "name", str(d, "name"), "price", num(d, "price"), "type", (int) num(d, "type"),
                            "check", bool(d, "check"), "description", str(d, "description")));
                }
            }
            return Store.page(list, "1", 20);
        });
        server.on("order-api/api/user/info/checkUser.htm", r -> o("check", bool(r.user(), "credit")));
        server.on("order-api/api/Account/queryDepositInfo.htm", r -> {
            JsonObject u = settle(r.user());
            List<JsonObject> list = new ArrayList<>();
            for (int i = db.depositLedger.size() - 1; i >= 0; i--) {
                JsonObject d = db.depositLedger.get(i);
                if (str(d, "userId").equals(str(u, "id")) && str(d, "status").matches("退款中|已退款")) {
                    list.add(o("name", str(d, "name"), "money", yuanD((long) num(d, "cents")), "status", str(d, "status"),
                            "createdTime", str(d, "createdTime"), "updatedTime", str(d, "updatedTime")));
                }
            }
            JsonObject page = Store.page(list, r.s("currentPage"), 10);
            page.add("asData", o("moneyOfAssure", hasDeposit(u) ? yuan((long) num(u, "depositCents")) : "0", "name", "租车押金"));
            return page;
        });
        BackendServer.Handler balanceLog = r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (int i = db.balanceLedger.size() - 1; i >= 0; i--) {
                JsonObject b = db.balanceLedger.get(i);
                if (str(b, "userId").equals(str(u, "id"))) {
                    list.add(o("addBalance", yuanD((long) num(b, "cents")), "createdTime", str(b, "createdTime"), "type", str(b, "type")));
                }
            }
            return Store.page(list, r.s("currentPage"), 10);
        };
        server.on("order-api/api/Account/findNewAllPrePaidBalance.htm", balanceLog);
        server.on("order-api/api/Account/findAllPrePaidBalance.htm", balanceLog);
        server.on("order-api/api/Account/queryRechargeInfo.htm", r -> {
            r.user();
            JsonObject data = new JsonObject();
            for (JsonObject opt : db.list("rechargeOptions")) {
                data.addProperty(yuan(cents(num(opt, "price"))), str(opt, "desc"));
            }
            return o("data", data);
        });
        server.on("order-api/api/Account/applyDrawBack.htm", r -> {
            JsonObject u = settle(r.user());
            if (!"1".equals(str(u, "moneyType")) || num(u, "depositCents") <= 0 || bool(u, "refundPending")) {
                throw new Fail(2, bool(u, "refundPending") ? "押金退款处理中" : "您没有可退的押金");
            }
            if (busy(u)) {
                throw new Fail(2, "您有未完成的订单，暂不能退押金");
            }
            u.addProperty("refundPending", true);
            db.depositLedger.add(o("userId", str(u, "id"), "name", "押金退款", "cents", (long) num(u, "depositCents"),
                    "status", "退款中", "createdTime", time(db.now()), "updatedTime", time(db.now()), "at", db.now(),
                    "remarks", r.s("remarks"), "advice", r.s("advice")));
            return o("_text", "退款申请已提交");
        });
        server.on("order-api/api/Account/checkCanTransferToBalance.htm", r -> {
            JsonObject u = settle(r.user());
            boolean can = "1".equals(str(u, "moneyType")) && num(u, "depositCents") > 0 && !bool(u, "refundPending") && !busy(u);
            return o("data", o("canTransfer", String.valueOf(can)));
        });
        server.on("order-api/api/Account/transferToBalance.htm", r -> {
            JsonObject u = settle(r.user());
            long d = (long) num(u, "depositCents");
            if (!"1".equals(str(u, "moneyType")) || d <= 0 || bool(u, "refundPending") || busy(u)) {
                throw new Fail(2, "当前押金不能转入余额");
            }
            u.addProperty("depositCents", 0);
            u.addProperty("moneyType", "0");
            db.depositLedger.add(o("userId", str(u, "id"), "name", "押金转余额", "cents", d, "status", "已转余额",
                    "createdTime", time(db.now()), "updatedTime", time(db.now())));
            db.addBalance(u, d, "押金转入");
            return o("_text", "押金已转入余额");
        });

        server.on("order-api/api/newcoupon/queryCouponById.htm", r -> coupons(r, true, false));
        server.on("order-api/api/newcoupon/queryUnUseCouponById.htm", r -> coupons(r, false, false));
        server.on("order-api/api/newcoupon/payQueryCouponById.htm", r -> coupons(r, true, true));
        server.on("order-api/api/coupon/findCouponRule.htm", r -> {
            r.user();
            return o("data", db.seed.getAsJsonObject("couponRules").deepCopy());
        });
        server.on("order-api/api/user/coupon/bindNewCoupon.htm", r -> {
            JsonObject u = r.user();
            JsonObject t = db.template(r.s("couponNo"));
            if (t == null) {
                throw new Fail(2, "兑换码无效");
            }
            String code = str(t, "code");
            if (Store.first(db.coupons, c -> str(c, "userId").equals(str(u, "id")) && str(c, "code").equals(code)) != null) {
                throw new Fail(2, "您已兑换过该优惠券");
            }
            int uses = db.couponCodeUses.getOrDefault(code, 0);
            if (t.has("limit") && uses >= num(t, "limit")) {
                throw new Fail(2, "优惠券已被领完");
            }
            db.couponCodeUses.put(code, uses + 1);
            db.grantCoupon(u, t);
            return o("_text", "兑换成功，" + str(t, "describe"));
        });

        server.on("order-api/api/UserOrder/payNewCarOrderByWalletMoney.htm", r -> {
            JsonObject u = r.user();
            return payByBalance(r, u, payable(db.order(r.s("orderId"), u)), r.s("couponIds"));
        });
        server.on("order-api/api/UserOrder/payNewCarOrderByOthers.htm", r -> {
            JsonObject u = r.user();
            JsonObject t = orderTrade(r, u, payable(db.order(r.s("orderId"), u)), r.s("couponIds"), Store.cents(r.s("payFee")));
            return o("out_trade_no", str(t, "no"), "payCarOrderNotifyByCibWechat", notify(t),
                    "payCarOrderNotifyByAlipay", notify(t));
        });
        server.on("order-api/api/stake/changeNewStakeOrderChargeWithBalance.htm", r -> {
            JsonObject u = r.user();
            return payByBalance(r, u, chargePayable(db.order(r.s("orderId"), u)), r.s("couponId"));
        });
        server.on("order-api/api/stake/addNewAlipayRecordWithBalance.htm", r -> {
            JsonObject u = r.user();
            JsonObject t = orderTrade(r, u, chargePayable(db.order(r.s("orderId"), u)), r.s("couponId"), Store.cents(r.s("")));
            return o("out_trade_no", str(t, "no"), "chargeReturnUrlBalance", notify(t), "alipayReturnUrl", notify(t),
                    "payChargeOrderNotifyByCibWechat", notify(t));
        });
        server.on("order-api/api/Account/addNewAlipayRecord.htm", r -> {
            JsonObject u = settle(r.user());
            if (hasDeposit(u) || bool(u, "refundPending")) {
                throw new Fail(2, "您已缴纳押金");
            }
            JsonObject t = trade(u, "deposit", positive(r.s("payFee")), r);
            return o("out_trade_no", str(t, "no"), "returnUrlBalance", notify(t), "payRechargeDepositNotifyByCibWechat", notify(t));
        });
        server.on("order-api/api/Account/addAlipayRecordWithBalance.htm", r -> {
            JsonObject t = trade(r.user(), "topup", positive(r.s("payFee")), r);
            return o("out_trade_no", str(t, "no"), "balanceReturnUrl", notify(t), "payRechargeBalanceNotifyByCibWechat", notify(t));
        });
        server.on("order-api/payment/unionpay/preauth.htm", r -> {
            JsonObject u = settle(r.user());
            if (hasDeposit(u) || u.has("preAuth")) {
                throw new Fail(2, "您已缴纳押金或已预授权");
            }
            JsonObject t = trade(u, "preauth", positive(r.s("txnAmt")), r);
            String html = "<html><head><meta charset=\"utf-8\"></head><body onload=\"document.forms[0].submit()\">"
                    + "<form method=\"post\" action=\"" + db.base + "/gateway/unionpay/preauth.htm\">"
                    + "<input type=\"hidden\" name=\"orderId\" value=\"" + str(t, "no") + "\"/>"
                    + "<input type=\"hidden\" name=\"txnAmt\" value=\"" + yuan((long) num(t, "cents")) + "\"/>"
                    + "<input type=\"hidden\" name=\"backUrl\" value=\"" + notify(t) + "\"/></form></body></html>";
            return o("data", html);
        });
        // Stands in for the bank's preauthorization page, but it only returns a notice that the
        // gateway is unavailable, with the order number, and changes no stored state. The trade
        // therefore stays unpaid until pay/notify.htm is called for it. A real UnionPay gateway
        // would take the card details and report the result to the backUrl posted in the form.
        server.on("gateway/unionpay/preauth.htm", r -> new Raw("text/html; charset=UTF-8",
                ("<html><head><meta charset=\"utf-8\"></head><body><p>银行网关在此环境中不可用，预授权未完成（订单 "
                        + r.s("orderId") + "）。</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        BackendServer.Handler complete = r -> {
            JsonObject u = settle(r.user());
            if (!"3".equals(str(u, "moneyType")) || !u.has("preAuth")) {
                throw new Fail(2, "您没有可转换的预授权");
            }
            JsonObject pa = u.getAsJsonObject("preAuth");
            long amount = positive(r.s("txnAmt"));
            if (amount > cents(num(pa, "grantMoney")) || db.now() > num(pa, "expiryAt")) {
                throw new Fail(2, "转换金额超出预授权额度或预授权已到期");
            }
            u.remove("preAuth");
            u.addProperty("moneyType", "1");
            u.addProperty("depositCents", amount);
            db.depositLedger.add(o("userId", str(u, "id"), "name", "预授权转押金", "cents", amount, "status", "已缴纳",
                    "createdTime", time(db.now()), "updatedTime", time(db.now())));
            return o("_text", "预授权已转为押金");
        };
        server.on("order-api/payment/preauthorize/complete.htm", complete);
        server.on("order-api/api/payment/callback/order.htm", r -> {
            JsonObject u = r.user();
            JsonObject ord = db.order(r.s("orderId"), u);
            JsonObject t = Store.first(new ArrayList<>(db.trades.values()), x -> str(x, "orderId").equals(str(ord, "orderId"))
                    && "paid".equals(str(x, "state")));
            if (t == null || !"已付费".equals(str(ord, "orderStatus"))) {
                throw new Fail(2, "未收到支付结果，请稍后查询");
            }
            return o("_text", "支付成功");
        });
        server.on("order-api/api/Account/changeAlipayRecordCode.htm", r -> {
            JsonObject u = r.user();
            JsonObject t = db.trades.get(r.s("outTradeNo"));
            if (t == null || !str(t, "userId").equals(str(u, "id"))) {
                throw new Fail(2, "交易不存在");
            }
            t.addProperty("clientCode", r.s("code"));
            t.addProperty("clientDesc", r.s("codeDesc"));
            t.addProperty("chargeType", r.s("chargeType"));
            return o();
        });
        server.on("pay/notify.htm", this::gatewayNotify);
    }

    // ---- deposits ---------------------------------------------------------------------------

    static boolean hasDeposit(JsonObject u) {
        return "2".equals(str(u, "moneyType"))
                || ("1".equals(str(u, "moneyType")) && num(u, "depositCents") > 0 && !bool(u, "refundPending"));
    }

    /** Completes deposit refunds once refundSeconds have passed: the money goes back to its source. */
    private JsonObject settle(JsonObject u) {
        for (JsonObject d : db.depositLedger) {
            if (str(d, "userId").equals(str(u, "id")) && "退款中".equals(str(d, "status"))
                    && db.now() - (long) num(d, "at") >= (long) num(db.settings, "refundSeconds") * 1000L) {
                d.addProperty("status", "已退款");
                d.addProperty("updatedTime", time(db.now()));
                u.addProperty("depositCents", 0);
                u.addProperty("moneyType", "0");
                u.addProperty("refundPending", false);
            }
        }
        return u;
    }

    private boolean busy(JsonObject u) {
        return !db.ordersOf(u, "rent", Orders::rentOpen).isEmpty()
                || !db.ordersOf(u, "charge", x -> !"已付费".equals(str(x, "orderStatus")) && !"已取消".equals(str(x, "orderStatus"))).isEmpty()
                || !db.ordersOf(u, "park", x -> !"已付费".equals(str(x, "status")) && !"已取消".equals(str(x, "status"))).isEmpty();
    }

    // ---- coupons ----------------------------------------------------------------------------

    static boolean usable(Store db, JsonObject c) {
        return !bool(c, "used") && num(c, "toDate") > db.now();
    }

    private Object coupons(Req r, boolean valid, boolean forPay) {
        JsonObject u = r.user();
        String cat = r.s("coupon");
        long spend = forPay && !r.s("fillbalance").isEmpty() ? Store.cents(r.s("fillbalance")) : Long.MAX_VALUE;
        List<JsonObject> list = new ArrayList<>();
        for (int i = db.coupons.size() - 1; i >= 0; i--) {
            JsonObject c = db.coupons.get(i);
            boolean ok = usable(db, c);
            if (str(c, "userId").equals(str(u, "id")) && ok == valid && (cat.isEmpty() || "0".equals(cat) || cat.equals(str(c, "category")))
                    && (!forPay || num(c, "minCents") <= spend)) {
                list.add(couponView(c));
            }
        }
        return Store.page(list, r.s("currentPage"), 10);
    }

    private JsonObject couponView(JsonObject c) {
        long cents = (long) num(c, "cents");
        String status = bool(c, "used") ? "已使用" : usable(db, c) ? "未使用" : "已过期";
        return o("id", str(c, "id"), "type", (int) num(c, "type"), "balance", yuan(cents), "describe", str(c, "describe"),
                "status", status,
                "toDate", time((long) num(c, "toDate")));
    }

    /** The coupons named by ids: owned, usable, of the order's category, meeting minimum spend and the stacking rules. */
    private List<JsonObject> pickCoupons(JsonObject u, String ids, String category, long total) {
        List<JsonObject> picked = new ArrayList<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || "0".equals(id)) {
                continue;
            }
            String cid = id;
            JsonObject c = Store.first(db.coupons, x -> str(x, "id").equals(cid) && str(x, "userId").equals(str(u, "id")));
            if (c == null || !usable(db, c) || !category.equals(str(c, "category")) || num(c, "minCents") > total) {
                throw new Fail(2, "优惠券不可用");
            }
            picked.add(c);
        }
        JsonObject rules = db.seed.getAsJsonObject("couponRules");
        for (JsonObject a : picked) {
            for (JsonObject b : picked) {
                if (a != b && (num(a, "type") == num(b, "type")
                        || !("," + str(rules, str(a, "type")) + ",").contains("," + str(b, "type") + ","))) {
                    throw new Fail(2, "所选优惠券不能叠加使用");
                }
            }
        }
        return picked;
    }

    /** {balance used, coupon amount, amount left for the third party}, checked against what the app sent. */
    private long[] split(Req r, JsonObject u, JsonObject ord, String couponIds, String category, long thirdParty) {
        long total = (long) num(ord, "totalCents");
        long coupon = 0;
        for (JsonObject c : pickCoupons(u, couponIds, category, total)) {
            coupon += (long) num(c, "cents");
        }
        coupon = Math.min(coupon, total);
        long sentCoupon = r.s("couponCost").isEmpty() ? 0 : Store.cents(r.s("couponCost"));
        if (Math.abs(Math.min(sentCoupon, total) - coupon) > 1) {
            throw new Fail(2, "优惠金额与所选优惠券不符");
        }
        long balance = r.s("balance").isEmpty() ? 0 : Store.cents(r.s("balance"));
        if (balance < 0 || balance > (long) num(u, "balanceCents")) {
            throw new Fail(2, "余额不足");
        }
        long left = total - coupon - balance;
        if (left < 0 || Math.abs(left - thirdParty) > 1) {
            throw new Fail(2, "支付金额与订单金额不符");
        }
        return new long[]{balance, coupon, left};
    }

    private JsonObject payable(JsonObject ord) {
        if (!"已还车".equals(str(ord, "orderStatus")) || !"已关门".equals(str(ord, "checkStatus"))) {
            throw new Fail(2, "订单当前不能支付");
        }
        return ord;
    }

    private JsonObject chargePayable(JsonObject ord) {
        if (!"待付费".equals(str(ord, "orderStatus"))) {
            throw new Fail(2, "订单当前不能支付");
        }
        return ord;
    }

    /** Pays a rental or charge order from the balance after its coupons; refused when anything is left to pay. */
    private Object payByBalance(Req r, JsonObject u, JsonObject ord, String couponIds) {
        long[] split = split(r, u, ord, couponIds, "rent".equals(str(ord, "kind")) ? "1" : "2", 0);
        if (split[2] != 0) {
            throw new Fail(2, "余额不足以支付订单");
        }
        finish(u, ord, split[0], split[1], couponIds);
        return o("_text", "支付成功");
    }

    /** The third-party pay order for what balance and coupons leave of a rental or charge order; its notify settles it. */
    private JsonObject orderTrade(Req r, JsonObject u, JsonObject ord, String couponIds, long thirdParty) {
        boolean rent = "rent".equals(str(ord, "kind"));
        long[] split = split(r, u, ord, couponIds, rent ? "1" : "2", thirdParty);
        JsonObject t = trade(u, rent ? "rent" : "charge", split[2], r);
        t.addProperty("orderId", str(ord, "orderId"));
        t.addProperty("balanceCents", split[0]);
        t.addProperty("couponCents", split[1]);
        t.addProperty("couponIds", couponIds);
        return t;
    }

    /** Settles an order: balance and coupons spent, the rest paid outside; the ledgers record each part. */
    private void finish(JsonObject u, JsonObject ord, long balance, long coupon, String couponIds) {
        boolean rent = "rent".equals(str(ord, "kind"));
        if (balance > 0) {
            db.addBalance(u, -balance, rent ? "租车消费" : "充电消费");
        }
        if (couponIds != null) {
            for (JsonObject c : pickCoupons(u, couponIds, rent ? "1" : "2", (long) num(ord, "totalCents"))) {
                c.addProperty("used", true);
                c.addProperty("usedOrder", str(ord, "orderId"));
            }
        }
        ord.addProperty("balancePaidCents", balance);
        ord.addProperty("couponPaidCents", coupon);
        ord.addProperty("paidCents", (long) num(ord, "totalCents") - coupon);
        ord.addProperty("payAt", db.now());
        ord.addProperty("orderStatus", "已付费");
        if (rent) {
            ord.addProperty("payStatus", "5");
        }
    }

    // ---- third-party pay orders -------------------------------------------------------------

    private static long positive(String yuan) {
        long c = Store.cents(yuan);
        if (c <= 0) {
            throw new Fail(2, "支付金额不正确");
        }
        return c;
    }

    private JsonObject trade(JsonObject u, String kind, long cents, Req r) {
        JsonObject t = o("no", "T" + db.newId(), "kind", kind, "userId", str(u, "id"), "cents", cents, "state", "unpaid",
                "subject", r.s("subject"), "storageId", r.s("storageId"), "createdAt", db.now());
        db.trades.put(str(t, "no"), t);
        return t;
    }

    private String notify(JsonObject t) {
        return db.base + "/pay/notify.htm?out_trade_no=" + str(t, "no");
    }

    /** What a payment gateway calls once the money has really been paid: out_trade_no and total_fee (yuan). */
    private Object gatewayNotify(Req r) {
        JsonObject t = db.trades.get(r.s("out_trade_no"));
        if (t == null || !"unpaid".equals(str(t, "state")) || Store.cents(r.s("total_fee")) != (long) num(t, "cents")) {
            throw new Fail(2, "交易不存在或金额不符");
        }
        JsonObject u = db.user(str(t, "userId"));
        switch (str(t, "kind")) {
            case "deposit":
                u.addProperty("moneyType", "1");
                u.addProperty("depositCents", (long) num(t, "cents"));
                db.depositLedger.add(o("userId", str(u, "id"), "name", "租车押金", "cents", (long) num(t, "cents"),
                        "status", "已缴纳", "createdTime", time(db.now()), "updatedTime", time(db.now())));
                break;
            case "topup":
                db.addBalance(u, (long) num(t, "cents"), "余额充值");
                break;
            case "preauth":
                u.addProperty("moneyType", "3");
                u.add("preAuth", o("grantMoney", yuanD((long) num(t, "cents")), "queryId", str(t, "no"), "grantAt", db.now(),
                        "expiryAt", db.now() + 30L * 86400000L, "bankName", "", "cardNumber", ""));
                break;
            default:
                JsonObject ord = "rent".equals(str(t, "kind")) ? payable(db.order(str(t, "orderId"), u))
                        : chargePayable(db.order(str(t, "orderId"), u));
                if ((long) num(t, "balanceCents") > (long) num(u, "balanceCents")) {
                    throw new Fail(2, "余额不足");
                }
                finish(u, ord, (long) num(t, "balanceCents"), (long) num(t, "couponCents"), str(t, "couponIds"));
        }
        t.addProperty("state", "paid");
        t.addProperty("paidAt", db.now());
        return o("_text", "success");
    }
}
