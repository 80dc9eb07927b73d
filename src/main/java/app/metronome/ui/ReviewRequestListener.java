package app.metronome.ui;

import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.telvavex.kmmetronome.MetronomActivity;

import java.util.concurrent.Executor;

/**
 * Handles the outcome of a review request task. When task.f() is true it launches the review flow.
 * Otherwise it only logs task.d(), and nothing is retried here.
 */
public final class ReviewRequestListener
        implements b.b.b.b.a.g.a_2 {
    public final MetronomActivity activity;

    public ReviewRequestListener(MetronomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(b.b.b.b.a.g.r task)
    {
        MetronomActivity activity = this.activity;
        if (task.f())
        {
            ReviewInfo reviewInfo = (ReviewInfo)task.e();
            // Stored on the activity before launching, so the activity keeps the info the flow was
            // started with.
            activity.reviewInfo=reviewInfo;
            b.b.b.b.a.e.a_2 reviewManager = activity.reviewManager;
            // Launch the in-app review flow and listen for its end
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            // The wrapper activity reads these two extra names, so renaming either breaks the
            // flow.
            intent.putExtra("confirmation_intent", reviewInfo.a());
            b.b.b.b.a.g.n taskCompletion = new b.b.b.b.a.g.n();
            intent.putExtra("result_receiver", new com.google.android.play.core.review.b_2(reviewManager.b, taskCompletion));
            activity.startActivity(intent);

            // The finish listener is attached to the task tied to the result receiver, so it runs
            // only after the flow ends.
            b.b.b.b.a.g.r flowTask = taskCompletion.a;
            ReviewFlowFinishListener finishListener = new ReviewFlowFinishListener(activity);
            Executor executor = b.b.b.b.a.g.e.a;
            b.b.b.b.a.g.g listener = new b.b.b.b.a.g.g(executor, finishListener);
            flowTask.b.a(listener);
            flowTask.c();
        }
        else
        {
            Exception exception = task.d();
            String str = "Error in review =" + exception.getMessage();
            Log.d("MetronomActivity", str);
        }
    }

}
