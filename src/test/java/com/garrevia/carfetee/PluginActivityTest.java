/*
 * Robolectric tests that drive PluginActivity through its four pages, the button bar, the settings
 * screen and the message ticker, mostly with TorqueService bound as the remote service and fed
 * readings by the test. Each test builds the activity through start(), which stores the controller
 * that tearDown pauses, stops and destroys, so every test must call start() or a helper built on
 * it. The pages' timers poll on their own threads in real time, while main-looper work waits for
 * idle(), so poll() sleeps a second of real time and then drains the looper. Static Microphone
 * state and the MessageHub singleton outlive a test, which is why setUp resets them.
 */
package com.garrevia.carfetee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import torque.api.remote.service.ConnectionEvent;

/**
 * Installing Microphone for the whole class makes every MediaRecorder the activity creates use it,
 * so the synth page's microphone level and start failures come from the static fields below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginActivityTest.Microphone.class)
public class PluginActivityTest {
    /**
     * Robolectric's MediaRecorder reports no amplitude: this one reports what a test sets. A busy
     * microphone fails to start, and, as on a phone, a recorder that is not recording can't stop.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Shared by all recorders, written by the test thread and read on the pages' timer
         * threads, hence volatile.
         */
        static volatile int amplitude;
        /**
         * When true, the next start() throws; setUp sets it back to false because statics outlive
         * a test.
         */
        static volatile boolean busy;
        /**
         * The recorder whose start() last threw, kept so a test can check what the activity did
         * with it afterwards.
         */
        static volatile Microphone failed;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        protected void start() {
            if (busy) {
                failed = this;
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in state " + getState());
            }
            super.stop();
        }
    }

    private Application app;
    private ActivityController<PluginActivity> controller;
    private TorqueService torque;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Microphone.busy = false;
        // Here and below, the map that removeMessage(0L) returns is used as the hub's live message
        // queue; clearing it drops what earlier tests posted to the singleton.
        MessageHub.getInstance().removeMessage(0L).clear();
    }

    @After
    public void tearDown() {
        // Stops the pages' timers.
        controller.pause().stop().destroy();
    }

    private PluginActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so the fragments
        // exist and are resumed when this returns.
        controller = Robolectric.buildActivity(PluginActivity.class).setup();
        return controller.get();
    }

    private PluginActivity startWithTorque() {
        // The binding must be registered before the activity is built, because the bind request
        // goes out while the activity is set up; idle(0) then delivers the connection on the main
        // looper.
        torque = StartApp.bindTorque();
        final PluginActivity activity = start();
        idle(0);
        return activity;
    }

    /** Lets the pages' timers poll on their threads, then runs what they posted. */
    private static void poll() throws InterruptedException {
        Thread.sleep(1000);
        idle(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock on by ms and runs every task due by then,
        // including delayed ones such as the button bar's hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int backgroundOf(View view) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so
        // states are compared as resource ids rather than pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheSpeedPageWelcomesTheUserAndBindsTorque() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("name_preference", "Ada").commit();
        final PluginActivity activity = start();

        // Four pages, and the pager opens on the speed page, item 0.
        assertEquals(4, activity.pager.getAdapter().getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(activity.dashboardFragment.isResumed());
        // The assertion below needs addListener to call the new listener at once with the hub's
        // message map; removing it straight away keeps it from hearing anything later.
        final TreeMap[] messages = new TreeMap[1];
        final MessageListener listener = m -> messages[0] = m;
        MessageHub.getInstance().addListener(listener);
        MessageHub.getInstance().removeListener(listener);
        assertTrue(messages[0].containsValue("Welcome, Ada"));
        // Exactly one binding, and the started-service intent names Torque's remote service class.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        final Intent asked = shadowOf(app).getNextStartedService();
        assertEquals("org.prowl.torque.remote.TorqueService", asked.getComponent().getClassName());
    }

    @Test
    public void buttonBarShowsSwitchesPagesFollowsThePageHidesAndQuits() {
        final PluginActivity activity = start();
        // A tap on the page shows the bar; the two idles below show it hides after more than 2.7
        // and at most 3 seconds of looper time.
        activity.dashboardFragment.getView().performClick();
        assertEquals(View.VISIBLE, activity.buttonBar.getVisibility());
        idle(2700);
        assertEquals(View.VISIBLE, activity.buttonBar.getVisibility());
        idle(300);
        assertEquals(View.GONE, activity.buttonBar.getVisibility());

        // button_3 selects pager item 2, as button_2 selects item 1; the selected button's
        // background changes while the others, such as the first, keep round_button_inv_blue.
        activity.findViewById(R.id.button_3).performClick();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(R.drawable.round_button_selected, backgroundOf(activity.buttonBar.getChildAt(2)));
        assertEquals(R.drawable.round_button_inv_blue, backgroundOf(activity.buttonBar.getChildAt(0)));
        // Moving the pager directly, not through a button, also moves the highlight, here to child
        // 1.
        activity.pager.setCurrentItem(1);
        assertEquals(R.drawable.round_button_selected, backgroundOf(activity.buttonBar.getChildAt(1)));

        activity.findViewById(R.id.button_quit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPageWithoutTorqueShowsSummariesNotAvailableAndCountToast() {
        // The PIDs are saved as hex strings; 0x05 and 0xff1001 map to the coolant and GPS
        // summaries asserted below.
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
        // idle(0) lets the preference list lay out its rows before the first row's title colour is
        // read.
        idle(0);
        final ViewGroup list = settings.getView().findViewById(android.R.id.list);
        final TextView title = list.getChildAt(0).findViewById(android.R.id.title);
        assertTrue(title.getCurrentTextColor() != Color.WHITE);
        assertEquals(app.getString(R.string.pref_secondary_summary_coolant), settings.findPreference("secondary_preference").getSummary());
        assertEquals(app.getString(R.string.pref_speed_summary_gps), settings.findPreference("speed_preference").getSummary());
        assertEquals("Speed units: mph", settings.findPreference("speed_unit_preference").getTitle());
        final PreferenceScreen screen = (PreferenceScreen) settings.findPreference("main_preferences");
        // With no Torque service the last preference on the main screen carries the
        // pids-not-available title.
        assertEquals(app.getString(R.string.pref_pids_not_available), screen.getPreference(screen.getPreferenceCount() - 1).getTitle());

        // The summary follows a change committed after the page is open, so the fragment reacts to
        // preference changes rather than reading them once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("secondary_preference", "0xff1207").commit();
        assertEquals(app.getString(R.string.pref_secondary_summary_lpk), settings.findPreference("secondary_preference").getSummary());

        // Ticking a PID box from outside the screen still raises the count toast: 1 of a limit of
        // 6.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pid_13", true).commit();
        assertEquals("1 of 6 LED bars chosen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedPageWithoutTorqueSaysSoAndIsNotReady() {
        final PluginActivity activity = start();
        // A second of looper time lets the page's delayed work run before the no-Torque texts and
        // the toast are read.
        idle(1000);
        final SpeedFragment speed = activity.dashboardFragment;

        assertEquals(app.getString(R.string.msg_short_no_torque_service), text(speed.messageView));
        assertEquals(app.getString(R.string.guidance_system_not_ready), text(speed.systemReadyLabel));
        assertEquals(R.drawable.rounded_indicator_fail, backgroundOf(speed.systemReadyLabel));
        assertEquals(app.getString(R.string.toast_no_torque_service), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshConnectsAndConnectedPagesPollAgainAfterPauseAndResume() throws Exception {
        final PluginActivity activity = start();
        final View refresh = activity.findViewById(R.id.button_refresh);
        // The first refresh finds no binding, so it only reports connecting.
        refresh.performClick();
        assertEquals(app.getString(R.string.message_obd_connecting), ShadowToast.getTextOfLatestToast());

        // Once the binding exists, a refresh, a looper run and a second refresh leave the activity
        // connected, which the second refresh reports.
        torque = StartApp.bindTorque();
        torque.setValue(0x0DL, 42f);
        refresh.performClick();
        idle(0);
        refresh.performClick();
        assertEquals(app.getString(R.string.message_obd_connected), ShadowToast.getTextOfLatestToast());
        poll();
        assertEquals("42", text(activity.dashboardFragment.speedView.lcdText));
        // 42 km/h lights the synth page's yellow lamp, cruise2; the synth test traces the whole
        // lamp sequence.
        assertEquals(R.drawable.synth_button_yellow, backgroundOf(activity.synthFragment.cruise2Label));

        // While paused, the speed LCD keeps 42 though Torque now reads 75, and the lamp shows off,
        // so paused pages don't poll.
        controller.pause();
        torque.setValue(0x0DL, 75f);
        poll();
        assertEquals("42", text(activity.dashboardFragment.speedView.lcdText));
        assertEquals(R.drawable.synth_button_yellow_off, backgroundOf(activity.synthFragment.cruise2Label));
        // After resume, one looper run and one poll are enough to show 75, which lights the red
        // lamp, cruise1.
        controller.resume();
        idle(0);
        poll();
        assertEquals("75", text(activity.dashboardFragment.speedView.lcdText));
        assertEquals(R.drawable.synth_button_red, backgroundOf(activity.synthFragment.cruise1Label));
    }

    @Test
    public void speedPageShowsTheChosenPidsInTheChosenUnits() throws Exception {
        // mph is the chosen unit, while Torque reports the GPS speed in km/h.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("speed_preference", "0xff1001")
            .putString("speed_unit_preference", "mph")
            .putString("secondary_preference", "0x05")
            .commit();
        final SpeedFragment speed = startWithTorque().dashboardFragment;
        // 100 km/h of GPS speed shows as 62 mph (100 × 0.621), and the bar level 3889 is 7 of 18
        // equal steps of 10000, rounded.
        torque.putReading(0xff1001L, "GPS Speed", "km/h", 0f, 255f, 100f);
        poll();

        assertEquals("62", text(speed.speedView.lcdText));
        assertEquals(3889, speed.speedView.barDrawable.getLevel());
        assertEquals(View.VISIBLE, speed.speedView.mphLabel.getVisibility());
        // The mph setting also turns coolant into Fahrenheit: the -40..140 °C range becomes
        // -40..284 °F and 88 °C reads 190.4 (88 × 9/5 + 32).
        assertEquals("COOLANT \u00B0F", text(speed.secondaryDisplay.unitsText));
        assertEquals("-40", text(speed.secondaryDisplay.minLabel));
        assertEquals("284", text(speed.secondaryDisplay.maxLabel));
        assertEquals("190.4\u00B0", text(speed.secondaryDisplay.lcdText));
        // With Torque bound and readings flowing, the ready label and its indicator background
        // switch to the ready state.
        assertEquals(app.getString(R.string.guidance_system_ready), text(speed.systemReadyLabel));
        assertEquals(R.drawable.rounded_indicator, backgroundOf(speed.systemReadyLabel));
    }

    /** Each LED bar's label, range and level. */
    private static Set<String> ledBars(RpmFragment rpm) {
        // A set, so bars are compared regardless of column or order, and two identical bars would
        // count once.
        final Set<String> bars = new HashSet<>();
        for (int column : new int[] { R.id.left, R.id.right }) {
            // The LED bars sit as children of the left and right columns.
            final ViewGroup bar = rpm.rootView.findViewById(column);
            for (int i = 0; i < bar.getChildCount(); i++) {
                bars.add(RulesTest.ledBar(bar.getChildAt(i)));
            }
        }
        return bars;
    }

    @Test
    public void rpmPageShowsTheGaugeAndTheChosenOrDefaultLedBars() throws Exception {
        final PluginActivity activity = startWithTorque();
        torque.setValue(0x0CL, 3449f);
        activity.findViewById(R.id.button_3).performClick();
        poll();
        final RpmFragment rpm = activity.rpmFragment;

        // 3449 rpm shows 34, the whole hundreds, and the curve level 4138 is 545 plus 34 of the 80
        // steps of about 105.69 that lead up to 9000.
        assertEquals("34", text(rpm.rootView.findViewById(R.id.rpm_value)));
        assertEquals(4138, ((ImageView) rpm.rootView.findViewById(R.id.rpm_curve)).getDrawable().getLevel());
        // With no pid_ box ticked the page shows the default bars: coolant at 88 °C over -40..140
        // is 8.53 of 12 segments, rounded to 9 for level 7500; voltage 13.8 over 8..20 is 5.8,
        // rounded to 6 for level 5000.
        final Set<String> defaults = ledBars(rpm);
        assertEquals(6, defaults.size());
        assertTrue(defaults.toString(), defaults.contains("VOLTAGE V 8..20 5000"));
        assertTrue(defaults.toString(), defaults.contains("COOLANT \u00B0C -40..140 7500"));

        // Ticking two PIDs replaces all six defaults by just those two: 51 km/h over 0..255 is 2.4
        // of 12 segments, level 1667, and 3449 rpm over 0..8000 is 5.17, level 4167.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("pid_13", true).putBoolean("pid_12", true).commit();
        torque.setValue(0x0DL, 51f);
        poll();
        final Set<String> chosen = ledBars(rpm);
        assertEquals(2, chosen.size());
        assertTrue(chosen.toString(), chosen.contains("SPEED km/h 0..255 1667"));
        assertTrue(chosen.toString(), chosen.contains("ENGINE RPM rpm 0..8k 4167"));
    }

    @Test
    public void synthPageLampsFollowTheSpeedAndTheBarFollowsTheMicrophone() throws Exception {
        final PluginActivity activity = startWithTorque();
        activity.findViewById(R.id.button_2).performClick();
        final SynthFragment synth = activity.synthFragment;
        // Idle lasts down to 50 km/h and full acceleration down to 90 km/h.
        final int[] lamps = { 0, 30, 70, 55, 45, 110, 95, 85 };
        // Read with the speeds above: rising through 30 and 70 lights cruise2 then cruise1, 55
        // keeps cruise1 and 45 drops back to cruise2; 110 lights cruise3, 95 keeps it and 85 drops
        // to cruise1; 0 lights none.
        final View[] lit = { null, synth.cruise2Label, synth.cruise1Label, synth.cruise1Label, synth.cruise2Label,
            synth.cruise3Label, synth.cruise3Label, synth.cruise1Label };
        for (int i = 0; i < lamps.length; i++) {
            torque.setValue(0x0DL, lamps[i]);
            poll();
            for (View lamp : new View[] { synth.cruise1Label, synth.cruise2Label, synth.cruise3Label }) {
                // A lamp counts as lit when its background resource name lacks the _off suffix,
                // and exactly the expected lamp must be lit at each speed.
                final String name = app.getResources().getResourceEntryName(backgroundOf(lamp));
                assertEquals(lamps[i] + " km/h", lamp == lit[i], !name.endsWith("_off"));
            }
        }

        // The bar follows the amplitude on the next poll: 1000 fills it (10000), 500 gives 5385
        // and 30 lights nothing, with synthBarSides lower each time.
        Microphone.amplitude = 1000;
        poll();
        assertEquals(10000, synth.synthBar.getLevel());
        assertEquals(6924, synth.synthBarSides.getLevel());
        Microphone.amplitude = 500;
        poll();
        assertEquals(5385, synth.synthBar.getLevel());
        assertEquals(3847, synth.synthBarSides.getLevel());
        Microphone.amplitude = 30;
        poll();
        assertEquals(0, synth.synthBar.getLevel());
        assertEquals(0, synth.synthBarSides.getLevel());

        // A microphone that fails to start is released, and the page still shows.
        activity.findViewById(R.id.button_3).performClick();
        // Leaving the synth page first means returning to it starts the microphone again, now with
        // busy set so start() throws.
        Microphone.busy = true;
        activity.findViewById(R.id.button_2).performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        // The recorder whose start() threw must end released, while the pager stays on the synth
        // page, item 1.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.failed.getState());
    }

    @Test
    public void settingsPageListsTorquesPidsAndCountsTheTickedOnes() {
        // The box ticked before start must show checked once Torque's PIDs are listed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pid_13", true).commit();
        final PluginActivity activity = startWithTorque();
        activity.findViewById(R.id.button_settings).performClick();
        final SettingsFragment settings = activity.settingsFragment;

        final CheckBoxPreference speed = (CheckBoxPreference) settings.findPreference("pid_13");
        assertEquals("Speed", speed.getTitle());
        assertTrue(speed.isChecked());
        // Each further tick raises the count toast: totals 2 to 6 give the plain count, and 7 and
        // 8 (i = 5, 6) add "Too many: untick 1." and "untick 2." against the limit of 6.
        final long[] others = { 0x0CL, 0x05L, 0x0FL, 0x10L, 0xff1207L, 0xff1225L, 0xff1238L };
        for (int i = 0; i < others.length; i++) {
            final CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pid_" + others[i]);
            // Titles come from Torque's own PID names.
            assertEquals(torque.getPidName(others[i]), box.getTitle());
            assertEquals(false, box.isChecked());
            box.setChecked(true);
            final String count = (i + 2) + " of 6 LED bars chosen.";
            assertEquals(i < 5 ? count : count + " Too many: untick " + (i - 4) + ".", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRemoteExceptionWhilePollingDetachesEachPage() {
        final PluginActivity activity = startWithTorque();
        activity.findViewById(R.id.button_2).performClick();
        // Only getPidValue is overridden, to throw, so any reading a page asks for fails.
        final ConnectionEvent failing = new ConnectionEvent.Default() {
            @Override
            public float getPidValue(long pid, boolean flag) throws RemoteException {
                throw new RemoteException("gone");
            }
        };
        final TorqueFragment[] pages = { activity.dashboardFragment, activity.synthFragment, activity.rpmFragment };
        // pollService is called directly on the test thread, and idle(0) afterwards runs whatever
        // the failures posted to the main looper.
        for (TorqueFragment page : pages) {
            page.setService(failing);
            page.pollService();
        }
        idle(0);
        // Each page drops both its service and its timer after the failure, and the speed page
        // goes back to not-ready, with the exception's message in a toast.
        for (TorqueFragment page : pages) {
            assertNull(page.service);
            assertNull(page.pollTimer);
        }
        assertEquals(app.getString(R.string.guidance_system_not_ready), text(activity.dashboardFragment.systemReadyLabel));
        assertEquals("Exception updating: gone", ShadowToast.getTextOfLatestToast());
    }

    /** The speed page with a service that reads the speed but no timer: the test polls it. */
    private SpeedFragment speedPageClockedByTheTest() {
        final SpeedFragment speed = start().dashboardFragment;
        torque = new TorqueService();
        torque.putReading(0x0DL, "Speed", "km/h", 0f, 255f, 0f);
        speed.setService(torque);
        return speed;
    }

    /** Polls the speed page as its timer would until the LCD has scrolled a whole message. */
    private static String nextMessage(SpeedFragment speed) {
        final StringBuilder message = new StringBuilder();
        // The LCD is 12 characters wide and scrolls one place per poll, so the first character of
        // each frame spells the message after twelve blanks: for "ab" that gives twelve blanks,
        // "a", "b", then an empty frame, "ab" once trimmed. 100 frames bound the loop if a message
        // never ends.
        for (int frames = 0; frames < 100; frames++) {
            speed.pollService();
            final String frame = text(speed.messageView);
            if (frame.isEmpty()) {
                break;
            }
            message.append(frame.charAt(0));
        }
        return message.toString().trim();
    }

    /** Sends a broadcast; MessageHub keys messages by the millisecond they arrive in. */
    private void broadcast(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        idle(0);
        // Two milliseconds apart, so no two messages share a key and overwrite each other in the
        // map.
        Thread.sleep(2);
    }

    @Test
    public void broadcastsScrollOnTheSpeedPageInTurnAndATapReplaysTheLast() throws Exception {
        final SpeedFragment speed = speedPageClockedByTheTest();
        // The welcome message was posted during start; waiting two milliseconds keeps the first
        // broadcast off its key.
        Thread.sleep(2);
        broadcast(new Intent("org.prowl.torque.OBD_CONNECTED"));
        broadcast(new Intent("org.prowl.torque.OBD_DISCONNECTED"));
        broadcast(new Intent("org.prowl.torque.ALARM_TRIGGERED")
            .putExtra("ALARM_NAME", "Coolant").putExtra("CURRENT_VALUE", 105.0).putExtra("UNIT", "\u00B0C"));
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        broadcast(new Intent("android.intent.action.PHONE_STATE")
            .putExtra("state", "RINGING").putExtra("incoming_number", "5551234"));

        // Messages scroll oldest first in key order, starting with the welcome, which uses the
        // default name as no name preference is saved.
        for (String message : new String[] { "Welcome, Driver", "OBD connected", "OBD disconnected",
                "Coolant: 105.0\u00B0C", "SMS received", "Call from 5551234" }) {
            assertEquals(message, nextMessage(speed));
        }
        // The reshow tap queues the latest message again, so the next scroll repeats the call.
        speed.getView().findViewById(R.id.message_view_reshow).performClick();
        assertEquals("Call from 5551234", nextMessage(speed));
    }

    @Test
    public void speedPageScrollsFramesAndDropsMessagesOlderThanFiveMinutes() {
        final SpeedFragment speed = speedPageClockedByTheTest();
        // The queue is reduced to one entry 300001 ms old, a millisecond past five minutes, plus
        // one fresh message.
        final TreeMap queue = MessageHub.getInstance().removeMessage(0L);
        queue.clear();
        queue.put(System.currentTimeMillis() - 300001L, "old");
        MessageHub.getInstance().postMessage("ab");

        // The first poll still shows the no-Torque text; the fresh message scrolls from the next
        // poll on, and "old" never appears because it is dropped.
        speed.pollService();
        assertEquals(app.getString(R.string.msg_short_no_torque_service), text(speed.messageView));
        final String[] frames = new String[15];
        for (int i = 0; i < frames.length; i++) {
            speed.pollService();
            frames[i] = text(speed.messageView);
        }
        // The text moves one place left per frame: "a" enters at the right in frame 1, both
        // letters sit at the left in frame 12, and frame 14 is empty once "b" has left.
        assertEquals("            ", frames[0]);
        assertEquals("           a", frames[1]);
        assertEquals("ab", frames[12]);
        assertEquals("b", frames[13]);
        assertEquals("", frames[14]);
    }
}
