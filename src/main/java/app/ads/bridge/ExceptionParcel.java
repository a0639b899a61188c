/*
 * Carries an error message and integer code across a Parcel. fromThrowable maps a Throwable
 * through mk1.a and prefers the throwable's own message. writeToParcel writes the two values as
 * fields 1 and 2 inside a header.
 */
package app.ads.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.mk1;

import adsclient.ErrorInfo;
import game.bike.LevelManager;
import game.bike.ParcelWriter;
import parcelable.BaseParcelable;

public final class ExceptionParcel extends BaseParcelable {
    /**
     * Android uses this creator to rebuild instances, so its read side must expect field ids 1 and
     * 2.
     */
    public static final Parcelable.Creator<ExceptionParcel> CREATOR = new ExceptionParcelCreator();
    public final int errorCode;
    public final String message;

    public ExceptionParcel(String message, int errorCode) {
        // A null message is stored as "", so message is never null.
        this.message = message == null ? "" : message;
        this.errorCode = errorCode;
    }

    public static ExceptionParcel fromThrowable(Throwable throwable) {
        ErrorInfo errorInfo = mk1.a(throwable);
        String message = throwable.getMessage();
        // Falls back to the mapped ErrorInfo message when LevelManager.isEmptyString reports the
        // throwable's message as empty.
        if (LevelManager.isEmptyString(message)) {
            message = errorInfo.message;
        }
        return new ExceptionParcel(message, errorInfo.code);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned here is passed to finishHeader, so every field has to be written
        // between these two calls.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.message);
        ParcelWriter.writeInt(parcel, 2, this.errorCode);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
