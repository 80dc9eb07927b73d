package com.telvavex.kmmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;

import app.metronome.ui.MetronomePlayer;

import org.junit.Test;

public class MetronomActivityTest extends AppTest {

    @Test
    public void startsInTheModernLook() {
        start();
        assertEquals(2, MetronomePlayer.viewMode);
        assertNotNull(activity.findViewById(R.id.ledsView));
        assertEquals("Allegro", text(R.id.tempo));
        assertEquals("120", text(R.id.bpm));
        assertSame(activity.adView, ((LinearLayout) activity.findViewById(R.id.main_layout)).getChildAt(0));
    }
}
