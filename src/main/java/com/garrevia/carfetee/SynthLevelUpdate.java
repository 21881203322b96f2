/*
 * Carries two ClipDrawable levels computed on the sampling timer thread and applies them to the
 * main and side synth bars on the UI thread.
 */
package com.garrevia.carfetee;

/**
 * Change synth level and sides level.
 */
class SynthLevelUpdate implements Runnable {
    final SynthFragment synthFragment;
    final int barLevel;
    final int sidesLevel;

    SynthLevelUpdate(SynthFragment synthFragment, int barLevel, int sidesLevel) {
        this.synthFragment = synthFragment;
        this.barLevel = barLevel;
        this.sidesLevel = sidesLevel;
    }

    @Override
    public void run() {
        synthFragment.synthBar.setLevel(barLevel);
        synthFragment.synthBarSides.setLevel(sidesLevel);
    }
}
