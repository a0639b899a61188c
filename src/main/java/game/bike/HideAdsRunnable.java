/*
 * Hides the banner view held by the activity's ads manager when run. Both are read at run time,
 * not at construction, so a manager or view created later is still found.
 */
package game.bike;

import android.view.View;

import com.branora.motorracing.MainActivity;

import app.ads3.InterstitialManager;

public final class HideAdsRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * Hides the ad container. GONE also removes it from layout. Nothing happens if the ads manager
     * or the view is missing.
     */
    public final void run(){
        InterstitialManager ads = this.activity.adManager;
        if(ads != null) {
            View adContainer = ads.adView;
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }
    public HideAdsRunnable(final MainActivity parent){
        this.activity = parent;
    }
}
