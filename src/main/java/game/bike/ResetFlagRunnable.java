/*
 * Clears the given game screen's paused flag when run.
 */
package game.bike;

public final class ResetFlagRunnable implements Runnable {
    public final GameScreen screen;
    public final void run(){
        screen.paused = false;
    }
    public ResetFlagRunnable(final GameScreen parent) {
        this.screen = parent;
    }
}
