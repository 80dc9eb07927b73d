/*
 * Writes a MidiStream out to bytes, parses them with javax.sound.midi, and checks the first
 * track's notes, tempo and program, both for a fixed meter and for a custom rhythm. track drains
 * the stream, keys collects note numbers or programs by command, and tempo reads the set-tempo
 * meta event.
 */
package app.metronome.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class MidiStreamTest {

    static Track track(MidiStream midi) throws Exception {
        byte[] bytes = new byte[midi.available()];
        // available must report the whole stream: one read takes every byte, and the next read
        // returns end of stream.
        assertEquals(bytes.length, midi.read(bytes, 0, bytes.length));
        assertEquals(-1, midi.read());
        return MidiSystem.getSequence(new ByteArrayInputStream(bytes)).getTracks()[0];
    }

    public static List<Integer> keys(Track track, int command) {
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            MidiMessage message = track.get(i).getMessage();
            // A NOTE_ON with velocity 0 counts as a note-off in MIDI, so it is skipped; for other
            // commands such as PROGRAM_CHANGE, data1 is the program number.
            if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == command
                    && (command != ShortMessage.NOTE_ON || ((ShortMessage) message).getData2() > 0))
                keys.add(((ShortMessage) message).getData1());
        }
        return keys;
    }

    /** The last tempo event at the start is the one in force. */
    static int tempo(Track track) {
        // Scans from the end, so if several 0x51 set-tempo events exist the last one is returned.
        for (int i = track.size() - 1; i >= 0; i--) {
            MidiMessage message = track.get(i).getMessage();
            if (message instanceof MetaMessage && ((MetaMessage) message).getType() == 0x51) {
                byte[] data = ((MetaMessage) message).getData();
                // Set-tempo data is three big-endian bytes of microseconds per quarter note, e.g.
                // 250000 µs means 240 quarters a minute.
                return (data[0] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[2] & 0xff);
            }
        }
        // -1 when the track holds no tempo event.
        return -1;
    }

    @Test
    public void meterTrackAccentsEachBeatAndRepeatsSixHundredBars() throws Exception {
        Track track = track(new MidiStream(120, Meter.THREE_FOUR, 48, 115, (byte) 70, (byte) 75, (byte) 80));
        List<Integer> keys = keys(track, ShortMessage.NOTE_ON);
        // Six notes per bar over 600 bars gives 3600 sounding notes.
        assertEquals(6 * 600, keys.size());
        // The first bar opens on tone 70 with 80 and 75 after it, and the seventh key, 70, starts
        // the second bar.
        assertEquals(Arrays.asList(70, 80, 75, 80, 75, 80, 70), keys.subList(0, 7));
        assertEquals(250000, tempo(track));
        // Exactly one program change, carrying instrument 115.
        assertEquals(Arrays.asList(115), keys(track, ShortMessage.PROGRAM_CHANGE));
    }

    @Test
    public void rhythmTrackHitsAccentsAndRestsOnTheShortestNotesGrid() throws Exception {
        Track track = track(new MidiStream(60, new ArrayList<>(Arrays.asList(96 | 256, 2, 48, 4, 48 | 256)), 10,
                (byte) 70, (byte) 75, (byte) 80, true));
        // Only three entries sound: the first accented one plays 70, the plain 48 plays 80 and the
        // later accented 48 plays 75, while the 2 and the 4 add no note.
        assertEquals(Arrays.asList(70, 80, 75), keys(track, ShortMessage.NOTE_ON));
        // Tempo 60 over this rhythm is written as 500000 µs per quarter, i.e. 120 quarters a
        // minute.
        assertEquals(60000000 / 120, tempo(track));
        track = track(new MidiStream(60, new ArrayList<>(Arrays.asList(192 | 256, 96)), 10,
                (byte) 70, (byte) 75, (byte) 80, true));
        // A longer accented value, 192, still yields one note, followed by the plain 96.
        assertEquals(Arrays.asList(70, 80), keys(track, ShortMessage.NOTE_ON));
    }
}
