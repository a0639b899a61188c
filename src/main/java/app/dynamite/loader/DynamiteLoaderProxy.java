/*
 * Client-side Binder proxy for the IDynamiteLoader interface. Each method writes the wrapper
 * binder, the module name and its extra arguments into a data parcel in a fixed order, sends it
 * with a transaction code, and reads a binder interface back from the reply. The write order and
 * the codes must match what the remote side reads, or the call decodes the wrong values.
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

public final class DynamiteLoaderProxy extends BinderProxyBase {
    public DynamiteLoaderProxy(IBinder binder) {
        // This descriptor is the interface token the remote side checks, so it must match exactly.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }

    /**
     * Transaction 7, with arguments written in the order wrapper, name, flag, long.
     */
    public final RemoteWrapper loadModuleTimed(LocalWrapper wrapper, String name, boolean flag, long value) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        // The boolean goes over the wire as an int: 1 for true, 0 for false.
        parcel.writeInt(flag ? 1 : 0);
        parcel.writeLong(value);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 7));
    }

    /**
     * Transaction 2, with arguments written in the order wrapper, name, int version.
     */
    public final RemoteWrapper loadModuleVersion(LocalWrapper wrapper, String name, int version) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        parcel.writeInt(version);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 2));
    }

    /**
     * Transaction 8, which adds a second binder after the version.
     */
    public final RemoteWrapper loadWithFallback(LocalWrapper wrapper, String name, int version, LocalWrapper fallback) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        parcel.writeInt(version);
        ParcelCodec.writeBinder(parcel, fallback);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 8));
    }

    /**
     * Transaction 4, with the same layout as loadModuleVersion but a different code.
     */
    public final RemoteWrapper loadModule(LocalWrapper wrapper, String name, int version) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeBinder(parcel, wrapper);
        parcel.writeString(name);
        parcel.writeInt(version);
        return GameUtils.readBinderInterface(transactAndRead(parcel, 4));
    }
}
