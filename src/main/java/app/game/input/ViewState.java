package app.game.input;

import com.badlogic.gdx.graphics.OrthographicCamera;

import entity.LevelObject;
import render.RenderQueue;

/**
 * Per-slot view data read by TouchInputHandler, where state 7 marks a toggle slot.
 */
public final class ViewState {
    public OrthographicCamera camera;
    public int count;
    public String error;
    public int index;
    public String label;
    public RenderQueue layout;
    public int maxLines;
    public LevelObject overlay;
    public int state = 1;
    public String tooltip;
    public float zoom;

    public ViewState() {
        // An empty label plays no click sound in touchDown. touchUp still sends it as a command
        // because it is not null.
        this.label = "";
        this.error = null;
        this.tooltip = null;
        this.maxLines = 3;
        this.index = 0;
        this.zoom = 1.0f;
        this.count = 0;
    }
}
