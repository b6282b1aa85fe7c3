/*
 * Builds a Counter for each test and checks it only through button clicks and its four digit
 * images, which are decoded back into a string.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    /**
     * Index d holds the drawable for digit d, so a digit image's resource id maps back to its
     * value.
     */
    private static final int[] NUMBERS = {R.drawable.num0, R.drawable.num1, R.drawable.num2,
            R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7,
            R.drawable.num8, R.drawable.num9};

    private final Counter counter = Robolectric.buildActivity(Counter.class).setup().get();

    /**
     * Reads digit_1 to digit_4 from left to right. An image that matches no entry adds nothing, so
     * a wrong image shows up as a string shorter than four.
     */
    private String shown() {
        StringBuilder digits = new StringBuilder();
        for (int id : new int[] {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4}) {
            int res = shadowOf(((ImageView) counter.findViewById(id)).getDrawable()).getCreatedFromResId();
            for (int d = 0; d < 10; d++) {
                if (NUMBERS[d] == res) digits.append(d);
            }
        }
        return digits.toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) counter.findViewById(id).performClick();
    }

    /**
     * Opens the reset dialog, presses the chosen button on the newest dialog, then idles the main
     * looper so work it posted runs before the caller asserts.
     */
    private void answerResetDialog(int button) {
        click(R.id.btn_reset, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plusCountsUpAndMinusBelowZeroGoesTo9999() {
        assertEquals("0000", shown());
        click(R.id.btn_plus, 3);
        assertEquals("0003", shown());
        // From 3, four minus clicks go 2, 1, 0 and then wrap to 9999.
        click(R.id.btn_minus, 4);
        assertEquals("9999", shown());
    }

    @Test
    public void resetOnlyOnTheDialogsConfirm() {
        click(R.id.btn_plus, 12);
        answerResetDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0012", shown());
        answerResetDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0000", shown());
    }
}
