// The device stand-in: runs the game in an 800x480 LWJGL3 window, created as MainActivity creates
// it, with no platform (no ads, no dialogs).
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.bike.RacerGame;

public final class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Motor Racing");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new RacerGame("com.branora.motorracing", null), config);
    }
}
