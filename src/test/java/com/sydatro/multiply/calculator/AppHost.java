/*
 * Runs the app without a display: it builds SplashActivity under Robolectric and then loops. Each
 * pass advances the main looper, follows activities started inside the app, prints the visible
 * texts of the screen in front when they change, and clicks queued tap texts once they appear. The
 * loop ends after the printed screen has stayed the same for 12 seconds of real time.
 */
package com.sydatro.multiply.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The host's part, not a test: starts the app from SplashActivity under Robolectric, runs its main
 * looper, starts each screen the one in front asks for, and prints what each screen shows whenever
 * that changes. A user's taps come from -Dtaps=text,text: each is clicked once a view showing that
 * text is on the screen. It stops 12 seconds after the screen last changed. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String given = System.getProperty("taps", "");
        // An empty property has to give no taps, because "".split(",") yields one empty text,
        // which would match an empty TextView.
        Deque<String> taps = new ArrayDeque<>(given.isEmpty() ? Arrays.asList() : Arrays.asList(given.split(",")));
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = "";
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastChange < 12000) {
            // The real sleep lets the wall clock that ends the loop move on; idleFor moves the
            // looper's clock 50 ms and runs the tasks due by then, such as delayed posts.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity takes the intent off the queue. An activity of this app
            // becomes the new screen in front, fully set up, and any other intent is only printed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            } else if (next != null) {
                System.out.println("-> outside the app: " + next);
            }
            String now = screen.getClass().getSimpleName() + ": " + describe(screen.getWindow().getDecorView());
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
                // Only a change in the shown text resets the 12-second timer.
                lastChange = System.currentTimeMillis();
            }
            View target = taps.isEmpty() ? null : find(screen.getWindow().getDecorView(), taps.peek());
            // A matched text often sits inside a clickable row, so the tap goes to the nearest
            // clickable ancestor, or to the topmost view if none is clickable.
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target != null) {
                // Taps are used in order: the head is removed only once its text is found, so
                // later taps wait for it.
                System.out.println("(tap \"" + taps.pop() + "\")");
                target.performClick();
            }
        }
    }

    private static String describe(View view) {
        // Hidden views and their children add nothing, and empty texts are skipped; texts are
        // collected depth-first in child order.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            return text.isEmpty() ? "" : "[" + text + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The match is the first shown TextView, depth-first, whose trimmed text equals the tap
        // text exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
