/*
 * Shows the dialog its builder describes and returns the dialog that is shown.
 */
package dialog;

import android.app.AlertDialog;

public final class DialogHelper {
    public static AlertDialog show(AlertDialog.Builder builder) {
        return builder.show();
    }
}
