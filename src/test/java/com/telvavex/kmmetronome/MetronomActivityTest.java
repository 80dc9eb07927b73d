/*
 * Exercises the main screen of MetronomActivity: the look it starts in, playback that writes a
 * MIDI file, the tempo, meter, note, volume and instrument controls with their limits, the
 * instrument dialog, the classic and black looks, the menu dialogs, the upgrade notice and saved
 * settings. Tests click the real views and read the static MetronomePlayer directly, so each
 * relies on AppTest's reset of shared statics.
 */
package com.telvavex.kmmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.metronome.ui.MetronomePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MetronomActivityTest extends AppTest {

    @Test
    public void startsInTheModernLook() {
        start();
        // Starts in look 2 even though AppTest sets viewMode to 0, at tempo 120 named Allegro.
        assertEquals(2, MetronomePlayer.viewMode);
        assertNotNull(activity.findViewById(R.id.ledsView));
        assertEquals("Allegro", text(R.id.tempo));
        assertEquals("120", text(R.id.bpm));
        // The ad view is the first child of main_layout and an ad request has been made.
        assertSame(activity.adView, ((LinearLayout) activity.findViewById(R.id.main_layout)).getChildAt(0));
        assertNotNull(activity.adView.request);
    }

    @Test
    public void playWritesTheTrackTicksWithEffectsAndStopReleasesThePlayer() throws Exception {
        start();
        MetronomePlayer metronome = MetronomActivity.metronome;
        // Effects are turned on before play, so the 50 ms vibration below is expected on the first
        // beat.
        click(R.id.effects);
        assertTrue(metronome.effectsEnabled);
        click(R.id.play);
        idle();
        File midi = metronome.midiFile;
        // The track file lives in the cache directory and is written at 192 ticks per quarter
        // note.
        assertEquals(activity.getCacheDir(), midi.getParentFile());
        Sequence sequence = MidiSystem.getSequence(midi);
        assertEquals(192, sequence.getResolution());
        // The player reaches STARTED only because AppTest gave every data source a duration.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(metronome.player).getState());
        LedsView leds = activity.findViewById(R.id.ledsView);
        // The first beat lights LED 0 right away.
        assertEquals(0, leds.phase);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // Waits up to 2 s in 10 ms steps for the beat timer to move the lit LED from 0 to 1.
        for (int i = 0; i < 200 && leds.phase == 0; i++)
            Thread.sleep(10);
        assertEquals(1, leds.phase);

        click(R.id.play);
        // Stopping ends the player, clears playing, deletes the file and forgets it, and turns
        // every LED off with phase -1.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(metronome.player).getState());
        assertFalse(metronome.playing);
        assertNull(metronome.midiFile);
        assertFalse(midi.exists());
        assertEquals(-1, leds.phase);
    }

    @Test
    public void tempoButtonsSeekBarNamesAndTapStayWithinBounds() {
        start();
        MetronomePlayer metronome = MetronomActivity.metronome;
        click(R.id.bpm_p10);
        click(R.id.bpm_p1);
        // 120 plus 10 plus 1 gives 131.
        assertEquals(131, metronome.tempo);
        assertEquals("131", text(R.id.bpm));
        // The seek bar is offset by the lowest tempo, 15: tempo 131 shows as progress 116.
        assertEquals(116, ((SeekBar) activity.findViewById(R.id.bpm_seekBar)).getProgress());
        click(R.id.bpm_m1);
        click(R.id.bpm_m10);
        assertEquals(120, metronome.tempo);
        ((SeekBar) activity.findViewById(R.id.bpm_seekBar)).setProgress(0);
        // Progress 0 maps to tempo 15.
        assertEquals(15, metronome.tempo);
        click(R.id.bpm_m1);
        click(R.id.bpm_m10);
        // The minus buttons never go below 15.
        assertEquals(15, metronome.tempo);
        assertEquals("Larghissimo", text(R.id.tempo));
        // From 15 (Larghissimo) the next Italian name jumps the tempo to 20, Grave.
        click(R.id.italian_tempo_next);
        assertEquals(20, metronome.tempo);
        assertEquals("Grave", text(R.id.tempo));
        click(R.id.italian_tempo_prev);
        // Going back from 20 lands on 19, not on 15.
        assertEquals(19, metronome.tempo);
        ((SeekBar) activity.findViewById(R.id.bpm_seekBar)).setProgress(235);
        click(R.id.bpm_p10);
        // Progress 235 is tempo 250, and plus 10 there stays at maxTempo 250.
        assertEquals(250, metronome.tempo);
        click(R.id.italian_tempo_next);
        assertEquals("Prestissimo", text(R.id.tempo));
        // At the top, the next Italian name shows Prestissimo without changing the tempo.
        assertEquals(250, metronome.tempo);

        // A tap 600 ms after the last gives 60000 / 600 = 100 bpm; time passing before the click
        // can only lengthen the gap, hence the range down to 96.
        activity.lastTapTime = System.currentTimeMillis() - 600;
        click(R.id.tap_tempo);
        assertTrue(metronome.tempo > 95 && metronome.tempo <= 100);
        // lastTapTime is reset to 0 once a tempo is taken from a tap.
        assertEquals(0, activity.lastTapTime);
    }

    @Test
    public void tempoNamesClampsAndCustomMetersSetTheLedsAndBeatInterval() {
        start();
        MetronomePlayer metronome = MetronomActivity.metronome;
        // 119 is still Allegretto, 120 starts Allegro and 200 is Prestissimo.
        assertEquals("Allegretto", metronome.getTempoName(119));
        assertEquals("Allegro", metronome.getTempoName(120));
        assertEquals("Prestissimo", metronome.getTempoName(200));
        metronome.setTempo(10);
        // setTempo clamps into 15..250: 10 becomes 15 and 300 becomes 250.
        assertEquals(15, metronome.tempo);
        metronome.setTempo(300);
        assertEquals(250, metronome.tempo);
        metronome.setTempo(120);
        LedsView leds = activity.findViewById(R.id.ledsView);
        metronome.showMeter("Nine", new ArrayList<>(Collections.nCopies(9, 48)));
        // Nine 48s show as 9/8 with 4 LEDs and a 500 ms beat at tempo 120.
        assertEquals("9/8", text(R.id.meter));
        assertEquals(4, leds.size);
        assertEquals(500, metronome.beatInterval, 0.001);
        metronome.showMeter("Seven", new ArrayList<>(Collections.nCopies(7, 24)));
        // Seven 24s show as 7/16 with one LED per note and a 125 ms beat.
        assertEquals("7/16", text(R.id.meter));
        assertEquals(7, leds.size);
        assertEquals(125, metronome.beatInterval, 0.001);
        metronome.showMeter("Long", new ArrayList<>(Collections.nCopies(17, 96)));
        // Seventeen 96s show as 17/4 with 8 LEDs and a 1000 ms beat.
        assertEquals("17/4", text(R.id.meter));
        assertEquals(8, leds.size);
        assertEquals(1000, metronome.beatInterval, 0.001);
    }

    @Test
    public void meterButtonsStepBetweenTheThreeMeters() {
        start();
        LedsView leds = activity.findViewById(R.id.ledsView);
        // The meter starts at 4/4; left goes to 3/4 with 3 LEDs, then 2/4, and two rights return
        // to 4/4 with 4 LEDs.
        click(R.id.meterLeftButton);
        assertEquals("3/4", text(R.id.meter));
        assertEquals(3, leds.size);
        click(R.id.meterLeftButton);
        assertEquals("2/4", text(R.id.meter));
        click(R.id.meterRightButton);
        click(R.id.meterRightButton);
        assertEquals("4/4", text(R.id.meter));
        assertEquals(4, leds.size);
    }

    @Test
    public void noteButtonsPickNoteValuesAndStepThroughCustomRhythms() {
        // Added before start(), so the activity finds this rhythm in the static list at launch.
        MetronomActivity.rhythms.add("Waltz", new ArrayList<>(Arrays.asList(96 | 256, 48, 48, 96)));
        start();
        // Switches to look 0 before the note buttons are clicked.
        MetronomActivity.metronome.setViewMode(0);
        MetronomePlayer metronome = MetronomActivity.metronome;
        int[] buttons = {R.id.quarterButton, R.id.eightButton, R.id.sixteenthButton,
                R.id.thirtySecondButton, R.id.tripletButton, R.id.sextupletButton};
        // The six buttons pick noteValues[0] to noteValues[5] in this order.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(MetronomePlayer.noteValues[i], metronome.noteValue);
        }
        // Right past the six note values goes to index 6, the first custom rhythm, showing its
        // name and its meter: 96, 48, 48 and 96 make 6/8; meterLeftButton is then disabled.
        click(R.id.noteRightButton);
        assertEquals(6, metronome.rhythmIndex);
        assertTrue(metronome.rhythmShown);
        assertEquals("Waltz", text(R.id.editRhythm));
        assertEquals("6/8", text(R.id.meter));
        assertFalse(activity.findViewById(R.id.meterLeftButton).isEnabled());
        // Right from the last rhythm wraps back to index 0, the quarter value 96, and the meter
        // buttons are enabled again.
        click(R.id.noteRightButton);
        assertEquals(0, metronome.rhythmIndex);
        assertEquals(96, metronome.noteValue);
        assertTrue(activity.findViewById(R.id.meterLeftButton).isEnabled());
        // Left from index 0 wraps to the last rhythm at 6, and left again reaches index 5, whose
        // note value is 16.
        click(R.id.noteLeftButton);
        assertEquals(6, metronome.rhythmIndex);
        assertEquals("Waltz", text(R.id.editRhythm));
        click(R.id.noteLeftButton);
        assertEquals(5, metronome.rhythmIndex);
        assertEquals(16, metronome.noteValue);
    }

    @Test
    public void volumeButtonsAndSeekBarSetTheVolume() {
        start();
        MetronomePlayer metronome = MetronomActivity.metronome;
        ((SeekBar) activity.findViewById(R.id.volume_seekBar)).setProgress(40);
        // The seek bar sets the volume directly, here to 40.
        assertEquals(40, metronome.volume);
        metronome.setViewMode(0);
        click(R.id.volumeRightButton);
        // In look 0 the plus button raises it by one and updates the "Volume: " label.
        assertEquals("Volume: 41", text(R.id.volume));
        metronome.volume = 0;
        click(R.id.volumeLeftButton);
        // Volume is held in 0..100: minus at 0 and plus at 100 leave it unchanged, and
        // setVolume(101) stores 100.
        assertEquals(0, metronome.volume);
        metronome.volume = 100;
        click(R.id.volumeRightButton);
        assertEquals("Volume: 100", text(R.id.volume));
        metronome.setVolume(101);
        assertEquals(100, metronome.volume);
    }

    @Test
    public void instrumentButtonsWrapAndSkipZero() {
        start();
        MetronomActivity.metronome.setViewMode(0);
        MetronomePlayer metronome = MetronomActivity.metronome;
        click(R.id.instrumentRightButton);
        // The instrument starts at 115, so one step right shows 116.
        assertEquals("Instrument: 116", text(R.id.instrument));
        metronome.instrument = 128;
        click(R.id.instrumentRightButton);
        // Instruments run 1..128 and wrap at both ends, never reaching 0.
        assertEquals(1, metronome.instrument);
        click(R.id.instrumentLeftButton);
        assertEquals(128, metronome.instrument);
        metronome.setInstrument(0, (byte) 70, (byte) 75, (byte) 80);
        // setInstrument(0, …) also ends at 1.
        assertEquals(1, metronome.instrument);
    }

    @Test
    public void editInstrumentDialogAppliesOnOkAndRestoresOnCancel() {
        start();
        MetronomActivity.metronome.setViewMode(0);
        MetronomePlayer metronome = MetronomActivity.metronome;
        // The dialog changes take effect on OK: next_instrument moves 115 to 116 and the first
        // tone bar sets accent 0 to 30.
        click(R.id.edit_instrument);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.next_instrument).performClick();
        activity.firstToneBar.setProgress(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(116, metronome.instrument);
        assertEquals(30, metronome.getAccents()[0]);

        click(R.id.edit_instrument);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        activity.instrumentBar.setProgress(9);
        // The instrument bar counts from 0 while its label counts from 1, so progress 9 shows
        // "Instrument: 10".
        assertEquals("Instrument: 10", ((TextView) dialog.findViewById(R.id.instrument_no)).getText().toString());
        activity.thirdToneBar.setProgress(5);
        // Cancel discards the dialog's changes: the instrument stays 116 and accent 2 keeps 80
        // rather than the 5 set on the bar.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(116, metronome.instrument);
        assertEquals(80, metronome.getAccents()[2]);
    }

    @Test
    public void classicAndBlackLooksShowTheirViewsAndTick() throws Exception {
        start();
        MetronomePlayer metronome = MetronomActivity.metronome;
        metronome.setViewMode(0);
        // Look 0 shows the tick view and hides the black one, and this test's screen gives the
        // compact layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.black).getVisibility());
        assertTrue(activity.compactLayout);
        boolean left = activity.tickView.left;
        // start toggles playback; after one looper pass the pendulum has switched sides.
        click(R.id.start);
        idle();
        assertTrue(activity.tickView.left != left);
        click(R.id.start);

        metronome.setViewMode(1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tick).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.black).getVisibility());
        click(R.id.start);
        idle();
        // In look 1 the black view is shown, and within 300 ms of starting its step is above 0.
        Thread.sleep(300);
        assertTrue(metronome.blackView.step > 0);
        click(R.id.start);
    }

    @Test
    public void helpAndAboutDialogsOpenFromTheMenu() {
        start();
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(activity.getString(R.string.help_txt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(activity).clickMenuItem(R.id.about);
        // The about text is the about_txt string formatted with the version name.
        assertEquals(activity.getString(R.string.about_txt, "2.0"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void upgradeFromAnOldVersionShowsTheNoticeAndTheModernLook() {
        // Saved prefs from an earlier install, old_version 14 with layout2 "0", cause the
        // modern_dialog notice and a switch to look 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("old_version", 14).putString("layout2", "0").commit();
        start();
        assertEquals(activity.getString(R.string.modern_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, MetronomePlayer.viewMode);
    }

    @Test
    public void settingsAreSavedOnPauseAndRestoredAtTheNextStart() {
        start();
        click(R.id.bpm_p10);
        click(R.id.meterLeftButton);
        MetronomActivity.rhythms.add("Mine", new ArrayList<>(Arrays.asList(48, 48 | 256, 2)));
        // Tempo 130, meter 3/4 and a rhythm "Mine" are set; pausing through to destroy is what
        // saves them.
        controller.pause().stop().destroy();

        // Emptying the static list shows the rhythm really comes back from the saved settings.
        MetronomActivity.rhythms = new app.metronome.ui.RhythmList();
        start();
        assertEquals(130, MetronomActivity.metronome.tempo);
        assertEquals("3/4", text(R.id.meter));
        assertEquals("Mine", MetronomActivity.rhythms.getName(0));
        assertEquals(Arrays.asList(48, 48 | 256, 2), MetronomActivity.rhythms.getLines(0));
    }

    @Test
    public void olderRhythmFormatIsSplitIntoBars() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rhytmes", "[{\"name\":\"Old\",\"values\":[96,96,3,48,96,4,24]}]").commit();
        start();
        // The flat values are kept as the rhythm's lines, while patterns holds them split into 8
        // bars.
        assertEquals(Arrays.asList(96, 96, 3, 48, 96, 4, 24), MetronomActivity.rhythms.getLines(0));
        ArrayList<ArrayList<Integer>> bars = MetronomActivity.rhythms.patterns.get(0);
        assertEquals(8, bars.size());
        assertEquals(Arrays.asList(96), bars.get(0));
        assertEquals(Arrays.asList(3, 48), bars.get(2));
        assertEquals(Arrays.asList(24), bars.get(5));
        // Bar 0 is [96], bar 2 is [3, 48], bar 5 is [24] and bar 6 is empty.
        assertTrue(bars.get(6).isEmpty());
    }
}
