/*
 * Client for the AppSet API that builds one shared descriptor in a static initializer and answers
 * getAppSetIdInfo with a pending result. When the availability check passes, it builds an ApiCall
 * that carries the AppSet feature and method key 27601 and hands it to the base class execute.
 * Otherwise it returns an already failed result.
 */
package app.appset;

import android.content.Context;

import app.api.ApiClientBase;
import app.api.ApiDescriptor;
import app.api.ApiStatusException;
import app.apicall.ApiCall;
import app.apicall.BuiltApiCall;
import app.appsetid.AppSetFeatures;
import app.appsetid.AppSetIdProvider;
import app.appsetid.AppSetIdResult;
import app.common.ApiFeature;
import app.common.PlayServicesAvailability;
import app.tasks.PendingResult;
import app.tasks.Results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.v81;

public final class AppSetApi extends ApiClientBase<ApiDescriptor.Options.NoOptions> implements AppSetIdProvider {
    /**
     * Shared by every instance and passed to the base constructor; assigned once, in the static
     * block below, from the name, the client builder and a fresh key.
     */
    public static final ApiDescriptor<ApiDescriptor.Options.NoOptions> API;

    static {
        ApiDescriptor.ClientKey clientKey = new ApiDescriptor.ClientKey<>();
        AppSetClientBuilder builder = new AppSetClientBuilder();
        API = new ApiDescriptor<>("AppSet.API", builder, clientKey);
    }

    public final Context context;
    public final PlayServicesAvailability availability;

    public AppSetApi(Context context, PlayServicesAvailability availability) {
        // The super call must come first, so the two fields are set after base setup; they are
        // read only by getAppSetIdInfo.
        super(context, API, ApiDescriptor.Options.NONE, ApiClientBase.Settings.DEFAULT);

        this.context = context;
        this.availability = availability;
    }

    @Override
    public final PendingResult<AppSetIdResult> getAppSetIdInfo() {
        // call the service only when Play services is available at this version
        if (availability.checkAvailability(context, 212800000) == 0) {
            ApiCall.Builder builder = new ApiCall.Builder<>();
            ApiFeature[] features = new ApiFeature[]{AppSetFeatures.FEATURE};
            builder.call = new v81(14, this);
            // The method key and the last BuiltApiCall argument carry the same 27601 value.
            builder.methodKey = 27601;
            return execute(0, new BuiltApiCall(builder, features, false, 27601));
        }
        // otherwise fail with status code 17
        return Results.failed(new ApiStatusException(new Status(17, null, null, null)));
    }
}
