/*
 * Robolectric tests for the three read-only info screens: each test builds one activity through
 * its full lifecycle, checks what its layout shows, and then confirms that the back control
 * finishes it. The Information test also runs the example line under each heading through
 * SpeechRecognizerHelper.compute, so the help text is checked against the same parser the voice
 * screens use. It then idles the main looper so the ad placeholder has been filled before it is
 * counted.
 */
package com.sydatro.multiply.calculator;

import static com.sydatro.multiply.calculator.StartPathTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sydatro.multiply.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Clicks every ImageButton child of the toolbar, which is where a Toolbar puts its navigation
     * icon, then requires the activity to be finishing; if the toolbar holds no such button the
     * assertion fails.
     */
    private static void tapBackArrow(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void informationShowsItsUnderlinedHeadingsAndAdAndGoesBack() {
        Information screen = Robolectric.buildActivity(Information.class).setup().get();
        // headings and words are parallel arrays, so index i of one pairs with index i of the
        // other; both must keep the same length and order.
        int[] headings = {R.id.tv_add, R.id.tv_subtract, R.id.tv_multiply, R.id.tv_divide,
                R.id.tv_long_expression, R.id.tv_percentage, R.id.tv_conversion};
        String[] words = {"Add:", "Subtract:", "Multiply:", "Divide:", "Long expression:", "Percentage:", "Conversion:"};
        for (int i = 0; i < headings.length; i++) {
            TextView heading = screen.findViewById(headings[i]);
            Spanned text = (Spanned) heading.getText();
            assertEquals(words[i], text.toString().trim());
            // Exactly one UnderlineSpan must cover the heading, so a heading with no underline, or
            // one split into several spans, fails.
            assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
            assertEquals(View.VISIBLE, heading.getVisibility());
            // The example below each heading is one the voice screens understand.
            ViewGroup list = (ViewGroup) heading.getParent();
            // Takes the sibling directly after the heading in the same parent, so the layout must
            // keep each example right below its heading.
            TextView example = (TextView) list.getChildAt(list.indexOfChild(heading) + 1);
            // The third argument is true for every heading except Conversion, which is parsed in
            // time-unit mode; compute throws IllegalArgumentException on a phrase it cannot parse,
            // which fails the test.
            new SpeechRecognizerHelper(null, null, headings[i] != R.id.tv_conversion).compute(example.getText().toString());
        }
        // Runs 100 ms of posted main-looper work so the ad view is added before the placeholder's
        // children are counted.
        idle(100);
        FrameLayout ad = screen.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, ad.getChildCount());
        screen.findViewById(R.id.iv_back_info).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsItsTitleAndItsBackArrowReturns() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("About us", toolbar.getTitle().toString());
        tapBackArrow(screen);
    }

    @Test
    public void privacyLoadsItsPolicyAddress() {
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("Privacy Policy", toolbar.getTitle().toString());
        WebView webView = screen.findViewById(R.id.webView);
        // The shadow records the last address passed to loadUrl, so this checks what the screen
        // asked to load, not a rendered page.
        assertEquals("https://policy.example/", shadowOf(webView).getLastLoadedUrl());
        tapBackArrow(screen);
    }
}
