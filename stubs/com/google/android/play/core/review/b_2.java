// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package com.google.android.play.core.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import b.b.b.b.a.g.n;

/** Completes its task when the review flow answers. */
public class b_2 extends ResultReceiver {
    public final n completion;

    public b_2(Handler handler, n completion) {
        super(handler);
        this.completion = completion;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        completion.setResult(resultCode);
    }
}
