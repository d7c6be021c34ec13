package cn.midaria;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.midaria.net.request.OkHttpStack;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the backend replacement: starts the server, points the app's
 * backend setting at it, and offers the steps a user takes (start, type, click, follow).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(OkHttpStack.BACKEND_SETTING, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test is a new start of the app: the process-wide singletons begin empty. */
    @org.junit.Before
    public void freshProcess() {
        started.clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(AppHelper.class, "autoFillAccount", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.midaria.net.ResponseHandler.class, "isReLoginShowing", false);
    }

    /** Replies still on their way belong to the test that asked: none reaches the next one. */
    @org.junit.After
    public void dropPendingReplies() throws Exception {
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.getStaticField(
                Class.forName("cn.midaria.net.request.VolleyQueue"), "queue");
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    /** Restarts the backend replacement from its seed, for tests whose jobs change its state. */
    protected static void restartBackend() {
        backend.stop();
        backend = BackendServer.start(0);
        System.setProperty(OkHttpStack.BACKEND_SETTING, backend.url());
    }

    /** Taps the main toolbar's navigation icon (it opens Me). */
    protected static void tapNavigation(cn.midaria.activity.MainActivity main) {
        android.view.ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Runs the main looper until the condition holds, letting the network threads answer. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static final java.util.Map<Activity, ActivityController<?>> started = new java.util.HashMap<>();

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        T screen = controller.setup().get();
        started.put(screen, controller);
        return screen;
    }

    /** The user comes back to a started screen from the one above it. */
    protected static void returnTo(Activity screen) {
        started.get(screen).pause().resume();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return start(expected, next);
    }

    /** The app's start: the launcher activity with the phone-state permission allowed, 3 s on. */
    protected static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Activity splash = start(cn.midaria.activity.SplashActivity.class, null);
        idleFor(3000);
        return splash;
    }

    /** From the start, signs in with the given account and returns the main screen. */
    protected static cn.midaria.activity.MainActivity signIn(String phone, String password) {
        return signInOn(follow(launch(), cn.midaria.activity.SignInActivity.class), phone, password);
    }

    /** Signs in on a sign-in screen already open; the main screen that follows. */
    protected static cn.midaria.activity.MainActivity signInOn(Activity signIn, String phone, String password) {
        type(signIn, R.id.edt_phone, phone);
        type(signIn, R.id.edt_pwd, password);
        click(signIn, R.id.btn_sigin_in);
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return follow(signIn, cn.midaria.activity.MainActivity.class);
    }

    /** The texts of the dialog shown last, once one other than the loading dialog shows. */
    protected static String dialogText() {
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof cn.midaria.widget.LoadingDialog));
        StringBuilder texts = new StringBuilder();
        collectTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to click", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
