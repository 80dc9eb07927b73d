/*
 * Records tap times on the view and has it recompute notes from them after each accepted tap.
 */
package app.metronome.ui;

import android.view.View;

import com.telvavex.kmmetronome.RhythmKnockerView;

public class TapListener implements View.OnClickListener {
    public final RhythmKnockerView view;

    @Override
    public void onClick(View sender) {
        long now = System.currentTimeMillis();
        long d = now - view.lastTimestamp;
        view.lastTimestamp = now;
        // A gap of 10 seconds or more, such as the first tap after lastTimestamp is 0, restarts at
        // slot 0. Ignored taps still update lastTimestamp, so only such a pause lets a full
        // tapTimes restart.
        if (d >= 10000) {
            view.lastTimestamp = now;
            view.tapCount = 0;
            view.tapTimes[view.tapCount] = now;
            view.tapCount++;
        } else if (view.tapCount < view.tapTimes.length) {
            view.tapTimes[view.tapCount] = now;
            view.tapCount++;
        } else {
            return;
        }
        view.setNotesFromTaps();
        view.postInvalidate();
    }

    public TapListener(RhythmKnockerView view) {
        this.view = view;
    }
}
