/*
 * One test of AppUtils.isFastClick's one-second window, timed by moving the main looper's clock
 * forward. As the test's name reads, true is an allowed click and false a refused one.
 */
package com.evrerix.android.zhandaotingche.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void aSecondClickWithinASecondIsRefusedAndALaterOneAllowed() {
        // The clock is moved two seconds forward first, so the first click is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppUtils.isFastClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppUtils.isFastClick());
        // 500 + 600 = 1100 ms after the allowed click, yet only 600 ms after the refused one, so a
        // refused click does not restart the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppUtils.isFastClick());
    }
}
