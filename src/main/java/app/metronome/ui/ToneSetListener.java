/*
 * Applies a fixed instrument and three tones to the player on click. tones needs at least three
 * entries, and the array is held by reference, so later changes to it take effect.
 */
package app.metronome.ui;

import android.content.DialogInterface;

import com.telvavex.kmmetronome.MetronomActivity;

public class ToneSetListener implements DialogInterface.OnClickListener {
    public final int instrument;
    public final byte [] tones;

    public ToneSetListener(MetronomActivity metronomActivity, int instrument, byte [] tones) {
        this.instrument = instrument;
        this.tones = tones;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MetronomActivity.metronome.setInstrument(instrument, tones[0], tones[1], tones[2]);
    }
}
