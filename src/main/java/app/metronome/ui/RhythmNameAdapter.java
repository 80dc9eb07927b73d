/*
 * Shows RhythmList names as text rows, reading the list on every call, so the count and text
 * follow it after notifyDataSetChanged.
 */
package app.metronome.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavex.kmmetronome.R;

public class RhythmNameAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final RhythmList rhythms;

    @Override
    public int getCount() {
        return rhythms.names.size();
    }

    @Override
    public Object getItem(int position) {
        return rhythms.names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.list_item_view, null);
        TextView text = (TextView) view.findViewById(R.id.ListViewText);
        text.setText(rhythms.names.get(position));
        return view;
    }

    public RhythmNameAdapter(RhythmList rhythms, LayoutInflater inflater) {
        super();
        this.rhythms = rhythms;
        this.inflater = inflater;
    }
}
