package com.garrevia.carfetee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import torque.api.remote.service.ConnectionEvent;

import java.util.Set;

/**
 * Carfetee preference screen.
 */
  public class SettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource.
        addPreferencesFromResource(R.xml.preferences);
        // populatePidPreferences looks up "main_preferences" and updateSummaries finds preferences
        // by key, so both must run after the XML is loaded.
        populatePidPreferences();
        updateSummaries();
    }

    /**
     * Sets white background for this fragment.
     * @param inflater the LayoutInflater
     * @param container the ViewGroup
     * @param savedInstanceState the Bundle
     * @return the View for this Fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v =  super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            v.setBackgroundColor(Color.WHITE);
        }
        return v;
    }

    @Override
    public void onPause() {
        // Unregistered before super and registered again in onResume, so no change callbacks
        // arrive while the screen is paused.
        getPreferenceManager().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * React to changes in preferences.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        // Keys starting with "pid_" are the PID checkboxes. Any other key only refreshes the
        // summaries.
        if (key.indexOf("pid_") == 0) {
            int leds = 0;
            // Calculate the number of chosen LED Bars.
            for (String k : preferences.getAll().keySet()) {
                if (k.indexOf("pid_") == 0 && preferences.getBoolean(k, false)) {
                    leds++;
                }
            }
            // Show a status message about the number of chosen LED Bars.
            String msg = getString(R.string.pref_ledbars_chosen, leds, 6);
            // With none chosen, the "none chosen" message replaces the count message.
            if (leds == 0) {
                msg = getString(R.string.pref_no_ledbars_chosen);
            }
            if (leds > 6) {
                msg += " " + getString(R.string.pref_too_many_ledbars_chosen,
                                       leds - 6);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // Update summaries.
            updateSummaries();
        }
    }

    /**
     * List all available PIDs as screen preferences.
     */
    private void populatePidPreferences() {
        final Activity activity = getActivity();
        final PreferenceScreen screen = (PreferenceScreen)findPreference("main_preferences");
        // The cast requires the host activity to be a PluginActivity. A null service is shown as
        // "not available".
        final ConnectionEvent torqueService = ((PluginActivity) activity).getService();
        // useDefault is false, so nothing is pre-ticked when no PID is stored. The set holds at
        // most six PIDs.
        final Set<Long> chosenPids = PreferenceValues.getActivePids(activity, false);

        if (torqueService == null) {
            // A single placeholder screen takes the place of the checkboxes.
            final PreferenceScreen scr = this.getPreferenceManager().createPreferenceScreen(activity);
            scr.setTitle(R.string.pref_pids_not_available);
            screen.addPreference(scr);
        } else {
            // Add the PID selection preferences to the preferences screen.
            final Set<Long> pids = PreferenceValues.getDefaultPids(this.getActivity());
            // A RemoteException from any remote call ends the listing, and checkboxes already
            // added stay on the screen.
            try {
                for (long pid : torqueService.getActivePidList()) {
                    // Add the PIDs reported by the Torque service.
                    pids.add(pid);
                }
                for (final long pid : pids) {
                    final CheckBoxPreference cb = new CheckBoxPreference(activity);
                    // The key format "pid_<decimal>" must match the parsing in
                    // PreferenceValues.getActivePids.
                    cb.setKey("pid_" + pid);
                    // Update the preference title and description from the Torque
                    // Service API
                    cb.setTitle(torqueService.getPidTitle(pid));
                    cb.setSummary(torqueService.getPidSummary(pid));
                    // If this PID key was chosen when the preferences loaded,
                    // then check this CheckBoxPreference.
                    if (chosenPids.contains(pid)) {
                        cb.setChecked(true);
                    }
                    screen.addPreference(cb);
                }
            } catch (RemoteException e) {
                Log.e(PluginActivity.TAG, "Could not get active PIDs.", e);
            }
        }
    }

    /**
     * We update the summary of each preference to show the user's chosen
     * settings.
     */
    private void updateSummaries() {
        final String username = PreferenceValues.getUserName(getActivity());
        // These keys must exist in R.xml.preferences, because the results are used without a null
        // check.
        final Preference nameText = findPreference("name_preference");
        final Preference secondaryText = findPreference("secondary_preference");
        final Preference speedText = findPreference("speed_preference");
        final Preference speedUnitsText = findPreference("speed_unit_preference");
        // The static strings where the summary has a %s for the formatter.
        nameText.setTitle(this.getString(R.string.pref_title_name, username));
        final long secondaryPid = PreferenceValues.getSecondaryPid(getActivity());
        final long speedPid = PreferenceValues.getSpeedPreference(getActivity());
        final String speedUnits = PreferenceValues.getSpeedUnit(getActivity());
        final int secondaryResId, speedResId;
        // Values are compared as decoded numbers. Anything unmatched, including the default
        // 0xff1238, gets the voltage summary.
        if (secondaryPid == 0x5L ) {
            secondaryResId = R.string.pref_secondary_summary_coolant;
        } else if (secondaryPid == 0xff1201L) {
            secondaryResId = R.string.pref_secondary_summary_mpg;
        } else if (secondaryPid == 0xff1207L) {
            secondaryResId = R.string.pref_secondary_summary_lpk;
        } else {
            secondaryResId = R.string.pref_secondary_summary_voltage;
        }
        // Only 0xff1001 selects the GPS summary. The default 0x0D and every other value select
        // OBD.
        if (speedPid == 0xff1001L) {
            speedResId = R.string.pref_speed_summary_gps;
        } else {
            speedResId = R.string.pref_speed_summary_obd;
        }
        speedUnitsText.setTitle(this.getString(R.string.pref_units_title, speedUnits));
        secondaryText.setSummary(this.getString(secondaryResId));
        speedText.setSummary(this.getString(speedResId));
    }
}
