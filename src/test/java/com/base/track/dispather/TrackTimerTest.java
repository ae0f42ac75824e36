/*
 * Checks that TrackTimer, given a 10 ms interval, fires its callback at least three times and runs
 * it on a thread named TrackLooper.
 */
package com.base.track.dispather;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackTimerTest {

    @Test
    public void ticksOnTheTrackLooperThread() throws Exception {
        final CountDownLatch ticks = new CountDownLatch(3);
        // A one-slot array lets the anonymous callback hand its thread name back to the test
        // thread.
        final String[] thread = new String[1];
        TrackTimer.getInstance().setInterval(10).setCallback(new TrackTimer.TrackLooperCallback() {
            @Override
            public void onCallback() {
                thread[0] = Thread.currentThread().getName();
                ticks.countDown();
            }
        }).start();

        // later ticks wait on the (Robolectric) clock: move it on by one interval at a time
        for (int i = 0; i < 50 && ticks.getCount() > 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // Each pass waits up to 100 ms of real time, and at most 50 passes run, so a timer
            // that stops ticking fails the test after about five seconds rather than hanging.
            ticks.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, ticks.getCount());
        TrackTimer.getInstance().quit();
        // The name comes from the last tick to run, so every checked tick ran on TrackLooper only
        // if they all share that thread.
        assertEquals("TrackLooper", thread[0]);
    }
}
