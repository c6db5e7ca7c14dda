/*
 * Shows the game page in the platform WebView and ties it to GameWebActivity. The constructor
 * turns on JavaScript and adds the view to the given parent, filling it. setGameWebActivity must
 * run before a page loads: it registers GameJsInterface, sends load progress to the activity's bar
 * and hides the background on each finished page. onPause and onResume in IWebView are met by
 * WebView's own methods, and the login flag is the pending-login state that GameJsInterface checks
 * and sets.
 */
package com.garletix.sytt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garletix.sytt.GameWebActivity;

/**
 * 系统内核的游戏 WebView (API 19 及以上)
 */
public class SystemWebview extends WebView implements IWebView {

    /**
     * True while a login started by the page has not returned; read and written on the UI thread.
     */
    private boolean login = false;

    @SuppressLint("SetJavaScriptEnabled")
    public SystemWebview(Context context, ViewGroup parent) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // The view attaches itself here, so a caller needs no further step to show it.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void setGameWebActivity(final GameWebActivity activity) {
        addJavascriptInterface(new GameJsInterface(activity, this), GameJsInterface.NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and goes straight to the activity's bar.
                activity.loadProgressBar.setProgress(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including later reloads, not only the first load.
                activity.hideGameBg();
            }
        });
    }

    @Override
    public void loadGameUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public boolean isLogin() {
        return login;
    }

    @Override
    public void onDestroy() {
        ((ViewGroup) getParent()).removeView(this);
        // The view is removed from its parent before it is destroyed, so it must still be attached
        // when this is called.
        destroy();
    }
}
