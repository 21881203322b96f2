/*
 * Moves a speed state computed on the poll timer thread onto the UI thread, where setActiveState
 * compares it and updates the lamps.
 */
package com.garrevia.carfetee;

class SynthStateUpdate implements Runnable {
    final SynthFragment synthFragment;
    final int state;

    SynthStateUpdate(SynthFragment synthFragment, int state) {
        this.synthFragment = synthFragment;
        this.state = state;
    }

    @Override
    public void run() {
        synthFragment.setActiveState(state);
    }
}
