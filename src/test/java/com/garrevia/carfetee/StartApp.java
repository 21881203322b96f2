/*
 * Runs PluginActivity under Robolectric as a phone would and saves a picture of its screen.
 * bindTorque is shared with PluginActivityTest, which calls it before building the activity so the
 * bind request finds the registered service.
 */
package com.garrevia.carfetee;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts PluginActivity under Robolectric, the app's host here, as a phone would, with the Torque
 * stand-in bound as Torque's service: it runs for a few seconds while the car speeds up, then a
 * picture of the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    /** Binds the stand-in for the intent that PluginActivity.bindTorqueService sends. */
    static TorqueService bindTorque() {
        // Each reading is PID, name, unit, min, max and current value.
        final TorqueService torque = new TorqueService();
        torque.putReading(0x0DL, "Speed", "km/h", 0f, 255f, 0f);
        torque.putReading(0x0CL, "Engine RPM", "rpm", 0f, 8000f, 800f);
        torque.putReading(0xff1238L, "Voltage", "V", 0f, 16f, 13.8f);
        torque.putReading(0x05L, "Coolant", "\u00B0C", -40f, 140f, 88f);
        torque.putReading(0xff1225L, "Torque", "Nm", 0f, 400f, 120f);
        torque.putReading(0x10L, "Mass Air Flow", "g/s", 0f, 300f, 12f);
        torque.putReading(0xff1207L, "Fuel use", "L/100km", 0f, 30f, 6.5f);
        torque.putReading(0x0FL, "Intake Air", "\u00B0C", -40f, 80f, 21f);
        // The intent names Torque's package and service class; a bind for a matching intent is
        // answered with the object passed here.
        final Intent intent = new Intent();
        intent.setClassName("org.prowl.torque", "org.prowl.torque.remote.TorqueService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            intent, intent.getComponent(), torque);
        return torque;
    }

    @Test
    public void start() throws Exception {
        final TorqueService torque = bindTorque();
        final PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        // Timers poll on their own threads in real time, while the main looper runs on the
        // test's clock: both move on together.
        for (int i = 0; i < 60; i++) {
            // Speed climbs 1.5 km/h a step, from 0 to 88.5 over 60 steps of 50 ms, about three
            // seconds.
            torque.setValue(0x0DL, i * 1.5f);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        final View screen = activity.getWindow().getDecorView();
        // The decor view holds the whole window, and the native graphics mode set on the class
        // lets draw() render real pixels into the bitmap.
        final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder doesn't exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
