/*
 * Each broadcast this receiver gets triggers NetStateManager.getCurNetState with the receiving
 * context, ignoring any return value.
 */
package com.android.basesupport.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetStateManager.getCurNetState(context);
    }

}
