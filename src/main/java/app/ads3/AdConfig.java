/*
 * Holds the fixed banner size the interstitial manager applies to its banner view.
 */
package app.ads3;

import com.google.android.gms.ads.AdSize;

public final class AdConfig {
    public static final AdSize status = AdSize.BANNER;
}
