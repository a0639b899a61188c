/*
 * Measures Box2D shapes and bodies in body-local coordinates by turning each shape into a vertex
 * list and scanning that list for extremes. A polygon, chain or edge gives its own vertices, and a
 * circle gives its bounding square. shapeWidth first looks in the static shapeCache, which is only
 * read here. The minX/maxX/minY/maxY family always recomputes from every fixture of the body.
 */
package app.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.geometry.Geometry;

/**
 * The extents of bodies and shapes, with a cache of each shape's local vertices and size.
 */
public final class BodyBounds {
    /**
     * An entry found here is returned instead of measuring the shape again, so it must describe
     * the shape as it currently is.
     */
    public static final ObjectMap<Shape, CacheEntry> shapeCache = new ObjectMap<>();
    public static boolean cachingEnabled = true;
    public static int maxCachedShapes = 2000;

    /** A shape's local vertices, a world copy its users rewrite, and its local extents. */
    public static final class CacheEntry {
        public final Vector2[] localVertices;
        public final Array<Vector2> worldVertices;
        public final float width;
        public final float height;
        public final float minX;
        public final float maxX;
        public final float minY;
        public final float maxY;

        /**
         * The sizes and extents are stored as given, and nothing checks that width equals maxX -
         * minX.
         */
        public CacheEntry(Vector2[] localVertices, float width, float height, float minX, float maxX, float minY, float maxY) {
            // The array is kept by reference, so changing it later also changes this entry's local
            // vertices.
            this.localVertices = localVertices;
            this.worldVertices = new Array<>(localVertices.length);
            // Each world vertex starts as its own copy of the local vertex, so rewriting world
            // positions never alters localVertices.
            for (Vector2 v : localVertices) {
                worldVertices.add(new Vector2(v));
            }
            this.width = width;
            this.height = height;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    /** The shape's vertices in body coordinates; a circle gives the corners of its square. */
    public static Vector2[] getVertices(Shape shape) {
        Vector2[] points;
        if (shape instanceof PolygonShape) {
            PolygonShape polygon = (PolygonShape) shape;
            points = new Vector2[polygon.getVertexCount()];
            for (int i = 0; i < points.length; i++) {
                // getVertex writes into the vector it is given, so each slot gets a new Vector2
                // before the call.
                polygon.getVertex(i, points[i] = new Vector2());
            }
        } else if (shape instanceof ChainShape) {
            ChainShape chain = (ChainShape) shape;
            points = new Vector2[chain.getVertexCount()];
            for (int i = 0; i < points.length; i++) {
                chain.getVertex(i, points[i] = new Vector2());
            }
        } else if (shape instanceof EdgeShape) {
            EdgeShape edge = (EdgeShape) shape;
            points = new Vector2[]{new Vector2(), new Vector2()};
            edge.getVertex1(points[0]);
            edge.getVertex2(points[1]);
        } else {
            // Any shape that is not a polygon, chain or edge is cast to CircleShape, so another
            // Shape subclass throws ClassCastException here.
            CircleShape circle = (CircleShape) shape;
            Vector2 c = circle.getPosition();
            float r = circle.getRadius();
            // The corners go counter-clockwise from bottom-left: centre (1, 2) with radius 0.5
            // gives (0.5, 1.5), (1.5, 1.5), (1.5, 2.5) and (0.5, 2.5).
            points = new Vector2[]{new Vector2(c.x - r, c.y - r), new Vector2(c.x + r, c.y - r),
                    new Vector2(c.x + r, c.y + r), new Vector2(c.x - r, c.y + r)};
        }
        return points;
    }

    public static float shapeWidth(Shape shape) {
        CacheEntry entry = shapeCache.get(shape);
        // A cached entry answers without reading the shape at all.
        if (entry != null) {
            return entry.width;
        }
        float[] xs = Geometry.xCoordinates(getVertices(shape));
        // abs keeps the width non-negative. A shape with no vertices gives an infinite width,
        // because min and max are then the opposite float limits.
        return Math.abs(Geometry.max(xs) - Geometry.min(xs));
    }

    /** The body's extent on one axis, in body coordinates: the largest (sign 1) or smallest (-1). */
    private static float extreme(Body body, boolean xAxis, float sign) {
        // The minimum is found as the maximum of the negated values. For sign -1 and x values 2
        // and -3, the larger of -2 and 3 is 3, and multiplying back by -1 returns -3.
        float best = -Float.MAX_VALUE;
        for (Fixture fixture : body.getFixtureList()) {
            // Vertices stay in body coordinates, so the body's position and angle are never
            // applied, and nothing here uses the cache.
            for (Vector2 local : getVertices(fixture.getShape())) {
                best = Math.max(best, sign * (xAxis ? local.x : local.y));
            }
        }
        // A body without fixtures returns -Float.MAX_VALUE from the max methods and
        // Float.MAX_VALUE from the min methods.
        return sign * best;
    }

    public static float maxX(Body body) {
        return extreme(body, true, 1);
    }

    public static float minX(Body body) {
        return extreme(body, true, -1);
    }

    public static float maxY(Body body) {
        return extreme(body, false, 1);
    }

    public static float minY(Body body) {
        return extreme(body, false, -1);
    }
}
