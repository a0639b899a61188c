/*
 * Dialog button handler that only closes the dialog, storing no choice and opening nothing.
 */
package game.bike;

import android.content.DialogInterface;

public final class MoreDenyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
