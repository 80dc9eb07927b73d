/*
 * On click, appends an empty rhythm named with the Rhythm string resource plus one more than the
 * current count, such as that string followed by 3 when two exist; RhythmList.add notifies the
 * adapter.
 */
package app.metronome.ui;

import android.view.View;

import com.telvavex.kmmetronome.R;
import com.telvavex.kmmetronome.RhythmKnockerView;

import java.util.ArrayList;

public class AddRhythmListener implements View.OnClickListener {
    public final RhythmKnockerView view;

    @Override
    public void onClick(View sender) {
        view.rhythms.add(view.getResources().getString(R.string.Rhythm) + " " +
                (view.rhythms.size() + 1), new ArrayList<Integer>());
    }

    public AddRhythmListener(RhythmKnockerView view) {
        this.view = view;
    }
}
