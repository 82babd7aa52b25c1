/*
 * Boots the app the way a launch would: it starts BackendServer on the port from the backend.port
 * system property (18080 if unset) and builds the launcher activity named in the package manager.
 * It prints every shown text, or content description, depth-first from the decor view. It then
 * draws that view into an ARGB bitmap saved as target/screenshot.png. NATIVE graphics mode lets
 * drawing produce real pixels, and the server is stopped in finally even when the launch throws.
 */
package com.am.donor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/**
 * The app's start under Robolectric (README): starts the backend stand-in, launches the manifest's launcher
 * activity, prints the visible texts of its screen and writes target/screenshot.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads a -Dbackend.port setting and falls back to 18080 when it is
        // absent or not a number.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 18080));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.am.donor");
            // The launcher class is loaded by name from the launch intent; asSubclass fails fast
            // if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Screen: " + launcher.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root);
            // setup has already laid out the decor view, so its size is non-zero; createBitmap
            // throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Whole hidden subtrees are skipped. A TextView with text prints that text; any other view, or
     * an empty TextView, prints its content description in brackets if it has one. Children follow
     * in order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
