/*
 * A single static, mutable registry keyed by target class, starting empty; any code may add or
 * look up converters through it.
 */
package types;

import com.badlogic.gdx.utils.ObjectMap;

import app.util.Converter;

/**
 * Converters from a map property's text to the other types it may be read as (see MapProps.get).
 */
public final class TypeAdapters {
    public static final ObjectMap<Class<?>, Converter<?, String>> adapters = new ObjectMap<>();
}
