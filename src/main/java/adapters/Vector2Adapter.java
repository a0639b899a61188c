/*
 * Parses a two-number vector from text into a Vector2.
 */
package adapters;

import com.badlogic.gdx.math.Vector2;

import app.util.Converter;

/**
 * Reads a vector written as "x,y" (or "x y").
 */
public final class Vector2Adapter implements Converter<Vector2, String> {
    @Override
    public Vector2 convert(String text) {
        // A run of commas and spaces counts as one separator, and trim keeps leading spaces from
        // making an empty first token. Fewer than two tokens throws, and any extra tokens are
        // ignored.
        String[] parts = text.trim().split("[,\\s]+");
        return new Vector2(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
    }
}
