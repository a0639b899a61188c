/*
 * Called only after the consent service answers successfully, never after a failed request.
 */
package com.branora.ads;

/**
 * Told when a consent status request has been answered.
 */
public interface ConsentListener {
    void onConsentUpdated();
}
