/*
 * Highlights the matching button on the activity's bar whenever the pager selects a page; scroll
 * progress and scroll state events are ignored.
 */
package com.garrevia.carfetee;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener
{
	final PluginActivity activity;

	PageChangeListener( PluginActivity activity ) {
		this.activity = activity;
	}

	public void onPageScrolled( int position, float offset, int offsetPixels ) {
	}

	public void onPageSelected( int position ) {
		activity.selectTab( position );
	}

	public void onPageScrollStateChanged( int state ) {
	}

}
