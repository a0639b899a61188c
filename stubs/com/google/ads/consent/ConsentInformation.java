// Stand-in for the Consent SDK's service: no network. The status is kept in the app's preferences;
// a device that never chose is taken to be outside the EEA, where ads are personalised.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Returns a new instance on every call, unlike the SDK's single shared instance.
        return new ConsentInformation(context.getApplicationContext());
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.PERSONALIZED.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("status", status.name()).apply();
    }

    public void requestConsentInfoUpdate(final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds; the SDK can call onFailedToUpdateConsentInfo instead.
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }
}
