/*
 * Drives GameWebActivity under Robolectric against a local game-API server that is started fresh
 * for each test. The tests check the page the activity loads, the page's calls through
 * GameJsInterface, and what the SDK stubs record. startApi points the activity at the server
 * through a system property and resets the singleton SDK state, because User, Extend and QuickSDK
 * keep state from one test to the next. The API's answer arrives asynchronously, so the helpers
 * sleep and idle the main looper until the web view's last URL is a page rather than a javascript:
 * call. System.exit is caught for a single call by a temporary SecurityManager.
 */
package com.garletix.sytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garletix.shenjiangtianxia.R;
import com.garletix.sytt.view.GameJsInterface;
import com.garletix.sytt.view.IWebView;
import com.garletix.sytt.view.X5WebView;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import gameapi.GameApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {

    /**
     * Sent as the ver query parameter on the game-URL request, as the path rebuilt below shows.
     */
    static final String VER = "chuanqi_baoyu_sjtx_android";
    static final String GAME_URL = "http://game.test/index.html?sid=1";
    /**
     * The "7" is the version given to api.game; it is joined with & because GAME_URL already has a
     * query. A logout, an account switch or a failed login reloads this URL.
     */
    static final String RELOAD_URL = GAME_URL + "&version=7";

    private GameApiServer api;

    @Before
    public void startApi() throws Exception {
        api = new GameApiServer();
        // Must be set before the activity is built, because the request path is fixed at start-up.
        System.setProperty(GameApiServer.HOST_PROPERTY, api.host());
        // No account makes the stub's login fail, channel 0 is the default, and with no channel
        // exit screen the back key shows the app's own dialog.
        User.getInstance().setAccount(null);
        Extend.getInstance().setChannelType(0);
        QuickSDK.getInstance().setShowExitDialog(false);
    }

    @After
    public void stopApi() {
        // Frees the server's port for the next test.
        api.stop();
    }

    /** The android.webkit.WebView that shows the page; X5 wraps one when it has no core of its own. */
    static WebView viewOf(GameWebActivity activity) {
        // The web view adds itself to this container, so it is the first child.
        View view = ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
        return view instanceof X5WebView ? (WebView) ((X5WebView) view).getView() : (WebView) view;
    }

    static ShadowWebView webOf(GameWebActivity activity) {
        return shadowOf(viewOf(activity));
    }

    /** Runs the main looper until done holds, for up to five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give five seconds. On timeout it returns quietly and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs main-thread work that was posted meanwhile, such as the activity's handling of
            // the API answer.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the game API's answer (a page, not a script call) to reach the web view through the main looper. */
    static String awaitLoaded(ShadowWebView web) throws InterruptedException {
        // String.valueOf turns "nothing loaded yet" into "null", so one regex skips both that case
        // and script calls such as loginResult.
        idleUntil(() -> !String.valueOf(web.getLastLoadedUrl()).matches("null|javascript:.*"));
        return web.getLastLoadedUrl();
    }

    /** The activity started as Android starts it, with the game loaded. */
    private ActivityController<GameWebActivity> started() throws InterruptedException {
        api.game(VER, GAME_URL, "7");
        // setup() runs the create, start and resume lifecycle, which sends the API request.
        ActivityController<GameWebActivity> controller = Robolectric.buildActivity(GameWebActivity.class).setup();
        assertEquals(GAME_URL, awaitLoaded(webOf(controller.get())));
        return controller;
    }

    private static GameJsInterface page(GameWebActivity activity) {
        // Returns the object that was registered with addJavascriptInterface, so calls made here
        // take the page's path, just from the test thread.
        return (GameJsInterface) webOf(activity).getJavascriptInterface(GameJsInterface.NAME);
    }

    @Test
    public void startLoadsTheGameUrlThatTheApiGives() throws Exception {
        // The check lives in started(), which asserts that GAME_URL is loaded.
        started();
    }

    @Test
    public void anotherCodeFromTheApiLoadsNothing() throws Exception {
        // No game is registered with api here, so its answer is not one that loads a page.
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
        // First waits, for up to five seconds, for the request to reach the server.
        for (int i = 0; i < 250 && api.requests() == 0; i++) {
            Thread.sleep(20);
        }
        // Then gives the answer time to be posted before the looper runs once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request: this kind of answer triggers no retry.
        assertEquals(1, api.requests());
        assertNull(webOf(activity).getLastLoadedUrl());
    }

    @Test
    public void anUnreachableApiSaysSoAndCanBeTriedAgain() throws Exception {
        // Port 0 takes a free port; closing the socket leaves a port nobody listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty(GameApiServer.HOST_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接服务器失败，请重试！", shadowOf(dialog).getMessage());

        api.game(VER, GAME_URL, "7");
        // path was built from the property when the activity started, so it is rewritten to point
        // the retry at the live server.
        ReflectionHelpers.setField(activity, "path", api.host() + "/api/server/getGameUrl?ver=" + VER);
        // The positive button retries with the current path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(GAME_URL, awaitLoaded(webOf(activity)));
    }

    @Test
    public void noNetworkShowsTheSettingsDialogAndFetchesNothingUntilItIsBack() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be brought back later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network means the device is offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityController<GameWebActivity> controller = Robolectric.buildActivity(GameWebActivity.class).setup();
        GameWebActivity activity = controller.get();

        assertEquals("wifi is closed!", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络提示信息", shadowOf(dialog).getTitle());
        // The dialog cannot be cancelled, so it stays up until the user acts on it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(webOf(activity).getLastLoadedUrl());
        // Offline, the activity never contacts the API.
        assertEquals(0, api.requests());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        api.game(VER, GAME_URL, "7");
        shadowOf(manager).setActiveNetworkInfo(online);
        // Coming back from settings through restart and resume checks the network again and
        // fetches the game URL.
        controller.pause().stop().restart().start().resume();
        assertEquals(GAME_URL, awaitLoaded(webOf(activity)));
        // The same dialog is still the latest, so coming back online showed no new one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageProgressMovesTheBarAndAFinishedPageHidesTheBackground() throws Exception {
        GameWebActivity activity = started().get();
        WebView view = viewOf(activity);
        // Calls the client that the web view registered directly, with 40 percent.
        webOf(activity).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, activity.loadProgressBar.getProgress());

        webOf(activity).getWebViewClient().onPageFinished(view, GAME_URL);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_gamebg).getVisibility());
        // A finished page hides the progress bar as well as the background.
        assertEquals(View.INVISIBLE, activity.loadProgressBar.getVisibility());
    }

    @Test
    public void pageLoginSendsTheSignedInAccountToThePage() throws Exception {
        // With account u42/tok and channel 9, login must produce exactly the JSON below.
        User.getInstance().setAccount(new UserInfo("u42", "tok"));
        Extend.getInstance().setChannelType(9);
        GameWebActivity activity = started().get();

        page(activity).login();
        assertEquals("javascript:loginResult('{\"token\":\"tok\",\"uid\":\"u42\",\"channelId\":9}')",
                webOf(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loginbg).getVisibility());
    }

    @Test
    public void failedLoginReloadsTheGameAndCanBeTriedAgain() throws Exception {
        // No account is set, so the stub login fails and the game reloads with its version.
        GameWebActivity activity = started().get();
        page(activity).login();
        assertEquals(RELOAD_URL, webOf(activity).getLastLoadedUrl());

        User.getInstance().setAccount(new UserInfo("u42", "tok"));
        // A second call goes through, so the failure cleared the pending flag.
        page(activity).login();
        assertTrue(webOf(activity).getLastLoadedUrl().startsWith("javascript:loginResult("));

        // while a login is pending, the page's next call is not passed on
        ((IWebView) viewOf(activity)).setLogin(true);
        User.getInstance().setAccount(null);
        page(activity).login();
        // Unchanged: had the call gone through, the missing account would have caused a reload.
        assertTrue(webOf(activity).getLastLoadedUrl().startsWith("javascript:loginResult("));
    }

    @Test
    public void roleReportCreatesForScene2UpdatesFor1And3AndIgnoresOthers() throws Exception {
        GameJsInterface page = page(started().get());
        // Scene 2 creates a role (createRole true); scenes 1 and 3 update it (false).
        page.savePlayerInfo("{\"scene_Id\":\"2\",\"roleId\":\"r2\",\"roleLevel\":\"1\"}");
        assertEquals("r2", User.getInstance().getRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isCreateRole());

        for (String scene : new String[] {"1", "3"}) {
            page.savePlayerInfo("{\"scene_Id\":\"" + scene + "\",\"roleId\":\"r" + scene + "\"}");
            assertEquals("r" + scene, User.getInstance().getRoleInfo().getGameRoleID());
            assertFalse(User.getInstance().isCreateRole());
        }

        // Scene 4 is ignored, so the saved role is still r3 from the loop.
        page.savePlayerInfo("{\"scene_Id\":\"4\",\"roleId\":\"r4\"}");
        assertEquals("r3", User.getInstance().getRoleInfo().getGameRoleID());
    }

    @Test
    public void payHandsTheOrderAndTheSavedRoleToTheSdkAndLogsUnpaid() throws Exception {
        GameJsInterface page = page(started().get());
        page.savePlayerInfo("{\"scene_Id\":\"1\",\"roleId\":\"r1\",\"roleLevel\":\"30\"}");
        // amount "6.00" must reach the order as 6.0, and cpOrderNo becomes the order id.
        page.megatronPay("{\"amount\":\"6.00\",\"cpOrderNo\":\"o-1\",\"subject\":\"60 gems\",\"productId\":\"p6\"}");

        assertEquals(6.0, Payment.getInstance().getOrderInfo().getAmount(), 0);
        assertEquals("o-1", Payment.getInstance().getOrderInfo().getCpOrderID());
        // The same object the role report stored, not a copy, is passed to the payment.
        assertSame(User.getInstance().getRoleInfo(), Payment.getInstance().getRoleInfo());
        // The Payment stub always answers unpaid, so the activity logs its failure under this tag.
        assertTrue(ShadowLog.getLogsForTag("GAMEWEBACTIVITY").stream().anyMatch(log -> log.msg.equals("支付失败")));
    }

    @Test
    public void logoutAndAccountSwitchReloadTheGameWithItsVersion() throws Exception {
        GameWebActivity activity = started().get();
        // The stub raises logout through the notifier that the activity registered.
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        assertEquals(RELOAD_URL, webOf(activity).getLastLoadedUrl());

        // Loads another URL first, so the next assertion cannot pass on the leftover RELOAD_URL.
        viewOf(activity).loadUrl(GAME_URL);
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2", "t2"));
        assertEquals(RELOAD_URL, webOf(activity).getLastLoadedUrl());
    }

    @Test
    public void screenOffAndOnTellThePageAndPauseAndResumeReachTheWebView() throws Exception {
        ActivityController<GameWebActivity> controller = started();
        controller.pause().stop();
        // Pausing and stopping tells the page lockResult('false') and also pauses the WebView.
        assertEquals("javascript:lockResult('false')", webOf(controller.get()).getLastLoadedUrl());
        assertTrue(webOf(controller.get()).wasOnPauseCalled());

        controller.restart();
        // Restart sends lockResult('true'); resume then reaches the WebView.
        assertEquals("javascript:lockResult('true')", webOf(controller.get()).getLastLoadedUrl());
        controller.resume();
        assertTrue(webOf(controller.get()).wasOnResumeCalled());
    }

    /** Runs what must end the process, with System.exit trapped for that call alone. */
    @SuppressWarnings("removal")
    private static void assertExits(Runnable exit) {
        SecurityManager before = System.getSecurityManager();
        // Allows every permission except exit, so the test run keeps working.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here unwinds System.exit instead of ending the JVM, and carries the
                // status code.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.run();
            fail("the process was not ended");
        } catch (SecurityException e) {
            // The process must end with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void backKeyAsksAndConfirmingExitsThroughTheSdk() throws Exception {
        GameWebActivity activity = started().get();
        // The back key shows the app's own "退出" dialog because no channel exit screen is set.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertExits(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles inside the trap because the exit may run from posted work; in the stub,
            // Sdk.exit reports success at once.
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOpensTheChannelsExitScreenWhereItHasOne() throws Exception {
        // With a channel exit screen the back key goes straight to the SDK exit, so no dialog
        // appears.
        QuickSDK.getInstance().setShowExitDialog(true);
        GameWebActivity activity = started().get();
        assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldDevicesLoadTheGameAndLogInThroughX5() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT to 18 makes the activity choose X5; the finally block restores it
        // because the field is static and shared by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            User.getInstance().setAccount(new UserInfo("u42", "tok"));
            api.game(VER, GAME_URL, "7");
            GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
            ViewGroup parent = activity.findViewById(R.id.web_view);
            // The X5 view appears only after main-looper work runs, so the test waits for it.
            idleUntil(() -> parent.getChildCount() != 0);
            assertTrue(parent.getChildAt(0) instanceof X5WebView);
            assertEquals(GAME_URL, awaitLoaded(webOf(activity)));

            page(activity).login();
            // The page's login works the same way through X5.
            assertTrue(webOf(activity).getLastLoadedUrl().startsWith("javascript:loginResult("));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
