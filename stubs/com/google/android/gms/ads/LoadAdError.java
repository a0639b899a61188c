// Stand-in for the Google Mobile Ads load error.
package com.google.android.gms.ads;

public final class LoadAdError {
    public final String message;

    /**
     * Carries only a message; the real error also has a code and a domain.
     */
    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
