/*
 * Client-side binder proxy for the advertising-id service. Each method writes the interface token
 * into a fresh request parcel, sends it through transactAndRead with its own transaction code,
 * reads one value from the reply and recycles the reply. The request parcel is recycled inside
 * transactAndRead, so no method touches it after the call.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdService {
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // Only this request carries an extra int argument, written after the token; it is sent
        // with code 2.
        obtain.writeInt(1);
        Parcel transactAndRead = transactAndRead(obtain, 2);
        boolean result = transactAndRead.readInt() != 0;
        transactAndRead.recycle();
        return result;
    }
    public final String getAdvertisingId() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel transactAndRead = transactAndRead(obtain, 1);
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }
    public AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder);
    }
    public final boolean getOptOutStatus() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel transactAndRead = transactAndRead(obtain, 6);
        boolean result = transactAndRead.readInt() != 0;
        transactAndRead.recycle();
        return result;
    }
}
