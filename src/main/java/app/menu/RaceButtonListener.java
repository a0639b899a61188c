/*
 * Opens the level-select view when the race button is tapped; press handling matches the back
 * button's. touchUp builds a horizontally scrolling grid of level buttons, each with its own
 * LevelButtonListener. It replaces the stage's actors with that grid plus the title, back and more
 * tables, scrolls near the last played level, and sets menuState to 2 so back returns to the main
 * menu.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import app.util.TimeFormat;

public final class RaceButtonListener extends InputListener
{
    private final MenuScreen menu;
    private final TextButton button;
    private boolean pressed;
    private float lastX, lastY;

    public RaceButtonListener(MenuScreen menu, TextButton button)
    {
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
            menu.tapPending = false;

            // An empty leading cell, half the title's preferred height, pushes the grid below the
            // title.
            Table scrollTable = new Table();
            scrollTable.add().height(menu.rootTable.getPrefHeight() / 2);
            scrollTable.row();

            String text = "1";
            String style = "stage-select";
            int offset;
            // Two rows: even levels on the first, odd levels on the second
            for(int line = 0; line < 2; ++line)
            {
                for(int i = 0; i < 95; ++i)
                {
                    offset = 0;

                    // offset is always 0, so the test reduces to i having the same parity as line,
                    // and each label reads i + 1.
                    boolean show = ((line % 2) == 0 && (i + offset) % 2 == 0)
                            || ((line % 2) == 1 && (i + offset) % 2 == 1);
                    if(!show)
                    {
                        continue;
                    }

                    // A completed level shows its number above its formatted score. A level whose
                    // predecessor is unfinished is locked and has no text, and any other level
                    // shows just its number. An unfinished level 0 matches neither branch, but as
                    // the first button built it keeps the initial "1" and "stage-select".
                    if(menu.progress.isSceneCompleted(i))
                    {
                        text = String.valueOf(i + 1 - offset) + "\n" + TimeFormat.format(menu.progress.getSceneScore(i));
                        style = "stage-select";
                    }
                    else if(i > 0)
                    {
                        if(!menu.progress.isSceneCompleted(i - 1))
                        {
                            text = null;
                            style = "stage-lock";
                        }
                        else
                        {
                            text = String.valueOf(i + 1 - offset);
                            style = "stage-select";
                        }
                    }
                    TextButton btn = new TextButton(text, menu.skin, style);
                    btn.addListener(new LevelButtonListener(menu, i));
                    scrollTable.add(btn).size(128, 105);
                    // Every button except the last (index 94) is followed by a blank cell of the
                    // same size. With the blank cell that opens the second row, this sets the odd
                    // levels between the even ones in a staggered layout.
                    if(i < 94)
                    {
                        scrollTable.add().size(128, 105);
                    }
                }
                scrollTable.row();
                if(line % 2 == 0)
                {
                    scrollTable.add().size(128, 105);
                }
            }

            if(menu.levelScroll != null)
            {
                menu.levelScroll.clear();
            }
            menu.levelScroll = new ScrollPane(scrollTable, menu.skin);
            menu.levelScroll.setScrollingDisabled(false, true);
            menu.levelScroll.setFillParent(true);
            menu.tapPending = false;
            menu.menuStage.clear();
            menu.menuStage.addActor(menu.levelScroll);
            // layout() runs first so the pane knows its content width before the scroll percentage
            // is applied. A lastScene of 10 gives (10 - 2) / 94, about 0.085, and anything below 3
            // scrolls to the start.
            menu.levelScroll.layout();
            menu.levelScroll.setScrollPercentX(
                    (float) (Math.max(0, menu.progress.lastScene - 2))
                    / (float) (95 - 1));

            menu.menuStage.addActor(menu.rootTable);
            menu.menuStage.addActor(menu.backTable);
            menu.menuStage.addActor(menu.moreTable);
            // menuStage.clear() above also removed the main menu's key listener from the root, so
            // this listener alone handles back on this view.
            menu.menuStage.addListener(new LevelSelectBackListener(menu));
            Gdx.input.setInputProcessor(menu.menuStage);

            menu.menuState = 2;

            pressed = false;
        }
    }

    @Override
    public void touchDragged(InputEvent event, float x,
            float y, int pointer)
    {
        if(Math.abs(lastX - x) >= 10 || Math.abs(lastY - y) >= 10)
        {
            pressed = button.isPressed();
        }
    }
}
