/*
 * Puts the activity's banner ad view into the main layout and starts loading an ad into it.
 * Because it changes the view hierarchy, it has to run on the main thread.
 */
package app.metronome.ui;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.telvavex.kmmetronome.MetronomActivity;
import com.telvavex.kmmetronome.R;

public class AdBannerLoader implements Runnable {

    public final MetronomActivity activity;

    public AdBannerLoader(MetronomActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        System.out.println("------------------- after build mAdView="+ activity.adView);
        activity.layout = (LinearLayout)activity.findViewById(R.id.main_layout);
        // Index 0 places the banner above the layout's existing children.
        activity.layout.addView(activity.adView, 0);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        activity.adView.loadAd(adRequest);

        activity.adBannerAdded = true;
    }

}
