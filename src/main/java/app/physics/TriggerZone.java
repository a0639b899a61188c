/*
 * Describes a physics zone by a copied position, two limits for joint breaking, a speed range and
 * enable and sensor flags, and pairs it with a Box2D contact listener that gathers what the zones
 * select. After each solve step, ContactTracker.postSolve sums the contact's tangent impulses,
 * maps each fixture's and each body's user data to a zone through its mapper, and tests the
 * magnitude with isInRange. Passing fixtures go through addFixture, which may in turn promote
 * their body through addBody. Both land in the tracker's public arrays, which within this class
 * only grow and hold each object at most once by identity.
 */
package app.physics;

import app.util.Converter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;
import game.bike.ZoneMapper;

public final class TriggerZone {
    public interface Callback {
        class Adapter implements Callback {
        }
    }

    public final Vector2 position = new Vector2();
    public final boolean sensor;

    /**
     * Compared with a squared force length in breaks, so a force limit of 10 is stored here as
     * 100.
     */
    public float offsetX;
    public float offsetY;
    public boolean enabled = true;
    public float minSpeed = 0f;
    public float maxSpeed = 0f;
    public Callback callback;

    /**
     * The position is copied into the zone's own vector, so later changes to the argument do not
     * move the zone; sensor is fixed to false, and the zone starts enabled with no callback.
     */
    public TriggerZone(Vector2 position, float offsetX, float offsetY) {
        this.position.set(position);
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        sensor = false;
        enabled = true;
        callback = null;
    }

    /**
     * A breakable joint carrying this zone breaks when its reaction force, as a squared length,
     * passes offsetX or its reaction torque passes offsetY.
     */
    public boolean breaks(Joint joint, float invDt) {
        // Example: a reaction force of (3, 4) has len2 25, so with offsetX 20 the joint breaks
        // even while the torque stays under offsetY; with offsetX 30 it holds unless the absolute
        // torque passes offsetY.
        return joint.getReactionForce(invDt).len2() > offsetX || Math.abs(joint.getReactionTorque(invDt)) > offsetY;
    }

    public static final class ContactTracker implements ContactListener {

        /**
         * Default mapping from user data to a zone, filled in by the static block below.
         */
        public static final Converter<TriggerZone, Object> USER_DATA_CAST;
        public final Array<Fixture> fixtures = new Array<Fixture>(1);
        public final Array<Body> bodies = new Array<Body>(1);
        public final Array<Joint> joints = new Array<Joint>(1);
        public Converter<TriggerZone, Object> mapper;

        public ContactTracker(ZoneMapper mapper) {
            new Array(0);
            this.mapper = USER_DATA_CAST;
            this.mapper = mapper;
        }

        @Override
        public void beginContact(Contact contact) { }

        @Override
        public void endContact(Contact contact) { }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) { }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            float totalNormal = 0f;
            for (float imp : impulse.getNormalImpulses()) {
                totalNormal += imp;
            }

            float totalTangent = 0f;
            for (float imp : impulse.getTangentImpulses()) {
                totalTangent += imp;
            }

            // Only the magnitude of the summed tangent impulse is compared against zone ranges, so
            // tangent impulses of opposite sign that cancel out give 0.
            final float penetration = Math.abs(totalTangent);

            final Fixture fixtureA = contact.getFixtureA();
            final Fixture fixtureB = contact.getFixtureB();

            // Each side is tested against its own zone, so one fixture of a contact may be
            // collected while the other is not.
            if (isInRange(penetration, mapper.convert(fixtureA.getUserData()))) addFixture(fixtureA);
            if (isInRange(penetration, mapper.convert(fixtureB.getUserData()))) addFixture(fixtureB);

            final Body bodyA = fixtureA.getBody();
            final Body bodyB = fixtureB.getBody();
            // Bodies are tested against their own user data, independently of whether their
            // fixture passed above.
            if (isInRange(penetration, mapper.convert(bodyA.getUserData()))) addBody(bodyA);
            if (isInRange(penetration, mapper.convert(bodyB.getUserData()))) addBody(bodyB);
        }

        public static boolean isInRange(float penetration, TriggerZone at) {
            // A null zone never hits, so user data that maps to no zone is ignored. Example with
            // maxSpeed 2: penetration 3 hits and 1.5 does not; a negative minSpeed makes every
            // penetration hit. With both bounds at their default 0, any nonzero penetration hits.
            boolean hit = (at != null) && (0.0F > at.minSpeed || penetration > at.maxSpeed);
            return hit;
        }

        public void addBody(Body body) {
            // The identity check keeps a body listed once even when several contacts or fixtures
            // report it.
            if (bodies.contains(body, true)) return;
            mapper.convert(body.getUserData());
            bodies.add(body);
        }

        public void addFixture(Fixture fixture) {
            if (fixtures.contains(fixture, true)) return;
            TriggerZone zone = mapper.convert(fixture.getUserData());
            // The fixture is recorded before the null check, so even one without a zone counts
            // when a sibling fixture later checks whether its body is complete.
            fixtures.add(fixture);
            if (zone == null) return;
            final Body body = fixture.getBody();
            // A sensor zone promotes its body at once; an enabled non-sensor zone waits for its
            // siblings; a disabled non-sensor zone leaves only the fixture recorded.
            if (zone.sensor) {
                addBody(body);
            } else if (zone.enabled) {
                // The body is added only once all of its fixtures have been collected.
                for (Fixture fixt : body.getFixtureList()) {
                    // Example: for a body with fixtures F1 and F2, adding F1 returns here because
                    // F2 is missing, and adding F2 then finds both and adds the body.
                    if (!fixtures.contains(fixt, true)) {
                        return;
                    }
                }
                addBody(body);
            }
        }

        static {
            USER_DATA_CAST = new Converter<TriggerZone, Object>() {
                @Override
                public TriggerZone convert(Object input) {
                    // instanceof is false for null, so missing user data maps to null, as does
                    // data of any other type.
                    return (input instanceof TriggerZone) ? (TriggerZone) input : null;
                }
            };
        }
    }
}
