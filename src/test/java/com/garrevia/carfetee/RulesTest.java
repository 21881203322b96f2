/*
 * Robolectric unit tests for the rules behind the pages, run on single views and static helpers
 * without starting the activity: segment levels of the speed bar and PID LED bars, PID bar labels
 * and ranges, the RPM gauge's digits and curve, preference decoding, and which broadcasts
 * MessageReceiver turns into messages. Bars are built into the shared column layout and read back
 * with ledBar, whose static form PluginActivityTest also uses. MessageHub is a singleton, so
 * receive clears its queue before each batch.
 */
package com.garrevia.carfetee;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TorqueService torque = new TorqueService();
    private final LinearLayout column = new LinearLayout(app);

    /** The nth LED bar's label, range and level. */
    private String ledBar(int n) {
        return ledBar(column.getChildAt(n));
    }

    /** A ledbar layout's label, range and level, as "LABEL min..max level". */
    static String ledBar(View view) {
        final ViewGroup bar = (ViewGroup) view;
        // ledBar expects this child layout: 0 the label, 1 the bar image whose drawable level is
        // read, 2 a group holding the min and max texts.
        final ViewGroup range = (ViewGroup) bar.getChildAt(2);
        return ((TextView) bar.getChildAt(0)).getText() + " " + ((TextView) range.getChildAt(0)).getText() + ".."
            + ((TextView) range.getChildAt(1)).getText() + " " + ((ImageView) bar.getChildAt(1)).getDrawable().getLevel();
    }

    @Test
    public void barsSnapToWholeSegmentsAndPidBarsClampToTheirRange() {
        final SpeedView speed = new SpeedView(app);
        // 100 km/h gives level 4444, 8 of 18 equal steps of 10000; after switching to mph, 101
        // gives 6111, 11 of 18.
        speed.setValue(100f);
        assertEquals("100", speed.lcdText.getText().toString());
        assertEquals(4444, speed.barDrawable.getLevel());
        speed.applyUnits("mph");
        speed.setValue(101f);
        assertEquals(6111, speed.barDrawable.getLevel());

        torque.putReading(0x0CL, "RPM", "rpm", 0f, 8000f, 0f);
        // The bar adds itself to column, so bars are read back by their position there.
        final PidLedBar bar = new PidLedBar(app, 0x0CL, column, torque);
        // 3449 of 0..8000 is 5.17 of 12 segments, rounded to 5 for level 4167; 9000 clamps to full
        // and -50 to empty.
        bar.setValue(3449);
        assertEquals("RPM 0..8k 4167", ledBar(0));
        bar.setValue(9000);
        assertEquals("RPM 0..8k 10000", ledBar(0));
        bar.setValue(-50);
        assertEquals("RPM 0..8k 0", ledBar(0));
    }

    @Test
    public void pidBarLabelsUseFixedNamesAndRangesDropMpgAndLongUnitsAndShowThousands() {
        // Each reading gives a PID's name, unit, min, max and current value; the labels below show
        // which of these the bar keeps and which it replaces.
        torque.putReading(0x33L, "Barometric", "kPa", 0f, 200f, 100f);
        torque.putReading(0xff1207L, "Fuel", "L/100km", 0f, 50f, 0f);
        torque.putReading(0xff1201L, "Economy", "mpg", 0f, 99f, 0f);
        torque.putReading(0x10L, "MAF", "g/s", 0f, 1500f, 0f);
        torque.putReading(0x0FL, "IAT", "\u00B0C", -40f, 999f, 0f);
        torque.putReading(0xff1238L, "Battery", "V", 0f, 16f, 0f);
        torque.putReading(0x04L, "Load", "load", 0f, 100f, 0f);
        torque.putReading(0x0BL, "Intake Pressure", "kPa", 0f, 255f, 0f);
        for (long pid : new long[] { 0x33L, 0xff1207L, 0xff1201L, 0x10L, 0x0FL, 0xff1238L, 0x04L, 0x0BL }) {
            new PidLedBar(app, pid, column, torque).setValue(0);
        }
        // 0x33 shifts its bar's ids by 0x33: the next bar's own ids must not be among them.
        assertEquals("BAROMETRIC kPa 0..200 0", ledBar(0));
        // Fuel's name, unit and 0..50 range give way to FUEL FLOW and 0..20; mpg leaves an empty
        // unit, hence two spaces; 1500 shows as 1k, the whole thousands; Battery's 0..16 becomes
        // VOLTAGE V 8..20.
        assertEquals("FUEL FLOW 0..20 0", ledBar(1));
        assertEquals("MPG  0..99 0", ledBar(2));
        assertEquals("AIR FLOW g/s 0..1k 0", ledBar(3));
        assertEquals("AIR TEMP \u00B0C -40..999 0", ledBar(4));
        assertEquals("VOLTAGE V 8..20 0", ledBar(5));
        assertEquals("LOAD 0..100 0", ledBar(6));
        assertEquals("INTAKE PRESSURE 0..255 0", ledBar(7));
    }

    @Test
    public void rpmGaugeMapsHundredsOntoTheCurveAndPadsToTwoDigits() {
        final ViewGroup page = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.fragment_dashboard_rpm, null);
        final RpmGauge gauge = new RpmGauge(new RpmFragment(), page.findViewById(R.id.rpm_view), app);
        final TextView text = page.findViewById(R.id.rpm_value);
        final ImageView curve = page.findViewById(R.id.rpm_curve);
        // The text is the whole hundreds padded to two digits, so 749 shows 07; the curve runs
        // from 545 at 0 to 9000 at 8000 in 80 hundreds of about 105.69 each, and 749 uses 7 of
        // them: 545 + 739.8 rounds to 1285.
        gauge.setRpm(0f);
        assertEquals("00 545", text.getText() + " " + curve.getDrawable().getLevel());
        gauge.setRpm(749f);
        assertEquals("07 1285", text.getText() + " " + curve.getDrawable().getLevel());
        gauge.setRpm(8000f);
        assertEquals("80 9000", text.getText() + " " + curve.getDrawable().getLevel());
    }

    @Test
    public void preferenceValuesKeepSixPidsFallBackToDefaultsAndDecodeOrDefault() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // With no pid_ keys saved, true falls back to the defaults while false gives an empty set.
        assertEquals(PreferenceValues.getDefaultPids(app), PreferenceValues.getActivePids(app, true));
        assertEquals(0, PreferenceValues.getActivePids(app, false).size());
        // Once a pid_ key exists the defaults no longer apply: only the ticked PID 2 is active,
        // and a key set to false doesn't count.
        editor.putBoolean("pid_1", false).putBoolean("pid_2", true).commit();
        assertEquals(new HashSet<>(Arrays.asList(2L)), PreferenceValues.getActivePids(app, true));
        for (int pid = 3; pid < 10; pid++) {
            editor.putBoolean("pid_" + pid, true);
        }
        editor.commit();
        // Eight PIDs are now ticked, 2 to 9, but at most six are returned.
        assertEquals(6, PreferenceValues.getActivePids(app, true).size());

        // Defaults are 0xff1238 for the secondary display and 0x0D for speed; words that don't
        // parse as numbers also give these, while decimal "5" and hex "0xff1001" are decoded.
        assertEquals(0xff1238L, PreferenceValues.getSecondaryPid(app));
        assertEquals(0x0DL, PreferenceValues.getSpeedPreference(app));
        editor.putString("secondary_preference", "coolant").putString("speed_preference", "gps").commit();
        assertEquals(0xff1238L, PreferenceValues.getSecondaryPid(app));
        assertEquals(0x0DL, PreferenceValues.getSpeedPreference(app));
        editor.putString("secondary_preference", "5").putString("speed_preference", "0xff1001").commit();
        assertEquals(5L, PreferenceValues.getSecondaryPid(app));
        assertEquals(0xff1001L, PreferenceValues.getSpeedPreference(app));
    }

    /** Hands the intents to MessageReceiver and returns the messages they posted. */
    private ArrayList<Object> receive(boolean phoneEvents, Intent... intents) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("phone_events_preference", phoneEvents).commit();
        // Empties the singleton hub's queue so the returned list holds only what this batch
        // posted.
        final TreeMap messages = MessageHub.getInstance().removeMessage(0L);
        messages.clear();
        for (Intent intent : intents) {
            // onReceive is called directly, with no broadcast delivery, so its posting is done
            // when it returns.
            new MessageReceiver().onReceive(app, intent);
            // MessageHub keys messages by the millisecond they arrive in.
            Thread.sleep(2);
        }
        return new ArrayList<Object>(messages.values());
    }

    @Test
    public void receiverPostsPhoneEventsOnlyWhenOnAndNoUnnamedAlarmsQuietCallsOrRepeats() throws Exception {
        final Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        final Intent ringing = new Intent("android.intent.action.PHONE_STATE")
            .putExtra("state", "RINGING").putExtra("incoming_number", "555");
        final Intent alarm = new Intent("org.prowl.torque.ALARM_TRIGGERED").putExtra("CURRENT_VALUE", 1.5);
        // With phone events off, the SMS and the ringing call post nothing, and an alarm with no
        // name or an empty one is skipped; a named alarm posts name, colon, value and unit.
        assertEquals(Arrays.asList("OBD connected", "Oil: 1.5bar"), receive(false, sms, ringing,
            new Intent("org.prowl.torque.OBD_CONNECTED"), alarm,
            new Intent(alarm).putExtra("ALARM_NAME", ""),
            new Intent(alarm).putExtra("ALARM_NAME", "Oil").putExtra("UNIT", "bar")));
        // With phone events on, the idle and off-hook states post nothing, and the second SMS adds
        // nothing though a call came between.
        assertEquals(Arrays.asList("SMS received", "Call from 555"), receive(true,
            new Intent(ringing).putExtra("state", "IDLE"),
            new Intent(ringing).putExtra("state", "OFFHOOK"),
            sms, ringing, sms));
    }
}
