/*
 * A Runnable that refreshes the activity's ad manager when run, and does nothing while that
 * manager is null.
 */
package com.branora.motorracing;

final class RefreshAdsRunnable implements Runnable {
    final MainActivity activity;

    RefreshAdsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adManager != null) {
            activity.adManager.refresh();
        }
    }
}
