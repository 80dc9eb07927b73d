/*
 * Base for the Robolectric tests of the activity: before each test it sets shared statics back,
 * after it flags the player thread to stop, and it offers helpers to start MetronomActivity, run
 * the main looper, click views and read their text.
 */
package com.telvavex.kmmetronome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.metronome.ui.MetronomePlayer;
import app.metronome.ui.RhythmList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MetronomActivity as Android does, with the statics that outlive a test set back. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MetronomActivity> controller;
    MetronomActivity activity;

    @Before
    public void resetStatics() {
        // These statics outlive a test within one run, so each test starts from viewMode 0,
        // maxTempo 250 and an empty rhythm list; a purchase, for example, raises maxTempo to 500.
        MetronomePlayer.viewMode = 0;
        MetronomePlayer.maxTempo = 250;
        MetronomActivity.rhythms = new RhythmList();
        // Gives every data source a 1000 ms duration with no preparation delay, so the shadow
        // MediaPlayer can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopPlayerThread() {
        // Null when the test never started the activity.
        if (MetronomActivity.metronome != null)
            MetronomActivity.metronome.stopped = true;
    }

    MetronomActivity start() {
        // setup() takes the activity through create, start, resume and visible, as Android would.
        controller = Robolectric.buildActivity(MetronomActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted UI updates are done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
