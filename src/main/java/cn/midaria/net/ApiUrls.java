/*
 * Collects the addresses the app calls as string constants in an interface, where every field is
 * implicitly public, static and final, so the explicit modifiers on some of them change nothing.
 * Most are complete literals, while later ones are built by concatenating a base address with a
 * path. IS_PRODUCTION picks one of two hosts for the H5, mall, share and red-envelope constants. A
 * field initializer may not name a field declared after it, so each base must stay above the
 * constants built from it. Constants containing %s are templates to be filled with String.format.
 */
package cn.midaria.net;

public interface ApiUrls {

	/**
	 * This block spells out public static final, and the bare String declarations further down get
	 * the same modifiers implicitly, so both forms behave alike. Each value is a compile-time
	 * constant, so callers compiled against it hold their own copy of the text and must be
	 * recompiled after a change.
	 */
	public static final String CHARGE_SITE_LIST_URL = "https://api.rental.example/order-api/api/charge/siteList.htm";
	
	public static final String PARK_LIST_URL = "https://api.rental.example/order-api/api/park/parkList.htm";
	
	public static final String FIND_CAR_BY_SITE_CODE_URL = "https://api.rental.example/order-api/api/MiteSite/findCarBySiteCode.htm";
	
	public static final String PARK_INFO_URL = "https://api.rental.example/order-api/api/park/parkInfor.htm";
	
	public static final String PARK_BOOK_FOR_LOCK_URL = "https://api.rental.example/order-api/api/park/bookForLock.htm";
	
	public static final String CHARGE_STAKE_LIST_URL = "https://api.rental.example/order-api/api/charge/stakeList.htm";
	
	public static final String PARK_LOCK_LIST_URL = "https://api.rental.example/order-api/api/park/parkLockList.htm";
	
	public static final String FIND_ALL_DISCOUNT_CAR_URL = "https://api.rental.example/order-api/api/cal/findAllDiscountCar.htm";
	
	public static final String CHARGE_ORDER_FOR_STAKE_LIST_URL = "https://api.rental.example/order-api/api/charge/orderForStakeList.htm";

	public static final String NEW_CHARGE_ORDER_URL = "https://api.rental.example/order-api/api/charge/newChargeOrderService.htm";
	
	public static final String FIND_ALL_CITY_URL = "https://api.rental.example/order-api/api/MiteSite/findAllCity.htm";
	
	public static final String MERCHANT_HOT_TEL_URL = "https://api.rental.example/order-api/api/MerchantInfo/getMerchantHotTel.htm";
	
	public static final String UPDATE_ICON_URL = "https://api.rental.example/order-api/api/user/updateIcon.htm";
	
	public static final String QUERY_COUPON_URL = "https://api.rental.example/order-api/api/newcoupon/queryCouponById.htm";
	
	public static final String PAY_QUERY_COUPON_URL = "https://api.rental.example/order-api/api/newcoupon/payQueryCouponById.htm";
	
	public static final String QUERY_UNUSED_COUPON_URL = "https://api.rental.example/order-api/api/newcoupon/queryUnUseCouponById.htm";
	
	public static final String BIND_NEW_COUPON_URL = "https://api.rental.example/order-api/api/user/coupon/bindNewCoupon.htm";
	
	public static final String FIND_COUPON_RULE_URL = "https://api.rental.example/order-api/api/coupon/findCouponRule.htm";
	
	public static final String APPLY_DRAW_BACK_URL = "https://api.rental.example/order-api/api/Account/applyDrawBack.htm";
	
	public static final String QUERY_RECHARGE_INFO_URL = "https://api.rental.example/order-api/api/Account/queryRechargeInfo.htm";
	
	public static final String QUERY_DEPOSIT_INFO_URL = "https://api.rental.example/order-api/api/Account/queryDepositInfo.htm";
	
	public static final String GET_ALL_PREPAID_DEPOSIT_URL = "https://api.rental.example/order-api/api/Account/getAllPrePaidDeposit.htm";
	
	public static final String FIND_ALL_PREPAID_BALANCE_URL = "https://api.rental.example/order-api/api/Account/findAllPrePaidBalance.htm";
	
	public static final String FIND_NEW_ALL_PREPAID_BALANCE_URL = "https://api.rental.example/order-api/api/Account/findNewAllPrePaidBalance.htm";
	
	public static final String TRANSFER_TO_BALANCE_URL = "https://api.rental.example/order-api/api/Account/transferToBalance.htm";
	
	public static final String CHECK_CAN_TRANSFER_TO_BALANCE_URL = "https://api.rental.example/order-api/api/Account/checkCanTransferToBalance.htm";

	/******************************* 生产环境更换  pre、pro  同时改动H5地址 *******************************/
	static final boolean IS_DEBUG = false;

	/**
	 * A String.format template with one %s for the customer id, while merchantId is fixed at 1
	 * inside the literal. Formatting with "1024", for example, gives the invoice page ending in
	 * customerId=1024&merchantId=1. Calling String.format without an argument throws
	 * MissingFormatArgumentException.
	 */
	String INVOICE_HOME_URL = "https://api.rental.example/order-api/web/invoice/home.htm?customerId=%s&merchantId=1";
	
	//充电订单历史记录列表
	String CHARGE_HISTORY_ORDER_LIST_URL = "https://api.rental.example/order-api/api/charge/historyOrderList.htm";
	
	//充电订单当前记录列表
	String CHARGE_CURRENT_ORDER_LIST_URL = "https://api.rental.example/order-api/api/charge/currentOrderList.htm";
	
	//停车订单记录列表
	String PARK_ORDER_LIST_URL = "https://api.rental.example/order-api/api/park/parkOrderList.htm";

	// 取消未支付车辆订单
	String ORDER_CANCEL_URL= "https://api.rental.example/order-api/api/UserOrder/orderCancel.htm";

	// 查询充电订单详情
	String STAKE_ORDER_DETAIL_URL = "https://api.rental.example/order-api/api/charge/orderDetailForStake.htm";
	
	// 查询停车订单详情
	String PARK_ORDER_INFO_URL = "https://api.rental.example/order-api/api/park/parkOrderInfo.htm";

	// 查询车辆图片
	String CAR_IMAGES_URL = "https://api.rental.example/order-api/api/carInfo/getCarImages.htm";
	
	// 查询车辆图片订单
	String CAR_IMAGES_ORDER_URL = "https://api.rental.example/order-api/api/carInfo/getCarImagesOrder.htm";

	// 用户删除车辆订单
	String DELETE_USER_ORDER_URL = "https://api.rental.example/order-api/api/UserOrder/deleteUserOrder.htm";
	
	// 用户确认面签车辆归还
	String SAVE_RETURN_CAR_URL = "https://api.rental.example/order-api/api/UserOrder/saveReturnCar.htm";
	
	//获取历史意见反馈
	String FIND_HISTORY_FEEDBACK_URL = "https://api.rental.example/order-api/api/feedback/findHistoryFeedback.htm";
	
	//保存意见反馈
	String SAVE_FEEDBACK_URL = "https://api.rental.example/order-api/api/feedback/saveAndUpdate.htm";
	
	//判断充电订单状态
	String JUDGE_CHARGE_ORDER_STATUS_URL = "https://api.rental.example/order-api/api/charge/judgeOrderStatus.htm";
	
	//检查停车订单状态
	String CHECK_PARK_ORDER_STATUS_URL = "https://api.rental.example/order-api/api/park/checkOrderStatus.htm";
	
	//取消锁位
	String CANCEL_PARK_BOOK_URL = "https://api.rental.example/order-api/api/park/cancelBookForPark.htm";
	
	//取消订单
	String CANCEL_CHARGE_ORDER_URL = "https://api.rental.example/order-api/api/charge/newCancleOrder.htm";
	
	//查询停车订单详情
	String GET_PARKING_ORDER_INFO_URL = "https://api.rental.example/order-api/api/park/getParkingOrderInfo.htm";
	
	//余额支付充电费用
	String CHANGE_STAKE_ORDER_WITH_BALANCE_URL = "https://api.rental.example/order-api/api/stake/changeNewStakeOrderChargeWithBalance.htm";
	
	//充值
	String CHANGE_ALIPAY_RECORD_CODE_URL = "https://api.rental.example/order-api/api/Account/changeAlipayRecordCode.htm";
	
	//还车
	String SAVE_RETURN_CAR_ZQZC_URL = "https://api.rental.example/order-api/api/UserOrder/saveReturnCarZQZC.htm";
	
	//手机定位
	String COLLECT_LOCATION_URL = "https://api.rental.example/order-api/api/collect/collectLocation.htm";
	
	//紧急救援电话接口
	String QUERY_ER_SERVICE_URL = "https://api.rental.example/order-api/api/charge/queryErService.htm";
	String QUERY_ER_SERVICE_ALT_URL = "https://api.rental.example/order-api/api/charge/queryErService.htm";
	
	//校验用户信息完成度
	String FIND_USER_INFO_URL = "https://api.rental.example/order-api/api/user/findUserInfo.htm";
	
	//注册2.0
	String REGISTER_TWO_DFS_URL = "https://api.rental.example/order-api/api/user/registerTwoDfs.htm";
	
	String FIND_USER_TRAFFIC_URL = "https://api.rental.example/order-api/api/user/findUserTraffic.htm";
	
	String UPDATE_TRAFFIC_URL = "https://api.rental.example/order-api/api/user/updateTraffic.htm";
	
	/**
	 * This address and GET_USER_COMMON_INFO_URL sit under a different service path than most
	 * others and carry no .htm suffix, so neither can be made by swapping the last segment of an
	 * order endpoint.
	 */
	String UPDATE_USER_COMMON_INFO_URL = "https://api.rental.example/user-api/api/user/info/updateUserCommonInfo";
	
	//用户详情
	String GET_USER_COMMON_INFO_URL = "https://api.rental.example/user-api/api/user/info/getUserCommonInfo";
	
	String UPDATE_RE_URL = "https://api.rental.example/order-api/api/user/info/updateRe.htm";
	
	//查询商户签约协议
	String FIND_MERCHANT_AGREEMENT_URL = "https://api.rental.example/order-api/api/agreement/findMerchantAgreement.htm";
	
	//用户签约
	String READ_MERCHANT_AGREEMENT_URL = "https://api.rental.example/order-api/api/agreement/readMerchantAgreement.htm";
	
	//查询平台协议
	String READ_AGREEMENT_URL = "https://api.rental.example/order-api/api/agreement/readAgreement.htm";
	
	//获取现有H5活动
	String ALL_SHOW_ACTIVITIES_URL = "https://api.rental.example/order-api/web/activity/getAllShowActivities.htm";
	
	//判断充电端口是否在使用中
	String JUDGE_PORT_IN_USE_URL = "https://api.rental.example/order-api/api/charge/judgePortIsUseing.htm";
	
	String FIND_SITE_BY_ID_URL = "https://api.rental.example/order-api/api/MiteSite/findMiteSiteById.htm";
	
	//银联快捷支付
	String UNIONPAY_PREAUTH_URL = "https://api.rental.example/order-api/payment/unionpay/preauth.htm";
	
	//获取用户信息 新
	String GET_NEW_USER_INFO_URL = "https://api.rental.example/order-api/api/user/info/getNewUserInfo.htm";
	
	String CHECK_USER_URL = "https://api.rental.example/order-api/api/user/info/checkUser.htm";
	
	String PAYMENT_CALLBACK_URL = "https://api.rental.example/order-api/api/payment/callback/order.htm";
	
	String CANCEL_RETURN_CAR_URL = "https://api.rental.example/order-api/api/UserOrder/cancelReturnCar.htm";
	
	String PREAUTH_COMPLETE_URL = "https://api.rental.example/order-api/payment/preauthorize/complete.htm";
	
	String CITY_SERVICE_URL = "https://api.rental.example/order-api/api/MiteSite/getCityService.htm";
	
	String GET_PURSE_INFO_URL = "https://api.rental.example/order-api/api/user/info/getMyPurseInfo.htm";
	
	/**
	 * Unlike the endpoints around it, this points at a page on the web site host rather than the
	 * API host.
	 */
	String PREAUTH_AGREEMENT_URL = "https://www.rental.example/deal/PreAuth_agreement.htm";
	
	String VERIFY_USER_URL = "https://api.rental.example/user-api/api/user/verifyUser";
	
	String FIND_USER_SETTING_URL = "https://api.rental.example/order-api/api/userSetting/findByUser.htm";
	
	String UPDATE_SETTING_URL = "https://api.rental.example/order-api/api/userSetting/updateSetting.htm";
	
	String IS_RENTAL_CAR_URL = "https://api.rental.example/order-api/api/UserRental/isRentaCar.htm";
	
	String ADD_RENTAL_ORDER_URL = "https://api.rental.example/order-api/api/UserRental/addOrder.htm";
	
	/**
	 * Both operands are the same literal, so this is a compile-time true. Every ternary below that
	 * tests it therefore resolves to its first branch, the production host. The second branch is
	 * reached only if this expression becomes false.
	 */
	static final boolean IS_PRODUCTION = "pro".equals("pro");
	
	String CHECK_BLACKLIST_URL = "https://api.rental.example/order-api/api/price/checkBlacklist.htm";
	
	String CHECK_CAN_FEEDBACK_URL = "https://api.rental.example/order-api/api/feedback/checkCanFeedback.htm";
	
	String SEND_PASSWORD_SMS_URL = "https://api.rental.example/order-api/api/user/sendPassWordSMS.htm";
	
	String ADD_CUSTOMER_LOCATE_URL = "https://api.rental.example/order-api/api/user/addCustomerLocate.htm";
	
	String FIND_CAR_BY_NUMBER_URL = "https://api.rental.example/order-api/api/MiteSite/findCarByCarNumber.htm";
	
	String GET_NEW_SETTLE_ACCOUNT_URL = "https://api.rental.example/order-api/api/UserOrder/getNewSettleAccount.htm";
	
	String ADD_INSURANCE_ORDER_URL = "https://api.rental.example/order-api/api/UserOrder/addNewVerUserOrderInsurance.htm";
	
	String CHECK_TC_PRICE_URL = "https://api.rental.example/order-api/api/price/checkNewTCPrice.htm";
	
	String GET_PRICE_URL = "https://api.rental.example/order-api/api/price/getPrice.htm";
	
	String PAID_ORDER_DETAIL_URL = "https://api.rental.example/order-api/api/UserOrder/getNewPaidOrderDetail.htm";
	
	String FIND_CURRENT_ORDER_URL = "https://api.rental.example/order-api/api/UserOrder/findCurrentOrder.htm";
	
	String FIND_HISTORY_CAR_ORDER_LIST_URL = "https://api.rental.example/order-api/api/UserOrder/findNewHistoryCarOrderList.htm";
	
	String UNPAID_ORDER_DETAIL_URL = "https://api.rental.example/order-api/api/UserOrder/getNewUnpaidOrderDetail.htm";
	
	String APPLY_RETURN_CAR_URL = "https://api.rental.example/order-api/api/UserOrder/applyNewReturnCar.htm";
	
	String CHECK_AUTO_RETURN_CAR_URL = "https://api.rental.example/order-api/api/UserOrder/checkNewAutoReturnCar.htm";
	
	String COST_ESTIMATE_URL = "https://api.rental.example/order-api/api/UserOrder/getNewVerCostEstimate.htm";
	
	String PAY_ORDER_BY_BALANCE_URL = "https://api.rental.example/order-api/api/UserOrder/payNewCarOrderByWalletMoney.htm";
	
	String ADD_ALIPAY_RECORD_WITH_BALANCE_URL = "https://api.rental.example/order-api/api/Account/addAlipayRecordWithBalance.htm";
	
	String PAY_ORDER_BY_OTHERS_URL = "https://api.rental.example/order-api/api/UserOrder/payNewCarOrderByOthers.htm";
	
	String ADD_ALIPAY_RECORD_URL = "https://api.rental.example/order-api/api/Account/addNewAlipayRecord.htm";
	
	String ADD_STAKE_ALIPAY_RECORD_WITH_BALANCE_URL = "https://api.rental.example/order-api/api/stake/addNewAlipayRecordWithBalance.htm";

	/**
	 * Ends with a slash, so each path appended to it starts without one; IMAGE_UPLOAD_URL, for
	 * example, is this base followed directly by the upload path. A concatenation of constants
	 * like this is itself a compile-time constant.
	 */
	String API_BASE_URL = "https://api.rental.example/";
	String IMAGE_UPLOAD_URL = API_BASE_URL + "web-api/system/uploadFastdfs/imageUpload.htm";
	/**
	 * Resolved from IS_PRODUCTION; with that flag true it is the production page, otherwise the
	 * page on the alternative host.
	 */
	String INTELLIGENT_SERVICE_URL = IS_PRODUCTION ? "https://h5.rental.example/app/views/intelligentService/index.html"
								: "https://pre-h5.rental.example/app/views/intelligentService/index.html";
	
	/**
	 * Base for every H5 page below, reached through H5_BASE_URL_SELECTED for most of them; its
	 * trailing slash is what lets the page paths be appended directly.
	 */
	String H5_BASE_URL = IS_PRODUCTION ? "https://h5.rental.example/"
			: "https://pre-h5.rental.example/";
	/**
	 * Base for MALL_GOODS_URL, switched by IS_PRODUCTION in the same way as the H5 base.
	 */
	String MALL_BASE_URL = IS_PRODUCTION ? "https://mall.rental.example/"
			: "https://premall.rental.example/";
	String FIND_URL = API_BASE_URL + "order-api/api/user/findUrl.htm";
	/**
	 * The share-callback address and the red-envelope address below also follow IS_PRODUCTION,
	 * each choosing between a production host and an alternative host.
	 */
	String SHARE_SUCCESS_URL = IS_PRODUCTION ? "https://eg.rental.example/wx/userinfo/successShare.htm"
			: "https://pre.rental.example/wx/userinfo/successShare.htm";
	String RED_ENVELOPE_SHARE_URL = IS_PRODUCTION ? "https://discount.rental.example/red/envelope/share.json"
			: "https://prediscount.rental.example/red/envelope/share.json";
	/**
	 * Holds the same text as API_BASE_URL but is a separate constant. The channel, login,
	 * registration, password, version, agreement and site addresses below are built from this one,
	 * so editing API_BASE_URL alone does not move them.
	 */
	String API_BASE_URL_ALT = "https://api.rental.example/";
	String CHANNEL_ACTIVATE_URL = API_BASE_URL_ALT + "order-api/api/channel/activite.htm";
	String CHANNEL_RECHARGE_URL = API_BASE_URL_ALT + "order-api/api/channel/recharge.htm";
	String CHANNEL_VERIFY_URL = API_BASE_URL_ALT + "order-api/api/channel/verify.htm";
	String CHANNEL_REGISTER_URL = API_BASE_URL_ALT + "order-api/api/channel/registerv4.htm";
	String CHANNEL_LEASE_URL = API_BASE_URL_ALT + "order-api/api/channel/lease.htm";
	
	/**
	 * The account calls on the user service (login, password reset and change, verification codes,
	 * logout) use paths without a suffix, while registration step one stays on the order service
	 * path with .htm.
	 */
	static final String LOGIN_URL = API_BASE_URL_ALT + "user-api/api/user/login";
	static final String REGISTER_ONE_URL = API_BASE_URL_ALT + "order-api/api/user/newRegisterOne.htm";
	static final String FORGET_PASSWORD_URL = API_BASE_URL_ALT + "user-api/api/user/forgetPassword";
	static final String CHANGE_PASSWORD_URL = API_BASE_URL_ALT + "user-api/api/user/changePassword";
	static final String SEND_REGISTER_CODE_URL = API_BASE_URL_ALT + "user-api/api/user/sendVerifyCodeForRegister";
	static final String SEND_CHANGE_PASSWORD_CODE_URL = API_BASE_URL_ALT + "user-api/api/user/sendVerifyCodeForChangePassword";
	String LOGOUT_URL = API_BASE_URL_ALT + "user-api/api/user/logout";
	
	static final String CHECK_VERSION_URL = API_BASE_URL_ALT + "order-api/api/version/newCheckVersion.htm";
	// 得到服务协议
	static final String PT_AGREEMENT_URL = API_BASE_URL_ALT + "order-api/api/agreement/findPtAgreement.htm";
	static final String FIND_SITE_URL = API_BASE_URL_ALT + "order-api/api/MiteSite/findMiteSite.htm";
	
	/**
	 * Just an alias of H5_BASE_URL, so the pages built from it follow IS_PRODUCTION indirectly.
	 * H5_FEEDBACK_URL uses H5_BASE_URL directly and ends up on the same host.
	 */
	String H5_BASE_URL_SELECTED = H5_BASE_URL;
	/**
	 * The fc=app query is fixed in the constant, so any further parameter must be joined with &
	 * rather than ?.
	 */
	String MALL_GOODS_URL = MALL_BASE_URL + "goods/index?fc=app";
	String H5_FEEDBACK_URL = H5_BASE_URL + "app/views/service/feedback.html";
	String H5_USE_TERMS_URL = H5_BASE_URL_SELECTED+ "app/views/agreement/useTerms.html";
	String H5_USE_TERMS_ALT_URL = H5_BASE_URL_SELECTED+ "app/views/agreement/useTerms.html";
	/**
	 * Template with one %s for the customer id, filled with String.format before the page is
	 * loaded.
	 */
	String H5_INVITE_URL = H5_BASE_URL_SELECTED+ "app/yqyj.html?customerId=%s";
	/**
	 * Template with three %s slots filled by position: customer id, user token, user type. For
	 * example, String.format(H5_PECCANCY_LIST_URL, "7", "abc", "1") yields
	 * customerId=7&userToken=abc&userType=1. Passing them in another order silently puts values
	 * under the wrong keys.
	 */
	String H5_PECCANCY_LIST_URL = H5_BASE_URL_SELECTED + "app/peccancyList.html?customerId=%s&userToken=%s&userType=%s";
	String H5_ACTIVITY_MESSAGE_URL = H5_BASE_URL_SELECTED + "app/hdmessage.html";
	String H5_COUPON_RULES_URL = H5_BASE_URL_SELECTED + "app/couponRules.html";
	String H5_TRANSFER_DEPOSIT_URL = H5_BASE_URL_SELECTED + "app/views/agreement/transferDeposit.html";
	String H5_PWD_RULE_URL = H5_BASE_URL_SELECTED + "app/pwdRule.html";
	String H5_SERVICE_INDEX_URL = H5_BASE_URL_SELECTED + "app/views/service/index.html";
	String H5_APP_INDEX_URL = H5_BASE_URL_SELECTED + "app/index.html";
	String H5_DEPOSIT_LIST_URL = H5_BASE_URL_SELECTED + "app/deposit_list.html";
	/**
	 * Like the other H5 pages without %s, this needs no formatting and is used as is.
	 */
	String H5_TOPUP_URL = H5_BASE_URL_SELECTED + "app/topup.html";
}
