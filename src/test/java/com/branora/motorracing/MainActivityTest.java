/*
 * Checks the view tree MainActivity builds at startup: its root holds the game's GL surface, the
 * hidden consent view containing the consent checkbox, and the banner AdView, in that order.
 */
package com.branora.motorracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBuildsGameViewHiddenConsentViewAndTopBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        // The activity's own root layout is the first child of the system content frame.
        ViewGroup root = (ViewGroup) layout.getChildAt(0);

        // Children are drawn in index order, so the banner at index 2 is drawn over the game view
        // and the consent view.
        assertEquals(3, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof GLSurfaceView20);
        assertSame(activity.consentView, root.getChildAt(1));
        assertEquals(View.GONE, activity.consentView.getVisibility());
        assertTrue(activity.consentView.findViewById(R.id.checkbox_euconsent_setting) != null);
        assertSame(activity.adManager.getAdView(), root.getChildAt(2));
        assertTrue(root.getChildAt(2) instanceof AdView);
    }
}
