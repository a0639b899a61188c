/*
 * Water makes one of these per surface sample, moves position.y and velocity on each step, and
 * clamps y between restY plus maxSink and restY plus maxRise.
 */
package model;

import com.badlogic.gdx.math.Vector2;

/**
 * One point of a water surface: its position, its vertical speed, and how far it may rise above
 * and sink below its rest height.
 */
public final class PointSample {
    public final Vector2 position = new Vector2();
    public final float restY;
    public final float maxRise;
    public final float maxSink;
    /** The span the surface point may move in. */
    public final float height;
    public float velocity;

    public PointSample(float restY, float maxRise, float maxSink) {
        this.restY = restY;
        this.maxRise = maxRise;
        this.maxSink = maxSink;
        // Water passes a non-positive maxSink, so 0.25 and -0.3 give 0.55.
        this.height = maxRise - maxSink;
    }
}
