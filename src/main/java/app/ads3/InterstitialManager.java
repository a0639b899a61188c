package app.ads3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;

import ads.AdManager;
import ads.ConsentManager;
import entity.AssetDecoder;

import q1.f_2;
import q1.i_2;
import q1.l_2;

/**
 * Holds at most one loaded interstitial at a time. Loads are throttled, and shows are spaced by a
 * 60-second gap.
 */
public final class InterstitialManager extends AdManager {
    public c2.a_2 ad;
    public long lastDismissTime = 0L;
    public long lastLoadTime = 0L;
    public int loadCount = 0;
    public FullscreenCallback callback;
    public RetryTimer retryTimer;
    public ProgressDialog progressDialog;
    public boolean loading;
    public long startTime;
    public AdManager.Listener pendingCallback;
    public i_2 adView = null;

    /**
     * Without reset, a request within 1000 ms of the previous one is dropped. For example, calls
     * at 0 ms and 600 ms load only once. A held ad also blocks a new load.
     */
    public final void loadAd(boolean reset) {
        // ignore while the consent status is unknown or there is no config
        if (ConsentManager.consentStatus == ConsentStatus.UNKNOWN || config == null) return;
        // ignore when loading a ad
        if (!reset && ((System.currentTimeMillis() - lastLoadTime) < 1000)) return;
        // limit number of ads
        if (loadCount >= 500000) return;
        // ignore when have a ad
        if (!reset && ad != null) return;

        // Stamped before the request goes out, so a load that later fails still counts toward the
        // 1000 ms throttle.
        lastLoadTime = System.currentTimeMillis();

        f_2 adRequest = buildRequest();

        c2.a_2.b(activity, AssetDecoder.decode(config), adRequest, new c2.b_2() {
            @Override
            public final void n(l_2 loadAdError) {
                Log.d("AdmobAds", loadAdError.toString());
                // Clearing ad makes the next canShowAd call start a fresh load instead of waiting.
                ad = null;
            }

            @Override
            public final void q(Object loadedAd) {
                ad = (c2.a_2) loadedAd;
                Log.i("AdmobAds", "onAdLoaded");
            }
        });
    }

    public final boolean canShowAd() {
        if (loading) return false;
        // ignore when config is null
        if (config == null) return false;
        // limit number of ads
        if (loadCount >= 500000) return false;

        // call to admob to load a ad if needed
        if (ad != null) {
        } else {
            // Starts a load, but the caller is still refused. The ad can only be shown on a later
            // call.
            loadAd(false);
            return false;
        }

        // wait between two ads
        if ((System.currentTimeMillis() - lastDismissTime) < 60000) return false;
        // Reached only when an ad is held and 60000 ms have passed since lastDismissTime. For
        // example, a dismissal at t allows the next show at t + 60000.
        return true;

    }

    public static f_2 buildRequest() {
        f_2.a_2 builder = new f_2.a_2();
        if (ConsentManager.consentStatus == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            // Only NON_PERSONALIZED consent adds this extra. Other statuses send the request
            // without extras.
            extras.putString("npa", "1");
            builder.a(extras);
        }
        return new f_2(builder);
    }

    public static void dismissAndNotify(InterstitialManager adManager, AdManager.Listener callback, boolean fail) {
        // On failure the stamp set when the show began stays in place, so the 60-second gap still
        // runs from that moment.
        if (!fail) adManager.lastDismissTime = System.currentTimeMillis();

        // load new ad
        adManager.ad = null;
        Activity activity = adManager.activity;
        // When the activity is gone, this returns before reloading. The callback then never
        // receives onComplete.
        if (activity == null || activity.isDestroyed()) return;

        try {
            if (adManager.progressDialog != null && adManager.progressDialog.isShowing()) {
                adManager.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Passes the held-ad check because ad was just cleared, but it is still subject to the
        // 1000 ms throttle.
        adManager.loadAd(false);
        if (callback != null) {
            callback.onComplete();
        }
    }

}
