/*
 * Drives the account jobs end to end on top of JobTestBase: launch routing, sign in, sign up,
 * passwords, log out and the lock checks. Each test starts the app in Robolectric against the
 * backend replacement, then types into fields, clicks, and follows the activities each screen
 * starts. It then checks the session singleton, toasts, dialog texts and started intents. Results
 * of screens started for a result are handed back by hand with receiveResult. The backend is
 * shared by the whole class, so each test that changes a password uses its own seeded account.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.widget.MyWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A: launch routing, sign in, sign up, passwords, log out. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void signInSavesTheSessionAndOpensTheMainScreen() {
        // The seeded phone 13800000001 is a personal user with id 10001; signing in also stores
        // the phone as the account to fill in next time.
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
        // The server's refusal shows in a dialog, no token is saved and sign-in starts nothing.
        assertTrue(dialogText().contains("账号或密码错误"));
        assertTrue(UserSession.getInstance().getToken().isEmpty());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        Activity signIn = follow(launch(), SignInActivity.class);
        // With both fields empty, the screen toasts a warning before sending any request, so
        // nothing follows.
        click(signIn, R.id.btn_sigin_in);
        assertEquals(signIn.getString(R.string.warning_please_input_account_or_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    /** Me (from the main toolbar's navigation icon), then More. */
    private static MoreActivity openMore(String phone, String password) {
        // Me opens only through the toolbar's navigation icon, and More opens from Me's item.
        MainActivity main = signIn(phone, password);
        tapNavigation(main);
        MeActivity me = follow(main, MeActivity.class);
        click(me, R.id.piv_more);
        return follow(me, MoreActivity.class);
    }

    /** Presses a button of the dialog shown last. */
    private static void dialogButton(int id) {
        // Idling the main looper after the click runs whatever the click posted, such as the
        // dialog closing or a screen starting.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Polling through waitUntil lets toasts raised by network replies arrive.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSavedSessionOpensTheMainScreenOnTheNextStart() {
        signIn("13800000001", "123456");
        // freshProcess empties the in-memory singletons, but the stored session remains, so the
        // launcher goes straight to the main screen instead of sign-in.
        freshProcess();
        follow(launch(), MainActivity.class);
    }

    /** Refuses the phone-state permission the launcher asks for; returns the hint then shown. */
    private static String denyPhoneState(SplashActivity splash) {
        // The launcher's first request must be for the phone-state permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Drops the intent recorded so far, so a later peek sees only what follows the denial.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        return dialogText();
    }

    @Test
    public void deniedPhoneStateShowsTheSettingsHintAndExitClosesTheApp() {
        // Started without launch(), so no permission is granted and the launcher has to ask.
        SplashActivity splash = start(SplashActivity.class, null);
        // The hint gives the settings path, built with the app's name.
        assertTrue(denyPhoneState(splash).contains("设置路径：设置->应用->" + splash.getString(R.string.app_name) + "->权限->手机信息\n"));
        // Even after the 3 s that launch() waits, nothing starts while the hint is up; cancel then
        // finishes the launcher.
        idleFor(3000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialogButton(R.id.dialog_cancel);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneStateGrantedInTheSettingsResumesTheStart() {
        // The controller is kept so that returning from the settings page can be played as pause
        // and resume.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        denyPhoneState(splash);
        // Confirm opens the system details page for package cn.midaria.
        dialogButton(R.id.dialog_confirm);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.midaria", settings.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // On resume the launcher finds the permission held and, after the delay, goes on to
        // sign-in.
        controller.pause().resume();
        idleFor(3000);
        follow(splash, SignInActivity.class);
    }

    @Test
    public void signUpWithTheSmsCodeAndTheReadTermsOpensMainAndRealName() {
        Activity signIn = follow(launch(), SignInActivity.class);
        click(signIn, R.id.tv_sigin_up);
        SignUpActivity signUp = follow(signIn, SignUpActivity.class);
        type(signUp, R.id.edt_phone, "13900000009");
        // Asking for a code disables the button and starts a countdown.
        click(signUp, R.id.tv_ver_code);
        TextView codeButton = signUp.findViewById(R.id.tv_ver_code);
        assertFalse(codeButton.isEnabled());
        waitForToast(signUp.getString(R.string.prompt_ver_code_on_the_way));
        // After 1.5 s the label reads 59 seconds; 60 s more ends the countdown, re-enables the
        // button and restores the retry label.
        idleFor(1500);
        assertEquals("59秒后重新获取", codeButton.getText().toString());
        idleFor(60000);
        assertTrue(codeButton.isEnabled());
        assertEquals(signUp.getString(R.string.acquire_verification_code_again), codeButton.getText().toString());

        // The code the server sent is read from the backend replacement by phone.
        type(signUp, R.id.edt_verification_code, backend.lastSmsCode("13900000009"));
        type(signUp, R.id.edt_pwd, "abc123");
        type(signUp, R.id.edt_pwd_again, "abc123");
        // Checking the box opens the terms screen for a result instead of ticking it directly.
        click(signUp, R.id.cb_agree);
        Intent terms = shadowOf(signUp).getNextStartedActivityForResult().intent;
        AgreementDialogActivity agreement = start(AgreementDialogActivity.class, terms);
        MyWebView page = agreement.findViewById(R.id.agree_webView);
        // The page reports 100 % loaded, yet agreeing before any scroll is refused with a toast
        // and the screen stays open.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        click(agreement, R.id.agree_tongyi);
        assertEquals("请仔细阅读完条款!", ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        // Robolectric renders no content height, so any scroll ends at the bottom.
        page.scrollTo(0, 1);
        click(agreement, R.id.agree_tongyi);
        assertTrue(agreement.isFinishing());
        // Both screens were built separately, so the terms screen's result is passed back by hand;
        // an accepted result ticks the box.
        shadowOf(signUp).receiveResult(terms, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertTrue(((CheckBox) signUp.findViewById(R.id.cb_agree)).isChecked());

        // Drops the intent left over from opening the terms, so the intents read below are the
        // ones that submit started.
        shadowOf(signUp).getNextStartedActivity();
        click(signUp, R.id.btn_submit);
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        // Main and the real-name screen on top of it, started together.
        Intent realName = shadowOf(signUp).getNextStartedActivity();
        assertEquals(CheckRealNameActivity.class.getName(), realName.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The real-name screen is told through key_from that it follows sign-up.
        assertEquals("value_from_sign_up", realName.getStringExtra("key_from"));
        assertTrue(UserSession.getInstance().isPersonalUser());
        assertFalse(UserSession.getInstance().getToken().isEmpty());
        assertEquals("13900000009", UserSession.getInstance().getTelephone());
        assertEquals("13900000009", cn.midaria.AppHelper.getAutoFillAccount());
    }

    @Test
    public void signUpRefusesARegisteredPhoneAndUnreadTerms() {
        Activity signIn = follow(launch(), SignInActivity.class);
        click(signIn, R.id.tv_sigin_up);
        SignUpActivity signUp = follow(signIn, SignUpActivity.class);
        type(signUp, R.id.edt_phone, "13800000001");
        click(signUp, R.id.tv_ver_code);
        // For a registered phone the server's reason shows, and the button stays enabled with its
        // first label, without a countdown.
        assertTrue(dialogText().contains("该手机号已注册"));
        TextView codeButton = signUp.findViewById(R.id.tv_ver_code);
        assertTrue(codeButton.isEnabled());
        assertEquals(signUp.getString(R.string.acquire_verification_code), codeButton.getText().toString());

        type(signUp, R.id.edt_verification_code, "123456");
        type(signUp, R.id.edt_pwd, "abc123");
        type(signUp, R.id.edt_pwd_again, "abc123");
        click(signUp, R.id.cb_agree);
        Intent terms = shadowOf(signUp).getNextStartedActivityForResult().intent;
        AgreementDialogActivity agreement = start(AgreementDialogActivity.class, terms);
        // Back is not handled and does not close the terms; leaving by the navigation icon returns
        // a result that leaves the box unticked.
        assertFalse(agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(agreement.isFinishing());
        agreement.onNavigationClick(null);
        shadowOf(signUp).receiveResult(terms, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertFalse(((CheckBox) signUp.findViewById(R.id.cb_agree)).isChecked());
        // The submit button is disabled, but performClick still runs its listener, which toasts
        // the request to agree.
        assertFalse(signUp.findViewById(R.id.btn_submit).isEnabled());
        click(signUp, R.id.btn_submit);
        assertEquals(signUp.getString(R.string.warning_please_agree_rules), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneSignsIn() {
        Activity signIn = follow(launch(), SignInActivity.class);
        click(signIn, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = follow(signIn, ForgetPwdActivity.class);
        type(forget, R.id.edt_phone, "13800000002");
        click(forget, R.id.tv_ver_code);
        // Waits until the backend has recorded a code before typing it.
        waitUntil(() -> backend.lastSmsCode("13800000002") != null);
        type(forget, R.id.edt_verification_code, backend.lastSmsCode("13800000002"));
        type(forget, R.id.edt_pwd, "newpw1");
        type(forget, R.id.edt_pwd_again, "newpw1");
        click(forget, R.id.btn_submit);
        waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        // A success toast shows, then sign-in opens with the phone filled in.
        assertEquals(forget.getString(R.string.change_pwd_successfully), ShadowToast.getTextOfLatestToast());
        Activity again = follow(forget, SignInActivity.class);
        assertEquals("13800000002", ((TextView) again.findViewById(R.id.edt_phone)).getText().toString());
        signInOn(again, "13800000002", "newpw1");
        // Seeded phone 13800000002 is id 10002, and the new password now signs it in.
        assertEquals("10002", UserSession.getInstance().getUserId());
    }

    @Test
    public void forgottenPasswordCodeForAnUnknownPhoneShowsWhyAndFreesTheButton() {
        Activity signIn = follow(launch(), SignInActivity.class);
        click(signIn, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = follow(signIn, ForgetPwdActivity.class);
        type(forget, R.id.edt_phone, "13911112222");
        click(forget, R.id.tv_ver_code);
        // For an unknown phone the reason shows and the button is enabled again.
        assertTrue(dialogText().contains("该手机号未注册"));
        assertTrue(forget.findViewById(R.id.tv_ver_code).isEnabled());
    }

    /** More → change password from 123456 to the new one, accepted: the sign-in screen that follows. */
    private static Activity changePassword(String phone, String newPassword) {
        // Each account passed here starts with the seeded password 123456.
        MoreActivity more = openMore(phone, "123456");
        click(more, R.id.piv_change_pwd);
        ChangePwdActivity change = follow(more, ChangePwdActivity.class);
        type(change, R.id.edt_original_pwd, "123456");
        type(change, R.id.edt_pwd, newPassword);
        type(change, R.id.edt_pwd_again, newPassword);
        click(change, R.id.btn_submit);
        // An accepted change leads to the sign-in screen.
        waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
        return follow(change, SignInActivity.class);
    }

    @Test
    public void changedPasswordSendsABusinessUserBackToSignInWithTheAccount() {
        Activity signIn = changePassword("13800000003", "corp99");
        // For the business account 13800000003, sign-in is filled with the account name corp001
        // instead of the phone, and that name signs in with the new password.
        assertTrue(ShadowToast.showedToast("密码修改成功，请重新登录"));
        assertEquals("corp001", ((TextView) signIn.findViewById(R.id.edt_phone)).getText().toString());
        signInOn(signIn, "corp001", "corp99");
        assertTrue(UserSession.getInstance().isBusinessUser());
    }

    @Test
    public void afterAPasswordChangeAnotherAccountSignsIn() {
        // The change cleared the session, and a different account can then sign in.
        Activity signIn = changePassword("13800000005", "newpw5");
        assertTrue(UserSession.getInstance().getToken().isEmpty());
        signInOn(signIn, "13800000001", "123456");
        assertEquals("10001", UserSession.getInstance().getUserId());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatchedNewOne() {
        MoreActivity more = openMore("13800000004", "123456");
        click(more, R.id.piv_change_pwd);
        ChangePwdActivity change = follow(more, ChangePwdActivity.class);
        type(change, R.id.edt_original_pwd, "654321");
        type(change, R.id.edt_pwd, "newpw1");
        type(change, R.id.edt_pwd_again, "newpw2");
        // The mismatch is refused on the phone with a toast; once the two fields match, the server
        // rejects the wrong old password and nothing starts.
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.warning_pwd_no_same_for_new), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edt_pwd_again, "newpw1");
        click(change, R.id.btn_submit);
        waitForToast("原密码不正确");
        assertNull(shadowOf(change).peekNextStartedActivity());
    }

    @Test
    public void logOutClearsTheSessionAndOpensSignIn() {
        MoreActivity more = openMore("13800000001", "123456");
        // Log out finishes More, opens sign-in and empties the token.
        click(more, R.id.btn_logout);
        waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
        follow(more, SignInActivity.class);
        assertTrue(more.isFinishing());
        assertTrue(UserSession.getInstance().getToken().isEmpty());
    }

    @Test
    public void anExpiredTokenKeepsTheSessionUntilTheReLoginDialogClearsItAndOpensSignIn() throws Exception {
        // The flag that lets only one re-login dialog show starts cleared.
        org.robolectric.util.ReflectionHelpers.setStaticField(cn.midaria.net.ResponseHandler.class, "isReLoginShowing", false);
        MoreActivity more = openMore("13800000001", "123456");
        String token = UserSession.getInstance().getToken();
        // The server now ends this token, so the app's next requests are answered as expired.
        signOutElsewhere(token);
        click(more, R.id.btn_logout);
        // The loading dialog going away shows the replies arrived; the token stays and nothing
        // starts until the user confirms.
        waitUntil(() -> more.loadingDialog == null);
        assertEquals(token, UserSession.getInstance().getToken());
        assertNull(shadowOf(more).peekNextStartedActivity());
        // One dialog, however many replies told of the expiry.
        Dialog reLogin = null;
        // Several replies may report the expiry, and exactly one dialog with the re-login text may
        // show.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.dialog_content);
            if (content != null && content.getText().toString().equals(more.getString(R.string.reLogin))) {
                assertNull(reLogin);
                reLogin = d;
            }
        }
        // Confirm clears the session, finishes More and starts sign-in with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        reLogin.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSession.getInstance().getToken().isEmpty());
        assertTrue(more.isFinishing());
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The server ends the session, as when the user signs out on another phone. */
    private static void signOutElsewhere(String token) throws Exception {
        // Calls the logout endpoint directly with the token header, outside the app's own request
        // queue.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(backend.url() + "/user-api/api/user/logout").openConnection();
        http.setRequestProperty("user_token", token);
        http.setRequestMethod("POST");
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    @Test
    public void turningTheFaceLockOffAsksForThePasswordFirst() {
        MoreActivity more = openMore("13800000001", "123456");
        // The switch is tapped only once the session reports the total lock on.
        waitUntil(() -> UserSession.getInstance().isTotalLock());
        click(more, R.id.piv_face_swtch_view);
        // While face lock is off, the switch starts face enrolment for a result; RESULT_OK turns
        // face lock on and shows a dialog that confirm closes.
        Intent enrol = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals(FaceRecognitionActivity.class.getName(), enrol.getComponent().getClassName());
        shadowOf(more).receiveResult(enrol, Activity.RESULT_OK, null);
        waitUntil(() -> UserSession.getInstance().isFaceLock());
        dialogButton(R.id.dialog_confirm);

        // While face lock is on, the switch asks for a password re-check of type 4 under
        // REQUEST_DISABLE_FACE.
        click(more, R.id.piv_face_swtch_view);
        ShadowActivity.IntentForResult check = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(MoreActivity.REQUEST_DISABLE_FACE, check.requestCode);
        assertEquals(VerifyUserActivity.VERIFY_TYPE_4, check.intent.getStringExtra(VerifyUserActivity.EXTRA_KEY_TYPE_CODE));
        VerifyUserActivity verify = start(VerifyUserActivity.class, check.intent);
        type(verify, R.id.et_input_psd, "123456");
        click(verify, R.id.tv_verify);
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The OK result shows the success dialog, turns face lock off and unchecks the toggle.
        shadowOf(more).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertTrue(dialogText().contains("您已经成功取消人脸识别功能"));
        waitUntil(() -> !UserSession.getInstance().isFaceLock());
        assertFalse(((ToggleButton) more.findViewById(R.id.toggle_button_face)).isChecked());
    }

    @Test
    public void passwordReCheckPassesForABusinessUser() {
        // Restarting from the seed gives 13800000003 the password 123456 again, whichever test
        // changed it earlier.
        restartBackend();
        signIn("13800000003", "123456");
        // The re-check screen is started directly with type 1, as another screen would start it.
        Intent intent = new Intent().putExtra(VerifyUserActivity.EXTRA_KEY_TYPE_CODE, VerifyUserActivity.VERIFY_TYPE_1);
        VerifyUserActivity verify = start(VerifyUserActivity.class, intent);
        type(verify, R.id.et_input_psd, "123456");
        click(verify, R.id.tv_verify);
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void passwordReCheckRefusesAnEmptyAndAWrongPassword() {
        signIn("13800000001", "123456");
        Intent intent = new Intent().putExtra(VerifyUserActivity.EXTRA_KEY_TYPE_CODE, VerifyUserActivity.VERIFY_TYPE_1);
        VerifyUserActivity verify = start(VerifyUserActivity.class, intent);
        // An empty password is refused on the phone with a toast; a wrong one is answered by the
        // server with a toast, and the screen stays open.
        click(verify, R.id.tv_verify);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.et_input_psd, "wrong1");
        click(verify, R.id.tv_verify);
        waitForToast("密码不正确");
        assertFalse(verify.isFinishing());
    }
}
