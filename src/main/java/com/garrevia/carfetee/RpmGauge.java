package com.garrevia.carfetee;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An abstraction of an RPM Gauge View, that hides the ClipDrawables used for rendering the
 * change to the user.
 *
 */
class RpmGauge {
    final RpmFragment fragment;

    // The last RPM value.  We can use this to determine if the
    // graphics need to be updated.
    private long lastRpm;
    private ClipDrawable rpmCurveDrawable;
    private TextView rpmText;

    public RpmGauge(final RpmFragment fragment, final RelativeLayout v,
                    final Context ctx) {
        this.fragment = fragment;
        // -1 never equals a rounded value from a non-negative rpm, so the first setRpm always
        // draws.
        this.lastRpm = -1L;
        final ImageView rpmCur = v.findViewById(R.id.rpm_curve);
        this.rpmText = v.findViewById(R.id.rpm_value);
        this.rpmCurveDrawable = (ClipDrawable)rpmCur.getDrawable();
    }

    /**
     * Updates the RPM value text and gauge from a new RPM value.
     *
     * @param rpm the new RPM value
     */
    public void setRpm(final float rpm) {
        // Works in hundreds of rpm: 3449 becomes 34. The gauge redraws only when this value
        // changes.
        final long newRpm = Math.round(rpm / 100);
        if (lastRpm != newRpm) {
            // Maps 0 to 80 hundreds onto ClipDrawable levels 545 to 9000. For example, 40 gives
            // 545 + 4227.5 = 4772.5, which rounds to 4773.
            final int rpmCurveLvl = Math.round(545f + 8455f * newRpm / 80f);
            // Pads to two digits, so 7 shows as "07".
            final String r = (newRpm < 10 ? "0" : "") + newRpm;
            rpmText.setText(r);
            rpmCurveDrawable.setLevel(rpmCurveLvl);
            lastRpm = newRpm;
        }
    }
}
