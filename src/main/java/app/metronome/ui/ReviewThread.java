package app.metronome.ui;

import android.util.Log;

import com.telvavex.kmmetronome.MetronomActivity;

public class ReviewThread extends Thread {
    public final MetronomActivity activity;

    /**
     * After 10 seconds, asks for a review if the metronome
     * is not playing and no ad dialog is showing
     */
    public ReviewThread(MetronomActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        Log.d("MetronomActivity", "Starting review thread");
        activity.reviewThreadRunning = true;
        try {
            Thread.sleep(10 * 1000);
            Log.d("MetronomActivity", "review metronome playing=" + MetronomActivity.metronome.playing);
            // Both conditions are checked after the wait, not at start.
            if (!MetronomActivity.metronome.playing && !activity.rewardAdShowing) {
               MetronomActivity.requestReview(activity);
            }
        } catch (InterruptedException e) {
            // We don't care
        }
        activity.reviewThreadRunning = false;
    }
}
