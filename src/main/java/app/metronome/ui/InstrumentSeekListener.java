/*
 * Plays a preview sound whenever the instrument bar or a tone bar moves. The instrument bar also
 * updates the selected instrument and its label, and takes its pitch from the first tone bar.
 */
package app.metronome.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;

public class InstrumentSeekListener implements SeekBar.OnSeekBarChangeListener{
  public final MetronomActivity activity;
  public final TextView instrumentLabel;

  public InstrumentSeekListener(MetronomActivity activity, TextView instrumentLabel) {
    this.activity = activity;
    this.instrumentLabel = instrumentLabel;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		MetronomePlayer metronome = MetronomActivity.metronome;
		int instrument;
		int tone;
		int volume;
		if (seekBar == activity.instrumentBar) {
			// Progress is zero-based, so progress 0 selects instrument 1.
			activity.selectedInstrument=(progress+1);
			instrumentLabel.setText(activity.getString(R.string.Instrument)+": "+ activity.selectedInstrument);
			instrument = activity.selectedInstrument;
			tone = activity.firstToneBar.getProgress();
			volume = metronome.volume;
		} else {
			// Any other bar supplies its own progress as the tone, with the current instrument.
			instrument = activity.selectedInstrument;
			tone = progress;
			volume = metronome.volume;
		}
		// fromUser is not checked, so setProgress calls from code also play a sound.
		metronome.playSound(instrument, tone, volume);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
