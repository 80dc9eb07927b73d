/*
 * Shows a help dialog about the unpaid version, optionally with a Buy button that shows the
 * rewarded video ad, and marks rewardAdShowing while the dialog is up. ReviewThread reads that
 * flag and holds back its review request.
 */
package app.metronome.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;

public class UnpaidVersionDialog implements Runnable {
    public final MetronomActivity activity;
    public final boolean showBuy;

    public UnpaidVersionDialog(MetronomActivity activity, boolean showBuy) {
        this.activity = activity;
        this.showBuy = showBuy;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.unpaid_version)
                .setTitle(R.string.Help)
                .setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Close clears the flag; Buy leaves it set.
                        activity.rewardAdShowing = false;
                    }
                });
        if (showBuy) {
            builder.setPositiveButton(R.string.Buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.rewardedVideoAd.show();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();

        // The flag is set on the calling thread right after show(), before any button can clear
        // it.
        activity.rewardAdShowing=true;
    }
}
