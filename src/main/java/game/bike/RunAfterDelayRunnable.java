/*
 * Hands control back to the game after an optional ad wait. With no ads manager, the callback goes
 * straight to Gdx.app. With showProgress, the listener becomes the manager's pendingCallback, and
 * the shared retryTimer and progressDialog are started. Otherwise, only the banner may be shown.
 * startTime, retryTimer and pendingCallback belong to the ads manager and are overwritten on each
 * call, so the latest call wins.
 */
package game.bike;

import android.os.CountDownTimer;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.google.ads.consent.ConsentStatus;
import com.branora.motorracing.MainActivity;

import app.ads3.InterstitialManager;
import app.ads3.RetryTimer;
import com.branora.ads.AdManager;
import com.branora.ads.ConsentManager;

/**
 * Shows an interstitial wait with a progress dialog before running the callback on the render
 * thread, optionally revealing the banner view.
 */
public final class RunAfterDelayRunnable implements Runnable {
    public final MainActivity activity;
    public final Runnable callback;
    public final boolean showProgress;
    public final boolean showBanner;
    public final void run(){
        // Without an ads manager, the callback runs at once and the consent request below is
        // skipped.
        if (activity.adManager == null) {
            if(callback != null && Gdx.app != null) Gdx.app.postRunnable(callback);
            return;
        }
        else{
            if(showProgress){
                AdManager.Listener progressEvent = new AdManager.Listener(){
                    @Override
                    public final void onComplete(){
                        // postRunnable runs the callback on the libGDX render thread, not the
                        // Android UI thread.
                        if(callback != null && Gdx.app != null) Gdx.app.postRunnable(callback);
                        if(showBanner) {
                            View adNotice = activity.adManager.adView;
                            if(adNotice != null) adNotice.setVisibility(View.VISIBLE);
                        }
                    }
                };
                long timeout = timeoutMillis;
                InterstitialManager interAds = activity.adManager;
                // If no ad can be shown, the wait is completed immediately.
                if(!interAds.canShowAd()){
                    // Completing directly still posts the callback and reveals the banner if
                    // asked.
                    progressEvent.onComplete();
                }
                else {
                    // The retry timer is rebuilt only when none exists or the timeout changed;
                    // otherwise the cancelled timer is restarted.
                    boolean changedTime = interAds.startTime != timeout;
                    CountDownTimer timer = interAds.retryTimer;
                    // Cancelling first stops an old countdown, which would otherwise keep running
                    // beside a replacement or a restart.
                    if(timer != null) timer.cancel();
                    else changedTime = true;
                    // Recorded so the next call can compare; e.g. a stored 3000 and a timeout of
                    // 3000 with a timer present reuses that timer, while a timeout of 5000 or no
                    // timer builds a new one.
                    interAds.startTime = timeout;
                    // Replaces any callback stored by an earlier call.
                    interAds.pendingCallback = progressEvent;
                    // For example, a 3000 ms timeout creates a timer with 3000 and 1500.
                    if (changedTime) interAds.retryTimer = new RetryTimer(interAds, timeout, timeout / 2);
                    // Checked so repeated calls do not show the shared dialog twice.
                    if(!interAds.progressDialog.isShowing()){
                        interAds.progressDialog.show();
                    }
                    // CountDownTimer.start counts the full duration again from now, even after
                    // cancel.
                    interAds.retryTimer.start();
                }
            }
            else if(showBanner) {
                // Without progress, the banner is revealed at once and the callback is not posted
                // here.
                View adNotice = activity.adManager.adView;
                if(adNotice != null) adNotice.setVisibility(View.VISIBLE);
            }
        }
        // Consent is requested after the ad handling, for as long as the status stays unknown.
        if(ConsentManager.status == ConsentStatus.UNKNOWN) ConsentManager.requestStatus(activity, activity.consentListener);
    }
    /**
     * timeoutMillis matters only when showProgress is true and an ads manager exists.
     */
    public RunAfterDelayRunnable(MainActivity activity, Runnable callback, boolean showProgress, boolean showBanner, long timeoutMillis){
        super();
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
        this.showBanner = showBanner;
        this.timeoutMillis = timeoutMillis;
    }
    /**
     * Used as RetryTimer's duration, with half of it as the tick interval.
     */
    public final long timeoutMillis;
}
