/*
 * Saves a batch's tint into one static Color shared by all callers, so only one saved tint exists
 * at a time.
 */
package app.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class BatchColors {
    private static final Color tint = new Color();

    /**
     * A copy of the batch's current tint, kept until the next call, so a caller can set another
     * tint and restore this one.
     */
    public static Color getTintColor(Batch batch) {
        return tint.set(batch.getColor());
    }
}
