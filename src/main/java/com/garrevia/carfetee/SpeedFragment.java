package com.garrevia.carfetee;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import torque.api.remote.service.ConnectionEvent;

/**
 * Displays the current actual speed.
 */
public class SpeedFragment extends TorqueFragment implements MessageListener {

    private static final String TAG = SpeedFragment.class.getCanonicalName();

    SpeedView speedView;
    SecondaryDisplayView secondaryDisplay;
    DashTextView systemReadyLabel;
    LCDTextView messageView;
    private long secondaryPid = 16716344L;
    private long speedPid = 13L;
    private TreeMap messages;
    private String pendingMessage;
    private String fullMessage;
    private String speedUnit;
    private boolean imperial;
    private int visibleChars;

    /**
     * 100 gives 212 and 0 gives 32.
     */
    private static float celsiusToFahrenheit(float value) {
        return (9.0f * value / 5.0f) + 32.0f;
    }

    /**
     * Drives the scrolling message one step per poll. A new message is taken only when none is
     * scrolling, so each message plays out fully before the next one starts.
     */
    private void advanceMessage(Activity activity) {
        if (pendingMessage == null && messages != null && messages.size() > 0) {

            // The map is keyed by time in milliseconds, so the first entry is the oldest queued
            // message.
            Map.Entry<Long, String> entry = messages.firstEntry();
            long time = entry.getKey();

            // if this message is less than 5 minutes old, we should use it on our next run
            if (time + 300000 > System.currentTimeMillis()) {
                // The leading spaces make the text scroll in from the right edge of the display.
                pendingMessage = "            " + entry.getValue();
                fullMessage = pendingMessage;
            }

            // regardless of age, clear the message we just processed from the queue so it doesn't clog up
            messages = MessageHub.getInstance().removeMessage(entry.getKey());
        }

        if (pendingMessage != null) {
            // Shows at most visibleChars characters, and fewer once the tail is shorter than the
            // display.
            String messageText = pendingMessage.substring(0, Math.min(pendingMessage.length(), visibleChars));
            activity.runOnUiThread(new MessageTextTask(this, messageText));
            // Drops one leading character per poll. For "ab" the frames are "ab", "b" and "",
            // after which the message becomes null so the next one can be taken.
            pendingMessage = pendingMessage.length() > 0 ? pendingMessage.substring(1) : null;
        }
    }

    private void updateSecondaryDisplay(Context context) throws RemoteException {
        if (service != null && secondaryDisplay != null) {

            secondaryPid = PreferenceValues.getSecondaryPid(context);

            // via the service get name + unit of pid
            String name = service.getPidName(secondaryPid);
            String unit = service.getPidUnit(secondaryPid);

            // Grab min/max val, and update it in the view
            int max = Math.round(service.getPidMaximum(secondaryPid));
            int min = Math.round(service.getPidMinimum(secondaryPid));

            // These three pids keep the unit the service reports. Only the first gets a voltage
            // label, and none get the name prefix.
            if (secondaryPid == 16716344L) {
                unit = getString(R.string.pid_voltage);
            } else if (secondaryPid != 16716295L && secondaryPid != 16716289L) {
                if ("\u00B0C".equals(unit) && imperial) {
                    unit = "\u00B0F";

                    // Converted after rounding, so 100 becomes 212.
                    min = Math.round(celsiusToFahrenheit(min));
                    max = Math.round(celsiusToFahrenheit(max));
                }

                // Create text for display
                if (!TextUtils.isEmpty(unit)) {
                    unit = name + " " + unit;
                } else {
                    unit = name;
                }
            }

            // get the device locale and use point (.) as the
            // decimal separator
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());

            // Forces '.' as the decimal separator whatever the locale uses.
            dfs.setDecimalSeparator('.');
            // Pid 5 shows a degree sign after the value.
            DecimalFormat format = secondaryPid == 5L ? new DecimalFormat("0.0\u00B0", dfs) : new DecimalFormat("0.0", dfs);
            secondaryDisplay.setRange(13, min, max);
            secondaryDisplay.setUnits(unit.toUpperCase());
            secondaryDisplay.setNumberFormat(format);
        }
    }

    private void setReadyIndicator(boolean ready) {
        if (isAdded() && systemReadyLabel != null) {
            getActivity().runOnUiThread(new ReadyIndicatorTask(this, ready));
        }
    }

    private void refreshSpeedSettings() throws RemoteException {
        Activity context = getActivity();

        if (speedView != null && context != null) {
            speedPid = PreferenceValues.getSpeedPreference(context);
            speedUnit = PreferenceValues.getSpeedUnit(context);
            imperial = PreferenceValues.isImperialSpeedUnit(context);

            // update these in their local display
            updateSecondaryDisplay(context);

            // set the label and update the scale factor
            speedView.applyUnits(speedUnit);
        }
    }

    /**
     * Gets the value from the service and updates the view based on it.
     */
    @Override
    protected void refreshView() {
        // We need a view
        if (speedView != null && secondaryDisplay != null) {

            // if we don't have a service at least say that to the driver
            if (service == null) {
                messageView.setText(R.string.msg_short_no_torque_service);
            } else {
                // get the pid choice from the preferences
                try {
                    refreshSpeedSettings();
                } catch (RemoteException e) {
                    Log.e(TAG, "Could not get limits for Voltage PID.", e);
                    // Returning here leaves the ready indicator unchanged.
                    return;
                }

                setReadyIndicator(true);
            }
        }
    }

    @Override
    public void attachService(ConnectionEvent connection) {
        super.attachService(connection);
        if (isAdded() && systemReadyLabel != null) {
            // The view may predate the service: apply the chosen PIDs and units, which need it.
            refreshView();
        }
    }

    @Override
    public void onMessagesChanged(TreeMap messages) {
        this.messages = messages;
    }

    /**
     * Called by the timer task, query for the most recent data points.
     */
    @Override
    protected void pollService() {

        Activity activity = getActivity();
        // A local copy, since detachService may clear the field on the UI thread during a poll.
        final ConnectionEvent service = this.service;
        if (service != null && activity != null) {

            advanceMessage(activity);

            try {
                float speed = service.getPidValue(speedPid, true);
                float secondary = service.getPidValue(secondaryPid, true);

                // Converts only when the service's unit differs from the chosen one, so 100 km/h
                // shows as about 62.1 mph. The secondary temperature is converted only inside this
                // branch.
                if (!service.getPidUnit(speedPid).equals(speedUnit)) {
                    // if in imperial convert to miles, otherwise in km
                    speed = imperial ? speed / 1.60934f : speed * 1.60934f;

                    // additionally convert the secondary temperature to Fahrenheit
                    if (secondaryPid == 5L && imperial) {
                        secondary = celsiusToFahrenheit(secondary);
                    }
                }

                // Views may only be touched on the UI thread, and this runs from the timer.
                activity.runOnUiThread(new DisplayUpdateTask(this, speed, secondary));

            } catch (DeadObjectException doe) {
                detachService();
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while updating.", e);
                detachService();
            }
        }
    }

    @Override
    public void detachService() {
        super.detachService();
        setReadyIndicator(false);
    }

    public void showFullMessage() {
        if (fullMessage != null) {
            // Restarts scrolling from the padded full text of the last message.
            pendingMessage = fullMessage;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard_speed, container, false);

        View repeatButton = v.findViewById(R.id.message_view_reshow);
        speedView = v.findViewById(R.id.speed_o_meter);
        secondaryDisplay = v.findViewById(R.id.secondary_display);
        systemReadyLabel = v.findViewById(R.id.system_ready_label);
        messageView = v.findViewById(R.id.message_view);

        // The display width is the length of the background string, which gives the frame size
        // used when scrolling.
        visibleChars = getString(R.string.message_bg).length();

        repeatButton.setOnClickListener(new ShowMessageClickListener(this));

        refreshView();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Messages are received only while resumed, so the queue is not updated while paused.
        MessageHub.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageHub.getInstance().addListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity() != null) {
            try {
                // A failed remote call here is ignored, and super is still called.
                if (key.equals("secondary_preference")) {
                    updateSecondaryDisplay(getActivity());
                }
                if (key.equals("speed_unit_preference")) {
                    refreshSpeedSettings();
                }
            } catch (RemoteException e) {
                // don't care
            }
            super.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }
}
