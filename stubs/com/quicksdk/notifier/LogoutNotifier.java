// Stand-in for the sign-in and billing SDK, which is not to be had here: only what the game calls.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String code, String message);
}
