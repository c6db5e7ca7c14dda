/*
 * Models the game-address API's JSON reply: a status code plus a nested Data holding the game page
 * URL and its version string. The fields have getters only.
 */
package com.garletix.sytt.utils;

/**
 * 游戏地址接口的返回: {"code":200,"data":{"url":"...","version":"..."}}
 */
public class AdressBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private String version;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }
}
