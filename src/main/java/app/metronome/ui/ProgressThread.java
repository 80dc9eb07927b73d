/*
 * Polls the player's next tick time about every 10 ms and turns the share of the beat still left
 * into a 0 to 100 step for blackView. It reverses direction on each new tick, so the indicator
 * sweeps back and forth. It shares nextTickTime, beatInterval, deferStart and progressThread with
 * the player, and redraws through postInvalidate, which may be called off the main thread.
 */
package app.metronome.ui;

/**
 * Animates the beat progress from the player's tick times. It ends by clearing
 * metronome.progressThread, and the finally block always resets deferStart.
 */
public class ProgressThread extends Thread {

    public final MetronomePlayer metronome;

    public ProgressThread(MetronomePlayer metronome) {
        this.metronome = metronome;
    }

    @Override
    public void run() {
        metronome.deferStart = true;
        boolean down = false;
        int step = 0;
        double nextTickTime = metronome.nextTickTime;
        try {
            for (; ; ) {
                long currentTime = System.currentTimeMillis();

                // A new tick flips the direction of the progress sweep
                if (nextTickTime != metronome.nextTickTime) {
                    down = !down;
                    nextTickTime = metronome.nextTickTime;
                }

                // Once the tick time has passed, the update and the sleep are skipped until the
                // player posts a later tick or playback ends.
                if (currentTime < nextTickTime) {
                    double phaseLeft = (nextTickTime - currentTime) / metronome.beatInterval;
                    if (phaseLeft > 1.)
                        phaseLeft = 1.;
                    else if (phaseLeft < 0.)
                        phaseLeft = 0.;
                    // With a 500 ms beat and 120 ms left, phaseLeft is 0.24 and the step is 24,
                    // which is shown as 76 while sweeping down. Times and beatInterval must both
                    // be in milliseconds.
                    int currentStep = (int) (100 * phaseLeft);
                    if (step != currentStep) {
                        int displayStep = down ? (100 - currentStep) : currentStep;
                        metronome.blackView.setStep(displayStep);
                        metronome.blackView.postInvalidate();
                        step = currentStep;
                    }
                    // Avoid too fast GUI updates
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // We don't care
                    }
                }
                if (MetronomePlayer.viewMode == 0) {
                    metronome.progressThread = null;
                    return;
                } else if (metronome.stopped || !metronome.playing) {
                    metronome.deferStart = false;
                    metronome.progressThread = null;
                    return;
                }
            }
        } finally {
            metronome.deferStart = false;
        }
    }
}
