/*
 * When a row is tapped, loads that rhythm into the knocker view: it records the position, sets the
 * stored ring as lines, shows the name, and refreshes the text and drawing.
 */
package app.metronome.ui;

import android.view.View;
import android.widget.AdapterView;

import com.telvavex.kmmetronome.RhythmKnockerView;

import java.util.ArrayList;

public class RhythmItemClickListener implements AdapterView.OnItemClickListener {
    public final RhythmList rhythms;
    public final RhythmKnockerView view;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String name = rhythms.names.get(position);
        ArrayList<Integer> ring = rhythms.rhythmLines.get(position);
        this.view.selectedPosition = position;
        // The view now shares the stored list object, so edits to lines change the stored rhythm.
        this.view.lines = ring;
        this.view.nameTextField.setText(name);
        this.view.updateText();
        this.view.postInvalidate();
    }

    public RhythmItemClickListener(RhythmList rhythms, RhythmKnockerView view) {
        this.rhythms = rhythms;
        this.view = view;
    }
}
