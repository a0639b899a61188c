/*
 * Static helpers: a map-property lookup gated by a lock token, string builders, two three-factor
 * arithmetic helpers and fixed int-to-name tables.
 */
package game.bike;

import com.badlogic.gdx.maps.MapProperties;

import entity.MapProps;
import entity.TmxMapLoader.LockToken;

public final class ValueUtils {

    public static Object readProperty(LockToken lock, int elementId, MapProperties properties, String property) {
        // getClass throws NullPointerException for a null lock before the lookup runs.
        lock.getClass();
        return MapProps.get(properties, property, elementId);
    }

    public static String appendPair(StringBuilder sb, int number, String text) {
        sb.append(number);
        sb.append(text);
        // Returns the builder's whole content, including anything appended before this call.
        return sb.toString();
    }

    public static String screenName(int screen) {
        if (screen == 1) {
            return "";
        }
        if (screen == 2) {
            return "menuMain";
        }
        if (screen == 3) {
            return "menuOption";
        }
        if (screen == 4) {
            return "storeBike";
        }
        if (screen == 5) {
            return "upgradeBike";
        }
        if (screen == 6) {
            return "terrainMenu";
        }
        if (screen == 7) {
            return "stageMenu";
        }
        // Codes 1 and 8 both give an empty name; any value outside 1..8 throws
        // NullPointerException.
        if (screen != 8) {
            throw null;
        }
        return "";
    }

    public static String renderModeName(int mode) {
        if (mode == 1) {
            return "beginToRender";
        }
        if (mode == 2) {
            return "definedByJavascript";
        }
        if (mode == 3) {
            return "onePixel";
        }
        // Any value outside 1..4 throws NullPointerException.
        if (mode != 4) {
            throw null;
        }
        return "unspecified";
    }

    public static float subtractProduct(float a, float b, float c, float value) {
        // For example (2, 3, 0.5, 10) gives 10 - 3 = 7; multiplyAdd with the same inputs gives 13.
        return value - a * b * c;
    }

    public static float multiplyAdd(float a, float b, float c, float value) {
        return a * b * c + value;
    }

    public static String interpolationName(int interpolation) {
        // Returns the text "null", not a null reference, for anything but 1 or 2.
        return interpolation != 1 ? interpolation != 2 ? "null" : "LINEAR" : "EXPONENTIAL";
    }
}
