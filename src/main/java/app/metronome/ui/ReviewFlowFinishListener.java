/*
 * Records when the in-app review flow ended and saves it with the activity's preferences.
 * onComplete runs whether the flow task succeeded or failed, since task is not checked.
 */
package app.metronome.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.telvavex.kmmetronome.MetronomActivity;

public final class ReviewFlowFinishListener
        implements OnCompleteListener<Void>
{
    public final MetronomActivity activity;

    public ReviewFlowFinishListener(MetronomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<Void> task)
    {
        Log.d("MetronomActivity", "Finished review flow");
        activity.reviewTime = System.currentTimeMillis();
        activity.savePreferences();
    }
}
