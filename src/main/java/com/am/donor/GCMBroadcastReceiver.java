/*
 * Reads the "message" extra of each received broadcast, then acquires and immediately releases a
 * wake lock through WakeLocker.
 */
package com.am.donor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras().getString("message");

        WakeLocker.acquire(context);
        WakeLocker.release();

    }

}
