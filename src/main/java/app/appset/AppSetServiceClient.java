/*
 * Service client for the AppSet binder service. It passes fixed settings to ServiceClientBase and,
 * through overrides, supplies the interface descriptor, start action, minimum version, feature
 * list and enabled flag. createInterface wraps the service binder in a Bone, reusing a local
 * instance when one is registered.
 */
package app.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.apicall.ConnectionFailedListener;
import app.apicall.ConnectionListener;
import app.appsetid.AppSetFeatures;
import app.common.ApiFeature;
import app.gmsclient.ClientConfig;
import app.gmsclient.ServiceClientBase;

public final class AppSetServiceClient extends ServiceClientBase {
    public AppSetServiceClient(Context context, Looper looper, ClientConfig clientConfig, ConnectionListener connectionListener, ConnectionFailedListener failedListener) {
        super(context, looper, 300, clientConfig, connectionListener, failedListener);
    }

    @Override
    public final int getMinVersion() {
        // Same value that AppSetApi checks before issuing its call.
        return 212800000;
    }

    @Override
    public final IInterface createInterface(IBinder iBinder) {
        IInterface queryLocalInterface;
        // A null binder yields a null interface instead of a wrapper.
        if (iBinder == null) {
            return null;
        }
        // reuse the local interface when the service runs in this process
        queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // The queried descriptor must equal getDescriptor; a local match is returned as is.
        if (queryLocalInterface instanceof Bone) {
            return (Bone) queryLocalInterface;
        }
        // Any other binder, including a remote one, gets a new Bone wrapper.
        return new Bone(iBinder);
    }

    @Override
    public final String getDescriptor() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean isFlagEnabled() {
        // Always true; this client has no flag-dependent path.
        return true;
    }

    @Override
    public final ApiFeature[] getFeatures() {
        return AppSetFeatures.ALL;
    }
}
