/*
 * Static helpers that convert between flat [x0, y0, x1, y1, ...] float arrays and Vector2 arrays,
 * and that pull one axis out of a point list together with its minimum and maximum. convexParts
 * chains toFloats with libGDX's EarClippingTriangulator and maps the returned indices back onto
 * the input polygon. Every method allocates its result, and tmpA and tmpB are the only shared
 * state.
 */
package app.geometry;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Conversions between flat x,y arrays and vectors, and the split of a polygon into convex parts.
 */
public final class Geometry {
    /** Scratch vectors for callers that need no allocation. */
    public static final Vector2 tmpA = new Vector2();
    /**
     * Both scratch vectors are static and shared by every caller, so a value left in one is
     * overwritten by the next user.
     */
    public static final Vector2 tmpB = new Vector2();

    public static Vector2[] toVectors(float[] xy) {
        // An odd-length input drops its last value: 5 floats give 2 points.
        Vector2[] points = new Vector2[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vector2(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    public static float[] toFloats(Vector2[] points) {
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        return xy;
    }

    public static float[] xCoordinates(Vector2[] points) {
        float[] xs = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            xs[i] = points[i].x;
        }
        return xs;
    }

    public static float[] yCoordinates(Vector2[] points) {
        float[] ys = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            ys[i] = points[i].y;
        }
        return ys;
    }

    public static float max(float[] values) {
        // Starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float. An
        // empty array returns -Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        for (float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    public static float min(float[] values) {
        // An empty array returns Float.MAX_VALUE, so for no values min ends up larger than max.
        float min = Float.MAX_VALUE;
        for (float v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    /**
     * Splits a simple polygon into convex parts: the triangles of its ear-clipping triangulation.
     */
    public static Array<Array<Vector2>> convexParts(Array<Vector2> polygon) {
        // The triangulator works on flat coordinates, and the indices it returns are positions in
        // polygon.
        float[] xy = toFloats(polygon.toArray(Vector2.class));
        // Indices come three per triangle, and a simple polygon of n vertices gives n - 2
        // triangles: a square gives 2.
        ShortArray triangles = new EarClippingTriangulator().computeTriangles(xy);
        Array<Array<Vector2>> parts = new Array<>();
        for (int i = 0; i < triangles.size; i += 3) {
            Array<Vector2> part = new Array<>(3);
            for (int k = 0; k < 3; k++) {
                // cpy() gives each part its own vectors, so a vertex shared by two triangles
                // becomes two copies, and editing a part never moves the source polygon.
                part.add(polygon.get(triangles.get(i + k)).cpy());
            }
            parts.add(part);
        }
        return parts;
    }
}
