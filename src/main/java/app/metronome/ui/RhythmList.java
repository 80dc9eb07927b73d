/*
 * Keeps rhythms as parallel lists indexed by position. size follows names alone, and the getters
 * return null past the end.
 */
package app.metronome.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public class RhythmList {
    public ArrayList<String> names;
    public ArrayList<ArrayList<ArrayList<Integer>>> patterns;
    public ArrayList<ArrayList<Integer>> rhythmLines;
    public BaseAdapter adapter;

    public RhythmList() {
        names = new ArrayList<String>();
        patterns = new ArrayList<ArrayList<ArrayList<Integer>>>();
        rhythmLines = new ArrayList<ArrayList<Integer>>();
    }

    /**
     * Adds no entry to patterns; notifies the adapter, when one is set, so list views redraw.
     */
    public void add(String name, ArrayList<Integer> items) {
        names.add(name);
        rhythmLines.add(items);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return (index >= names.size() ? null : names.get(index));
    }

    public ArrayList<Integer> getLines(int index) {
        return (index >= rhythmLines.size() ? null : rhythmLines.get(index));
    }
}
