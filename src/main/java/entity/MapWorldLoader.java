/*
 * Turns a libGDX TiledMap into Box2D bodies, fixtures and joints, and adds lights and particle
 * effects. loadWorld applies the map settings and builds bodies and fixtures for objects tagged
 * through r60p. It then runs the effect, bridge, chain and joint passes over every visible layer,
 * and finally wires per-object settings and MapObject2's static draw lists. Body, fixture and
 * joint definitions take map, then layer, then object properties, so the narrower level wins. Each
 * layer pass swaps the shared layerProperties and unitScale fields and restores them, and later
 * passes find bodies, tiles, bridges and joints by name in maps that earlier passes filled.
 */
package entity;

import game.bike.GameUtils;
import game.bike.ValueUtils;

import app.physics.BodyBounds;
import app.physics.TriggerZone;
import model.Water;
import app.geometry.Geometry;

import box2dLight.ConeLight;
import box2dLight.DirectionalLight;
import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.PositionalLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

/**
 * Handles loading TMX maps, creating Box2D objects and managing world behaviour.
 */
public final class MapWorldLoader {

    /**
     * Static, so it outlives each loader instance. loadWorld reuses it when the map's
     * gamma-correction and diffuse settings match RayHandler's static ones; otherwise it disposes
     * it and builds a new one. The constructor and reset only strip its lights.
     */
    public static RayHandler rayHandler;

    /**
     * Properties of the map being loaded. loadWorld sets this from tiledMap for the duration of
     * the call and puts the earlier value back before returning.
     */
    public MapProperties mapProperties;
    /**
     * Properties of the layer being processed. Each per-layer method saves the old value, sets its
     * own layer's and restores the old one at the end. applyBodyProps, applyFixtureProps,
     * createFixture and needsCreation read it as the middle level between map and object.
     */
    public MapProperties layerProperties;
    /**
     * Map that loadWorld reads; it has to be set before loadWorld is called.
     */
    public TiledMap tiledMap;
    /**
     * Passed to every GameUtils and ValueUtils property read and to each MapObject2 constructor;
     * reset puts it back to TmxMapLoader.lock.
     */
    public TmxMapLoader.LockToken lockToken = TmxMapLoader.lock;
    /**
     * Factor from map coordinates to world units. loadWorld multiplies it by mapZoom and may then
     * replace it with the map's unitScale property. Each layer pass may replace it again with the
     * layer's unitScale, restoring the earlier value afterwards.
     */
    public float unitScale = 1.0F;

    /**
     * Per-axis factors read from the map's r4p and r5p properties. Joint anchors and targets are
     * scaled by the matching axis, while lengths and translations use the average of the two:
     * scaleX 2, scaleY 1, unitScale 0.01 and a length of 100 give (2 + 1) * 100 / 2 * 0.01 = 1.5.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;

    /**
     * Every body made by createBody, stored under a name made unique by uniqueName. Fixture
     * objects, bridges, chains, joints, effects, lights and the per-object wiring in loadWorld all
     * find bodies here by name.
     */
    public final ObjectMap<String, Body> bodiesByName = new ObjectMap<>();
    /**
     * Holds only the static bodies that are neither needReload nor destroyable, which is the same
     * set that needsCreation and isFixtureAllowed skip while reloading.
     */
    public final ObjectMap<String, Body> reloadBodiesByName = new ObjectMap<>();
    public final Array<Body> bodies = new Array<>();
    public final ObjectMap<String, Joint> jointsByName = new ObjectMap<>();
    public final ObjectMap<String, Light> lightsByName = new ObjectMap<>();
    /**
     * Particle templates keyed by particle file name, with their emitter sprites already taken
     * from regionsByName. Each placed effect is a new LevelObject built from one of these
     * templates.
     */
    public final ObjectMap<String, LevelObject> effectCache = new ObjectMap<>();
    /**
     * Placed effects under unique object names, used by the particle, emitter and ctdParticle
     * lookups in loadWorld.
     */
    public final ObjectMap<String, LevelObject> effectsByName = new ObjectMap<>();
    /**
     * Every placed effect, plus those returned by MapObject2.initParticle during loadWorld.
     */
    public final Array<LevelObject> effects = new Array<>();
    /**
     * Filled by the tileRegion pass in loadWorld under each object's name. Bridges, chains and
     * attachMapObject look tiles up through tileRegionName and dustRegion, and createEffects
     * resolves emitter image names in regionsByName.
     */
    public final ObjectMap<String, TiledMapTile> tilesByName = new ObjectMap<>();
    public final ObjectMap<String, TextureAtlas.AtlasRegion> regionsByName = new ObjectMap<>();
    /**
     * Shared TriggerZones for breakable bridge joints, keyed by the hash of a text built from the
     * two resistance values, so bridges with equal values reuse one zone.
     */
    public final ObjectMap<Integer, TriggerZone> breakableJoints = new ObjectMap<>();
    /**
     * Scratch vector reused for gravity and for shape offsets in createFixture; its contents only
     * hold until the next use.
     */
    public final Vector2 tempVector = new Vector2();

    /**
     * Set by loadWorld from the map's useBox2DLight property. It is cleared again when the load
     * produced no named lights, which turns off light setup for the objects.
     */
    public boolean useBox2DLight;
    /**
     * Scale applied to sprite sizes; loadWorld reads it from the map's tiledScale property and it
     * is passed to each MapObject2.
     */
    public float tiledScale;
    /**
     * Position given to each new breakable-bridge TriggerZone; the constructor sets it to (5E07,
     * 5E07).
     */
    public final Vector2 farPoint;
    /**
     * Filled only by createBridges, under each bridge's name. createChains looks up a missing
     * bodyA or bodyB name here to hook a chain onto a bridge's segments.
     */
    public final ObjectMap<String, MapObject2> chainsByName;
    /**
     * MapObject2 instances created for imagescene objects, in creation order.
     */
    public final Array<MapObject2> animatedObjects;
    /**
     * Scratch point in world coordinates from which joint anchors are computed before being turned
     * into body-local points.
     */
    public final Vector2 tempAnchor;
    /**
     * When true, loadWorld rebuilds only non-static bodies and static ones marked needReload or
     * destroyable. It also skips the layer-property inheritance, tileRegion and imagescene passes,
     * and puts kept objects back into their initial state.
     */
    public boolean reloading;

    /**
     * Builds a box2dLight light from the object's properties, attaches it to the object's body and
     * stores it in obj.light. Objects without a body get nothing, and an unknown or empty
     * lightType leaves obj.light as it was. It needs the static rayHandler to be set; loadWorld
     * only calls it when that handler exists and useBox2DLight is on.
     */
    public final void attachLight(MapObject2 obj) {
        Body body = obj.body;
        if (body == null) {
            return;
        }
        Float zero = 0.0F;
        MapProperties properties = obj.properties;
        // The direction comes from directionDegree, then r61p, then the body's angle: with both
        // properties at 0 and a body angle of π/2 rad, the light points at 90°. A value of exactly
        // 0 counts as unset at each step.
        float directionDegree = MapProps.get(properties, "directionDegree", zero).floatValue();
        if (directionDegree == 0.0F) {
            directionDegree = (float) GameUtils.getMapProperty(lockToken, 0.0F, properties, "r61p");
        }
        float direction = directionDegree == 0.0F ? body.getAngle() * MathUtils.radiansToDegrees : directionDegree;

        String lightType = MapProps.get(properties, "lightType", "");

        Light light;
        if (lightType.equals("ConeLight")) {
            // Cone and point lights start at the r58p/r59p map position times unitScale, with no
            // color. The numbers passed with each key (10 or 15 rays, a distance of 8 or 15, a 25°
            // cone) apply when the object sets none.
            light = new ConeLight(
                    rayHandler,
                    (int) ValueUtils.readProperty(lockToken, 10, properties, "numRays"),
                    null,
                    (float) GameUtils.getMapProperty(lockToken, 8.0F, properties, "lightDistance"),
                    (int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                    (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale,
                    direction,
                    (float) GameUtils.getMapProperty(lockToken, 25.0F, properties, "coneDegree")
            );
        } else if (lightType.equals("PointLight")) {
            light = new PointLight(
                    rayHandler,
                    (int) ValueUtils.readProperty(lockToken, 15, properties, "numRays"),
                    null,
                    (float) GameUtils.getMapProperty(lockToken, 15.0F, properties, "lightDistance"),
                    (int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                    (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale
            );
        } else if (lightType.equals("DirectionalLight")) {
            // Directional lights take only a ray count and the direction; they have no position or
            // distance.
            light = new DirectionalLight(
                    rayHandler,
                    (int) ValueUtils.readProperty(lockToken, 10, properties, "numRays"),
                    null,
                    direction
            );
        } else {
            light = null;
        }

        if (light != null) {
            Boolean yes = Boolean.TRUE;
            // Every switch read here passes true for an absent property, so lights are active,
            // xray, soft and static unless the object says otherwise.
            light.setActive(MapProps.get(properties, "active", yes).booleanValue());
            light.setSoftnessLength((float) GameUtils.getMapProperty(lockToken, 2.5F, properties, "softnessLength"));

            // A named color wins and takes its alpha from colorAlpha, 0.75 when absent. Without
            // one, ambientLightR/G/B/A are read on a 0–255 scale and divided by 255, with the
            // light's current channel as fallback, so an ambientLightR of 128 gives 0.502.
            Color color = MapProps.parseColor(MapProps.get(properties, "colorName", ""));
            if (color != null) {
                light.setColor(color.r, color.g, color.b, (float) GameUtils.getMapProperty(lockToken, 0.75F, properties, "colorAlpha"));
            } else {
                Color current = light.getColor();
                float r = MapProps.get(properties, "ambientLightR", current.r * 255.0F).floatValue() / 255.0F;
                float g = MapProps.get(properties, "ambientLightG", current.g * 255.0F).floatValue() / 255.0F;
                float b = MapProps.get(properties, "ambientLightB", current.b * 255.0F).floatValue() / 255.0F;
                light.setColor(r, g, b,
                        MapProps.get(properties, "ambientLightA", current.a * 255.0F).floatValue() / 255.0F);
            }

            // A colorAlpha on the map resets the handler's ambient level each time a light is set
            // up here, on top of the setting made in loadWorld.
            if (mapProperties.containsKey("colorAlpha")) {
                rayHandler.setAmbientLight((float) GameUtils.getMapProperty(lockToken, 0.8F, mapProperties, "colorAlpha"));
            }

            light.setXray(MapProps.get(properties, "isXray", yes).booleanValue());
            light.setSoft(MapProps.get(properties, "isSoft", yes).booleanValue());
            light.setStaticLight(MapProps.get(properties, "isStaticLight", yes).booleanValue());

            // The light's current world position is turned into a point local to the body.
            // centerA, true when absent here, replaces that point with the body's local center.
            // Cone and point lights attach at that offset with the body's angle in degrees, and
            // directional lights attach without an offset. The light is then made non-static so it
            // follows the body.
            if (body != null) {
                Vector2 lightPos = body.getLocalPoint(light.getPosition());
                if (MapProps.get(properties, "centerA", yes).booleanValue()) {
                    lightPos = body.getLocalCenter();
                }
                PositionalLight positionalLight;
                if (light instanceof ConeLight) {
                    positionalLight = (ConeLight) light;
                    positionalLight.attachToBody(body, lightPos.x, lightPos.y, body.getAngle() * MathUtils.radiansToDegrees);
                } else if (!(light instanceof PointLight)) {
                    light.attachToBody(body);
                } else {
                    positionalLight = (PointLight) light;
                    positionalLight.attachToBody(body, lightPos.x, lightPos.y, body.getAngle() * MathUtils.radiansToDegrees);
                }
                light.setStaticLight(false);
            }
        }
        if (light != null) {
            obj.light = light;
        }
    }

    /**
     * Creates the fixtures for one map object on the given body, or returns null when
     * isFixtureAllowed refuses it during a reload. A polygon that fails the convexity test is
     * split by Geometry.convexParts, and each convex part becomes its own fixture. Every other
     * object, convex polygons included, yields a one-element array from createFixture.
     */
    public final Fixture[] createFixtures(MapObject object, Body body) {
        if (!isFixtureAllowed(object, body)) {
            return null;
        }
        if (object instanceof PolygonMapObject) {
            Polygon polygon = ((PolygonMapObject) object).getPolygon();
            // Geometry.tmpA and tmpB are shared scratch vectors, and the loop overwrites them at
            // every corner.
            Vector2[] vertices = Geometry.toVectors(polygon.getVertices());
            Vector2 edge = Geometry.tmpB;
            // the polygon is concave when the turn direction of any corner differs from the first one
            boolean convex = true;
            float firstTurn = 0.0F;
            for (int i = 0; i < vertices.length; i++) {
                Vector2 current = vertices[i];
                Vector2 next = Geometry.tmpA;
                next.set(vertices[(i + 1) % vertices.length]);
                float dx = next.x - current.x;
                edge.x = dx;
                float dy = next.y - current.y;
                edge.y = dy;
                Vector2 afterNext = vertices[(i + 2) % vertices.length];
                // turn is the 2D cross product of the edge current→next and the vector
                // current→afterNext, with its sign flipped. For the square (0,0), (1,0), (1,1),
                // (0,1) at i = 0: dx = 1, dy = 0, cross = 1·0 − 1·1 = −1 and turn = 0 + (−1) − 0 =
                // −1. Every other corner also gives −1, so the square stays convex.
                float cross = afterNext.x * dy - afterNext.y * dx;
                float turn = dx * current.y + cross - dy * current.x;
                if (i == 0) {
                    firstTurn = turn;
                    continue;
                }
                // A turn of exactly zero, from three points on one line, matches neither test, so
                // straight runs never mark the shape concave.
                if ((turn > 0.0F && firstTurn < 0.0F) || (turn < 0.0F && firstTurn > 0.0F)) {
                    convex = false;
                    break;
                }
            }
            if (!convex) {
                // The test above used the polygon's raw vertices, but the split works on its
                // transformed vertices, so the map polygon's position, rotation and scale are
                // baked into each part. The new parts carry no transform of their own, so
                // createFixture's later getTransformedVertices returns these points unchanged.
                Array<Array<Vector2>> parts = Geometry.convexParts(new Array<>(Geometry.toVectors(polygon.getTransformedVertices())));
                int size = parts.size;
                Polygon[] polygons = new Polygon[size];
                for (int i = 0; i < size; i++) {
                    polygons[i] = new Polygon(Geometry.toFloats(parts.get(i).toArray(Vector2.class)));
                }
                Fixture[] fixtures = new Fixture[size];
                for (int i = 0; i < size; i++) {
                    // Each part copies the name, color, opacity, visibility and all properties, so
                    // createFixture gives every part the same fixture settings and userData as the
                    // whole.
                    MapObject partObject = new PolygonMapObject(polygons[i]);
                    partObject.setColor(object.getColor());
                    partObject.setName(object.getName());
                    partObject.setOpacity(object.getOpacity());
                    partObject.setVisible(object.isVisible());
                    partObject.getProperties().putAll(object.getProperties());
                    fixtures[i] = createFixture(partObject, body);
                }
                return fixtures;
            }
        }
        return new Fixture[]{createFixture(object, body)};
    }

    /**
     * Builds a hanging bridge for each visible polyline tagged bridge on this layer. A bridge is a
     * row of dynamic box segments joined by revolute joints. Each end is pinned to the body named
     * by bodyA or bodyB, or else to a new static box. The segments become children of one
     * MapObject2, which is registered as a whole and stored in chainsByName under the bridge's
     * name.
     */
    public final void createBridges(World world, MapLayer bridgeLayer) {
        MapProperties savedLayerProperties = layerProperties;
        layerProperties = bridgeLayer.getProperties();
        float savedUnitScale = unitScale;
        // A unitScale set on the layer replaces the current one only for this call; the end of the
        // method puts the old value back.
        unitScale = MapProps.get(bridgeLayer.getProperties(), "unitScale", unitScale).floatValue();

        // An object counts as a bridge when its own r60p, its layer's or the map's equals bridge.
        // A layer or map tag therefore turns every visible polyline in it into a bridge.
        String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
        for (MapObject mapObject : bridgeLayer.getObjects()) {
            String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
            if (mapObjectDataType.equals("bridge")
                    || MapProps.get(bridgeLayer.getProperties(), "r60p", "").equals("bridge")
                    || mapObjectsDataType.equals("bridge")) {
                if (mapObject.isVisible() && mapObject instanceof PolylineMapObject) {
                    MapProperties properties = mapObject.getProperties();

                    // Bridges without a tile in tilesByName under tileRegionName are skipped
                    // entirely; the dust tile may be missing.
                    String tileRegionName = MapProps.get(properties, "tileRegionName", "");
                    TiledMapTile tile = tilesByName.get(tileRegionName, null);
                    if (tile != null) {
                        String dustEffectRegionName = MapProps.get(properties, "dustRegion", "");
                        TiledMapTile dustEffectTile = tilesByName.get(dustEffectRegionName, null);

                        // A bodyA or bodyB name not found in bodiesByName gives null here, and the
                        // bridge then creates its own static anchor box at that end.
                        String bodyAName = MapProps.get(properties, "bodyA", "");
                        Body bodyA = bodiesByName.get(bodyAName);

                        String bodyBName = MapProps.get(properties, "bodyB", "");
                        Body bodyB = bodiesByName.get(bodyBName);

                        PolylineMapObject polylineObject = (PolylineMapObject) mapObject;

                        // These writes go into the map object's own properties, so applyBodyProps
                        // below sees active false and awake true, and every segment MapObject2 is
                        // built from the changed set. The destroy defaults are added only when
                        // destroyable is absent; an explicit destroyable, true or false, leaves
                        // destroyTime and ctdWith as the map set them.
                        Boolean no = Boolean.FALSE;
                        properties.put("active", no);
                        Boolean yes = Boolean.TRUE;
                        properties.put("awake", yes);
                        if (!properties.containsKey("destroyable")) {
                            properties.put("destroyable", yes);
                            properties.put("collideIgnored", "0");
                            if (!properties.containsKey("destroyTime")) {
                                properties.put("destroyTime", "0.3");
                            }
                            if (!properties.containsKey("ctdWith")) {
                                properties.put("ctdWith", String.valueOf(-50));
                            }
                        }

                        boolean breakable = MapProps.get(properties, "breakable", no).booleanValue();

                        // Without a map name, the bridge name is r28p or else the object's hash
                        // code as text; segment and anchor names are built from it.
                        String joinDataName = polylineObject.getName();
                        if (joinDataName == null) {
                            joinDataName = String.valueOf(MapProps.get(properties, "r28p", polylineObject.hashCode()));
                        }
                        // Values passed with each key: segAdd 0, 12 segments, lengthFactor 1,
                        // resistances of 10000 and 1, and a height-to-width ratio of 0.3.
                        float segAdd = (float) GameUtils.getMapProperty(lockToken, 0.0F, properties, "segAdd");
                        int segments = (int) ValueUtils.readProperty(lockToken, 12, properties, "segments");
                        float lengthFactor = (float) GameUtils.getMapProperty(lockToken, 1.0F, properties, "lengthFactor");
                        float reactionForceLength2Resistance = (float) GameUtils.getMapProperty(lockToken, 10000.0F, properties, "reactionForceLength2Resistance");
                        float reactionTorqueResistance = (float) GameUtils.getMapProperty(lockToken, 1.0F, properties, "reactionTorqueResistance");
                        float hwratio = (float) GameUtils.getMapProperty(lockToken, 0.3F, properties, "hwratio");
                        // The key hashes text such as jointBreakable-10000.0-1.0, so equal
                        // resistance pairs share a key.
                        int zoneKey = ("jointBreakable-" + reactionForceLength2Resistance + "-"
                                + reactionTorqueResistance).hashCode();
                        TriggerZone triggerZone;
                        if (breakable) {
                            if (breakableJoints.containsKey(zoneKey)) {
                                triggerZone = breakableJoints.get(zoneKey);
                            } else {
                                triggerZone = null;
                            }
                            // A cached zone is reused only if its offsetX and offsetY still equal
                            // the two resistances and neither resistance is zero. Comparing the
                            // values guards against two different pairs whose texts hash alike.
                            // Otherwise a new zone is made at farPoint and replaces the cache
                            // entry.
                            if (triggerZone == null || triggerZone.offsetX != reactionForceLength2Resistance
                                    || triggerZone.offsetY != reactionTorqueResistance
                                    || reactionForceLength2Resistance == 0.0F || reactionTorqueResistance == 0.0F) {
                                triggerZone = null;
                            }
                        } else {
                            triggerZone = null;
                        }
                        // A breakable bridge always ends up with a zone here, fresh or reused;
                        // non-breakable bridges keep null.
                        if (breakable && triggerZone == null) {
                            Vector2 nullPos = farPoint;
                            triggerZone = new TriggerZone(nullPos, reactionForceLength2Resistance, reactionTorqueResistance);
                            triggerZone.callback = new TriggerZone.Callback.Adapter();
                            breakableJoints.put(zoneKey, triggerZone);
                        }

                        // The defs and both shapes are reused for every segment and anchor of this
                        // bridge. Starting values are density 2, friction 1 and a dynamic,
                        // rotating body; map, layer and object properties then override them.
                        BodyDef bodyDef = new BodyDef();
                        FixtureDef fixtureDef = new FixtureDef();
                        RevoluteJointDef jointDef = new RevoluteJointDef();
                        jointDef.collideConnected = false;
                        PolygonShape bridgeShape = new PolygonShape();
                        // A square box with half-size segmentHeight, set below, used for the
                        // static anchor bodies made at ends that have no named body.
                        PolygonShape circleShape = new PolygonShape();
                        fixtureDef.density = 2.0f;
                        fixtureDef.friction = 1.0f;
                        bodyDef.type = BodyDef.BodyType.DynamicBody;
                        bodyDef.fixedRotation = false;
                        applyBodyProps(bodyDef, mapProperties);
                        applyBodyProps(bodyDef, layerProperties);
                        applyBodyProps(bodyDef, properties);
                        applyFixtureProps(fixtureDef, mapProperties);
                        applyFixtureProps(fixtureDef, layerProperties);
                        applyFixtureProps(fixtureDef, properties);
                        // A linear damping of exactly 0 after all three property levels is taken
                        // as unset and becomes 0.3.
                        if (bodyDef.linearDamping == 0) {
                            bodyDef.linearDamping = 0.3f;
                        }
                        fixtureDef.shape = bridgeShape;

                        // The polyline's position plus each vertex, times unitScale, gives world
                        // coordinates; only the first and last vertices place the bridge.
                        float startX = polylineObject.getPolyline().getX() * unitScale;
                        float startY = polylineObject.getPolyline().getY() * unitScale;

                        float[] vertices = polylineObject.getPolyline().getVertices();
                        // Fewer than two points cannot span a bridge. By this point the object's
                        // properties have already been changed and a breakable TriggerZone may
                        // already be cached.
                        if (vertices.length < 4) continue; // Not enough vertices for a bridge

                        float x1 = startX + vertices[0] * unitScale;
                        float y1 = startY + vertices[1] * unitScale;
                        float x2 = startX + vertices[vertices.length - 2] * unitScale;
                        float y2 = startY + vertices[vertices.length - 1] * unitScale;
                        float dyEnds = y1 - y2;

                        // For two points the length is the end-to-end distance times lengthFactor.
                        // With more points it is the sum of the legs times unitScale, without
                        // lengthFactor: vertices (0,0), (30,40), (60,0) at unitScale 0.1 give (50
                        // + 50) * 0.1 = 10.
                        float length = (float) Math.hypot(x1 - x2, dyEnds) * lengthFactor;

                        if (vertices.length > 4) { // More than a 2-point polyline
                            length = 0f; // Recalculate length for multi-segment polylines
                            for (int i = 0; i < vertices.length / 2 - 1; i++) {
                                length = (float) (Math.hypot(vertices[i * 2] - vertices[i * 2 + 2],
                                        vertices[i * 2 + 1] - vertices[i * 2 + 3]) * unitScale + length);
                            }
                        }

                        // Half-width of one segment box, because setAsBox takes half extents. The
                        // length is split into segments and widened by segAdd / segments + 1 so
                        // that segments overlap. A length of 10 with 12 segments gives 10 / 12 / 2
                        // ≈ 0.417; with segAdd 6 the factor is 1.5 and the half-width 0.625.
                        float segmentWidth = (length / segments) * ((segAdd / segments) + 1) / 2;
                        float requestedWidth = segmentWidth;
                        // Half-widths below 0.1 are raised to 0.1, while requestedWidth keeps the
                        // raw value so the segment count can be redone below.
                        if (requestedWidth < 0.1f) segmentWidth = 0.1f; // Minimum segment width

                        // The half-height is the half-width times hwratio, at most 10 * unitScale
                        // and at least 0.05: 0.417 * 0.3 ≈ 0.125.
                        float segmentHeight = segmentWidth * hwratio;
                        if (segmentHeight > 10 * unitScale) segmentHeight = 10 * unitScale;
                        if (segmentHeight < 0.05f) segmentHeight = 0.05f;

                        // When the half-width was raised, the count is redone so boxes of full
                        // width 0.2 cover the length. A length of 1 with 12 segments gives 0.042,
                        // raised to 0.1, and then 1 / 0.2 + 1 = 6 segments.
                        if (requestedWidth < 0.1f) { // Adjust segments if segment width was too small
                            segments = (int) (length / (segmentWidth * 2) + 1);
                        }

                        bridgeShape.setAsBox(segmentWidth, segmentHeight);
                        circleShape.setAsBox(segmentHeight, segmentHeight); // Square boxes for the end anchors

                        // Step between segment centres, along the straight line from first to last
                        // vertex and stretched by the same segAdd factor. Middle vertices of the
                        // polyline change only the length, never where segments sit.
                        float spanX = x2 - x1;
                        float dx = spanX / segments * ((segAdd / segments) + 1);
                        float dy = (y2 - y1) / segments * ((segAdd / segments) + 1);

                        jointDef.localAnchorA.x = BodyBounds.shapeWidth(bridgeShape) / 2;
                        jointDef.localAnchorA.y = 0;
                        jointDef.localAnchorB.x = -BodyBounds.shapeWidth(bridgeShape) / 2;
                        jointDef.localAnchorB.y = 0;

                        // Negative draw layers are treated as 0.
                        int drawLayer = (int) ValueUtils.readProperty(lockToken, 0, properties, "drawLayer");
                        if (drawLayer < 0) drawLayer = 0;

                        // Parent object for the whole bridge, centred on the midpoint of the two
                        // ends, with half the span as its extents.
                        MapObject2 chain = new MapObject2(joinDataName);
                        chain.updateBounds((x1 + x2) / 2, (y1 + y2) / 2, Math.abs(spanX) / 2, Math.abs(dyEnds) / 2, drawLayer);

                        float chainLengthTotal = 0f;
                        Body lastBody = null;
                        int chainIndex = 0;
                        for (int j = 0; j < segments; j++) {
                            // Segment j is centred at x1 + dx * (j + 0.5) and y1 + dy * j. From x
                            // = 0 to 10 with 4 segments and segAdd 0, dx is 2.5, and the centres
                            // fall at 1.25, 3.75, 6.25 and 8.75.
                            bodyDef.position.x = x1 + dx * j + dx / 2;
                            bodyDef.position.y = y1 + dy * j;

                            // The last segment is placed from the far end, at x2 − dx / 2 and y2,
                            // not counted on from the start.
                            if (j >= segments - 1) {
                                bodyDef.position.x = x2 - dx / 2;
                                bodyDef.position.y = y2;
                            }

                            // The type and shape are set again on every pass, because the end
                            // branches below switch the shared defs to a static anchor box.
                            bodyDef.type = BodyDef.BodyType.DynamicBody;
                            fixtureDef.shape = bridgeShape;

                            Body body = world.createBody(bodyDef);
                            body.createFixture(fixtureDef);

                            // chainIndex also counts anchor bodies. When the start has no bodyA,
                            // the first segment is _1, its anchor _2 and the second segment _3.
                            chainIndex++;
                            String chainSegmentName = joinDataName + "_" + chainIndex;
                            MapObject2 chainSegment = new MapObject2(chainSegmentName, tile, dustEffectTile, body, properties, lockToken, unitScale, true, false, false, 0, tiledScale);
                            body.setUserData(chainSegment);
                            chain.addChild(chainSegment);

                            // Sum up the length of the created segments
                            chainLengthTotal += BodyBounds.shapeWidth(bridgeShape);

                            // The first segment is pinned at (x1, y1), either to a new static box
                            // centred there or to bodyA at its local point for that spot.
                            // bodyDef.position doubles as the scratch point for the conversion,
                            // and the next pass sets it again. With only one segment this branch
                            // runs and no end joint is ever made.
                            if (j == 0) {
                                bodyDef.type = BodyDef.BodyType.StaticBody;
                                bodyDef.position.x = x1;
                                bodyDef.position.y = y1;
                                fixtureDef.shape = circleShape;

                                Body anchorBody;
                                if (bodyA == null) {
                                    jointDef.localAnchorA.x = 0;
                                    jointDef.localAnchorA.y = 0;
                                    anchorBody = world.createBody(bodyDef);
                                    anchorBody.createFixture(fixtureDef);
                                    chainIndex++;
                                    String anchorName = joinDataName + "_" + chainIndex;
                                    MapObject2 anchorObj = new MapObject2(anchorName, tile, dustEffectTile, anchorBody, properties, lockToken, unitScale, true, false, false, 0, tiledScale);
                                    anchorBody.setUserData(anchorObj);
                                    chain.addChild(anchorObj);
                                } else {
                                    jointDef.localAnchorA.set(bodyA.getLocalPoint(bodyDef.position.set(x1, y1)));
                                    anchorBody = bodyA;
                                }

                                jointDef.localAnchorB.x = -BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorB.y = 0;
                                jointDef.bodyA = anchorBody;
                                jointDef.bodyB = body;
                                Joint joint = world.createJoint(jointDef);
                                // Breakable joints carry the shared TriggerZone as user data;
                                // non-breakable ones get no user data here.
                                if (breakable) {
                                    joint.setUserData(triggerZone);
                                }

                            } else if (j == segments - 1) {
                                bodyDef.position.x = x2;
                                bodyDef.position.y = y2;

                                jointDef.localAnchorA.x = BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorA.y = 0;
                                jointDef.localAnchorB.x = -BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorB.y = 0;
                                jointDef.bodyA = lastBody;
                                jointDef.bodyB = body;
                                Joint joint = world.createJoint(jointDef);
                                if (breakable) {
                                    joint.setUserData(triggerZone);
                                }

                                // bodyDef.position was set to (x2, y2) above, so a new anchor box
                                // is created at the far end.
                                bodyDef.type = BodyDef.BodyType.StaticBody;
                                fixtureDef.shape = circleShape;

                                Body anchorBody;
                                if (bodyB == null) {
                                    anchorBody = world.createBody(bodyDef);
                                    anchorBody.createFixture(fixtureDef);
                                    chainIndex++;
                                    String anchorName = joinDataName + "_" + chainIndex;
                                    MapObject2 anchorObj = new MapObject2(anchorName, tile, dustEffectTile, anchorBody, properties, lockToken, unitScale, true, false, false, 0, tiledScale);
                                    anchorBody.setUserData(anchorObj);
                                    chain.addChild(anchorObj);
                                    // A new anchor box is jointed at its own centre, while bodyB
                                    // is jointed at its local point for the end.
                                    jointDef.localAnchorB.x = 0;
                                    jointDef.localAnchorB.y = 0;
                                } else {
                                    jointDef.localAnchorB.set(bodyB.getLocalPoint(bodyDef.position.set(x2, y2)));
                                    anchorBody = bodyB;
                                }
                                jointDef.localAnchorA.x = BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorA.y = 0;
                                jointDef.bodyA = body;
                                jointDef.bodyB = anchorBody;
                                joint = world.createJoint(jointDef);
                                if (breakable) {
                                    joint.setUserData(triggerZone);
                                }

                            } else {
                                // Middle segments join the previous segment's right edge to this
                                // segment's left edge.
                                jointDef.localAnchorA.x = BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorA.y = 0;
                                jointDef.localAnchorB.x = -BodyBounds.shapeWidth(bridgeShape) / 2;
                                jointDef.localAnchorB.y = 0;
                                jointDef.bodyA = lastBody;
                                jointDef.bodyB = body;
                                Joint joint = world.createJoint(jointDef);
                                if (breakable) {
                                    joint.setUserData(triggerZone);
                                }
                            }
                            lastBody = body;
                        }

                        // Records the total width of the created segments in the object's
                        // properties. register then adds the bridge as one top-level object, and
                        // chainsByName replaces any earlier bridge of the same name.
                        properties.put("chainRealCreatedLength", chainLengthTotal);
                        MapObject2.register(chain);
                        chainsByName.put(joinDataName, chain);

                        // Box2D keeps its own copy of a shape when a fixture is created, so both
                        // shapes can be freed once all segments exist.
                        circleShape.dispose();
                        bridgeShape.dispose();
                    }
                }
            }
        }
        // Puts back the layer properties and unitScale that were current before this layer.
        layerProperties = savedLayerProperties;
        unitScale = savedUnitScale;
    }

    /**
     * Builds a chain for each visible polyline tagged chain on this layer: dynamic boxes joined by
     * revolute joints, as in createBridges but with no anchor bodies of its own. At least one end
     * must resolve to a body, either a named body or the nearest segment of a bridge in
     * chainsByName, and a free end is left hanging. Dynamic end bodies are pulled into the chain's
     * group.
     */
    public final void createChains(World world, MapLayer chainLayer) {
        MapProperties savedLayerProperties = layerProperties;
        layerProperties = chainLayer.getProperties();
        float savedUnitScale = unitScale;
        unitScale = MapProps.get(chainLayer.getProperties(), "unitScale", unitScale).floatValue();

        String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
        for (MapObject mapObject : chainLayer.getObjects()) {
            String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
            if (!(mapObjectDataType.equals("chain")
                    || MapProps.get(chainLayer.getProperties(), "r60p", "").equals("chain")
                    || mapObjectsDataType.equals("chain"))) {
                continue;
            }
            if (!mapObject.isVisible() || !(mapObject instanceof PolylineMapObject)) {
                continue;
            }
            MapProperties properties = mapObject.getProperties();
            String tileRegionName = MapProps.get(properties, "tileRegionName", "");
            TiledMapTile tile = tilesByName.get(tileRegionName, null);
            // Unlike in createBridges, nothing in the object's properties has been changed yet
            // when these checks skip an object.
            if (tile == null) {
                continue;
            }
            TiledMapTile dustEffectTile = tilesByName.get(MapProps.get(properties, "dustRegion", ""), null);
            PolylineMapObject polylineObject = (PolylineMapObject) mapObject;
            Body bodyA = bodiesByName.get(MapProps.get(properties, "bodyA", ""));
            Body bodyB = bodiesByName.get(MapProps.get(properties, "bodyB", ""));
            float startX = polylineObject.getPolyline().getX() * unitScale;
            float startY = polylineObject.getPolyline().getY() * unitScale;
            float[] vertices = polylineObject.getPolyline().getVertices();
            if (vertices.length < 4) {
                continue;
            }
            // World positions of the first and last vertices, worked out as in createBridges.
            float x1 = vertices[0] * unitScale + startX;
            float y1 = vertices[1] * unitScale + startY;
            float x2 = vertices[vertices.length - 2] * unitScale + startX;
            float y2 = unitScale * vertices[vertices.length - 1] + startY;

            // A missing end body may name another chain; then the closest segment of that chain is used
            Vector2 anchorA = null;
            Vector2 anchorB = null;
            MapObject2 attachedChain = null;
            if (bodyA == null) {
                attachedChain = chainsByName.get(MapProps.get(properties, "bodyA", ""), null);
                if (attachedChain != null) {
                    float closest = Float.MAX_VALUE;
                    // Only children whose names contain the attached chain's name count, which
                    // matches segment and anchor bodies named name_N. anchorA becomes the closest
                    // child's center moved right by half its width, and is later used as the
                    // joint's local anchor on that child's body.
                    for (int i = 0; i < attachedChain.children.size; i++) {
                        MapObject2 child = attachedChain.children.get(i);
                        String childName = child.name;
                        if (childName != null && childName.contains(attachedChain.name)) {
                            // The distance is measured from the chain's start point to each
                            // child's center, and the closest child wins.
                            float dst = child.center.dst(x1, y1);
                            if (dst < closest) {
                                if (anchorA == null) {
                                    anchorA = new Vector2();
                                }
                                Vector2 offset = child.center;
                                anchorA.set(child.width / 2.0F + offset.x, offset.y);
                                bodyA = child.body;
                                closest = dst;
                            }
                        }
                    }
                }
            }
            // The bodyB search mirrors the one above, taking the left edge of the child closest to
            // (x2, y2). When both ends name chains, attachedChain ends up as the bodyB one.
            if (bodyB == null && chainsByName.containsKey(MapProps.get(properties, "bodyB", ""))) {
                attachedChain = chainsByName.get(MapProps.get(properties, "bodyB", ""), null);
                if (attachedChain != null) {
                    float closest = Float.MAX_VALUE;
                    for (int i = 0; i < attachedChain.children.size; i++) {
                        MapObject2 child = attachedChain.children.get(i);
                        String childName = child.name;
                        if (childName != null && childName.contains(attachedChain.name)) {
                            float dst = child.center.dst(x2, y2);
                            if (dst < closest) {
                                if (anchorB == null) {
                                    anchorB = new Vector2();
                                }
                                Vector2 offset = child.center;
                                anchorB.set(offset.x - child.width / 2.0F, offset.y);
                                bodyB = child.body;
                                closest = dst;
                            }
                        }
                    }
                }
            }

            // A chain with no body at either end is skipped; unlike a bridge, it never creates its
            // own anchors.
            if (bodyA == null && bodyB == null) {
                continue;
            }
            int drawLayer = (int) ValueUtils.readProperty(lockToken, 0, properties, "drawLayer");
            if (drawLayer < 0) {
                drawLayer = 0;
            }
            String name = polylineObject.getName();
            if (name == null) {
                name = String.valueOf(MapProps.get(properties, "r28p", polylineObject.hashCode()));
            }
            // Values passed with each key: segAdd 0, 5 segments, lengthFactor 1 and a
            // height-to-width ratio of 0.2.
            float segAdd = (float) GameUtils.getMapProperty(lockToken, 0.0F, properties, "segAdd");
            int segments = (int) ValueUtils.readProperty(lockToken, 5, properties, "segments");
            float lengthFactor = (float) GameUtils.getMapProperty(lockToken, 1.0F, properties, "lengthFactor");
            float hwratio = (float) GameUtils.getMapProperty(lockToken, 0.2F, properties, "hwratio");
            // Same property writes and destroy defaults as in createBridges, made only once the
            // chain is known to be built.
            properties.put("active", Boolean.FALSE);
            Boolean yes = Boolean.TRUE;
            properties.put("awake", yes);
            if (!properties.containsKey("destroyable")) {
                properties.put("destroyable", yes);
                properties.put("collideIgnored", "0");
                if (!properties.containsKey("destroyTime")) {
                    properties.put("destroyTime", "0.3");
                }
                if (!properties.containsKey("ctdWith")) {
                    properties.put("ctdWith", String.valueOf(-50));
                }
            }
            BodyDef bodyDef = new BodyDef();
            FixtureDef fixtureDef = new FixtureDef();
            RevoluteJointDef jointDef = new RevoluteJointDef();
            jointDef.collideConnected = false;
            PolygonShape chainShape = new PolygonShape();
            fixtureDef.density = 2.0f;
            // Segments share the negative group −49, and Box2D never lets fixtures of one negative
            // group collide, so chain segments pass through one another. The filter is set before
            // applyFixtureProps so that properties can replace it.
            Filter filter = fixtureDef.filter;
            filter.groupIndex = -49;
            filter.categoryBits = 16384;
            filter.maskBits = 8192;
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.fixedRotation = false;
            applyBodyProps(bodyDef, mapProperties);
            applyBodyProps(bodyDef, layerProperties);
            applyBodyProps(bodyDef, properties);
            applyFixtureProps(fixtureDef, mapProperties);
            applyFixtureProps(fixtureDef, layerProperties);
            applyFixtureProps(fixtureDef, properties);
            float dyEnds = y1 - y2;
            float length = (float) Math.hypot(x1 - x2, dyEnds) * lengthFactor;
            if (vertices.length > 4) {
                length = 0f;
                for (int i = 0; i < vertices.length / 2 - 1; i++) {
                    length = (float) (Math.hypot(vertices[i * 2] - vertices[i * 2 + 2],
                            vertices[i * 2 + 1] - vertices[i * 2 + 3]) * unitScale + length);
                }
            }
            // Same sizing as in createBridges: a length of 5 with 5 segments and segAdd 0 gives a
            // half-width of 0.5 and a half-height of 0.1.
            float segmentWidth = (segAdd / segments + 1.0f) * (length / segments) / 2.0f;
            float requestedWidth = segmentWidth;
            if (requestedWidth < 0.1f) {
                segmentWidth = 0.1f;
            }
            float segmentHeight = hwratio * segmentWidth;
            if (segmentHeight > unitScale * 10.0f) {
                segmentHeight = unitScale * 10.0f;
            }
            if (segmentHeight < 0.05f) {
                segmentHeight = 0.05f;
            }
            if (requestedWidth < 0.1f) {
                segments = (int) (length / (2.0f * segmentWidth) + 1.0f);
            }
            chainShape.setAsBox(segmentWidth, segmentHeight);
            // Unlike in createBridges, the step also includes lengthFactor. A span of 10 with 5
            // segments, lengthFactor 1.2 and segAdd 0 gives dx = 2.4, while the last segment is
            // still pulled to x2 − dx / 2.
            float spanX = x2 - x1;
            float segmentCount = segments;
            float stretch = segAdd / segmentCount + 1.0f;
            float dx = lengthFactor * spanX / segmentCount * stretch;
            float spanY = y2 - y1;
            float dy = lengthFactor * spanY / segmentCount * stretch;
            fixtureDef.shape = chainShape;
            jointDef.localAnchorA.x = BodyBounds.shapeWidth(chainShape) / 2;
            jointDef.localAnchorA.y = 0;
            jointDef.localAnchorB.x = -BodyBounds.shapeWidth(chainShape) / 2;
            jointDef.localAnchorB.y = 0;
            jointDef.collideConnected = false;

            // When an end hooked onto a bridge, the new segments become children of that bridge
            // and its bounds grow to cover them; otherwise a fresh parent is made.
            MapObject2 chain;
            if (attachedChain != null) {
                attachedChain.expandBounds((x1 + x2) / 2, (y1 + y2) / 2, Math.abs(spanX) / 2, Math.abs(spanY) / 2);
                chain = attachedChain;
            } else {
                chain = new MapObject2(name);
                chain.updateBounds((x2 + x1) / 2, (y2 + y1) / 2, Math.abs(spanX) / 2, Math.abs(dyEnds) / 2, drawLayer);
            }

            Body lastBody = null;
            int chainIndex = 0;
            float chainLengthTotal = 0f;
            for (int j = 0; j < segments; j++) {
                bodyDef.position.x = x1 + dx * j + dx / 2;
                bodyDef.position.y = y1 + dy * j;
                if (j >= segments - 1) {
                    bodyDef.position.x = x2 - dx / 2;
                    bodyDef.position.y = y2;
                }
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.shape = chainShape;
                Body body = world.createBody(bodyDef);
                body.createFixture(fixtureDef);
                // Segments are numbered from _1 with no gaps, since chains make no anchor bodies.
                MapObject2 chainSegment = new MapObject2(name + "_" + ++chainIndex, tile, dustEffectTile, body, properties, lockToken, unitScale, true, false, false, 0, tiledScale);
                body.setUserData(chainSegment);
                chain.addChild(chainSegment);
                chainLengthTotal = BodyBounds.shapeWidth(chainShape) + chainLengthTotal;
                // The first segment is jointed to bodyA only if one was found. It uses the
                // bridge-edge anchor when the end hooked onto a bridge, and the local point of
                // (x1, y1) otherwise.
                if (j == 0) {
                    if (bodyA != null) {
                        if (anchorA != null) {
                            jointDef.localAnchorA.set(anchorA);
                        } else {
                            jointDef.localAnchorA.set(bodyA.getLocalPoint(bodyDef.position.set(x1, y1)));
                        }
                        jointDef.localAnchorB.x = -BodyBounds.shapeWidth(chainShape) / 2;
                        jointDef.localAnchorB.y = 0;
                        jointDef.bodyA = bodyA;
                        jointDef.bodyB = body;
                        world.createJoint(jointDef);
                    }
                } else if (j == segments - 1) {
                    bodyDef.position.x = x2;
                    bodyDef.position.y = y2;
                    jointDef.localAnchorA.x = BodyBounds.shapeWidth(chainShape) / 2;
                    jointDef.localAnchorA.y = 0;
                    jointDef.localAnchorB.x = -BodyBounds.shapeWidth(chainShape) / 2;
                    jointDef.localAnchorB.y = 0;
                    jointDef.bodyA = lastBody;
                    jointDef.bodyB = body;
                    world.createJoint(jointDef);
                    if (bodyB != null) {
                        jointDef.localAnchorA.x = BodyBounds.shapeWidth(chainShape) / 2;
                        jointDef.localAnchorA.y = 0;
                        if (anchorB != null) {
                            jointDef.localAnchorB.set(anchorB);
                        } else {
                            jointDef.localAnchorB.set(bodyB.getLocalPoint(bodyDef.position.set(x2, y2)));
                        }
                        jointDef.bodyA = body;
                        jointDef.bodyB = bodyB;
                        world.createJoint(jointDef);
                    }
                } else {
                    jointDef.localAnchorA.x = BodyBounds.shapeWidth(chainShape) / 2;
                    jointDef.localAnchorA.y = 0;
                    jointDef.localAnchorB.x = -BodyBounds.shapeWidth(chainShape) / 2;
                    jointDef.localAnchorB.y = 0;
                    jointDef.bodyA = lastBody;
                    jointDef.bodyB = body;
                    world.createJoint(jointDef);
                }
                lastBody = body;
            }

            MapObject2 group = null;
            properties.put("chainRealCreatedLength", chainLengthTotal);
            Array<MapObject2> children = chain.children;
            // Dynamic end bodies are pulled into the chain, or the chain joins the group they belong to
            if (anchorA == null && bodyA != null && bodyA.getType() == BodyDef.BodyType.DynamicBody) {
                // An end object still in the registry is taken out of it, deactivated and made a
                // child of the chain, which grows by its radius. If it was not in the registry,
                // findParent looks up the group holding it, and the chain is merged into that
                // group below. When both ends do this, the bodyB group wins.
                MapObject2 endObject = MapObject2.getObject(bodyA);
                if (endObject != null) {
                    if (MapObject2.registry.removeValue(endObject, false)) {
                        if (!children.contains(endObject, false)) {
                            bodyA.setActive(false);
                            chain.addChild(endObject);
                            Vector2 center = endObject.worldCenter;
                            chain.expandBounds(center.x, center.y, endObject.radius, 0.0F);
                        }
                    } else {
                        group = MapObject2.findParent(endObject);
                    }
                }
            }
            if (anchorB == null && bodyB != null && bodyB.getType() == BodyDef.BodyType.DynamicBody) {
                MapObject2 endObject = MapObject2.getObject(bodyB);
                if (endObject != null) {
                    if (MapObject2.registry.removeValue(endObject, false)) {
                        if (!children.contains(endObject, false)) {
                            bodyB.setActive(false);
                            chain.addChild(endObject);
                            Vector2 center = endObject.worldCenter;
                            chain.expandBounds(center.x, center.y, endObject.radius, 0.0F);
                        }
                    } else {
                        group = MapObject2.findParent(endObject);
                    }
                }
            }
            // When merging into an existing group, the chain's children are appended and the
            // group's layer range is widened. The group is marked multi-layer when its ends
            // differ, and its draw layer is raised to the top. A group on layer 1 taking children
            // on layer 3 ends with min 1, max 3, multiLayer true and drawLayer 3.
            if (group != null) {
                group.children.addAll(children);
                int minLayer = Integer.MAX_VALUE;
                int maxLayer = Integer.MIN_VALUE;
                for (MapObject2 child : children) {
                    minLayer = Math.min(minLayer, child.drawLayer);
                    maxLayer = Math.max(maxLayer, child.drawLayer);
                }
                group.minLayer = Math.min(minLayer, group.minLayer);
                int max = Math.max(maxLayer, group.maxLayer);
                group.maxLayer = max;
                group.multiLayer = group.minLayer != max;
                group.drawLayer = Math.max(group.drawLayer, max);
                Vector2 center = chain.worldCenter;
                group.expandBounds(center.x, center.y, chain.radius, 0.0F);
            } else if (attachedChain == null) {
                MapObject2.register(chain);
            }
            chainShape.dispose();
        }
        layerProperties = savedLayerProperties;
        unitScale = savedUnitScale;
    }

    /**
     * Creates one Box2D joint for each visible object tagged joint on this layer whose bodyA and
     * bodyB both name existing bodies. The jointType picks the definition, filled from map, layer
     * and object properties. Some drawn shapes take their anchors from the shape instead of the
     * object's anchor properties: two-point polylines for prismatic and rope joints, and circles
     * or ellipses for revolute, weld and wheel joints. Joined dynamic bodies may be merged into
     * one draw group, and each joint goes into jointsByName.
     */
    public final void createJoints(World world, MapLayer jointLayer) {
        MapProperties savedLayerProperties = layerProperties;
        layerProperties = jointLayer.getProperties();
        float savedUnitScale = unitScale;
        unitScale = MapProps.get(jointLayer.getProperties(), "unitScale", unitScale).floatValue();

        String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
        for (MapObject mapObject : jointLayer.getObjects()) {
            String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
            if (!(mapObjectDataType.equals("joint")
                    || MapProps.get(jointLayer.getProperties(), "r60p", "").equals("joint")
                    || mapObjectsDataType.equals("joint"))) {
                continue;
            }
            if (!mapObject.isVisible()) {
                continue;
            }
            MapProperties properties = mapObject.getProperties();
            Body bodyA = bodiesByName.get(MapProps.get(properties, "bodyA", ""));
            Body bodyB = bodiesByName.get(MapProps.get(properties, "bodyB", ""));
            String jointType = MapProps.get(properties, "jointType", "");
            // Both bodies must already exist, so joint objects can name any body made by
            // loadWorld's object and body passes on any layer.
            if (bodyA == null || bodyB == null) {
                continue;
            }
            JointDef def;
            if (jointType.equals("DistanceJoint")) {
                DistanceJointDef distanceDef = new DistanceJointDef();
                def = distanceDef;
                applyDistanceJointProps(distanceDef, mapProperties);
                applyDistanceJointProps(distanceDef, layerProperties);
                applyDistanceJointProps(distanceDef, properties);
            } else if (jointType.equals("FrictionJoint")) {
                FrictionJointDef frictionDef = new FrictionJointDef();
                def = frictionDef;
                applyFrictionJointProps(frictionDef, mapProperties);
                applyFrictionJointProps(frictionDef, layerProperties);
                applyFrictionJointProps(frictionDef, properties);
            } else if (jointType.equals("GearJoint")) {
                GearJointDef gearDef = new GearJointDef();
                def = gearDef;
                applyGearJointProps(gearDef, mapProperties);
                applyGearJointProps(gearDef, layerProperties);
                applyGearJointProps(gearDef, properties);
            } else if (jointType.equals("MouseJoint")) {
                MouseJointDef mouseDef = new MouseJointDef();
                def = mouseDef;
                applyMouseJointProps(mouseDef, mapProperties);
                applyMouseJointProps(mouseDef, layerProperties);
                applyMouseJointProps(mouseDef, properties);
            } else if (jointType.equals("PrismaticJoint")) {
                PrismaticJointDef prismaticDef = new PrismaticJointDef();
                applyPrismaticJointProps(prismaticDef, mapProperties);
                applyPrismaticJointProps(prismaticDef, layerProperties);
                // For a polyline, the object's own properties skip applyPrismaticJointProps. The
                // two points give the anchors, the axis and the travel, and only a few properties
                // are read directly. Polylines without exactly two points keep only the map and
                // layer values.
                if (mapObject instanceof PolylineMapObject) {
                    PolylineMapObject polylineObject = (PolylineMapObject) mapObject;
                    if (properties != null) {
                        Polyline polyline = polylineObject.getPolyline();
                        // setRotation changes the map object's own polyline, rotating it about its
                        // origin by r61p degrees before its points are read.
                        polyline.setRotation(MapProps.get(properties, "r61p",
                                polylineObject.getPolyline().getRotation()).floatValue());
                        float[] transformedVertices = polylineObject.getPolyline().getTransformedVertices();
                        // a two-point polyline gives both anchors and the axis
                        if (transformedVertices.length == 4) {
                            float x1 = transformedVertices[0] * unitScale;
                            float y1 = transformedVertices[1] * unitScale;
                            float x2 = transformedVertices[2] * unitScale;
                            float y2 = transformedVertices[3] * unitScale;
                            prismaticDef.enableLimit = MapProps.get(properties, "enableLimit",
                                    prismaticDef.enableLimit).booleanValue();
                            prismaticDef.enableMotor = MapProps.get(properties, "enableMotor",
                                    prismaticDef.enableMotor).booleanValue();
                            // The anchors are the two points turned into each body's local frame.
                            // The axis is the second point minus the first, unless localAxisAX/AY
                            // override it, and is then turned into bodyA's frame. From (0,0) to
                            // (0,2) with bodyA at π/2 rad, the axis (0,2) becomes (2,0).
                            prismaticDef.localAnchorA.set(bodyA.getLocalPoint(tempAnchor.set(x1, y1)));
                            prismaticDef.localAnchorB.set(bodyB.getLocalPoint(tempAnchor.set(x2, y2)));
                            prismaticDef.localAxisA.set(x2 - x1, y2 - y1);
                            Vector2 localAxisA = prismaticDef.localAxisA;
                            float axisX = MapProps.get(properties, "localAxisAX", prismaticDef.localAxisA.x).floatValue();
                            localAxisA.set(axisX,
                                    MapProps.get(properties, "localAxisAY", prismaticDef.localAxisA.y).floatValue());
                            prismaticDef.localAxisA.rotateRad(-bodyA.getAngle());
                            // The default reference angle is worked out in degrees, because the
                            // "referenceAngle" read below multiplies whatever it gets by
                            // degreesToRadians (π/180). If bodyB is at 0.5 rad and bodyA at 0, this
                            // gives 28.65°, which becomes 0.5 rad again when the property is
                            // absent.
                            prismaticDef.referenceAngle = (bodyB.getAngle() - bodyA.getAngle()) * MathUtils.radiansToDegrees;
                            // lowerTranslation is scaled like other lengths. The upper limit is
                            // the distance between the two points, already in world units, so a
                            // two-point line of length 3 gives an upper translation of 3.
                            float lowerTranslation = MapProps.get(properties, "lowerTranslation",
                                    prismaticDef.lowerTranslation).floatValue();
                            prismaticDef.lowerTranslation = (scaleX + scaleY) * lowerTranslation / 2.0F * unitScale;
                            prismaticDef.maxMotorForce = MapProps.get(properties, "maxMotorForce",
                                    prismaticDef.maxMotorForce).floatValue();
                            prismaticDef.motorSpeed = MapProps.get(properties, "motorSpeed",
                                    prismaticDef.motorSpeed).floatValue();
                            prismaticDef.referenceAngle = MapProps.get(properties, "referenceAngle",
                                    prismaticDef.referenceAngle).floatValue() * MathUtils.degreesToRadians;
                            prismaticDef.upperTranslation = Vector2.dst(x1, y1, x2, y2);
                        }
                    }
                } else {
                    applyPrismaticJointProps(prismaticDef, properties);
                }
                def = prismaticDef;
            } else if (jointType.equals("PulleyJoint")) {
                PulleyJointDef pulleyDef = new PulleyJointDef();
                applyPulleyJointProps(pulleyDef, mapProperties);
                applyPulleyJointProps(pulleyDef, layerProperties);
                applyPulleyJointProps(pulleyDef, properties);
                def = pulleyDef;
            } else if (jointType.equals("RevoluteJoint")) {
                RevoluteJointDef revoluteDef = new RevoluteJointDef();
                applyRevoluteJointProps(revoluteDef, mapProperties);
                applyRevoluteJointProps(revoluteDef, layerProperties);
                // Circles and ellipses place the joint at one world point used for both bodies.
                // That point is bodyA's center for jointPosition centerA, bodyB's for centerB, and
                // the r58p/r59p position times unitScale for anything else. Other shapes use
                // applyRevoluteJointProps with the object's anchor properties.
                if (!(mapObject instanceof CircleMapObject) && !(mapObject instanceof EllipseMapObject)) {
                    applyRevoluteJointProps(revoluteDef, properties);
                } else if (properties != null) {
                    String jointPosition = MapProps.get(properties, "jointPosition", "");
                    if (jointPosition.equals("centerA")) {
                        tempAnchor.set(bodyA.getWorldCenter());
                    } else if (!jointPosition.equals("centerB")) {
                        tempAnchor.set((int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                                (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale);
                    } else {
                        tempAnchor.set(bodyB.getWorldCenter());
                    }
                    revoluteDef.enableLimit = MapProps.get(properties, "enableLimit",
                            revoluteDef.enableLimit).booleanValue();
                    revoluteDef.enableMotor = MapProps.get(properties, "enableMotor",
                            revoluteDef.enableMotor).booleanValue();
                    revoluteDef.localAnchorA.set(bodyA.getLocalPoint(tempAnchor));
                    revoluteDef.localAnchorB.set(bodyB.getLocalPoint(tempAnchor));
                    // Angles are read in degrees: a lowerAngle of −45 becomes about −0.785 rad.
                    revoluteDef.lowerAngle = MapProps.get(properties, "lowerAngle", revoluteDef.lowerAngle)
                            .floatValue() * MathUtils.degreesToRadians;
                    revoluteDef.maxMotorTorque = MapProps.get(properties, "maxMotorTorque",
                            revoluteDef.maxMotorTorque).floatValue();
                    revoluteDef.motorSpeed = MapProps.get(properties, "motorSpeed", revoluteDef.motorSpeed)
                            .floatValue();
                    revoluteDef.referenceAngle = MapProps.get(properties, "referenceAngle",
                            revoluteDef.referenceAngle).floatValue() * MathUtils.degreesToRadians;
                    revoluteDef.upperAngle = MapProps.get(properties, "upperAngle", revoluteDef.upperAngle)
                            .floatValue() * MathUtils.degreesToRadians;
                }
                // A reference angle still at 0 is replaced by the bodies' current angle
                // difference, so their present relative rotation becomes the joint's zero; an
                // explicit 0 cannot be kept.
                if (revoluteDef.referenceAngle == 0.0F) {
                    revoluteDef.referenceAngle = bodyB.getAngle() - bodyA.getAngle();
                }
                def = revoluteDef;
            } else if (jointType.equals("RopeJoint")) {
                RopeJointDef ropeDef = new RopeJointDef();
                applyRopeJointProps(ropeDef, mapProperties);
                applyRopeJointProps(ropeDef, layerProperties);
                // The two polyline points give the anchors, and maxLength here is a factor on
                // their distance rather than a length: points 3 apart with maxLength 1.5 give 4.5.
                // Polylines without exactly two points keep only the map and layer values.
                if (mapObject instanceof PolylineMapObject) {
                    PolylineMapObject polylineObject = (PolylineMapObject) mapObject;
                    if (properties != null) {
                        float[] transformedVertices = polylineObject.getPolyline().getTransformedVertices();
                        if (transformedVertices.length == 4) {
                            float x1 = transformedVertices[0] * unitScale;
                            float y1 = transformedVertices[1] * unitScale;
                            float x2 = transformedVertices[2] * unitScale;
                            float y2 = transformedVertices[3] * unitScale;
                            ropeDef.localAnchorA.set(bodyA.getLocalPoint(tempAnchor.set(x1, y1)));
                            ropeDef.localAnchorB.set(bodyB.getLocalPoint(tempAnchor.set(x2, y2)));
                            float dst = Vector2.dst(x1, y1, x2, y2);
                            ropeDef.maxLength = (float) GameUtils.getMapProperty(lockToken, 1.0F, properties, "maxLength") * dst;
                            ropeDef.collideConnected = MapProps.get(properties, "collideConnected",
                                    ropeDef.collideConnected).booleanValue();
                        }
                    }
                } else {
                    applyRopeJointProps(ropeDef, properties);
                }
                def = ropeDef;
            } else if (jointType.equals("WeldJoint")) {
                WeldJointDef weldDef = new WeldJointDef();
                applyWeldJointProps(weldDef, mapProperties);
                applyWeldJointProps(weldDef, layerProperties);
                // For circles and ellipses, weld joints use the same anchor choice as revolute
                // joints. Only referenceAngle is read besides it, and no current-angle default is
                // applied.
                if (!(mapObject instanceof CircleMapObject) && !(mapObject instanceof EllipseMapObject)) {
                    applyWeldJointProps(weldDef, properties);
                } else if (properties != null) {
                    String jointPosition = MapProps.get(properties, "jointPosition", "");
                    if (jointPosition.equals("centerA")) {
                        tempAnchor.set(bodyA.getWorldCenter());
                    } else if (!jointPosition.equals("centerB")) {
                        tempAnchor.set((int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                                (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale);
                    } else {
                        tempAnchor.set(bodyB.getWorldCenter());
                    }
                    weldDef.localAnchorA.set(bodyA.getLocalPoint(tempAnchor));
                    weldDef.localAnchorB.set(bodyB.getLocalPoint(tempAnchor));
                    weldDef.referenceAngle = MapProps.get(properties, "referenceAngle",
                            weldDef.referenceAngle).floatValue() * MathUtils.degreesToRadians;
                }
                def = weldDef;
            } else if (jointType.equals("WheelJoint")) {
                WheelJointDef wheelDef = new WheelJointDef();
                applyWheelJointProps(wheelDef, mapProperties);
                applyWheelJointProps(wheelDef, layerProperties);
                // For circles and ellipses, wheel joints use the same anchor choice. Their axis
                // comes only from localAxisAX/AY or the definition's default, and is not turned
                // into bodyA's frame.
                if (!(mapObject instanceof CircleMapObject) && !(mapObject instanceof EllipseMapObject)) {
                    applyWheelJointProps(wheelDef, properties);
                } else if (properties != null) {
                    String jointPosition = MapProps.get(properties, "jointPosition", "");
                    if (jointPosition.equals("centerA")) {
                        tempAnchor.set(bodyA.getWorldCenter());
                    } else if (!jointPosition.equals("centerB")) {
                        tempAnchor.set((int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                                (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale);
                    } else {
                        tempAnchor.set(bodyB.getWorldCenter());
                    }
                    wheelDef.dampingRatio = MapProps.get(properties, "dampingRatio",
                            wheelDef.dampingRatio).floatValue();
                    wheelDef.enableMotor = MapProps.get(properties, "enableMotor",
                            wheelDef.enableMotor).booleanValue();
                    wheelDef.frequencyHz = MapProps.get(properties, "frequencyHz",
                            wheelDef.frequencyHz).floatValue();
                    wheelDef.localAnchorA.set(bodyA.getLocalPoint(tempAnchor));
                    wheelDef.localAnchorB.set(bodyB.getLocalPoint(tempAnchor));
                    Vector2 localAxisA = wheelDef.localAxisA;
                    float axisX = MapProps.get(properties, "localAxisAX", wheelDef.localAxisA.x).floatValue();
                    localAxisA.set(axisX,
                            MapProps.get(properties, "localAxisAY", wheelDef.localAxisA.y).floatValue());
                    wheelDef.maxMotorTorque = MapProps.get(properties, "maxMotorTorque",
                            wheelDef.maxMotorTorque).floatValue();
                    wheelDef.motorSpeed = MapProps.get(properties, "motorSpeed",
                            wheelDef.motorSpeed).floatValue();
                }
                def = wheelDef;
            } else {
                // an unknown jointType makes no joint
                continue;
            }

            // The bodies are looked up again by the same names, and the joint is created in
            // bodyA's world rather than through the world argument.
            def.bodyA = bodiesByName.get(MapProps.get(properties, "bodyA", ""));
            def.bodyB = bodiesByName.get(MapProps.get(properties, "bodyB", ""));
            def.collideConnected = MapProps.get(properties, "collideConnected", def.collideConnected).booleanValue();
            Joint joint = def.bodyA.getWorld().createJoint(def);
            // userData from the object's properties replaces the joint's user data.
            joint.setUserData(MapProps.get(properties, "userData", joint.getUserData()));
            // two dynamic bodies joined together are drawn as one group
            if (MapProps.get(properties, "allowCreateGroup", Boolean.TRUE).booleanValue()) {
                BodyDef.BodyType typeA = def.bodyA.getType();
                BodyDef.BodyType dynamic = BodyDef.BodyType.DynamicBody;
                if (typeA == dynamic && def.bodyB.getType() == dynamic) {
                    MapObject2 objectA = MapObject2.getObject(def.bodyA);
                    MapObject2 objectB = MapObject2.getObject(def.bodyB);
                    // Grouping happens unless both objects are already grouped, and both bodies
                    // are deactivated. B joins A's group if A has one, otherwise A joins B's
                    // group. Failing both, a new unnamed group is made from B then A, with bounds
                    // covering both. Both objects are then taken out of the top-level registry.
                    if (objectA != null && objectB != null && (!objectA.grouped || !objectB.grouped)) {
                        def.bodyA.setActive(false);
                        def.bodyB.setActive(false);
                        MapObject2 group = MapObject2.findParent(objectA);
                        Vector2 centerA = objectA.worldCenter;
                        Vector2 centerB = objectB.worldCenter;
                        if (group != null) {
                            group.addChild(objectB);
                            group.expandBounds(centerB.x, centerB.y, objectB.radius, 0.0F);
                        } else {
                            group = MapObject2.findParent(objectB);
                            if (group != null) {
                                group.addChild(objectA);
                                group.expandBounds(centerA.x, centerA.y, objectA.radius, 0.0F);
                            }
                        }
                        if (group == null) {
                            MapObject2 newGroup = new MapObject2("");
                            newGroup.addChild(objectB);
                            newGroup.updateBounds(centerB.x, centerB.y, objectB.radius, 0.0F, objectB.drawLayer);
                            newGroup.addChild(objectA);
                            newGroup.expandBounds(centerA.x, centerA.y, objectA.radius, 0.0F);
                            MapObject2.register(newGroup);
                        }
                        Array<MapObject2> all = MapObject2.registry;
                        all.removeValue(objectA, false);
                        all.removeValue(objectB, false);
                    }
                }
            }
            // A null name becomes the map's current size as text, so an unnamed joint added when
            // three joints exist is named 3.
            jointsByName.put(uniqueName(mapObject.getName(), jointsByName), joint);
        }
        layerProperties = savedLayerProperties;
        unitScale = savedUnitScale;
    }

    /**
     * Places particle effects from visible objects tagged particle on this layer. When lighting is
     * on, it then places lights from visible objects whose own r60p is box2DLight. Particle files
     * are loaded once each into effectCache, and each placement copies the template, positions and
     * scales it, and may attach it to a named body. Effects go into effectsByName and effects,
     * lights into lightsByName, all under unique object names.
     */
    public final void createEffects(World world, MapLayer effectLayer) {
        MapProperties savedLayerProperties = layerProperties;
        layerProperties = effectLayer.getProperties();
        float savedUnitScale = unitScale;
        unitScale = MapProps.get(effectLayer.getProperties(), "unitScale", unitScale).floatValue();

        String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
        for (MapObject mapObject : effectLayer.getObjects()) {
            String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
            if (!(mapObjectDataType.equals("particle")
                    || MapProps.get(effectLayer.getProperties(), "r60p", "").equals("particle")
                    || mapObjectsDataType.equals("particle"))) {
                continue;
            }
            if (!mapObject.isVisible()) {
                continue;
            }
            MapProperties properties = mapObject.getProperties();
            // parFile names the particle file, and the object's name is used when it is empty.
            // With neither, the object is skipped.
            String particleFile = MapProps.get(properties, "parFile", "");
            if (particleFile.equals("")) {
                particleFile = mapObject.getName();
            }
            if (particleFile == null) {
                continue;
            }
            String effectName = uniqueName(mapObject.getName(), effectsByName);
            // A file is loaded only once. Without any regions from the tileRegion pass no template
            // can be built, so the object is skipped.
            if (!effectCache.containsKey(particleFile)) {
                if (regionsByName.size == 0) {
                    continue;
                }
                LevelObject template = new LevelObject();
                // Files are read from the internal data/particles folder. Each emitter image path
                // is cut to its base name without extension, with backslashes treated as
                // separators, so images\spark.png looks up spark. A name missing from
                // regionsByName throws IllegalArgumentException.
                FileHandle handle = Gdx.files.internal("data/particles/".concat(particleFile));
                float spriteScale = tiledScale;
                template.load(handle);
                Array<ParticleEmitter> emitters = template.emitters;
                int size = emitters.size;
                for (int i = 0; i < size; i++) {
                    ParticleEmitter emitter = emitters.get(i);
                    // Emitters without image paths keep whatever sprites they already have.
                    if (emitter.getImagePaths().size != 0) {
                        Array<Sprite> sprites = new Array<>();
                        for (String imagePath : emitter.getImagePaths()) {
                            String imageName = new File(imagePath.replace('\\', '/')).getName();
                            int dot = imageName.lastIndexOf('.');
                            if (dot != -1) {
                                imageName = imageName.substring(0, dot);
                            }
                            if (!regionsByName.containsKey(imageName)) {
                                throw new IllegalArgumentException("SpriteSheet missing image: " + imageName);
                            }
                            Sprite sprite = new Sprite((TextureRegion) regionsByName.get(imageName));
                            // Sprites are scaled by tiledScale and turn about their centre.
                            sprite.setSize(sprite.getWidth() * spriteScale, sprite.getHeight() * spriteScale);
                            sprite.setOrigin(sprite.getWidth() / 2.0F, sprite.getHeight() / 2.0F);
                            sprites.add(sprite);
                        }
                        emitter.setSprites(sprites);
                    }
                }
                effectCache.put(particleFile, template);
            }
            // Each placement is a new copy of the template, scaled first by unitScale and then by
            // parScale when that is not 1. It is placed at r58p/r59p times unitScale.
            LevelObject effect = new LevelObject(effectCache.get(particleFile));
            effect.scaleEffect(unitScale);
            Vector2 position = new Vector2((int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                    (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale);
            effect.setPosition(position.x, position.y);
            Boolean yes = Boolean.TRUE;
            // Only an explicit false for parWait starts the effect here; by default it is left
            // unstarted.
            if (!MapProps.get(properties, "parWait", yes).booleanValue()) {
                effect.start();
            }
            // These three settings are applied only when their property is present and non-empty,
            // and the template's values stay otherwise. An angle offset also resets the effect's
            // angle to 0.
            if (!"".equals(MapProps.get(properties, "parContinue", ""))) {
                effect.setContinuous(MapProps.get(properties, "parContinue", yes).booleanValue());
            }
            if (!"".equals(MapProps.get(properties, "parAttached", ""))) {
                effect.setAttached(MapProps.get(properties, "parAttached", yes).booleanValue());
            }
            if (!"".equals(MapProps.get(properties, "parAngleOffset", ""))) {
                effect.angleOffset = (float) GameUtils.getMapProperty(lockToken, 0.0F, properties, "parAngleOffset");
                effect.setAngle(0.0F);
            }
            float parScale = (float) GameUtils.getMapProperty(lockToken, 1.0F, properties, "parScale");
            if (parScale != 1.0F) {
                effect.scaleEffect(parScale);
            }
            // Attaching needs both an existing body and its MapObject2. The offset is the effect
            // position in body-local coordinates, or the local center when centerA is set (false
            // by default here). localAxisAX/AY, when set, replace its components, and bodyAngle is
            // passed on to addParticle.
            String bodyName = MapProps.get(properties, "body", null);
            if (bodyName != null) {
                Body body = bodiesByName.get(bodyName);
                MapObject2 owner = MapObject2.getObject(body);
                if (body != null && owner != null) {
                    Boolean no = Boolean.FALSE;
                    boolean bodyAngle = MapProps.get(properties, "bodyAngle", no).booleanValue();
                    Vector2 localPoint = body.getLocalPoint(position);
                    if (MapProps.get(properties, "centerA", no).booleanValue()) {
                        localPoint = body.getLocalCenter();
                    }
                    localPoint.x = MapProps.get(properties, "localAxisAX", localPoint.x).floatValue();
                    localPoint.y = MapProps.get(properties, "localAxisAY", localPoint.y).floatValue();
                    owner.addParticle(effect, localPoint, bodyAngle);
                }
            }
            effectsByName.put(effectName, effect);
            effects.add(effect);
            mapObject.getName();
        }

        // Lights are a second pass over the same layer, and they look only at each object's own
        // r60p, not the layer's or the map's.
        if (rayHandler != null && useBox2DLight) {
            for (MapObject mapObject : effectLayer.getObjects()) {
                String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                if (!mapObjectDataType.equals("box2DLight") || !mapObject.isVisible()) {
                    continue;
                }
                MapProperties properties = mapObject.getProperties();
                Float zero = 0.0F;
                // The direction comes from directionDegree or else r61p; unlike in attachLight,
                // there is no fallback to a body's angle.
                float directionDegree = MapProps.get(properties, "directionDegree", zero).floatValue();
                if (directionDegree == 0.0F) {
                    directionDegree = MapProps.get(properties, "r61p", zero).floatValue();
                }
                String lightType = MapProps.get(properties, "lightType", "");
                Light light;
                if (lightType.equals("ConeLight")) {
                    light = new ConeLight(rayHandler, (int) ValueUtils.readProperty(lockToken, 10, properties, "numRays"), null,
                            (float) GameUtils.getMapProperty(lockToken, 8.0F, properties, "lightDistance"),
                            (int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                            (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale, directionDegree,
                            (float) GameUtils.getMapProperty(lockToken, 25.0F, properties, "coneDegree"));
                } else if (lightType.equals("PointLight")) {
                    light = new PointLight(rayHandler, (int) ValueUtils.readProperty(lockToken, 15, properties, "numRays"),
                            null, (float) GameUtils.getMapProperty(lockToken, 15.0F, properties, "lightDistance"),
                            (int) ValueUtils.readProperty(lockToken, 0, properties, "r58p") * unitScale,
                            (int) ValueUtils.readProperty(lockToken, 0, properties, "r59p") * unitScale);
                } else if (lightType.equals("DirectionalLight")) {
                    light = new DirectionalLight(rayHandler, (int) ValueUtils.readProperty(lockToken, 10, properties, "numRays"), null,
                            directionDegree);
                } else {
                    light = null;
                }
                if (light == null) {
                    continue;
                }
                // The color, ambient and switch handling match attachLight.
                Boolean yes = Boolean.TRUE;
                light.setActive(MapProps.get(properties, "active", yes).booleanValue());
                light.setSoftnessLength((float) GameUtils.getMapProperty(lockToken, 2.5F, properties, "softnessLength"));
                Color color = MapProps.parseColor(MapProps.get(properties, "colorName", ""));
                if (color != null) {
                    light.setColor(color.r, color.g, color.b,
                            (float) GameUtils.getMapProperty(lockToken, 0.75F, properties, "colorAlpha"));
                } else {
                    Color current = light.getColor();
                    float r = MapProps.get(properties, "ambientLightR", current.r * 255.0F).floatValue() / 255.0F;
                    float g = MapProps.get(properties, "ambientLightG", current.g * 255.0F).floatValue() / 255.0F;
                    float b = MapProps.get(properties, "ambientLightB", current.b * 255.0F).floatValue() / 255.0F;
                    light.setColor(r, g, b,
                            MapProps.get(properties, "ambientLightA", current.a * 255.0F).floatValue()
                            / 255.0F);
                }
                if (mapProperties.containsKey("colorAlpha")) {
                    rayHandler.setAmbientLight((float) GameUtils.getMapProperty(lockToken, 0.8F, mapProperties, "colorAlpha"));
                }
                light.setXray(MapProps.get(properties, "isXray", yes).booleanValue());
                light.setSoft(MapProps.get(properties, "isSoft", yes).booleanValue());
                light.setStaticLight(MapProps.get(properties, "isStaticLight", yes).booleanValue());
                // A light is attached only when body names an existing body. The offset rules
                // match attachLight, except that centerA defaults to false here.
                String bodyName = MapProps.get(properties, "body", null);
                if (bodyName != null) {
                    Body body = bodiesByName.get(bodyName);
                    if (body != null) {
                        Vector2 lightPos = body.getLocalPoint(light.getPosition());
                        if (MapProps.get(properties, "centerA", Boolean.FALSE).booleanValue()) {
                            lightPos = body.getLocalCenter();
                        }
                        PositionalLight positionalLight;
                        if (light instanceof ConeLight) {
                            positionalLight = (ConeLight) light;
                            positionalLight.attachToBody(body, lightPos.x, lightPos.y, body.getAngle() * MathUtils.radiansToDegrees);
                        } else if (!(light instanceof PointLight)) {
                            light.attachToBody(body);
                        } else {
                            positionalLight = (PointLight) light;
                            positionalLight.attachToBody(body, lightPos.x, lightPos.y, body.getAngle() * MathUtils.radiansToDegrees);
                        }
                        light.setStaticLight(false);
                    }
                }
                // MapObject2.initLights and the ctdLight lookup in loadWorld choose from these
                // named lights, and an empty map later switches lighting off.
                lightsByName.put(uniqueName(mapObject.getName(), lightsByName), light);
            }
        }
        layerProperties = savedLayerProperties;
        unitScale = savedUnitScale;
    }

    /**
     * Builds the whole world from tiledMap into the given world, or rebuilds it when reloading is
     * set. It sets gravity and lighting from map properties and creates bodies and fixtures layer
     * by layer. It then runs the effect, bridge, chain and joint passes, wires each object's
     * joint, light, particle, destroy and water settings, and rebuilds MapObject2's static draw
     * lists.
     */
    public final void loadWorld(World world) {
        MapProperties savedMapProperties = mapProperties;
        MapProperties properties = mapProperties = tiledMap.getProperties();
        Float one = 1.0F;
        // A mapZoom at or below 0 counts as 1; otherwise it multiplies the incoming unitScale, so
        // 0.01 with mapZoom 2 becomes 0.02, unless the map's unitScale property replaces it
        // further down.
        float mapZoom = MapProps.get(properties, "mapZoom", one).floatValue();
        Float zero = 0.0F;
        float zoom = !(mapZoom <= 0.0F) ? mapZoom : 1.0F;
        float savedUnitScale = unitScale;
        unitScale = zoom * savedUnitScale;
        ((Integer) ValueUtils.readProperty(lockToken, 200, mapProperties, "dustTotalMax")).intValue();
        Boolean no = Boolean.FALSE;
        // The assignment inside the condition records the map's setting for the rest of the load.
        if (useBox2DLight = MapProps.get(mapProperties, "useBox2DLight", no).booleanValue()) {
            if (rayHandler != null) {
                boolean gammaCorrection = MapProps.get(mapProperties, "gammaCorrection", no).booleanValue();
                boolean diffuseLight = MapProps.get(mapProperties, "useDiffuseLight", no).booleanValue();
                // The existing handler is reused only when both static switches already match the
                // map. Otherwise it is disposed, the switches are set, and a new handler is
                // created with buffers a fifth of the screen size, 256 by 144 on a 1280 by 720
                // screen.
                if (gammaCorrection == RayHandler.getGammaCorrection() && diffuseLight == RayHandler.isDiffuse) {
                    rayHandler.setWorld(world);
                } else {
                    rayHandler.dispose();
                    rayHandler = null;
                }
            }
            if (rayHandler == null) {
                RayHandler.setGammaCorrection(MapProps.get(mapProperties, "gammaCorrection", no).booleanValue());
                RayHandler.useDiffuseLight(MapProps.get(mapProperties, "useDiffuseLight", no).booleanValue());
                rayHandler = new RayHandler(world, Gdx.graphics.getWidth() / 5, Gdx.graphics.getHeight() / 5);
            }
            // A named color sets the ambient color, with colorAlpha as alpha (0.8 when absent).
            // Otherwise ambientLightR/G/B are read on a 0–255 scale, 0 when absent, and
            // ambientLightA is 128 when absent, which gives an alpha of about 0.502.
            Color color = MapProps.parseColor(MapProps.get(mapProperties, "colorName", ""));
            if (color != null) {
                rayHandler.setAmbientLight(color.r, color.g, color.b,
                        (float) GameUtils.getMapProperty(lockToken, 0.8F, mapProperties, "colorAlpha"));
            } else {
                float r = MapProps.get(mapProperties, "ambientLightR", zero).floatValue() / 255.0F;
                float g = MapProps.get(mapProperties, "ambientLightG", zero).floatValue() / 255.0F;
                float b = MapProps.get(mapProperties, "ambientLightB", zero).floatValue() / 255.0F;
                rayHandler.setAmbientLight(r, g, b,
                        (float) GameUtils.getMapProperty(lockToken, 128.0F, mapProperties, "ambientLightA") / 255.0F);
            }
            // A colorAlpha on the map also sets the ambient level by itself after the color.
            if (mapProperties.containsKey("colorAlpha")) {
                rayHandler.setAmbientLight((float) GameUtils.getMapProperty(lockToken, 0.8F, mapProperties, "colorAlpha"));
            }
            rayHandler.setCulling(true);
            // Any blurNum below 1 turns blurring off; every other value gives exactly one pass.
            rayHandler.setBlurNum((int) ValueUtils.readProperty(lockToken, 1, mapProperties, "blurNum") < 1 ? 0 : 1);
            Boolean yes = Boolean.TRUE;
            rayHandler.setShadows(MapProps.get(mapProperties, "shadows", yes).booleanValue());
            rayHandler.setBlur(MapProps.get(mapProperties, "blur", yes).booleanValue());
        }
        // Gravity and auto-clearing keep the world's current values unless the map sets them.
        float gravityX = MapProps.get(mapProperties, "gravityX", world.getGravity().x).floatValue();
        float gravityY = MapProps.get(mapProperties, "gravityY", world.getGravity().y).floatValue();
        world.setGravity(tempVector.set(gravityX, gravityY));
        world.setAutoClearForces(MapProps.get(mapProperties, "autoClearForces", world.getAutoClearForces()).booleanValue());
        // A unitScale on the map replaces the zoomed value outright.
        unitScale = MapProps.get(mapProperties, "unitScale", unitScale).floatValue();
        scaleX = MapProps.get(mapProperties, "r4p", scaleX).floatValue();
        scaleY = MapProps.get(mapProperties, "r5p", scaleY).floatValue();
        // tiledScale is 1 when absent; it sizes the sprites of effects and map objects.
        tiledScale = MapProps.get(mapProperties, "tiledScale", one).floatValue();

        // objects inherit the properties of their layer that they do not set themselves
        if (!reloading) {
            for (MapLayer layer : tiledMap.getLayers()) {
                if (layer.isVisible()) {
                    for (MapObject mapObject : layer.getObjects()) {
                        if (mapObject.isVisible()) {
                            Iterator<String> keys = layer.getProperties().getKeys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Null keys are skipped, and keys the object sets itself keep the
                                // object's value.
                                if (key == null || mapObject.getProperties().containsKey(key)) {
                                    continue;
                                }
                                mapObject.getProperties().put(key, layer.getProperties().get(key));
                            }
                        }
                    }
                }
            }
        }
        // Collects named tile regions from objects tagged tileRegion. A tile is kept only if it
        // exists and has a texture region. The region is cast to TextureAtlas.AtlasRegion, so tile
        // regions have to be atlas regions here.
        if (!reloading) {
            for (MapLayer layer : tiledMap.getLayers()) {
                if (layer.isVisible()) {
                    String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
                    for (MapObject mapObject : layer.getObjects()) {
                        String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                        if (!(mapObjectDataType.equals("tileRegion")
                                || MapProps.get(layer.getProperties(), "r60p", "").equals("tileRegion")
                                || mapObjectsDataType.equals("tileRegion"))) {
                            continue;
                        }
                        // r43p gives the tile id; -1 when absent, which skips the object.
                        int tileId = (int) ValueUtils.readProperty(lockToken, -1, mapObject.getProperties(), "r43p");
                        if (tileId >= 0 && tiledMap.getTileSets().getTile(tileId) != null
                                && tiledMap.getTileSets().getTile(tileId).getTextureRegion() != null) {
                            tilesByName.put(mapObject.getName(), tiledMap.getTileSets().getTile(tileId));
                            regionsByName.put(mapObject.getName(),
                                    (TextureAtlas.AtlasRegion) tiledMap.getTileSets().getTile(tileId).getTextureRegion());
                        }
                    }
                }
            }
        }
        // Within each visible layer, objects are handled in four passes: object, body, fixture,
        // then imagescene. A fixture object can therefore use a body made earlier in the same
        // layer or on any earlier layer.
        for (MapLayer layer : tiledMap.getLayers()) {
            if (!layer.isVisible()) {
                continue;
            }
            MapProperties savedLayerProperties = layerProperties;
            layerProperties = layer.getProperties();
            float layerSavedUnitScale = unitScale;
            unitScale = MapProps.get(layer.getProperties(), "unitScale", unitScale).floatValue();
            String mapObjectsDataType = MapProps.get(mapProperties, "r60p", "");
            for (MapObject mapObject : layer.getObjects()) {
                String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                if (!(mapObjectDataType.equals("object")
                        || MapProps.get(layer.getProperties(), "r60p", "").equals("object")
                        || mapObjectsDataType.equals("object"))) {
                    continue;
                }
                // Entries tagged object get a body, fixtures from their own shape and a
                // MapObject2; on reload, needsCreation skips kept static bodies.
                if (mapObject.isVisible() && needsCreation(mapObject)) {
                    Body body = createBody(world, mapObject);
                    createFixtures(mapObject, body);
                    attachMapObject(mapObject, body);
                }
            }
            for (MapObject mapObject : layer.getObjects()) {
                String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                if (!(mapObjectDataType.equals("body")
                        || MapProps.get(layer.getProperties(), "r60p", "").equals("body")
                        || mapObjectsDataType.equals("body"))) {
                    continue;
                }
                if (mapObject.isVisible() && needsCreation(mapObject)) {
                    // Entries tagged body get a body and a MapObject2 but no fixtures; their
                    // fixtures come from separate fixture objects.
                    attachMapObject(mapObject, createBody(world, mapObject));
                }
            }
            for (MapObject mapObject : layer.getObjects()) {
                String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                if (!(mapObjectDataType.equals("fixture")
                        || MapProps.get(layer.getProperties(), "r60p", "").equals("fixture")
                        || mapObjectsDataType.equals("fixture"))) {
                    continue;
                }
                if (mapObject.isVisible()) {
                    // A fixture object uses the body with its own name, else the one named by its
                    // body property; finding neither throws IllegalStateException.
                    Body body = bodiesByName.get(mapObject.getName());
                    if (body == null) {
                        body = bodiesByName.get(MapProps.get(mapObject.getProperties(), "body", ""));
                    }
                    if (body == null) {
                        throw new IllegalStateException("the body for the fixture " + mapObject.getName()
                                + " does not exist");
                    }
                    createFixtures(mapObject, body);
                }
            }
            if (!reloading) {
                for (MapObject mapObject : layer.getObjects()) {
                    String mapObjectDataType = MapProps.get(mapObject.getProperties(), "r60p", "");
                    if (!(mapObjectDataType.equals("imagescene")
                            || MapProps.get(layer.getProperties(), "r60p", "").equals("imagescene")
                            || mapObjectsDataType.equals("imagescene"))) {
                        continue;
                    }
                    if (!mapObject.isVisible()) {
                        continue;
                    }
                    // r43p is read as a long, and -1 when absent means no image, which skips the
                    // object.
                    long tileId = MapProps.get(mapObject.getProperties(), "r43p", -1L).longValue();
                    MapProps.get(mapObject.getProperties(), "dustRegion", "");
                    // the upper bits of a tile id are the tiled flip flags
                    int tileIndex;
                    if (tileId != -1L) {
                        tileIndex = (int) (tileId & 0x1fffffffL);
                    } else {
                        tileIndex = -1;
                    }
                    if (tileIndex < 0) {
                        continue;
                    }
                    String name = mapObject.getName();
                    if (name == null) {
                        name = String.valueOf(MapProps.get(mapObject.getProperties(), "r28p", mapObject.hashCode()));
                    }
                    if (tileIndex >= 0) {
                        // With the flag bits: 0x80000003 gives tile 3 with flipX, 0x40000003 gives
                        // tile 3 with flipY, and 0x20000003 sets both flips.
                        boolean flipX = (tileId & ~0x7fffffffL) != 0L;
                        boolean flipY = (tileId & 0x40000000L) != 0L;
                        if ((tileId & 0x20000000L) != 0L) {
                            flipX = true;
                            flipY = true;
                        }
                        // An existing tile with no texture region stops the load with
                        // GdxRuntimeException.
                        if (tiledMap.getTileSets().getTile(tileIndex).getTextureRegion() == null) {
                            throw new GdxRuntimeException("AnimatedTiledMapTile have no textureRegion, please check at tileMapPacker, need to keep tiled set");
                        }
                        // Image-only objects have no body; they are registered for drawing and
                        // kept in animatedObjects.
                        MapObject2 imageObject = new MapObject2(name, tiledMap.getTileSets().getTile(tileIndex), mapObject.getProperties(), lockToken, unitScale, flipX,
                                flipY, tiledScale);
                        MapObject2.register(imageObject);
                        animatedObjects.add(imageObject);
                    }
                }
            }
            layerProperties = savedLayerProperties;
            unitScale = layerSavedUnitScale;
        }
        // on reload the kept objects are put back into their initial state
        if (reloading) {
            for (String key : bodiesByName.keys()) {
                Body body = bodiesByName.get(key);
                if (body == null) {
                    continue;
                }
                // Each kept body's object is reset. Its particle lists, offsets and flags are
                // emptied and dropped, the light reference is cleared and the contact count
                // zeroed. Its body's active and awake flags go back to wasActive and wasAwake.
                MapObject2 mapObject = MapObject2.getObject(body);
                if (mapObject != null) {
                    Array<LevelObject> particles = mapObject.particleList;
                    if (particles != null) {
                        particles.clear();
                    }
                    Array<Vector2> particleOffsets = mapObject.relativePoints;
                    if (particleOffsets != null) {
                        particleOffsets.clear();
                    }
                    Array<Boolean> particleAngles = mapObject.particleFlips;
                    if (particleAngles != null) {
                        particleAngles.clear();
                    }
                    Array<Boolean> particleFlags = mapObject.particleDone;
                    if (particleFlags != null) {
                        particleFlags.clear();
                    }
                    mapObject.particleList = null;
                    mapObject.light = null;
                    mapObject.destroyed = false;
                    boolean destroyable = mapObject.destroyable;
                    boolean initialAwake = mapObject.wasAwake;
                    boolean initialActive = mapObject.wasActive;
                    Body ownBody = mapObject.body;
                    // Destroyable objects also get their timer, removal flag and destroy step
                    // back; the active and awake restore below then applies to every kept object
                    // with a body.
                    if (destroyable) {
                        mapObject.destroyed = false;
                        mapObject.destroyTimer = mapObject.destroyTimerMax = mapObject.destroyTime;
                        mapObject.removed = false;
                        mapObject.destroyStep = 0;
                        if (ownBody != null) {
                            ownBody.setActive(initialActive);
                            ownBody.setAwake(initialAwake);
                        }
                    }
                    mapObject.collideCount = 0;
                    if (ownBody != null) {
                        ownBody.setActive(initialActive);
                        ownBody.setAwake(initialAwake);
                    }
                }
            }
        }
        // The remaining passes run in this order across all visible layers. Effects and lights
        // come first, then bridges, so their names are in chainsByName before chains look for
        // them. Joints come last, and a gear joint can only refer to joints made before it.
        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer.isVisible()) {
                createEffects(world, layer);
            }
        }
        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer.isVisible()) {
                createBridges(world, layer);
            }
        }
        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer.isVisible()) {
                createChains(world, layer);
            }
        }
        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer.isVisible()) {
                createJoints(world, layer);
            }
        }
        // With no named light there is nothing to attach, so lighting is turned off for the wiring
        // below.
        if (lightsByName.size < 1) {
            useBox2DLight = false;
        }
        for (String key : bodiesByName.keys()) {
            Body body = bodiesByName.get(key);
            if (body == null) {
                continue;
            }
            MapObject2 mapObject = MapObject2.getObject(body);
            if (mapObject == null) {
                continue;
            }
            MapProperties objectProperties = mapObject.properties;
            // ctjName lists joint names separated by commas; an empty value means no joints.
            String jointNames = MapProps.get(objectProperties, "ctjName", "");
            String[] names;
            if (jointNames.equals("")) {
                mapObject.jointCount = 0;
                names = null;
            } else {
                names = jointNames.split(",");
                mapObject.jointCount = names.length;
            }
            int jointCount = mapObject.jointCount;
            boolean hasJoints = jointCount > 0;
            mapObject.jointsEnabled = hasJoints;
            if (hasJoints) {
                mapObject.joints = new Joint[jointCount];
                mapObject.jointTypes = new int[jointCount];
                mapObject.jointTicks = 0;
                // ctjMaxNo is -1 when absent. A ctjWith of all sets inverted, a comma list such as
                // 3,7 fills jointTriggerIds with 3 and 7, and a single value goes to
                // jointTriggerId. Non-numeric entries throw NumberFormatException.
                mapObject.jointLimit = MapProps.get(objectProperties, "ctjMaxNo", -1).intValue();
                String jointWith = MapProps.get(objectProperties, "ctjWith", "0");
                if (jointWith.equals("all")) {
                    mapObject.inverted = true;
                } else {
                    String[] parts = jointWith.split(",");
                    if (parts.length > 1) {
                        mapObject.jointTriggerIds = new int[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            mapObject.jointTriggerIds[i] = Integer.parseInt(parts[i]);
                        }
                    } else {
                        mapObject.jointTriggerId = MapProps.get(objectProperties, "ctjWith", 0).intValue();
                        mapObject.jointTriggerIds = null;
                    }
                }
                // ctjTime is 50 when absent.
                mapObject.jointInterval = MapProps.get(objectProperties, "ctjTime", 50).intValue();
                // ctjType gives one type per joint name, and names past the end of the list reuse
                // the first type. Types 1 to 4 are kept as they are, and every
                // other value, including the default -1, is stored as 1.
                String[] types = MapProps.get(objectProperties, "ctjType", "-1").split(",");
                int firstType = types.length > 0 ? Integer.parseInt(types[0]) : 0;
                boolean found = false;
                for (int i = 0; i < mapObject.jointCount; i++) {
                    // Names not found in jointsByName leave null slots; only when none is found
                    // are the object's joints turned off.
                    Joint joint = jointsByName.get(names[i], null);
                    if (joint != null) {
                        mapObject.joints[i] = joint;
                        int type;
                        if (i < types.length) {
                            type = Integer.parseInt(types[i]);
                        } else {
                            type = firstType;
                        }
                        mapObject.jointTypes[i] = type > 0 && type < 5 ? type : 1;
                        found = true;
                    }
                }
                if (!found) {
                    mapObject.jointCount = 0;
                    mapObject.jointsEnabled = false;
                }
            }
            // Lights are set up only when a handler exists and lighting stayed on; attachLight
            // then builds the object's own light from its properties.
            RayHandler handler = rayHandler;
            if (handler != null && useBox2DLight) {
                mapObject.initLights(lockToken, lightsByName, handler);
                MapProps.get(objectProperties, "box2DLight", Boolean.FALSE).booleanValue();
                attachLight(mapObject);
            }
            // Particle setup runs only when the map placed effects, and a returned effect is added
            // to effects.
            mapObject.initWater(lockToken);
            if (effectsByName.size > 0) {
                LevelObject effect = mapObject.initParticle(lockToken, effectsByName);
                if (effect != null) {
                    effects.add(effect);
                }
                mapObject.initEmitters(lockToken, effectsByName);
            }
            ObjectMap<String, Light> lights;
            if (rayHandler != null && useBox2DLight) {
                lights = lightsByName;
            } else {
                lights = null;
            }
            // A destroyable object's explode range is ctdExplodeRange (1.5 when absent) plus half
            // the larger side of the body's bounds: a 2 by 1 body gives 1.5 + 1 = 2.5. If
            // ctdParticle names a placed effect, the object gets an inactive, non-continuous copy
            // scaled by ctdParticleScale, and the shared MapObject2.particles list is created or
            // emptied.
            if (mapObject.destroyable) {
                Body ownBody = mapObject.body;
                float halfSize = Math.max(Math.abs(BodyBounds.maxX(ownBody) - BodyBounds.minX(ownBody)) / 2.0F,
                        Math.abs(BodyBounds.maxY(ownBody) - BodyBounds.minY(ownBody)) / 2.0F);
                mapObject.explodeRange = MapProps.get(objectProperties, "ctdExplodeRange", 1.5F).floatValue() + halfSize;
                String particleName = MapProps.get(objectProperties, "ctdParticle", null);
                if (particleName != null && effectsByName.get(particleName) != null) {
                    LevelObject destroyParticle = new LevelObject(effectsByName.get(particleName));
                    mapObject.killedParticle = destroyParticle;
                    destroyParticle.active = false;
                    destroyParticle.setContinuous(false);
                    LevelObject particle = mapObject.killedParticle;
                    particle.setScale(MapProps.get(objectProperties, "ctdParticleScale", particle.scale).floatValue());
                    Array<LevelObject> destroyParticles = MapObject2.particles;
                    if (destroyParticles == null) {
                        MapObject2.particles = new Array<>();
                    } else {
                        destroyParticles.clear();
                    }
                }
                // ctdLight picks a named light only when lighting is on.
                if (lights != null) {
                    String lightName = MapProps.get(objectProperties, "ctdLight", null);
                    if (lightName != null) {
                        mapObject.secondaryLight = lights.get(lightName);
                    }
                }
            }
            mapObject.initLinked(lockToken, bodiesByName);
        }
        // This second loop runs after every object is wired. An object whose ctwName names another
        // body takes that body's water motion, and the target stops its own motion. pushX is
        // ctwSpeed (the motion's speed when absent), and pushY is ctwTarget (0 when absent).
        for (String key : bodiesByName.keys()) {
            Body body = bodiesByName.get(key);
            if (body == null) {
                continue;
            }
            MapObject2 mapObject = MapObject2.getObject(body);
            if (mapObject == null) {
                continue;
            }
            MapProperties objectProperties = mapObject.properties;
            String targetName = MapProps.get(objectProperties, "ctwName", "");
            if (targetName == null) {
                continue;
            }
            MapObject2 target = MapObject2.getObject(bodiesByName.get(targetName));
            // A ctwName that finds no object skips it, and a target without water clears
            // waterEffect.
            if (target == null) {
                continue;
            }
            Water motion = target.water;
            if (motion == null) {
                mapObject.waterEffect = null;
                continue;
            }
            target.motionEnabled = false;
            mapObject.waterEffect = motion;
            mapObject.pushX = MapProps.get(objectProperties, "ctwSpeed", motion.speed).floatValue();
            mapObject.pushY = MapProps.get(objectProperties, "ctwTarget", zero).floatValue();
            String motionWith = MapProps.get(objectProperties, "ctwWith", "all");
            if (!motionWith.equals("all")) {
                // A ctwWith other than all is split on commas, such as 2,5, into integer
                // contactIds; all leaves contactIds null.
                String[] parts = motionWith.split(",");
                if (parts.length >= 1) {
                    mapObject.contactIds = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        mapObject.contactIds[i] = Integer.parseInt(parts[i]);
                    }
                    continue;
                }
            }
            mapObject.contactIds = null;
        }
        // The static draw state in MapObject2 is reset before being rebuilt from the registry.
        int drawCount = 0;
        MapObject2.maxDrawLayer = 0;
        MapObject2.minDrawLayer = 0;
        MapObject2.layerIndex = 0;
        Array<Body> worldBodies = MapObject2.worldBodies;
        worldBodies.clear();
        Array<Water> motions = MapObject2.motions;
        motions.clear();
        Array<Water> activeMotions = MapObject2.activeWater;
        activeMotions.clear();
        MapObject2.destroyedObjects.clear();
        MapObject2.needsSort = false;
        MapObject2.pending.clear();
        MapObject2.paused = false;
        Array<Body> destroyedBodies = MapObject2.destroyedBodies;
        if (destroyedBodies != null) {
            destroyedBodies.clear();
        }
        Array<LevelObject> destroyParticles = MapObject2.particles;
        if (destroyParticles != null) {
            destroyParticles.clear();
        }
        Array<MapObject2> drawOrder = MapObject2.allObjects;
        drawOrder.clear();
        Array<MapObject2> all = MapObject2.registry;
        drawOrder.ensureCapacity(all.size);
        // Every body in the world, bridge, chain and anchor bodies included, is copied into
        // worldBodies.
        world.getBodies(worldBodies);
        // Min and max start at 0, so the layer range always includes 0: objects on layers 2 to 4
        // give a range of 0 to 4.
        for (MapObject2 each : all) {
            MapObject2.maxDrawLayer = Math.max(MapObject2.maxDrawLayer, each.drawLayer);
            MapObject2.minDrawLayer = Math.min(MapObject2.minDrawLayer, each.drawLayer);
            Water motion = each.water;
            if (motion != null) {
                motions.add(motion);
            }
        }
        // build the draw order layer by layer; groups spanning several layers get their children sorted
        int layer = MapObject2.minDrawLayer;
        // Within one layer, objects keep their registry order.
        if (layer <= MapObject2.maxDrawLayer) {
            drawCount = 0;
            for (; layer <= MapObject2.maxDrawLayer; layer++) {
                for (MapObject2 each : all) {
                    Array<LevelObject> particles = each.particleList;
                    boolean hasParticles = particles != null && particles.size > 0;
                    Array<MapObject2> children = each.children;
                    // An object is drawn only if it has a region, dust tile, water, children,
                    // particles or a light. drawCount counts what will be drawn: 1 for a plain
                    // object and the number of children for a group.
                    boolean drawable = !(each.region == null && each.dustTile == null && each.water == null
                            && children == null && !hasParticles && each.light == null);
                    if (!drawable || layer != each.drawLayer) {
                        continue;
                    }
                    drawOrder.add(each);
                    if (children == null) {
                        drawCount++;
                        continue;
                    }
                    drawCount += children.size;
                    // Children of a multi-layer group are re-ordered by ascending drawLayer,
                    // keeping their order within a layer, so layers 3, 1, 3, 2 become 1, 2, 3, 3.
                    if (each.multiLayer) {
                        Array<MapObject2> sortBuffer = MapObject2.sortBuffer;
                        sortBuffer.clear();
                        sortBuffer.addAll(children);
                        children.clear();
                        for (int childLayer = each.minLayer; childLayer <= each.maxLayer; childLayer++) {
                            for (int i = 0; i < sortBuffer.size; i++) {
                                MapObject2 child = sortBuffer.get(i);
                                if (child.drawLayer == childLayer) {
                                    children.add(child);
                                    sortBuffer.removeIndex(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only objects that made it into the draw order and own a body go through deactivate then
        // activate.
        for (MapObject2 each : drawOrder) {
            if (each.body != null) {
                each.deactivate();
                each.activate();
            }
        }
        activeMotions.clear();
        // The visible-object buffer only ever grows, to at least drawCount slots.
        if (MapObject2.visibleObjects.length < drawCount) {
            MapObject2.visibleObjects = new MapObject2[drawCount];
        }
        // Restores the map properties and unitScale from before the call.
        mapProperties = savedMapProperties;
        unitScale = savedUnitScale;
    }

    /**
     * Sets the non-final defaults and strips all lights from a shared rayHandler that an earlier
     * loader left behind.
     */
    public MapWorldLoader() {
        new Filter();
        useBox2DLight = false;
        tiledScale = 1.0F;
        farPoint = new Vector2(5E07F, 5E07F);
        chainsByName = new ObjectMap<>();
        animatedObjects = new Array<>();
        tempAnchor = new Vector2();
        reloading = false;
        new Array<>();
        RayHandler handler = rayHandler;
        if (handler != null) {
            handler.removeAll();
        }
    }

    /**
     * Returns name if it is free, otherwise name followed by the first free number, so with door
     * and door1 taken, door gives door2. A null name becomes the map's size as text: with 3
     * entries it is 3, or 31 if 3 is taken.
     */
    public static String uniqueName(String name, ObjectMap<String, ?> map) {
        if (name == null) {
            name = String.valueOf(map.size);
        }
        if (map.containsKey(name)) {
            // append the first free number
            int i;
            for (i = 1; map.containsKey(name + i); i++) {
            }
            name = name + i;
        }
        return name;
    }

    /**
     * Copies body settings from one property level into def, leaving any setting the level does
     * not mention unchanged. bodyType changes the type only when it is StaticBody, DynamicBody or
     * KinematicBody. r61p is read in degrees, so 90 becomes about 1.571 rad, and r58p/r59p are
     * multiplied by unitScale to place the body.
     */
    public final void applyBodyProps(BodyDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        String bodyType = MapProps.get(properties, "bodyType", "");
        BodyDef.BodyType type;
        if (bodyType.equals("StaticBody")) {
            type = BodyDef.BodyType.StaticBody;
        } else if (bodyType.equals("DynamicBody")) {
            type = BodyDef.BodyType.DynamicBody;
        } else {
            type = bodyType.equals("KinematicBody") ? BodyDef.BodyType.KinematicBody : def.type;
        }
        def.type = type;
        def.active = MapProps.get(properties, "active", def.active).booleanValue();
        def.allowSleep = MapProps.get(properties, "allowSleep", def.allowSleep).booleanValue();
        def.angle = MapProps.get(properties, "r61p", def.angle).floatValue() * MathUtils.degreesToRadians;
        def.angularDamping = MapProps.get(properties, "angularDamping", def.angularDamping).floatValue();
        def.angularVelocity = MapProps.get(properties, "angularVelocity", def.angularVelocity).floatValue();
        def.awake = MapProps.get(properties, "awake", def.awake).booleanValue();
        def.bullet = MapProps.get(properties, "bullet", def.bullet).booleanValue();
        def.fixedRotation = MapProps.get(properties, "fixedRotation", def.fixedRotation).booleanValue();
        def.gravityScale = MapProps.get(properties, "gravityScale", def.gravityScale).floatValue();
        def.linearDamping = MapProps.get(properties, "linearDamping", def.linearDamping).floatValue();
        Vector2 linearVelocity = def.linearVelocity;
        float velocityX = MapProps.get(properties, "linearVelocityX", def.linearVelocity.x).floatValue();
        linearVelocity.set(velocityX,
                MapProps.get(properties, "linearVelocityY", def.linearVelocity.y).floatValue());
        Vector2 position = def.position;
        float x = MapProps.get(properties, "r58p", def.position.x).floatValue() * unitScale;
        position.set(x, MapProps.get(properties, "r59p", def.position.y).floatValue() * unitScale);
    }

    /**
     * Fixture settings from one property level; the filter values are narrowed to short, since
     * Box2D stores them in 16 bits.
     */
    public final void applyFixtureProps(FixtureDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.density = MapProps.get(properties, "density", def.density).floatValue();
        def.filter.categoryBits = MapProps.get(properties, "categoryBits", def.filter.categoryBits).shortValue();
        def.filter.groupIndex = MapProps.get(properties, "groupIndex", def.filter.groupIndex).shortValue();
        def.filter.maskBits = MapProps.get(properties, "maskBits", def.filter.maskBits).shortValue();
        def.friction = MapProps.get(properties, "friction", def.friction).floatValue();
        def.isSensor = MapProps.get(properties, "isSensor", def.isSensor).booleanValue();
        def.restitution = MapProps.get(properties, "restitution", def.restitution).floatValue();
    }

    /**
     * Distance joint values. The length is scaled by the average of scaleX and scaleY times
     * unitScale, and each anchor coordinate by its own axis scale times unitScale: a localAnchorAX
     * of 10 with scaleX 2 and unitScale 0.01 gives 0.2.
     */
    public final void applyDistanceJointProps(DistanceJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.dampingRatio = MapProps.get(properties, "dampingRatio", def.dampingRatio).floatValue();
        def.frequencyHz = MapProps.get(properties, "frequencyHz", def.frequencyHz).floatValue();
        float length = MapProps.get(properties, "length", def.length).floatValue();
        def.length = (scaleX + scaleY) * length / 2.0F * unitScale;
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
    }

    /**
     * Anchors are scaled per axis, and the force and torque limits are used as given.
     */
    public final void applyFrictionJointProps(FrictionJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        def.maxForce = MapProps.get(properties, "maxForce", def.maxForce).floatValue();
        def.maxTorque = MapProps.get(properties, "maxTorque", def.maxTorque).floatValue();
    }

    /**
     * joint1 and joint2 are names looked up in jointsByName, so those joints must exist before
     * this gear joint is built; an unknown name gives null.
     */
    public final void applyGearJointProps(GearJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.joint1 = jointsByName.get(MapProps.get(properties, "joint1", ""));
        def.joint2 = jointsByName.get(MapProps.get(properties, "joint2", ""));
        def.ratio = MapProps.get(properties, "ratio", def.ratio).floatValue();
    }

    /**
     * The target is a world point, scaled per axis like the anchors.
     */
    public final void applyMouseJointProps(MouseJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.dampingRatio = MapProps.get(properties, "dampingRatio", def.dampingRatio).floatValue();
        def.frequencyHz = MapProps.get(properties, "frequencyHz", def.frequencyHz).floatValue();
        def.maxForce = MapProps.get(properties, "maxForce", def.maxForce).floatValue();
        float targetX = MapProps.get(properties, "targetX", def.target.x).floatValue() * scaleX * unitScale;
        def.target.set(targetX, MapProps.get(properties, "targetY", def.target.y).floatValue() * scaleY * unitScale);
    }

    /**
     * The axis is a direction and is not scaled. Both translation limits use the averaged scale,
     * and referenceAngle is read in degrees.
     */
    public final void applyPrismaticJointProps(PrismaticJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.enableLimit = MapProps.get(properties, "enableLimit", def.enableLimit).booleanValue();
        def.enableMotor = MapProps.get(properties, "enableMotor", def.enableMotor).booleanValue();
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        float axisX = MapProps.get(properties, "localAxisAX", def.localAxisA.x).floatValue();
        def.localAxisA.set(axisX, MapProps.get(properties, "localAxisAY", def.localAxisA.y).floatValue());
        float lowerTranslation = MapProps.get(properties, "lowerTranslation", def.lowerTranslation).floatValue();
        def.lowerTranslation = (scaleX + scaleY) * lowerTranslation / 2.0F * unitScale;
        def.maxMotorForce = MapProps.get(properties, "maxMotorForce", def.maxMotorForce).floatValue();
        def.motorSpeed = MapProps.get(properties, "motorSpeed", def.motorSpeed).floatValue();
        def.referenceAngle = MapProps.get(properties, "referenceAngle", def.referenceAngle).floatValue() * MathUtils.degreesToRadians;
        float upperTranslation = MapProps.get(properties, "upperTranslation", def.upperTranslation).floatValue();
        def.upperTranslation = (scaleX + scaleY) * upperTranslation / 2.0F * unitScale;
    }

    /**
     * Ground anchors and local anchors are scaled per axis, both rope lengths by the averaged
     * scale, and ratio is used as given.
     */
    public final void applyPulleyJointProps(PulleyJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        float groundAX = MapProps.get(properties, "groundAnchorAX", def.groundAnchorA.x).floatValue() * scaleX * unitScale;
        def.groundAnchorA.set(groundAX,
                MapProps.get(properties, "groundAnchorAY", def.groundAnchorA.y).floatValue() * scaleY * unitScale);
        float groundBX = MapProps.get(properties, "groundAnchorBX", def.groundAnchorB.x).floatValue() * scaleX * unitScale;
        def.groundAnchorB.set(groundBX,
                MapProps.get(properties, "groundAnchorBY", def.groundAnchorB.y).floatValue() * scaleY * unitScale);
        float lengthA = MapProps.get(properties, "lengthA", def.lengthA).floatValue();
        def.lengthA = (scaleX + scaleY) * lengthA / 2.0F * unitScale;
        float lengthB = MapProps.get(properties, "lengthB", def.lengthB).floatValue();
        def.lengthB = (scaleX + scaleY) * lengthB / 2.0F * unitScale;
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        def.ratio = MapProps.get(properties, "ratio", def.ratio).floatValue();
    }

    /**
     * The limit angles and referenceAngle are read in degrees: an upperAngle of 90 becomes about
     * 1.571 rad.
     */
    public final void applyRevoluteJointProps(RevoluteJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.enableLimit = MapProps.get(properties, "enableLimit", def.enableLimit).booleanValue();
        def.enableMotor = MapProps.get(properties, "enableMotor", def.enableMotor).booleanValue();
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        def.lowerAngle = MapProps.get(properties, "lowerAngle", def.lowerAngle).floatValue() * MathUtils.degreesToRadians;
        def.maxMotorTorque = MapProps.get(properties, "maxMotorTorque", def.maxMotorTorque).floatValue();
        def.motorSpeed = MapProps.get(properties, "motorSpeed", def.motorSpeed).floatValue();
        def.referenceAngle = MapProps.get(properties, "referenceAngle", def.referenceAngle).floatValue() * MathUtils.degreesToRadians;
        def.upperAngle = MapProps.get(properties, "upperAngle", def.upperAngle).floatValue() * MathUtils.degreesToRadians;
    }

    /**
     * maxLength here is a length, scaled by the averaged scale and unitScale, unlike the factor
     * used for two-point rope polylines in createJoints.
     */
    public final void applyRopeJointProps(RopeJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        float maxLength = MapProps.get(properties, "maxLength", def.maxLength).floatValue();
        def.maxLength = (scaleX + scaleY) * maxLength / 2.0F * unitScale;
    }

    /**
     * Weld joints take per-axis scaled anchors and a referenceAngle in degrees.
     */
    public final void applyWeldJointProps(WeldJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        def.referenceAngle = MapProps.get(properties, "referenceAngle", def.referenceAngle).floatValue() * MathUtils.degreesToRadians;
    }

    /**
     * The wheel axis is taken unscaled, and the spring and motor settings are used as given.
     */
    public final void applyWheelJointProps(WheelJointDef def, MapProperties properties) {
        if (properties == null) {
            return;
        }
        def.dampingRatio = MapProps.get(properties, "dampingRatio", def.dampingRatio).floatValue();
        def.enableMotor = MapProps.get(properties, "enableMotor", def.enableMotor).booleanValue();
        def.frequencyHz = MapProps.get(properties, "frequencyHz", def.frequencyHz).floatValue();
        float anchorAX = MapProps.get(properties, "localAnchorAX", def.localAnchorA.x).floatValue() * scaleX * unitScale;
        def.localAnchorA.set(anchorAX, MapProps.get(properties, "localAnchorAY", def.localAnchorA.y).floatValue() * scaleY * unitScale);
        float anchorBX = MapProps.get(properties, "localAnchorBX", def.localAnchorB.x).floatValue() * scaleX * unitScale;
        def.localAnchorB.set(anchorBX, MapProps.get(properties, "localAnchorBY", def.localAnchorB.y).floatValue() * scaleY * unitScale);
        float axisX = MapProps.get(properties, "localAxisAX", def.localAxisA.x).floatValue();
        def.localAxisA.set(axisX, MapProps.get(properties, "localAxisAY", def.localAxisA.y).floatValue());
        def.maxMotorTorque = MapProps.get(properties, "maxMotorTorque", def.maxMotorTorque).floatValue();
        def.motorSpeed = MapProps.get(properties, "motorSpeed", def.motorSpeed).floatValue();
    }

    /**
     * Creates a body from map, layer and object properties and registers it under a unique name,
     * so two objects named crate become crate and crate1. userData comes from the narrowest level
     * that sets it. Static bodies that are neither needReload nor destroyable also go into
     * reloadBodiesByName.
     */
    public final Body createBody(World world, MapObject object) {
        MapProperties properties = object.getProperties();
        BodyDef def = new BodyDef();
        applyBodyProps(def, mapProperties);
        applyBodyProps(def, layerProperties);
        applyBodyProps(def, properties);
        Body body = world.createBody(def);
        Object userData = body.getUserData();
        body.setUserData(userData);
        body.setUserData(MapProps.get(mapProperties, "userData", body.getUserData()));
        body.setUserData(MapProps.get(layerProperties, "userData", body.getUserData()));
        body.setUserData(MapProps.get(properties, "userData", body.getUserData()));
        // Later name lookups see the unique name; the map object's own name is left as it was.
        bodiesByName.put(uniqueName(object.getName(), bodiesByName), body);
        boolean needsReload;
        if (body.getType() == BodyDef.BodyType.StaticBody) {
            Boolean no = Boolean.FALSE;
            needsReload = MapProps.get(properties, "needReload", no).booleanValue()
                    || MapProps.get(properties, "destroyable", no).booleanValue();
        } else {
            needsReload = true;
        }
        if (!needsReload) {
            reloadBodiesByName.put(uniqueName(object.getName(), reloadBodiesByName), body);
        }
        return body;
    }

    /**
     * Builds one fixture from a rectangle, polygon, polyline, circle or ellipse object, with
     * points in the body's local frame: each point is multiplied by unitScale and the body
     * position subtracted. Ellipses become circles handled by a recursive call, and texture
     * objects throw IllegalArgumentException. Fixture settings come from map, layer and object,
     * and the temporary shape is freed afterwards.
     */
    public final Fixture createFixture(MapObject object, Body body) {
        boolean allowed = isFixtureAllowed(object, body);
        Shape shape = null;
        if (!allowed) {
            return null;
        }
        MapProperties properties = object.getProperties();
        Vector2 tmp = tempVector;
        if (object instanceof RectangleMapObject) {
            PolygonShape polygonShape = new PolygonShape();
            shape = polygonShape;
            Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
            // The box is centred half a size in from the rectangle's x and y. x 100, y 50, width
            // 20 and height 10 at unitScale 0.1, on a body at (10, 5), give half-extents 1 and 0.5
            // centred at (1, 0.5).
            float x = rectangle.x;
            float y = rectangle.y * unitScale;
            float width = rectangle.width * unitScale;
            float height = rectangle.height * unitScale;
            float halfWidth = width / 2.0F;
            float halfHeight = height / 2.0F;
            polygonShape.setAsBox(halfWidth, halfHeight,
                    tmp.set(x * unitScale - body.getPosition().x + halfWidth, y - body.getPosition().y + halfHeight), 0.0F);
        } else if (object instanceof PolygonMapObject) {
            PolygonShape polygonShape = new PolygonShape();
            shape = polygonShape;
            // The map polygon's own transform is applied first. The copy is then scaled and moved
            // by minus the body position, and Polygon applies the scale before the translation.
            Polygon polygon = new Polygon(((PolygonMapObject) object).getPolygon().getTransformedVertices());
            polygon.setScale(unitScale, unitScale);
            polygon.setPosition(-body.getPosition().x, -body.getPosition().y);
            polygonShape.set(polygon.getTransformedVertices());
        } else if (object instanceof PolylineMapObject) {
            ChainShape chainShape = new ChainShape();
            shape = chainShape;
            // The copy starts at the origin, so its position becomes minus the body position; the
            // chain shape is open and follows the line's points.
            Polyline polyline = new Polyline(((PolylineMapObject) object).getPolyline().getTransformedVertices());
            polyline.setPosition(polyline.getX() * unitScale - body.getPosition().x, polyline.getY() * unitScale - body.getPosition().y);
            polyline.setScale(unitScale, unitScale);
            chainShape.createChain(polyline.getTransformedVertices());
        } else if (object instanceof CircleMapObject) {
            CircleShape circleShape = new CircleShape();
            shape = circleShape;
            Circle circle = ((CircleMapObject) object).getCircle();
            // Works on a copy, so the map object's circle stays as it was.
            Circle scaled = new Circle(circle.x, circle.y, circle.radius);
            scaled.setPosition(scaled.x * unitScale - body.getPosition().x, scaled.y * unitScale - body.getPosition().y);
            scaled.radius *= unitScale;
            circleShape.setPosition(tmp.set(scaled.x, scaled.y));
            shape.setRadius(scaled.radius);
        } else {
            if (object instanceof EllipseMapObject) {
                // ellipses are turned into circles using their larger side
                Ellipse ellipse = ((EllipseMapObject) object).getEllipse();
                // The ellipse is widened in place about its centre: width 4 and height 6 move x
                // left by 1 and make both sides 6, and the map object keeps the new size.
                float width = ellipse.width;
                float height = ellipse.height;
                if (width != height) {
                    float max = Math.max(width, height);
                    ellipse.x = (ellipse.width - max) / 2.0F + ellipse.x;
                    ellipse.y = (ellipse.height - max) / 2.0F + ellipse.y;
                    ellipse.width = max;
                    ellipse.height = max;
                }
                float diameter = ellipse.width;
                float diameterY = ellipse.height;
                if (diameter != diameterY) {
                    throw new IllegalArgumentException("Cannot parse " + object.getName() + " because "
                            + object.getClass().getSimpleName() + "s that are not circles are not supported");
                }
                float radius = diameter / 2.0F;
                // The circle copy carries the name, properties, color, visibility and opacity, so
                // the recursive call treats it like the ellipse object.
                MapObject circleObject = new CircleMapObject(ellipse.x + radius, diameterY / 2.0F + ellipse.y, radius);
                circleObject.setName(object.getName());
                circleObject.getProperties().putAll(object.getProperties());
                circleObject.setColor(object.getColor());
                circleObject.setVisible(object.isVisible());
                circleObject.setOpacity(object.getOpacity());
                return createFixture(circleObject, body);
            }
            if (object instanceof TextureMapObject) {
                throw new IllegalArgumentException("Cannot parse " + object.getName() + " because "
                        + object.getClass().getSimpleName() + "s are not supported");
            }
        }
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        applyFixtureProps(def, mapProperties);
        applyFixtureProps(def, layerProperties);
        applyFixtureProps(def, properties);
        Fixture fixture = body.createFixture(def);
        // Fixture userData comes from the layer and then the object, not from the map level used
        // for bodies.
        fixture.setUserData(MapProps.get(layerProperties, "userData", fixture.getUserData()));
        fixture.setUserData(MapProps.get(properties, "userData", fixture.getUserData()));
        shape.dispose();
        return fixture;
    }

    /**
     * Wraps a body in a MapObject2 and registers it. This happens only when the object has a tile
     * image or an enabled dust tile, or is marked isControl; otherwise the body stays without one.
     */
    public final void attachMapObject(MapObject object, Body body) {
        long tileId = MapProps.get(object.getProperties(), "r43p", -1L).longValue();
        Boolean no = Boolean.FALSE;
        boolean dustEnable = MapProps.get(object.getProperties(), "dustEnable", no).booleanValue();
        boolean isControl = MapProps.get(object.getProperties(), "isControl", no).booleanValue();
        String dustRegion = MapProps.get(object.getProperties(), "dustRegion", "");
        TiledMapTile dustTile = tilesByName.get(dustRegion, null);
        // the upper bits of a tile id are the tiled flip flags
        int tileIndex;
        if (tileId != -1L) {
            tileIndex = (int) (0x1fffffffL & tileId);
        } else {
            tileIndex = -1;
        }
        // Without a tile, an object still gets a MapObject2 if dustEnable is on with an existing
        // dustRegion tile, or if isControl is set.
        if (tileIndex < 0 && (dustTile == null || !dustEnable) && !isControl) {
            return;
        }
        String name = object.getName();
        if (name == null) {
            name = String.valueOf(MapProps.get(object.getProperties(), "r28p", object.hashCode()));
        }
        MapObject2 mapObject;
        if (tileIndex >= 0) {
            boolean flipY = false;
            // Same flag rules as for imagescene objects: bit 31 or above sets flipX, 0x40000000
            // sets flipY, and 0x20000000 sets both.
            boolean flipX = (~0x7fffffffL & tileId) != 0L;
            if ((0x40000000L & tileId) != 0L) {
                flipY = true;
            }
            if ((tileId & 0x20000000L) != 0L) {
                flipX = true;
                flipY = true;
            }
            if (tiledMap.getTileSets().getTile(tileIndex).getTextureRegion() == null) {
                throw new GdxRuntimeException("AnimatedTiledMapTile have no textureRegion, please check at tileMapPacker, need to keep tiled set");
            }
            mapObject = new MapObject2(name, tiledMap.getTileSets().getTile(tileIndex), dustTile, body, object.getProperties(), lockToken, unitScale, false, flipX, flipY,
                    1, tiledScale);
        } else {
            mapObject = new MapObject2(name, null, dustTile, body, object.getProperties(), lockToken, unitScale, false, false, false, 1, tiledScale);
        }
        // The MapObject2 becomes the body's user data, replacing any userData property that
        // createBody applied.
        body.setUserData(mapObject);
        MapObject2.register(mapObject);
    }

    /**
     * On reload, decides whether an object's body is built again; outside a reload it always
     * allows it. The body type is worked out from map, then layer, then object. Only static bodies
     * without needReload or destroyable return false, which are the bodies recorded in
     * reloadBodiesByName.
     */
    public final boolean needsCreation(MapObject object) {
        if (!reloading) {
            return true;
        }
        // on reload only bodies that are not static, or are marked for reloading, are created again
        BodyDef.BodyType staticType = BodyDef.BodyType.StaticBody;
        // An unset or unknown map bodyType counts as static, while the layer and object levels
        // change the type only when they name one of the three types.
        String mapBodyType = MapProps.get(mapProperties, "bodyType", "");
        BodyDef.BodyType type;
        if (mapBodyType.equals("StaticBody")) {
            type = staticType;
        } else if (mapBodyType.equals("DynamicBody")) {
            type = BodyDef.BodyType.DynamicBody;
        } else if (mapBodyType.equals("KinematicBody")) {
            type = BodyDef.BodyType.KinematicBody;
        } else {
            type = staticType;
        }
        String layerBodyType = MapProps.get(layerProperties, "bodyType", "");
        if (layerBodyType.equals("StaticBody")) {
            type = staticType;
        } else if (layerBodyType.equals("DynamicBody")) {
            type = BodyDef.BodyType.DynamicBody;
        } else if (layerBodyType.equals("KinematicBody")) {
            type = BodyDef.BodyType.KinematicBody;
        }
        MapProperties properties = object.getProperties();
        String objectBodyType = MapProps.get(properties, "bodyType", "");
        if (objectBodyType.equals("StaticBody")) {
            type = staticType;
        } else if (objectBodyType.equals("DynamicBody")) {
            type = BodyDef.BodyType.DynamicBody;
        } else if (objectBodyType.equals("KinematicBody")) {
            type = BodyDef.BodyType.KinematicBody;
        }
        boolean create = true;
        if (type == staticType) {
            Boolean no = Boolean.FALSE;
            if (!MapProps.get(properties, "needReload", no).booleanValue()
                    && !MapProps.get(properties, "destroyable", no).booleanValue()) {
                create = false;
            }
        }
        return create;
    }

    /**
     * Same rule as needsCreation, but judged on the body's actual type, so fixtures for kept
     * static bodies are skipped on reload.
     */
    public final boolean isFixtureAllowed(MapObject object, Body body) {
        if (!reloading) {
            return true;
        }
        boolean allowed = true;
        if (body.getType() == BodyDef.BodyType.StaticBody) {
            Boolean no = Boolean.FALSE;
            if (!MapProps.get(object.getProperties(), "needReload", no).booleanValue()
                    && !MapProps.get(object.getProperties(), "destroyable", no).booleanValue()) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Empties every name map and cache and clears BodyBounds.shapeCache, ready for a new map. It
     * also turns reloading off and resets the scales and the lock token. The shared rayHandler is
     * kept but loses its lights.
     */
    public final void reset() {
        BodyBounds.shapeCache.clear();
        reloading = false;
        lockToken = TmxMapLoader.lock;
        scaleX = 1.0F;
        scaleY = 1.0F;
        reloadBodiesByName.clear();
        animatedObjects.clear();
        bodiesByName.clear();
        breakableJoints.clear();
        tilesByName.clear();
        regionsByName.clear();
        bodies.clear();
        jointsByName.clear();
        chainsByName.clear();
        mapProperties = null;
        layerProperties = null;
        lightsByName.clear();
        effectsByName.clear();
        effects.clear();
        effectCache.clear();
        RayHandler handler = rayHandler;
        if (handler != null) {
            handler.removeAll();
        }
    }
}
