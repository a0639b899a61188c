/*
 * Binder receiver for the AppSet id callback. It registers under the callback descriptor and, on
 * transaction 1, unpacks a Status and an optional AppSetIdParcel. It then completes the holder's
 * ResultSource with an AppSetIdResult or with an ApiStatusException built from the status.
 */
package app.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.api.ApiStatusException;
import app.appsetid.AppSetIdParcel;
import app.appsetid.AppSetIdResult;
import app.tasks.ResultSource;

import com.google.android.gms.common.api.Status;

public class AppSetIdCallbackStub extends Binder implements IInterface {

    public AppSetIdCallbackStub() {
        // Registering the descriptor makes getInterfaceDescriptor return this string, which
        // enforceInterface checks for each incoming call.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the user range are handled by Binder first
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the parcel was written for a
            // different interface token.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // The instance must be an AppSetCallbackHolder for the later cast to succeed; any other
        // subclass throws ClassCastException on transaction 1.
        AppSetIdCallbackBase callbackBase = (AppSetIdCallbackBase) this;
        // transaction 1 delivers the status and the app set id
        if (code == 1) {
            Parcelable.Creator<Status> creator = Status.CREATOR;
            int unusedValue = ParcelHelper.loaded;
            // Each parcelable is preceded by an int flag, and 0 means null with no object data
            // following, so reads must keep this order.
            int readInt = data.readInt();
            Status status = readInt == 0 ? null : creator.createFromParcel(data);
            Parcelable.Creator<AppSetIdParcel> creator2 = AppSetIdParcel.CREATOR;
            int readInt2 = data.readInt();
            AppSetIdParcel parcelInfo = readInt2 == 0 ? null : creator2.createFromParcel(data);
            AppSetCallbackHolder appSetCallbackHolder = (AppSetCallbackHolder) callbackBase;
            AppSetIdResult info;
            if (parcelInfo != null) {
               info = new AppSetIdResult(parcelInfo.id, parcelInfo.scope);
            } else {
                info = null;
            }
            boolean success;
            // Success depends only on status.a being zero or below; any positive value routes to
            // setError.
            if (status.a <= 0) success = true;
            else success = false;

            ResultSource resultSource = appSetCallbackHolder.taskSource;
            if (success) {
               // The result may be null on success when the parcel flag was 0.
               resultSource.result.setResult(info);
            } else {
                ApiStatusException exception = new ApiStatusException(status);
                resultSource.result.setError(exception);
            }
        } else {
            // Unknown codes return false, so the transaction is reported as unhandled.
            return false;
        }
        return true;
    }
}
