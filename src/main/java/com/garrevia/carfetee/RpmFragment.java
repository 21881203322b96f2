/*
 * Shows the RPM dashboard: a gauge plus one LED bar per active PID, split across left and right
 * columns. Each poll from the base class posts an RpmUpdater to the UI-thread handler, which feeds
 * the gauge and refreshes every bar kept in bars.
 */
package com.garrevia.carfetee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The RPM Gauge dashboard fragment.
 *
 */
public class RpmFragment extends TorqueFragment {

    final static String TAG = RpmFragment.class.getCanonicalName();

    View rootView;
    RpmGauge rpmGauge;
    List<PidLedBar> bars;

    @Override
    protected void refreshView() {
        // Clearing both columns and replacing the list lets this run again on every preference
        // change without duplicating bars.
        final LinearLayout left = rootView.findViewById(R.id.left);
        final LinearLayout right = rootView.findViewById(R.id.right);
        left.removeAllViews();
        right.removeAllViews();
        bars = new ArrayList<PidLedBar>();
        final Set<Long> activePids = PreferenceValues.getActivePids(this.getActivity(), true);
        LinearLayout current = left;
        boolean flipflop = true;
        // Bars alternate columns starting on the left: the first, third and fifth go left, the
        // others right, so six PIDs give three per column.
        for (final Long pid : activePids) {
            bars.add(new PidLedBar(getActivity(), pid, current, service));
            flipflop = !flipflop;
            if (flipflop) {
                current = left;
            } else {
                current = right;
            }
        }
        rootView.requestLayout();
    }

    @Override
    protected void pollService() {
        // Ask the Torque Service for updates.
        if (service != null && rpmGauge != null) {
            // pollService runs on the timer thread; posting to handler moves the view work to the
            // thread that created it in onCreate.
            handler.post(new RpmUpdater(this));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dashboard_rpm, container, false);
        rpmGauge = new RpmGauge(this, rootView.findViewById(R.id.rpm_view),
            this.getActivity());
        // Builds the initial bars now that rootView exists.
        refreshView();
        return rootView;
    }

}
