/*
 * Static helpers plus a process-wide flag for the rate and more-info button handlers; the flag is
 * held in memory only, so it resets when the process ends.
 */
package game.bike;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * What the rate and more-info dialogs share.
 */
public final class RateHelper {
    /** Set once the player has refused or rated; no rate dialog is built after that. */
    public static boolean rateDismissed = false;

    /** A dialog needs a live activity. */
    public static boolean canShowDialog(Activity activity) {
        // Both checks are needed, since a finishing activity may not be destroyed yet.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Opens this app's own page in the store. */
    public static void openStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
