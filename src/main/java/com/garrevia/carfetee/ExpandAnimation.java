/*
 * Grows the activity's button bar from zero to a given pixel height as the animation runs, the
 * reverse of CollapseAnimation.
 */
package com.garrevia.carfetee;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation
{
	final PluginActivity activity;
	final int startHeight;

	ExpandAnimation( PluginActivity activity, int startHeight ) {
		this.activity = activity;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation( float interpolatedTime, Transformation t ) {
		// At the last frame the height goes back to WRAP_CONTENT, so the bar sizes to its content
		// again.
		activity.buttonBar.getLayoutParams().height = ( interpolatedTime == 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) ( startHeight * interpolatedTime ) );
		activity.buttonBar.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
