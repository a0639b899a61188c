package app.ads3;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Shared show listener used when no caller is waiting. Dismissal and failure reach
 * dismissAndNotify with a null listener, so nobody is notified.
 */
public final class FullscreenCallback extends FullScreenContentCallback {
    public final InterstitialManager adManager;

    public FullscreenCallback(InterstitialManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Set the ad reference to null so you don't show the ad a second time.
        Log.d("AdmobAds", "Ad dismissed fullscreen content.");
        adManager.ad = null;
        // A normal dismissal restarts the 60-second gap before the next show.
        InterstitialManager.dismissAndNotify(adManager, null, false);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent() {
        // Called when ad fails to show.
        Log.e("AdmobAds", "Ad failed to show fullscreen content.");
        // Set the ad reference to null so you don't show the ad a second time.
        adManager.ad = null;
        // fail=true leaves lastDismissTime as it was stamped when the show started.
        InterstitialManager.dismissAndNotify(adManager, null, true);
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
