/*
 * Pulls a TriggerZone out of a user-data object that is either the zone itself or an array holding
 * the zone first.
 */
package game.bike;

import app.physics.TriggerZone;
import app.util.Converter;

public final class ZoneMapper implements Converter<TriggerZone, Object> {

    @Override
    public final TriggerZone convert(Object userData) {
        // An array's first element must be a TriggerZone or a ClassCastException is thrown; an
        // empty array throws; any other object yields null.
        return userData instanceof Object[] ? (TriggerZone) ((Object[]) userData)[0] : userData instanceof TriggerZone ? (TriggerZone) userData : null;
    }
}
