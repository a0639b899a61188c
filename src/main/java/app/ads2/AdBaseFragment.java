/*
 * Empty abstract base; AdLoadTask passes instances as the interstitial load callback.
 */
package app.ads2;

import androidx.fragment.app.f_2;

public abstract class AdBaseFragment extends f_2 {
}
