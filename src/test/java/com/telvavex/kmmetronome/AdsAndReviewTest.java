/*
 * Checks the activity's paths for its unpaid build: the dialog shown on stopping, the reward
 * callback, the rating request made after a stop, and the result of a purchase. Each test starts
 * MetronomActivity through AppTest and reads or sets its fields directly.
 */
package com.telvavex.kmmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import app.metronome.ui.MetronomePlayer;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsAndReviewTest extends AppTest {

    /**
     * Clearing the shadow's dialog record first means a null result shows that this start-and-stop
     * pair opened no dialog.
     */
    AlertDialog stopShowsDialog() {
        ShadowAlertDialog.reset();
        click(R.id.play);
        click(R.id.play);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void stoppingWithAdsShowsTheUnpaidDialogAtMostEveryFiveMinutes() {
        start();
        AlertDialog dialog = stopShowsDialog();
        assertEquals(activity.getString(R.string.unpaid_version), shadowOf(dialog).getMessage().toString());
        assertTrue(activity.rewardAdShowing);
        // The negative button closes the dialog, and once the main looper runs rewardAdShowing is
        // false again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.rewardAdShowing);
        // A second stop straight after the first shows no dialog.
        assertNull(stopShowsDialog());

        // Pushing lastAdTime six minutes back puts it past the five-minute gap, so the next stop
        // shows the dialog again.
        activity.lastAdTime -= 6 * 60000;
        dialog = stopShowsDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.rewardedVideoAd.isLoaded());
        assertFalse(activity.rewardAdShowing);
    }

    @Test
    public void aRewardTurnsAdsOff() {
        start();
        activity.onRewarded(new RewardItem() {
        });
        assertFalse(MetronomActivity.metronome.adsEnabled);
        assertNull(stopShowsDialog());
    }

    @Test
    public void aReviewIsRequestedAfterAStopAndItsTimeSaved() throws Exception {
        start();
        // Moving launchTime seven minutes back; with the activity's own reviewManager the direct
        // request still leaves reviewInfo null and reviewTime 0.
        activity.launchTime -= 7 * 60000;
        MetronomActivity.requestReview(activity);
        idle();
        assertNull(activity.reviewInfo);
        assertEquals(0, activity.reviewTime);

        // Play Core's FakeReviewManager stands in for the real manager, and a stop closed with the
        // negative button starts the request.
        activity.reviewManager = new FakeReviewManager(activity);
        stopShowsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits up to about 15 s in 100 ms steps, running the main looper each time, until
        // reviewInfo arrives.
        for (int i = 0; i < 150 && activity.reviewInfo == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(activity.reviewInfo);
        idle();
        assertTrue(activity.reviewTime > 0);
        // The time is also saved under "review_time" in the default shared preferences.
        assertEquals(activity.reviewTime, PreferenceManager.getDefaultSharedPreferences(activity).getLong("review_time", 0));
    }

    @Test
    public void aPurchaseWithATokenEnablesPremium() {
        start();
        // Request code 1234 with purchase data that lacks purchaseToken leaves premium off; only
        // data with a token turns it on.
        activity.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        assertFalse(activity.premium);
        activity.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"t\"}"));
        assertTrue(activity.premium);
        // Premium raises maxTempo to 500, hides the ad and turns ads off; the seek bar's max of
        // 485 is 500 minus the lowest tempo, 15.
        assertEquals(500, MetronomePlayer.maxTempo);
        assertEquals(View.INVISIBLE, activity.adView.getVisibility());
        assertEquals(485, ((SeekBar) activity.findViewById(R.id.bpm_seekBar)).getMax());
        assertFalse(MetronomActivity.metronome.adsEnabled);
    }
}
