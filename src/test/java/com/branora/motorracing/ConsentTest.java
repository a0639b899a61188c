/*
 * Robolectric tests of the ad consent checkbox on MainActivity. They check how its visibility,
 * checked state and label follow ConsentManager's status and pending flag, and that ad requests
 * carry "npa" = "1" only when ads are non-personalized. They also check that clicks toggle the
 * status, reload the banner and write the status back to ConsentInformation, and that
 * setAdsEnabled shows or hides the consent view.
 */
package com.branora.motorracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import app.ads3.InterstitialManager;
import com.branora.ads.ConsentManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    public void checkboxShowsTheKnownStatusAndHidesWhileItIsUnknownOrPending() {
        // The status is set on the consent SDK before the activity starts, so the checkbox picks
        // it up during setup.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox box = activity.findViewById(R.id.checkbox_euconsent_setting);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Checked means non-personalized: the label is the "less relevant" string and built
        // requests carry npa=1.
        assertTrue(box.isChecked());
        assertEquals(activity.getString(R.string.euconsent_see_less_relevant_ads), box.getText().toString());
        assertEquals("1", InterstitialManager.buildRequest().extras.getString("npa"));

        // While consent is pending, and while the status is UNKNOWN, setupConsentCheckbox hides
        // the box.
        ConsentManager.pending = true;
        activity.setupConsentCheckbox();
        assertEquals(View.GONE, box.getVisibility());
        ConsentManager.pending = false;
        ConsentManager.status = ConsentStatus.UNKNOWN;
        activity.setupConsentCheckbox();
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void toggleSwitchesPersonalisedAdsAndReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox box = activity.findViewById(R.id.checkbox_euconsent_setting);
        // With no stored status, the label offers relevant ads and requests carry no npa extra.
        assertEquals(activity.getString(R.string.euconsent_see_relevant_ads), box.getText().toString());
        assertFalse(InterstitialManager.buildRequest().extras.containsKey("npa"));
        // The banner's load count is recorded so the reload caused by the click can be measured.
        int banners = activity.adManager.getAdView().loadCount;

        // One click switches to NON_PERSONALIZED, relabels the box, reloads the banner once with
        // npa=1 and stores the status in ConsentInformation.
        box.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentManager.status);
        assertEquals(activity.getString(R.string.euconsent_see_less_relevant_ads), box.getText().toString());
        assertEquals("1", activity.adManager.getAdView().lastRequest.extras.getString("npa"));
        assertEquals(banners + 1, activity.adManager.getAdView().loadCount);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());

        // A second click switches back to PERSONALIZED and restores the original label.
        box.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentManager.status);
        assertEquals(activity.getString(R.string.euconsent_see_relevant_ads), box.getText().toString());
    }

    @Test
    public void settingsPanelShowsAndHidesTheConsentView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling ads shows the consent view and its checkbox while the waiting-for-ads layout
        // stays hidden; disabling them hides the view.
        activity.setAdsEnabled(true);
        assertEquals(View.VISIBLE, activity.consentView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkbox_euconsent_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.waiting_ads_layout).getVisibility());
        activity.setAdsEnabled(false);
        assertEquals(View.GONE, activity.consentView.getVisibility());
    }
}
