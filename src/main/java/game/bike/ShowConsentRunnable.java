/*
 * Shows or hides the activity's consent panel: the EU consent checkbox follows the flag, the
 * waiting-ads layout is hidden either way, and the activity's layout is then updated.
 */
package game.bike;

import android.view.View;

import com.branora.motorracing.MainActivity;
import com.branora.motorracing.R;

public final class ShowConsentRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean showConsent;
    public final void run(){
        // Does nothing when the consent view is absent; it changes views, so it must run on the UI
        // thread.
        if(activity.consentView == null) return;
        if(activity.consentView != null) {

            View paEuConsent = activity.consentView.findViewById(R.id.checkbox_euconsent_setting);
            if(paEuConsent != null) paEuConsent.setVisibility(showConsent ? View.VISIBLE : View.GONE);
            View paWaitingAds = activity.consentView.findViewById(R.id.waiting_ads_layout);
            if(paWaitingAds != null) paWaitingAds.setVisibility(View.GONE);
        }
        activity.consentView.setVisibility(showConsent ? View.VISIBLE : View.GONE);
        activity.updateLayout();
    }
    public ShowConsentRunnable(final MainActivity parent, boolean showConsentSettings){
        this.activity = parent;
        this.showConsent = showConsentSettings;
    }
}
