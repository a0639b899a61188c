/*
 * Sets menu.backPressed on the back key or Escape, which on the level-select view makes
 * updateStage return to the main menu; every key event is reported as handled.
 */
package app.menu;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public final class LevelSelectBackListener extends InputListener
{
    private final MenuScreen menu;

    public LevelSelectBackListener(MenuScreen menu)
    {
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
