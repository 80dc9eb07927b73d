/*
 * On click, removes the selected rhythm's name and, where those lists are long enough, its pattern
 * and ring at the same index, then notifies the adapter; out-of-range positions do nothing.
 */
package app.metronome.ui;

import android.view.View;

import com.telvavex.kmmetronome.RhythmKnockerView;

public class RemoveRhythmListener implements View.OnClickListener {
    public final RhythmKnockerView view;

    @Override
    public void onClick(View sender) {
        int i = view.getSelectedPosition();
        if (i >= 0 && i < view.rhythms.size()) {
            // names sets size(), so it is removed unconditionally; patterns and rhythmLines may be
            // shorter, since add never fills patterns.
            view.rhythms.names.remove(i);
            if (view.rhythms.patterns.size() > i)
                view.rhythms.patterns.remove(i);
            if (view.rhythms.rhythmLines.size() > i)
                view.rhythms.rhythmLines.remove(i);
            if (view.rhythms.adapter != null)
                view.rhythms.adapter.notifyDataSetChanged();
        }
    }

    public RemoveRhythmListener(RhythmKnockerView view) {
        this.view = view;
    }
}
