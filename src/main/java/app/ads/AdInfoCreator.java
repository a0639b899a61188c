package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class AdInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(final Parcel parcel){
        int writePosition = ParcelReader.readHeader(parcel);
        String idString = null;
        boolean isOptedOut = false;
        int taId = 0;
        int taSurfaced = 0;
        boolean isLat = false;
        while (parcel.dataPosition() < writePosition){
            int readId = parcel.readInt();
            switch ((char) readId){
                case '\u0002' :
                    idString = ParcelReader.readString(parcel, readId);
                    break;
                case '\u0003' :
                    taId = ParcelReader.readInt(parcel, readId);
                    break;
                case '\u0004' :
                    taSurfaced = ParcelReader.readInt(parcel, readId);
                    break;
                case '\u0005' :
                    isLat = ParcelReader.readBoolean(parcel, readId);
                    break;
                case '\u0006' :
                    isOptedOut = ParcelReader.readBoolean(parcel, readId);
                    break;
                default:
                    ParcelReader.skipField(parcel, readId);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, writePosition);
        return new AdInfoParcel(idString, taId, taSurfaced, isLat, isOptedOut);
    }
    public final Object[] newArray(final int length){
        return new AdInfoParcel[length];
    }
}
