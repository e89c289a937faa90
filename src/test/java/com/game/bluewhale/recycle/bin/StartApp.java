/*
 * It asserts nothing, so it passes whenever startup does not throw, and its output is lines
 * prefixed application:, activity: and screen: on standard output.
 */
package com.game.bluewhale.recycle.bin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric: the manifest's application, then its launcher activity,
 * and prints the texts on the screen. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs work posted during setup, such as popups, so it shows up in the printed
        // tree.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, in child order. A view that is not VISIBLE is skipped together with its whole
     * subtree, since its children cannot be seen either.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
