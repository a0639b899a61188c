/*
 * The new consent status is worked out from the current status rather than from isChecked:
 * PERSONALIZED turns into NON_PERSONALIZED, and anything else, including UNKNOWN, turns into
 * PERSONALIZED. The result is written to the static field first, then handed to the SDK and shown
 * in the checkbox label.
 */
package com.branora.motorracing;

import android.widget.CompoundButton;

import com.branora.ads.ConsentManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Each toggle of the consent checkbox switches between personalised and non-personalised ads,
 * stores the choice and loads the ads again with it.
 */
final class ConsentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    ConsentCheckedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // For example, if the status is NON_PERSONALIZED, personalized becomes true and the label
        // changes to the relevant-ads text.
        boolean personalized = ConsentManager.status != ConsentStatus.PERSONALIZED;
        ConsentManager.status = personalized ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentManager.status);
        button.setText(personalized ? R.string.euconsent_see_relevant_ads : R.string.euconsent_see_less_relevant_ads);
        if (activity.adManager != null) {
            activity.adManager.refresh();
            // Passes true here, whereas the first load after a consent answer passes false.
            activity.adManager.loadAd(true);
        }
    }
}
