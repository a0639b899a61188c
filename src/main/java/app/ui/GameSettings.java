/*
 * Loads user settings from libGDX Preferences and decodes saved progress into one lazily built
 * GameSettings. getInstance reads the audio flags and volumes, then decodes the stored state
 * string with AssetDecoder and parses it as JSON into SaveState, falling back to a fresh state on
 * any failure. The five level arrays are then taken from that state and replaced with zeroed
 * arrays if their lengths disagree. The getters read the arrays with bounds checks and a cap of
 * 15.
 */
package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import entity.AssetDecoder;

import java.util.ArrayList;
import java.util.List;

public final class GameSettings {
	public static GameSettings instance = null;
	public float musicVolume = 0.8F;
	public float soundVolume = 0.8F;
	public final Preferences settings;
	public final Preferences state;
	public final Json json;
	public int[] levelsA;
	public int[] levelsD;
	public int[] levelsB;
	public int[] levelsC;
	public int[] levelsE;
	public List<Object> extras = new ArrayList<>();
	public boolean soundOn;
	public boolean musicOn;
	public SaveState saveState;

	public GameSettings() {
		this.soundOn = true;
		this.musicOn = true;
		this.settings = Gdx.app.getPreferences("smotorSetting");
		this.state = Gdx.app.getPreferences("smotorState");
		this.json = new Json();
	}
	/**
	 * Shape deserialised from the decoded JSON. Each array defaults to a single zero, so a fresh
	 * state has five arrays of length 1, which pass the length check.
	 */
	public static final class SaveState {
		public int count = 0;
		public int[] valuesB = new int[] { 0 };
		public int[] valuesC = new int[] { 0 };
		public int[] valuesD = new int[] { 0 };
		public int[] valuesE = new int[] { 0 };
		public int[] valuesF = new int[] { 0 };
		public List<Object> extras = new ArrayList<>();
	}

	public static GameSettings getInstance() {
		if (instance == null) {
			instance = new GameSettings();
			GameSettings current = instance;
			Preferences prefs = current.settings;
			current.musicOn = prefs.getBoolean("music", true);
			current.soundOn = prefs.getBoolean("sound", true);
			current.musicVolume = prefs.getFloat("musicvol", 0.8F);
			current.soundVolume = prefs.getFloat("soundvol", 0.8F);
			prefs.getInteger("controlmode", Gdx.app.getType() == Application.ApplicationType.Desktop ? 3 : 1);
			prefs.getFloat("accelermetoradj", 0.0F);
			prefs.getFloat("accelermetorsensiv", 4.0F);
			current = instance;
			String saved = current.state.getString("stateSave", null);
			if (saved != null) {
				try {
					String decoded = AssetDecoder.decode(saved);
					byte[] bytes = decoded.getBytes();
					byte[] decrypted = bytes.clone();
					AssetDecoder.transform(bytes, decrypted, (AssetDecoder.prefix + "0a9sd89h3b").getBytes());
					String text = new String(decrypted);
					current.saveState = current.json.fromJson(SaveState.class, text);
				} catch (Exception e) {
					current.saveState = new SaveState();
					e.toString();
				}
			} else {
				current.saveState = new SaveState();
			}

			current = instance;
			SaveState loaded = current.saveState;
			int count = loaded.count;
			// The settings and the save state share the same extras list object, so a change made
			// through either is visible in both.
			current.extras = loaded.extras;
			current.getClass();
			// The arrays map crosswise: levelsA comes from valuesD, levelsB from valuesE, levelsC
			// from valuesF, levelsD from valuesC and levelsE from valuesB. Any change to either
			// side must follow this mapping.
			int lengthA = (current.levelsA = loaded.valuesD).length;
			current.levelsB = loaded.valuesE;
			current.levelsC = loaded.valuesF;
			current.levelsD = loaded.valuesC;
			current.levelsE = loaded.valuesB;
			int lengthDiff = Math.max(
					Math.max(Math.max(Math.max(lengthA, current.levelsB.length), current.levelsC.length),
							current.levelsD.length),
					current.levelsE.length);
			// If the five lengths differ, all five become zero-filled arrays of the longest length
			// and the saved values are discarded. For example, lengths 3, 3, 3, 3 and 2 give a max
			// of 3 and a min of 2, so five new int[3] arrays.
			if (lengthDiff != Math.min(Math.min(
					Math.min(Math.min(current.levelsA.length, current.levelsB.length), current.levelsC.length),
					current.levelsD.length), current.levelsE.length)) {
				current.levelsA = new int[lengthDiff];
				current.levelsB = new int[lengthDiff];
				current.levelsC = new int[lengthDiff];
				current.levelsD = new int[lengthDiff];
				current.levelsE = new int[lengthDiff];
			}
		}

		return instance;
	}

	/**
	 * Returns 0 for a missing array or an index outside it, and otherwise the stored value capped
	 * at 15, so 20 reads as 15 while smaller values pass through unchanged.
	 */
	public final int getLevelA(int level) {
		if (this.levelsA == null) {
			return 0;
		} else {
			return level >= 0 && level < this.levelsA.length ? Math.min(this.levelsA[level], 15) : 0;
		}
	}

	public final int getLevelD(int level) {
		if (this.levelsD == null) {
			return 0;
		} else {
			return level >= 0 && level < this.levelsD.length ? Math.min(15, this.levelsD[level]) : 0;
		}
	}

	public final int getLevelB(int level) {
		if (this.levelsB == null) {
			return 0;
		} else {
			return level >= 0 && level < this.levelsB.length ? Math.min(15, this.levelsB[level]) : 0;
		}
	}

	public final int getLevelC(int level) {
		if (this.levelsC == null) {
			return 0;
		} else {
			return level >= 0 && level < this.levelsC.length ? Math.min(15, this.levelsC[level]) : 0;
		}
	}
}
