/*
 * Plays the view's lines through the shared player at the view's bpm, then restores the player's
 * previous tempo.
 */
package app.metronome.ui;

import android.view.View;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.RhythmKnockerView;

public class StartPlaybackListener implements View.OnClickListener {
    public final RhythmKnockerView view;

    @Override
    public void onClick(View view) {
        MetronomePlayer metronome = MetronomActivity.metronome;
        int tempo = metronome.tempo;
        metronome.setTempo(this.view.bpm);
        MetronomActivity.metronome.playMeter(this.view.lines, true);
        MetronomActivity.metronome.setTempo(tempo);
        // Clearing lastTimestamp makes TapListener's gap at least 10000 ms, so the next tap starts
        // a fresh sequence.
        this.view.lastTimestamp = 0;
    }

    public StartPlaybackListener(RhythmKnockerView view) {
        this.view = view;
    }
}
