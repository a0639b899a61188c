/*
 * Client-side Binder proxy for IDynamiteLoaderV2. Each method writes the wrapper binder, the
 * module name, the version and a fallback binder, then transacts and reads a binder interface from
 * the reply.
 */
package app.dynamite.loader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import game.bike.GameUtils;
import ipc.BinderProxyBase;
import ipc.ParcelCodec;
import wrapper.LocalWrapper;
import wrapper.RemoteWrapper;

public final class DynamiteLoaderV2Proxy extends BinderProxyBase {
    public DynamiteLoaderV2Proxy(IBinder binder) {
        // Interface token checked by the remote side.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    /**
     * Transaction 2, with the same parcel layout as loadWithFallbackV2.
     */
    public final RemoteWrapper loadVersionV2(LocalWrapper wrapper, String name, int version, LocalWrapper fallback) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        parcel.writeInt(version);
        ParcelCodec.writeBinder(parcel, fallback);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 2));
    }

    /**
     * Transaction 3, the only difference from loadVersionV2 being the code.
     */
    public final RemoteWrapper loadWithFallbackV2(LocalWrapper wrapper, String name, int version, LocalWrapper fallback) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        parcel.writeInt(version);
        ParcelCodec.writeBinder(parcel, fallback);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 3));
    }
}
