/*
 * Robolectric tests that drive the wallet screens end to end against a local backend that is reset
 * before every test, because top-up, refund, deposit conversion and code redemption all change its
 * ledgers. Navigation helpers sign in, open the wallet through the Me screen and follow each
 * started activity to the next screen, waiting for asynchronous loads before reading figures. Read
 * helpers pull text from preference items, list rows that sit behind header offsets, and dialogs
 * matched to the activity that owns them. The cashier round trip is simulated: the recorded pay
 * request starts the pay screen directly, and that screen's result is handed back to the
 * requester.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.model.Coupon;
import cn.midaria.util.JsBridge;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.PreferenceItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs G: wallet, balance and top-up, deposit and pre-authorisation, records, refund, coupons. */
public class WalletJobsTest extends JobTestBase {

    /** Every test starts from the seeded ledgers: the wallet jobs change them. */
    @Before
    public void freshBackend() {
        // Runs before every test, so no test depends on the balance, deposit or coupon changes
        // another test made, or on the order the tests run in.
        restartBackend();
    }

    /** From the start: sign in, Me from the main toolbar, then the wallet item; waits for the wallet's figures. */
    private static WalletActivity openWallet(String phone, String password) {
        // signIn returns the main screen, tapNavigation opens Me from its toolbar, and follow
        // picks up the activity each screen started; the wallet item then starts the wallet that
        // walletFrom waits on.
        MainActivity main = signIn(phone, password);
        tapNavigation(main);
        MeActivity me = follow(main, MeActivity.class);
        click(me, R.id.piv_my_wallet);
        return walletFrom(me);
    }

    /** From the wallet: the balance screen, with its top-up button tapped. */
    private static ReserveActivity tapTopUp(String phone, String password) {
        // The balance screen's pay button starts a second ReserveActivity, which callers follow to
        // reach the top-up page; this helper returns the first one.
        WalletActivity wallet = openWallet(phone, password);
        click(wallet, R.id.piv_reserve);
        ReserveActivity mine = follow(wallet, ReserveActivity.class);
        click(mine, R.id.btn_pay);
        return mine;
    }

    /** The wallet that {@code from} started, once its figures have loaded. */
    private static WalletActivity walletFrom(Activity from) {
        WalletActivity wallet = follow(from, WalletActivity.class);
        // An empty balance description means the wallet's request has not answered yet; asserting
        // on the figures earlier would read empty text.
        waitUntil(() -> !description(wallet.mPivReserve).isEmpty());
        return wallet;
    }

    /** The wallet as a user coming back to it sees it: reloaded from the backend. */
    private static WalletActivity reopenWallet() {
        // Starts a new wallet from the application context instead of following one, so its
        // figures come from a fresh backend request rather than from a wallet already on screen.
        WalletActivity wallet = start(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class));
        waitUntil(() -> !description(wallet.mPivReserve).isEmpty());
        return wallet;
    }

    private static String description(PreferenceItemView item) {
        return ((TextView) item.findViewById(R.id.tv_description_text)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Data row {@code i} of a list with headers, as the list would draw it. */
    private static View row(ListView list, int i) {
        // The adapter's positions include the header views, so data row i is adapter position
        // headers + i; with one header, row 0 is position 1. A null convertView makes the adapter
        // build a fresh row from its current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yet counts as zero rows, so waitUntil can poll before the
        // fragment sets one. Headers and footers are taken off the count: five adapter items with
        // one header and one footer give three data rows.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps data row {@code i} of a list with headers. */
    private static void tapRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        // Passes the header-offset position and that position's item id, so the item click
        // listener gets the same arguments a real tap would give it.
        list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
    }

    /** A list of the fragment {@code activity} hosts (the first page of a pager), once the fragment is in place. */
    private static ListView listOf(Activity activity, int id) {
        // The fragment is attached after the activity starts, so the list id resolves to null
        // until then.
        waitUntil(() -> activity.findViewById(id) != null);
        return (ListView) activity.findViewById(id);
    }

    /** Wallet → deposit: the deposit screen once its three options have loaded. */
    private static MarginActivity openMargin(WalletActivity wallet) {
        click(wallet, R.id.piv_margin);
        MarginActivity margin = follow(wallet, MarginActivity.class);
        // An account without a deposit is offered three options; the pre-authorisation conversion
        // shows only two, so that test waits on the list itself instead of using this helper.
        waitUntil(() -> rows(listOf(margin, R.id.listView)) == 3);
        return margin;
    }

    /** The prompt {@code activity} shows, once it shows one (the main screen's own prompts may come later). */
    private static Dialog dialogOn(Activity activity) {
        // A one-element array lets the polling lambda hand the match out, since a lambda can only
        // capture effectively final locals.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Matching on the owning activity keeps out prompts the main screen may show
                // later, and isShowing leaves out prompts already dismissed; if several match, the
                // last one in the list is kept.
                if (d instanceof CustomDialog && d.isShowing() && owner(d) == activity) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context can wrap its activity in one or more layers, so wrappers are peeled
        // off until an Activity appears. If none does, the innermost base context is returned,
        // which equals no activity, so the dialog is never matched.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.dialog_content);
    }

    private static void confirm(Activity activity) {
        dialogOn(activity).findViewById(R.id.dialog_confirm).performClick();
        // Gives the work posted by the confirm click time to run before the caller reads the
        // result.
        idleFor(100);
    }

    private static boolean promptShown(Activity activity) {
        // Unlike dialogOn, this neither waits nor checks isShowing: any CustomDialog ever shown
        // for the activity counts, so a false result means no prompt appeared at all.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog && owner(d) == activity) {
                return true;
            }
        }
        return false;
    }

    /** Pays in the cashier with Alipay; the stand-in answers unpaid, and the cashier's result goes back to {@code from}. */
    private static void payUnpaid(Activity from) {
        // cashierRequest waits for the pay request; the next call then consumes it so the pay
        // screen can be started with the same intent.
        cashierRequest(from);
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        MidariaPayActivity cashier = start(MidariaPayActivity.class, request.intent);
        click(cashier, R.id.rl_alipay_view);
        click(cashier, R.id.bt_confirm_pay);
        waitUntil(cashier::isFinishing);
        // Delivers the pay screen's result code and data to the requester's onActivityResult, as
        // if the requester had started the pay screen itself.
        shadowOf(from).receiveResult(request.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        idleFor(100);
    }

    /** Waits until the cashier is the last screen started, and returns its intent. */
    private static Intent cashierRequest(Activity from) {
        waitUntil(() -> opened(from, MidariaPayActivity.class));
        // Peeks without consuming, so payUnpaid can still take the same request afterwards.
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    private static boolean opened(Activity from, Class<? extends Activity> screen) {
        IntentForResult last = shadowOf(from).peekNextStartedActivityForResult();
        // False while nothing has been started for a result; otherwise true only when the last
        // such start names the given activity class.
        return last != null && screen.getName().equals(last.intent.getComponent().getClassName());
    }

    // ---- wallet ---------------------------------------------------------------------------------

    @Test
    public void walletShowsDepositBalanceAndCoupons() {
        WalletActivity wallet = openWallet("13800000001", "123456");
        // The seeded account holds a 1000 deposit, a 200 balance and three coupons, and its coupon
        // item shows the new-coupon dot.
        assertEquals("1000.00元", description(wallet.mPivMargin));
        assertEquals("200.00元", description(wallet.mPivReserve));
        assertEquals("3张", description(wallet.mPivCoupon));
        assertEquals(View.VISIBLE, wallet.mPivCoupon.findViewById(R.id.tv_prompt).getVisibility());
    }

    // ---- balance, top-up, balance records -------------------------------------------------------

    @Test
    public void balancePageShowsTheBalanceAndItsRecords() {
        WalletActivity wallet = openWallet("13800000001", "123456");
        click(wallet, R.id.piv_reserve);
        ReserveActivity mine = follow(wallet, ReserveActivity.class);
        // The balance arrives without a currency suffix here, unlike the wallet item's
        // description.
        waitUntil(() -> "200.00".equals(text(mine.getWindow().getDecorView(), R.id.tv_my_reserve)));
        // Fires the toolbar's records action as if the user had chosen it from the menu.
        mine.toolbar.getMenu().performIdentifierAction(R.id.action_reserve_record, 0);
        TransactionRecordActivity records = follow(mine, TransactionRecordActivity.class);
        ListView list = listOf(records, R.id.lv_records);
        // The only balance record is the top-up that makes up the seeded 200.
        waitUntil(() -> rows(list) == 1);
        assertEquals("余额充值", text(row(list, 0), R.id.tv_record_name));
        assertEquals("+200.00元", text(row(list, 0), R.id.tv_record_money));
    }

    @Test
    public void userWithoutDepositIsOfferedTheDepositBeforeATopUp() {
        // This account has no deposit, so tapping top-up shows a prompt instead of the top-up
        // page, and confirming it opens the deposit screen.
        ReserveActivity mine = tapTopUp("13800000002", "abc123");
        assertEquals(mine.getString(R.string.prompt_about_no_margin), message(dialogOn(mine)));
        confirm(mine);
        follow(mine, MarginActivity.class);
    }

    @Test
    public void topUpFromThePageMakesABalanceOrderAndAnUnpaidCashierShowsNoSuccess() {
        ReserveActivity mine = tapTopUp("13800000001", "123456");
        ReserveActivity topUp = follow(mine, ReserveActivity.class);
        WebView page = (WebView) topUp.findViewById(R.id.webv_desc);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("app/deposit_list.html"));
        // an image of the page that fails to load leaves the page shown
        shadowOf(page).getWebViewClient().onReceivedError(page, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(page.getUrl() + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        // a link to another site opens in the browser, not under the page's bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x"));
        assertEquals("https://other.example/x", shadowOf(topUp).getNextStartedActivityForResult().intent.getDataString());
        ((JsBridge) shadowOf(page).getJavascriptInterface("jsObject")).midariaStoredBalance("R1", "100");
        Intent cashier = cashierRequest(topUp);
        assertEquals("100.00", cashier.getStringExtra("pay_price"));
        // The payment notification address carries the same out_trade_no as the order, so the
        // backend can match the notification to that order.
        assertTrue(cashier.getStringExtra("ali_pay_notify_url").contains(cashier.getStringExtra("out_trade_no")));
        payUnpaid(topUp);
        // An unpaid answer must leave the top-up page open with no success or failure prompt.
        assertFalse(promptShown(topUp));
        assertFalse(topUp.isFinishing());
    }

    @Test
    public void aTopUpOrderAnsweredAfterTheUserLeftOpensNothing() {
        ReserveActivity mine = tapTopUp("13800000001", "123456");
        // A controller is used instead of start so the test can drive the page through pause, stop
        // and destroy itself.
        org.robolectric.android.controller.ActivityController<ReserveActivity> topUp =
                org.robolectric.Robolectric.buildActivity(ReserveActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        WebView page = (WebView) topUp.get().findViewById(R.id.webv_desc);
        ((JsBridge) shadowOf(page).getJavascriptInterface("jsObject")).midariaStoredBalance("R1", "100");
        // Runs the work the bridge call posted, so the order request is already in flight before
        // the page is destroyed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        topUp.pause().stop().destroy();
        // Waits 1.5 seconds of wall-clock time for the order's answer to come back after the page
        // is gone; the destroyed page must not start the cashier or anything else.
        long answered = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertEquals(null, shadowOf(topUp.get()).peekNextStartedActivity());
    }

    // ---- deposit, pre-authorisation, card pre-authorisation -------------------------------------

    @Test
    public void depositPaysTheFirstOptionThroughTheCashierWhichAnswersUnpaid() {
        WalletActivity wallet = openWallet("13800000002", "abc123");
        // Without a deposit, the wallet item shows the pay-deposit prompt instead of an amount.
        assertEquals(wallet.getString(R.string.to_pay_margin), description(wallet.mPivMargin));
        MarginActivity margin = openMargin(wallet);
        click(margin, R.id.btn_pay);
        // The first option is preselected and costs 1000.00.
        assertEquals("1000.00", cashierRequest(margin).getStringExtra("pay_price"));
        payUnpaid(margin);
        assertFalse(promptShown(margin));
        assertFalse(margin.isFinishing());
        // The unpaid answer must leave the deposit unpaid when the wallet reloads it.
        assertEquals(wallet.getString(R.string.to_pay_margin), description(reopenWallet().mPivMargin));
    }

    @Test
    public void creditOptionNeedsAPassedCreditCheck() {
        WalletActivity wallet = openWallet("13800000002", "abc123");
        MarginActivity margin = openMargin(wallet);
        // Row 1 is the credit option, which needs a passed credit check.
        tapRow(listOf(margin, R.id.listView), 1);
        // A tap before the credit check has answered does nothing.
        waitUntil(() -> {
            // Clicks again on every poll, because taps made before the credit check answers are
            // ignored; the loop ends once the credit-refusal toast appears.
            click(margin, R.id.btn_pay);
            return "信用未达标，暂不能使用免押".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(opened(margin, MidariaPayActivity.class));
    }

    @Test
    public void depositFreeUserIsToldNoDepositIsNeeded() {
        WalletActivity free = openWallet("13800000003", "123456");
        // This account is deposit-free, so the wallet shows the free-channel text and paying only
        // raises a toast, with no cashier.
        assertEquals(free.getString(R.string.to_pay_green_channel), description(free.mPivMargin));
        click(free, R.id.piv_margin);
        MarginActivity freeMargin = follow(free, MarginActivity.class);
        click(freeMargin, R.id.btn_pay);
        assertEquals("免押金用户无需缴纳押金", ShadowToast.getTextOfLatestToast());
        assertFalse(opened(freeMargin, MidariaPayActivity.class));
    }

    @Test
    public void cardPreAuthNeedsTheAgreementThenShowsTheBankFormAndReturnsToTheWallet() {
        WalletActivity wallet = openWallet("13800000002", "abc123");
        MarginActivity margin = openMargin(wallet);
        // Row 2 is card pre-authorisation, which shows the agreement row that the other options
        // hide.
        tapRow(listOf(margin, R.id.listView), 2);
        View agree = margin.findViewById(R.id.ll_agree_agreement);
        assertEquals(View.VISIBLE, agree.getVisibility());
        // The agreement row is tapped twice: after the first tap the pay button is refused with
        // the agreement toast, and after the second it goes ahead.
        agree.performClick();
        click(margin, R.id.btn_pay);
        assertEquals("请先同意信用卡授权三方协议", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        click(margin, R.id.btn_pay);
        waitUntil(margin::isFinishing);
        UnionPayWebActivity bank = follow(margin, UnionPayWebActivity.class);
        WebView web = (WebView) bank.findViewById(R.id.webview);
        // The bank screen loads an HTML form as data rather than a URL; the form posts a 2000.00
        // amount.
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains("name=\"txnAmt\" value=\"2000.00\""));
        // The bank's return page, as the form's round trip would load it; the card is not authorised.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                backend.url() + "/order-api/payment/unionpay/frontRcvResponse.htm");
        assertTrue(bank.isFinishing());
        // The card is not authorised, so the reopened wallet still asks for a deposit.
        assertEquals(wallet.getString(R.string.to_pay_margin), description(walletFrom(bank).mPivMargin));
    }

    @Test
    public void preAuthInfoShowsTheGrantAndConvertsItIntoADeposit() {
        WalletActivity wallet = openWallet("13800000004", "123456");
        // A pre-authorised account's wallet item shows the grant's remaining validity instead of
        // an amount.
        assertTrue(description(wallet.mPivMargin).startsWith("预授权有效期剩余29天"));
        click(wallet, R.id.piv_margin);
        PreAuthorizationActivityInfo info = follow(wallet, PreAuthorizationActivityInfo.class);
        assertEquals("订单号：PA-0001", text(info.getWindow().getDecorView(), R.id.tv_order_id));
        assertEquals("预授权金额：2000.00元", text(info.getWindow().getDecorView(), R.id.tv_accredit_price));
        click(info, R.id.btn_to_case_pledge);
        MarginActivity margin = follow(info, MarginActivity.class);
        ListView options = listOf(margin, R.id.listView);
        // Only two options are offered when converting a pre-authorisation.
        waitUntil(() -> rows(options) == 2);
        click(margin, R.id.btn_pay);
        // Paying asks for confirmation first; after confirming, the deposit screen finishes and
        // the wallet it opens shows the converted 1000.00 deposit.
        assertEquals("确定将预授权转为押金", message(dialogOn(margin)));
        confirm(margin);
        waitUntil(margin::isFinishing);
        assertEquals("1000.00元", description(walletFrom(margin).mPivMargin));
    }

    // ---- deposit records, refund ----------------------------------------------------------------

    @Test
    public void depositRecordsShowTheLiveDepositAndTheRefundRequestEmptiesIt() {
        WalletActivity wallet = openWallet("13800000001", "123456");
        click(wallet, R.id.piv_margin);
        TransactionRecordActivity records = follow(wallet, TransactionRecordActivity.class);
        ListView list = listOf(records, R.id.lv_records);
        // The record list and the hotline text load separately, so the wait covers both before the
        // row is read.
        waitUntil(() -> rows(list) == 1 && text(records.getWindow().getDecorView(), R.id.tv_hot_tel).contains("4000000001"));
        View live = row(list, 0);
        assertEquals("1000.00元", text(live, R.id.tv_record_money));
        assertEquals(records.getString(R.string.margin_status_live), text(live, R.id.tv_record_status));
        // Tapping the live deposit's status label opens the refund application.
        live.findViewById(R.id.tv_record_status).performClick();
        ApplyToReturnMarginActivity apply = follow(records, ApplyToReturnMarginActivity.class);

        // With no cause chosen, submitting only raises a toast and never reaches the confirmation
        // prompt.
        click(apply, R.id.btn_submit);
        assertEquals(apply.getString(R.string.prompt_please_choose_cause), ShadowToast.getTextOfLatestToast());
        assertFalse(promptShown(apply));

        AdapterView<?> causes = (AdapterView<?>) apply.findViewById(R.id.gv_causes_for_application);
        // The first cause's view comes straight from the adapter rather than from the screen, so
        // checking its box only counts if the box's listener records the choice outside the view.
        View first = causes.getAdapter().getView(0, null, (ViewGroup) causes);
        first.findViewById(R.id.cb_cause).performClick();
        type(apply, R.id.edt_suggestions, "网点少");
        click(apply, R.id.btn_submit);
        confirm(apply);
        // Submitting starts the next screen after the confirmed request succeeds; waiting for it
        // ensures the success toast has been shown.
        waitUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
        assertEquals(apply.getString(R.string.prompt_for_apply_submit_successfully), ShadowToast.getTextOfLatestToast());
        WalletActivity after = walletFrom(apply);
        // Once the refund request is accepted, the wallet no longer shows a deposit.
        assertEquals(after.getString(R.string.to_pay_margin), description(after.mPivMargin));
    }

    // ---- coupons, pick, redeem ------------------------------------------------------------------

    @Test
    public void couponsListTheValidOnesClearTheDotAndInvalidOnesListApart() {
        WalletActivity wallet = openWallet("13800000001", "123456");
        click(wallet, R.id.piv_coupon);
        // The coupon dot is cleared as soon as the item is tapped, before the coupon screen loads.
        assertEquals(View.GONE, wallet.mPivCoupon.findViewById(R.id.tv_prompt).getVisibility());
        CouponTabActivity tabs = follow(wallet, CouponTabActivity.class);
        ListView list = listOf(tabs, R.id.lv_coupon_list);
        waitUntil(() -> rows(list) == 2);
        tabs.findViewById(R.id.tv_for_invalid_coupon).performClick();
        InvalidCouponActivity invalid = follow(tabs, InvalidCouponActivity.class);
        ListView invalidList = listOf(invalid, R.id.lv_coupon_list);
        waitUntil(() -> rows(invalidList) == 1);
        assertEquals("已过期", text(row(invalidList, 0), R.id.tv_coupon_status));
        // The dot also stays cleared after the wallet reloads from the backend.
        assertEquals(View.GONE, reopenWallet().mPivCoupon.findViewById(R.id.tv_prompt).getVisibility());
        // opened without a coupon type, the invalid list closes
        assertTrue(org.robolectric.Robolectric.buildActivity(InvalidCouponActivity.class).create().get().isFinishing());
    }

    @Test
    public void redeemingACodeAddsTheCouponAndAnEmptyOrUnknownCodeIsRefused() {
        WalletActivity wallet = openWallet("13800000002", "abc123");
        click(wallet, R.id.piv_cdkey);
        CouponBinderActivity binder = follow(wallet, CouponBinderActivity.class);
        click(binder, R.id.btn_bind);
        // An empty code is refused locally with the input hint, and the screen stays open.
        assertEquals(binder.getString(R.string.hint_input_coupon_serial_number), ShadowToast.getTextOfLatestToast());
        type(binder, R.id.edt_coupon_serial_number, "NOPE");
        click(binder, R.id.btn_bind);
        // An unknown code is refused by the backend, so the toast comes later and the test has to
        // wait for it.
        waitUntil(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(binder.isFinishing());
        type(binder, R.id.edt_coupon_serial_number, "WELCOME20");
        click(binder, R.id.btn_bind);
        waitUntil(binder::isFinishing);
        assertEquals(binder.getString(R.string.success_binding), ShadowToast.getTextOfLatestToast());
        // The account started with no coupons, so the redeemed one is its only one.
        assertEquals("1张", description(reopenWallet().mPivCoupon));
    }

    @Test
    public void pickingRentalCouponsStacksAllowedTypesOnlyAndReturnsIdsAndTotal() {
        WalletActivity wallet = openWallet("13800000001", "123456");
        click(wallet, R.id.piv_cdkey);
        CouponBinderActivity binder = follow(wallet, CouponBinderActivity.class);
        // Redeeming this code adds a third rental coupon for the account, so the picker lists
        // three.
        type(binder, R.id.edt_coupon_serial_number, "NIGHT8");
        click(binder, R.id.btn_bind);
        waitUntil(binder::isFinishing);
        // What the rental pay page sends for an order of 30 yuan.
        CouponTabActivity tabs = start(CouponTabActivity.class, pickIntent("1", "30.0"));
        ListView list = listOf(tabs, R.id.lv_coupon_list);
        waitUntil(() -> rows(list) == 3);
        // lets the second page load and the stacking rules, both already sent, come back
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("夜间租车立减8元", text(row(list, 0), R.id.tv_coupon_description));
        // Rows 2 and 1 are picked; tapping row 0, the 8-yuan coupon, is refused because it cannot
        // stack with them. The result therefore carries two ids, and their values add up to 15.0.
        tapRow(list, 2);
        tapRow(list, 1);
        tapRow(list, 0);
        assertEquals("该券不能与已选优惠券叠加使用", ShadowToast.getTextOfLatestToast());
        click(tabs, R.id.btn_confirm);
        assertTrue(tabs.isFinishing());
        Intent result = shadowOf(tabs).getResultIntent();
        assertEquals(2, result.getStringExtra("key_result_coupon_ids").split(",").length);
        assertEquals(15.0, result.getDoubleExtra("key_result_coupon_money", 0), 0.001);
    }

    @Test
    public void pickingAChargeCouponReturnsTheTappedOne() {
        // Only signs in: the charge picker is opened directly, as the charge pay page would open
        // it.
        signIn("13800000001", "123456");
        // What the charge pay page sends.
        CouponTabActivity tabs = start(CouponTabActivity.class, pickIntent("2", "0"));
        ListView list = listOf(tabs, R.id.lv_coupon_list);
        waitUntil(() -> rows(list) == 1);
        // In charge mode a single tap picks the coupon, sets the result and closes the picker.
        tapRow(list, 0);
        assertTrue(tabs.isFinishing());
        Coupon picked = (Coupon) shadowOf(tabs).getResultIntent().getSerializableExtra("key_result_coupon");
        assertEquals("充电立减5元", picked.getDescribe());
    }

    /** The coupon picker as the pay pages open it. */
    private static Intent pickIntent(String couponType, String fillBalance) {
        // The pay pages pass the order amount and order id as strings in a nested bundle, not as
        // top-level extras.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CouponTabActivity.class);
        pick.putExtra("key_wanna_pick_coupon", true);
        pick.putExtra("key_coupon_type", couponType);
        Bundle extras = new Bundle();
        extras.putString("fillbalance", fillBalance);
        extras.putString("orderid", "1");
        pick.putExtra("key_extras_params", extras);
        return pick;
    }
}
