/*
 * A ParticleEffect that adds an active flag, a playback speed, rotation of all emitters by one
 * angle, and rescaling tracked relative to the last applied scale and factor. start raises active.
 * update advances time by delta times speed and lowers active once the parent reports the effect
 * complete. A copy keeps the angle offset and scale, but starts with speed 1, factor 1 and no
 * captured base angles.
 */
package entity;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

/**
 * A particle effect placed in a level. It is active from start() until it has played out; a
 * one-shot effect then turns inactive by itself.
 */
public final class LevelObject extends ParticleEffect {
    /**
     * Taken from getEmitters() in each constructor, and used for every per-emitter loop here.
     */
    public final Array<ParticleEmitter> emitters;
    public boolean active;
    /** Degrees added to every angle set with setAngle. */
    public float angleOffset;
    /** The scale applied with setScale; 1 as loaded. */
    public float scale = 1.0F;
    /** How fast the effect plays: update advances it by delta times speed. */
    public float speed = 1.0F;
    /** A size factor on top of the scale; setFactor(1) gives the effect its own size back. */
    public float factor = 1.0F;
    /**
     * Four numbers per emitter (low min, low max, high min, high max) as they were first read,
     * filled on the first setAngle call.
     */
    private float[] baseAngles;

    public LevelObject() {
        emitters = getEmitters();
    }

    public LevelObject(LevelObject source) {
        super(source);
        emitters = getEmitters();
        angleOffset = source.angleOffset;
        // speed and factor are not copied, so a copy plays at speed 1 with factor 1, and it reads
        // its own base angles on its first setAngle.
        scale = source.scale;
    }

    public void setScale(float scale) {
        // scaleEffect multiplies the current size, so dividing by the old scale makes this call
        // absolute: going from 2 to 3 scales by 1.5. After setScale(0), the next ratio is
        // infinite.
        scaleEffect(scale / this.scale);
        this.scale = scale;
    }

    public void setFactor(float factor) {
        // factor is tracked apart from scale, so the two compose: scale 2 with factor 0.5 leaves
        // the effect at 2 × 0.5 = 1 times its loaded size.
        scaleEffect(factor / this.factor);
        this.factor = factor;
    }

    public LevelObject copy() {
        return new LevelObject(this);
    }

    /** Reads the emitters only; their sprites are set by the caller. */
    public void load(FileHandle effectFile) {
        loadEmitters(effectFile);
    }

    @Override
    public void start() {
        super.start();
        // active stays true until update finds the effect complete, and stop() does not lower it.
        active = true;
    }

    /** Stops emitting; the particles already out play to the end. */
    public void stop() {
        allowCompletion();
    }

    @Override
    public void update(float delta) {
        // Speed 2 turns a 0.016 s frame into 0.032 s of effect time, and speed 0 freezes the
        // effect.
        super.update(delta * speed);
        // Checked after updating, so the frame that finishes the effect also lowers the flag. A
        // continuous effect that is never stopped stays active.
        if (active && isComplete()) {
            active = false;
        }
    }

    /**
     * setContinuous(false) lets the effect finish, so active can later drop.
     */
    public void setContinuous(boolean continuous) {
        for (ParticleEmitter emitter : emitters) {
            emitter.setContinuous(continuous);
        }
    }

    public void setAttached(boolean attached) {
        for (ParticleEmitter emitter : emitters) {
            emitter.setAttached(attached);
        }
    }

    /** Turns every emitter's direction to its loaded angle plus degrees and angleOffset. */
    public void setAngle(float degrees) {
        // The base angles are captured only once, so each call sets angles from the loaded values
        // and repeated calls don't add up. A base of 90 with setAngle(30) and angleOffset 10 gives
        // 130 every time.
        if (baseAngles == null) {
            // The array is sized from the emitter count at the first call, so emitters must not be
            // added after that.
            baseAngles = new float[emitters.size * 4];
            for (int i = 0; i < emitters.size; i++) {
                ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
                baseAngles[4 * i] = angle.getLowMin();
                baseAngles[4 * i + 1] = angle.getLowMax();
                baseAngles[4 * i + 2] = angle.getHighMin();
                baseAngles[4 * i + 3] = angle.getHighMax();
            }
        }
        float turn = degrees + angleOffset;
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
            angle.setLow(baseAngles[4 * i] + turn, baseAngles[4 * i + 1] + turn);
            angle.setHigh(baseAngles[4 * i + 2] + turn, baseAngles[4 * i + 3] + turn);
        }
    }
}
