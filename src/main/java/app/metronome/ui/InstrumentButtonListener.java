/*
 * Steps the activity's selected instrument down or up by one when either button is clicked,
 * keeping it within 1 to 128. It then shows the new number and moves the instrument seek bar to
 * match.
 */
package app.metronome.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;

public class InstrumentButtonListener implements View.OnClickListener{
  public final MetronomActivity activity;
  public final Button decrementButton;
  public final TextView instrumentLabel;

  public InstrumentButtonListener(MetronomActivity activity, Button decrementButton, TextView instrumentLabel) {
    this.activity = activity;
    this.decrementButton = decrementButton;
    this.instrumentLabel = instrumentLabel;
  }

  @Override
  public void onClick(View v) {
		int previousInstrument = activity.selectedInstrument;
		// Any view other than decrementButton counts as the increment button.
		if (v == decrementButton) {
			activity.selectedInstrument--;
			if (activity.selectedInstrument == 0)
				activity.selectedInstrument = 1;
		}
		else {
			activity.selectedInstrument++;
			if (activity.selectedInstrument == 129)
				activity.selectedInstrument = 128;
		}
		// Unchanged at a bound: the seek bar will not fire, so play the sound here
		if (previousInstrument == activity.selectedInstrument) {
			MetronomActivity.metronome.playSound(
					activity.selectedInstrument,
					activity.firstToneBar.getProgress(),
					MetronomActivity.metronome.volume);
		}
		instrumentLabel.setText(activity.getString(R.string.Instrument)+": "+ activity.selectedInstrument);
		// The bar is zero-based: instrument 1 is progress 0 and instrument 128 is progress 127.
		activity.instrumentBar.setProgress( (activity.selectedInstrument - 1));
	}
  
}
