/*
 * Robolectric tests of MainActivity's ads. They cover the banner's visibility, reload count and
 * lifecycle; the interstitial wait with its progress dialog and delayed callback; and the
 * immediate callback when no ad exists. posted counts how often CALLBACK is queued in the
 * activity's runnables.
 */
package com.branora.motorracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A single no-op instance, so posted can count it by identity.
     */
    private static final Runnable CALLBACK = new Runnable() {
        @Override
        public void run() {
        }
    };

    private static int posted(MainActivity activity) {
        int count = 0;
        for (Runnable r : activity.getRunnables()) {
            if (r == CALLBACK) count++;
        }
        return count;
    }

    @Test
    public void bannerIsShownHiddenRefreshedAndFollowsTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling the main looper runs the startup work; after that the banner has loaded exactly
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        AdView banner = activity.adManager.getAdView();
        assertEquals(1, banner.loadCount);

        activity.hideAds();
        assertEquals(View.GONE, banner.getVisibility());
        // This call with true and false shows the banner again after hideAds.
        activity.runAfterDelay(true, false, null, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.refreshAds();
        assertEquals(2, banner.loadCount);

        // Pausing pauses the banner; resuming unpauses it and reloads it, for a third load.
        // Destroying the activity destroys the banner.
        controller.pause();
        assertTrue(banner.paused);
        controller.resume();
        assertFalse(banner.paused);
        assertEquals(3, banner.loadCount);
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }

    @Test
    public void interstitialWaitShowsTheAdThenPostsTheCallbackOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adManager.ad != null);

        // With a 1000 ms wait, the progress dialog appears at once and the callback is not yet
        // queued.
        activity.runAfterDelay(false, true, CALLBACK, 1000);
        assertTrue(activity.adManager.progressDialog.isShowing());
        assertEquals(0, posted(activity));

        // After 1100 ms, past the wait, the interstitial has loaded once, the dialog is closed and
        // the callback is queued exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, activity.adManager.loadCount);
        assertFalse(activity.adManager.progressDialog.isShowing());
        assertEquals(1, posted(activity));
        // The next interstitial waits 60 s after this one: the callback runs at once.
        activity.runAfterDelay(false, true, CALLBACK, 1000);
        assertEquals(2, posted(activity));
    }

    @Test
    public void withNoAdTheCallbackIsPostedAtOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing config and ad simulates having no interstitial, so the callback is queued with
        // no dialog shown.
        activity.adManager.config = "";
        activity.adManager.ad = null;

        activity.runAfterDelay(false, true, CALLBACK, 1000);
        assertFalse(activity.adManager.progressDialog.isShowing());
        assertEquals(1, posted(activity));
    }
}
