/*
 * A mutable holder of public fields that callers set directly. The constructor supplies the
 * defaults: empty name, null error and content, align 3, barIndex 0, value 1.0 and intValue 0.
 */
package app.game.input;

import com.badlogic.gdx.graphics.OrthographicCamera;

import entity.LevelObject;
import spine.RenderQueue;

/**
 * Per-slot view data read by TouchInputHandler, where type 7 marks a toggle slot.
 */
public final class ViewState {
    public OrthographicCamera camera;
    public int intValue;
    public String error;
    public int barIndex;
    public String name;
    public RenderQueue skeleton;
    public int align;
    public LevelObject particleEffect;
    /**
     * Defaults to 1, so a slot is not treated as a toggle until this is set to 7.
     */
    public int type = 1;
    public String content;
    public float value;

    public ViewState() {
        // With the default "" name, touchDown plays no click sound and touchUp sends "" as the
        // command.
        this.name = "";
        this.error = null;
        this.content = null;
        this.align = 3;
        this.barIndex = 0;
        this.value = 1.0f;
        this.intValue = 0;
    }
}
