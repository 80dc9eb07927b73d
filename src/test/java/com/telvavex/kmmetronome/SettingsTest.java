/*
 * Robolectric test that opens the configuration screen from the main activity's menu and changes
 * each preference in its PreferenceFragment. After each change it checks that the static metronome
 * and the main screen's views follow. It then brings the main activity back and checks the
 * restored display and the stored SharedPreferences. Both activities share state only through
 * static fields, so the main activity stays alive while the config activity is in front.
 */
package com.telvavex.kmmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ToggleButton;

import app.metronome.ui.MetronomePlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

    @Test
    public void choicesMadeInConfigurationReachTheMainScreenAndAreSaved() {
        // Added before start so the main screen is built with it; the layout "2" check later
        // expects the rhythm list to hold exactly one entry.
        MetronomActivity.rhythms.add("Mine", new ArrayList<>(Arrays.asList(96, 48)));
        start();
        shadowOf(activity).clickMenuItem(R.id.configuration);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
        // Puts the main activity in the background as the config screen would; restart and resume
        // later bring it back.
        controller.pause().stop();
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class, intent).setup();
        PreferenceFragment settings = (PreferenceFragment) config.get().getFragmentManager().findFragmentById(android.R.id.content);
        // Read once here; every later assertion on this object sees the config screen's changes
        // without any intent being sent back.
        MetronomePlayer metronome = MetronomActivity.metronome;

        ((CheckBoxPreference) settings.findPreference("effects2")).setChecked(true);
        assertTrue(metronome.effectsEnabled);
        ((ListPreference) settings.findPreference("layout2")).setValue("1");
        assertEquals(1, MetronomePlayer.viewMode);
        // The view with id black exists in layout "1" and is gone after switching to layout "2".
        assertNotNull(activity.findViewById(R.id.black));
        ((ListPreference) settings.findPreference("layout2")).setValue("2");
        assertNull(activity.findViewById(R.id.black));
        assertEquals(1, ((ListView) activity.findViewById(R.id.rhythmsListView)).getAdapter().getCount());
        ((ListPreference) settings.findPreference("layout2")).setValue("0");
        assertEquals(0, MetronomePlayer.viewMode);
        assertNotNull(activity.findViewById(R.id.tick));
        ((ListPreference) settings.findPreference("meter2")).setValue("3/4");
        assertEquals("3/4", metronome.meter.name);
        ((ListPreference) settings.findPreference("beat2")).setValue("4");
        assertEquals(32, metronome.noteValue);
        config.pause().stop().destroy();

        controller.restart().resume();
        assertEquals("Meter: 3/4", text(R.id.meter));
        assertTrue(((ToggleButton) activity.findViewById(R.id.effects)).isChecked());
        // Prefs are read only after pause; layout holds "0" because that was the last value set.
        controller.pause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("0", prefs.getString("layout2", null));
        assertEquals("3/4", prefs.getString("meter2", null));
        assertTrue(prefs.getBoolean("effects2", false));
    }
}
