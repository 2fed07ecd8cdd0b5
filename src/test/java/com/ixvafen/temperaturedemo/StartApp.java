/*
 * Launches MainActivity under Robolectric and prints the latest toast, then each change of tv_info
 * for about three seconds, before destroying the activity.
 */
package com.ixvafen.temperaturedemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user would, with -Dtest=StartApp (see README); not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        TextView info = activity.get().findViewById(R.id.tv_info);
        String shown = "";
        // Thirty 100 ms steps; each idles the main looper so that posted updates reach the view,
        // and only changed text is printed.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.equals(info.getText().toString())) {
                shown = info.getText().toString();
                System.out.println("tv_info: " + shown);
            }
        }
        activity.destroy();
        System.out.println("activity destroyed");
    }
}
