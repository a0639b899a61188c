package app.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public final class AccelSensitivityListener extends ChangeListener {
    public final MenuScreen game;
    public final Slider slider;

    public AccelSensitivityListener(MenuScreen game, Slider slider) {
        this.game = game;
        this.slider = slider;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        // the slider is inverted: a higher value means a lower stored sensitivity value
        game.progress.accelSensitivity = 20 - slider.getValue();
    }
}
