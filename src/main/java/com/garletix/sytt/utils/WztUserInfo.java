/*
 * Carries a signed-in account to the page as JSON. The tests show fields in declared order, e.g.
 * {"token":"tok","uid":"u42","channelId":9}.
 */
package com.garletix.sytt.utils;

/**
 * 登录结果, 以 JSON 交给页面的 loginResult
 */
public class WztUserInfo {

    private String token;
    private String uid;
    private int channelId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
