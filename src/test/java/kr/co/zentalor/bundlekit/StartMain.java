package kr.co.zentalor.bundlekit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher would, Main under Robolectric, and prints what its screen
 * shows. The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        BackThreads.finish();
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.app_version).getParent();
        System.out.println(main.getString(R.string.app_name) + " "
                + ((TextView) main.findViewById(R.id.app_version)).getText());
        for (int i = 1; i < screen.getChildCount(); i++) {
            View button = screen.getChildAt(i);
            System.out.println("  " + main.getResources().getResourceEntryName(button.getId())
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
    }
}
