/*
 * Mutable tuning values for a rider's joints: per-side angles and offsets plus lower and upper
 * limits, alongside a scale factor and a derived limit that two methods rewrite in place. Fields
 * are public and are read or written directly, and the static instance field holds one shared
 * object once other code sets it.
 */
package game.bike;

public final class CarSettings {

    public static CarSettings instance;

    public float scale = 1.0f;
    public float limit = 1.0f;

    public float shoulderAngleLeft = 1.231491F;
    public float shoulderAngleRight = 1.2160512F;
    public float shoulderOffset = 0.031912565F;
    public float elbowAngleLeft = -1.1233327F;
    public float elbowAngleRight = -1.1233325F;
    public float hipAngleLeft = -0.56853664F;
    public float hipAngleRight = -0.5606594F;
    public float hipOffsetLeft = 0.0063779494F;
    public float hipOffsetRight = 0.013940472F;
    public float kneeAngleLeft = 0.5473478F;
    public float kneeAngleRight = 0.54726315F;
    public float kneeOffset = 0.03496942F;
    public float ankleAngleLeft = 0.97919106F;
    public float ankleAngleRight = 0.9791969F;
    public float wristAngleLeft = 0.31486472F;
    public float wristAngleRight = 0.31482005F;
    public float neckAngleLeft = -0.5178909F;
    public float neckAngleRight = -0.5177615F;
    public float shoulderLowerLimitLeft = -1.3962634F;
    public float shoulderLowerLimitRight = -1.3962634F;
    public float shoulderUpperLimit = -0.34906584F;
    public float elbowLowerLimitLeft = -1.6580628F;
    public float elbowLowerLimitRight = -1.6580628F;
    public float elbowUpperLimit = 0.0F;
    public float hipLowerLimitLeft = 0.0F;
    public float hipLowerLimitRight = 0.0F;
    public float hipUpperLimitLeft = 1.4835298F;
    public float hipUpperLimitRight = 1.4835298F;
    public float kneeLowerLimit = 0.0F;
    public float kneeUpperLimitLeft = 0.6981317F;
    public float kneeUpperLimitRight = 0.6981317F;
    public float ankleLowerLimit = 0.0F;
    public float ankleUpperLimitLeft = 0.0F;
    public float ankleUpperLimitRight = 0.0F;

    public final void computeLimit() {
        // The middle term has a zero numerator, so it is 0 and limit comes out as 0.7 for any
        // finite scale; the check below keeps limit from going under zero.
        this.limit = 0.7F - (0 / 15.0F) * 0.6F * Math.max(this.scale, 1.0F);

        if (this.limit < 0.0F) {
            this.limit = 0.0F;
        }
    }

    public final void clampSqrtScale() {
        // Takes the square root and clamps it to 1.0..1.1: a scale of 1.44 gives 1.2, which is cut
        // to 1.1, and 0.25 gives 0.5, which is raised to 1.0.
        this.scale = (float) Math.min(1.100000023841858, Math.max(Math.sqrt(this.scale), 1.0));
    }
}
