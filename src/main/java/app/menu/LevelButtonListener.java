package app.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import game.bike.LevelManager;

/**
 * A button for one level in the grid. A tap that stays within 10 units on an unlocked level
 * selects levelIndex and starts MenuScreen's one-second loading delay.
 */
public final class LevelButtonListener extends InputListener
{
    private final MenuScreen menu;
    private final int levelIndex;
    private float downX, downY;

    public LevelButtonListener(MenuScreen menu, int levelIndex)
    {
        this.menu = menu;
        this.levelIndex = levelIndex;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
    {
        // Returning false while loading means this listener gets no drag or release for that
        // touch.
        if(menu.loading)
        {
            return false;
        }
        menu.loadTimer = 0;
        menu.tapPending = true;
        downX = x;
        downY = y;
        return true;
    }

    @Override
    public void touchDragged(InputEvent event,
            float x, float y, int pointer)
    {
        // Moving more than 10 units counts as a scroll, not a tap.
        if(Math.abs(downX - x) > 10 || Math.abs(downY - y) > 10)
        {
            menu.tapPending = false;
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
    {
        // The loading delay counts from release, not from touch down.
        menu.loadTimer = 0;
        if(menu.tapPending)
        {
            menu.tapPending = false;
            // Only an unlocked level starts: index 0, or one whose previous level is completed.
            // For index 0, isSceneCompleted(-1) is still called first.
            if(levelIndex >= 0 && levelIndex < 95
                    && (menu.progress.isSceneCompleted(levelIndex - 1)
                    || levelIndex < 1))
            {
                menu.clickSound.play(menu.progress.soundVolume);

                LevelManager.selectLevel(levelIndex);

                menu.transitionState = 7;
                menu.loading = true;
                menu.levelPicked = true;
            }
        }
    }
}
