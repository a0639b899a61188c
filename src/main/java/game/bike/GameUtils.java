/*
 * Small static helpers: a map property lookup, string joins, a linear rescale, and lookups that
 * turn numeric event and display codes into names.
 */
package game.bike;


import com.badlogic.gdx.maps.MapProperties;

import entity.TmxMapLoader;
import entity.MapProps;

public final class GameUtils {
    /**
     * The lock token is not used; the lookup passes factor straight to MapProps.get.
     */
    public static Object getMapProperty(TmxMapLoader.LockToken lock, float factor, MapProperties properties, String key) {
        return MapProps.get(properties, key, factor);
    }
    public static String joinWithInts(String a, int aVal, String b, int bVal) {
        return a+aVal+b+bVal;
    }
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
    public static String getPlayEventName(int event){
        if(event == 2) return "pause";
        if(event == 1) return "play";
        if(event == 3) return "guideAcce";
        if(event == 4) return "guideOnscreen";
        if(event == 5) return "stageCompleted";
        if(event == 6) return "mapCompleted";
        if(event == 8) return "playOnscreen";
        if(event == 7) return "";
        // Code 7 maps to an empty string; any other unlisted code throws a NullPointerException
        // through throw null.
        throw null;
    }
    public static String getDisplayTypeName(int type){
        if(type == 1) return "htmlDisplay";
        if(type == 2) return "nativeDisplay";
        if(type == 3) return "video";
        throw null;
    }
    /**
     * Example: value 10, factor 4, scale 2, offset 1 gives 1 + (10 - 4) * 2 = 13.
     */
    public static float linearMap(float value, float factor, float scale, float offset) {
        return offset + ((value - factor) * scale);
    }
    public static String getDisplayTypeConstant(int type) {
        if(type == 1) return "HTML_DISPLAY";
        if(type == 2) return "NATIVE_DISPLAY";
        if(type == 3) return "VIDEO";
        // Unlike getDisplayTypeName, an unknown code does not throw here but returns the text
        // "null".
        return "null";
    }
}
