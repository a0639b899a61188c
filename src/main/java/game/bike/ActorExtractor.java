package game.bike;

import app.physics.TriggerZone;
import app.util.Converter;

public final class ActorExtractor implements Converter {

    @Override
    public final Object convert(Object obj) {
        // An array's first element must be a TriggerZone or a ClassCastException is thrown; an
        // empty array throws; any other object yields null.
        return obj instanceof Object[] ? (TriggerZone) ((Object[]) obj)[0] : obj instanceof TriggerZone ? (TriggerZone) obj : null;
    }
}
