/*
 * Shrinks the activity's button bar from a given pixel height to zero as the animation runs, then
 * hides it.
 */
package com.garrevia.carfetee;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation
{
	final PluginActivity activity;
	final int startHeight;

	CollapseAnimation( PluginActivity activity, int startHeight ) {
		this.activity = activity;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation( float interpolatedTime, Transformation t ) {
		if( interpolatedTime == 1.0f ) {
			activity.buttonBar.setVisibility( View.GONE );
		}
		else {
			// Height falls linearly, so a start of 120 at time 0.25 gives 120 - 30 = 90 pixels.
			activity.buttonBar.getLayoutParams().height = ( startHeight - (int) ( startHeight * interpolatedTime ) );
			activity.buttonBar.requestLayout();
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
