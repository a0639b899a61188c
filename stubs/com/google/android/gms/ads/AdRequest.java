// Stand-in for the Google Mobile Ads request: it only carries the extras bundle.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    public final Bundle extras;

    public AdRequest(Builder builder) {
        this.extras = builder.extras;
    }

    public static final class Builder {
        public Bundle extras = new Bundle();

        /**
         * Merges everything into one bundle; the SDK's method also takes an adapter class.
         */
        public Builder addNetworkExtrasBundle(Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }
    }
}
