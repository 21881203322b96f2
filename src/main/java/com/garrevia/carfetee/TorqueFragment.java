/*
 * Base for the dashboard screens that read the Torque service. It takes the service from the
 * hosting PluginActivity on attach. While a service is set and the screen is visible, a Timer
 * calls pollService every 200 ms on the timer's own thread, and subclasses move view work to the
 * UI thread themselves, for example through handler. Any change in the default preferences calls
 * refreshView.
 */
package com.garrevia.carfetee;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import torque.api.remote.service.ConnectionEvent;

import java.util.Timer;

/**
 * Abstract class for the Torque Dashboard screens.
 *
 */
public abstract class TorqueFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = TorqueFragment.class.getCanonicalName();
    /**
     * Null whenever not polling; attachService only creates a timer when this is null, so repeated
     * attaches never stack timers.
     */
    protected Timer pollTimer;
    protected ConnectionEvent service;
    /**
     * Created in onCreate without a Looper argument, so it posts to the thread that ran onCreate.
     */
    protected Handler handler;

    /**
     * Resets the view.
     */
    protected abstract void refreshView();

    /**
     * Attaches to the Torque service and starts polling.
     * @param service the Torque SERVICE.
     */
    public void attachService(final ConnectionEvent service) {
        // Stored even when null; a null service leaves any running timer as it is.
        this.service = service;
        // Period 200ms
        if (this.service != null && pollTimer == null) {
            pollTimer = new Timer();
            // First poll after 500 ms.
            pollTimer.schedule(new TorquePollTask(this), 500L, 200L);
        }
    }

    /**
     * This method is run in the Torque polling Task's timer.
     */
    protected abstract void pollService();

    /**
     * Stores a service without starting polling.
     */
    public void setService(final ConnectionEvent service) {
        this.service = service;
    }

    public void detachService() {
            this.service = null;
            // The field is cleared first so polls already running see no service; Timer.cancel
            // does not interrupt a poll that is in progress.
            this.stopPolling();
    }

    protected void stopPolling() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Try to attach to the torque service.
        if (service == null) {
            // The activity must be a PluginActivity; a service that is already set is kept.
            service = ((PluginActivity)activity).getService();
        }
        if (service != null) {
            this.attachService(service);
        }
        // Apply changes when preferences change.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
    }

    @Override
    public void onDetach() {
        final SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(this.getActivity());
        if (sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDetach();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        this.refreshView();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (service == null) {
                // Without a service no timer starts, and the user is told instead.
                Toast.makeText(getActivity(), R.string.toast_no_torque_service, Toast.LENGTH_LONG)
                        .show();
                Log.w(TAG, "No Torque service, not starting updater.");
            } else {
                attachService(service);
            }
        } else {
            // A hidden screen stops polling but keeps the service, so becoming visible again
            // restarts polling.
            stopPolling();
        }
    }

}
