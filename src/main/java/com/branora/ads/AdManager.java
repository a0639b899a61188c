/*
 * Abstract base that keeps the host activity and the two ad ids in public fields for subclasses.
 * The setters decide which id goes into which field.
 */
package com.branora.ads;

import android.app.Activity;

/**
 * The ad ids and the activity shared by the ads managers. The ids stay encoded until a request is
 * made.
 */
public abstract class AdManager {
    public Activity activity;
    /** The interstitial's ad id. */
    public String config;
    /** The banner's ad id. */
    public String bannerId;

    public interface Listener {
        void onComplete();
    }

    public final void setPrimaryAdId(String adId) {
        // The primary id is the banner's.
        this.bannerId = adId;
    }

    public final void setSecondaryAdId(String adId) {
        // The secondary id goes into config, the interstitial's field.
        this.config = adId;
    }
}
