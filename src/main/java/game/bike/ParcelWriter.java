/*
 * Writes typed fields into an Android Parcel in a tagged layout. Each field starts with an int
 * header holding a caller-supplied tag in its low 16 bits and either a fixed byte size or an
 * all-ones marker in its high 16 bits. For a marked field, a length int follows, which
 * finishHeader patches once the payload is written. Variable-size writers wrap their payload in
 * beginHeader and finishHeader and write nothing for null values. The class also carries XML-pull
 * and collection helpers, a coroutine-style task launcher, an ArrayDeque factory, static display
 * and input fields, and shared ads object instances.
 */
package game.bike;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.bx1;
import com.google.android.gms.internal.ads.ce0;
import com.google.android.gms.internal.ads.cx1;
import com.google.android.gms.internal.ads.jj0;
import com.google.android.gms.internal.ads.nl1;
import com.google.android.gms.internal.ads.vt1;
import com.google.android.gms.internal.ads.ye2;
import com.google.android.gms.internal.ads.ze2;
import com.google.android.gms.internal.ads.zv0;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import common.UnmatchedBranchException;
import common.VoidResult;
import dispatch.DefaultDispatcher;
import enums.StartMode;
import execution.EmptyTaskContext;
import execution.TaskContext;
import execution.TaskInterceptor;
import factory.ObjectFactory;
import function.TaskBlock;
import marker.SuspendMarker;
import result.Failures;
import scope.ContextSwitcher;
import scope.TaskScope;
import start.ResumeHelper;
import start.TaskStarter;
import support.FunctionCasts;
import support.ObjectHolder;
import task.CopyableCheck;
import task.CopyableFolder;
import task.CopyableMerger;
import task.DebugMode;
import task.DispatcherRegistry;
import task.LaunchedTask;
import task.TaskId;

public class ParcelWriter implements ObjectFactory {

    public static int qualityLevel = 2;
    public static int screenWidth;
    public static int screenHeight;
    public static float scaleX;
    public static float scaleY;
    public static float density;
    public static int viewportX;
    public static int viewportY;
    public static int viewportWidth;
    public static int viewportHeight;
    public static int touchX;
    public static int touchY;
    public static boolean initialized;
    public static final ce0 ADS_CALLBACK = new ce0(0);
    public static final nl1 ADS_MAPPER = new nl1(1);
    public static final jj0 ADS_LISTENER = new jj0();
    public static final nl1 ADS_FILTER = new nl1(2);
    public static final nl1 ADS_TRANSFORM = new nl1(3);
    public static final zv0 ADS_HANDLER = new zv0(1);
    public static final ye2 ADS_READER = new ye2();
    public static final ze2 ADS_WRITER = new ze2();

    @Override
    public Object create() {
        // Each call returns a new, empty ArrayDeque.
        return new ArrayDeque<>();
    }

    /**
     * Builds the task's context from the scope's context and starts the block according to the
     * start mode. If the scope context holds copyable elements, it is folded with CopyableFolder
     * through a holder seeded with the empty extra context, and the holder's final value replaces
     * extra before the two are combined.
     */
    public static LaunchedTask launchTask(TaskScope taskScope, TaskBlock block) {
        TaskContext extra = EmptyTaskContext.INSTANCE;
        Boolean initial = Boolean.FALSE;
        CopyableCheck check = CopyableCheck.INSTANCE;
        TaskContext context = taskScope.context;
        boolean hasCopyable = (Boolean) context.fold(initial, check);
        boolean extraHasCopyable = initial;
        if (hasCopyable || extraHasCopyable) {
            ObjectHolder holder = new ObjectHolder<>();
            holder.value = extra;
            context = context.fold(extra, new CopyableFolder(holder));
            if (extraHasCopyable) {
                holder.value = ((TaskContext) holder.value).fold(extra, CopyableMerger.INSTANCE);
            }
            extra = (TaskContext) holder.value;
        }
        TaskContext combined = context.plus(extra);
        TaskContext withId;
        if (DebugMode.enabled) {
            // In debug mode each launched task gets a new TaskId from a shared incrementing
            // counter.
            withId = combined.plus(new TaskId(DebugMode.counter.incrementAndGet()));
        } else {
            withId = combined;
        }
        DefaultDispatcher dispatcher = DispatcherRegistry.defaultDispatcher;
        // The default dispatcher is added only when the combined context is not itself that
        // dispatcher and carries no interceptor, so an interceptor already in the context is kept.
        TaskContext finalContext = combined != dispatcher && combined.get(TaskInterceptor.Key.INSTANCE) == null ? withId.plus(dispatcher) : withId;
        LaunchedTask launched = new LaunchedTask<>(finalContext, true);
        int startMode = StartMode.ordinalOf(1);
        VoidResult done = VoidResult.INSTANCE;
        // Mode 0 creates, intercepts and resumes the block cancellably; mode 1 leaves the task
        // unstarted here; mode 2 resumes the intercepted block with the unit result; mode 3 runs
        // it on the calling thread; any other value throws UnmatchedBranchException.
        if (startMode != 0) {
            if (startMode != 1) {
                if (startMode != 2) {
                    if (startMode != 3) {
                        throw new UnmatchedBranchException();
                    }
                    // Runs the block directly on the calling thread.
                    Object result;
                    undispatched: {
                        try {
                            TaskContext taskContext = launched.context;
                            Object previous = ContextSwitcher.enter(taskContext, null);
                            try {
                                FunctionCasts.check(block);
                                result = block.invoke(launched, launched);
                            } finally {
                                // Exiting in finally restores the previous context even when the
                                // block throws.
                                ContextSwitcher.exit(taskContext, previous);
                            }
                        } catch (Throwable th) {
                            // A thrown exception becomes a failure result and jumps past the
                            // suspend check, so the task is resumed with it.
                            result = Failures.wrap(th);
                            break undispatched;
                        }
                        if (result == SuspendMarker.COROUTINE_SUSPENDED) {
                            // When the block suspends, the task is returned without being resumed
                            // now.
                            return launched;
                        }
                    }
                    launched.resume(result);
                } else {
                    TaskStarter.intercept(TaskStarter.create(launched, launched, block)).resume(done);
                }
            }
        } else {
            try {
                ResumeHelper.resumeCancellable(TaskStarter.intercept(TaskStarter.create(launched, launched, block)), null);
            } catch (Throwable th) {
                // The task is completed with the failure before the exception is rethrown to the
                // caller.
                launched.resume(Failures.wrap(th));
                throw th;
            }
        }
        return launched;
    }

    public static void writeBoolean(Parcel parcel, int i2, boolean z) {
        // 262144 is 4 << 16, so the header's upper 16 bits hold 4, the byte count of the int that
        // follows, and the lower bits hold the tag; a tag must fit in 16 bits or it overlaps the
        // size. Booleans are written as 1 or 0.
        parcel.writeInt(i2 | 262144);
        parcel.writeInt(z ? 1 : 0);
    }

    public static void writeInt(Parcel parcel, int i2, int i3) {
        parcel.writeInt(i2 | 262144);
        parcel.writeInt(i3);
    }

    public static void writeLong(Parcel parcel, int i2, long j2) {
        // 524288 is 8 << 16, the byte count of a long.
        parcel.writeInt(i2 | 524288);
        parcel.writeLong(j2);
    }

    public static void writeBundle(Parcel parcel, int i2, Bundle bundle) {
        // For null nothing is written, not even a header; the other nullable writers below follow
        // the same rule.
        if (bundle == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeBundle(bundle);
        finishHeader(parcel, p2);
    }

    public static void writeByteArray(Parcel parcel, int i2, byte[] bArr) {
        if (bArr == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeByteArray(bArr);
        finishHeader(parcel, p2);
    }

    public static void writeBinder(Parcel parcel, int i2, IBinder iBinder) {
        if (iBinder == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeStrongBinder(iBinder);
        finishHeader(parcel, p2);
    }

    public static void writeParcelable(Parcel parcel, int i2, Parcelable parcelable, int i3) {
        if (parcelable == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcelable.writeToParcel(parcel, i3);
        finishHeader(parcel, p2);
    }

    public static void writeString(Parcel parcel, int i2, String str) {
        if (str == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeString(str);
        finishHeader(parcel, p2);
    }

    public static void writeStringArray(Parcel parcel, int i2, String[] strArr) {
        if (strArr == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeStringArray(strArr);
        finishHeader(parcel, p2);
    }

    public static void writeStringList(Parcel parcel, int i2, List list) {
        if (list == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        parcel.writeStringList(list);
        finishHeader(parcel, p2);
    }

    public static void writeTypedArray(Parcel parcel, int i2, Parcelable[] parcelableArr, int i3) {
        if (parcelableArr == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        int length = parcelableArr.length;
        // The layout is the element count, then for each element either a 0 for null or a sized
        // entry from writeSizedParcelable.
        parcel.writeInt(length);
        for (int i4 = 0; i4 < length; i4++) {
            Parcelable parcelable = parcelableArr[i4];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                writeSizedParcelable(parcel, parcelable, i3);
            }
        }
        finishHeader(parcel, p2);
    }

    public static void writeTypedList(Parcel parcel, int i2, List list) {
        if (list == null) {
            return;
        }
        int p2 = beginHeader(parcel, i2);
        int size = list.size();
        parcel.writeInt(size);
        for (int i3 = 0; i3 < size; i3++) {
            Parcelable parcelable = (Parcelable) list.get(i3);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                // Unlike writeTypedArray, elements here are always written with flags 0.
                writeSizedParcelable(parcel, parcelable, 0);
            }
        }
        finishHeader(parcel, p2);
    }

    public static int beginHeader(Parcel parcel, int i2) {
        // -65536 sets all upper 16 bits, marking that the length comes in the next int instead;
        // the 0 is a placeholder for it, and the returned position is where the payload starts.
        parcel.writeInt(i2 | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static Object firstOrDefault(cx1 source, String fallback) {
        vt1 iterator = new bx1(source);
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return fallback;
    }

    public static String findAttribute(XmlPullParser parser, String name) {
        int attributeCount = parser.getAttributeCount();
        for (int i2 = 0; i2 < attributeCount; i2++) {
            // Names are compared exactly and case-sensitively; the first matching attribute wins,
            // and null means no match.
            if (parser.getAttributeName(i2).equals(name)) {
                return parser.getAttributeValue(i2);
            }
        }
        return null;
    }

    public static boolean objectsEqual(Object first, Object second) {
        boolean equal = true;
        // Two nulls count as equal; a null first with a non-null second is unequal without equals
        // being called.
        if (first != second) {
            if (first != null) {
                if (!first.equals(second)) {
                    return false;
                }
            } else {
                equal = false;
            }
        }
        return equal;
    }

    public static void finishHeader(Parcel parcel, int i2) {
        // Patches the placeholder 4 bytes before the payload start with the payload length, then
        // moves back to the end. For a payload starting at 8 and ending at 28, position 4 gets 20.
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(i2 - 4);
        parcel.writeInt(dataPosition - i2);
        parcel.setDataPosition(dataPosition);
    }

    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        // 3 is XmlPullParser.END_TAG, and the name must match exactly.
        return parser.getEventType() == 3 && parser.getName().equals(name);
    }

    public static List newList(int size) {
        if (size == 0) {
            // The shared empty list is immutable, so callers must not add to the result when size
            // is 0; a negative size makes the ArrayList constructor throw.
            return Collections.emptyList();
        }
        return new ArrayList<>(size);
    }

    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        // 2 is XmlPullParser.START_TAG.
        return parser.getEventType() == 2 && parser.getName().equals(name);
    }

    // Writes a presence flag, then patches it with the size of the written item.
    public static void writeSizedParcelable(Parcel parcel, Parcelable parcelable, int i2) {
        int dataPosition = parcel.dataPosition();
        parcel.writeInt(1);
        int start = parcel.dataPosition();
        parcelable.writeToParcel(parcel, i2);
        int end = parcel.dataPosition();
        // The 1 is overwritten with the item's byte length: if the 1 sits at 100 and the item
        // spans 104 to 140, position 100 ends up holding 36 and writing resumes at 140.
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
