/*
 * Supplies the game screen's HUD strings and sound access to a scene actor. resolvePath maps a
 * placeholder name to text chosen by the screen's current menu: menu 2 shows bike status, other
 * menus show time, stage titles and map time, and menu 5 adds run statistics and coin rewards. Any
 * name it does not know comes back unchanged. isMuted answers true for every type, getChannel
 * answers 0, and playSound forwards to the screen.
 */
package game.bike;

import app.game.input.SceneActor;
import app.ui.Localization;
import app.util.TimeFormat;

public final class HudTextProvider implements SceneActor.SoundPlayer {
    public final GameScreen state;

    public HudTextProvider(GameScreen state) {
        this.state = state;
    }

    @Override
    public int getChannel() {
        return 0;
    }

    @Override
    public boolean isMuted(String type) {
        return true;
    }

    @Override
    public long playSound(String type, float volume) {
        // Forwards to the screen with null and 0 for its two extra arguments.
        return state.playSound(type, volume, null, 0);
    }

    @Override
    public String resolvePath(String name) {
        int menuMode = state.currentMenu;
        Localization strings = state.strings;

        // The upgrade lines always show 0/15 after the translated label. Names not matched in this
        // branch reach the menu 5 check below, which menu 2 does not pass, so they return
        // unchanged.
        if (menuMode == 2) {
            if ("bikestatus".equals(name)) return state.percentKey;
            if ("engine".equals(name)) return strings.translate("Engine") + ": 0/15";
            if ("handle".equals(name)) return strings.translate("Handle") + ": 0/15";
            if ("tire".equals(name)) return strings.translate("Tire") + ": 0/15";
            if ("suspension".equals(name)) return strings.translate("Suspension") + ": 0/15";
            if ("stagetime".equals(name)) return state.bestTimeText;
        } else {
            if ("time".equals(name)) return state.scoreText;

            if ("pausetitle".equals(name)) {
                if (LevelManager.isFinalLevel()) {
                    name = strings.translate("FINAL STAGE");
                } else {
                    // The displayed number is currentLevel plus one, so level 0 shows the
                    // translation of "STAGE " followed by 1.
                    name = strings.translate("STAGE ") + (LevelManager.currentLevel + 1);
                }
                return name;
            }

            if ("maptime".equals(name)) {
                // On menu 5 the map time appears with a translated prefix only on the final level,
                // and is an empty string otherwise; other menus get the bare formatted time.
                if (state.currentMenu == 5) {
                    if (LevelManager.isFinalLevel()) {
                        return strings.translate("MAP TIME:") + TimeFormat.format();
                    }
                    return "";
                }
                return TimeFormat.format();
            }

            if ("scomplete".equals(name)) {
                if (LevelManager.isFinalLevel()) {
                    name = strings.translate("F.STAGE COMPLETE!");
                } else {
                    name = strings.translate("STAGE ") + (LevelManager.currentLevel + 1) + " " + strings.translate("COMPLETE!");
                }
                return name;
            }
        }

        // Reached only by names not answered above; duration lines append "s", so an air time of 4
        // gives the translated "Air Time: " followed by "4s".
        if (state.currentMenu == 5) {
            if ("airtime".equals(name)) return strings.translate("Air Time: ") + Stats.airTime + "s";
            if ("backflip".equals(name)) return strings.translate("Back Flips: ") + Stats.backFlips;
            if ("frontflip".equals(name)) return strings.translate("Front Flips: ") + Stats.frontFlips;
            if ("frontair".equals(name)) return strings.translate("Front Air: ") + Stats.frontAir + "s";
            if ("rearair".equals(name)) return strings.translate("Rear Air: ") + Stats.rearAir + "s";

            // Coin names become a plus sign and the count, so 3 coins give "+ 3", and then fall
            // through to the return below.
            if ("airtimecoin".equals(name)) name = "+ " + Stats.airTimeCoins;
            else if ("backflipcoin".equals(name)) name = "+ " + Stats.backFlipCoins;
            else if ("frontflipcoin".equals(name)) name = "+ " + Stats.frontFlipCoins;
            else if ("frontaircoin".equals(name)) name = "+ " + Stats.frontAirCoins;
            else if ("rearaircoin".equals(name)) name = "+ " + Stats.rearAirCoins;
        }

        // Unmatched names return as given, so the placeholder itself is shown.
        return name;
    }
}
