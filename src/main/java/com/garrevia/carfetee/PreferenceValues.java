/*
 * Reads the app's settings from the default SharedPreferences and turns them into typed values:
 * which PIDs to show as LED bars, the secondary and speed PIDs, the speed unit, the user name and
 * whether phone events are on. The getters fall back to a built-in default when the preferences
 * object is null or the key is absent, and the two single-PID getters also fall back when the
 * stored text cannot be parsed.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to get preference values.
 *
 */
public class PreferenceValues {

    /**
     * Returns def both when the preferences object is null and when the key has no stored value.
     */
    private static String getStringPref(Context context, final String key, final String def) {
        String ret = def;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            ret = sp.getString(key, def);
        }
        return ret;
    }

    /**
     * Collects the PIDs whose "pid_<number>" key is stored as true, and keeps at most six. If
     * useDefault is true and none are chosen, the default PIDs are returned instead. A null
     * preferences object yields the defaults whatever useDefault is.
     */
    public static Set<Long> getActivePids(Context context, boolean useDefault) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            final Set<Long> active = new HashSet<>();
            // Iterate through the preferences to find all selected PIDs.
            for (final String k : sp.getAll().keySet()) {

                // Is this a PID preference setting?
                // We also limit the number of active pids to the max of 6.
                if (k.contains("pid_")
                    && sp.getBoolean(k, false)) {
                    active.add(
                                Long.parseLong(k.replace("pid_", "")));
                }

                // The check runs after each key, so the loop stops once six are collected; which
                // six are kept depends on the map's key order, not on the order the user ticked
                // them.
                if (active.size() >= 6) {
                    break;
                }
            }
            if (active.isEmpty() && useDefault) {
                return getDefaultPids(context);
            }
            return active;
        } else {
            return getDefaultPids(context);
        }
    }

    public static boolean isPhoneEventsEnabled(Context context) {
        return getBooleanPref(context, "phone_events_preference", true);
    }

    private static boolean getBooleanPref(Context context, final String key, final boolean def) {
        boolean ret = def;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            ret = sp.getBoolean(key, def);
        }
        return ret;
    }

    public static String getUserName(Context context) {
        return getStringPref(context, "name_preference", context.getResources().getString(
            R.string.default_username));
    }

    /**
     * Builds a new mutable set on each call, so callers may add to it without affecting later
     * calls.
     */
    public static Set<Long> getDefaultPids(Context context) {
        final Set<Long> defaultPids = new HashSet<>(
            Arrays.asList(0xff1225L,
            0x10L,
            0xff1207L,
            0xff1238L,
            0x05L,
            0x0FL));
        return defaultPids;
    }

    public static long getSecondaryPid(Context context) {
        // The default is hex text with a 0x prefix; Long.decode accepts that form as well as plain
        // decimal.
        final String secondaryPidStr = getStringPref(context, "secondary_preference", "0xff1238");
        long secondaryPid;
        try {
            secondaryPid = Long.decode(secondaryPidStr);
        } catch (NumberFormatException e) {
            Log.e("Prefs", "Cannot decode to long '" + secondaryPidStr + "'.", e);
            secondaryPid = 0xff1238L;
        }
        return secondaryPid;
    }

    public static long getSpeedPreference(Context context) {
        // Here the default is decimal text, "13", which Long.decode parses back to 13.
        final String speedPidStr = getStringPref(context, "speed_preference",
            String.valueOf(0x0DL));
        long speedPid;

        try {
            speedPid = Long.decode(speedPidStr);
        } catch (NumberFormatException e) {
            Log.e("Prefs", "Cannot decode to long '" + speedPidStr + "'.", e);
            speedPid = 0x0DL;
        }

        return speedPid;
    }

    public static String getSpeedUnit(Context context) {
        return getStringPref(context, "speed_unit_preference", "km/h");
    }

    public static boolean isImperialSpeedUnit(Context context) {
        // Only the exact text "km/h" counts as metric; any other stored unit gives true, while an
        // unset value reads as "km/h" and gives false.
        return !"km/h".equals(getStringPref(context, "speed_unit_preference", "km/h"));
    }

}
