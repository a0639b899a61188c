/*
 * Dialog button handler for accepting the rating prompt: it marks the prompt as done in memory
 * and, when given an editor, in preferences.
 */
package game.bike;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Rate": records that the app was rated, so the dialog is not offered again, and opens its page
 * in the store.
 */
public final class RatePositiveClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final SharedPreferences.Editor editor;

    public RatePositiveClickListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before the editor check, so the in-memory flag holds even when no editor is
        // supplied.
        RateHelper.rateDismissed = true;
        if (editor != null) {
            editor.putBoolean("dontshowrateagain", true);
            // commit writes synchronously, and its success result is ignored.
            editor.commit();
        }
        RateHelper.openStorePage(activity);
    }
}
