/*
 * Every start or pause click is followed by idling the main looper, so work posted to it has run
 * before the digits are read. The activity's controller is kept so a test can also drive its
 * lifecycle.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The stopwatch reads the wall clock, so these tests move its start and pause marks back to
 * stand for time gone by.
 */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {
    private final ActivityController<StopwatchActivity> screen =
            Robolectric.buildActivity(StopwatchActivity.class).setup();
    private final StopwatchActivity watch = screen.get();

    /**
     * One button both starts and pauses, depending on the current state.
     */
    private void startOrPause() {
        watch.findViewById(R.id.btn_stopwatch_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int digitImage(int id) {
        return shadowOf(((ImageView) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String lapText(int position, int id) {
        ListView list = watch.findViewById(R.id.time_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void runningTimeLeavesOutPausedTime() {
        assertEquals(View.VISIBLE, watch.findViewById(R.id.layout_display_digit).getVisibility());
        assertEquals(View.GONE, watch.findViewById(R.id.txt_stopwatch_display).getVisibility());

        startOrPause();
        // While running, reset is disabled and the lap button enabled; pausing enables reset.
        assertFalse(watch.findViewById(R.id.btn_stopwatch_reset).isEnabled());
        assertTrue(watch.findViewById(R.id.btn_timer_log).isEnabled());
        watch.startTime -= 5000;
        startOrPause();
        assertTrue(watch.findViewById(R.id.btn_stopwatch_reset).isEnabled());
        watch.pauseTemp -= 3000;
        startOrPause();
        // 5 s since the start, 3 of them paused: the seconds' last digit shows 2.
        assertEquals(R.drawable.icon_digit_type_2, digitImage(R.id.icon_digit_6));
        assertEquals(R.drawable.icon_digit_type_0, digitImage(R.id.icon_digit_5));
    }

    @Test
    public void lapsCarryTheirGapsAndResetClearsThem() {
        startOrPause();
        for (int lap = 0; lap < 3; lap++) {
            // Laps land at 5, 12.5 and 20 s, so the third is 15 s after the first and 7.5 s after
            // the second; those are the two gaps checked below. Real milliseconds passing add a
            // little, hence startsWith.
            watch.startTime -= lap == 0 ? 5000 : 7500;
            watch.findViewById(R.id.btn_timer_log).performClick();
        }
        assertEquals("3", lapText(2, R.id.list_time_seq));
        assertEquals("00:00:20", lapText(2, R.id.list_time));
        assertTrue(lapText(2, R.id.list_time_gap).startsWith("00:00:15."));
        assertTrue(lapText(2, R.id.list_time_prev_gap).startsWith("00:00:07.5"));

        // Reset is enabled only while paused, so the watch is paused first.
        startOrPause();
        watch.findViewById(R.id.btn_stopwatch_reset).performClick();
        assertEquals(0, ((ListView) watch.findViewById(R.id.time_list)).getAdapter().getCount());
        // Both the first digit, a type60 image, and the sixth digit show zero again.
        assertEquals(R.drawable.icon_digit_type60_0, digitImage(R.id.icon_digit_1));
        assertEquals(R.drawable.icon_digit_type_0, digitImage(R.id.icon_digit_6));
    }

    @Test
    public void leavingTheScreenStopsTheRedraw() {
        startOrPause();
        // After the screen is destroyed, moving time on by 5 s and the looper by 50 ms must leave
        // the seconds digit at 0, so the redraw loop has ended with the screen.
        screen.pause().stop().destroy();
        watch.startTime -= 5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(R.drawable.icon_digit_type_0, digitImage(R.id.icon_digit_6));
    }
}
