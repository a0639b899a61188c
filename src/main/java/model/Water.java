/*
 * Simulates a water surface on a Box2D body. The constructor reads the fixture's outline and lays
 * a row of PointSample springs along its flattened top edge. It also adds a chain along that edge
 * when the body has none, makes the body kinematic and sizes the mesh buffers. registerBump and
 * registerContact turn a moving fixture into a pooled Bump at the samples it touches. Each
 * update() ages the bumps, pushes nearby samples through kernelWeight, springs every sample back
 * to rest, lifts and drags each entry of fixtures, refreshes renderPoints and marks the mesh dirty
 * for updateMesh. drive() moves the whole body up or down, and update() reverses or stops it at
 * the target height.
 */
package model;

import app.geometry.Geometry;
import app.physics.BodyBounds;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import entity.MapObject2;

import java.util.Iterator;

/**
 * Turns a body's top edge into a row of samples between its two highest vertices, moves the body
 * kinematically with drive(), and builds a mesh from the samples.
 */
public final class Water {
   /**
    * Shared by every instance.
    */
   public static final Vector2 scratchP = new Vector2();
   /**
    * applyWaterForces overwrites scratchP, scratchQ and scratchR on every call, so a reference to
    * one of them changes on the next call from any instance.
    */
   public static final Vector2 scratchQ = new Vector2();
   public static final Vector2 scratchR = new Vector2();
   public static final Vector2 scratchS = new Vector2();
   public static final Vector2 scratchT = new Vector2();
   public static final Vector2 scratchU = new Vector2();
   public static final Vector2 scratchV = new Vector2();
   /**
    * Switched to kinematic in the constructor; its position minus bodyStart gives heightOffset.
    */
   public final Body body;
   /**
    * Its vertices outline the water, and its density, filter, friction, sensor flag and
    * restitution are copied to the surface chain.
    */
   public final Fixture waterFixture;
   /**
    * When the shape is cached, this is the cache entry's own array, so a later getWorldVertices
    * call on the same shape rewrites it.
    */
   public final Array<Vector2> waterPoints;
   /**
    * Starts empty; each update() applies lift and drag to every fixture listed here.
    */
   public final Array<Fixture> fixtures;
   public boolean hasChainFixture;
   /**
    * Copied once from the world, so a later change to the world's gravity is not seen here.
    */
   public final Vector2 gravity;
   public final float gravityMagnitude;
   /**
    * Read from waterFixture; it scales both lift and drag in applyWaterForces.
    */
   public float density;
   /**
    * Set from terrainOffset; it lowers the flat top line and shifts the box that registerBump
    * tests samples against.
    */
   public float margin;
   /**
    * Drag coefficient on speed squared, and above 0.25 it also narrows new bumps.
    */
   public float bumpFactor;
   public float contactDamping;
   public float baseOffset;
   /**
    * Cap on the drag force, while forceLimit caps lift and impulseScale scales a bump's push on
    * the samples.
    */
   public float maxForce;
   public float forceLimit;
   public float impulseScale;
   /**
    * Packed colour floats: edgeColor goes on the bottom vertices of positionData and surfaceColor
    * on its sample vertices, while colorData uses sideColor and activeColor.
    */
   public float edgeColor;
   public float surfaceColor;
   public float sideColor;
   public float activeColor;
   /**
    * Last float of each bottom vertex in positionData; sample vertices carry a shade value there
    * instead.
    */
   public float alpha;
   public float shade;
   public float shadeFalloff;
   /**
    * Set from topTerrainOffset, never negative; it is each sample's maxRise and the divisor for
    * depth in updateMesh.
    */
   public float depthScale;
   /**
    * Set from bottomTerrainOffset, never positive; it is each sample's maxSink and the depth below
    * the top line under which registerContact ignores a point.
    */
   public float contactOffset;
   public float waveAmplitude;
   public float waveSpeed;
   public final float maxVelocity;
   public final float minVelocity;
   /**
    * From velocitySensitivity; it lowers the bottom points by that share of the water's depth.
    */
   public float tiltFactor;
   /**
    * After the constructor, samples.size is segmentCount + 1.
    */
   public int segmentCount;
   /**
    * Render stride minus one: renderPoints take every (segmentsPerPoint + 1)-th sample.
    */
   public int segmentsPerPoint;
   public float sampleSpacing;
   /**
    * Mean height of the two lowest vertices, before tiltFactor lowers them; drive() uses it to
    * bound a negative target.
    */
   public float groundY;
   public Array<PointSample> samples;
   public final Vector2 highPointA;
   public final Vector2 highPointB;
   public final Vector2 lowPointA;
   public final Vector2 lowPointB;
   public Array<Vector2> renderPoints;
   /**
    * Four floats per vertex in both arrays: x, y, a packed colour, then alpha or shade.
    */
   public float[] positionData;
   public float[] colorData;
   public Mesh mesh;
   public int vertexCount;
   /**
    * Widest reach of a bump in samples, and the last valid index of kernelCache.
    */
   public int kernelRadius;
   /**
    * Surface points plus the two bottom points; the constructor alone sets it.
    */
   public int pointCount;
   /**
    * Multiplies the spring pull that brings each sample back to restY.
    */
   public float restFraction;
   /**
    * Body position at construction, the zero for heightOffset and for drive() targets.
    */
   public final Vector2 bodyStart;
   /**
    * How far the body has moved up since construction; it is added to sample heights when
    * rendering and testing contacts.
    */
   public float heightOffset;
   public boolean stopped;
   public float targetHeight;
   public float speed;
   /**
    * Its sign, set by drive(), tells update() which side of the target counts as arrival.
    */
   public float lastError;
   public float lastPosY;
   public float idleTime;
   public boolean moving;
   /**
    * Running total of distance moved while the body is driven.
    */
   public float lastDistance;
   public float lastOffset;
   public float lastImpactIndex;
   public boolean wasAirborne;
   public final Vector2 unitDirection;
   public boolean meshDirty;
   public float kernelScale;
   /**
    * Bumps being aged and applied; at most maxActiveBumps are kept, and expired ones move to
    * pooledBumps for reuse.
    */
   public final Array<Water.Bump> activeBumps;
   public final Array<Water.Bump> pooledBumps;
   public int maxActiveBumps;
   public float thickness;
   /**
    * Created lazily in kernelWeight with kernelRadius + 1 entries.
    */
   public float[] kernelCache;
   /** The sign of the next move target; each end of a move turns it. */
   public float direction = 1.0F;
   /** The water's own back-and-forth move: speed and full height (0 when it stays). */
   public float moveSpeed;
   /**
    * Each leg drives to plus or minus moveTarget/2 from bodyStart, so 4 swings the body between 2
    * below and 2 above its start.
    */
   public float moveTarget;
   /** Drag on a body in the water that grows with its speed alone, not its square. */
   public float linearDrag = 0.0F;
   /** With the smoothing factor it sets how fast the surface settles (restFraction). */
   public float restLength = 7.5F;

   /**
    * segments sets the starting segment count, beamsPerPoint the render stride,
    * velocitySensitivity the tiltFactor, minimumVelocity the wave speed, the two terrain offsets
    * the rise and sink limits, and terrainOffset the margin.
    */
   public Water(World world, Body body, int segments, int beamsPerPoint, float velocitySensitivity, float minimumVelocity, float topTerrainOffset, float bottomTerrainOffset, float terrainOffset) {
      // Defaults first; margin, density, depthScale, contactOffset, tiltFactor, segmentCount and
      // waveSpeed are overwritten below from the arguments or the fixture.
      this.margin = 0.06F;
      this.density = 1.0F;
      this.bumpFactor = 0.25F;
      this.contactDamping = 0.25F;
      this.baseOffset = 0.0F;
      this.maxForce = 2000.0F;
      this.forceLimit = 500.0F;
      this.impulseScale = 4.0F;
      Color white = Color.WHITE;
      white.toFloatBits();
      Color blue = Color.BLUE;
      // toFloatBits packs a colour into one float, the form the colour slots of the vertex arrays
      // take.
      this.edgeColor = blue.toFloatBits();
      this.surfaceColor = white.toFloatBits();
      this.sideColor = blue.toFloatBits();
      this.activeColor = blue.toFloatBits();
      this.alpha = 0.8F;
      this.shade = 0.6F;
      this.shadeFalloff = 0.01F;
      this.depthScale = 0.25F;
      this.contactOffset = -0.3F;
      this.waveAmplitude = 0.01F;
      this.waveSpeed = 1.0F;
      this.maxVelocity = 2.0F;
      this.minVelocity = 0.2F;
      this.tiltFactor = 0.0F;
      this.segmentCount = 20;
      this.segmentsPerPoint = 0;
      this.samples = new Array<>();
      this.highPointA = new Vector2();
      this.highPointB = new Vector2();
      this.lowPointA = new Vector2();
      this.lowPointB = new Vector2();
      this.restFraction = 0.5F;
      this.bodyStart = new Vector2();
      this.heightOffset = 0.0F;
      this.targetHeight = 0.0F;
      this.speed = 0.0F;
      this.lastDistance = 0.0F;
      this.lastOffset = 0.0F;
      this.lastImpactIndex = -1.0F;
      this.wasAirborne = false;
      this.hasChainFixture = false;
      this.gravity = new Vector2();
      this.unitDirection = new Vector2();
      this.meshDirty = false;
      new Vector2();
      new Vector2();
      this.activeBumps = new Array<>();
      this.pooledBumps = new Array<>();
      this.maxActiveBumps = 10;
      this.kernelScale = 1.0F;
      this.lastError = 0.0F;
      this.lastPosY = 0.0F;
      this.idleTime = 0.0F;
      this.moving = false;
      this.stopped = false;
      this.thickness = 0.0F;
      Fixture firstFixture = null;
      this.kernelCache = null;
      // Any ChainShape fixture sets hasChainFixture; the last non-chain fixture becomes the
      // water fixture, falling back to the first fixture if every one is a chain.
      Iterator<Fixture> iterator = body.getFixtureList().iterator();

      // Null entries are skipped, so they count neither as chain nor as water fixture.
      while(iterator.hasNext()) {
         Fixture fixture = iterator.next();
         if (fixture != null) {
            if (fixture.getShape() instanceof ChainShape) {
               this.hasChainFixture = true;
            } else {
               firstFixture = fixture;
            }
         }
      }

      // The body needs at least one fixture, or first() throws on the empty list.
      if (firstFixture == null) {
         firstFixture = body.getFixtureList().first();
      }

      this.margin = terrainOffset;
      this.depthScale = topTerrainOffset;
      // Both offsets are stored as magnitudes with a fixed sign: depthScale is kept non-negative
      // and contactOffset non-positive.
      if (topTerrainOffset < 0.0F) {
         this.depthScale = -topTerrainOffset;
      }

      this.contactOffset = bottomTerrainOffset;
      if (bottomTerrainOffset > 0.0F) {
         this.contactOffset = -bottomTerrainOffset;
      }

      this.gravity.set(world.getGravity());
      // Lift in applyWaterForces is area times density times this magnitude.
      this.gravityMagnitude = this.gravity.len();
      this.body = body;
      // Kinematic so the velocity set in drive() moves the body without gravity or collisions
      // pushing it.
      if (body.getType() != BodyDef.BodyType.KinematicBody) {
         body.setType(BodyDef.BodyType.KinematicBody);
      }

      // Taken after the type change; heightOffset and every drive() target are measured from here.
      this.bodyStart.set(body.getPosition());
      this.waterFixture = firstFixture;
      // The returned array is the cache entry's shared array, not a copy.
      this.waterPoints = getWorldVertices(this.waterFixture);
      this.fixtures = new Array<>();
      // Overwrites the default 1.0 with the fixture's own density.
      this.density = this.waterFixture.getDensity();
      // With 2 or fewer segments nothing below runs: samples stay empty and renderPoints and mesh
      // stay null.
      if (segments > 2) {
         this.tiltFactor = velocitySensitivity;
         Array<Vector2> worldVertices = new Array<>();
         worldVertices.addAll(this.waterPoints);
         float maxY = -3.4028235E38F;
         int highIndex = 0;

         for(int i = 0; i < this.waterPoints.size; ++i) {
            float y = this.waterPoints.get(i).y;
            if (y > maxY) {
               highIndex = i;
               maxY = y;
            }
         }

         // A tie for highest keeps the first index found, since the test is strictly greater.
         Vector2 highPoint = this.waterPoints.get(highIndex);
         this.highPointA.set(highPoint);
         maxY = -3.4028235E38F;
         int highIndexB = 0;

         for(int i = 0; i < this.waterPoints.size; ++i) {
            float y = this.waterPoints.get(i).y;
            // Excluding the first index gives a distinct second vertex even when two vertices
            // share the top height.
            if (y > maxY && i != highIndex) {
               highIndexB = i;
               maxY = y;
            }
         }

         highPoint = this.waterPoints.get(highIndexB);
         this.highPointB.set(highPoint);
         // Ordered left to right so sampleSpacing comes out positive.
         if (this.highPointB.x < this.highPointA.x) {
            Vector2 temp = new Vector2();
            temp.set(this.highPointA);
            this.highPointA.set(this.highPointB);
            this.highPointB.set(temp);
         }

         // Both become one flat line: heights 2.0 and 1.8 with margin 0.06 give 1.84.
         this.highPointA.y = this.highPointB.y = (this.highPointA.y + this.highPointB.y) / 2.0F - this.margin;
         if (!this.hasChainFixture) {
            ChainShape chainShape = new ChainShape();
            // The chain is made in body-local coordinates and is added only when the body has no
            // chain yet.
            chainShape.createChain(new Vector2[]{this.body.getLocalPoint(this.highPointA).cpy(), this.body.getLocalPoint(this.highPointB).cpy()});
            FixtureDef def = new FixtureDef();
            def.shape = chainShape;
            def.density = this.waterFixture.getDensity();
            def.filter.categoryBits = this.waterFixture.getFilterData().categoryBits;
            def.filter.groupIndex = this.waterFixture.getFilterData().groupIndex;
            def.filter.maskBits = this.waterFixture.getFilterData().maskBits;
            def.friction = this.waterFixture.getFriction();
            def.isSensor = this.waterFixture.isSensor();
            def.restitution = this.waterFixture.getRestitution();
            this.body.createFixture(def);
            // Box2D copies the shape into the fixture, so the shape can be freed once
            // createFixture returns.
            chainShape.dispose();
            this.hasChainFixture = true;
         }

         worldVertices = this.waterPoints;
         float minY = Float.MAX_VALUE;
         int lowIndex = 0;

         // Same two-pass search as for the top, now for the two lowest vertices.
         for(int i = 0; i < worldVertices.size; ++i) {
            float y = worldVertices.get(i).y;
            if (y < minY) {
               lowIndex = i;
               minY = y;
            }
         }

         Vector2 lowPoint = worldVertices.get(lowIndex);
         this.lowPointA.set(lowPoint);
         minY = Float.MAX_VALUE;
         int lowIndexB = 0;

         for(int i = 0; i < worldVertices.size; ++i) {
            float y = worldVertices.get(i).y;
            if (y < minY && i != lowIndex) {
               lowIndexB = i;
               minY = y;
            }
         }

         lowPoint = worldVertices.get(lowIndexB);
         this.lowPointB.set(lowPoint);
         if (this.lowPointB.x < this.lowPointA.x) {
            Vector2 newLowA = new Vector2();
            newLowA.set(this.lowPointA);
            this.lowPointA.set(this.lowPointB);
            this.lowPointB.set(newLowA);
         }

         // Both bottom points share the mean height, so the bottom edge is flat like the top.
         float lowY = (this.lowPointA.y + this.lowPointB.y) / 2.0F;
         this.lowPointA.y = lowY;
         this.lowPointB.y = lowY;
         this.groundY = lowY;
         // Lowers the bottom points by tiltFactor times the depth: top 1.84, bottom 0, tiltFactor
         // 0.5 moves the bottom to -0.92.
         float adjustedLowY = (this.highPointA.y - this.lowPointA.y) * this.tiltFactor;
         this.lowPointA.y -= adjustedLowY;
         this.lowPointB.y -= adjustedLowY;
         // From here segments is only a starting guess that the loops below adjust.
         this.segmentCount = segments;
         // A top 8 units wide with 20 segments gives 0.4, so the first loop raises the count to
         // 40, spacing 0.2.
         this.sampleSpacing = (this.highPointB.x - this.highPointA.x) / segments;

         // Keep the sample spacing between 0.15 and 0.2 units
         while(this.sampleSpacing > 0.2F) {
            ++this.segmentCount;
            this.sampleSpacing = (this.highPointB.x - this.highPointA.x) / this.segmentCount;
         }

         while(this.sampleSpacing < 0.15F) {
            --this.segmentCount;
            this.sampleSpacing = (this.highPointB.x - this.highPointA.x) / this.segmentCount;
         }

         // beamsPerPoint is clamped to 0 up to segmentCount/4 in integer division, so 40 segments
         // allow at most 10.
         this.segmentsPerPoint = (int)MathUtils.clamp((float)beamsPerPoint, 0.0F, (float)(this.segmentCount / 4));

         // Raises the stride until at most 20 render points come from the samples: 40 segments
         // need stride 3, giving 14.
         while(this.segmentCount / (this.segmentsPerPoint + 1) + 1 > 20.0F) {
            ++this.segmentsPerPoint;
         }

         // Rounds segmentCount up to a multiple of the stride so the last render point lands on
         // sample 0: 40 with stride 3 becomes 42, spacing 8/42 ≈ 0.19.
         if (this.segmentCount % (this.segmentsPerPoint + 1) != 0) {
            this.segmentCount = this.segmentCount - this.segmentCount % (this.segmentsPerPoint + 1) + this.segmentsPerPoint + 1;
            this.sampleSpacing = (this.highPointB.x - this.highPointA.x) / this.segmentCount;
         }

         // The number of samples within 3 units; spacing 0.19 gives 15.
         this.kernelRadius = (int)(3.0F / this.sampleSpacing);
         // One point per stride plus the two bottom points: 42/3 + 1 + 2 = 17.
         this.pointCount = this.segmentCount / (this.segmentsPerPoint + 1) + 1;
         this.pointCount += 2;

         // Takes the smaller of segmentCount/6 and minimumVelocity, with a floor of 3.3333. 42
         // segments and minimumVelocity 10 give 7, so waveSpeed = 7 / 6.6666665 * 20 / 42 = 0.5.
         float desiredSamples = this.segmentCount / 6;
         if (!(minimumVelocity > desiredSamples)) {
            desiredSamples = minimumVelocity;
         }

         this.waveSpeed = (desiredSamples < 3.3333333F ? 3.3333333F : desiredSamples) / 6.6666665F * 20.0F / this.segmentCount;
         // Reassigned here, so the empty array made with the defaults is dropped.
         this.samples = new Array<>();

         // segmentCount + 1 samples, evenly spaced from highPointA.x, all starting on the flat top
         // line.
         for(int i = 0; i <= this.segmentCount; ++i) {
            // Every sample shares restY on the flat top line and may rise by depthScale or sink by
            // contactOffset from it.
            PointSample sample = new PointSample(this.highPointA.y, this.depthScale, this.contactOffset);
            sample.position.set(this.sampleSpacing * i + this.highPointA.x, this.highPointA.y);
            this.samples.add(sample);
         }

         // The capacity is pointCount, but the size stays 0 until updateRenderPoints fills it.
         this.renderPoints = new Array<>(this.pointCount);
         // The samples plus three edge vertices, stored as four floats each.
         this.vertexCount = this.samples.size + 2;
         ++this.vertexCount;
         this.positionData = new float[this.vertexCount * 4];
         this.colorData = new float[this.vertexCount * 4];
         // Makes the first updateMesh call fill both vertex arrays before uploading.
         this.meshDirty = true;
         // Fills renderPoints first, because the mesh data is built from them.
         this.updateRenderPoints();
         // maxVertices is vertexCount with no indices; updateMesh fills it through setVertices.
         this.mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, this.vertexCount, 0, new VertexAttribute(1, 2, "vertex_positions"), new VertexAttribute(4, 4, "quad_colors"), new VertexAttribute(32, 1, "s"));
      }
   }

   /**
    * Caches each shape's local vertices in BodyBounds. The result is the cache entry's world
    * array, rewritten in place on every call, so all callers share it and it follows the body's
    * latest position. A shape left out of the cache gets its freshly read vertices turned into
    * world points.
    */
   public static Array<Vector2> getWorldVertices(Fixture fixture) {
      ObjectMap<Shape, BodyBounds.CacheEntry> cache = BodyBounds.shapeCache;
      Shape originalShape = fixture.getShape();
      Vector2[] localVerts;
      // A cached shape reuses its stored local vertices and skips BodyBounds.getVertices.
      if (cache.containsKey(originalShape)) {
         localVerts = cache.get(originalShape).localVertices;
      } else {
         localVerts = BodyBounds.getVertices(originalShape);
         // With caching off or the cache full, nothing is stored and the shape's vertices are read
         // again on every call.
         if (BodyBounds.cachingEnabled && cache.size < BodyBounds.maxCachedShapes) {
            // The copy keeps the cached vertices separate from the array that was just fetched.
            Vector2[] localVertsCopy = new Vector2[localVerts.length];
            System.arraycopy(localVerts, 0, localVertsCopy, 0, localVerts.length);
            float[] xs = Geometry.xCoordinates(BodyBounds.getVertices(originalShape));
            float[] ys = Geometry.yCoordinates(BodyBounds.getVertices(originalShape));
            // The entry stores the width and height spans and the minimum and maximum x and y, all
            // in the shape's local coordinates.
            cache.put(originalShape, new BodyBounds.CacheEntry(localVertsCopy, Math.abs(Geometry.max(xs) - Geometry.min(xs)), Math.abs(Geometry.max(ys) - Geometry.min(ys)), Geometry.min(Geometry.xCoordinates(BodyBounds.getVertices(originalShape))), Geometry.max(Geometry.xCoordinates(BodyBounds.getVertices(originalShape))), Geometry.min(Geometry.yCoordinates(BodyBounds.getVertices(originalShape))), Geometry.max(Geometry.yCoordinates(BodyBounds.getVertices(originalShape)))));
         }
      }

      Shape currentShape = fixture.getShape();
      Array<Vector2> worldVerts = cache.containsKey(currentShape) ? cache.get(currentShape).worldVertices : new Array<Vector2>(localVerts);

      for(int i = 0; i < localVerts.length; ++i) {
         // getWorldPoint returns the same vector on every call, so each result is copied with set
         // rather than stored; the body's current position and angle are applied.
         worldVerts.get(i).set(fixture.getBody().getWorldPoint(localVerts[i]));
      }

      return worldVerts;
   }

   /**
    * Vertical speed is capped at ±maxVelocity. A speed below minVelocity is ignored, judged before
    * the cap.
    */
   public final void registerBump(Fixture fixture, boolean growing) {
      // The body's centre velocity is used here, whereas registerContact samples the velocity at
      // the contact point.
      Vector2 bodyVelocity = fixture.getBody().getLinearVelocity();
      float velocity = bodyVelocity.y;
      if (Math.abs(bodyVelocity.y) > this.maxVelocity) {
         velocity = bodyVelocity.y > 0.0F ? this.maxVelocity : -this.maxVelocity;
      }

      if (Math.abs(bodyVelocity.y) < this.minVelocity) {
         return;
      } else {
         // Stays null while free slots remain; otherwise it points at the weakest active bump to
         // overwrite.
         Water.Bump slot = null;
         // When all slots are taken, the weakest bump is replaced only by a stronger one
         if (this.activeBumps.size >= this.maxActiveBumps) {
            Iterator<Water.Bump> bumps = this.activeBumps.iterator();

            float lowestUrgency = Float.MAX_VALUE;

            while(bumps.hasNext()) {
               Water.Bump bump = bumps.next();
               // Urgency is the remaining share of life times speed: life 1.5, age 0.75 and
               // velocity 2 give 1.0.
               float incomingUrgency = (bump.life - bump.age) * Math.abs(bump.velocity) / bump.life;
               if (lowestUrgency > incomingUrgency) {
                  slot = bump;
                  lowestUrgency = incomingUrgency;
               }
            }

            // A tie passes: a new speed of 1.0 replaces a bump whose urgency is 1.0.
            float newUrgency = Math.abs(velocity);
            if (newUrgency < Math.abs(lowestUrgency)) {
               return;
            }
         }

         Vector2 worldCenter = fixture.getBody().getWorldCenter();
         // shapeWidth gives the horizontal span; the vertical span comes from the cache entry when
         // present and is read fresh otherwise.
         float width = BodyBounds.shapeWidth(fixture.getShape());
         Shape shape = fixture.getShape();
         ObjectMap<Shape, BodyBounds.CacheEntry> cache = BodyBounds.shapeCache;
         float footprint;
         if (cache.containsKey(shape)) {
            footprint = cache.get(shape).height;
         } else {
            float[] ys = Geometry.yCoordinates(BodyBounds.getVertices(shape));
            footprint = Math.abs(Geometry.max(ys) - Geometry.min(ys));
         }
         // Uses the larger of width and height so a tall shape still covers enough samples.
         width = Math.max(width, footprint);
         int indexSum = 0;
         int count = 0;

         for(int i = 0; i < this.samples.size; ++i) {
            PointSample sample = this.samples.get(i);
            // A sample counts if it lies within one spacing of the shape's horizontal span and its
            // vertical extent overlaps the shape's box, shifted by heightOffset and margin.
            if (sample.position.x + this.sampleSpacing >= worldCenter.x - width / 2.0F && sample.position.x - this.sampleSpacing <= worldCenter.x + width / 2.0F && sample.height / 2.0F + sample.position.y >= worldCenter.y - this.heightOffset - width / 2.0F - this.margin && sample.position.y - sample.height / 2.0F <= worldCenter.y - this.heightOffset + width / 2.0F - this.margin) {
               // Covered samples 10, 11 and 12 sum to 33, giving centre 33 / 3 = 11.
               indexSum += i;
               ++count;
            }
         }

         if (count > 0) {
            // Integer mean of the covered indices. If no sample is covered, no bump is made and
            // any chosen slot keeps its old values.
            int centerIndex = indexSum / count;
            // A replaced bump is reused in place; otherwise one is taken from the end of the pool,
            // or made new, and added to the active list.
            if (slot == null) {
               if (this.pooledBumps.size == 0) {
                  slot = new Water.Bump();
               } else {
                  slot = this.pooledBumps.get(this.pooledBumps.size - 1);
                  this.pooledBumps.removeIndex(this.pooledBumps.size - 1);
               }

               this.activeBumps.add(slot);
            }

            // The capped speed is stored, so no bump pushes harder than maxVelocity.
            slot.velocity = velocity;
            slot.sampleIndex = centerIndex;
            slot.age = 0.0F;
            // 9 for growing, 6 otherwise, shrunk when bumpFactor exceeds 0.25: a bumpFactor of 0.5
            // gives 4.5 or 3.
            slot.width = (growing ? 9.0F : 6.0F) / (this.bumpFactor > 0.25F ? this.bumpFactor / 0.25F : 1.0F);
            // Growing contacts last 2.25 seconds, others 1.5 seconds, measured by age in update().
            slot.life = growing ? 2.25F : 1.5F;
            slot.slot = -1;
         }

      }
   }

   /**
    * Same as registerBump, but uses the first contact point (or the body centre) and maps it
    * straight to one sample.
    */
   public final void registerContact(Fixture fixture, Vector2[] points, boolean growing) {
      Vector2 worldCenter = points.length > 0 ? points[0] : fixture.getBody().getWorldCenter();
      // Without a chain fixture, a point below the top line plus contactOffset is ignored.
      if (this.hasChainFixture || !(worldCenter.y < this.heightOffset + this.highPointA.y + this.contactOffset)) {
         // This velocity includes the body's spin about its centre, not only its centre speed.
         Vector2 bodyVelocity = fixture.getBody().getLinearVelocityFromWorldPoint(worldCenter);
         float velocity = bodyVelocity.y;
         if (Math.abs(bodyVelocity.y) > this.maxVelocity) {
            velocity = bodyVelocity.y > 0.0F ? this.maxVelocity : -this.maxVelocity;
         }

         if (Math.abs(bodyVelocity.y) < this.minVelocity) {
            return;
         } else {
            Water.Bump slot = null;
            if (this.activeBumps.size >= this.maxActiveBumps) {
               Iterator<Water.Bump> bumps = this.activeBumps.iterator();

               float lowestUrgency = Float.MAX_VALUE;

               while(bumps.hasNext()) {
                  Water.Bump bump = bumps.next();
                  float incomingUrgency = (bump.life - bump.age) * Math.abs(bump.velocity) / bump.life;
                  if (lowestUrgency > incomingUrgency) {
                     slot = bump;
                     lowestUrgency = incomingUrgency;
                  }
               }

               float newUrgency = Math.abs(velocity);
               if (newUrgency < Math.abs(lowestUrgency)) {
                  return;
               }
            }

            // The cast truncates toward zero, so a point just left of highPointA.x also gives 0.
            int sampleIndex = (int)((worldCenter.x - this.highPointA.x) / this.sampleSpacing);
            // Clamping maps a point past either end to the end sample: with spacing 0.19, a point
            // 20 units right of highPointA.x gives 105, clamped to 42 when there are 43 samples.
            sampleIndex = (int)MathUtils.clamp((float)sampleIndex, 0.0F, (float)(this.samples.size - 1));
            if (slot == null) {
               if (this.pooledBumps.size == 0) {
                  slot = new Water.Bump();
               } else {
                  slot = this.pooledBumps.get(this.pooledBumps.size - 1);
                  this.pooledBumps.removeIndex(this.pooledBumps.size - 1);
               }

               this.activeBumps.add(slot);
            }

            slot.velocity = velocity;
            slot.sampleIndex = sampleIndex;
            slot.age = 0.0F;
            slot.width = (growing ? 9.0F : 6.0F) / (this.bumpFactor > 0.25F ? this.bumpFactor / 0.25F : 1.0F);
            slot.life = growing ? 2.25F : 1.5F;
            slot.slot = -1;
         }
      }
   }

   /**
    * Slot 0 and 1 hold the bottom points; the rest take every (segmentsPerPoint+1)-th sample from
    * the right end. With 43 samples and stride 3, that is indices 42, 39, … 0.
    */
   public final Array<Vector2> updateRenderPoints() {
      Array<Vector2> worldPoints = this.renderPoints;
      int oldCount = worldPoints.size;
      int newCount = this.pointCount;
      // On the first call the array is empty and gets exactly pointCount new vectors; nothing here
      // changes pointCount after the constructor, so later calls take neither branch.
      if (oldCount < newCount) {
         for(int i = 0; i < newCount; ++i) {
            worldPoints.add(new Vector2());
         }
      } else if (oldCount > newCount) {
         // libGDX removeRange is inclusive, so this trims the array to exactly newCount.
         worldPoints.removeRange(newCount, oldCount - 1);
      }

      // Copied with set, so later writes to renderPoints leave lowPointA and lowPointB as they
      // are.
      worldPoints.get(0).set(this.lowPointA);
      worldPoints.get(1).set(this.lowPointB);

      for(int i = 0; i < newCount - 2; ++i) {
         PointSample sample = this.samples.get(this.samples.size - 1 - (this.segmentsPerPoint + 1) * i);
         Vector2 point = worldPoints.get(i + 2);
         // Samples stay where the body started, so heightOffset is added to follow the body's
         // move.
         point.set(sample.position.x, sample.position.y + this.heightOffset);
      }

      return worldPoints;
   }

   /**
    * Computed once per index into a cache of kernelRadius+1 entries, so the index must not exceed
    * kernelRadius. The weight is cos(1.5x/kernelScale)·exp(-x²/2) with x = spacing × index:
    * spacing 0.2 and index 5 give about 0.043.
    */
   public final float kernelWeight(int index) {
      // Sized by kernelRadius on first use; a later change to sampleSpacing or kernelScale leaves
      // weights already computed in place.
      if (this.kernelCache == null) {
         int radius = this.kernelRadius;
         this.kernelCache = new float[radius + 1];

         for(int i = 0; i <= radius; ++i) {
            this.kernelCache[i] = 0.0F;
         }
      }

      float cached = this.kernelCache[index];
      // Zero marks an entry as not yet computed, so a weight of exactly 0 is recomputed on every
      // call.
      if (cached != 0.0F) {
         return cached;
      } else {
         float x = this.sampleSpacing * index;
         double falloff = Math.exp(-0.5F * x * x);
         float value = (float)(Math.cos(x * 1.5F / this.kernelScale) * falloff);
         this.kernelCache[index] = value;
         return value;
      }
   }

   /**
    * Moves the whole body vertically at speed toward target, measured from bodyStart; a speed of 0
    * halts it, and update() watches for arrival.
    */
   public final void drive(float speed, float target) {
      this.speed = speed;
      this.targetHeight = target;
      Body carBody = this.body;
      if (speed == 0.0F) {
         carBody.setLinearVelocity(0.0F, 0.0F);
         this.moving = false;
      } else {
         if (target < 0.0F) {
            // A negative target below the ground is raised to 0.2 above it: groundY 0 and top 1.84
            // turn -2 into -1.64.
            float minRestY = this.groundY - this.highPointA.y;
            if (target < minRestY) {
               this.targetHeight = minRestY + 0.2F;
            }
         }

         // The offset from bodyStart is compared with the target in the same units as
         // heightOffset.
         this.lastPosY = carBody.getPosition().y;
         float offset = this.lastPosY - this.bodyStart.y;
         // Exact float comparison: the body stops only when the offset equals the target exactly.
         if (offset == this.targetHeight) {
            this.lastError = 0.0F;
            carBody.setLinearVelocity(0.0F, 0.0F);
            this.idleTime = 0.0F;
            this.moving = false;
         } else {
            this.idleTime = 0.0F;
            // An offset of 0.5 and a target of -1 give lastError -1.5, so speed 2 becomes -2 and
            // the body moves down.
            this.lastError = this.targetHeight - offset;
            // Keeps the speed's size but points it toward the target.
            this.speed = this.lastError > 0.0F ? Math.abs(this.speed) : -Math.abs(this.speed);
            // A kinematic body keeps this velocity, unaffected by gravity or collisions, until the
            // next drive() call.
            carBody.setLinearVelocity(0.0F, this.speed);
            this.moving = true;
         }
      }

   }

   /**
    * Rebuilds both vertex arrays only while meshDirty; deltaTime acts as the phase of the surface
    * wave.
    */
   public final void updateMesh(float deltaTime, boolean dbg) {
      float[] activeColorsData = this.colorData;
      float[] activePositionData = this.positionData;
      if (this.meshDirty) {
         Array<Vector2> pts = this.renderPoints;
         // Vertex order: bottom midpoint, right bottom, samples from right to left, then left
         // bottom.
         activePositionData[0] = (pts.get(0).x + pts.get(1).x) / 2.0F;
         activePositionData[1] = pts.get(0).y;
         // Bottom vertices carry edgeColor and alpha in their last two floats, and sample vertices
         // carry surfaceColor and a shade value.
         activePositionData[2] = this.edgeColor;
         activePositionData[3] = this.alpha;
         activePositionData[4] = pts.get(1).x;
         activePositionData[5] = pts.get(1).y;
         activePositionData[6] = this.edgeColor;
         activePositionData[7] = this.alpha;
         int dataOffset = 8;

         // Two bottom vertices, segmentCount + 1 samples and the closing vertex make segmentCount
         // + 4 = vertexCount, so dataOffset ends on the array's last slot.
         for(int i = 0; i <= this.segmentCount; ++i) {
            PointSample sample = this.samples.get(this.segmentCount - i);
            activePositionData[dataOffset++] = sample.position.x;
            // Each sample is moved by up to waveAmplitude; with waveSpeed 0.5, neighbours are
            // 1.8849556 × 0.5 radians apart in phase.
            activePositionData[dataOffset++] = MathUtils.sin(i * 1.8849556F * this.waveSpeed + deltaTime) * this.waveAmplitude + (this.heightOffset + sample.position.y);
            activePositionData[dataOffset++] = this.surfaceColor;
            // A sample 0.125 above the top line with depthScale 0.25 gives depth 0.5 and shade
            // 0.595; one 0.3 below gives depth -1.2 and shade 0.612.
            float depth = (sample.position.y - this.highPointA.y) / this.depthScale;
            if (depth != 0.0F) {
               // Deeper samples get a smaller shade value, reduced by shadeFalloff per depthScale
               // of depth.
               activePositionData[dataOffset++] = MathUtils.clamp(this.shade - this.shadeFalloff * depth, 0.0F, 1.0F);
            } else {
               activePositionData[dataOffset++] = this.shade;
            }
         }

         // The closing vertex repeats the left bottom point, so the outline ends where it began on
         // the bottom edge.
         activePositionData[dataOffset++] = pts.get(0).x;
         activePositionData[dataOffset++] = pts.get(0).y;
         activePositionData[dataOffset++] = this.edgeColor;
         activePositionData[dataOffset] = this.alpha;

         // Equal to vertexCount, since the array holds four floats per vertex.
         int totalVertices = activePositionData.length / 4;
         for(int vertex = 0; vertex < totalVertices; ++vertex) {
            int base = vertex * 4;
            activeColorsData[base] = activePositionData[base];
            // The second array is the first one raised by thickness; the first two and the last
            // vertex use sideColor.
            activeColorsData[base + 1] = activePositionData[base + 1] + this.thickness;
            activeColorsData[base + 2] = vertex != 0 && vertex != 1 && vertex != totalVertices - 1 ? this.activeColor : this.sideColor;
            // Every vertex of the second array gets the same fourth value, unlike the first
            // array's alpha and shade.
            activeColorsData[base + 3] = 0.96F;
         }
      }

      Mesh activeMesh = this.mesh;
      // dbg chooses which of the two arrays is uploaded; an upload happens on every call, dirty or
      // not.
      if (dbg) {
         activeMesh.setVertices(activeColorsData, 0, activeColorsData.length);
      } else {
         activeMesh.setVertices(activePositionData, 0, activePositionData.length);
      }

      // Cleared after the upload, so only a later update() makes the next call rebuild the arrays.
      this.meshDirty = false;
   }

   /**
    * One step of the water. Bumps push the surface near them for their life, and each sample
    * springs back to rest within its limits. Bodies in the water are lifted by the part of them
    * below the surface, and slowed by it. Moving water turns at each end of its move; water moved
    * by another object stops at its target.
    */
   public final void update(float delta) {
      // With no samples, from segments of 2 or fewer, nothing moves, including the arrival check
      // for drive().
      if (this.samples.size == 0) {
         return;
      }
      // Read from the body each step, so the mesh and contact tests follow any move, driven or
      // not.
      this.heightOffset = this.body.getPosition().y - this.bodyStart.y;
      if (this.moving) {
         this.lastDistance += Math.abs(this.body.getLinearVelocity().y) * delta;
         // Arrival is judged by side, not equality: a move up to 2 counts as reached at 2.05 after
         // a step overshoots.
         boolean reached = this.lastError > 0.0F ? this.heightOffset >= this.targetHeight : this.heightOffset <= this.targetHeight;
         MapObject2 owner = MapObject2.getObject(this.body);
         // When the body's MapObject2 has motionEnabled off, the body halts at its target;
         // otherwise, including with no MapObject2, the move reverses.
         if (reached && owner != null && !owner.motionEnabled) {
            this.drive(0.0F, this.targetHeight);
         } else if (reached) {
            this.direction = -this.direction;
            // With moveSpeed 0 this lands in drive()'s stop branch, so the body stays put instead
            // of reversing.
            this.drive(this.moveSpeed, this.direction * this.moveTarget / 2.0F);
         }
      }

      // Walking backwards lets removeIndex drop a bump without skipping the next one.
      for(int i = this.activeBumps.size - 1; i >= 0; --i) {
         Water.Bump bump = this.activeBumps.get(i);
         bump.age += delta;
         if (bump.age >= bump.life) {
            this.activeBumps.removeIndex(i);
            this.pooledBumps.add(bump);
            continue;
         }
         // The push fades linearly with age: velocity 2, impulseScale 4, half its life gone and
         // delta 1/60 give about 0.067.
         float push = bump.velocity * this.impulseScale * (1.0F - bump.age / bump.life) * delta;
         // Capping at kernelRadius keeps every kernelWeight index within the cache: width 6 with
         // radius 15 reaches 6 samples each side.
         int reach = Math.min(this.kernelRadius, (int)bump.width);
         for(int k = -reach; k <= reach; ++k) {
            int index = bump.sampleIndex + k;
            if (index >= 0 && index < this.samples.size) {
               this.samples.get(index).velocity += push * this.kernelWeight(Math.abs(k));
            }
         }
      }

      for(int i = 0; i < this.samples.size; ++i) {
         PointSample sample = this.samples.get(i);
         // A damped spring: restFraction 0.5 gives a swing of about 1.4 s.
         sample.velocity += ((sample.restY - sample.position.y) * 40.0F * this.restFraction - 2.0F * sample.velocity) * delta;
         // Velocity is updated first, so the new velocity moves the sample in this same step.
         float y = sample.position.y + sample.velocity * delta;
         sample.position.y = MathUtils.clamp(y, sample.restY + sample.maxSink, sample.restY + sample.maxRise);
      }

      // Forces are applied after the samples move, so each body meets this step's surface height.
      for(int i = 0; i < this.fixtures.size; ++i) {
         this.applyWaterForces(this.fixtures.get(i));
      }
      // Refreshed every step, so the mesh always uses the latest sample heights and heightOffset.
      this.updateRenderPoints();
      this.meshDirty = true;
   }

   /**
    * Lift on the fixture's part under the surface (its area times the water's density and gravity,
    * up to forceLimit), and drag against its speed there (up to maxForce).
    */
   public final void applyWaterForces(Fixture fixture) {
      Body other = fixture.getBody();
      // The fixture's current world outline, in an array that may be shared through the BodyBounds
      // cache.
      Array<Vector2> polygon = getWorldVertices(fixture);
      float surfaceX = other.getWorldCenter().x;
      // One surface height serves the whole body, taken at the sample under its centre, and
      // clamped to the end samples.
      int index = MathUtils.clamp((int)((surfaceX - this.highPointA.x) / this.sampleSpacing), 0, this.samples.size - 1);
      float surface = this.samples.get(index).position.y + this.heightOffset;
      // The polygon clipped to the part below the surface: its area and centroid.
      float area = 0.0F;
      float cx = 0.0F;
      float cy = 0.0F;
      Array<Vector2> clipped = new Array<>();
      // Clips the outline against the horizontal surface line, keeping vertices at or below it and
      // adding a point wherever an edge crosses it.
      for(int i = 0; i < polygon.size; ++i) {
         Vector2 a = polygon.get(i);
         Vector2 b = polygon.get((i + 1) % polygon.size);
         if (a.y <= surface) {
            clipped.add(a);
         }
         // An edge from y 0 to y 2 with the surface at 1 gives t 0.5, a crossing at the edge's
         // midpoint.
         if ((a.y <= surface) != (b.y <= surface)) {
            float t = (surface - a.y) / (b.y - a.y);
            clipped.add(new Vector2(a.x + (b.x - a.x) * t, surface));
         }
      }
      // Shoelace sums: the signed sum of cross products is twice the area, and the weighted sums
      // give the centroid.
      for(int i = 0; i < clipped.size; ++i) {
         Vector2 a = clipped.get(i);
         Vector2 b = clipped.get((i + 1) % clipped.size);
         float cross = a.x * b.y - b.x * a.y;
         area += cross;
         cx += (a.x + b.x) * cross;
         cy += (a.y + b.y) * cross;
      }
      // A fixture wholly above the surface clips to nothing, so no force is applied.
      if (Math.abs(area) < 1.0E-6F) {
         return;
      }
      // Dividing by the signed area gives the right centroid for either winding order before area
      // is made positive.
      cx /= 3.0F * area;
      cy /= 3.0F * area;
      // A fully submerged unit square sums to 2, giving area 1.
      area = Math.abs(area) / 2.0F;
      Vector2 centroid = scratchP.set(cx, cy);
      // Density 1, area 0.5 and gravity 9.8 give a lift of 4.9, well under the default forceLimit
      // of 500.
      float lift = Math.min(this.density * area * this.gravityMagnitude, this.forceLimit);
      // Pushes against gravity at the submerged centroid, so a body sunk unevenly is also turned.
      other.applyForce(scratchQ.set(this.gravity).nor().scl(-lift), centroid, true);
      Vector2 velocity = scratchR.set(other.getLinearVelocityFromWorldPoint(centroid));
      float speed = velocity.len();
      // bumpFactor 0.25, speed 2, linearDrag 0, density 1 and area 0.5 give a drag of 0.5.
      float drag = Math.min((this.bumpFactor * speed + this.linearDrag) * speed * this.density * area, this.maxForce);
      // The guard avoids dividing by zero; scaling the velocity by -drag/speed turns it into a
      // force of size drag pointing against the motion.
      if (speed > 0.0F) {
         other.applyForce(velocity.scl(-drag / speed), centroid, true);
      }
   }

   /**
    * The register methods fill its fields, update() ages it and returns it to pooledBumps when its
    * life runs out.
    */
   public final class Bump {
      /**
       * -1 marks a bump with no slot assigned; the register methods reset it to -1 on every reuse.
       */
      public int slot = -1;
      /**
       * Centre sample of the push; update() spreads it to sampleIndex ± reach.
       */
      public int sampleIndex = 0;
      /**
       * Vertical speed that made the bump, already capped at ±maxVelocity.
       */
      public float velocity = 0.0F;
      /**
       * Reach in samples to each side, truncated and then capped by kernelRadius in update().
       */
      public float width = 6.0F;
      /**
       * Lifetime in seconds; the push falls to zero as age approaches it.
       */
      public float life = 1.5F;
      /**
       * Seconds since the bump was made or reused; update() adds delta each step.
       */
      public float age = 0.0F;
   }
}
