package com.garrevia.carfetee;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class TorqueServiceConnection implements ServiceConnection
{
	final PluginActivity activity;

	TorqueServiceConnection( PluginActivity activity ) {
		this.activity = activity;
	}

	/**
	 * Torque has connected to the service, so get ready to start getting data
	 */
	@Override
	public void onServiceConnected( ComponentName className, IBinder service ) {
		// Stored on the activity so fragments the pager creates later receive it through
		// setService.
		activity.torqueService = torque.api.remote.service.ConnectionEvent.Stub.asInterface( service );

		// Each page that exists is attached.
		if( activity.rpmFragment != null ) {
			activity.rpmFragment.attachService( activity.torqueService );
		}
		if( activity.dashboardFragment != null ) {
			activity.dashboardFragment.attachService( activity.torqueService );
		}
		if( activity.synthFragment != null ) {
			activity.synthFragment.attachService( activity.torqueService );
		}
	}

	/**
	 * Torque has disconnected from the service, so do not get data any more
	 */
	@Override
	public void onServiceDisconnected( ComponentName className ) {
		// Cleared so getService and newly created fragments see no service.
		activity.torqueService = null;
		activity.detachFragments();
	}
}
