package app.metronome.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.telvavex.kmmetronome.MetronomActivity;

/**
 * Handles the outcome of a review request task. When task.isSuccessful() it launches the review
 * flow. Otherwise it only logs task.getException(), and nothing is retried here.
 */
public final class ReviewRequestListener
        implements OnCompleteListener<ReviewInfo> {
    public final MetronomActivity activity;

    public ReviewRequestListener(MetronomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task)
    {
        if (task.isSuccessful())
        {
            ReviewInfo reviewInfo = task.getResult();
            // Stored on the activity before launching, so the activity keeps the info the flow was
            // started with.
            activity.reviewInfo=reviewInfo;
            // Launch the in-app review flow and listen for its end
            Task<Void> flowTask = activity.reviewManager.launchReviewFlow(activity, reviewInfo);

            // The finish listener is attached to the flow's task, so it runs only after the flow
            // ends.
            ReviewFlowFinishListener finishListener = new ReviewFlowFinishListener(activity);
            flowTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, finishListener);
        }
        else
        {
            Log.d("MetronomActivity", "Error in review =" + task.getException().getMessage());
        }
    }

}
