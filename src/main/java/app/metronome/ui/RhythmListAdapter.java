/*
 * Feeds list rows from an array whose elements are Object arrays of name String, meter String and
 * ring ArrayList. getView fills each row's two texts and RhythmView from that triple.
 */
package app.metronome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;
import com.telvavex.kmmetronome.RhythmView;

import java.util.ArrayList;

public class RhythmListAdapter extends BaseAdapter {
	public Object[] rhythms;
	public MetronomActivity activity;

	public RhythmListAdapter(Object[] rhythms, MetronomActivity activity) {
		this.rhythms = rhythms;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return rhythms.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the name element of the row's triple.
		return ((Object[]) rhythms[position])[0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when ListView has none to recycle; the lookups and setters below run
		// on every call because reused rows still show old data.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.rhythm_list_item, parent, false);
		}
		
		TextView rhythmNameText = (TextView)convertView.findViewById(R.id.rhythmNameText);
		TextView meterText = (TextView)convertView.findViewById(R.id.meterText);
		RhythmView rhythmView = (RhythmView)convertView.findViewById(R.id.rhythmView);
		
		rhythmNameText.setText((String) ((Object[])rhythms[position])[0]);
		meterText.setText((String) ((Object[])rhythms[position])[1]);
		// The raw ArrayList cast is what the unchecked suppression covers.
		rhythmView.setData((ArrayList) ((Object[])rhythms[position])[2]);
		rhythmView.postInvalidate();
		
		return convertView;
	}

}
