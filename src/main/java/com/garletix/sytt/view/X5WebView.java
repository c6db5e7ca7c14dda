/*
 * Same role as SystemWebview, but built on the X5 WebView, whose client classes are X5's own types
 * rather than android.webkit's. The constructor enables JavaScript and adds the view to the given
 * parent at full size. setGameWebActivity registers GameJsInterface, forwards progress to the
 * activity's bar and hides the background when a page finishes. onPause and onResume come from the
 * X5 WebView superclass. The login flag holds the pending-login state that GameJsInterface checks.
 * The tests show that when X5 has no core of its own it wraps an android.webkit.WebView, reached
 * through getView().
 */
package com.garletix.sytt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garletix.sytt.GameWebActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 内核的游戏 WebView (API 19 以下)
 */
public class X5WebView extends WebView implements IWebView {

    /**
     * Pending-login flag, the same contract as in SystemWebview.
     */
    private boolean login = false;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs, ViewGroup parent) {
        // The AttributeSet is passed on to X5's WebView constructor unchanged.
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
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
                // Progress from 0 to 100 goes to the activity's bar, as with the system view.
                activity.loadProgressBar.setProgress(newProgress);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Called after every page load, so reloads also hide the background.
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
        // removeView needs a parent, so this must run while the view is still attached.
        destroy();
    }
}
