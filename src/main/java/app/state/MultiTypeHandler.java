/*
 * Packs several unrelated roles into one class. kind picks the branch in e(Object), and payload
 * holds the object each method casts, so a method works only on an instance built with the
 * matching payload type. The constructors make a pc from a Handler, a LinkedHashMap sized for an
 * expected count, an fr1, a HashMap or a main-looper Handler, or they store any given object. The
 * methods serve as a keyed AtomicReference store, a media_type reader, a provider map, a state
 * step on s01, an ID3 tag reader and a poster of qc runnables.
 */
package app.state;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.internal.ads.a60;
import com.google.android.gms.internal.ads.am2;
import com.google.android.gms.internal.ads.az;
import com.google.android.gms.internal.ads.b11;
import com.google.android.gms.internal.ads.bi1;
import com.google.android.gms.internal.ads.c5_2;
import com.google.android.gms.internal.ads.d5_2;
import com.google.android.gms.internal.ads.d90;
import com.google.android.gms.internal.ads.dk;
import com.google.android.gms.internal.ads.dn2;
import com.google.android.gms.internal.ads.dp0;
import com.google.android.gms.internal.ads.e5;
import com.google.android.gms.internal.ads.ed;
import com.google.android.gms.internal.ads.ei1;
import com.google.android.gms.internal.ads.f11;
import com.google.android.gms.internal.ads.f50;
import com.google.android.gms.internal.ads.fr1;
import com.google.android.gms.internal.ads.gi1;
import com.google.android.gms.internal.ads.h50;
import com.google.android.gms.internal.ads.hd;
import com.google.android.gms.internal.ads.il1;
import com.google.android.gms.internal.ads.jq;
import com.google.android.gms.internal.ads.ko0;
import com.google.android.gms.internal.ads.l60;
import com.google.android.gms.internal.ads.nz1;
import com.google.android.gms.internal.ads.o1_2;
import com.google.android.gms.internal.ads.o91;
import com.google.android.gms.internal.ads.pc;
import com.google.android.gms.internal.ads.qc;
import com.google.android.gms.internal.ads.qq0;
import com.google.android.gms.internal.ads.r80;
import com.google.android.gms.internal.ads.rn2;
import com.google.android.gms.internal.ads.s01;
import com.google.android.gms.internal.ads.s40;
import com.google.android.gms.internal.ads.sj2;
import com.google.android.gms.internal.ads.sn2;
import com.google.android.gms.internal.ads.u80;
import com.google.android.gms.internal.ads.w80;
import com.google.android.gms.internal.ads.wg0;
import com.google.android.gms.internal.ads.x40;
import com.google.android.gms.internal.ads.zc;

import java.io.EOFException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import x1.o2_2;

public class MultiTypeHandler implements w80, d2.b_2, ko0, f11, w1.f_2, ei1, gi1 {
    public final Object payload;
    public final int kind;

    public MultiTypeHandler(Handler handler) {
        kind = 2;
        payload = new pc(handler);
    }

    /**
     * Sizes the map so that capacity entries fit under the default 0.75 load factor: 12 gives 12 /
     * 0.75 + 1 = 17, 2 gives 3, and anything at or above 1 << 30 gives Integer.MAX_VALUE. A
     * capacity below -1 yields a negative size, which LinkedHashMap rejects with
     * IllegalArgumentException.
     */
    public MultiTypeHandler(int capacity) {
        this.kind = 11;
        int initialCapacity;
        if (capacity < 3) {
            initialCapacity = capacity + 1;
        } else {
            // Наименьшее целое число, большее чем capacity / 0.75, но не больше 1 << 30
            initialCapacity = capacity < 1 << 30 ? (int) ((float) capacity / 0.75f + 1.0f) : Integer.MAX_VALUE;
        }
        payload = new LinkedHashMap<>(initialCapacity);
    }


    public MultiTypeHandler(rn2 state) {
        kind = 13;
        this.payload = state;
    }

    public MultiTypeHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The third argument is not stored, so this form acts like the two-argument constructor.
     */
    public MultiTypeHandler(int kind, Object payload, int ignored) {
        this.kind = kind;
        this.payload = payload;
    }

    public MultiTypeHandler(int kind, int inline) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.kind = kind;
        switch (kind) {
            case 1:
                // parseId3 casts payload to fr1, so an instance meant for it is built here or is
                // given an fr1 directly.
                payload = new fr1(10);
                break;
            case 3:
                payload = new HashMap<>();
                break;
            default:
                Handler handler;
                Looper mainLooper = Looper.getMainLooper();
                // API 28 and later use Handler.createAsync. Older releases reach the (Looper,
                // Callback, boolean) constructor by reflection with true as the last argument, and
                // fall back to a plain main-looper Handler when it cannot be invoked.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = Handler.createAsync(mainLooper);
                } else {
                    try {
                        Constructor<Handler> ctor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
                        handler = ctor.newInstance(mainLooper, null, true);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the constructor is unwrapped: unchecked
                        // exceptions and Errors are rethrown as they are, and checked ones are
                        // wrapped in RuntimeException.
                        Throwable ite = e.getCause();
                        if (ite instanceof RuntimeException) {
                            throw (RuntimeException) ite;
                        } else if (ite instanceof Error) {
                            throw (Error) ite;
                        } else {
                            throw new RuntimeException(ite);
                        }
                    }
                }
                payload = handler;
        }
    }

    /**
     * Lookup and insertion share the instance lock, so concurrent callers with the same key get
     * the same AtomicReference. payload must be a Map, such as the one built for kind 3 or 11.
     */
    public final AtomicReference getOrCreateReference(String key) {
        synchronized (this) {
            if (!((Map) payload).containsKey(key)) {
                AtomicReference value = new AtomicReference<>();
                ((Map) payload).put(key, value);
            }
            return (AtomicReference) ((Map) payload).get(key);
        }
    }

    /**
     * Maps media_type 0 to 2 and 1 to 1; anything else, including a missing key read as -1, maps
     * to 3.
     */
    public final int getMediaType() {
        int mediaType = ((JSONObject) payload).optInt("media_type", -1);
        if (mediaType != 0) {
            return mediaType != 1 ? 3 : 1;
        }
        return 2;
    }

    /**
     * A null provider is rejected before the map is touched. payload must be a LinkedHashMap, and
     * a repeated key replaces the earlier provider.
     */
    public final void putProvider(Object key, sj2 provider) {
        if (provider == null) {
            throw new NullPointerException("provider");
        }
        LinkedHashMap map = (LinkedHashMap) payload;
        map.put(key, provider);
    }


    /**
     * Under the lock on header.b, a state of 1 or 2 returns the future header.a, and any other
     * state returns a new nz1 wrapping b11(2).
     */
    @Override
    public final m3.a_2 j(x40 request) {
        m3.a_2 future;

        s01 header = (s01) payload;
        synchronized (header.b) {
            int state = header.h;
            if (state == 1 || state == 2) {
                // The c flag makes this setup run once: it sets the state to 2, records the
                // request, calls f.p() and passes a dk(7, header) with r80.f to a.d. A later call
                // in state 2 just returns header.a.
                if (!header.c) {
                    header.h = 2;
                    header.c = true;
                    header.e = request;
                    header.f.p();
                    header.a.d(new dk(7, header), r80.f);
                }
                future = header.a;
            } else {
                future = new nz1(new b11(2));
            }
        }
        return future;
    }

    @Override
    public final void a_5() {
        ((u80) payload).b(new az("Cannot get Javascript Engine"));
    }

    @Override
    public final void b(View view) {
    }

    /**
     * Calls r().a() on the qq0 payload, then calls g0 with a jq(13) while holding the lock on the
     * dp0 that s() returns.
     */
    @Override
    public final void c() {
        s40 header = (qq0) payload;
        header.r().a();
        dp0 s = header.s();
        synchronized (s) {
            s.g0(new jq(13));
        }
    }

    @Override
    public final void d() {
        ((qq0) payload).p().X();
    }

    /**
     * kind decides how o is used: 6 hands the o2_2 payload to o91.m, 9 builds an l60 from the
     * payload's a and b for a60.z2, and 12 passes dn2's e to wg0.Q.
     */
    @Override
    public final void e(Object o) {
        switch (kind) {
            case 6:
                ((o91) o).m((o2_2) payload);
                return;
            case 9:
                h50 h = (h50) payload;
                // The h50 payload is cast on to f50 to read a and b, so for kind 9 it must really
                // be an f50.
                f50 info = (f50) h;
                ((a60) o).z2(new l60(info.a, info.b));
                return ;
            case 12:
                wg0 target = (wg0) o;
                int value = am2.T;
                target.Q(((dn2) payload).e);
                return ;
            default:
                sn2 owner = (sn2) o;
        }
    }


    /**
     * Walks consecutive ID3 tags from the current position but decodes only the first one. Returns
     * null when there is no tag or the first tag fails to decode. A tag cut short by the end of
     * input throws EOFException.
     */
    public final d90 parseId3(o1_2 input, bi1 versionInfo) throws EOFException {
        fr1 buffer = (fr1) payload;
        d90 result = null;
        // Adds up the full size of every tag in the run, including tags that are only skipped, so
        // the final h call moves past all of them.
        int totalBytesRead = 0;

        while (true) {

            // Running out of input before a 10-byte header just ends the walk.
            try {
                input.z(buffer.a, 0, 10, false);
            } catch (EOFException e) {
                break;
            }

            buffer.i(0);
            // 4801587 is "ID3"
            if (buffer.v() != 4801587) {
                break;
            }

            buffer.j(3);
            int framesSize = buffer.t();
            // framesSize counts only the bytes after the 10-byte header, so a header giving 100
            // makes a 110-byte tag.
            int tagSize = framesSize + 10;

            // The label lets a failed validation leave the decode block while tagSize is still
            // added and the outer loop continues.
            readTag:
            if (result == null) {
                byte[] id3Data = new byte[tagSize];
                // The 10 header bytes already read are copied first, so id3Data holds the whole
                // tag before the remaining framesSize bytes are requested from input.
                System.arraycopy(buffer.a, 0, id3Data, 0, 10);
                input.z(id3Data, 10, framesSize, false);

                ArrayList<e5> id3Frames = new ArrayList();
                fr1 id3Buffer = new fr1(id3Data, tagSize);

                c5_2 id3Header;
                // The header is parsed again from the copy; when c_4 minus b is under 10, no
                // header is built.
                if (id3Buffer.c_4 - id3Buffer.b < 10) {
                    id3Header = null;
                    il1.e("Id3Decoder", "Data too short to be an ID3 tag");
                } else {
                    int id = id3Buffer.v();
                    if (id == 4801587) {
                        int majorVersion = id3Buffer.u();
                        id3Buffer.j(1); // Skip minor version
                        int flags = id3Buffer.u();
                        int size = id3Buffer.t();

                        // only versions before 4 take the 0x80 flag into the header
                        if (majorVersion == 2) {
                            // For version 2, flag 64 makes the tag unusable, so it is logged and
                            // skipped.
                            if ((flags & 64) != 0) {
                                String message = "Skipped ID3 tag with majorVersion=2 and undefined compression scheme";
                                il1.e("Id3Decoder", message);
                                id3Header = null;
                            } else {
                                id3Header = new c5_2(majorVersion, size, (flags & 128) != 0);
                            }
                        } else if (majorVersion == 3) {
                            if ((flags & 64) != 0) {
                                // Version 3 takes the extended header value plus 4 off size: size
                                // 500 with a value of 6 leaves 494 - 4 = 490.
                                int extendedHeaderSize = id3Buffer.p();
                                id3Buffer.j(extendedHeaderSize);
                                size -= (extendedHeaderSize + 4);
                            }
                            id3Header = new c5_2(majorVersion, size, (flags & 128) != 0);
                        } else if (majorVersion == 4) {
                            if ((flags & 64) != 0) {
                                // Version 4 takes the value off size as read and skips 4 fewer
                                // bytes than it; size 500 with 10 leaves 490, and flag 16 then
                                // removes 10 more for 480.
                                int extendedHeaderSize = id3Buffer.t();
                                id3Buffer.j(extendedHeaderSize - 4);
                                size -= extendedHeaderSize;
                            }
                            if ((flags & 16) != 0) {
                                size -= 10;
                            }
                            id3Header = new c5_2(majorVersion, size, false);
                        } else {
                            String message = "Skipped ID3 tag with unsupported majorVersion=" + majorVersion;
                            il1.e("Id3Decoder", message);
                            id3Header = null;
                        }
                    } else {
                        Object[] formatArgs = new Object[]{id};
                        String message = String.format("%06X", formatArgs);
                        il1.e("Id3Decoder", "Unexpected first three bytes of ID3 tag header: 0x".concat(String.valueOf(message)));
                        id3Header = null;
                    }
                }

                if (id3Header != null) {
                    int startPosition = id3Buffer.b;
                    int majorVersion = id3Header.a;
                    // Frame loops stop once fewer than idLength bytes remain: 6 for version 2 and
                    // 10 for the others.
                    int idLength = majorVersion == 2 ? 6 : 10;
                    int frameSize = id3Header.c;
                    // Set only when flag 128 was kept for version 2 or 3, in which case d5_2.d
                    // recomputes frameSize from the buffer.
                    if (id3Header.b) {
                        frameSize = d5_2.d(frameSize, id3Buffer);
                    }
                    // Passes startPosition + frameSize to h before the frame loop, which runs
                    // while c_4 minus b is at least idLength.
                    id3Buffer.h(startPosition + frameSize);
                    boolean frameValid = false;
                    // Validation is first tried with false. Only version 4 gets a second try with
                    // true, and passing it sets frameValid for every frame decoded. Failing both
                    // logs the error and leaves the labeled block with result null.
                    if (!d5_2.j(id3Buffer, majorVersion, idLength, false)) {
                        if (majorVersion != 4 || !d5_2.j(id3Buffer, 4, idLength, true)) {
                            String logMessage = "Failed to validate ID3 tag with majorVersion=" + majorVersion;
                            il1.e("Id3Decoder", logMessage);
                            result = null;
                            break readTag;
                        }
                        frameValid = true;
                    }
                    while (id3Buffer.c_4 - id3Buffer.b >= idLength) {
                        e5 frame = d5_2.e(majorVersion, id3Buffer, frameValid, idLength, versionInfo);
                        // A frame that decodes to null is dropped, and the rest keep their order
                        // in the new d90.
                        if (frame != null) {
                            id3Frames.add(frame);
                        }
                    }
                    result = new d90(id3Frames);
                } else {
                    result = null;
                }
            } else {
                // Later tags are skipped over their framesSize bytes, and their full tagSize still
                // counts toward totalBytesRead.
                input.h(framesSize, false);
            }

            totalBytesRead += tagSize;
        }

        // Sets input.f to 0, then passes the summed size to h; two tags of 110 and 60 bytes give
        // 170.
        input.f = 0;
        input.h(totalBytesRead, false);

        return result;
    }

    /**
     * Tags the request with post-error, wraps the error in an ed and posts a qc with no runnable
     * through field a of the payload, which must therefore be a pc.
     */
    public final void postError(zc request, hd error) {
        request.j("post-error");
        ed response = new ed(error);
        qc responseDelivery = new qc(request, response, null, 0);
        ((pc) (Executor) payload).a.post(responseDelivery);
    }

    /**
     * Sets request.r under the lock on request.f before tagging post-response, then posts a qc
     * carrying the response and the runnable through the same pc field a as postError.
     */
    public final void postResponse(zc request, ed response, a2.e_2 runnable) {
        synchronized (request.f) {
            request.r = true;
        }
        request.j("post-response");
        qc responseDelivery = new qc(request,  response, runnable, 0);
        ((pc) (Executor) payload).a.post(responseDelivery);
    }

}
