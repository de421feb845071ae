/*
 * Robolectric tests of the start-up path and the hub menu, plus three static helpers that the
 * other screen tests import. SplashActivity moves to ProgressActivity after its delay.
 * ProgressActivity shows a start button once it is ready, and tapping it opens MainActivity, whose
 * navigation menu starts each feature screen. Simulated time is moved forward by idling the main
 * looper. The wait for the start button also sleeps in real time, so that work done off the main
 * looper has a chance to finish.
 */
package com.sydatro.multiply.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;
import com.sydatro.multiply.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    static void idle(long millis) {
        // Runs every main-looper task due within the next millis of simulated time and advances
        // the fake clock by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear to have no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so callers can compare the result directly
        // without a null check.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashGoesThroughProgressToTheHub() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 4000 ms of simulated time covers the splash delay before it starts ProgressActivity.
        idle(4000);
        Intent toProgress = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), toProgress.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so ProgressActivity receives exactly what the splash
        // sent.
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, toProgress).setup().get();
        View start = waitForStart(progress);
        FrameLayout ad = progress.findViewById(R.id.fl_adplaceholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A single child means the ad view was added to the placeholder exactly once.
        assertEquals(1, ad.getChildCount());

        start.performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted(progress));
        assertTrue(progress.isFinishing());
    }

    private static View waitForStart(ProgressActivity progress) throws InterruptedException {
        View start = progress.findViewById(R.id.btnLetsStart);
        // At most 600 rounds of 20 ms, about 12 seconds of both real and simulated time; the loop
        // stops as soon as the button is visible.
        for (int i = 0; i < 600 && start.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        return start;
    }

    @Test
    public void offlineTheStartButtonStillOpensTheHub() throws InterruptedException {
        goOffline();
        // With no network, the start button must still appear and lead to the hub.
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        waitForStart(progress).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted(progress));
    }

    @Test
    public void eachMenuItemOfTheHubOpensItsScreen() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView menu = hub.findViewById(R.id.nav_view);
        // items and screens are parallel lists: the i-th menu item must start the i-th activity.
        int[] items = {R.id.nav_calculator, R.id.nav_converter, R.id.nav_new_note, R.id.nav_history,
                R.id.nav_information, R.id.nav_about, R.id.nav_privacy};
        List<Class<? extends Activity>> screens = Arrays.asList(Calculator_Activity.class,
                Converter_Activity.class, MainActivityDuplicate.class, HistoryActivity.class, Information.class,
                AboutActivity.class, PrivacyActivity.class);
        for (int i = 0; i < items.length; i++) {
            // Runs the item's action as if the user had chosen it.
            menu.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            // Each started screen is also built from its intent, so the test fails if that
            // screen's setup throws.
            Robolectric.buildActivity(screens.get(i), intent).setup();
        }
    }
}
