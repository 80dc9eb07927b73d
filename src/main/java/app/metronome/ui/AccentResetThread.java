/*
 * After a 2.5-second sleep, toggles bit 256 of the view's selected ring entry and posts a redraw,
 * but only while the touch is still held and touchCount still equals the index captured at
 * creation.
 */
package app.metronome.ui;

import com.telvavex.kmmetronome.RhythmKnockerView;

public class AccentResetThread extends Thread {
	public final RhythmKnockerView view;
	public final int index;
	
	public AccentResetThread(RhythmKnockerView view, int index) {
		super();
		this.view = view;
		this.index = index;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(2500);
			if (view.isTouching && view.touchCount == index) {
				if (view.selectedIndex != -1 && view.selectedIndex >= 0 &&
						view.selectedIndex < view.lines.size()) {
					Integer n = view.lines.get(view.selectedIndex);
					// Entries below 12 are rest codes in MidiStream, so only sounding notes get
					// the accent bit toggled.
					if (n >= 12) {
						n ^= 256;
						view.lines.set(view.selectedIndex, n);
						view.postInvalidate();
					}
				}
			}
		} catch (Exception e) { }
	}
}
