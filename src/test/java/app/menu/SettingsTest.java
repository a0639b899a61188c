/*
 * Opens the settings panel from the menu and moves the sound, music and sensitivity sliders. It
 * checks that music volume changes at once, that Escape returns to the main menu and saves all
 * three values, and that a freshly loaded GameSettings reads the saved music volume.
 */
package app.menu;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import desktop.DesktopRun;
import game.bike.RacerGame;

public class SettingsTest {
    @Test
    public void settingsOpenApplyMusicAtOnceAndBackSavesThem() {
        final float[] seen = new float[8];
        DesktopRun.run(null, new DesktopRun.Script() {
            int step;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                if (!DesktopRun.menuShown(game, 3)) {
                    return false;
                }
                MenuScreen menu = (MenuScreen) game.currentScreen;
                if (step == 0) {
                    DesktopRun.click(menu.menuStage, DesktopRun.button(menu.menuStage.getRoot(), "SETTINGS"));
                } else if (step == 2) {
                    seen[0] = menu.menuState;
                    Array<Slider> sliders = new Array<>();
                    // The sliders are taken from the table in the panel's third cell, in child
                    // order; the saved keys show the order is sound, music, sensitivity.
                    for (Actor a : ((Table) menu.settingsTable.getCells().get(2).getActor()).getChildren()) {
                        if (a instanceof Slider) sliders.add((Slider) a);
                    }
                    sliders.get(0).setValue(0.3f);
                    sliders.get(1).setValue(0.2f);
                    // The value 15 lies past the slider's range; Slider.setValue clamps it, so 5
                    // is what gets stored.
                    sliders.get(2).setValue(15f);
                    // The music volume already reads 0.2 here, before anything is saved.
                    seen[1] = menu.menuMusic.getVolume();
                    menu.menuStage.keyDown(Input.Keys.ESCAPE);
                } else if (step == 4) {
                    seen[2] = menu.menuState;
                    Preferences prefs = Gdx.app.getPreferences("mtrsetting");
                    seen[3] = prefs.getFloat("soundvol");
                    seen[4] = prefs.getFloat("musicvol");
                    seen[5] = prefs.getFloat("accelermetorsensiv");
                    // Rebuilding the singleton from preferences shows that the music volume was
                    // persisted, not just held in memory.
                    GameSettings.instance = null;
                    seen[6] = GameSettings.getInstance().musicVolume;
                    return true;
                }
                step++;
                return false;
            }
        }, 300);
        // The settings panel is menu state 3; after Escape the state is 1.
        assertEquals(3, seen[0], 0);
        assertEquals(0.2f, seen[1], 0.001f);
        assertEquals(1, seen[2], 0);
        assertEquals(0.3f, seen[3], 0.001f);
        assertEquals(0.2f, seen[4], 0.001f);
        assertEquals(5f, seen[5], 0.001f);
        assertEquals(0.2f, seen[6], 0.001f);
    }
}
