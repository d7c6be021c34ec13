package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs A: launch routing, sign in, sign up, passwords, log out. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void signInSavesTheSessionAndOpensTheMainScreen() {
        MainActivity main = signIn("13800000001", "123456");
        UserSession session = UserSession.getInstance();
        assertEquals("10001", session.getUserId());
        assertTrue(session.isPersonalUser());
        assertFalse(session.getToken().isEmpty());
        assertEquals("13800000001", cn.midaria.AppHelper.getAutoFillAccount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnSignIn() {
        Activity signIn = follow(launch(), SignInActivity.class);
        type(signIn, R.id.edt_phone, "13800000001");
        type(signIn, R.id.edt_pwd, "wrong1");
        click(signIn, R.id.btn_sigin_in);
        assertTrue(dialogText().contains("账号或密码错误"));
        assertTrue(UserSession.getInstance().getToken().isEmpty());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        Activity signIn = follow(launch(), SignInActivity.class);
        click(signIn, R.id.btn_sigin_in);
        assertEquals(signIn.getString(R.string.warning_please_input_account_or_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }
}
