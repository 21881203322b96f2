/*
 * Sets the owner's ready label to pass or fail; SpeedFragment posts true after a refresh and false
 * on detach.
 */
package com.garrevia.carfetee;

class ReadyIndicatorTask implements Runnable {

    final SpeedFragment owner;
    final boolean ready;

    ReadyIndicatorTask(SpeedFragment owner, boolean ready) {
        this.owner = owner;
        this.ready = ready;
    }

    @Override
    public void run() {
        // Background and text both follow ready, so the label never shows mixed states.
        owner.systemReadyLabel.setBackgroundResource(ready ? R.drawable.rounded_indicator : R.drawable.rounded_indicator_fail);
        owner.systemReadyLabel.setText(ready ? R.string.guidance_system_ready : R.string.guidance_system_not_ready);
    }
}
