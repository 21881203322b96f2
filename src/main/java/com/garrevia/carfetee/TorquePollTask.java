/*
 * Timer task that hands each tick of the poll timer to the fragment's pollService, on the timer's
 * thread.
 */
package com.garrevia.carfetee;

import java.util.TimerTask;

/**
 * Poll Task.
 */
class TorquePollTask extends TimerTask {
    final TorqueFragment torqueFragment;

    TorquePollTask(TorqueFragment torqueFragment) {
        this.torqueFragment = torqueFragment;
    }

    @Override
    public void run() {
        this.torqueFragment.pollService();
    }

}
