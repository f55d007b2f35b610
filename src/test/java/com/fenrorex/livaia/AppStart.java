/*
 * Runs the app once under Robolectric and prints its first screen. start serves the shipped data
 * through AppHost, builds a launcher intent (or one for the action property), and resolves it to
 * the first matching activity. It registers both play services so the screen's bindService calls
 * succeed. It then builds the activity, lets the main looper run for about three seconds so
 * requests can finish, and dumps the visible text and the latest toast.
 */
package com.fenrorex.livaia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.RadikoAudioPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app (README): the stand-in server with the shipped data, then the launcher activity of
 * the manifest, or the one that -Daction=... resolves to, under Robolectric; prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        Application app = RuntimeEnvironment.getApplication();
        // An empty action, the default, picks the manifest's launcher entry; any other action is
        // resolved with the DEFAULT category that implicit activity starts need.
        String action = System.getProperty("action", "");
        Intent launch = action.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
        // get(0) throws when nothing resolves, which ends the run; with several matches, the first
        // one listed wins.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Both services are registered before the activity is built, so bindService calls made
        // during setup, with the plain intent or with the launch intent's action, find a binder.
        AppHost.host(RadikoAudioPlayService.class, launch);
        AppHost.host(BunchAudioPlayService.class, launch);

        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // A fixed three-second wall-clock loop, not a condition wait: idle runs the due
        // main-looper work while background requests complete between sleeps.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(50);
        }
        System.out.println("=== " + screen.getSimpleName() + " ===");
        print(activity.getWindow().getDecorView());
        // Only the most recent toast is printed; earlier ones are not shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Depth-first walk: a view that is not shown (itself or any ancestor hidden) prunes its whole
     * subtree, each non-empty TextView prints one line, and children go in index order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
