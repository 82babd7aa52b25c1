package com.am.donor;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {


    // server registration url
    public static final String SERVER_URL = "http://203.0.113.11/Gup_demo/scripts/gcm_server_php/register.php";

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCM";

    /**
     * Receivers must register for this exact action string to get the broadcasts sent by
     * displayMessage.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.am.donor.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Static and not persisted, so it is lost when the process ends.
     */
    public static String devicetoken;

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Only this app's receivers for DISPLAY_MESSAGE_ACTION get the text under the EXTRA_MESSAGE key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
