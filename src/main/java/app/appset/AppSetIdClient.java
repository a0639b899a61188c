/*
 * Provider that pairs an AppSetApi with the process-wide AppSetIdStore. On request it chains a
 * ClientContinuation, built from this client, onto the API's pending result.
 */
package app.appset;

import android.content.Context;

import app.ads.bridge.ClientContinuation;
import app.appsetid.AppSetIdProvider;
import app.appsetid.AppSetIdResult;
import app.common.PlayServicesAvailability;
import app.tasks.PendingResult;

public final class AppSetIdClient implements AppSetIdProvider {
    public final AppSetApi api;
    public final AppSetIdStore store;
    public AppSetIdClient(Context context) {
        PlayServicesAvailability availability = PlayServicesAvailability.INSTANCE;
        api = new AppSetApi(context, availability);
        AppSetIdStore sharedStore;
        // one store per process, created on first use
        synchronized (AppSetIdStore.class) {
            if (AppSetIdStore.instance == null) {
                // getApplicationContext is used, so the shared store keeps the application context
                // rather than whichever caller's context created it first.
                AppSetIdStore.instance = new AppSetIdStore(context.getApplicationContext());
            }
            sharedStore = AppSetIdStore.instance;
        }
        this.store = sharedStore;
    }

    @Override
    public final PendingResult<AppSetIdResult> getAppSetIdInfo() {
        AppSetApi appSetApi = this.api;
        ClientContinuation continuation = new ClientContinuation(this);
        // Callers receive the result produced by then(continuation), not the raw API result.
        return appSetApi.getAppSetIdInfo().then(continuation);
    }
}
