/*
 * Reads typed values from libGDX MapProperties that may hold text, converting each value to the
 * class of the default that is passed in, and parses colours given as hex or as a libGDX colour
 * name. In get, the default both supplies the fallback and chooses the target type.
 */
package entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.maps.MapProperties;

import app.util.Converter;
import types.TypeAdapters;

/**
 * Typed reads of map properties, which the map loader stores as text.
 */
public final class MapProps {
    /**
     * The property as the default's type, or the default when it is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(MapProperties properties, String key, T defaultValue) {
        Object value = properties.get(key);
        // A missing key and a key stored as null are treated the same.
        if (value == null) {
            return defaultValue;
        }
        // A value that is already of the default's class is returned as is. With a null default no
        // conversion is possible, so the raw value is cast unchecked.
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        String text = value.toString().trim();
        Class<?> type = defaultValue.getClass();
        if (type == Float.class) return (T) Float.valueOf(text);
        // Integers are read through Float, so "12.7" gives 12 and "3.0" gives 3.
        if (type == Integer.class) return (T) Integer.valueOf(Float.valueOf(text).intValue());
        if (type == Long.class) return (T) Long.valueOf(text);
        // Short goes through int and a cast, so "70000" wraps to 4464.
        if (type == Short.class) return (T) Short.valueOf((short) Integer.parseInt(text));
        // Gives true only for "true" in any letter case, and false for any other text.
        if (type == Boolean.class) return (T) Boolean.valueOf(text);
        Converter<?, String> adapter = TypeAdapters.adapters.get(type);
        // With no adapter for the type, the text itself comes back, so a caller expecting another
        // type gets a ClassCastException where it uses the value.
        return adapter != null ? (T) adapter.convert(text) : (T) text;
    }

    /** A colour written as hex ("#RRGGBB", "RRGGBBAA") or by name ("red"); null if it is neither. */
    public static Color parseColor(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String hex = text.trim().startsWith("#") ? text.trim().substring(1) : text.trim();
        // Exactly 6 or 8 hex digits pass, so "#abc" falls through to the name lookup.
        if (hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            // Six digits give alpha 1, and eight digits carry their own alpha.
            return Color.valueOf(hex);
        }
        // The original text is looked up, not the stripped one, so "#red" finds no colour and
        // gives null.
        return namedColor(text);
    }

    /** One of libGDX's named colours ("RED", "sky"), or null. */
    public static Color namedColor(String name) {
        // Upper-cases the trimmed name before the lookup, and unknown names give null.
        return name == null ? null : Colors.get(name.trim().toUpperCase());
    }

    public static float getFloat(MapProperties properties, String key, float defaultValue) {
        // The default is boxed to Float, so stored text is parsed with Float.valueOf, and a stored
        // Integer 3 goes through its text to 3.0.
        return get(properties, key, defaultValue);
    }
}
