package app.ads3;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

import com.branora.ads.AdManager;

/**
 * Show listener that carries one caller's listener and hands it on at most once.
 */
public final class SingleUseFullscreenCallback extends FullScreenContentCallback {
    public final InterstitialManager adManager;
    /**
     * A one-slot array, so the slot can be cleared after the first dismissal or failure.
     */
    public final AdManager.Listener[] callbacks;

    public SingleUseFullscreenCallback(InterstitialManager adManager, AdManager.Listener[] callbacks) {
        this.adManager = adManager;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Set the ad reference to null so you don't show the ad a second time.
        Log.d("AdmobAds", "Ad dismissed fullscreen content.");
        adManager.ad = null;
        InterstitialManager.dismissAndNotify(adManager, callbacks[0], false);
        // Cleared after the call, so a second dismissal or failure event passes null. The caller's
        // onComplete then runs only once through this object.
        callbacks[0] = null;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent() {
        // Called when ad fails to show.
        Log.e("AdmobAds", "Ad failed to show fullscreen content.");
        // Set the ad reference to null so you don't show the ad a second time.
        adManager.ad = null;
        InterstitialManager.dismissAndNotify(adManager, callbacks[0], true);
        // Same single-use rule as for dismissal. A failure after a dismissal notifies nobody.
        callbacks[0] = null;
    }

    @Override
    public final void onAdImpression() {
        // Called when an impression is recorded for an ad.
        Log.d("AdmobAds", "Ad recorded an impression.");
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Log.d("AdmobAds", "Ad showed fullscreen content.");
    }

    @Override
    public final void onAdClicked() {
        // Called when a click is recorded for an ad.
        Log.d("AdmobAds", "Ad was clicked.");
    }
}
