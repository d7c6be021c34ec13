/*
 * Tests the app's session singleton and its base screen without a backend. After the singleton's
 * static field is reset, as a new process would find it, a saved session must read back, and after
 * clearing it must be empty. The permission flow must report permissions already held at once and
 * ask the system only for the rest. Back pressed twice must finish the screen. Recorder is a
 * minimal BaseActivity subclass whose callbacks append to a list that the tests read by position.
 */
package cn.midaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.midaria.activity.BaseActivity;
import cn.midaria.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @org.junit.Before
    public void freshProcess() {
        // A null instance makes the next getInstance build a new object, so no test sees another
        // test's in-memory session.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
    }

    @Test
    public void theSessionOutlivesTheProcessUntilCleared() {
        UserInfo info = new UserInfo();
        info.setId("7");
        info.setPhone("13900000000");
        info.setType(2);
        info.setUserToken("tok");
        UserSession.getInstance().saveUserInfo(info);
        UserSession.getInstance().setFaceLock("1");
        UserSession.getInstance().setTotalLock("0");

        // Dropping the instance forces a new one, so these asserts pass only if saveUserInfo and
        // the lock setters stored their values beyond the object; type 2 reads back as a business
        // user and not a personal one.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        UserSession again = UserSession.getInstance();
        assertEquals("tok", again.getToken());
        assertTrue(again.isBusinessUser());
        assertFalse(again.isPersonalUser());
        assertTrue(again.isFaceLock());
        assertFalse(again.isTotalLock());

        // After clearUserInfo and another reset, the token reads "" and the type 0, so clearing
        // also removes what was stored.
        again.clearUserInfo();
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        assertEquals("", UserSession.getInstance().getToken());
        assertEquals(0, UserSession.getInstance().getUserType());
        assertFalse(UserSession.getInstance().isFaceLock());
    }

    /** A screen that records what the permission flow reports. */
    public static class Recorder extends BaseActivity {
        /**
         * Entries are added in call order, so index 0 is the first callback.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // Any existing layout is enough here; this screen only needs something to inflate.
            return R.layout.activity_change_pwd;
        }

        @Override
        public void onPermissionGranted(String permission) {
            events.add("granted " + permission);
        }

        @Override
        public void onPermissionDenied(String permission) {
            events.add("denied " + permission);
        }

        @Override
        public void showPermissionDeniedDialog(String[] denied, int[] results) {
            // Only the number of denied permissions is kept, for example "dialog 1" for one.
            events.add("dialog " + denied.length);
        }
    }

    @Test
    public void permissionsHeldAreGrantedAtOnceAndTheOthersAskedThenReported() {
        // CAMERA is held before the request and RECORD_AUDIO is not.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Recorder screen = Robolectric.buildActivity(Recorder.class).setup().get();
        screen.requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The held permission is reported right away, before any answer from the system.
        assertEquals("granted " + Manifest.permission.CAMERA, screen.events.get(0));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);

        // The denial is delivered as the system would deliver it: first the denied callback for
        // RECORD_AUDIO, then the dialog with one entry.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + Manifest.permission.RECORD_AUDIO, screen.events.get(1));
        assertEquals("dialog 1", screen.events.get(2));
    }

    @Test
    public void backTwiceQuicklyLeavesTheApp() {
        Recorder screen = Robolectric.buildActivity(Recorder.class).setup().get();
        // The first press only toasts and leaves the screen open; a second press right after
        // finishes it.
        screen.handleBackPress(screen);
        assertFalse(screen.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        screen.handleBackPress(screen);
        assertTrue(screen.isFinishing());
    }
}
