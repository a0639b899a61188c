// Stand-in for the skeletal-animation runtime: a bone's pose in a skeleton and its world transform.
package spine;

import com.badlogic.gdx.math.MathUtils;

public class BoneTransform {
    public final Bone data;
    public final BoneTransform parent;
    public float x, y, rotation, scaleX, scaleY;
    /** The world matrix (a b / c d) and position; rotation in degrees. */
    public float a, b, c, d, worldX, worldY, worldRotation, worldScaleX, worldScaleY;

    public BoneTransform(Bone data, BoneTransform parent) {
        this.data = data;
        this.parent = parent;
        setToSetupPose();
    }

    public void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    public void updateWorldTransform() {
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        float la = cos * scaleX * (data.flipX ? -1 : 1), lb = -sin * scaleY;
        float lc = sin * scaleX, ld = cos * scaleY * (data.flipY ? -1 : 1);
        if (parent == null) {
            a = la; b = lb; c = lc; d = ld;
            worldX = x;
            worldY = y;
        } else {
            float pa = parent.a, pb = parent.b, pc = parent.c, pd = parent.d;
            if (!data.inheritRotation || !data.inheritScale) {
                // Keep only the parent's scale or only its rotation.
                float sx = parent.worldScaleX, sy = parent.worldScaleY, r = parent.worldRotation;
                float pcos = MathUtils.cosDeg(data.inheritRotation ? r : 0), psin = MathUtils.sinDeg(data.inheritRotation ? r : 0);
                if (!data.inheritScale) sx = sy = 1;
                pa = pcos * sx; pb = -psin * sy; pc = psin * sx; pd = pcos * sy;
            }
            worldX = parent.a * x + parent.b * y + parent.worldX;
            worldY = parent.c * x + parent.d * y + parent.worldY;
            a = pa * la + pb * lc; b = pa * lb + pb * ld;
            c = pc * la + pd * lc; d = pc * lb + pd * ld;
        }
        worldRotation = MathUtils.atan2(c, a) * MathUtils.radiansToDegrees;
        worldScaleX = (float) Math.sqrt(a * a + c * c);
        worldScaleY = (float) Math.sqrt(b * b + d * d);
    }
}
