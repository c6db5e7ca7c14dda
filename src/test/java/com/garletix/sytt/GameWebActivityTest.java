package com.garletix.sytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garletix.shenjiangtianxia.R;

import gameapi.GameApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {

    static final String VER = "chuanqi_baoyu_sjtx_android";
    static final String GAME_URL = "http://game.test/index.html?sid=1";

    private GameApiServer api;

    @Before
    public void startApi() throws Exception {
        api = new GameApiServer();
        System.setProperty(GameApiServer.HOST_PROPERTY, api.host());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    static ShadowWebView webOf(GameWebActivity activity) {
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0));
    }

    /** Waits for the game API's answer to reach the web view through the main looper. */
    static String awaitLoaded(ShadowWebView web) throws InterruptedException {
        for (int i = 0; i < 250 && web.getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web.getLastLoadedUrl();
    }

    @Test
    public void startLoadsTheGameUrlThatTheApiGives() throws Exception {
        api.game(VER, GAME_URL, "7");
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
        assertEquals(GAME_URL, awaitLoaded(webOf(activity)));
    }

    @Test
    public void anotherCodeFromTheApiLoadsNothing() throws Exception {
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
        for (int i = 0; i < 250 && api.requests() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, api.requests());
        assertNull(webOf(activity).getLastLoadedUrl());
    }
}
