// Stand-in for the sign-in and billing SDK, which is not to be had here: only what the game calls.
package com.quicksdk.entity;

/** The account that the SDK signed in. */
public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUID() { return uid; }
    public String getToken() { return token; }
}
