/*
 * Slider listener that copies the slider value into game.progress.musicVolume and applies it to
 * the menu music immediately.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class MusicVolumeListener extends ChangeListener {
    public final MenuScreen game;
    public final Slider slider;

    public MusicVolumeListener(MenuScreen game, Slider slider) {
        this.game = game;
        this.slider = slider;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        game.progress.musicVolume = slider.getValue();
        // Setting the volume here makes the change audible while dragging, without restarting the
        // music.
        game.menuMusic.setVolume(game.progress.musicVolume);
    }
}
