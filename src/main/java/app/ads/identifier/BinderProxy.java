/*
 * Base for binder proxies: holds the remote IBinder and runs synchronous transactions whose reply
 * the caller reads and must recycle.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    public final IBinder binder;
    public BinderProxy(IBinder iBinder) {
        this.binder = iBinder;
    }
    public final IBinder asBinder() {
        return this.binder;
    }
    public final Parcel transactAndRead(Parcel parcel, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            // Rethrows any exception the remote side wrote into the reply; the finally block
            // recycles the request parcel in every case.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
