/*
 * Touch input handler tied to one GameScreen that overrides the scroll and touch-cancel callbacks
 * to return false, reporting those events as not handled.
 */
package game.bike;

import app.game.input.TouchInputHandler;

public final class GestureHandler extends TouchInputHandler {

    public final GameScreen screen;

    public GestureHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public final boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
