/*
 * Runnable that stores four untyped objects plus a mode, and whose run() casts those objects to
 * the types of one of two branches and makes one delegated call. Mode 0 loads an interstitial from
 * a context, an ad unit id string, an AdLoadRequest and an AdBaseFragment. Every other mode
 * unpacks a Pair and forwards its parts with the request and callback.
 */
package app.ads2;

import android.content.Context;
import android.util.Pair;

import app.adload.AdLoadRequest;

import com.google.android.gms.internal.ads.bt2;
import com.google.android.gms.internal.ads.dy;
import com.google.android.gms.internal.ads.et2;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.ws2;
import com.google.android.gms.internal.ads.ym2;

public final class AdLoadTask implements Runnable {
    public final int mode;
    public final Object context;
    public final Object payload;
    public final Object request;
    public final Object callback;

    /**
     * Mode comes last in the argument list, and any value other than 0 selects the default branch.
     */
    public AdLoadTask(Object context, Object payload, Object request, Object callback, int mode) {
        this.mode = mode;
        this.context = context;
        this.payload = payload;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int i = this.mode;
        Object callback = this.callback;
        Object request = this.request;
        Object payload = this.payload;
        Object context = this.context;
        // The objects must match the casts of whichever branch runs, or run() throws
        // ClassCastException on the executing thread.
        switch (i) {
            case 0:
                // load an interstitial ad and report a load failure instead of crashing
                Context context2 = (Context) context;
                String adUnitId = (String) payload;
                AdLoadRequest request2 = (AdLoadRequest) request;
                AdBaseFragment baseFragment = (AdBaseFragment) callback;
                try {
                    new dy(context2, adUnitId).f(request2.internalRequest, baseFragment);
                } catch (IllegalStateException e) {
                    s30.a(context2).b("InterstitialAd.load", e);
                }
                return;
            default:
                // The first element of the Pair must be an Integer; the second is cast alongside
                // the request and callback objects.
                Pair pair = (Pair) payload;
                ((ym2) context).b.h.N((Integer) pair.first, (et2) pair.second, (ws2) request, (bt2) callback);
                return;
        }
    }
}
