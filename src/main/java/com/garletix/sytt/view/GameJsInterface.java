/*
 * Forwards the page's JavaScript calls to GameWebActivity by posting each one to the UI thread
 * with runOnUiThread. JSON arguments are parsed into a string map on the calling thread before
 * posting, so malformed JSON throws there and nothing is posted. login() checks and sets the login
 * flag shared with the IWebView, so a page call that comes while a login is pending is dropped.
 */
package com.garletix.sytt.view;

import android.webkit.JavascriptInterface;

import com.garletix.sytt.GameWebActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 页面以 window.android 调用的接口: login(), savePlayerInfo(json), megatronPay(json).
 * 页面的调用在 WebView 的线程上到达, 交给主线程执行.
 */
public class GameJsInterface {

    /**
     * Name under which the page reaches this object as window.android; the tests look the object
     * up by the same name.
     */
    public static final String NAME = "android";

    private final GameWebActivity activity;
    private final IWebView webView;

    public GameJsInterface(GameWebActivity activity, IWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and the set both run on the UI thread, so two queued login calls
                // cannot both get past this test.
                if (!webView.isLogin()) {
                    webView.setLogin(true);
                    activity.login();
                }
            }
        });
    }

    @JavascriptInterface
    public void savePlayerInfo(String json) {
        // Parsed before the hop so the Runnable captures a finished map rather than the raw
        // string.
        final Map<String, String> map = toMap(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.savePlayerInfo(map);
            }
        });
    }

    @JavascriptInterface
    public void megatronPay(String json) {
        final Map<String, String> map = toMap(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.megatronPay(map);
            }
        });
    }

    /**
     * TypeToken keeps the generic Map<String, String> type for Gson, so values come back as
     * strings, e.g. {"roleId":"r2"} gives roleId → "r2".
     */
    private static Map<String, String> toMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }
}
