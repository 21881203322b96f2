package com.garrevia.carfetee;

import android.support.v4.view.ck;

class PageChangeListener implements ck
{
	final PluginActivity activity;

	PageChangeListener( PluginActivity activity ) {
		this.activity = activity;
	}

	public void a( int position, float offset, int offsetPixels ) {
	}

	/**
	 * Passes the position to selectTab so the highlighted button follows the pager; the other two
	 * callbacks do nothing.
	 */
	public void a( int position ) {
		activity.selectTab( position );
	}

	public void b( int state ) {
	}

}
