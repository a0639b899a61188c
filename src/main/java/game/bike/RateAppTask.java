/*
 * Runnable that offers a rate dialog unless a static flag or the stored apprater preference says
 * not to. A stored dontshowrateagain of true sets RateHelper.rateDismissed, so later runs return
 * without reading preferences. Otherwise, when RateHelper.canShowDialog allows, it shows a
 * three-button dialog whose rate and deny listeners share one preferences editor.
 */
package game.bike;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.branora.motorracing.MainActivity;
import com.branora.motorracing.R;

import dialog.DialogHelper;

public final class RateAppTask implements Runnable {

    public final MainActivity activity;

    public RateAppTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!RateHelper.rateDismissed) {
            MainActivity activity = this.activity;
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("apprater", 0);
            if (sharedPreferences.getBoolean("dontshowrateagain", false)) {
                RateHelper.rateDismissed = true;
            } else if (RateHelper.canShowDialog(activity)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (RateHelper.canShowDialog(activity)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.rate));
                    builder.setMessage(activity.getString(R.string.rateinfo1) + activity.getString(R.string.app_name) + activity.getString(R.string.rateinfo2));
                    builder.setPositiveButton(activity.getString(R.string.rate), new RatePositiveClickListener(activity, edit));
                    builder.setNeutralButton(activity.getString(R.string.ratedeny), new RateDialogClickListener(edit));
                    builder.setNegativeButton(activity.getString(R.string.ratelater), new RateLaterClickListener());
                    DialogHelper.show(builder);
                }
                // commit synchronously writes whatever is pending on the editor when run ends,
                // even if the inner check skipped the dialog.
                edit.commit();
            }
        }
    }
}
