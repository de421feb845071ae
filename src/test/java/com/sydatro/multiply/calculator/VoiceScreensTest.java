/*
 * Robolectric tests of the calculator and converter voice screens. Each phrase is fed in by
 * tapping the mic and having the latest shadow recognizer report results. The screen then either
 * appends the computed line to its display and speaks it, or shows the refusal message in a
 * snackbar. Clears and results are counted toward an interstitial ad on every third action. The
 * tests check that the display is still correct after the ad, and that offline the third result
 * appears without it.
 */
package com.sydatro.multiply.calculator;

import static com.sydatro.multiply.calculator.StartPathTest.goOffline;
import static com.sydatro.multiply.calculator.StartPathTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import app.speech.notes.prefs.AppPreferences;

import com.sydatro.multiply.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceScreensTest {

    /** Taps the mic and has the recognizer hear these alternatives. */
    static void say(Activity screen, String... alternatives) {
        screen.findViewById(R.id.button_voice).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternatives)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Idling runs the screen's posted work so the line is shown and spoken before the caller
        // checks.
        idle(100);
    }

    static String shown(Activity screen) {
        // The display holds one line per result, each ending in a newline.
        return ((TextView) screen.findViewById(R.id.text_display_voice)).getText().toString();
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void calculatorShowsSpeaksGoesOnClearsAndReportsErrors() {
        ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class).setup();
        Calculator_Activity screen = controller.get();
        say(screen, "12 plus 30 times 2");
        // The display and the speech differ only by the trailing newline.
        assertEquals("12 + 30 × 2 = 72\n", shown(screen));
        assertEquals("12 + 30 × 2 = 72", spoken());
        say(screen, "times 2");
        // "times 2" continues from 72, and its line is added below the earlier one.
        assertEquals("12 + 30 × 2 = 72\n72 × 2 = 144\n", shown(screen));

        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Recreating the activity keeps the shown lines, and the old screen's speech engine is
        // shut down.
        screen = controller.recreate().get();
        assertEquals("12 + 30 × 2 = 72\n72 × 2 = 144\n", shown(screen));
        assertTrue(shadowOf(speech).isShutdown());

        // The third action goes through the interstitial, and still clears.
        screen.findViewById(R.id.iv_clear).performClick();
        idle(100);
        // Clearing also drops the last result, so the following "times 2" is refused and nothing
        // is shown.
        assertEquals("", shown(screen));
        say(screen, "times 2");
        assertEquals("", shown(screen));
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No result to go on from: say a number first", snackbar.getText().toString());

        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void converterShowsSymbolsSpeaksUnitNamesAndRefusesUnknownUnits() {
        ActivityController<Converter_Activity> controller = Robolectric.buildActivity(Converter_Activity.class).setup();
        Converter_Activity screen = controller.get();
        say(screen, "90 minutes to hours");
        // The display uses short unit symbols, while speech uses the full unit names.
        assertEquals("90 m = 1.5 h\n", shown(screen));
        assertEquals("90 MINUTES = 1.5 HOURS", spoken());
        say(screen, "5 parsecs to hours");
        // A refused phrase leaves the display unchanged.
        assertEquals("90 m = 1.5 h\n", shown(screen));
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Unknown unit: parsecs", snackbar.getText().toString());
        controller.destroy();
        // Destroying the screen shuts down its speech engine.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void everyThirdResultGoesThroughTheInterstitialAndIsStillShown() {
        Converter_Activity screen = Robolectric.buildActivity(Converter_Activity.class).setup().get();
        // The third clear goes through the interstitial, which is then loaded anew for the results.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.iv_clear).performClick();
            idle(100);
        }
        // The expected counter after each result: 1, then 2, then back to 0 on the third, which
        // goes through the ad. -1 is the default in the read below, returned only if the key was
        // never written.
        int[] counts = {1, 2, 0, 1, 2, 0};
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            screen.findViewById(R.id.button_voice).performClick();
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                    new ArrayList<>(Arrays.asList(i + " hours to minutes")));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            // Read right after the result and before idling, so it shows the count the screen
            // stored before any posted work ran.
            assertEquals(counts[i - 1], AppPreferences.getInstance(screen).getInt(AppHelper.converterAdCountKey, -1));
            // On each third result, the display holds only the earlier lines until the looper
            // runs.
            if (i % 3 == 0) {
                // Shown once the ad has been closed.
                assertEquals(expected.toString(), shown(screen));
            }
            idle(100);
            // For example, i = 2 appends "2 h = 120 m" and a newline.
            expected.append(i).append(" h = ").append(i * 60).append(" m\n");
            assertEquals(expected.toString(), shown(screen));
        }
    }

    @Test
    public void offlineTheThirdResultIsShownWithoutTheInterstitial() {
        // With no network there is no interstitial, so each third result appears as soon as it is
        // computed.
        goOffline();
        Calculator_Activity calculator = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        say(calculator, "1 plus 1");
        say(calculator, "times 2");
        say(calculator, "times 2");
        // Each "times 2" continues from the previous result: 2, then 4, then 8.
        assertEquals("1 + 1 = 2\n2 × 2 = 4\n4 × 2 = 8\n", shown(calculator));

        Converter_Activity converter = Robolectric.buildActivity(Converter_Activity.class).setup().get();
        say(converter, "1 hours to minutes");
        say(converter, "2 hours to minutes");
        say(converter, "3 hours to minutes");
        assertEquals("1 h = 60 m\n2 h = 120 m\n3 h = 180 m\n", shown(converter));
    }
}
