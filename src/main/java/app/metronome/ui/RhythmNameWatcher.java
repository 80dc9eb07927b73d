/*
 * After each edit of the name field, writes the field text and the view's current lines into the
 * selected RhythmList slot, or appends them as a new rhythm.
 */
package app.metronome.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvavex.kmmetronome.RhythmKnockerView;

import java.util.ArrayList;

public class RhythmNameWatcher implements TextWatcher {
    public final RhythmKnockerView view;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        RhythmList rl = view.rhythms;
        int i = view.getSelectedPosition();
        String name = view.nameTextField.getText().toString();
        ArrayList<Integer> newValue = view.getLines();
        // A position equal to the size, such as 2 with two rhythms, appends; any larger position
        // also appends at the end rather than at that index.
        if (i < rl.names.size()) {
            rl.names.set(i, name);
            rl.rhythmLines.set(i, newValue);
            if (rl.adapter != null)
                rl.adapter.notifyDataSetChanged();
        } else {
            rl.add(name, newValue);
        }
    }

    public RhythmNameWatcher(RhythmKnockerView view) {
        this.view = view;
    }
}
