/*
 * Handles GCM callbacks from GCMBaseIntentService: each incoming message has its "message" extra
 * shown as a notification that opens MainActivity, and a counter in the "Donor_pref" preferences
 * rises by one per message. Registration and unregistration callbacks do nothing, errors are only
 * logged, and recoverable errors defer to the base class's decision.
 */
package com.am.donor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.am.donor.R;
import com.am.donor.activity.MainActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Iterator;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "gcm";
    String receivedmessage = null;
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context arg0, String arg1) {
        Log.e("check", "errror  " + arg1);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        dumpIntent(intent);

        // getString returns null when the extra is absent, and that null then becomes the
        // notification text.
        receivedmessage = intent.getExtras().getString("message");

        generateNotification(context, receivedmessage);

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Iterates over the intent's extra keys; an intent without extras is skipped.
     */
    public static void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
            }
        }
    }

    public void generateNotification(Context context, String message) {

        // Raises notify_counter by one, e.g. 4 becomes 5; commit writes synchronously, and any
        // exception is caught so a failed update does not stop the notification below.
        try{
            SharedPreferences s = context.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
            int counter = s.getInt("notify_counter", 0);
            counter = counter + 1;
            s.edit().putInt("notify_counter", counter).commit();
        } catch (Exception e)
            {}

        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity by clearing activities above it
        // instead of stacking a new copy; the intent also carries the "notification" extra.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("notification", "notification");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle("I am Donor");
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(message);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        // DEFAULT_ALL already includes vibrate and sound, so the two added flags change nothing.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_SOUND);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification reuses one
        // PendingIntent and replaces its extras rather than creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the fixed id lets a later notification replace this one
        mNotificationManager.notify(3949, mBuilder.getNotification());
    }


}
