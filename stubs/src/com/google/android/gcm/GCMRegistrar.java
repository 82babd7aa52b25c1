/*
 * Stand-in for the GCM client helper (can't run here): register makes a registration id on the
 * device itself, stores it, and hands it to the app's <package>.GCMIntentService as a
 * REGISTRATION intent, like the GCM service's answer. deliver stands for GCM's push, which the
 * backend stand-in sends: it reaches a device that registered the id in this process (the app beside
 * the backend, as in the tests) as a RECEIVE intent to the same service. checkDevice and
 * checkManifest find nothing to check.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    /** The device (application context) that registered each id in this process. */
    private static final Map<String, Context> DEVICES = new ConcurrentHashMap<String, Context>();

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        setRegistrationId(context, regId);
        DEVICES.put(regId, context.getApplicationContext());
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        startService(context, intent);
    }

    /**
     * GCM's push of message to regId: started on the main looper (callers run on their own threads) as a
     * RECEIVE intent to the app's GCMIntentService on the device that registered regId; none registered it, nothing.
     */
    public static void deliver(String regId, String message) {
        final Context device = DEVICES.get(regId);
        if (device == null) {
            return;
        }
        final Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                startService(device, intent);
            }
        });
    }

    private static void startService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PROPERTY_REG_ID, regId).commit();
    }
}
