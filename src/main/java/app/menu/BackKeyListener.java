/*
 * Sets menu.backPressed when the back key or Escape goes down, and returns true for every key, so
 * each key event is reported as handled.
 */
package app.menu;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public final class BackKeyListener extends InputListener
{
    private final MenuScreen menu;

    public BackKeyListener(MenuScreen menu)
    {
        super();
        this.menu = menu;
    }

    @Override
    public boolean keyDown(InputEvent event, int keycode)
    {
        if(keycode == Keys.BACK || keycode == Keys.ESCAPE)
        {
            menu.backPressed = true;
        }
        return true;
    }
}
