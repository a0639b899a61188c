/*
 * A Runnable that calls the activity's setupConsentCheckbox when it is run.
 */
package com.branora.motorracing;

final class ShowConsentFormRunnable implements Runnable {
    final MainActivity activity;

    ShowConsentFormRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupConsentCheckbox();
    }
}
