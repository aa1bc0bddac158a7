/*
 * Launches one activity under Robolectric with native graphics, with CloudServer running. The
 * activity comes from the activity system property and its string extras from the extras property.
 * Each launcher that finishes after starting another screen is followed, and the run waits up to
 * about 10 s while a dialog is showing. It then prints the latest toast, the visible texts and web
 * page addresses of the final screen, and draws its view tree into target/screen.png.
 */
package com.cylelor.hao.yasm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts a screen as the host would: -Dactivity=class (default the launcher), -Dextras=key=value,...
 * Prints the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        standin.CloudServer.start();
        String name = System.getProperty("activity", FuctionActivity.class.getName());
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        // A pair without "=", or with "=" first (an empty key), is skipped. The value is
        // everything after the first "=", so it may contain "=" but never a comma.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // a launcher that hands over to another screen and finishes: follow it
        Intent next;
        // Each hop replaces the activity and its name with the started screen, built from that
        // same intent so its extras carry over. The loop stops at a screen that stays open or
        // starts nothing.
        while (activity.isFinishing() && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            name = next.getComponent().getClassName();
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        // a screen loading in the background (PlayActivity) shows a dialog until its answer is handled
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); i++) {
            // Allows up to 100 rounds of 100 ms, idling the main looper each time so that answers
            // posted from background threads can close the dialog.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + name + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        // Views that have not been measured report 0, so a 480 by 800 canvas is used instead. The
        // white fill gives unpainted areas a white background in the PNG.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /**
     * Walks the view tree depth-first and skips any view that is not VISIBLE, along with its whole
     * subtree. WebViews report their last loaded address and non-empty TextViews their text.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println("page: " + Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
