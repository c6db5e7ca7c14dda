// Stand-in for the sign-in and billing SDK, which is not to be had here: only what the game calls.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/** Signs in the account that a test or a run gave it, fails when none was given; keeps the reported role. */
public class User {
    private static final User INSTANCE = new User();

    private UserInfo account;
    private GameRoleInfo roleInfo;
    private boolean createRole;

    public static User getInstance() { return INSTANCE; }

    public void setAccount(UserInfo account) { this.account = account; }

    public void login(Activity activity) {
        if (account == null) {
            QuickSDK.getInstance().loginNotifier.onFailed("-1", "no account");
        } else {
            QuickSDK.getInstance().loginNotifier.onSuccess(account);
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        this.roleInfo = roleInfo;
        this.createRole = createRole;
    }

    public GameRoleInfo getRoleInfo() { return roleInfo; }
    public boolean isCreateRole() { return createRole; }
}
