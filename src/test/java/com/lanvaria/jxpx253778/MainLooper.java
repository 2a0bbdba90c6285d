package com.lanvaria.jxpx253778;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanvaria.jxpx253778.volley.RequestManager;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper, as Android would, until what a test waits for has come and no request is
 * left in flight: a request ends on the main looper, and Robolectric drops its work between tests.
 */
public class MainLooper {

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() || inFlight() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int inFlight() {
        final int[] count = {0};
        RequestManager.mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false;
            }
        });
        return count[0];
    }
}
