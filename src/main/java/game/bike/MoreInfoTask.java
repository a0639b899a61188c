/*
 * Runnable that shows a two-button alert, built from string resources on the held MainActivity,
 * only when RateHelper.canShowDialog allows it; MoreOkClickListener handles the accept button and
 * MoreDenyClickListener the refusal.
 */
package game.bike;

import android.app.AlertDialog;

import com.branora.motorracing.MainActivity;
import com.branora.motorracing.R;

import dialog.DialogHelper;

public final class MoreInfoTask implements Runnable {

    public final MainActivity activity;

    public MoreInfoTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (RateHelper.canShowDialog(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.more));
            builder.setMessage(activity.getString(R.string.moreinfo));
            builder.setPositiveButton(activity.getString(R.string.more_ok), new MoreOkClickListener(activity));
            builder.setNegativeButton(activity.getString(R.string.more_deny), new MoreDenyClickListener());
            // If canShowDialog returned false, run ends with no visible effect.
            DialogHelper.show(builder);
        }
    }
}
