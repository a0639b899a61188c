/*
 * Delays an interstitial show until the countdown ends, then asks the manager whether an ad may be
 * shown. If it may, a pending listener gets a SingleUseFullscreenCallback that completes it once,
 * and otherwise the shared FullscreenCallback is used. If it may not, the progress dialog is
 * closed and the listener is completed at once.
 */
package app.ads3;

import android.os.CountDownTimer;

import com.branora.ads.AdManager;

public final class RetryTimer extends CountDownTimer {
    public final InterstitialManager adManager;

    public RetryTimer(InterstitialManager adManager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adManager = adManager;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        AdManager.Listener callback = adManager.pendingCallback;
        if (adManager.canShowAd()) {
            adManager.loadCount++;
            adManager.lastDismissTime = System.currentTimeMillis();

            if (callback != null) {
                AdManager.Listener[] callbacks = new AdManager.Listener[]{callback};
                adManager.ad.setFullScreenContentCallback(new SingleUseFullscreenCallback(adManager, callbacks));
            } else {
                adManager.ad.setFullScreenContentCallback(adManager.callback);
            }
            adManager.ad.show(adManager.activity);
        } else {
            adManager.progressDialog.dismiss();
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
