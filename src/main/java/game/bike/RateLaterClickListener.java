/*
 * Dialog button handler for postponing the rating prompt.
 */
package game.bike;

import android.content.DialogInterface;

/**
 * "Later": closes the dialog and stores nothing, so it is offered again.
 */
public final class RateLaterClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves RateHelper.rateDismissed untouched.
        dialog.dismiss();
    }
}
