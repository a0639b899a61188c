/*
 * Dialog button handler that opens this app's store page through RateHelper with the activity
 * given at construction, recording nothing.
 */
package game.bike;

import android.app.Activity;
import android.content.DialogInterface;

public final class MoreOkClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public MoreOkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateHelper.openStorePage(activity);
    }
}
