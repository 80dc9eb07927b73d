// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package com.google.android.play.core.review;

import android.app.PendingIntent;

public class ReviewInfo {
    public final PendingIntent confirmation;

    public ReviewInfo(PendingIntent confirmation) {
        this.confirmation = confirmation;
    }

    public PendingIntent a() {
        return confirmation;
    }
}
