package com.telvavex.kmmetronome;

import android.app.Activity;
import android.os.Bundle;

import app.metronome.ui.SettingsFragment;

/**
 * The settings screen, started from the Configuration menu item: it shows a SettingsFragment.
 */
public class ConfigActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
