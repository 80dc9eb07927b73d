// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/** Answers the review flow through the result_receiver it is given, and finishes. */
public class PlayCoreDialogWrapperActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null)
            receiver.send(RESULT_OK, null);
        finish();
    }
}
