/*
 * Looks up sounds by name and plays them with throttling. GameScreen implements it, and its
 * callers pass a null position.
 */
package entity;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;

/**
 * Where map objects find and play their sounds by name: the race screen.
 */
public interface AudioHost {
    Sound getSound(String name);

    long playSound(String name, float volume, Vector2 position, long minIntervalMillis);
}
