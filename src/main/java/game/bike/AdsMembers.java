// The ads members once mixed into LevelManager and GameUtils, kept word for word. They need the
// decompiled Play-services SDK, which is not in the build: this file stays out of it.
package game.bike;

import com.google.android.gms.internal.ads.ad1;
import com.google.android.gms.internal.ads.ar2;
import com.google.android.gms.internal.ads.eu2;
import com.google.android.gms.internal.ads.fw;
import com.google.android.gms.internal.ads.kj0;
import com.google.android.gms.internal.ads.qf0;
import com.google.android.gms.internal.ads.sp0;
import com.google.android.gms.internal.ads.yj;
import com.google.android.gms.internal.ads.zq2;
import java.util.LinkedHashSet;
import execution.Callback;
import factory.ObjectFactory;
import support.Checks;
import android.os.Parcel;
import remote.RemoteHandle;

public class AdsMembers implements ar2, ad1, ObjectFactory {
    public static final yj ADS_SUPPLIER = new yj(1);
    public static final qf0 ADS_FACTORY = new qf0(2);
    public static final kj0 ADS_CONVERTER = new kj0(2);
    public static final fw ADS_PROVIDER = new fw(6);
    public static final sp0 NO_DECISION = new sp0("NO_DECISION", 1);
    /**
     * Each call returns a new, empty set.
     */
    @Override
    public Object create() {
        // The LinkedHashSet keeps elements in insertion order.
        return new LinkedHashSet<>();
    }

    @Override
    public void e(Object obj) {
        eu2 eu2Var = (eu2) obj;
        zq2 zq2Var = eu2Var.b;
    }

    /**
     * Hands the check to Checks.requireParam with the label "frame" and adds nothing of its own.
     */
    public static final void requireFrame(Callback frame) {
        Checks.requireParam(frame, "frame");
    }

    /**
     * The parcel is recycled here, so the caller must not read from it afterwards.
     */
    public static RemoteHandle readBinderInterface(Parcel parcel) {
        // The binder is read from the parcel's current position and wrapped as RemoteHandle before
        // the parcel is recycled, because a recycled parcel returns to Android's pool and must not
        // be read.
        RemoteHandle adapter = RemoteHandle.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return adapter;
    }
}
