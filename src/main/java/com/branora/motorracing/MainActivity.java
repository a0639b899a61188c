/*
 * Hosts a libGDX racing game inside an Android activity that also carries a banner ad and a
 * consent panel. onCreate stacks three views in a RelativeLayout: the game view, an inflated
 * consent panel pinned to the bottom and hidden, and the ad view pinned to the top. It then shows
 * the consent form and requests the consent status. The AdCallbacks methods the game calls post
 * runnables to the UI thread. The static instance and adsShowing fields let static code reach the
 * live activity, and lifecycle hooks forward pause, resume and destroy to the ad manager.
 */
package com.branora.motorracing;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import app.ads3.InterstitialManager;
import com.branora.ads.ConsentManager;
import com.branora.ads.ConsentListener;
import com.branora.platform.AdCallbacks;
import game.bike.RunAfterDelayRunnable;
import game.bike.HideAdsRunnable;
import game.bike.RacerGame;
import game.bike.ShowConsentRunnable;

public class MainActivity extends AndroidApplication implements AdCallbacks {

    public ConsentListener consentListener = new MainConsentListener(this);
    public InterstitialManager adManager;
    public View consentView;
    /**
     * Set in onCreate and cleared in onDestroy; setWaitingAds checks it for null before touching
     * any view.
     */
    static MainActivity instance;
    /**
     * Holds the last value passed to setWaitingAds; it is reset to false on both create and
     * destroy.
     */
    public static boolean adsShowing = false;
    private int versionCode;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Statics outlive a destroyed activity while the process stays alive, so they are reset
        // before this activity uses them.
        instance = this;
        adsShowing = false;
        ConsentManager.reset();
        // Android requires requestWindowFeature before setContentView, which is called further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        adManager = new InterstitialManager();
        adManager.setPrimaryAdId("b1vTbcyWocy0bI/ZnZf3nZC2mZG4lgz0nZz3oZjWnZz3nZz/mZG=");
        adManager.setSecondaryAdId("b1vTbcyWocy0bI/ZnZf3nZC2mZG4lgz0nZz3oZvYnZK3lwCYmZz=");
        // Both ad IDs are set before initialize, and the ad view is read only after it.
        adManager.initialize(this);
        AdView adView = adManager.getAdView();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = true;
        config.useCompass = false;
        // The game receives this activity so that it can call back into the AdCallbacks methods
        // below.
        View gameView = initializeForView(new RacerGame(getPackageName(),
                this), config);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout layout = new RelativeLayout(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        consentView = inflater.inflate(R.layout.main,
                null);
        // The order of the addView calls sets the stacking: the game is at the back, the consent
        // panel above it and the ad view on top.
        layout.addView(gameView);
        if (consentView != null) {
            RelativeLayout.LayoutParams consentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            consentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            consentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.addView(consentView, consentParams);
            // The panel starts hidden; setWaitingAds is what makes it visible.
            consentView.setVisibility(View.GONE);
        }
        layout.addView(adView, adParams);
        setContentView(layout);
        // We are already on the UI thread here, so the posted runnable runs at once instead of
        // being queued.
        showConsentForm();
        try {
            versionCode =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, getVersionCode reports 0.
            versionCode = 0;
        }
        ConsentManager.requestStatus(this, consentListener);
    }

    /**
     * Picks the checkbox state from the consent status. While a request is pending or the status
     * is UNKNOWN, the box is disabled and hidden. PERSONALIZED shows it checked with the
     * relevant-ads text. Any other status also shows it checked, but with the less-relevant text.
     * The change listener is attached only in the visible cases.
     */
    final void setupConsentCheckbox() {
        View consentCheck = findViewById(R.id.checkbox_euconsent_setting);
        if (consentCheck != null) {
            CheckBox consentCB = (CheckBox) consentCheck;
            if (ConsentManager.pending || ConsentManager.getStatus() == ConsentStatus.UNKNOWN) {
                consentCB.setEnabled(false);
                consentCB.setVisibility(View.GONE);
            } else {
                if (ConsentManager.getStatus() ==
                        ConsentStatus.PERSONALIZED) {
                    consentCB.setEnabled(true);
                    consentCB.setChecked(true);
                    consentCB.setVisibility(View.VISIBLE);
                    consentCB.setText(R.string.euconsent_see_relevant_ads);
                } else {
                    consentCB.setEnabled(true);
                    consentCB.setChecked(true);
                    consentCB.setVisibility(View.VISIBLE);
                    consentCB.setText(R.string.euconsent_see_less_relevant_ads);
                }
                consentCB.setOnCheckedChangeListener(new ConsentCheckedListener(this));
            }
        }
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            // The ad manager is paused before super.onPause so that ads stop while the activity is
            // still active.
            adManager.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adManager != null) {
            adManager.resume(this);
        }
        super.onResume();
        // The refresh runs after super.onResume, so ads reload only once the activity is resumed.
        if (adManager != null) {
            adManager.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy(this);
        }
        // Nulling the manager makes the null checks in later lifecycle callbacks skip it.
        adManager = null;
        instance = null;
        adsShowing = false;
        super.onDestroy();
    }

    @Override
    public final int getVersionCode() {
        return versionCode;
    }

    @Override
    public final void runAfterDelay(boolean isBanner, boolean showPopup, Runnable r,
                                    long delay) {
        try {
            // Hands the delayed work to RunAfterDelayRunnable on the UI thread, together with the
            // banner and popup flags.
            runOnUiThread(new RunAfterDelayRunnable(this, r, showPopup, isBanner, delay));
        } catch (Exception e) {
        }
    }

    @Override
    public final void showConsentForm() {
        try {
            runOnUiThread(new ShowConsentFormRunnable(this));
        } catch (Exception e) {
        }
    }

    /**
     * The visible flag controls only the checkbox; the waiting-ads layout is hidden in both cases.
     */
    final void setConsentVisible(boolean visible) {
        if (consentView != null) {
            View consentCheck = consentView.findViewById(R.id.checkbox_euconsent_setting);
            if (consentCheck != null) {
                consentCheck.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            View waitingAdsLayout = consentView.findViewById(R.id.waiting_ads_layout);
            if (waitingAdsLayout != null) {
                waitingAdsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lays the window out again after the settings panel was shown or hidden.
     */
    public final void updateLayout() {
        if (consentView != null) {
            consentView.requestLayout();
        }
    }

    /**
     * For example, setWaitingAds(true) records adsShowing as true and shows both the waiting
     * layout and the whole panel, while false hides both. Nothing happens, not even the flag
     * update, when no activity or panel exists.
     */
    public static void setWaitingAds(boolean waiting) {
        if (instance != null && instance.consentView != null) {
            adsShowing = waiting;
            View waitingAdsLayout = instance.consentView.findViewById(R.id.waiting_ads_layout);
            if (waitingAdsLayout != null) {
                waitingAdsLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);
            }
            instance.consentView.setVisibility(waiting ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setAdsEnabled(boolean enabled) {
        try {
            // Passes the enabled flag to ShowConsentRunnable on the UI thread.
            runOnUiThread(new ShowConsentRunnable(this, enabled));
        } catch (Exception e) {
        }
    }

    @Override
    public final void refreshAds() {
        try {
            // The refresh runs through RefreshAdsRunnable on the UI thread, because view changes
            // must happen there.
            runOnUiThread(new RefreshAdsRunnable(this));
        } catch (Exception e) {
        }
    }

    @Override
    public final void hideAds() {
        try {
            // Hiding also goes through the UI thread, because the game may call this from its
            // render thread.
            runOnUiThread(new HideAdsRunnable(this));
        } catch (Exception e) {
        }
    }
}
