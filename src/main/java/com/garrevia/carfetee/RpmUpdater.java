/*
 * Runs on the UI thread once per poll: reads PID 0x0C from the Torque service into the RPM gauge,
 * then refreshes each LED bar from the same service.
 */
package com.garrevia.carfetee;

import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

/**
 * Task that actually updates the RPM gauge View.
 */
class RpmUpdater implements Runnable {
    final RpmFragment fragment;

    RpmUpdater(RpmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The service may have been detached between posting this task and running it.
        if (fragment.service != null) {
            try {
                final float rpm = fragment.service.getPidValue(0x0CL, true);
                fragment.rpmGauge.setRpm(rpm);
                // Update all PidLedBars.
                for (PidLedBar bar : fragment.bars) {
                    bar.refresh(fragment.service);
                }
            } catch (RemoteException e) {
                final String msg = "Exception updating: " + e.getMessage();
                Log.e(RpmFragment.TAG, "Remote Exception in Torque (service stopped?): "
                    + e.getMessage());
                Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
                // Detaching clears the service and cancels the poll timer, so no further updaters
                // are posted after a failure.
                fragment.detachService();
            }
            fragment.rootView.requestLayout();
        }
    }
}
