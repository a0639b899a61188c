// Stand-in for the Google Mobile Ads banner view: no network, draws nothing. It records the
// calls the ads manager makes, so the banner's states can be seen.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    public AdSize adSize;
    public String adUnitId;
    public AdRequest lastRequest;
    public int loadCount;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only records the request and counts calls; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        loadCount++;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
