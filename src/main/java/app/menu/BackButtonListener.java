/*
 * Turns a tap on the on-screen back button into menu.backPressed, which MenuScreen.updateStage
 * acts on in the next frame. touchDown records where the finger landed, plays the click and arms
 * the tap. A drag of 10 units or more hands the decision to the button's own pressed state.
 * touchUp fires only while the tap is still armed, and touches do nothing while the menu is
 * loading.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public final class BackButtonListener extends InputListener
{
    private final MenuScreen menu;
    private final Button button;
    private boolean pressed;
    private float lastX, lastY;

    public BackButtonListener(MenuScreen menu, Button button)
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
        // The touch is still claimed by returning true while loading, so touchUp arrives and takes
        // the same early exit.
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
            menu.backPressed = true;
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
