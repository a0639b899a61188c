/*
 * Binder interface for reading the advertising id, limited-ad-tracking state and opt-out status
 * remotely.
 */
package app.ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    boolean isAdTrackingLimited() throws RemoteException;

    String getAdvertisingId() throws RemoteException;

    boolean getOptOutStatus() throws RemoteException;
}
