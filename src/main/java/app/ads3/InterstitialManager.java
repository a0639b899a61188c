/*
 * Runs one banner view and one interstitial ad for an activity, and does nothing while
 * ConsentManager reports an unknown consent status. initialize sets up the shared
 * FullscreenCallback, a non-cancelable progress dialog and the banner, then loads both ads.
 * canShowAd decides whether the held interstitial may be shown and starts a load when none is
 * held. Show callbacks end in dismissAndNotify, which clears the ad, closes the dialog and asks
 * for the next one. The state sits in public fields that RetryTimer and the callbacks read and
 * write directly.
 */
package app.ads3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;

import com.branora.ads.AdManager;
import com.branora.ads.ConsentManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import entity.AssetDecoder;


public final class InterstitialManager extends AdManager {
    public InterstitialAd ad;
    /**
     * Set by RetryTimer when it shows an ad and again on a normal dismissal; canShowAd waits 60000
     * ms after it.
     */
    public long lastDismissTime = 0L;
    /**
     * Throttles non-reset loads: loadAd drops a call made within 1000 ms of the previous request.
     */
    public long lastLoadTime = 0L;
    /**
     * Incremented by RetryTimer on each show; loads and shows stop once it reaches 500000.
     */
    public int loadCount = 0;
    public FullscreenCallback callback;
    public RetryTimer retryTimer;
    public ProgressDialog progressDialog;
    public boolean loading;
    public long startTime;
    public AdManager.Listener pendingCallback;
    public AdView adView = null;

    /**
     * Builds the banner, the progress dialog and the shared show listener for this activity, then
     * loads both ads; nothing loads while the consent status is unknown.
     */
    public final void initialize(Activity activity) {
        // Stored first because loadAd and dismissAndNotify read it later; destroy sets it back to
        // null.
        this.activity = activity;
        callback = new FullscreenCallback(this);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        adView = new AdView(activity);
        adView.setAdSize(AdConfig.status);
        adView.setAdUnitId(AssetDecoder.decode(bannerId));
        // Called after adView is assigned because refresh returns early while the banner is null.
        refresh();
        // reset=true skips the 1000 ms throttle and the held-ad check, so this load goes out
        // whenever consent, config and the count cap allow.
        loadAd(true);
    }

    public final AdView getAdView() {
        return adView;
    }

    /**
     * Requests a new banner with the current consent status.
     */
    public final void refresh() {
        if (ConsentManager.status == ConsentStatus.UNKNOWN || adView == null) return;
        adView.loadAd(buildRequest());
    }

    public final void pause(Activity activity) {
        if (adView != null) adView.pause();
    }

    public final void resume(Activity activity) {
        if (adView != null) adView.resume();
    }

    /**
     * Dropping the activity makes any later dismiss callback return early in dismissAndNotify,
     * with no reload and no listener call.
     */
    public final void destroy(Activity activity) {
        if (retryTimer != null) retryTimer.cancel();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (adView != null) adView.destroy();
        adView = null;
        ad = null;
        this.activity = null;
    }

    /**
     * Example: a non-reset call 400 ms after the last request returns at the throttle, while
     * reset=true proceeds even with an ad held and replaces it once the new one loads.
     */
    public final void loadAd(boolean reset) {
        // ignore while the consent status is unknown or there is no config
        if (ConsentManager.status == ConsentStatus.UNKNOWN || config == null) return;
        // ignore when loading a ad
        if (!reset && ((System.currentTimeMillis() - lastLoadTime) < 1000)) return;
        // limit number of ads
        if (loadCount >= 500000) return;
        // ignore when have a ad
        if (!reset && ad != null) return;

        // Stamped before the asynchronous load starts, so a second call within 1000 ms is ignored
        // even though this one has not finished.
        lastLoadTime = System.currentTimeMillis();

        AdRequest adRequest = buildRequest();

        InterstitialAd.load(activity, AssetDecoder.decode(config), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public final void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AdmobAds", loadAdError.toString());
                // A failed load leaves ad null, so the next canShowAd call starts another loadAd.
                ad = null;
            }

            @Override
            public final void onAdLoaded(Object loadedAd) {
                ad = (InterstitialAd) loadedAd;
                Log.i("AdmobAds", "onAdLoaded");
            }
        });
    }

    /**
     * Returns true only when nothing is loading, a config exists, the count is under the cap, an
     * ad is held and at least 60000 ms have passed since lastDismissTime; a dismissal 30 s ago
     * gives false even with an ad ready.
     */
    public final boolean canShowAd() {
        if (loading) return false;
        // ignore when config is null
        if (config == null) return false;
        // limit number of ads
        if (loadCount >= 500000) return false;

        // call to admob to load a ad if needed
        if (ad != null) {
        } else {
            // Starts a throttled load as a side effect and still reports false, so the caller has
            // to ask again later.
            loadAd(false);
            return false;
        }

        // wait between two ads
        if ((System.currentTimeMillis() - lastDismissTime) < 60000) return false;
        return true;

    }

    /**
     * Used for both banner and interstitial loads; NON_PERSONALIZED consent adds an extras bundle
     * with npa=1, and any other status sends a plain request.
     */
    public static AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (ConsentManager.status == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(extras);
        }
        return new AdRequest(builder);
    }

    public static void dismissAndNotify(InterstitialManager adManager, AdManager.Listener callback, boolean fail) {
        // A failed show leaves the timestamp unchanged, so the 60000 ms wait is not started by a
        // failure.
        if (!fail) adManager.lastDismissTime = System.currentTimeMillis();

        // load new ad
        adManager.ad = null;
        Activity activity = adManager.activity;
        if (activity == null || activity.isDestroyed()) return;

        // An error from dismissing the dialog is swallowed so the reload and the listener still
        // run.
        try {
            if (adManager.progressDialog != null && adManager.progressDialog.isShowing()) {
                adManager.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // This is a non-reset load, so it is skipped within 1000 ms of the last request.
        adManager.loadAd(false);
        if (callback != null) {
            callback.onComplete();
        }
    }

}
