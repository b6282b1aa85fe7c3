package kr.co.zentalor.bundlekit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Waits for the screens' network threads, then runs what they handed to the main thread. */
final class BackThreads {
    static void finish() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Main.BackThread || thread instanceof Postcode.BackThread) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
