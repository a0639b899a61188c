/*
 * Gives the more button the same press handling as the back button. touchDown plays the click and
 * arms the tap unless the menu is loading, and a drag of 10 units or more makes the armed flag
 * follow the button's pressed state. touchUp only disarms it, so a release changes no menu state.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public final class MoreButtonListener extends InputListener
{
    private final MenuScreen menu;
    private final Button button;
    private boolean pressed;
    private float lastX, lastY;

    public MoreButtonListener(MenuScreen menu, Button button)
    {
        super();
        this.menu = menu;
        pressed = false;
        lastX = lastY = 0;
        this.button = button;
    }

    @Override
    public boolean touchDown(InputEvent event, float x,
            float y, int pointer, int button)
    {
        lastX = x;
        lastY = y;
        if(menu.loading)
        {
            return true;
        }
        pressed = true;
        menu.clickSound.play(menu.progress.soundVolume);
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x,
            float y, int pointer, int button)
    {
        if(menu.loading)
        {
            return;
        }
        if(pressed)
        {
            pressed = false;
        }
    }

    @Override
    public void touchDragged(InputEvent event, float x,
            float y, int pointer)
    {
        // Each axis is checked on its own: a move of (6, 9) keeps the tap armed, while (0, 10)
        // makes it follow button.isPressed().
        if(Math.abs(lastX - x) >= 10 || Math.abs(lastY - y) >= 10)
        {
            pressed = button.isPressed();
        }
    }
}
