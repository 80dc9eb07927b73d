/*
 * Builds the rhythm editor dialog from the notes_fragment layout and ties its widgets to one
 * RhythmKnockerView and the shared RhythmList. onCreateView gives the knocker its name field and
 * its add, remove and time-signature widgets, puts a RhythmNameAdapter over the list of names, and
 * hangs the tap and play listeners on the knocker. When the dialog closes, onDismiss has the
 * static activity rebuild its own list of rhythms.
 */
package com.telvavex.kmmetronome;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.metronome.ui.RhythmItemClickListener;
import app.metronome.ui.RhythmList;
import app.metronome.ui.RhythmNameAdapter;
import app.metronome.ui.StartPlaybackListener;
import app.metronome.ui.TapListener;

/**
 * The rhythm editor dialog: joins the RhythmKnockerView, the name field and the list of rhythms.
 */
public class NotesFragment extends DialogFragment {
    /**
     * Must be set before onCreateView runs, which reads it with no null check.
     */
    public RhythmList rhythms;
    /**
     * Static, so it must be set before any editor is dismissed, since onDismiss calls it.
     */
    public static MetronomActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_fragment, container, false);
        RhythmKnockerView knocker = (RhythmKnockerView) view.findViewById(R.id.rhythmKnocker);
        knocker.setNameTextField((EditText) view.findViewById(R.id.rhythmName));
        knocker.setupControls((Button) view.findViewById(R.id.addRhythm),
                (Button) view.findViewById(R.id.removeRhythm),
                (TextView) view.findViewById(R.id.timeSignature));

        ListView names = (ListView) view.findViewById(R.id.rhythmNames);
        RhythmNameAdapter adapter = new RhythmNameAdapter(rhythms, inflater);
        // The same adapter object is set on the ListView and stored on the rhythm list, so both
        // refer to one adapter.
        rhythms.adapter = adapter;
        names.setAdapter(adapter);
        // A tap on a row hands that rhythm to the knocker for editing.
        names.setOnItemClickListener(new RhythmItemClickListener(rhythms, knocker));

        view.findViewById(R.id.tapRhythm).setOnClickListener(new TapListener(knocker));
        view.findViewById(R.id.playRhythm).setOnClickListener(new StartPlaybackListener(knocker));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After this call the main screen's rhythmsListView lists what was built in the editor;
        // RhythmEditorTest checks this after a dismiss.
        activity.setupRhythmsList();
    }
}
