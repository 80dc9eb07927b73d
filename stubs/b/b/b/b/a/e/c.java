// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.e;

import android.app.PendingIntent;
import android.content.Intent;

import b.b.b.b.a.g.n;

import com.google.android.play.core.review.ReviewInfo;

/** The review request: completes its task with a ReviewInfo, or fails it. */
public class c implements Runnable {
    public final e service;
    public final n failure;
    public final n success;

    public c(e service, n failure, n success) {
        this.service = service;
        this.failure = failure;
        this.success = success;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            PendingIntent confirmation = PendingIntent.getActivity(service.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            success.setResult(new ReviewInfo(confirmation));
        } catch (RuntimeException exception) {
            failure.setException(exception);
        }
    }
}
