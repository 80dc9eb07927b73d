// Stand-in for the ad SDK, which no registry here serves: it shows no ads and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain view as tall as its AdSize; it turns grey once an ad request is loaded into it.
 */
public class AdView extends View {
    public AdSize adSize;
    public String adUnitId;
    public AdListener adListener;
    public AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : (int) (adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
