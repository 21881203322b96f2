/*
 * Runnable that, when run, writes a primary reading to a speed page's speed view and a secondary
 * reading to its secondary display.
 */
package com.garrevia.carfetee;

class DisplayUpdateTask implements Runnable
{
	final SpeedFragment fragment;
	final float primary, secondary;

	DisplayUpdateTask( SpeedFragment fragment, float primary, float secondary ) {
		this.fragment = fragment;
		this.primary = primary;
		this.secondary = secondary;
	}

	public void run() {
		fragment.speedView.setValue( primary );
		fragment.secondaryDisplay.setValue( secondary );
	}
}
