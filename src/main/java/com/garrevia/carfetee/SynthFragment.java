/*
 * Drives a synth-style dashboard from two sources: microphone loudness and vehicle speed. While
 * the fragment is visible, a MediaRecorder writes to /dev/null and a Timer samples its peak
 * amplitude every 50 ms, turning it into levels for two clipped bar images. Separately, the base
 * class's poll timer reads the speed PID, maps it to one of three lamps, and sends the result to
 * the UI thread through SynthStateUpdate, which calls setActiveState. Timer-thread code never
 * touches views directly; SynthLevelUpdate and SynthLampUpdate do that work on the UI thread.
 */
package com.garrevia.carfetee;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torque.api.remote.service.ConnectionEvent;

import java.io.IOException;
import java.util.Timer;

/**
 * The Synth Dashboard fragment.
 *
 */
public class SynthFragment extends TorqueFragment {

    private static final String TAG = SynthFragment.class.getCanonicalName();
    /**
     * Last lamp state applied, -1 when unknown; pollService also reads it to hold a state near its
     * speed thresholds.
     */
    private int lastState;
    ClipDrawable synthBar;
    ClipDrawable synthBarSides;
    TextView cruise1Label, cruise2Label, cruise3Label;
    private MediaRecorder recorder;
    protected Timer sampleTimer;
    /**
     * Running maximum of the sampled amplitude, reset to 1 on each start so the level division
     * never divides by zero.
     */
    private int peakAmplitude;

    /**
     * Posts a lamp update only when the state changes and the labels exist, so repeated polls with
     * the same state do nothing.
     */
    void setActiveState(final int state) {
        if (cruise1Label != null && cruise2Label != null && cruise3Label != null) {
            if (lastState != state) {
                getActivity().runOnUiThread(new SynthLampUpdate(this, state));
                lastState = state;
            }
        }
    }

    /**
     * Start using the Android microphone.
     * @throws IOException if the recorder cannot prepare the MediaRecorder.
     * @throws IllegalStateException If this is called at the wrong time.
     */
    private void startRecording() throws IOException {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // MediaRecorder requires the source, then format, encoder and output, then prepare before
        // start; another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // No audio is kept; only getMaxAmplitude is used.
        recorder.setOutputFile("/dev/null");

        recorder.prepare();
        recorder.start();
        peakAmplitude = 1;
        sampleTimer = new Timer();
        // First sample after 100 ms, then every 50 ms on the timer's own thread.
        sampleTimer.schedule(new SynthSamplerTask(this), 100L, 50L);
    }

    /**
     * Stops the microphone. Synchronized with sampleAmplitude, which runs on the timer thread.
     */
    private synchronized void stopRecording() {
        if (sampleTimer != null) {
            // Cancelled first so no new sample starts while the recorder is torn down.
            sampleTimer.cancel();
            sampleTimer = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                // A recorder that failed to prepare or start cannot stop, but is still released.
                Log.e(TAG, "Recorder was not recording", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Samples the microphone amplitude and sets the LEDBars.
     */
    final synchronized void sampleAmplitude() {
        // A null recorder means recording was stopped or never started, so the sampling timer is
        // cancelled as well.
        if (recorder == null) {
            stopRecording();
        } else {
            // getMaxAmplitude reports the peak since its previous call, so each sample covers
            // about the last 50 ms.
            final int amplitude = recorder.getMaxAmplitude();
            // Calibrate the maximum amplitude for this microphone.
            peakAmplitude = Math.max(amplitude, peakAmplitude);
            // Get the relative amplitude using this formula:
            // (current amplitude / maximum amplitude).
            final Activity activity = getActivity();
            if (activity != null) {
                // Absolute level.
                float level = 1f * amplitude / peakAmplitude;
                // side level
                float sidesLevel = 0f;
                // Below about 1/26 of the peak both bars are blanked. Above it the main level
                // snaps to six steps between 0.0769 and 1.0, and the sides level to four steps
                // between 0.1111 and 1.0. At half the peak, sides round((0.5-0.1111)*4)=2 gives
                // 0.5556, and level round((0.5-0.0769)*6)=3 gives 0.5385.
                if (level < 0.038461) {
                    level = 0f;
                } else {
                    // Quantised level.
                    sidesLevel = 0.8889f * Math.round((level - 0.1111f) * 4f) / 4f + 0.1111f;
                    // Final value is somewhere between 0.08 and 1.0.
                    level = Math.round((level - 0.076923f) * 6f) * 0.92307f / 6f + 0.076923f;
                }
                // ClipDrawable levels run from 0 to 10000, and the sides bar is capped at 6924.
                // The half-peak example gives 5385 and 3847; the quietest non-zero sample gives
                // 769 for both.
                final int newLevel = Math.round(level * 10000);
                final int newSidesLevel = Math.round(sidesLevel * 6924);
                activity.runOnUiThread(new SynthLevelUpdate(this, newLevel, newSidesLevel));
            }
        }
    }

    @Override
    protected void refreshView() {
        // Nothing to do here.
    }

    @Override
    public void attachService(final ConnectionEvent service) {
        // Turns every lamp off before polling starts.
        setActiveState(0);
        super.attachService(service);
    }

    @Override
    protected void pollService() {
        final int STATE_OFF = 0;
        final int STATE_IDLE = 1;
        final int STATE_CRUISE = 2;
        final int STATE_ACCEL = 3;
        final Activity activity = getActivity();
        // A local copy, since detachService may clear the field on the UI thread during a poll.
        final ConnectionEvent service = this.service;
        if (service == null || activity == null || synthBar == null) {
            return;
        }
        try {
            // Get the State:
            // 0 - Neutral/off
            // 1 - Idle
            // 2 - Cruising
            // 3 - Full acceleration.
            final float speed = service.getPidValue(0x0DL, false);
            // Speed 0 gives state 0 and any other speed gives 2. Above 60, or above 50 when the
            // last state was 1, it becomes 1. Above 100, or above 90 when the last state was 3, it
            // becomes 3. So at 55 state 1 holds only if already active, and at 95 state 3 holds
            // only if already active, otherwise it drops to 1.
            int state = STATE_OFF;
            if (speed != 0f) {
                state = STATE_CRUISE;
            }
            if ((speed > 50f && lastState == STATE_IDLE) || speed > 60f) {
                state = STATE_IDLE;
            }
            if ((speed > 90f && lastState == STATE_ACCEL) || speed > 100f) {
                state = STATE_ACCEL;
            }
            // The state is applied on the UI thread, so the lastState read above may lag one poll
            // behind.
            activity.runOnUiThread(new SynthStateUpdate(this, state));
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while updating synth frag.", e);
            detachService();
        }
    }

    @Override
    public void detachService() {
        // -1 turns every lamp off and makes sure the next real state differs, so it gets drawn.
        setActiveState(-1);
        super.detachService();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Get the View.
        final View ret = inflater.inflate(R.layout.fragment_dashboard_synth, container, false);
        cruise1Label = ret.findViewById(R.id.cruise_1);
        cruise2Label = ret.findViewById(R.id.cruise_2);
        cruise3Label = ret.findViewById(R.id.cruise_3);
        final ImageView synth = ret.findViewById(R.id.synth_bar);
        final ImageView synthSides = ret.findViewById(R.id.synth_bar_sides);
        synthBar = (ClipDrawable)synth.getDrawable();
        synthBarSides = (ClipDrawable)synthSides.getDrawable();

        // Forces the next call to differ from lastState, so the fresh labels are drawn even when
        // the old state was 0.
        lastState = -1;
        setActiveState(0);
        return ret;
    }

    @Override
    public void onDestroy() {
        // Releases the microphone when the fragment is destroyed.
        stopRecording();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // The base call starts or stops Torque polling; the microphone follows the same
        // visibility.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            try {
                startRecording();
            } catch (IOException e) {
                Log.e(TAG, "Cannot record", e);
                // Releases a recorder left half-configured by the failed start.
                stopRecording();
            } catch (IllegalStateException e) {
                Log.e(TAG, "State: Cannot record", e);
                stopRecording();
            }
        } else {
            stopRecording();
        }
    }
}
