/*
 * Checks a tracker of type a against views on and off screen. A vertical column in a ScrollView
 * holds a 100x100 view at the top, a 20000 px spacer and a second 100x100 view at the bottom, so
 * only the first is on screen after layout. sample advances the main looper clock and reports one
 * 250 ms step per iteration, and the Config subclass of b records every callback it receives. The
 * test expects one outcome once enough visible time has gathered, including across a tracker
 * rebuilt from another's c() value, and a failed outcome for the off-screen view.
 */
package com.facebook.ads.internal.b;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTest {
    /** A test that passes after 1 s at half visibility, or ends after 3 s. */
    static class Config extends b {
        /**
         * One entry per callback, in order, so a test can check that exactly one outcome arrived.
         */
        final List<String> outcomes = new ArrayList<String>();

        Config() {
            super(0.5, 3000, 1000, true);
        }

        @Override
        public void a(boolean complete, boolean passed, c stats) {
            outcomes.add("complete " + complete + " passed " + passed);
        }
    }

    /**
     * Each iteration moves the main looper clock by 250 ms and then calls a(1, 250) once, so times
     * samples span times x 250 ms.
     */
    private static void sample(a tracker, int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            tracker.a(1, 250);
        }
    }

    @Test
    public void aViewVisibleLongEnoughPassesAndOneScrolledOffDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View shown = new View(activity);
        View spacer = new View(activity);
        View scrolledOff = new View(activity);
        column.addView(shown, 100, 100);
        column.addView(spacer, 100, 20000);
        column.addView(scrolledOff, 100, 100);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        activity.setContentView(scroll);
        // Runs layout so the views have positions before any tracker samples them.
        shadowOf(Looper.getMainLooper()).idle();

        Config shownConfig = new Config();
        a shownTracker = new a(activity, shown, Arrays.<b>asList(shownConfig));
        // Three samples are 750 ms, short of the 1000 ms pass time, so no outcome is expected yet.
        shownTracker.a();
        sample(shownTracker, 3);
        assertTrue(shownConfig.outcomes.isEmpty());

        // The new tracker gets shownTracker.c(), and its b().e() must read 750, the 3 x 250 ms
        // sampled so far.
        a restored = new a(activity, shown, Arrays.<b>asList(shownConfig), shownTracker.c());
        assertEquals(750, restored.b().e(), 0);
        // Two more samples bring the total to 1250 ms, past 1000 ms, and exactly one passing
        // outcome is expected.
        sample(restored, 2);
        assertEquals(Arrays.asList("complete true passed true"), shownConfig.outcomes);

        Config offConfig = new Config();
        a offTracker = new a(activity, scrolledOff, Arrays.<b>asList(offConfig));
        offTracker.a();
        // Twenty samples are 5000 ms, past the 3 s limit; the scrolled-off view gets one complete
        // but not passed outcome, with e() at 5000 and f() at 0.
        sample(offTracker, 20);
        assertEquals(Arrays.asList("complete true passed false"), offConfig.outcomes);
        assertEquals(5000, offTracker.b().e(), 0);
        assertEquals(0, offTracker.b().f(), 0);
    }
}
