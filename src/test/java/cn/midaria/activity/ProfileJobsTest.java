/*
 * Drives the profile, avatar, identity-check, web-page, face, voiceprint and settings screens
 * through Robolectric against a test backend that is restarted before each test. Navigation is
 * chained: openMe signs in and opens Me, openProfile and openMore start from Me, and each waits
 * for its screen's data before returning. The dialog helper finds a shown dialog by message text
 * and owning screen, and pickPhoto plays the whole photo picker round trip. reserveWithLock
 * switches a lock on through a direct HTTP call and then walks the reservation path.
 * passwordReCheckOrders finishes the password fallback that the face and voice checks end in. The
 * static map cache and MainActivity.locationAvailable are shared across tests, so setUp clears
 * them first.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.midaria.JobTestBase;
import cn.midaria.R;
import cn.midaria.UserSession;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs F: me page, avatar, profile, real-name, car owner, web pages, face and voiceprint, settings. */
public class ProfileJobsTest extends JobTestBase {

    /** Submissions change the backend: each test starts from the seed, and the map from no fix. */
    @Before
    public void freshBackend() {
        // These are static fields, so they survive from one test to the next. reserveWithLock
        // waits for siteResponse to become non-null, and a leftover value would let that wait pass
        // before this test's map has loaded.
        cn.midaria.util.map.MapCache.cachedLocation = null;
        cn.midaria.util.map.MapCache.siteResponse = null;
        MainActivity.locationAvailable = false;
        restartBackend();
    }

    /** From the start: sign in, then the main toolbar's navigation icon opens Me. */
    private static MeActivity openMe(String phone, String password) {
        // The result of signIn is the main screen, and tapping its toolbar navigation icon is what
        // starts Me.
        MainActivity main = signIn(phone, password);
        tapNavigation(main);
        return follow(main, MeActivity.class);
    }

    /**
     * The wait ends only once the real-name check item shows text. That happens when the profile
     * has arrived from the backend, so callers can read every description at once.
     */
    private static MyProfileActivity openProfile(MeActivity me) {
        click(me, R.id.piv_profile);
        MyProfileActivity profile = follow(me, MyProfileActivity.class);
        waitUntil(() -> !description(profile, R.id.piv_check_real_name).isEmpty());
        return profile;
    }

    /** The description a preference item shows. */
    private static String description(Activity activity, int id) {
        // The item view keeps its description in a field named descriptionView, which is read by
        // reflection; renaming that field breaks every description check here.
        TextView view = org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(id), "descriptionView");
        return view.getText().toString();
    }

    /** The showing dialog of the screen whose message has the text (Main's update offer may show meanwhile). */
    private static Dialog dialog(Activity owner, String text) {
        // The lambda cannot assign a captured local, so a one-element array carries the match out
        // of waitUntil.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // The loop does not stop at the first hit, so when several shown dialogs match, the
            // last one in the shown list is returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(R.id.dialog_content);
                if (d.isShowing() && message != null && message.getText().toString().contains(text)
                        && ((ContextWrapper) d.getContext()).getBaseContext() == owner) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idleFor(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a blank 64x48 bitmap as a JPEG at quality 90 and creates missing parent folders. An
     * IO failure becomes an AssertionError, so callers need no throws clause.
     */
    private static File jpeg(File file) {
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the picker {@code caller} opened as a user does: picks the item in the chooser, lets the
     * camera, the album and the crop app answer with a photo, and hands the picker's result back.
     */
    private static void pickPhoto(Activity caller, int item) {
        // The caller must already have started the picker for result; the assert below fails if
        // the next started activity is anything else.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PickPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        PickPicActivity picker = start(PickPicActivity.class, pick.intent);
        idleFor(100);
        // The chosen item decides the source, but the branch below goes by the action the picker
        // actually started, not by the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult source = shadowOf(picker).getNextStartedActivityForResult();
        Intent answer = null;
        // A camera answer is a file written at the EXTRA_OUTPUT path with no data intent, so
        // answer stays null. An album answer is an intent whose data points to a file in the cache
        // dir.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.intent.getAction())) {
            jpeg(new File(((Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else {
            File album = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
            answer = new Intent().setData(Uri.fromFile(album));
        }
        shadowOf(picker).receiveResult(source.intent, Activity.RESULT_OK, answer);
        // Peeking leaves the queue untouched when no crop was started. When a crop was started, it
        // is consumed, its output file is written, and RESULT_OK is returned with no data.
        ShadowActivity.IntentForResult crop = shadowOf(picker).peekNextStartedActivityForResult();
        if (crop != null && "com.android.camera.action.CROP".equals(crop.intent.getAction())) {
            shadowOf(picker).getNextStartedActivityForResult();
            jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, null);
        }
        // The picker must have finished on its own by now. Its result code and intent are then
        // delivered to the caller's onActivityResult, as on a device.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ---- me page --------------------------------------------------------------------------------

    @Test
    public void meShowsTheProfileFromTheBackendAndDialsTheServicePhone() {
        MeActivity me = openMe("13800000001", "123456");
        // The profile loads asynchronously, so both the service phone and the user name are
        // awaited before anything is checked.
        waitUntil(() -> text(me, R.id.tv_to_call).contains("4000000001") && text(me, R.id.tv_user_name).equals("张三"));
        // The account is shown with its middle four digits masked: the first three and last four
        // of the phone number remain.
        assertEquals("138****0001", text(me, R.id.tv_account));
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_real_name_status).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_car_owner_status).getVisibility());
        click(me, R.id.tv_to_call);
        // The confirm dialog's message carries the number, and only confirming it starts the
        // dialer.
        press(dialog(me, "确定拨打客服电话4000000001"), R.id.dialog_confirm);
        Intent dial = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());
    }

    // ---- avatar ---------------------------------------------------------------------------------

    @Test
    public void avatarIsCroppedUploadedAndSetAsIcon() {
        MeActivity me = openMe("13800000001", "123456");
        click(me, R.id.iv_user_photo);
        pickPhoto(me, 1);
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded key is kept in the session and must begin with "xawl/". The backend's icon
        // field ends with the same key.
        String key = UserSession.getInstance().getHeadUrl();
        assertTrue(key, key.startsWith("xawl/"));
        assertTrue(backend.userField("13800000001", "icon").endsWith(key));
    }

    // ---- profile, real name, car owner ----------------------------------------------------------

    @Test
    public void profileShowsTheStatesAndAPassedRealNameIsReadOnly() {
        MyProfileActivity profile = openProfile(openMe("13800000001", "123456"));
        // The name is masked to its first character followed by one asterisk.
        assertEquals("张*", description(profile, R.id.piv_real_name));
        assertEquals("已认证", description(profile, R.id.piv_check_real_name));
        assertEquals("已认证", description(profile, R.id.piv_check_car_owner));
        click(profile, R.id.piv_check_real_name);
        CheckRealNameActivity check = follow(profile, CheckRealNameActivity.class);
        // A null loadingDialog marks the end of the screen's load from the backend.
        waitUntil(() -> check.loadingDialog == null);
        assertEquals("张三", text(check, R.id.edt_real_name));
        // An 18-character ID shows its first six and last four characters with eight asterisks
        // between. For a passed check the field is disabled and submit is hidden.
        assertEquals("110105********002X", text(check, R.id.edt_id_card));
        assertFalse(check.findViewById(R.id.edt_id_card).isEnabled());
        assertEquals(View.GONE, check.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void realNameIsCheckedSubmittedWithTheIdPhotoAndPassesReview() {
        MeActivity me = openMe("13800000002", "abc123");
        waitUntil(() -> text(me, R.id.tv_to_call).contains("4000000001"));
        // A user without a passed real-name check sees an alias string instead of a name, and the
        // status badge stays hidden.
        assertEquals(me.getString(R.string.me_alias_for_no_checked_real_name), text(me, R.id.tv_user_name));
        assertEquals(View.GONE, me.findViewById(R.id.iv_real_name_status).getVisibility());
        // An avatar change first: coming back from the picker reads no profile, later returns do.
        click(me, R.id.iv_user_photo);
        pickPhoto(me, 1);
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        returnTo(me);
        MyProfileActivity profile = openProfile(me);
        assertEquals("未认证", description(profile, R.id.piv_check_real_name));
        click(profile, R.id.piv_check_real_name);
        CheckRealNameActivity check = follow(profile, CheckRealNameActivity.class);
        waitUntil(() -> check.loadingDialog == null);
        click(check, R.id.btn_submit);
        // Submitting with nothing typed is refused first, for the missing name.
        assertEquals(check.getString(R.string.prompt_please_input_your_real_name), ShadowToast.getTextOfLatestToast());
        type(check, R.id.edt_real_name, "赵六");
        check.findViewById(R.id.edt_id_card).requestFocus();
        // This number and the one below differ only in the last character. The first 17 digits
        // give a weighted checksum of 180, 180 mod 11 = 4, which maps to check character 8, so
        // only the second number is accepted.
        type(check, R.id.edt_id_card, "110101199003073029");
        click(check, R.id.btn_submit);
        assertEquals(check.getString(R.string.prompt_illegal_ID), ShadowToast.getTextOfLatestToast());
        type(check, R.id.edt_id_card, "110101199003073028");
        click(check, R.id.btn_submit);
        // With a valid name and ID, the missing photo is the next thing refused. The checks
        // therefore run in the order name, ID, photo.
        assertEquals(check.getString(R.string.prompt_please_take_a_pic), ShadowToast.getTextOfLatestToast());

        click(check, R.id.iv_photo);
        pickPhoto(check, 1);
        // The photo is uploaded as soon as it is picked, and submit is pressed only after the
        // upload toast.
        waitUntil(() -> check.getString(R.string.upload_sucessful).equals(ShadowToast.getTextOfLatestToast()));
        click(check, R.id.btn_submit);
        // On a successful submit the screen finishes itself, and the success toast follows.
        waitUntil(check::isFinishing);
        assertEquals(check.getString(R.string.prompt_for_submit_successfully), ShadowToast.getTextOfLatestToast());
        // Profile is reopened from Me, because the check screen and the first profile screen have
        // been left.
        MyProfileActivity after = openProfile(me);
        assertEquals("已认证", description(after, R.id.piv_check_real_name));
        assertEquals("赵*", description(after, R.id.piv_real_name));
        returnTo(me);
        // This return to Me rereads the profile, so the new name replaces the alias.
        waitUntil(() -> "赵六".equals(text(me, R.id.tv_user_name)));
    }

    @Test
    public void carOwnerLicenceIsUploadedAndSubmitted() {
        MeActivity me = openMe("13800000004", "123456");
        MyProfileActivity profile = openProfile(me);
        // This account's car owner check is under review, yet the screen still accepts a new
        // submission.
        assertEquals("审核中", description(profile, R.id.piv_check_car_owner));
        click(profile, R.id.piv_check_car_owner);
        CheckCarOwnerActivity check = follow(profile, CheckCarOwnerActivity.class);
        waitUntil(() -> check.loadingDialog == null);
        click(check, R.id.btn_submit);
        assertEquals(check.getString(R.string.prompt_please_take_a_pic), ShadowToast.getTextOfLatestToast());
        click(check, R.id.iv_photo);
        pickPhoto(check, 0);
        waitUntil(() -> check.getString(R.string.upload_sucessful).equals(ShadowToast.getTextOfLatestToast()));
        click(check, R.id.btn_submit);
        waitUntil(check::isFinishing);
        assertEquals(check.getString(R.string.prompt_for_submit_successfully), ShadowToast.getTextOfLatestToast());

        MyProfileActivity after = openProfile(me);
        // After the submission, the backend reports the car owner check as passed.
        assertEquals("已认证", description(after, R.id.piv_check_car_owner));
    }

    // ---- web pages ------------------------------------------------------------------------------

    @Test
    public void violationsPageCarriesTheUserAndMessagesOpenTheMessagesPage() {
        MeActivity me = openMe("13800000001", "123456");
        click(me, R.id.piv_search_violation);
        WebActivity web = follow(me, WebActivity.class);
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL must carry the user id 10001 and the session token.
        assertTrue(url, url.contains("10001") && url.contains(UserSession.getInstance().getToken()));
        // Opening the violations page clears the peccancyRed flag on the backend. The call is
        // asynchronous, so the test polls for it.
        waitUntil(() -> "false".equals(backend.userField("13800000001", "peccancyRed")));
        click(me, R.id.piv_messages);
        WebActivity messages = follow(me, WebActivity.class);
        assertEquals(cn.midaria.net.ApiUrls.H5_ACTIVITY_MESSAGE_URL,
                shadowOf((android.webkit.WebView) messages.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---- face, voiceprint, settings -------------------------------------------------------------

    private static MoreActivity openMore(String phone, String password) {
        MeActivity me = openMe(phone, password);
        click(me, R.id.piv_more);
        MoreActivity more = follow(me, MoreActivity.class);
        // Waits until the session's isTotalLock turns true, which tests use as the sign that the
        // settings have been read.
        waitUntil(() -> UserSession.getInstance().isTotalLock());
        return more;
    }

    @Test
    public void faceEnrolmentEndsInTheSdkErrorAndLeavesTheSwitchOff() {
        MoreActivity more = openMore("13800000001", "123456");
        click(more, R.id.piv_face_swtch_view);
        ShadowActivity.IntentForResult open = shadowOf(more).getNextStartedActivityForResult();
        // The result-started intent is launched by hand to get a live instance of the face screen.
        FaceRecognitionActivity face = start(FaceRecognitionActivity.class, open.intent);
        click(face, R.id.tv_confirm);
        // Confirming before any photo is taken only shows a toast.
        assertEquals("没有图片，请先选择图片", ShadowToast.getTextOfLatestToast());
        click(face, R.id.tv_next_step);
        pickPhoto(face, 0);
        assertEquals(View.VISIBLE, face.findViewById(R.id.rl_take_photo).getVisibility());
        click(face, R.id.tv_confirm);
        // The face SDK answers with error 10106, and the dialog's confirm button offers a retake.
        // The screen stays open and the More switch stays off.
        assertEquals("重拍一张", ((TextView) dialog(face, "10106").findViewById(R.id.dialog_confirm)).getText().toString());
        assertFalse(face.isFinishing());
        assertFalse(((android.widget.ToggleButton) more.findViewById(R.id.toggle_button_face)).isChecked());
    }

    @Test
    public void voiceprintTrainingEndsInTheSdkErrorAndResets() {
        MoreActivity more = openMore("13800000001", "123456");
        click(more, R.id.piv_sound_swtch_view);
        ShadowActivity.IntentForResult open = shadowOf(more).getNextStartedActivityForResult();
        ISVGuideActivity guide = start(ISVGuideActivity.class, open.intent);
        click(guide, R.id.tv_go_next);
        ISVSpeechActivity speech = follow(guide, ISVSpeechActivity.class);
        idleFor(100);
        click(speech, R.id.tv_start_speech);
        // Recording fails in this environment, and the start button is enabled again for a retry.
        waitUntil(() -> "录入失败，请重新开始".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(speech.findViewById(R.id.tv_start_speech).isEnabled());
        assertFalse(speech.isFinishing());
        // the recording stays in the app's own storage
        assertTrue(new cn.midaria.service.voiceprint.VoiceprintManager(speech).getAudioPath()
                .startsWith(speech.getFilesDir().getPath() + "/"));
    }

    @Test
    public void moreReadsTheSwitchesChecksForUpdatesAndClearsTheCache() throws Exception {
        // A 2048-byte file in the crop folder makes the cache non-empty, so its size shows in KB
        // before clearing.
        File cached = new File(cn.midaria.util.imagecropper.CropIntentHelper.CROP_DIR, "old.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        MoreActivity more = openMore("13800000001", "123456");
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_switch_view).getVisibility());
        assertFalse(((android.widget.ToggleButton) more.findViewById(R.id.toggle_button_face)).isChecked());
        assertEquals("V1.2", description(more, R.id.piv_check_update));
        // The cache size is computed asynchronously, so the test waits for the KB suffix.
        waitUntil(() -> description(more, R.id.piv_clean_cache).endsWith("KB"));

        click(more, R.id.piv_check_update);
        Dialog update = dialog(more, "新增充电预约");
        // The update offer is for 1.3.0 against the installed V1.2, and no loading dialog is left
        // behind.
        assertTrue(((TextView) update.findViewById(R.id.tvTitle)).getText().toString().contains("1.3.0"));
        assertNull(more.loadingDialog);
        press(update, R.id.dialog_cancel);

        click(more, R.id.piv_clean_cache);
        press(dialog(more, more.getString(R.string.prompt_clean_cache)), R.id.dialog_confirm);
        waitUntil(() -> more.getString(R.string.prompt_clean_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        // Clearing deletes the cached file, and the size reads "0B" afterwards.
        assertEquals("0B", description(more, R.id.piv_clean_cache));

        click(more, R.id.piv_about_midaria);
        WebActivity about = follow(more, WebActivity.class);
        assertEquals(cn.midaria.net.ApiUrls.H5_APP_INDEX_URL,
                shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---- checks before reserving a car ----------------------------------------------------------

    private static int rows(android.widget.ListView list) {
        // Counts only data rows: header and footer views are subtracted, and a list with no
        // adapter has none.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Signs in, switches the given lock on at the server (as from another phone: enrolment can't
     * succeed here), then reserves the first car at the nearest rent site as the reservation job does.
     */
    private static RentCarPlaceAnOrderActivity reserveWithLock(String lock, Class<?> check) throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(backend.url() + "/order-api/api/userSetting/updateSetting.htm").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("user_token", UserSession.getInstance().getToken());
        // The body is a form pair such as "faceRecognition=1", and the user_token header
        // identifies the account. The Scanner with the \A delimiter reads the whole response as
        // one string.
        http.getOutputStream().write((lock + "=1").getBytes("UTF-8"));
        assertTrue(new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"success\":true"));
        http.disconnect();

        // The site list is only opened once the map has received its site response.
        waitUntil(() -> cn.midaria.util.map.MapCache.siteResponse != null);
        main.toolbar.getMenu().performIdentifierAction(R.id.action_list, 0);
        PointListActivity sites = follow(main, PointListActivity.class);
        android.widget.ListView siteList = (android.widget.ListView) sites.findViewById(R.id.lv_point_list);
        waitUntil(() -> rows(siteList) > 0);
        // The position is offset by the header count, so the first data row is clicked and not a
        // header.
        siteList.performItemClick(null, siteList.getHeaderViewsCount(), 0);
        Appoint4CarListActivity list = follow(sites, Appoint4CarListActivity.class);
        android.widget.ListView cars = (android.widget.ListView) list.findViewById(R.id.lv_vehicle_list);
        waitUntil(() -> rows(cars) > 0);
        cars.performItemClick(null, cars.getHeaderViewsCount(), 0);
        RentCarPlaceAnOrderActivity reserve = follow(list, RentCarPlaceAnOrderActivity.class);
        // Ordering needs both the rental info and the lock setting, so both are awaited.
        waitUntil(() -> text(reserve, R.id.tv_rent_info1).length() > 0 && UserSession.getInstance().isTotalLock());
        click(reserve, R.id.tv_place_an_order);
        press(dialog(reserve, "自助车辆"), R.id.dialog_confirm);
        // Peeking does not consume the started activity, so the caller can still take it with
        // getNextStartedActivityForResult. The wait ends only when that activity is the expected
        // check screen.
        waitUntil(() -> shadowOf(reserve).peekNextStartedActivityForResult() != null
                && check.getName().equals(shadowOf(reserve).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return reserve;
    }

    /**
     * The password re-check the check fell back to passes; its result is forwarded to the reservation (as
     * FLAG_ACTIVITY_FORWARD_RESULT does on a device), which then places the order.
     */
    private static void passwordReCheckOrders(Activity fallback, RentCarPlaceAnOrderActivity reserve,
                                              ShadowActivity.IntentForResult check, String type) {
        // The failed check must already be finishing and must have started the password screen.
        // The type code is "1" after a face check and "2" after a voice check.
        assertTrue(fallback.isFinishing());
        VerifyUserActivity verify = follow(fallback, VerifyUserActivity.class);
        assertEquals(type, verify.getIntent().getStringExtra(VerifyUserActivity.EXTRA_KEY_TYPE_CODE));
        type(verify, R.id.et_input_psd, "123456");
        click(verify, R.id.tv_verify);
        waitUntil(verify::isFinishing);
        // Only the verify screen's result code is handed to the reservation, with null data. The
        // reservation then places the order, shows the success toast and opens the order list.
        shadowOf(reserve).receiveResult(check.intent, shadowOf(verify).getResultCode(), null);
        waitUntil(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        follow(reserve, OrderListTabActivity.class);
    }

    @Test
    public void faceCheckBeforeReservingFailsThreeTimesThenThePasswordLetsTheOrderThrough() throws Exception {
        RentCarPlaceAnOrderActivity reserve = reserveWithLock("faceRecognition", FaceRecognitionActivity.class);
        ShadowActivity.IntentForResult check = shadowOf(reserve).getNextStartedActivityForResult();
        FaceRecognitionActivity face = start(FaceRecognitionActivity.class, check.intent);
        // When started as a check, the next-step button reads as face swiping, not as enrolment.
        assertEquals(face.getString(R.string.face_face_swiping), text(face, R.id.tv_next_step));
        click(face, R.id.tv_next_step);
        // Attempts 1 and 2 each fail with 10106 and are retried. The third failure, after the
        // loop, brings the three-failures dialog instead.
        for (int attempt = 1; attempt < 3; attempt++) {
            pickPhoto(face, 0);
            click(face, R.id.tv_confirm);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("10106"));
            press(dialog(face, "10106"), R.id.dialog_confirm);
        }
        pickPhoto(face, 0);
        click(face, R.id.tv_confirm);
        press(dialog(face, "您已经连续验证失败3次"), R.id.dialog_confirm);
        passwordReCheckOrders(face, reserve, check, "1");
    }

    @Test
    public void voiceCheckBeforeReservingFailsThreeTimesThenThePasswordLetsTheOrderThrough() throws Exception {
        RentCarPlaceAnOrderActivity reserve = reserveWithLock("voiceprintRecognition", ISVGuideActivity.class);
        ShadowActivity.IntentForResult check = shadowOf(reserve).getNextStartedActivityForResult();
        ISVGuideActivity guide = start(ISVGuideActivity.class, check.intent);
        click(guide, R.id.tv_go_next);
        ISVSpeechActivity speech = follow(guide, ISVSpeechActivity.class);
        idleFor(100);
        click(speech, R.id.tv_start_speech);
        // Two retry dialogs come first, then the third failure brings the three-failures dialog.
        for (int attempt = 1; attempt < 3; attempt++) {
            press(dialog(speech, "验证失败，请重试"), R.id.dialog_confirm);
        }
        press(dialog(speech, "您已连续验证失败3次"), R.id.dialog_confirm);
        passwordReCheckOrders(speech, reserve, check, "2");
    }
}
