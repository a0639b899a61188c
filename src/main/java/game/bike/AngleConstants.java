/*
 * Fixed angles in radians, each converted once from a degree value when the class loads, for tilt,
 * lean and drop poses.
 */
package game.bike;

public final class AngleConstants {

    public static final float TILT = (float) Math.toRadians(-10.0);
    /**
     * Both lean angles are +5 degrees (about 0.0873 rad) and both drop angles are -20 degrees
     * (about -0.349 rad).
     */
    public static final float LEAN_LEFT = (float) Math.toRadians(5.0);
    public static final float LEAN_RIGHT = (float) Math.toRadians(5.0);
    public static final float NEUTRAL = (float) Math.toRadians(0.0);
    public static final float DROP_LEFT = (float) Math.toRadians(-20.0);
    public static final float DROP_RIGHT = (float) Math.toRadians(-20.0);

    static {
        Math.toRadians(-10.0);
        Math.toRadians(-30.0);
        Math.toRadians(-30.0);
        Math.toRadians(0.0);
        Math.toRadians(5.0);
        Math.toRadians(5.0);
    }
}
