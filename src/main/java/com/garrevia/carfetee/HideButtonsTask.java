/*
 * Runnable that hides the activity's button bar and system bars when run.
 */
package com.garrevia.carfetee;

class HideButtonsTask implements Runnable
{
	final PluginActivity activity;

	HideButtonsTask( PluginActivity activity ) {
		this.activity = activity;
	}

	public void run() {
		activity.hideButtons();
	}
}
