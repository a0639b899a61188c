/*
 * Slider listener that stores the slider value as game.progress.soundVolume, without playing or
 * saving anything.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class SoundVolumeListener extends ChangeListener {
    public final MenuScreen game;
    public final Slider slider;

    public SoundVolumeListener(MenuScreen game, Slider slider) {
        this.game = game;
        this.slider = slider;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        // The new value takes effect the next time it is read, as when PressButtonListener passes
        // it to clickSound.play.
        game.progress.soundVolume = slider.getValue();
    }
}
