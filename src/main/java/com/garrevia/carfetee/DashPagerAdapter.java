/*
 * Supplies the activity's pager with its four pages. Each page fragment is created on first
 * request and kept in a field of the activity, where the activity and the service connection can
 * reach it later. Pages that read data get the activity's current service handle when created, and
 * that handle may still be null.
 */
package com.garrevia.carfetee;

import android.app.Fragment;
import android.app.FragmentManager;

public class DashPagerAdapter extends android.support.v13.app.FragmentPagerAdapter
{
	final PluginActivity activity;

	public DashPagerAdapter( PluginActivity activity, FragmentManager fm ) {
		super( fm );
		this.activity = activity;
	}

	public Fragment getItem( int index ) {
		switch( index ) {
			case 1:
				if( activity.synthFragment == null ) {
					activity.synthFragment = new SynthFragment();
					activity.synthFragment.setService( activity.torqueService );
				}
				return activity.synthFragment;

			case 2:
				if( activity.rpmFragment == null ) {
					activity.rpmFragment = new RpmFragment();
					activity.rpmFragment.setService( activity.torqueService );
				}
				return activity.rpmFragment;

			case 3:
				if( activity.settingsFragment == null ) {
					activity.settingsFragment = new SettingsFragment();
				}
				return activity.settingsFragment;

			// Index 0, and any index outside 1 to 3, gives the speed page.
			default:
				if( activity.dashboardFragment == null ) {
					activity.dashboardFragment = new SpeedFragment();
					activity.dashboardFragment.setService( activity.torqueService );
				}
				return activity.dashboardFragment;
		}
	}

	@Override
	public int getCount() {
		return 4;
	}
}
