/*
 * Menu screen that, on each logic tick, clears to black and draws its scene2d stage under a
 * projection sized to the last window dimensions, and that unloads the menu atlas and UI skin on
 * dispose. Most of its other lifecycle hooks are empty or return fixed values.
 */
package game.bike;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.ui.BaseScreen;
import app.ui.GameAssets;
import app.ui.GameSettings;

public final class MenuScreen extends BaseScreen {

    public float width;
    public float height;

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final int getId() {
        throw null;
    }

    @Override
    public final void dispose() {
        GameAssets.getInstance().unload(RacerGame.assetPrefix.concat("menu/menuAtlas.atlas"));
        GameAssets.getInstance().unload(RacerGame.assetPrefix.concat("uiskin.json"));
        // updateLogic dereferences stage and batch, so it must not run after they are cleared
        // here.
        this.stage = null;
        this.batch = null;
    }

    @Override
    public final void hide() {
    }

    @Override
    public final boolean isModal() {
        return false;
    }

    @Override
    public final boolean isPaused() {
        return false;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resize(int i, int i2) {
        // Zero sizes are ignored, so width and height keep the last real size; the viewport is
        // updated with its camera recentred.
        if (i != 0 && i2 != 0) {
            float f = (float) i;
            this.width = f;
            float f2 = (float) i2;
            this.height = f2;
            Stage stage2 = this.stage;
            if (stage2 != null) {
                stage2.getViewport().update((int) f, (int) f2, true);
            }
        }
    }

    @Override
    public final void resume() {
        boolean isMusicEnable = GameSettings.getInstance().musicOn;
    }

    @Override
    public final void show() {
    }

    @Override
    public final void updateStage(float f) {
    }

    @Override
    public final void updateLogic(float f) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // 16384 is GL_COLOR_BUFFER_BIT, and 770 and 771 below are GL_SRC_ALPHA and
        // GL_ONE_MINUS_SRC_ALPHA, the usual alpha blending.
        Gdx.gl.glClear(16384);
        this.batch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, this.width, this.height);
        this.batch.setBlendFunction(770, 771);
        this.stage.act(f);
        this.stage.draw();
        this.batch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, this.width, this.height);
    }
}
