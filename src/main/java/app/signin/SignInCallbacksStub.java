/*
 * Receives Google Play services sign-in callbacks over Binder and unpacks each call's arguments
 * from the request parcel. onTransact checks the interface token and reads the parcelables for
 * each known transaction code. For code 8 it hands the SignInRequest to the client's handler, so
 * the request is processed on that handler's thread rather than on the binder thread that
 * delivered the call. Every recognised code is answered with an empty success reply. The casts
 * succeed only when the runtime object is also a SignInCallbacks and, for code 8, a
 * SignInClientImpl.
 */
package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import app.ads.bridge.PostTask;
import signin.AuthRequest;
import signin.SignInCallbacks;
import signin.SignInRequest;
import signin.SignInResponse;
import common.ConnectionInfo;
import client.SignInClientImpl;

public class SignInCallbacksStub extends Binder implements IInterface {
   public SignInCallbacksStub() {
      // Registering the descriptor lets queryLocalInterface return this object to same-process
      // callers, and makes getInterfaceDescriptor return the token that onTransact checks.
      this.attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
   }

   @Override
   public final boolean onTransact(int fromPlatformCode, Parcel msgRequest, Parcel msgResponse, int flags) throws RemoteException {
      // codes above the user transaction range are handled by Binder itself
      if(fromPlatformCode > 16777215) {
         // If Binder does not handle a system code, execution falls through to the switch, where
         // no case matches and false is returned.
         if(super.onTransact(fromPlatformCode, msgRequest, msgResponse, flags)) {
            return true;
         }
      } else {
         // Throws SecurityException for a parcel whose leading interface token differs from this
         // descriptor, before any argument is read.
         msgRequest.enforceInterface(this.getInterfaceDescriptor());
      }

      SignInCallbacks callback = (SignInCallbacks)this;
      switch(fromPlatformCode) {
         case 3:
            // Arguments must be read in the order the caller wrote them; here the ConnectionInfo
            // comes before the SignInResponse.
            ConnectionInfo con = ParcelHelper.readParcelable(msgRequest, ConnectionInfo.CREATOR);
            SignInResponse response = ParcelHelper.readParcelable(msgRequest, SignInResponse.CREATOR);
            break;
         case 4:
         case 6:
            Status status = ParcelHelper.readParcelable(msgRequest, Status.CREATOR);
            break;
         case 7:
            Status st = ParcelHelper.readParcelable(msgRequest, Status.CREATOR);
            GoogleSignInAccount account = ParcelHelper.readParcelable(msgRequest, GoogleSignInAccount.CREATOR);
            break;
         case 8:
            SignInRequest signInRequest = ParcelHelper.readParcelable(msgRequest, SignInRequest.CREATOR);
            SignInClientImpl client = (SignInClientImpl)callback;
            client.handler.post(new PostTask(client, signInRequest, 2));
            break;
         case 9:
            AuthRequest authRequest = ParcelHelper.readParcelable(msgRequest, AuthRequest.CREATOR);
            break;
         default:
            return false;
      }

      // Writing the no-exception header lets the calling proxy's readException return normally
      // instead of throwing.
      msgResponse.writeNoException();
      return true;
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }
}
