/*
 * Keeps the ad consent status in static fields shared by the whole app and changes it through at
 * most one consent SDK request at a time. requestStatus raises pending, and either SDK callback
 * lowers it again. Only the success callback stores the new status and notifies the listener.
 * reset returns both fields to their starting values.
 */
package com.branora.ads;

import android.app.Activity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The EU consent status for ad requests, unknown until the consent service answers.
 */
public final class ConsentManager {
    public static ConsentStatus status = ConsentStatus.UNKNOWN;
    /** True while a status request is waiting for its answer. */
    public static boolean pending = false;

    public static ConsentStatus getStatus() {
        return status;
    }

    public static void reset() {
        status = ConsentStatus.UNKNOWN;
        pending = false;
    }

    /**
     * Asks the consent service for the status; a request already waiting is not repeated.
     */
    public static void requestStatus(Activity activity, final ConsentListener listener) {
        if (pending) {
            return;
        }
        // Raised before the request is sent, so a call made before the answer arrives returns
        // early.
        pending = true;
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Cleared before the listener runs, so a listener may ask again straight away.
                pending = false;
                status = consentStatus;
                if (listener != null) {
                    listener.onConsentUpdated();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                // On failure the status keeps its old value and no listener is told, but a later
                // call can try again.
                pending = false;
            }
        });
    }
}
