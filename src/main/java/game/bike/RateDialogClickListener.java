/*
 * Dialog button handler that records the "dontshowrateagain" preference as true and commits it
 * synchronously; with a null editor the click does nothing.
 */
package game.bike;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RateDialogClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public RateDialogClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor editor = this.editor;
        if (editor != null) {
            editor.putBoolean("dontshowrateagain", true);
            this.editor.commit();
        }
    }
}
