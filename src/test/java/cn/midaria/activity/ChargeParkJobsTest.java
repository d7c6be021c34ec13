/*
 * Drives the charging and parking screens end to end under Robolectric. Each test signs in against
 * the test backend and walks from the map home, through a site's marker and info window, to a
 * station or lot list. From there it reserves a port, starts charging from a scanned QR code, or
 * reserves a parking space. The helpers build on each other in a fixed order: settle waits for the
 * home screen to go quiet, openSiteList taps the first marker, openStake and scan start from
 * there, and signContract hands the agreement screen's result back by hand.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.JobTestBase;
import cn.midaria.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs D and E: charging stakes, reserving a port, scanning a pile, parking spaces, reserving a space. */
public class ChargeParkJobsTest extends JobTestBase {

    /** Orders hold ports and spaces: each test starts from the seed. */
    @Before
    public void freshBackend() {
        // Without the restart, the free-port count checked after a reservation and the server's
        // refusal of a second parking booking would depend on which tests ran before.
        restartBackend();
    }

    // ---- charging stations and reservations -----------------------------------------------------

    @Test
    public void stationListsItsStakesWithPowerKindAndFreePorts() {
        Appoint4ChargeListActivity list = openSiteList(signIn("13800000001", "123456"), R.id.tab2,
                Appoint4ChargeListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_charge_list);
        // The rows load asynchronously, so the test waits until the adapter reports all four
        // before it reads any row views; earlier reads would see an empty or partial list.
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        assertEquals("中山广场充电站", list.toolbar.getTitle().toString());
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("D01", text(first, R.id.tvPlateNumber));
        assertEquals("7kw 220v", text(first, R.id.tvModel));
        assertEquals("慢充：", text(first, R.id.tv4battery1));
        // The free-port count is matched by pattern, so any value from 0 to 2 passes; the exact
        // count is only pinned after a reservation in the next test.
        assertTrue(text(first, R.id.tv4battery2).matches("[0-2]个空闲"));
        assertEquals("快充：", text(rows.getAdapter().getView(2, null, rows), R.id.tv4battery1));
    }

    @Test
    public void reservingAFreePortPlacesTheOrderAndOpensTheOrderList() {
        MainActivity main = signIn("13800000001", "123456");
        Appoint4ChargeDetailsActivity details = openStake(main);
        RadioGroup ports = (RadioGroup) details.findViewById(R.id.rgPort);
        assertEquals(2, ports.getChildCount());
        assertEquals("1 32", ((TextView) ports.getChildAt(0)).getText().toString());
        assertEquals("0.80元/度", text(details.getWindow().getDecorView(), R.id.tvSerMoney));
        assertEquals("1.20元/度", text(details.getWindow().getDecorView(), R.id.tvEleChargeMoney));
        // Picks the stake's second port, so the order placed below holds that port and not the
        // first.
        ports.getChildAt(1).performClick();
        click(details, R.id.btAppoint);
        // The reservation request finishes off the main thread, so the toast and the next screen
        // are checked only once a start is queued.
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderListTabActivity.class.getName(), next.getComponent().getClassName());
        // The order list is opened with the same key extra that the scan path sends after charging
        // starts.
        assertEquals("1", next.getStringExtra("key"));
        assertTrue(details.isFinishing());
        // The station list is reached through its static instance and must also be finishing, so
        // the back stack returns to the map rather than to the stale list.
        assertTrue(Appoint4ChargeListActivity.instance.isFinishing());
        // Back on the map, the station's list now counts one free port less on that stake.
        Appoint4ChargeListActivity again = openSiteList(main, R.id.tab2, Appoint4ChargeListActivity.class);
        ListView rows = (ListView) again.findViewById(R.id.lv_charge_list);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        // The list is rebuilt from the backend, so the one-port drop shows that the order is held
        // on the server and not just in the previous screen.
        assertEquals("1个空闲", text(rows.getAdapter().getView(1, null, rows), R.id.tv4battery2));
    }

    @Test
    public void reservingWithoutAPortOnlyAsksForOne() {
        Appoint4ChargeDetailsActivity details = openStake(signIn("13800000001", "123456"));
        click(details, R.id.btAppoint);
        // The prompt is polled because the click handler may post the toast later; the null check
        // that follows shows that no screen was started without a port.
        waitUntil(() -> "请先选择合适的充电口".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).peekNextStartedActivity());
    }

    @Test
    public void anUnsignedContractIsSignedFirstAndARefusalOffersTheScreenThatResolvesIt() {
        // This account's reservation first opens the merchant agreement for a result, so
        // signContract must run before any refusal dialog can appear.
        Appoint4ChargeDetailsActivity details = openStake(signIn("13800000002", "abc123"));
        ((RadioGroup) details.findViewById(R.id.rgPort)).getChildAt(0).performClick();
        click(details, R.id.btAppoint);
        signContract(details);
        assertTrue(dialogText().contains("请先完成实名认证"));
        confirmDialog();
        assertEquals(CheckRealNameActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutDepositIsOfferedTheDepositScreen() {
        // Same flow as the contract case, but for an account whose refusal names the deposit, so
        // confirming the dialog leads to the deposit screen.
        Appoint4ChargeDetailsActivity details = openStake(signIn("13800000004", "123456"));
        ((RadioGroup) details.findViewById(R.id.rgPort)).getChildAt(0).performClick();
        click(details, R.id.btAppoint);
        signContract(details);
        assertTrue(dialogText().contains("请先缴纳押金"));
        confirmDialog();
        assertEquals(MarginActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- charging by scan -----------------------------------------------------------------------

    @Test
    public void scanningAPileStartsChargingOnThePickedPort() {
        MainActivity main = signIn("13800000003", "123456");
        ViewGroup panel = scan(main, "{\"factoryNo\":\"F1002\"}");
        RadioGroup ports = (RadioGroup) panel.getChildAt(0);
        // The port buttons are enabled only after the pile's details load; the second port stays
        // disabled for this pile, so only the first can be picked.
        waitUntil(() -> ports.getChildAt(0).isEnabled());
        assertEquals("1 快充", ((TextView) ports.getChildAt(0)).getText().toString());
        assertFalse(ports.getChildAt(1).isEnabled());
        // Pressing charge before any port is picked only shows a prompt.
        funView(panel, 1).performClick();
        assertEquals("请选择充电口", ShadowToast.getTextOfLatestToast());
        ports.getChildAt(0).performClick();
        funView(panel, 1).performClick();
        // The prompt toast is still the latest one, so the wait ends when the charge response
        // replaces it.
        waitUntil(() -> !"请选择充电口".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("充电成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("key"));
    }

    @Test
    public void aReservedPortIsStartedByScanningItsPile() {
        MainActivity main = signIn("13800000001", "123456");
        Appoint4ChargeDetailsActivity details = openStake(main);
        ((RadioGroup) details.findViewById(R.id.rgPort)).getChildAt(0).performClick();
        click(details, R.id.btAppoint);
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        // The same user who just reserved now scans pile F1001; the test expects charging to start
        // on the first port.
        ViewGroup panel = scan(main, "{\"factoryNo\":\"F1001\"}");
        RadioGroup ports = (RadioGroup) panel.getChildAt(0);
        waitUntil(() -> ports.getChildAt(0).isEnabled());
        ports.getChildAt(0).performClick();
        funView(panel, 1).performClick();
        // The reservation toast is still the latest, so the wait runs until a newer toast replaces
        // it.
        waitUntil(() -> !"预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("充电成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeThatIsNotAPileIsRefused() {
        MainActivity main = signIn("13800000001", "123456");
        // A bare pile number, not the JSON form, still decodes in the capture screen but is
        // refused once the result reaches the map home, and the charge button stays hidden.
        ViewGroup panel = scan(main, "F1001");
        assertEquals("二维码类型不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, funView(panel, 1).getVisibility());
    }

    // ---- parking lots and spaces ----------------------------------------------------------------

    @Test
    public void parkingLotListsItsSpacesAndOneWithoutAPackageWarnsButOpens() {
        Appoint4ParkListActivity list = openSiteList(signIn("13800000001", "123456"), R.id.tab3,
                Appoint4ParkListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_park_list);
        // As with stations, the lot's rows load asynchronously, and positions 1 and 2 are the
        // first two spaces.
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        assertEquals("中山广场停车场", list.toolbar.getTitle().toString());
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("A-01", text(first, R.id.tvPlateNumber));
        assertEquals("A区停车场", text(first, R.id.tvModel));
        assertEquals("带充电桩：1", text(first, R.id.tvCarIndo));
        assertEquals("不带充电桩：0", text(rows.getAdapter().getView(2, null, rows), R.id.tvCarIndo));

        // Position 2 is space A-02, which has no parking package: the warning toast shows, yet the
        // details screen still opens for that space.
        rows.performItemClick(null, 2, 0);
        assertEquals("该地锁没有绑定停车套餐", ShadowToast.getTextOfLatestToast());
        Appoint4ParkDetailsActivity details = follow(list, Appoint4ParkDetailsActivity.class);
        // spaceId is private, so it is read by reflection to confirm which space the details
        // screen received.
        assertEquals("A-02", ReflectionHelpers.getField(details, "spaceId"));
    }

    @Test
    public void pullingTheParkListDownReloadsItInPlace() {
        Appoint4ParkListActivity list = openSiteList(signIn("13800000001", "123456"), R.id.tab3,
                Appoint4ParkListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_park_list);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        TextView hint = (TextView) rows.findViewById(R.id.tv_hint_txt);
        long t = SystemClock.uptimeMillis();
        // Down near the top, a 390-pixel drag, then release: a pull-down on the list that starts a
        // refresh.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Right after release the header shows the loading hint; it returns to the normal hint
        // when the reload ends, and the count stays at 4, so rows are replaced and not appended.
        assertEquals(list.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        waitUntil(() -> list.getString(R.string.xlistview_header_hint_normal).equals(hint.getText().toString()));
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void reservingASpaceShowsItsPricesAndBooksTheLock() {
        Appoint4ParkListActivity list = openSiteList(signIn("13800000001", "123456"), R.id.tab3,
                Appoint4ParkListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_park_list);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        rows.performItemClick(null, 1, 0);
        Appoint4ParkDetailsActivity details = follow(list, Appoint4ParkDetailsActivity.class);
        ViewGroup table = (ViewGroup) details.findViewById(R.id.tablelayout);
        // The price table is filled after its load; children 1 and 2 hold the two price periods
        // read below.
        waitUntil(() -> table.getChildCount() == 3);
        assertEquals("1.停车需缴纳50.00元保证金：", text(details.getWindow().getDecorView(), R.id.tvMoney));
        assertEquals("2.预约该停车位系统将为您自动保留15分钟：", text(details.getWindow().getDecorView(), R.id.tvTime));
        assertEquals("08:00-20:00", text(table.getChildAt(1), R.id.textView4));
        assertEquals("3.00元/小时", text(table.getChildAt(1), R.id.textView8));
        assertEquals("40.00元", text(table.getChildAt(1), R.id.textView17));
        assertEquals("免费", text(table.getChildAt(2), R.id.textView8));

        click(details, R.id.btAppoint);
        // A null loading dialog marks the end of the booking request; the second tap below then
        // meets the lock the first tap booked.
        waitUntil(() -> details.loadingDialog == null);
        // The lock is booked: a second reservation is refused by the server.
        click(details, R.id.btAppoint);
        waitUntil(() -> "您有未完成的停车订单".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** From the map home: the tab, a tap on its first site marker, then the info window's list button. */
    private static <T extends Activity> T openSiteList(MainActivity main, int tab, Class<T> list) {
        // Settling first keeps location fixes and site reloads from redrawing the markers between
        // finding one and tapping it.
        settle(main);
        click(main, tab);
        TextureMapView mapView = (TextureMapView) main.findViewById(R.id.bdMap);
        BaiduMap map = mapView.getMap();
        waitUntil(() -> !map.getMarkersInBounds(null).isEmpty());
        // The marker's map position is turned into screen pixels through the projection so that
        // the touch lands on it.
        Point p = map.getProjection().toScreenLocation(map.getMarkersInBounds(null).get(0).getPosition());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // The info window is built after the tap, so each round idles 100 ms and polls for its
        // reserve button.
        waitUntil(() -> {
            idleFor(100);
            return mapView.findViewById(R.id.BtMakeAppoint) != null;
        });
        mapView.findViewById(R.id.BtMakeAppoint).performClick();
        return follow(main, list);
    }

    /** Lets the start's location fixes and their site loads finish before the user acts. */
    private static void settle(MainActivity main) {
        // The counter sits in an array because the lambda can capture only effectively final
        // locals. Each round idles 100 ms, and a showing loading dialog resets the count to 0. Ten
        // quiet rounds in a row, about a second, end the wait; if the dialog shows in round 4,
        // rounds 5 to 14 must all be quiet.
        int[] quiet = {0};
        waitUntil(() -> {
            idleFor(100);
            quiet[0] = main.loadingDialog != null && main.loadingDialog.isShowing() ? 0 : quiet[0] + 1;
            return quiet[0] >= 10;
        });
    }

    /** The station list, then a tap on the first stake, its ports loaded. */
    private static Appoint4ChargeDetailsActivity openStake(MainActivity main) {
        Appoint4ChargeListActivity list = openSiteList(main, R.id.tab2, Appoint4ChargeListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_charge_list);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        // Position 1 is the first stake; the ports are loaded afterwards, so the radio group is
        // polled until it has buttons.
        rows.performItemClick(null, 1, 0);
        Appoint4ChargeDetailsActivity details = follow(list, Appoint4ChargeDetailsActivity.class);
        waitUntil(() -> ((RadioGroup) details.findViewById(R.id.rgPort)).getChildCount() > 0);
        return details;
    }

    /** The merchant contract opened for result 101: scrolled to its end and agreed, back on the screen. */
    private static void signContract(Activity from) {
        ShadowActivity.IntentForResult open = nextForResult(from, AgreementDialogActivity.class);
        // Request code 101 ties the agreement's result to the contract step in the details screen.
        assertEquals(101, open.requestCode);
        AgreementDialogActivity contract = start(AgreementDialogActivity.class, open.intent);
        ((View) contract.findViewById(R.id.agree_webView)).scrollTo(0, 1);
        click(contract, R.id.agree_tongyi);
        waitUntil(contract::isFinishing);
        // Robolectric does not deliver a finished screen's result to its caller, so the original
        // intent, result code and data are passed back by hand.
        shadowOf(from).receiveResult(open.intent, shadowOf(contract).getResultCode(), shadowOf(contract).getResultIntent());
    }

    /** The latest start of the given screen for a result (earlier plain starts are passed over). */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        // Each round waits until some for-result start is queued, then takes it; starts of other
        // screens are discarded, so the loop keeps going until the wanted screen appears.
        do {
            waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (!screen.getName().equals(next.intent.getComponent().getClassName()));
        return next;
    }

    private static void confirmDialog() {
        // Clicks the confirm button of the most recent dialog, which here is the refusal raised
        // after the contract is signed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    /** The charge tab's panel after its scan button and a camera frame showing the QR code, back on the map home. */
    private static ViewGroup scan(MainActivity main, String code) {
        settle(main);
        // Tab 2 shows the charging panel; its function button 0 opens the capture screen for
        // result code 25.
        click(main, R.id.tab2);
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.charging_panel);
        funView(panel, 0).performClick();
        ShadowActivity.IntentForResult scan = nextForResult(main, MipcaActivityCapture.class);
        assertEquals(25, scan.requestCode);
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan.intent);
        // The capture screen's camera is a private field, so it is read by reflection to push a
        // preview frame into it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(code, 640, 480));
        // Any decoded code yields RESULT_SCAN, even the bare pile number; whether it is a pile is
        // decided only after the result reaches the map home.
        assertEquals(MipcaActivityCapture.RESULT_SCAN, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return panel;
    }

    /** An NV21 frame: the QR code in the luminance plane, grey chroma. */
    private static byte[] frame(String code, int width, int height) {
        BitMatrix m;
        try {
            // The code is drawn as a square as tall as the frame (480 by 480 for a 640 by 480
            // frame), so it fits inside the frame whole.
            m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, height, height);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // NV21 holds a full luminance plane plus half that again for interleaved chroma: 640 × 480
        // gives 307,200 plus 153,600, so 460,800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the luminance bytes are all overwritten by the loop below.
        java.util.Arrays.fill(nv21, (byte) 128);
        // Centres the code horizontally: (640 − 480) / 2 = 80 columns of white on each side.
        int left = (width - m.getWidth()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the matrix count as white, so the margins need no separate
                // handling.
                boolean black = x >= left && x - left < m.getWidth() && y < m.getHeight() && m.get(x - left, y);
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    /** The panel's function buttons: 0 scan, 1 charge. */
    private static View funView(ViewGroup panel, int index) {
        // Child 1 of the panel is the row of function buttons; child 0 is the port radio group.
        return ((ViewGroup) panel.getChildAt(1)).getChildAt(index);
    }

    private static String text(View root, int id) {
        // A missing view or one that is not a TextView fails the test with an exception rather
        // than returning empty text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
