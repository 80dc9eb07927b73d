/*
 * Opens the rhythm editor from the menu and drives its RhythmKnockerView with synthetic touches
 * and taps, checking the list of lines, the time signature, scrolling, tap timing and playback
 * through the MIDI file. The helpers lay the knocker out at a fixed size, and touch repaints after
 * each event.
 */
package com.telvavex.kmmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.metronome.ui.MetronomePlayer;
import app.metronome.ui.MidiStreamTest;

import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class RhythmEditorTest extends AppTest {
    NotesFragment editor;
    RhythmKnockerView knocker;

    /**
     * Laying the knocker out at a fixed 320×300 makes the touch coordinates in these tests land on
     * known spots.
     */
    View openEditor() {
        start();
        shadowOf(activity).clickMenuItem(R.id.rhythmes);
        idle();
        // The dialog is found through its fragment tag "rhythmes".
        editor = (NotesFragment) activity.getFragmentManager().findFragmentByTag("rhythmes");
        View view = editor.getView();
        knocker = view.findViewById(R.id.rhythmKnocker);
        knocker.layout(0, 0, 320, 300);
        draw();
        return view;
    }

    void draw() {
        // Paints into an offscreen bitmap of the same 320×300 size.
        knocker.draw(new Canvas(Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888)));
    }

    void touch(int action, int x, int y) {
        // A down time of 0 and meta state 0; only action and position matter here.
        knocker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        draw();
    }

    /**
     * One down, one move and one up make a drag.
     */
    void drag(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Reads the note-on keys of the file the player wrote last, reusing MidiStreamTest.keys.
     */
    static List<Integer> noteOnKeys() throws Exception {
        Track track = MidiSystem.getSequence(MetronomActivity.metronome.midiFile).getTracks()[0];
        return MidiStreamTest.keys(track, ShortMessage.NOTE_ON);
    }

    @Test
    public void addRenamePickAndRemoveRhythms() {
        View view = openEditor();
        EditText name = view.findViewById(R.id.rhythmName);
        ListView names = view.findViewById(R.id.rhythmNames);
        // The first rhythm is "Rhythm 1"; add makes "Rhythm 2", and picking row 1 loads its name.
        assertEquals("Rhythm 1", name.getText().toString());
        view.findViewById(R.id.addRhythm).performClick();
        assertEquals(2, names.getAdapter().getCount());
        names.performItemClick(null, 1, 1);
        assertEquals("Rhythm 2", name.getText().toString());
        name.setText("Swing");
        // Editing the name field renames the list entry at once.
        assertEquals("Swing", names.getAdapter().getItem(1));
        view.findViewById(R.id.removeRhythm).performClick();
        // Remove deletes the picked rhythm from the shared list and from the adapter.
        assertEquals(Arrays.asList("Rhythm 1"), MetronomActivity.rhythms.names);
        assertEquals(1, names.getAdapter().getCount());
    }

    @Test
    public void buildARhythmFromThePaletteByTouch() throws Exception {
        View view = openEditor();
        // Dragging palette items at x 16, 48 and 144 down from the top row adds 96, 48 and 4 in
        // that order.
        drag(16, 20, 16, 200);
        drag(48, 20, 48, 200);
        drag(144, 20, 144, 200);
        assertEquals(Arrays.asList(96, 48, 4), knocker.lines);
        assertEquals("5/8", ((TextView) view.findViewById(R.id.timeSignature)).getText().toString());
        // A drag along the staff at y 75 moves the first note after the second.
        drag(16, 75, 80, 75);
        assertEquals(Arrays.asList(48, 96, 4), knocker.lines);
        // Dropping the palette item at x 272 onto the second note adds the 256 flag to it.
        drag(272, 20, 48, 75);
        assertEquals(Arrays.asList(48, 96 | 256, 4), knocker.lines);
        // Dragging a note up to the palette removes it, so the meter falls to 2/4.
        drag(16, 75, 300, 20);
        assertEquals(Arrays.asList(96 | 256, 4), knocker.lines);
        assertEquals("2/4", ((TextView) view.findViewById(R.id.timeSignature)).getText().toString());
        // A press held about 2.8 s on the first note and released there clears its 256 flag.
        touch(MotionEvent.ACTION_DOWN, 16, 75);
        Thread.sleep(2800);
        touch(MotionEvent.ACTION_UP, 16, 75);
        assertEquals(Arrays.asList(96, 4), knocker.lines);
    }

    @Test
    public void draggingTheScrollBarScrollsByTheFingersTravel() {
        openEditor();
        // Relaid out 10 px wider, with 60 more quarter notes added so the content can scroll.
        knocker.layout(0, 0, 330, 300);
        for (int i = 0; i < 60; i++)
            knocker.lines.add(96);
        draw();
        int x = 325;
        touch(MotionEvent.ACTION_DOWN, x, 250);
        touch(MotionEvent.ACTION_MOVE, x, 240);
        touch(MotionEvent.ACTION_MOVE, x, 230);
        touch(MotionEvent.ACTION_MOVE, x, 220);
        // Three 10 px upward moves at x 325 scroll by the finger's total travel, -30.
        assertEquals(-30, knocker.scrollOffset);
    }

    @Test
    public void tapARhythmInAndPlayIt() throws Exception {
        View view = openEditor();
        // Four taps 250 ms apart give four quarters with the first accented; the sleeps only
        // lengthen gaps, so bpm stays at most 240.
        for (int i = 0; i < 4; i++) {
            if (i > 0)
                Thread.sleep(250);
            view.findViewById(R.id.tapRhythm).performClick();
        }
        assertEquals(Arrays.asList(96 | 256, 96, 96, 96), knocker.lines);
        assertTrue(knocker.bpm > 150 && knocker.bpm <= 240);
        view.findViewById(R.id.playRhythm).performClick();
        // Playing the tapped rhythm sounds 70 then 80, 80, 80, while the main tempo stays 120.
        assertEquals(Arrays.asList(70, 80, 80, 80), noteOnKeys());
        assertEquals(120, MetronomActivity.metronome.tempo);
    }

    @Test
    public void closedEditorsRhythmIsListedPickedAndPlayedOnTheMainScreen() throws Exception {
        openEditor();
        // The drags at x 48, 48 and 16 add 48, 48 and 96, shown on the main screen as 4/8.
        drag(48, 20, 48, 200);
        drag(48, 20, 48, 200);
        drag(16, 20, 16, 200);
        editor.getDialog().dismiss();
        idle();
        ListView list = activity.findViewById(R.id.rhythmsListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rhythm 1", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        MetronomePlayer metronome = MetronomActivity.metronome;
        // The rhythm follows the six note values, so it is index 6.
        assertEquals(6, metronome.rhythmIndex);
        assertEquals("4/8", text(R.id.meter));
        assertEquals("Rhythm 1", text(R.id.editRhythm2));
        click(R.id.play);
        idle();
        // This rhythm has no accent, so its first four notes all play 80.
        assertEquals(Arrays.asList(80, 80, 80, 80), noteOnKeys().subList(0, 4));
        // rhythm_next wraps from the only rhythm to index 0, and rhythm_prev goes back to 6.
        click(R.id.rhythm_next);
        assertEquals(0, metronome.rhythmIndex);
        click(R.id.rhythm_prev);
        assertEquals(6, metronome.rhythmIndex);
    }

    @Test
    public void tapsAreScaledByTheirTrimmedMeanAndALongPauseStartsAgain() {
        View view = openEditor();
        // Gaps of 500, 480, 1000 and 250 ms; dropping the longest and shortest leaves a 490 ms
        // mean, and 60000 / 490 ≈ 122.4 gives bpm 122.
        long[] taps = {0, 500, 980, 1980, 2230};
        System.arraycopy(taps, 0, knocker.tapTimes, 0, taps.length);
        knocker.tapCount = taps.length;
        knocker.setNotesFromTaps();
        assertEquals(Arrays.asList(96 | 256, 96, 96, 4, 4, 48, 96), knocker.lines);
        assertEquals(122, knocker.bpm);
        // A tap 10 s after the last starts over: one tap, one quarter, and bpm keeps the previous
        // 122.
        knocker.lastTimestamp = System.currentTimeMillis() - 10000;
        view.findViewById(R.id.tapRhythm).performClick();
        assertEquals(1, knocker.tapCount);
        assertEquals(Arrays.asList(96), knocker.lines);
        assertEquals(122, knocker.bpm);
    }
}
