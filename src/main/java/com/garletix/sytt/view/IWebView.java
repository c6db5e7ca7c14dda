package com.garletix.sytt.view;

import com.garletix.sytt.GameWebActivity;

/**
 * 游戏页面的 WebView: 系统内核 (SystemWebview) 或 X5 内核 (X5WebView)
 */
public interface IWebView {

    /**
     * Call before loadGameUrl: the page sees window.android only from the next page load.
     */
    void setGameWebActivity(GameWebActivity activity);

    void loadGameUrl(String url);

    /** 是否有页面发起的登录尚未返回 */
    void setLogin(boolean login);

    boolean isLogin();

    void onPause();

    void onResume();

    void onDestroy();
}
