/*
 * Shows the preference screen from R.xml.preferences and, while the fragment exists, applies each
 * changed preference to the shared metronome player. Volume and tone changes also play a preview
 * sound with the stored settings. Keys not listed here are ignored.
 */
package app.metronome.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public SettingsFragment() {
		super();
	}

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("bpm2")) {
			// Defaults apply only when a key is missing: 120 bpm here, 50 for volume, and 0 for
			// the instrument and tones.
			MetronomActivity.metronome.setTempo(sharedPreferences.getInt(key, 120));
		}
		else if (key.equals("meter2")) {
			MetronomActivity.metronome.setMeterByName(sharedPreferences.getString(key, ""));
		}
		else if (key.equals("volume2")) {
			// The preview uses the stored instrument and first tone at the new volume.
			MetronomActivity.metronome.setVolume(sharedPreferences.getInt(key, 50));
			int instrument = sharedPreferences.getInt("instrument2", 0);
			int first = sharedPreferences.getInt("firsttone2", 0);
			int volume = sharedPreferences.getInt("volume2", 50);
			MetronomActivity.metronome.playSound( instrument, first, volume );
		}
		else if (key.equals("beat2")) {
			// The stored value must be a decimal index into MetronomePlayer.noteValues. A missing
			// key yields "", and parseInt throws NumberFormatException.
			int noteValue = Integer.parseInt(sharedPreferences.getString(key, ""));
			// An index outside the array's range throws ArrayIndexOutOfBoundsException.
			MetronomActivity.metronome.setNoteValue(MetronomePlayer.noteValues[noteValue]);
		}
		else if (key.equals("instrument2")) {
			// The player always receives all three tones. Each is read back from preferences
			// except the changed one, and the cast to byte keeps only the low 8 bits, so a stored
			// 200 becomes -56.
			MetronomActivity.metronome.setInstrument(sharedPreferences.getInt(key, 0),
					(byte)sharedPreferences.getInt("firsttone2", 0),
					(byte)sharedPreferences.getInt("secondtone2", 0),
					(byte)sharedPreferences.getInt("thirdtone2", 0));
			int instrument = sharedPreferences.getInt(key, 0);
			int first = sharedPreferences.getInt("firsttone2", 0);
			int volume = sharedPreferences.getInt("volume2", 50);
			MetronomActivity.metronome.playSound( instrument, first, volume );					
		}
		else if (key.equals("firsttone2")) {
			MetronomActivity.metronome.setInstrument(sharedPreferences.getInt("instrument2", 0),
					(byte)sharedPreferences.getInt(key, 0),
					(byte)sharedPreferences.getInt("secondtone2", 0),
					(byte)sharedPreferences.getInt("thirdtone2", 0));				
			int instrument = sharedPreferences.getInt("instrument2", 0);
			int first = sharedPreferences.getInt(key, 0);
			int volume = sharedPreferences.getInt("volume2", 50);
			MetronomActivity.metronome.playSound( instrument, first, volume );					
		}
		else if (key.equals("secondtone2")) {
			MetronomActivity.metronome.setInstrument(sharedPreferences.getInt("instrument2", 0),
					(byte)sharedPreferences.getInt("firsttone2", 0),
					(byte)sharedPreferences.getInt(key, 0),
					(byte)sharedPreferences.getInt("thirdtone2", 0));				
			int instrument = sharedPreferences.getInt("instrument2", 0);
			// first holds the changed second tone, so the preview sounds the pitch just set rather
			// than the first tone.
			int first = sharedPreferences.getInt(key, 0);
			int volume = sharedPreferences.getInt("volume2", 50);
			MetronomActivity.metronome.playSound( instrument, first, volume );					
		}
		else if (key.equals("thirdtone2")) {
			MetronomActivity.metronome.setInstrument(sharedPreferences.getInt("instrument2", 0),
					(byte)sharedPreferences.getInt("firsttone2", 0),
					(byte)sharedPreferences.getInt("secondtone2", 0),
					(byte)sharedPreferences.getInt(key, 0));				
			int instrument = sharedPreferences.getInt("instrument2", 0);
			// As above, the preview sounds the third tone just set.
			int first = sharedPreferences.getInt(key, 0);
			int volume = sharedPreferences.getInt("volume2", 50);
			MetronomActivity.metronome.playSound( instrument, first, volume );					
		}
		else if (key.equals("layout2")) {
			// The layout mode is stored as a string, and a non-numeric value makes parseInt throw.
			String layout = sharedPreferences.getString(key, "0");
			MetronomActivity.metronome.setViewMode(Integer.parseInt(layout));
		} else if (key.equals("effects2")) {
			boolean enabled = sharedPreferences.getBoolean(key, false);
			MetronomActivity.metronome.setEffects(enabled);
		}
	}
		    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	    // getPreferenceScreen() returns the screen set by the line above, so registration has to
	    // follow it.
	    getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
	    // Unregistering stops later preference changes from reaching the player through this
	    // fragment after it is gone.
	    getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy();
	}
}
