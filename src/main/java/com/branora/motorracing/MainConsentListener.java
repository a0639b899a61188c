/*
 * The consent control is shown before the ads are refreshed and reloaded, and a null adManager
 * skips only the ad steps.
 */
package com.branora.motorracing;

import com.branora.ads.ConsentListener;

/**
 * Once the consent status is known, the checkbox shows it and the ads load with it.
 */
final class MainConsentListener implements ConsentListener {
    final MainActivity activity;

    MainConsentListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentUpdated() {
        activity.showConsentForm();
        if (activity.adManager != null) {
            activity.adManager.refresh();
            activity.adManager.loadAd(false);
        }
    }
}
