/*
 * Rides level 1's race and counts race frames in step. Escape pauses the race and freezes
 * raceTime, and RESUME lets it run on. A second Escape followed by MENU ends the race. The run
 * stops once the main menu is back, and checks that the menu music is playing.
 */
package game.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import org.junit.Test;

import app.menu.MenuScreen;
import desktop.DesktopRun;

public class PauseMenuTest {
    @Test
    public void backPausesResumeGoesOnAndMenuReturnsToTheMainMenu() {
        final Object[] seen = new Object[6];
        DesktopRun.run(null, new DesktopRun.Script() {
            // Counts race frames only while the race exists and is not over; the actions fall on
            // steps 3, 6, 9 and 11, so each has a few frames to take effect.
            int step;

            @Override
            public boolean afterFrame(RacerGame game, int frame) {
                // Checked before race(game), which would otherwise press RACE on the menu again
                // and start another race.
                if (seen[4] != null && game.currentScreen instanceof MenuScreen && !game.isLoading) {
                    seen[5] = ((MenuScreen) game.currentScreen).menuMusic.isPlaying();
                    return true;
                }
                GameScreen race = RaceFinishTest.race(game);
                if (race == null || race.gameOver) {
                    return false;
                }
                step++;
                if (step == 3) {
                    // Sent straight to the current input processor rather than through the
                    // window's key events.
                    Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE);
                    seen[0] = race.raceTime;
                } else if (step == 6) {
                    // Exact float comparison: a paused race must not add any time over these three
                    // frames.
                    seen[1] = race.currentMenu == 2 && race.raceTime == (Float) seen[0];
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "RESUME"));
                } else if (step == 9) {
                    seen[2] = race.currentMenu == 0 && race.raceTime > (Float) seen[0];
                    Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE);
                } else if (step == 11) {
                    DesktopRun.click(race.stage, DesktopRun.button(race.stage.getRoot(), "MENU"));
                    // Read straight after the click, so the race must end within the click
                    // handling itself.
                    seen[3] = race.gameOver && race.getId() == 1 && race.isDone();
                    // Marks that the main menu is now awaited; the check at the top of afterFrame
                    // then ends the run.
                    seen[4] = true;
                }
                return false;
            }
        }, 20000);
        assertEquals(true, seen[1]);
        assertEquals(true, seen[2]);
        assertEquals(true, seen[3]);
        assertEquals(true, seen[5]);
    }
}
