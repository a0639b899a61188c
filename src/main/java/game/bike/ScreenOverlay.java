package game.bike;

/**
 * Marks a screen that RacerGame lays over another.
 */
public interface ScreenOverlay {
}
