package com.garrevia.carfetee;

import java.util.TimerTask;

/**
 * A Task to sample the microphone amplitude for the Synth Fragment.
 */
class SynthSamplerTask extends TimerTask {
    final SynthFragment synthFragment;

    SynthSamplerTask(SynthFragment synthFragment) {
        this.synthFragment = synthFragment;
    }

    @Override
    public void run() {
        // Runs on the Timer thread. sampleAmplitude posts its view changes to the UI thread.
        synthFragment.sampleAmplitude();
    }
}
