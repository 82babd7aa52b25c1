/*
 * Stand-in for the Fabric SDK's start-up (can't run here): starts no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
