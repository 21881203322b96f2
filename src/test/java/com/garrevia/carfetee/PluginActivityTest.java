package com.garrevia.carfetee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MessageHub.getInstance().removeMessage(0L).clear();
    }

    private PluginActivity start() {
        return Robolectric.buildActivity(PluginActivity.class).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheSpeedPageWelcomesTheUserAndBindsTorque() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name_preference", "Ada").commit();
        final PluginActivity activity = start();

        assertEquals(4, activity.pager.getAdapter().getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(activity.dashboardFragment.isResumed());
        final TreeMap[] messages = new TreeMap[1];
        MessageHub.getInstance().addListener(m -> messages[0] = m);
        assertTrue(messages[0].containsValue("Welcome, Ada"));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        final Intent asked = shadowOf(app).getNextStartedService();
        assertEquals("org.prowl.torque.remote.TorqueService", asked.getComponent().getClassName());
    }

    @Test
    public void buttonBarShowsSwitchesPagesFollowsThePageHidesAndQuits() {
        final PluginActivity activity = start();
        activity.dashboardFragment.getView().performClick();
        assertEquals(View.VISIBLE, activity.buttonBar.getVisibility());

        activity.findViewById(R.id.button_3).performClick();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(R.drawable.round_button_selected, backgroundOf(activity.buttonBar.getChildAt(2)));
        assertEquals(R.drawable.round_button_inv_blue, backgroundOf(activity.buttonBar.getChildAt(0)));
        activity.pager.setCurrentItem(1);
        assertEquals(R.drawable.round_button_selected, backgroundOf(activity.buttonBar.getChildAt(1)));

        idle(3000);
        assertEquals(View.GONE, activity.buttonBar.getVisibility());

        activity.findViewById(R.id.button_quit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPageWithoutTorqueShowsSummariesNotAvailableAndCountToast() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("name_preference", "Ada")
            .putString("secondary_preference", "0x05")
            .putString("speed_preference", "0xff1001")
            .putString("speed_unit_preference", "mph")
            .commit();
        final PluginActivity activity = start();
        activity.findViewById(R.id.button_settings).performClick();
        final SettingsFragment settings = activity.settingsFragment;

        assertEquals("Name: Ada", settings.findPreference("name_preference").getTitle());
        assertEquals(app.getString(R.string.pref_secondary_summary_coolant), settings.findPreference("secondary_preference").getSummary());
        assertEquals(app.getString(R.string.pref_speed_summary_gps), settings.findPreference("speed_preference").getSummary());
        assertEquals("Speed units: mph", settings.findPreference("speed_unit_preference").getTitle());
        final PreferenceScreen screen = (PreferenceScreen) settings.findPreference("main_preferences");
        assertEquals(app.getString(R.string.pref_pids_not_available), screen.getPreference(screen.getPreferenceCount() - 1).getTitle());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("secondary_preference", "0xff1207").commit();
        assertEquals(app.getString(R.string.pref_secondary_summary_lpk), settings.findPreference("secondary_preference").getSummary());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pid_13", true).commit();
        assertEquals("1 of 6 LED bars chosen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedPageWithoutTorqueSaysSoAndIsNotReady() {
        final PluginActivity activity = start();
        idle(1000);
        final SpeedFragment speed = activity.dashboardFragment;

        assertEquals(app.getString(R.string.msg_short_no_torque_service), speed.messageView.getText().toString());
        assertEquals(app.getString(R.string.guidance_system_not_ready), speed.systemReadyLabel.getText().toString());
        assertEquals(R.drawable.rounded_indicator_fail, backgroundOf(speed.systemReadyLabel));
        assertEquals(app.getString(R.string.toast_no_torque_service), ShadowToast.getTextOfLatestToast());
    }
}
