/*
 * Polls a condition every 10 ms and runs queued main-looper tasks between checks; after 20 seconds
 * it fails with "timed out".
 */
package com.dorbevik.linksoft.view;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helper: waits for the app's background threads while the main looper runs. */
class Waits {

    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any tasks posted together with the change that met the condition.
        ShadowLooper.idleMainLooper();
    }
}
