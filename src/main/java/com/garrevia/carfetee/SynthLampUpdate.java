/*
 * Lights at most one of the three lamp labels on the UI thread, chosen by state: 1 red, 2 yellow,
 * 3 cyan. Any other value, such as 0 or -1, turns all three off.
 */
package com.garrevia.carfetee;

/**
 * Synth state GUI update task.
 */
class SynthLampUpdate implements Runnable {
    final SynthFragment synthFragment;
    final int activeLamp;

    SynthLampUpdate(SynthFragment synthFragment, int activeLamp) {
        this.synthFragment = synthFragment;
        this.activeLamp = activeLamp;
    }

    /**
     * Runs in the interface thread.
     */
    @Override
    public void run() {
        // Each lamp is set on or off on every run, so no stale lamp stays lit when the state
        // moves.
        synthFragment.cruise1Label.setBackgroundResource(activeLamp == 1
            ? R.drawable.synth_button_red
            : R.drawable.synth_button_red_off);
        synthFragment.cruise2Label.setBackgroundResource(activeLamp == 2
            ? R.drawable.synth_button_yellow
            : R.drawable.synth_button_yellow_off);
        synthFragment.cruise3Label.setBackgroundResource(activeLamp == 3
            ? R.drawable.synth_button_cyan
            : R.drawable.synth_button_cyan_off);
    }
}
