/*
 * Builds Main once, checks its version label, then clicks each tool button in turn. The two arrays
 * are parallel, so buttons[i] must start screens[i].
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void showsVersionAndOpensEachTool() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("1.0m", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
        int[] buttons = {R.id.btn_mirror, R.id.btn_torch, R.id.btn_counter, R.id.btn_post,
                R.id.btn_weather, R.id.btn_compass, R.id.btn_stopwatch};
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[] {Mirror.class, Torch.class, Counter.class, Postcode.class,
                Weather.class, Compass.class, StopwatchActivity.class};
        // Each click queues one intent, which is taken off before the next click and compared by
        // target class name. The screen is then built from that same intent, which shows it sets
        // up without throwing.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(screens[i], started).setup();
        }
    }
}
