/*
 * Writes ad-related messages to the Android log under the tag "Ads", at debug, info, warning and
 * error level. Each call first asks isLoggable, which always lets warnings and errors through and
 * leaves debug and info to the tag's configured level. Plain messages over 4000 characters are fed
 * through the shared splitter and emitted piece by piece, while the overloads taking a Throwable
 * log in one call. logException adds a caller line number before logging as a warning.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.internal.ads.nr0;
import com.google.android.gms.internal.ads.r_2;

import java.util.Iterator;

public class AdsLogger {
    /**
     * Shared by the four single-argument log methods to break up messages longer than 4000
     * characters.
     */
    public static final nr0 splitter = new nr0(new r_2());

    // Messages longer than 4000 characters are split; follow-up chunks use the "Ads-cont" tag.
    public static void logDebug(String message) {
        if (isLoggable(3)) {
            if (message != null && message.length() > 4000) {
                // Only the first piece goes out under "Ads"; every later piece uses "Ads-cont" so
                // it can be told apart from the start of a new message.
                boolean first = true;
                Iterator lines = splitter.g(message);
                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    if (first) {
                        Log.d("Ads", line);
                    } else {
                        Log.d("Ads-cont", line);
                    }
                    first = false;
                }
            } else {
                // Null and short messages take this path and are logged whole in one call.
                Log.d("Ads", message);
            }
        }
    }

    public static void logError(String message) {
        if (isLoggable(6)) {
            if (message != null && message.length() > 4000) {
                boolean first = true;
                Iterator lines = splitter.g(message);
                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    if (first) {
                        Log.e("Ads", line);
                    } else {
                        Log.e("Ads-cont", line);
                    }
                    first = false;
                }
            } else {
                Log.e("Ads", message);
            }
        }
    }

    public static void logInfo(String message) {
        if (isLoggable(4)) {
            if (message != null && message.length() > 4000) {
                boolean first = true;
                Iterator lines = splitter.g(message);
                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    if (first) {
                        Log.i("Ads", line);
                    } else {
                        Log.i("Ads-cont", line);
                    }
                    first = false;
                }
            } else {
                Log.i("Ads", message);
            }
        }
    }

    public static void logWarning(String message) {
        if (isLoggable(5)) {
            if (message != null && message.length() > 4000) {
                boolean first = true;
                Iterator lines = splitter.g(message);
                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    if (first) {
                        Log.w("Ads", line);
                    } else {
                        Log.w("Ads-cont", line);
                    }
                    first = false;
                }
            } else {
                Log.w("Ads", message);
            }
        }
    }

    public static String withCallerLine(String message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length >= 4) {
            int line = stack[3].getLineNumber();
            return message + " @" + line;
        }
        return message;
    }

    /**
     * Unlike the single-argument versions, these Throwable overloads never split long messages.
     */
    public static void logDebug(String message, Throwable thrown) {
        if (isLoggable(3)) {
            Log.d("Ads", message, thrown);
        }
    }

    public static void logError(String message, Throwable thrown) {
        if (isLoggable(6)) {
            Log.e("Ads", message, thrown);
        }
    }

    public static void logWarning(String message, Throwable thrown) {
        if (isLoggable(5)) {
            Log.w("Ads", message, thrown);
        }
    }

    /**
     * Warning level gates both paths: a non-null exception is logged with its stack trace, a null
     * one falls back to the splitting warning method.
     */
    public static void logException(String message, Exception exception) {
        if (isLoggable(5)) {
            String formatted = withCallerLine(message);
            if (exception != null) {
                logWarning(formatted, exception);
            } else {
                logWarning(formatted);
            }
        }
    }

    // Warnings and errors are always logged.
    public static boolean isLoggable(int level) {
        // Levels are the android.util.Log constants: 3 debug, 4 info, 5 warning, 6 error; for 3 or
        // 4 the result is whatever Log.isLoggable reports for the "Ads" tag.
        return level >= 5 || Log.isLoggable("Ads", level);
    }
}
