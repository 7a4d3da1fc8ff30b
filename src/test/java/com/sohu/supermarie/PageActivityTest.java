/*
 * Checks that PageActivity, once created, starts MainActivity after 200 ms with NEW_TASK and
 * CLEAR_TOP and finishes itself. Idling 199 ms shows nothing starts early, and the extra
 * millisecond reaches the delay.
 */
package com.sohu.supermarie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    @Test
    public void launcherOpensMainAfter200msAndFinishes() {
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class).create();
        PageActivity page = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared exactly, so any added flag would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(page.isFinishing());
    }
}
