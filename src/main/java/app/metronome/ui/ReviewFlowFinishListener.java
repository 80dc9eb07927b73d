package app.metronome.ui;

import android.util.Log;

import com.telvavex.kmmetronome.MetronomActivity;

/**
 * Runs when the review flow ends, whatever its outcome. The task is never inspected.
 */
public final class ReviewFlowFinishListener
        implements b.b.b.b.a.g.a_2
{
    public final MetronomActivity activity;

    public ReviewFlowFinishListener(MetronomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(b.b.b.b.a.g.r task)
    {
        MetronomActivity activity = this.activity;
        String str = "Finished review flow";
        Log.d("MetronomActivity", str);
        // Persisted at once, so the end time survives a restart.
        long l = System.currentTimeMillis();
        activity.reviewTime = l;
        activity.savePreferences();
    }
}
