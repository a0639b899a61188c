/*
 * Holds one lazily created AssetManager for the whole game; dispose also clears the singleton, so
 * getInstance then builds a new one.
 */
package app.ui;

import com.badlogic.gdx.assets.AssetManager;

public final class GameAssets
		extends AssetManager {
	public static GameAssets instance = null;

	public static GameAssets getInstance() {
		if (instance == null) {
			instance = new GameAssets();
		}
		return instance;
	}

	@Override
	public final synchronized void dispose() {
		super.dispose();
		instance = null;
	}
}
