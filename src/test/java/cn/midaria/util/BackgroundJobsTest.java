/*
 * Drives whole app flows under Robolectric against the shared test backend: the update offer and
 * APK install, UploadService's upload, the JavaScript bridge of the service page, WeChat pay
 * callbacks, the first location report and tab analytics. Helpers sign in through JobTestBase,
 * walk from Main to Me to the web page with click and follow, and reach the bridge as the object
 * the WebView registered under jsObject. Asynchronous work is awaited with waitUntil or idleFor
 * before its results are read, and each test starts from its own sign-in.
 */
package cn.midaria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import cn.midaria.JobTestBase;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.MainActivity;
import cn.midaria.activity.MeActivity;
import cn.midaria.activity.MoreActivity;
import cn.midaria.activity.ShareDialogNormalActivity;
import cn.midaria.activity.SignInActivity;
import cn.midaria.activity.WebActivity;
import cn.midaria.ckdapp.wxapi.WXPayEntryActivity;
import cn.midaria.service.UploadService;
import cn.midaria.simcpux.AppRegister;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

/** Jobs H: app update, image upload, web bridge, WeChat callbacks, location report, analytics. */
public class BackgroundJobsTest extends JobTestBase {

    /**
     * The account every test signs in with; backend user fields are looked up by this phone.
     */
    private static final String PHONE = "13800000001";

    /**
     * Signs in, opens the navigation and follows it to the Me screen.
     */
    private static MeActivity openMe() {
        MainActivity main = signIn(PHONE, "123456");
        tapNavigation(main);
        return follow(main, MeActivity.class);
    }

    /** Me -> service centre: a web page with the bridge under the name pages use. */
    private static WebActivity openWebPage() {
        MeActivity me = openMe();
        click(me, R.id.piv_service);
        return follow(me, WebActivity.class);
    }

    private static WebView webView(Activity web) {
        return web.findViewById(R.id.webview);
    }

    private static JsBridge bridge(Activity web) {
        // The bridge is read from the shadow WebView under its interface name, so tests call its
        // methods directly, as a page would, on the test thread.
        return (JsBridge) shadowOf(webView(web)).getJavascriptInterface("jsObject");
    }

    private static void clickInLatestDialog(int id) {
        // Clicks inside whichever dialog was shown last, then calls idleFor(10) before the caller
        // checks the click's effects.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idleFor(10);
    }

    private static byte[] read(InputStream in) throws Exception {
        // Closes the given stream when done. For a ZipInputStream, read stops at the end of the
        // current entry, so only that entry's bytes are returned.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- app update -----------------------------------------------------------------------------

    @Test
    public void mainOffersTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        MainActivity main = signIn(PHONE, "123456");
        // Gives the version check started during sign-in time to answer and show its dialog.
        idleFor(800);
        String dialog = dialogText();
        assertTrue(dialog, dialog.contains("示例出行1.3.0版本更新"));
        assertTrue(dialog, dialog.contains("新增充电预约;\n修复已知问题;"));
        assertTrue(dialog, dialog.contains("取消"));
        // Confirming starts the download, and the install intent comes only after that, hence the
        // wait.
        clickInLatestDialog(R.id.dialog_confirm);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file path; the file must be a zip whose first entry is the
        // release note naming the offered version.
        File apk = new File(install.getData().getPath());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("assets/release.txt", zip.getNextEntry().getName());
            assertTrue(new String(read(zip), "UTF-8").startsWith("1.3.0"));
        }
    }

    @Test
    public void aForcedUpdateLeftUnconfirmedClosesTheApp() {
        MeActivity me = openMe();
        click(me, R.id.piv_more);
        MoreActivity more = follow(me, MoreActivity.class);
        String installed = MyApplication.versionName;
        // An old version name makes the check answer with a forced update, whose dialog wording is
        // checked here. The name is restored right after the click so the rest of the test sees
        // the installed one.
        MyApplication.versionName = "1.0";
        try {
            click(more, R.id.piv_check_update);
            assertTrue(dialogText().contains("退出"));
        } finally {
            MyApplication.versionName = installed;
        }
        // Declining the forced update finishes both More and Me without starting any other screen.
        clickInLatestDialog(R.id.dialog_cancel);
        assertTrue(more.isFinishing());
        assertTrue(me.isFinishing());
        assertNull(shadowOf(more).peekNextStartedActivity());
    }

    // ---- background image upload ----------------------------------------------------------------

    @Test
    public void uploadServiceStoresTheImageThenPointsTheUserAtIt() throws Exception {
        signIn(PHONE, "123456");
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 32x32 JPEG, so the uploaded bytes can be compared byte for byte.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // As the voiceprint and face screens hand their files over; the first file is missing.
        service.onStartCommand(uploadIntent(new File(app.getCacheDir(), "none.pcm"), "声纹识别", "voiceprintUrl"), 0, 1);
        // Start ids 1 and 2: the first names a file that does not exist, the second names the
        // photo.
        service.onStartCommand(uploadIntent(photo, "人脸识别", "faceUrl"), 0, 2);
        // The wait ends when the service calls stopSelf with id 2, the second command's id.
        waitUntil(() -> shadowOf(service).getStopSelfId() == 2);
        // The URL stored in the user's faceUrl field must serve exactly the photo's bytes, while
        // the missing voice file leaves voiceprintUrl empty.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                read(new URL(backend.userField(PHONE, "faceUrl")).openStream()));
        assertEquals("", backend.userField(PHONE, "voiceprintUrl"));
        service.onDestroy();
    }

    /**
     * Builds the extras the upload service reads: the local file path, plus a bundle with the biz
     * type, the biz key and the user field that receives the uploaded URL.
     */
    private static Intent uploadIntent(File file, String bizKey, String updateKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
        intent.putExtra("local_path", file.getPath());
        Bundle bundle = new Bundle();
        bundle.putString("key_biz", "user");
        bundle.putString("key_biz_key", bizKey);
        bundle.putString("key_update_url", updateKey);
        intent.putExtra("key_bundle", bundle);
        return intent;
    }

    // ---- web bridge -----------------------------------------------------------------------------

    @Test
    public void webPagesReadTheSessionShareAndSignOutThroughTheBridge() throws Exception {
        WebActivity web = openWebPage();
        JsBridge bridge = bridge(web);
        UserSession session = UserSession.getInstance();
        // Session fields reach the page both through the bridge getters and inside the getUserInfo
        // JSON.
        assertEquals("10001", bridge.getUserId());
        assertEquals(PHONE, bridge.getUserTel());
        assertEquals(session.getToken(), bridge.getUserToken());
        JSONObject info = new JSONObject(bridge.getUserInfo());
        assertEquals("10001", info.getString("userId"));
        assertEquals(PHONE, info.getString(""));
        assertEquals(session.getToken(), info.getString("token"));
        assertEquals("1.2", bridge.getVersions());
        // The location JSON mirrors the city and latitude that the application holds.
        JSONObject location = new JSONObject(bridge.getUserLocation());
        assertEquals(MyApplication.getInstance().getCity(), location.getString("city"));
        assertEquals(String.valueOf(MyApplication.getInstance().getLocation().latitude), location.getString("lat"));

        // Share text that parses as JSON opens the share screen with its title, and its url under
        // urlWX; plain text starts nothing.
        bridge.midariaShare("{\"title\":\"红包\",\"content\":\"一起出行\",\"url\":\"https://h5.example/s\"}");
        idleFor(10);
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(ShareDialogNormalActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("红包", share.getStringExtra("title"));
        assertEquals("https://h5.example/s", share.getStringExtra("urlWX"));
        bridge.midariaShare("红包");
        idleFor(10);
        assertNull(shadowOf(web).peekNextStartedActivity());

        // goLogin signs out and opens SignInActivity; after that, getUserInfo yields no user JSON.
        bridge.goLogin();
        assertEquals("", session.getUserId());
        assertEquals(SignInActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", bridge.getUserInfo());
    }

    @Test
    public void aPagesWalletPayThatStaysUnpaidOpensItsErrorPage() {
        WebActivity web = openWebPage();
        // A wallet payment the user never completes ends with the page's fail URL loaded in the
        // same view; the test waits because the result arrives later.
        bridge(web).aliPay("T100", "0.01", "余额充值", "P7", "https://h5.example/ok", "https://h5.example/fail");
        waitUntil(() -> "https://h5.example/fail".equals(shadowOf(webView(web)).getLastLoadedUrl()));
        // closeHtml finishes the web screen.
        bridge(web).closeHtml();
        idleFor(10);
        assertTrue(web.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndNotUnderTheBridge() {
        WebActivity web = openWebPage();
        WebView view = webView(web);
        String page = view.getUrl();
        // Same host as the current page, with only the path changed.
        String sameSite = android.net.Uri.parse(page).buildUpon().path("/help").build().toString();
        // A same-site link is handled by loading it in this view, and no activity is started.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, sameSite));
        assertEquals(sameSite, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).peekNextStartedActivity());

        // Another host also returns true, but the view keeps its last URL and the link goes out as
        // an ACTION_VIEW intent instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x"));
        assertEquals(sameSite, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());
    }

    // ---- WeChat pay and share callbacks ---------------------------------------------------------

    @Test
    public void weChatPayFromAPageEndsOnItsErrorPageWhenWeChatAnswersUnpaid() {
        WebActivity web = openWebPage();
        bridge(web).wxPay("T101", "0.01", "余额充值", "10001", "https://h5.example/ok", "https://h5.example/fail");
        // Without WeChat installed the call shows this toast, yet the answer sent below still
        // reaches the page.
        assertEquals("请下载微信，或更新微信至最新版本", ShadowToast.getTextOfLatestToast());

        // WeChat's answer for a payment the user left unpaid, sent through the SDK's own channel.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        // A user-cancel result, packed as the SDK packs it and sent to WXPayEntryActivity. send
        // starts that activity, and the test then builds it from the started intent.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        MMessageActV2.send(app, args);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The entry screen finishes at once; idling then lets the page load its fail URL.
        assertTrue(entry.isFinishing());
        idleFor(10);
        assertEquals("https://h5.example/fail", shadowOf(webView(web)).getLastLoadedUrl());

        boolean registered = false;
        // AppRegister must be declared in the manifest as a receiver of WeChat's refresh
        // broadcast.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), 0)) {
            registered |= AppRegister.class.getName().equals(r.activityInfo.name);
        }
        assertTrue(registered);
    }

    // ---- location report, analytics -------------------------------------------------------------

    @Test
    public void theFirstFixIsReportedAndTabTapsAreCounted() {
        MainActivity main = signIn(PHONE, "123456");
        // After sign-in the first location fix is sent to the backend, so the wait ends once the
        // user's city field is filled.
        waitUntil(() -> !backend.userField(PHONE, "city").isEmpty());
        // The reported city matches the toolbar title, and lat and lng match the application's
        // location.
        assertEquals(String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()), backend.userField(PHONE, "city"));
        assertEquals(String.valueOf(MyApplication.getInstance().getLocation().latitude), backend.userField(PHONE, "lat"));
        assertEquals(String.valueOf(MyApplication.getInstance().getLocation().longitude), backend.userField(PHONE, "lng"));

        // Tapping the second tab writes an Analytics log line naming the screen and the event.
        click(main, R.id.tab2);
        boolean counted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            counted |= item.msg.equals("MainActivity: evt_charge_battery");
        }
        assertTrue(counted);
    }
}
