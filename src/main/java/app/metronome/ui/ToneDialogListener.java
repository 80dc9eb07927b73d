/*
 * Applies the selected instrument and the current positions of the three tone bars to the player.
 * which is not read, so every button this listener is attached to acts alike.
 */
package app.metronome.ui;

import android.content.DialogInterface;

import com.telvavex.kmmetronome.MetronomActivity;

public class ToneDialogListener implements DialogInterface.OnClickListener {
    public final MetronomActivity activity;

    public ToneDialogListener(MetronomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MetronomActivity.metronome.setInstrument(activity.selectedInstrument,
                (byte) activity.firstToneBar.getProgress(),
                (byte) activity.secondToneBar.getProgress(),
                (byte) activity.thirdToneBar.getProgress());
    }
}
