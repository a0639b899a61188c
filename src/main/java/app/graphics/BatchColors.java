package app.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class BatchColors {
    /**
     * The batch's current tint. The batch owns the returned color, so copy its values before
     * setting another tint.
     */
    public static Color getTintColor(Batch batch) {
        return batch.getColor();
    }
}
