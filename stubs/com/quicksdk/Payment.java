// Stand-in for the sign-in and billing SDK, which is not to be had here: only what the game calls.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Keeps the last order and role, and answers unpaid: nothing is ever charged here. */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    private OrderInfo orderInfo;
    private GameRoleInfo roleInfo;

    public static Payment getInstance() { return INSTANCE; }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        this.orderInfo = orderInfo;
        this.roleInfo = roleInfo;
        QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
    }

    public OrderInfo getOrderInfo() { return orderInfo; }
    public GameRoleInfo getRoleInfo() { return roleInfo; }
}
