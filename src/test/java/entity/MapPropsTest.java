/*
 * Checks MapProps' typed reads of Tiled map properties. The default's type decides how a stored
 * value is converted, whether the value was stored as text or as a number. Colour text parses as
 * hex with or without '#', as a Color name, or otherwise to null.
 */
package entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import adapters.Vector2Adapter;
import types.TypeAdapters;

public class MapPropsTest {
    @Test
    public void textPropertiesAreReadAsTheDefaultsType() {
        MapProperties p = new MapProperties();
        p.put("f", "1.5");
        // Text "7.0" read with an int default gives 7, so decimal text is accepted for whole
        // numbers.
        p.put("i", "7.0");
        // 4294967301 is 2^32 + 5, beyond the int range, so it needs the long default.
        p.put("l", "4294967301");
        // 65535 read as a short wraps to -1, as asserted below.
        p.put("mask", "65535");
        p.put("b", "true");
        // Stored as a Float rather than text; the int default turns 12.0 into 12.
        p.put("x", 12.0f);
        p.put("v", "3, -4");
        // The Vector2 adapter must be registered before 'v' is read; it turns the text "3, -4"
        // into (3, -4).
        TypeAdapters.adapters.put(Vector2.class, new Vector2Adapter());
        assertEquals(1.5f, MapProps.get(p, "f", 0f), 0f);
        assertEquals(Integer.valueOf(7), MapProps.get(p, "i", 0));
        assertEquals(Long.valueOf(4294967301L), MapProps.get(p, "l", -1L));
        assertEquals(Short.valueOf((short) -1), MapProps.get(p, "mask", (short) 0));
        assertEquals(Boolean.TRUE, MapProps.get(p, "b", false));
        assertEquals(Integer.valueOf(12), MapProps.get(p, "x", 0));
        assertEquals(new Vector2(3, -4), MapProps.get(p, "v", Vector2.Zero));
        assertEquals("dflt", MapProps.get(p, "missing", "dflt"));
        assertEquals(2.5f, MapProps.getFloat(p, "missing", 2.5f), 0f);
    }

    @Test
    public void coloursAreReadAsHexOrNamesAndAnythingElseIsNone() {
        assertEquals(new Color(1, 0, 0, 1), MapProps.parseColor("#FF0000"));
        // Without '#', eight hex digits are read as RRGGBBAA, the same as Color.valueOf.
        assertEquals(Color.valueOf("00ff0080"), MapProps.parseColor("00ff0080"));
        assertEquals(Color.SKY, MapProps.parseColor("sky"));
        assertEquals(Color.NAVY, MapProps.namedColor("navy"));
        // Both empty and unknown text give null, not a default colour.
        assertNull(MapProps.parseColor(""));
        assertNull(MapProps.parseColor("not a colour"));
    }
}
