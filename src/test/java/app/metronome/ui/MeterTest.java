/*
 * Checks the time signatures that Meter.reduceToFraction gives for note lists, including reduction
 * of large fractions.
 */
package app.metronome.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MeterTest {

    static String fraction(Integer... notes) {
        return Meter.reduceToFraction(new ArrayList<>(Arrays.asList(notes)));
    }

    static String repeated(int count, int note) {
        return Meter.reduceToFraction(new ArrayList<>(Collections.nCopies(count, note)));
    }

    @Test
    public void fractionsFollowTheShortestNoteAndReduceOnlyPastEight() {
        assertEquals("", fraction());
        // An empty list gives an empty string, 6/8 and an odd 9/8 stay as they are, and twelve or
        // sixteen 24s come back as 3/4 and 4/4.
        assertEquals("3/4", fraction(96 | 256, 96, 4));
        assertEquals("5/8", fraction(96, 48, 3, 48 | 256));
        assertEquals("6/8", repeated(6, 48));
        assertEquals("3/4", repeated(12, 24));
        assertEquals("4/4", repeated(16, 24));
        assertEquals("9/8", repeated(9, 48));
        assertEquals("2/32", fraction(1, 12));
    }
}
