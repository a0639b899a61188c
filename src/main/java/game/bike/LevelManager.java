/*
 * Tracks the current level and maps a level index to a map file, folder and slope, saving the
 * chosen level to preferences once the file is found. It also keeps separate helpers: colour-space
 * tables with an sRGB linearisation, AVC and HEVC codec-string builders, a capacity calculation
 * and an object description writer.
 */
package game.bike;

import com.badlogic.gdx.Preferences;

import java.util.Locale;

import app.menu.GameSettings;
import app.util.TimeFormat;

public class LevelManager {

    public static String levelSpec;
    public static String racerPath = "racer/racer.bin";
    public static int currentLevel = 0;
    public static final String[] jointNames = {"joint_taytrai_xe", "joint_tayphai_xe", "joint_chantrai_xe", "joint_chanphai_xe"};
    public static float levelSlope = 1.0f;
    public static String mapFolder = "map0";
    public static final byte[] NAL_START_CODE = {0, 0, 0, 1};
    public static final String[] PROFILE_SPACES = {"", "A", "B", "C"};
    public static final float[][] XYZ_TO_CAM16RGB = {new float[]{0.401288f, 0.650173f, -0.051461f}, new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[]{-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] CAM16RGB_TO_XYZ = {new float[]{1.8620678f, -1.0112547f, 0.14918678f}, new float[]{0.38752654f, 0.62144744f, -0.00897398f}, new float[]{-0.0158415f, -0.03412294f, 1.0499644f}};
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};
    public static final float[][] SRGB_TO_XYZ = {new float[]{0.41233894f, 0.35762063f, 0.18051042f}, new float[]{0.2126f, 0.7152f, 0.0722f}, new float[]{0.01932141f, 0.11916382f, 0.9503448f}};

    public static boolean isFinalLevel() {
        // selectLevel(94) resolves to maps3/map10.bin under the asset prefix, with slope 1.3.
        return currentLevel == 94;
    }

    public static boolean selectLevel(int level) {
        // The level and the derived map fields are set before the availability check, so a false
        // return still leaves them pointing at the missing file.
        currentLevel = level;
        int number = level + 1;
        if (number <= 5) {
            mapFolder = RacerGame.assetPrefix + "maps0";
            levelSpec = mapFolder + "/map" + number + ".bin";
            levelSlope = 1.0f;
        } else {
            // Levels after the first five count index from 0: every 15 indices walk folders 1..3
            // with five maps each, odd blocks of 15 use maps 6..10 instead of 1..5, and slope
            // grows by 0.15 per 30. For level 20, index 15 gives block 1, folder 1, map 6 and
            // slope 1.0.
            int index = (number - 5) - 1;
            levelSlope = (index / 30) * 0.15f + 1.0f;
            int block = index / 15;
            int mapOffset = 0;
            if (block % 2 != 0) {
                mapOffset = 5;
            }
            int folderNumber = (index % 15) / 5 + 1;
            int mapNumber = (index % 5) + 1 + mapOffset;
            mapFolder = RacerGame.assetPrefix + "maps" + folderNumber;
            levelSpec = mapFolder + "/map" + mapNumber + ".bin";
        }
        if (!TimeFormat.isAvailable(levelSpec)) {
            return false;
        }
        GameSettings instance = GameSettings.getInstance();
        // Preferences are written and flushed only when the level changes, so reselecting the same
        // level causes no write.
        if (instance.lastScene != currentLevel) {
            instance.lastScene = currentLevel;
            Preferences preferences = instance.scenePrefs;
            preferences.putInteger("last", currentLevel);
            preferences.flush();
        }
        return true;
    }

    public static void appendObjectDescription(Object obj, StringBuilder sb) {
        String hexString;
        if (obj == null) {
            hexString = "null";
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                String name = obj.getClass().getName();
                // Anonymous classes have an empty simple name, so the text after the last dot is
                // used, such as "Outer$1".
                int lastIndexOf = name.lastIndexOf('.');
                simpleName = lastIndexOf > 0 ? name.substring(lastIndexOf + 1) : name;
            }
            sb.append(simpleName);
            sb.append('{');
            hexString = Integer.toHexString(System.identityHashCode(obj));
        }
        sb.append(hexString);
    }

    public static float srgbToLinear(int component) {
        float value = component / 255.0f;
        // Expects a 0..255 component and returns linear light on a 0..100 scale: 255 gives 100,
        // while 10 (0.0392, under the 0.04045 cutoff) takes the linear branch and gives about
        // 0.304.
        return value <= 0.04045f ? 100.0f * (value / 12.92f) : ((float) Math.pow((value + 0.055f) / 1.055f, 2.4f)) * 100.0f;
    }

    public static final int nextCapacity(int size) {
        if (size >= 0) {
            // Negative sizes are returned unchanged; 0..2 become size+1; larger sizes become
            // size/0.75+1, so 12 gives 17; from 2^30 up the result is Integer.MAX_VALUE.
            size = size < 3 ? size + 1 : size < 1073741824 ? (int) ((size / 0.75f) + 1.0f) : Integer.MAX_VALUE;
        }
        return size;
    }

    public static float cubeRootThreshold() {
        // Inverts CIE lightness with ((L+16)/116)^3 at L = 50: 66/116 cubed times 100 is about
        // 18.42.
        return (float) Math.pow((50.0f + 16.0d) / 116.0d, 3.0d) * 100.0f;
    }

    public static String avcCodecString(int profile, int constraints, int level) {
        // Each value becomes two uppercase hex digits, so (100, 0, 40) gives avc1.640028; values
        // over 255 give more digits.
        return String.format("avc1.%02X%02X%02X", profile, constraints, level);
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.isEmpty();
    }

    public static String hevcCodecString(int profileSpace, boolean highTier, int profile, int compatibilityFlags, int[] constraints, int level) {
        // profileSpace must be 0..3 and constraints needs at least six entries. For example, (0,
        // false, 1, 6, {0xB0, 0, 0, 0, 0, 0}, 93) gives "hvc1.1.6.L93.B0".
        String format = String.format(Locale.US, "hvc1.%s%d.%X.%c%d", PROFILE_SPACES[profileSpace], profile, compatibilityFlags, highTier ? 'H' : 'L', level);
        StringBuilder sb = new StringBuilder(format);
        // Trailing zero constraint bytes are left out.
        int length = 6;
        // If all six are zero, length reaches 0 and no constraint suffix is added; entries past
        // the sixth are never read.
        while (length > 0 && constraints[length - 1] == 0) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            sb.append(String.format(".%02X", constraints[i]));
        }
        return sb.toString();
    }
}
