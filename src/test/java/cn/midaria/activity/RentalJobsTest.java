/*
 * Drives the car-rental screens end to end under Robolectric, against a backend the tests restart.
 * Each test signs in, taps a site marker on the map and opens that site's car list, then walks on
 * through reservation, door opening, self-service return, rating, payment, history or sharing. The
 * private helpers build on one another: carList feeds reserveScreen, reserved adds placeOrder and
 * the order console, and openDoor and returnCar bring the order to the billable state that
 * payScreen needs. Screens are reached by reading the intents the shadow activities record and
 * starting those classes by hand, and results go back through receiveResult. The static main field
 * is set by carList and read by history, so history only works after carList in the same test.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.adapter.PickPicAdapter;
import cn.midaria.adapter.PickPicAdapterForSelfReturnCar;
import cn.midaria.util.DialogUtils;
import cn.midaria.util.JsBridge;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs C: car rental from a site's car list to the paid order, its history and share. */
public class RentalJobsTest extends JobTestBase {

    /** Orders, cancels and payments change the backend: each test starts from the seed. */
    @Before
    public void freshBackend() {
        // Placing orders, cancelling and paying change server data, so the backend is brought back
        // to its seed before every test.
        restartBackend();
        // These static map fields outlive a single test in the shared JVM; clearing them keeps the
        // next test's map from starting with the previous test's location and site answer.
        cn.midaria.util.map.MapCache.cachedLocation = null;
        cn.midaria.util.map.MapCache.siteResponse = null;
    }

    /**
     * Holds the signed-in main screen so that history() can open the Me tab later in the same
     * test.
     */
    private static MainActivity main;

    // ---- the user's path ------------------------------------------------------------------------

    /** From sign-in: taps the rent site marker nearest the user, then the info window's reserve button. */
    private static Appoint4CarListActivity carList(String phone, String password) {
        main = signIn(phone, password);
        TextureMapView mapView = (TextureMapView) main.findViewById(R.id.bdMap);
        BaiduMap map = mapView.getMap();
        // The markers may load twice (start and first location fix); a reload closes the window, so tap again.
        for (int attempt = 0; mapView.findViewById(R.id.BtMakeAppoint) == null; attempt++) {
            // With attempt starting at 0, the rounds for 0, 1 and 2 tap the map, and a fourth
            // round fails the test.
            assertTrue("no info window", attempt < 3);
            waitUntil(() -> !map.getMarkersInBounds(null).isEmpty());
            // Null bounds ask for all markers, and the first one the map returns is tapped.
            Marker marker = map.getMarkersInBounds(null).get(0);
            // The marker's geographic position is projected to screen pixels so that the synthetic
            // touch lands on it.
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            long t = SystemClock.uptimeMillis();
            // A down event and an up event 50 ms later at the same point make a tap that the map
            // treats as a marker click.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
            // Waits up to 50 rounds of 100 ms looper time plus a 20 ms real sleep, about 5 s of
            // looper time, for the info window before trying another tap.
            for (int i = 0; i < 50 && mapView.findViewById(R.id.BtMakeAppoint) == null; i++) {
                idleFor(100);
                realSleep();
            }
        }
        mapView.findViewById(R.id.BtMakeAppoint).performClick();
        Appoint4CarListActivity list = arrive(main, Appoint4CarListActivity.class);
        // The list fetches the site's cars on its own, so the helper returns only once at least
        // one data row is bound.
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    private static ListView listView(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_vehicle_list);
    }

    private static int rows(Activity list) {
        ListView lv = listView(list);
        // The adapter count includes header and footer views, so they are subtracted: a count of 3
        // with one header gives 2 rows. Before an adapter is set the list counts as empty.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void tapRow(ListView lv, int row) {
        // The data row index is shifted past the headers to get the list position; a null view and
        // id 0 are enough for the item click listener.
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
        idleFor(100);
    }

    /** Site cars -> reservation: opens the car in the given row and waits for its quote. */
    private static RentCarPlaceAnOrderActivity reserveScreen(Appoint4CarListActivity list, int row) {
        tapRow(listView(list), row);
        RentCarPlaceAnOrderActivity reserve = arrive(list, RentCarPlaceAnOrderActivity.class);
        // The screen counts as loaded only when the rent info text is filled and the image count
        // ends with its unit suffix, so that callers can read both.
        waitUntil(() -> text(reserve, R.id.tv_rent_info1).length() > 0 && text(reserve, R.id.tv_image_count).endsWith("张"));
        return reserve;
    }

    /** Places the order and confirms the self-service notice. */
    private static void placeOrder(RentCarPlaceAnOrderActivity reserve) {
        click(reserve, R.id.tv_place_an_order);
        // The click shows a notice dialog, and the order goes ahead only once that dialog is
        // confirmed.
        confirm("自助车辆");
    }

    /** Site cars -> reservation -> order console for the first car at the nearest site. */
    private static OrderListTabActivity reserved(String phone, String password) {
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList(phone, password), 0);
        placeOrder(reserve);
        OrderListTabActivity console = arrive(reserve, OrderListTabActivity.class);
        // An empty status means the console has not loaded the new order yet.
        waitUntil(() -> text(console, R.id.tvStatus).length() > 0);
        return console;
    }

    /** Order console: opens the reserved car's door and waits for the reloaded console; returns the check screen's start. */
    private static ShadowActivity.IntentForResult openDoor(OrderListTabActivity console) {
        click(console, R.id.tvOpenDoor);
        // The status changes to the in-use text only after the console reloads, and by then it has
        // started the check screen for a result, which this helper takes from the queue.
        waitUntil(() -> "使用中".equals(text(console, R.id.tvStatus)));
        return startedForResult(console, RemindCheckCarActivity.class.getName());
    }

    /** Order console -> self-service return: returns the car with a photo in every slot; the console closes the car and shows the bill. */
    private static void returnCar(OrderListTabActivity console) {
        // The return screen is launched by hand from the intent the console recorded, and all four
        // photo slots are filled before the return is finished.
        ShadowActivity.IntentForResult started = startReturn(console);
        finishReturn(console, started, photograph(start(SelfReturnCarActivity.class, started.intent), 4));
    }

    private static ShadowActivity.IntentForResult startReturn(OrderListTabActivity console) {
        // tap rather than click, because the return button sits behind the double-tap guard.
        tap(console, R.id.tvReturnCar);
        return startedForResult(console, SelfReturnCarActivity.class.getName());
    }

    /** Fills the next empty slots, each photo uploaded, until {@code count} are filled. */
    private static SelfReturnCarActivity photograph(SelfReturnCarActivity selfReturn, int count) {
        GridView slots = (GridView) selfReturn.findViewById(R.id.gv_pics_about_car);
        PickPicAdapterForSelfReturnCar pics = (PickPicAdapterForSelfReturnCar) slots.getAdapter();
        // Starts at the number of slots already filled, so a second call carries on from the
        // first: after photograph(s, 1), photograph(s, 4) fills slots 1, 2 and 3.
        for (int i = pics.getPicPairs().size(); i < count; i++) {
            // A final copy of the expected count is needed so the lambda below can use it.
            final int uploaded = i + 1;
            // Clicking slot i makes the return screen start the photo picker for a result, which
            // pickPhoto then takes from the queue.
            slots.performItemClick(null, i, 0);
            pickPhoto(selfReturn);
            // A pair is added only after the upload answers, so the next slot is clicked only once
            // this photo is stored.
            waitUntil(() -> pics.getPicPairs().size() == uploaded);
        }
        return selfReturn;
    }

    private static void finishReturn(OrderListTabActivity console, ShadowActivity.IntentForResult started,
            SelfReturnCarActivity selfReturn) {
        click(selfReturn, R.id.tvReturnCarButton);
        // The return screen finishes once the server accepts the return; its result code and
        // intent are then handed to the console by hand, because activities started separately
        // under Robolectric do not deliver results to each other.
        waitUntil(selfReturn::isFinishing);
        shadowOf(console).receiveResult(started.intent, shadowOf(selfReturn).getResultCode(), shadowOf(selfReturn).getResultIntent());
        // The console reloads at once and again when the car box answers; the user pulls to refresh.
        waitUntil(() -> "还车成功，车门已锁，请支付订单".equals(ShadowToast.getTextOfLatestToast()));
        // A pull is needed because the status shown after the toast may still be the earlier one.
        pullToRefresh(console);
        waitUntil(() -> "待付费".equals(text(console, R.id.tvStatus)));
    }

    /** Runs the photo picker {@code caller} opened: the camera answers with a photo. */
    private static void pickPhoto(Activity caller) {
        // The caller must have started the picker for a result already; that entry is taken from
        // its queue here.
        ShadowActivity.IntentForResult pick = startedForResult(caller, PickPicActivity.class.getName());
        // The current latest alert dialog is remembered so that the wait below only accepts a new
        // dialog that the picker opens, not an older one left on the shadow.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        PickPicActivity picker = start(PickPicActivity.class, pick.intent);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first choice in the picker's dialog leads to the camera capture intent that is
        // looked up next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = startedForResult(picker, MediaStore.ACTION_IMAGE_CAPTURE);
        // The picker names the target file in EXTRA_OUTPUT, so the test writes the photo there
        // itself, as a camera app would.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 64 by 48 bitmap compressed as a JPEG at quality 90 gives the picker a real
            // image file to read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // Any failure writing the file fails the test instead of letting the picker read a
            // missing photo.
            throw new AssertionError(e);
        }
        // A null data intent is enough, because the photo already sits at the EXTRA_OUTPUT path.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(picker::isFinishing);
        // The picker's own result is passed back to the caller, which then uploads the photo.
        shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Order console -> car condition rating: the console's evaluate button, once the server allows it. */
    private static CarFeedbackActivity openRating(OrderListTabActivity console) {
        click(console, R.id.tvEvaluateS);
        // The console starts the rating screen for a result; that entry is taken from the queue
        // and used to launch the screen.
        return start(CarFeedbackActivity.class, startedForResult(console, CarFeedbackActivity.class.getName()).intent);
    }

    /** Order console -> payment: the console's pay button, with the bill loaded. */
    private static OrderDetailsRentCarPayActivity payScreen(OrderListTabActivity console) {
        // The pay button sits behind the double-tap guard, so the guard's timestamp is reset
        // first.
        tap(console, R.id.tvOrderPay);
        OrderDetailsRentCarPayActivity pay = arrive(console, OrderDetailsRentCarPayActivity.class);
        // The total ends with its currency unit only after the bill has loaded.
        waitUntil(() -> text(pay, R.id.tvCostTotal).endsWith("元"));
        return pay;
    }

    /** Main -> Me -> order history. */
    private static OrderTabHistoryListActivity history() {
        // Uses the static main screen, so carList must have run earlier in the same test.
        tapNavigation(main);
        MeActivity me = arrive(main, MeActivity.class);
        click(me, R.id.piv_order_history);
        OrderTabHistoryListActivity history = arrive(me, OrderTabHistoryListActivity.class);
        waitUntil(() -> historyRows(history) > 0);
        return history;
    }

    private static int historyRows(Activity history) {
        ListView lv = (ListView) history.findViewById(R.id.listViewOrder);
        // Same counting as rows(), for the history list: header and footer views are left out and
        // a list with no adapter counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A history row as the list draws it, so its buttons act on that order. */
    private static View historyRow(Activity history, int row) {
        ListView lv = (ListView) history.findViewById(R.id.listViewOrder);
        // Asking the adapter for a fresh view (null convertView) binds a row to that order outside
        // of layout, so its click listeners exist even if the list never lays it out.
        return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
    }

    // ---- screen helpers -------------------------------------------------------------------------

    /** Waits until {@code cls} is the screen started last, then starts it. */
    private static <T extends Activity> T arrive(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent in the queue, so the wait can poll it again
        // and again without consuming it.
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Explicit intents are matched by class name; intents without a component never match.
            return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return follow(from, cls);
    }

    /**
     * The activity started for a result whose class (or action) is {@code what}, newest first; plain
     * starts share the queue and are skipped.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String what) {
        // A one-element array lets the lambda store what it finds, since it cannot assign a local
        // variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            // Drains the for-result queue until a match turns up. Entries that don't match are
            // discarded, so an older request can no longer be found afterwards; each call consumes
            // the entry it returns.
            for (ShadowActivity.IntentForResult r; found[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                // Explicit intents are compared by class name, and intents without a component by
                // action, as with the camera capture and send intents.
                found[0] = what.equals(r.intent.getComponent() != null ? r.intent.getComponent().getClassName() : r.intent.getAction()) ? r : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Confirms the shown dialog that says {@code text}; the update prompt may show over it at any time,
     * so it is looked up among all shown dialogs.
     */
    private static void confirm(String text) {
        // Holds the match outside the lambda, as in startedForResult.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Checks every shown dialog and keeps the last showing one whose text contains the
            // wanted phrase, so a dialog shown on top does not hide it.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && texts(d.getWindow().getDecorView()).contains(text) ? d : found[0];
            }
            return found[0] != null;
        });
        // Every dialog this helper confirms is expected to have a button with the dialog_confirm
        // id.
        found[0].findViewById(R.id.dialog_confirm).performClick();
        idleFor(100);
    }

    /** A deliberate tap on a button the app guards against double taps (0.8 s of real time). */
    private static void tap(Activity activity, int id) {
        // With the last click time at 0, the guard sees a long gap since the previous click and
        // lets this click through at once.
        ReflectionHelpers.setStaticField(DialogUtils.class, "lastClickTime", 0L);
        click(activity, id);
    }

    private static void pullToRefresh(Activity activity) {
        View pull = activity.findViewById(R.id.refresh_root);
        long t = SystemClock.uptimeMillis();
        // Drags down from y 100 through 400 to 800 at x 10, all events stamped with the same time,
        // and releases at 800: a 700 px pull that starts a refresh.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 800},
                {MotionEvent.ACTION_UP, 800}}) {
            pull.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
        }
        // Gives the refresh 500 ms of looper time to start its request.
        idleFor(500);
    }

    /** Runs the main looper one task at a time until the condition holds, which it may do only briefly. */
    private static void seenBriefly(java.util.function.BooleanSupplier condition) {
        // Fails after 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("not seen", System.currentTimeMillis() < end);
            // When the looper is idle, sleeps in real time to let background work post its next
            // task. Otherwise it runs exactly one task and checks again, so a state that a later
            // task undoes is still seen.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                realSleep();
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static void realSleep() {
        try {
            // 20 ms of real time, used between looper runs so work on other threads can move on.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static android.widget.PopupWindow latestPopup() {
        // Returns null if no popup has been shown yet, which is why callers wait for a non-null
        // value first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // Each text view adds its text and a newline, depth first in child order: a group holding
        // text views with "A" and "B" gives "A\nB\n". Views that are neither text views nor groups
        // add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    // ---- cars at a rent site --------------------------------------------------------------------

    @Test
    public void siteCarListFromTheMapShowsTheSiteCarsAndSearchesByPlate() {
        Appoint4CarListActivity list = carList("13800000001", "123456");
        // The toolbar title is the name of the site whose marker was tapped.
        assertEquals("中山广场站", list.toolbar.getTitle().toString());
        // The seeded site has two cars.
        assertEquals(2, rows(list));
        // The search filters by part of the plate, so these five digits match one car.
        type(list, R.id.etSearch, "23456");
        waitUntil(() -> rows(list) == 1);
        // getItemAtPosition counts header views, so position 1 here is the single data row.
        assertEquals("辽B23456", ((cn.midaria.model.CarInfo) listView(list).getItemAtPosition(1)).getCarNumber());
        type(list, R.id.etSearch, "99999");
        // No plate matches, and the list shows its empty view.
        waitUntil(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        // An empty search brings back the full list.
        type(list, R.id.etSearch, "");
        waitUntil(() -> rows(list) == 2);
    }

    // ---- reserve a car --------------------------------------------------------------------------

    @Test
    public void reservingACarOpensItsOrderConsoleAndTakesTheCarOffTheList() {
        Appoint4CarListActivity list = carList("13800000001", "123456");
        RentCarPlaceAnOrderActivity reserve = reserveScreen(list, 0);
        assertEquals("辽B12345", reserve.toolbar.getTitle().toString());
        placeOrder(reserve);
        OrderListTabActivity console = arrive(reserve, OrderListTabActivity.class);
        waitUntil(() -> text(console, R.id.tvStatus).length() > 0);
        assertEquals("已预约", text(console, R.id.tvStatus));
        assertEquals("辽B12345", text(console, R.id.tvCarId));
        // The reserve screen closes once the console opens.
        assertTrue(reserve.isFinishing());

        // Back on the site list: a refresh shows the car as rented, and the other car can't be reserved.
        list.onRefresh();
        // The reserved car is now the first data row and carries the in-use status.
        waitUntil(() -> "使用".equals(((cn.midaria.model.CarInfo) listView(list).getItemAtPosition(1)).getStatus()));
        // The newest started intent is recorded so that the assertSame below proves tapping the
        // rented car starts nothing new and only shows the toast.
        Intent last = shadowOf(list).peekNextStartedActivity();
        tapRow(listView(list), 0);
        assertEquals("该车辆已租", ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(list).peekNextStartedActivity());
        RentCarPlaceAnOrderActivity other = reserveScreen(list, 1);
        placeOrder(other);
        // The second order is refused with a dialog about the unfinished order, and confirming it
        // opens the console for the existing order.
        confirm("您有未完成的订单");
        arrive(other, OrderListTabActivity.class);
    }

    @Test
    public void unverifiedUserIsSentToTheRealNameCheck() {
        // This seeded account has not passed the real-name check, so placing an order leads to
        // that check.
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList("13800000002", "abc123"), 0);
        placeOrder(reserve);
        confirm("请先完成实名认证");
        arrive(reserve, CheckRealNameActivity.class);
    }

    @Test
    public void newUserReadsTheContractToTheEndAndPassesTheFaceLockBeforeTheOrder() {
        // This seeded account still has to accept the contract and has face lock on.
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList("13800000005", "123456"), 0);
        placeOrder(reserve);
        ShadowActivity.IntentForResult contract = startedForResult(reserve, AgreementDialogActivity.class.getName());
        AgreementDialogActivity agreement = start(AgreementDialogActivity.class, contract.intent);
        // Agreeing before the page has been scrolled is refused with a toast, and the dialog stays
        // open.
        click(agreement, R.id.agree_tongyi);
        assertEquals("请仔细阅读完条款!", ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        // Scrolling the contract page by a single pixel is enough for the agree button to be
        // accepted.
        agreement.findViewById(R.id.agree_webView).scrollTo(0, 1);
        click(agreement, R.id.agree_tongyi);
        waitUntil(agreement::isFinishing);
        // The contract screen's result goes back to the reserve screen, which then asks for the
        // face check.
        shadowOf(reserve).receiveResult(contract.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());

        // The user's face lock is on: leaving the face check creates no order; passing it does.
        ShadowActivity.IntentForResult face = startedForResult(reserve, FaceRecognitionActivity.class.getName());
        // The face check is started in verify mode.
        assertEquals(FaceRecognitionActivity.MODE_VERIFY, face.intent.getIntExtra(FaceRecognitionActivity.IS_FROM_ACTIVITY_KEY, -1));
        // A cancelled face check leaves the reserve screen open with no order.
        shadowOf(reserve).receiveResult(face.intent, Activity.RESULT_CANCELED, null);
        idleFor(500);
        assertFalse(reserve.isFinishing());
        // Placing the order again asks for a new face check, and a passing one opens the console.
        placeOrder(reserve);
        face = startedForResult(reserve, FaceRecognitionActivity.class.getName());
        shadowOf(reserve).receiveResult(face.intent, Activity.RESULT_OK, null);
        OrderListTabActivity console = arrive(reserve, OrderListTabActivity.class);
        waitUntil(() -> "已预约".equals(text(console, R.id.tvStatus)));
    }

    // ---- car photo gallery ----------------------------------------------------------------------

    @Test
    public void carPhotoOpensTheGalleryOfAllItsImages() {
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList("13800000001", "123456"), 0);
        // The seeded car has two images, and the count shows them.
        assertEquals("2张", text(reserve, R.id.tv_image_count));
        click(reserve, R.id.iv_car_rent);
        CarImagesActivity gallery = arrive(reserve, CarImagesActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_rent_car_images);
        assertEquals(2, grid.getAdapter().getCount());
        // The gallery keeps the server's order, so item 1 is the car's side image.
        assertTrue(((cn.midaria.model.ImageInfo) grid.getAdapter().getItem(1)).getFastdfsUrl().endsWith("car501-side.png"));
    }

    // ---- rental cost estimate -------------------------------------------------------------------

    @Test
    public void costEstimateRoutesToThePickedReturnSiteAndShowsTheQuote() {
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList("13800000001", "123456"), 0);
        click(reserve, R.id.tv_place_an_order_count);
        RentCostEstimatingActivity estimate = arrive(reserve, RentCostEstimatingActivity.class);
        ListView rows = (ListView) estimate.findViewById(R.id.lv_cost_estimate);
        // The second-to-last row picks the return site, which opens the site list for a result.
        rows.performItemClick(null, rows.getAdapter().getCount() - 2, 0);
        ShadowActivity.IntentForResult pick = startedForResult(estimate, PointListActivity.class.getName());
        PointListActivity sites = start(PointListActivity.class, pick.intent);
        ListView siteList = (ListView) sites.findViewById(R.id.lv_point_list);
        // Picks the second site, past any header views; the site list closes as soon as a site is
        // picked.
        siteList.performItemClick(null, 1 + siteList.getHeaderViewsCount(), 0);
        assertTrue(sites.isFinishing());
        shadowOf(estimate).receiveResult(pick.intent, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        // The total appears with its currency prefix once the quote for the route has loaded.
        waitUntil(() -> text(estimate, R.id.tv_cost_total).startsWith("¥ "));
        // A short trip costs less than the starting price: the only line is the minimum charge.
        ListView lines = (ListView) estimate.findViewById(R.id.lv_cost_list);
        assertEquals(1, lines.getAdapter().getCount());
        // texts() gives each text view in the row followed by a newline, here the charge name and
        // its amount.
        assertEquals("最低消费\n10.00元\n", texts(lines.getAdapter().getView(0, null, lines)));
        assertTrue(text(estimate, R.id.tv_cost_total).matches("¥ \\d+\\.\\d\\d"));
        // a return time picked as the picker opens is not in the past
        long now = System.currentTimeMillis();
        // The last row opens the return time picker.
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        android.view.ViewGroup picker = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        String picked = ((cn.midaria.model.Location) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getName();
        // A minute of slack covers the time between reading the clock and the picker filling in
        // the time.
        assertTrue(picked, cn.midaria.util.DateUtil.parseMillis(picked) >= now - 60000);
    }

    // ---- current rental order console -----------------------------------------------------------

    @Test
    public void consoleFindsTheCarOpensItsDoorAndShowsTheRunningBill() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        click(console, R.id.tv_select_billing);
        // Billing has not started on a reserved car, so only a toast appears.
        assertEquals("尚未开始计费", ShadowToast.getTextOfLatestToast());
        click(console, R.id.tvWhistle);
        waitUntil(() -> "呼叫辽B12345成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second whistle right after the first is refused with a wait message.
        click(console, R.id.tvWhistle);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再次鸣笛请等待"));

        // Opening the door moves the order into use and starts billing.
        openDoor(console);
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        // Paying and closing the door is refused until the car has been returned.
        click(console, R.id.tvPayCloseDoor);
        waitUntil(() -> "请先完成还车".equals(ShadowToast.getTextOfLatestToast()));
        click(console, R.id.tvOpenDoorIng);
        waitUntil(() -> "关门成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once billing has started, the billing button opens a popup with the running bill.
        click(console, R.id.tv_select_billing);
        waitUntil(() -> latestPopup() != null);
        View bill = latestPopup().getContentView();
        // Starting price 10 + 0.5 km + 1 minute + insurance 10.
        assertEquals("20.70", ((TextView) bill.findViewById(R.id.tv_biling_total)).getText().toString());
    }

    @Test
    public void cancellingAReservationWarnsOfTheDailyLimitAndClosesTheConsole() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        click(console, R.id.tvCancel);
        // The first dialog warns of the daily cancel limit, and the second reports how many
        // cancels are left today; confirming it closes the console.
        confirm("当日取消3次后将不能预约车辆");
        confirm("今日还可取消2次");
        assertTrue(console.isFinishing());
    }

    // ---- pre-ride car check ---------------------------------------------------------------------

    @Test
    public void carCheckShowsThePhotosAndAReportOpensTheRating() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        // The check screen is launched from the intent that opening the door started for a result.
        RemindCheckCarActivity check = start(RemindCheckCarActivity.class, openDoor(console).intent);
        assertEquals("辽B12345", check.toolbar.getTitle().toString());
        assertTrue(text(check, R.id.tv_matters).startsWith("请检查车辆外观"));
        android.support.v4.view.ViewPager photos = (android.support.v4.view.ViewPager) check.findViewById(R.id.vp_car_pics);
        // The car's two photos load into the pager after the screen opens.
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        click(check, R.id.btn_feedback);
        ShadowActivity.IntentForResult rating = startedForResult(check, CarFeedbackActivity.class.getName());
        // The rating screen is given the car's plate.
        assertEquals("辽B12345", rating.intent.getStringExtra(CarFeedbackActivity.PLATE_NUM_KEY));
        // A cancelled rating still closes the check screen.
        shadowOf(check).receiveResult(rating.intent, Activity.RESULT_CANCELED, null);
        assertTrue(check.isFinishing());
    }

    // ---- self-service return with photos --------------------------------------------------------

    @Test
    public void selfReturnNeedsEveryPhotoThenClosesTheCarForPayment() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        openDoor(console);
        ShadowActivity.IntentForResult started = startReturn(console);
        SelfReturnCarActivity selfReturn = photograph(start(SelfReturnCarActivity.class, started.intent), 1);
        click(selfReturn, R.id.tvReturnCarButton);
        assertEquals("请上传所有照片", ShadowToast.getTextOfLatestToast());
        assertFalse(selfReturn.isFinishing());

        finishReturn(console, started, photograph(selfReturn, 4));
        assertEquals(View.VISIBLE, console.findViewById(R.id.tvOrderPay).getVisibility());
        assertEquals("行驶 0.5km", text(console, R.id.tvKm));
    }

    // ---- car condition rating -------------------------------------------------------------------

    @Test
    public void confirmedCheckIsRatedFullAndALowerRatingNeedsAPhoto() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        RemindCheckCarActivity check = start(RemindCheckCarActivity.class, openDoor(console).intent);
        // Confirming the check closes it with RESULT_OK.
        click(check, R.id.btn_been_sure);
        waitUntil(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        CarFeedbackActivity rating = openRating(console);
        RatingBar appearance = (RatingBar) rating.findViewById(R.id.rb_evaluation_car_appearance);
        // After a confirmed check the rating opens with full marks already set.
        waitUntil(() -> appearance.getRating() == 5);
        assertEquals(5, ((RatingBar) rating.findViewById(R.id.rb_evaluation_car_performance)).getRating(), 0);
        // Lowering a rating makes a photo required, so the first submit is refused.
        appearance.setRating(2);
        type(rating, R.id.etv_user_feel, "左后门有划痕");
        click(rating, R.id.btn_submit);
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        GridView pics = (GridView) rating.findViewById(R.id.gv_pics_about_car);
        // The last grid cell is where a new photo is added.
        pics.performItemClick(null, pics.getAdapter().getCount() - 1, 0);
        pickPhoto(rating);
        waitUntil(() -> ((PickPicAdapter) pics.getAdapter()).getPicPairs().size() == 1);
        click(rating, R.id.btn_submit);
        waitUntil(rating::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        CarFeedbackActivity again = openRating(console);
        // Opening the rating again shows the rating, text and photo saved by the first submit.
        waitUntil(() -> ((RatingBar) again.findViewById(R.id.rb_evaluation_car_appearance)).getRating() == 2);
        assertEquals("左后门有划痕", text(again, R.id.etv_user_feel));
        assertEquals(1, ((PickPicAdapter) ((GridView) again.findViewById(R.id.gv_pics_about_car)).getAdapter()).getPicPairs().size());
    }

    // ---- pay, payment success, paid order detail ------------------------------------------------

    @Test
    public void payingByBalanceShowsTheSuccessPageAndThePaidOrderDetail() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        openDoor(console);
        returnCar(console);
        OrderDetailsRentCarPayActivity pay = payScreen(console);
        // The bill equals the running bill shown on the console before the return.
        assertEquals("合计  20.70元", text(pay, R.id.tvCostTotal));
        assertEquals("余额200.00元", text(pay, R.id.tvPaySavingMoney));
        click(pay, R.id.tvPaySavingMoneySelect);
        // Paying with the balance covers the whole bill, which leaves nothing to pay by other
        // means.
        assertEquals("-20.7元", text(pay, R.id.tvPaySavingMoney));
        assertEquals("\u00a50.00", text(pay, R.id.tvPayTotal));
        tap(pay, R.id.bt_confirm_pay);

        PaySuccActivity success = arrive(pay, PaySuccActivity.class);
        assertEquals("支付金额：0.00元", text(success, R.id.tv_pay_succ_price));
        assertTrue(text(success, R.id.tv_pay_succ_code).matches("订单编号：\\d+"));
        // Back is ignored on the success page, which stays open.
        success.onBackPressed();
        assertFalse(success.isFinishing());
        click(success, R.id.tv_pay_succ_order);
        OrderDetailsRentCarActivity detail = arrive(success, OrderDetailsRentCarActivity.class);
        waitUntil(() -> text(detail, R.id.tvPayTotal).equals("20.70元"));
        String shown = texts(detail.findViewById(R.id.main));
        // texts() output is matched by pieces: the total line, the balance deduction line and the
        // site name.
        assertTrue(shown, shown.contains("合计  ￥20.70\n") && shown.contains("余额抵扣\n●\n-￥20.70") && shown.contains("中山广场站"));
        assertEquals("示例汽车E200", text(detail, R.id.tvCarType));
        detail.findViewById(R.id.piv_cost_total_view).performClick();
        // The cost total row opens the bill popup.
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void walletPaymentsAnswerUnpaidAndLeaveTheBillOpen() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        openDoor(console);
        returnCar(console);
        OrderDetailsRentCarPayActivity pay = payScreen(console);
        tap(pay, R.id.bt_confirm_pay);
        // Confirming before a payment method is picked gives a toast.
        waitUntil(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()));
        click(pay, R.id.rl_alipay_view);
        tap(pay, R.id.bt_confirm_pay);
        // The waiting panel may show only between two looper tasks, so it is watched one task at a
        // time.
        seenBriefly(() -> pay.findViewById(R.id.ll_await_result).getVisibility() == View.VISIBLE);
        waitUntil(() -> pay.findViewById(R.id.ll_await_result).getVisibility() == View.GONE);
        // The payment ends without success and the pay screen stays open.
        assertFalse(pay.isFinishing());
        click(pay, R.id.rl_wxpay_view);
        tap(pay, R.id.bt_confirm_pay);
        // With the wallet app for this option not installed, the app shows a toast and starts no
        // payment.
        waitUntil(() -> "请下载微信，或更新微信至最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The server still holds the bill open.
        assertEquals("合计  20.70元", text(payScreen(console), R.id.tvCostTotal));
    }

    // ---- rental order history -------------------------------------------------------------------

    @Test
    public void historyListsTheCancelledOrderAndDeletesTheCheckedOnes() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        click(console, R.id.tvCancel);
        confirm("当日取消3次后将不能预约车辆");
        // The second dialog reports the cancelled order.
        confirm("订单已取消");
        OrderTabHistoryListActivity history = history();
        assertEquals(1, historyRows(history));
        View row = historyRow(history, 0);
        assertEquals("已取消", ((TextView) row.findViewById(R.id.tvPayStatus)).getText().toString());
        Intent last = shadowOf(history).peekNextStartedActivity();
        // A cancelled order's row opens no detail screen, so the newest started intent stays the
        // same.
        row.findViewById(R.id.rlItemView).performClick();
        assertSame(last, shadowOf(history).peekNextStartedActivity());

        // The toolbar action switches the history list into delete mode.
        history.toolbar.getMenu().performIdentifierAction(R.id.action_order_delect_text, 0);
        click(history, R.id.tvDelect);
        // Deleting with nothing checked gives a toast.
        assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
        click(history, R.id.tvCheckAll);
        click(history, R.id.tvDelect);
        // Deleting asks for a confirmation first; the list then reloads empty.
        confirm("删除的订单将不能恢复");
        waitUntil(() -> historyRows(history) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- share ----------------------------------------------------------------------------------

    @Test
    public void paidOrderInHistoryOpensItsDetailAndSharesItsRedEnvelope() {
        OrderListTabActivity console = reserved("13800000001", "123456");
        openDoor(console);
        returnCar(console);
        OrderDetailsRentCarPayActivity pay = payScreen(console);
        click(pay, R.id.tvPaySavingMoneySelect);
        tap(pay, R.id.bt_confirm_pay);
        arrive(pay, PaySuccActivity.class);
        OrderTabHistoryListActivity history = history();
        historyRow(history, 0).findViewById(R.id.rlItemView).performClick();
        arrive(history, OrderDetailsRentCarActivity.class);

        // The row is built again so that its red-envelope button acts on the paid order.
        historyRow(history, 0).findViewById(R.id.imgLuckyMoney).performClick();
        ShareDialogActivity share = arrive(history, ShareDialogActivity.class);
        // With no app for the share target installed, the share fails and the dialog stays open.
        click(share, R.id.asd_weixin);
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());

        // Installing a package with the name the share targets lets the share intent go out.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(share.getPackageManager()).installPackage(weChat);
        click(share, R.id.asd_weixin);
        // The share goes out as an ACTION_SEND intent started for a result, aimed at that package.
        ShadowActivity.IntentForResult sent = startedForResult(share, Intent.ACTION_SEND);
        assertEquals("com.tencent.mm", sent.intent.getPackage());
        // The text carries a link to the order's share page.
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/share.html?order="));
        // A RESULT_OK from the share target shows a success toast and closes the dialog.
        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void webPageShareGoesStraightToTheChosenApp() {
        RentCarPlaceAnOrderActivity reserve = reserveScreen(carList("13800000001", "123456"), 0);
        click(reserve, R.id.iv_insurance_help);
        WebActivity page = arrive(reserve, WebActivity.class);
        // The web page registers its bridge under the name jsObject, and the test calls it the way
        // the page's script would.
        JsBridge bridge = (JsBridge) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("jsObject");
        // The JSON gives the title, content and link that are handed on to the share dialog.
        bridge.midariaShare("{\"title\":\"不计免赔\",\"content\":\"出行有保障\",\"url\":\"http://h5.example/disclaimer.html\"}");
        ShareDialogNormalActivity share = arrive(page, ShareDialogNormalActivity.class);
        // Choosing the circle target with no app installed fails with a toast, and unlike the
        // order share dialog this one closes anyway.
        click(share, R.id.asd_weixin_circle);
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());
    }
}
