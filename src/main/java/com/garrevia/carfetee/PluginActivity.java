/*
 * Full-screen dashboard activity that shows a ViewPager of four pages under a button bar. The bar
 * slides in on a tap and hides itself after a delay. onResume binds Torque's remote service,
 * registers MessageReceiver and posts a welcome message; onPause unbinds, unregisters and detaches
 * the pages. The service handle and the page fragments live in package fields that
 * DashPagerAdapter and TorqueServiceConnection fill. All timing goes through one Handler and one
 * hide task, so a pending hide is cancelled before a new one is set.
 */
package com.garrevia.carfetee;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

public class PluginActivity extends android.support.v7.app.AppCompatActivity
{
	static final String TAG = PluginActivity.class.getCanonicalName();
	DashPagerAdapter pagerAdapter;
	SpeedFragment dashboardFragment;
	RpmFragment rpmFragment;
	SettingsFragment settingsFragment;
	SynthFragment synthFragment;
	BroadcastReceiver messageReceiver;
	ViewPager pager;
	ViewGroup buttonBar;
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	torque.api.remote.service.ConnectionEvent torqueService;
	private Handler handler = new Handler();
	private Runnable hideRunnable = new HideButtonsTask( this );
	private ServiceConnection connection = new TorqueServiceConnection( this );

	/**
	 * Set the visibility of the buttonbar
	 * @param visible
	 */
	private void setButtonsVisible( boolean visible ) {
		if( visible ) {
			// Any pending hide is replaced, so each tap restarts the 2.75 second countdown.
			handler.removeCallbacks( hideRunnable );
			handler.postDelayed( hideRunnable, 2750L );

			// Display the buttons with an animation, which depends on the measured height of the control
			// and the screen density.
			if( buttonBar.getVisibility() != View.VISIBLE ) {
				// The bar is measured at its natural height before it is set to 0 and shown, so
				// the expansion has a target.
				buttonBar.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
				final int h = buttonBar.getMeasuredHeight();
				buttonBar.getLayoutParams().height = 0;
				buttonBar.setVisibility( View.VISIBLE );
				final Animation expand = new ExpandAnimation( this, h );

				// The duration is two milliseconds per density-independent pixel: 96 px at density
				// 2 is 48 dp, giving 96 ms.
				final int duration = (int) ( h / buttonBar.getContext().getResources().getDisplayMetrics().density ) * 2;
				expand.setDuration( duration );
				buttonBar.startAnimation( expand );
			}
		}
		else {
			hideButtons();
		}
	}

	protected void selectTab( int index ) {
		// Button order must match page order, because child i is highlighted for page i.
		for( int i = 0; i < buttonBar.getChildCount(); i++ ) {
			final View c = buttonBar.getChildAt( i );
			c.setBackgroundResource( index == i ? R.drawable.round_button_selected : R.drawable.round_button_inv_blue );
		}
	}

	/**
	 * Connect to the Torque Service which will provide us with PID information
	 */
	protected void bindTorqueService() {
		Intent intent = new Intent();
		intent.setClassName( "org.prowl.torque", "org.prowl.torque.remote.TorqueService" );
		// With flags 0 the bind does not start the service; the connection arrives once Torque's
		// service is running.
		bindService( intent, connection, 0 );
	}

	public torque.api.remote.service.ConnectionEvent getService() {
		return torqueService;
	}

	public void hideButtons() {
		// Hides the navigation bar and, on newer versions, the status bar too, with a stable
		// layout, and turns on immersive mode from KitKat on.
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			flags |= ( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN );
		}
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		getWindow().getDecorView().setSystemUiVisibility( flags );

		if( buttonBar != null ) {
			final int height = buttonBar.getMeasuredHeight();
			final Animation collapse = new CollapseAnimation( this, height );
			// The collapse takes one millisecond per density-independent pixel, half the expand
			// time.
			collapse.setDuration( (int) ( height / buttonBar.getContext().getResources().getDisplayMetrics().density ) );
			buttonBar.startAnimation( collapse );
		}
	}

	public void onClickDashboard( View target ) {
		setButtonsVisible( true );
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.dashboard );

		buttonBar = findViewById( R.id.buttons );

		pagerAdapter = new DashPagerAdapter( this, getFragmentManager() );

		messageReceiver = new MessageReceiver();

		pager = findViewById( R.id.pager );
		pager.setAdapter( pagerAdapter );
		pager.setOnPageChangeListener( new PageChangeListener( this ) );
	}

	public void onNaviButtonClick( View target ) {
		handler.removeCallbacks( hideRunnable );
		// Buttons not listed below fall through with index 0, the speed page.
		int index = 0;

		switch( target.getId() ) {
			case R.id.button_refresh:
				bindTorqueService();
				// Binding is asynchronous, so the toast shows whether a handle already existed
				// before this bind.
				Toast.makeText( this, torqueService == null ? R.string.message_obd_connecting : R.string.message_obd_connected, Toast.LENGTH_SHORT ).show();
				handler.post( hideRunnable );
				return;

			case R.id.button_2:
				index = 1;
				break;

			case R.id.button_3:
				index = 2;
				break;

			case R.id.button_settings:
				index = 3;
				break;

			case R.id.button_quit:
				finish();
				return;
		}

		pager.setCurrentItem( index );
		// After a page change the bar hides after 1.375 seconds, half the tap delay.
		handler.postDelayed( hideRunnable, 1375L );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind and registration in onResume; each unbind and unregister needs the
		// matching earlier call.
		unbindService( connection );
		unregisterReceiver( messageReceiver );
		detachFragments();
	}

	/**
	 * Each page that exists stops using the service.
	 */
	void detachFragments() {
		if( dashboardFragment != null ) {
			dashboardFragment.detachService();
		}

		if( rpmFragment != null ) {
			rpmFragment.detachService();
		}

		if( synthFragment != null ) {
			synthFragment.detachService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindTorqueService();
		// The actions MessageReceiver turns into messages.
		IntentFilter filter = new IntentFilter( "org.prowl.torque.OBD_CONNECTED" );
		filter.addAction( "org.prowl.torque.OBD_DISCONNECTED" );
		filter.addAction( "org.prowl.torque.ALARM_TRIGGERED" );
		filter.addAction( "android.provider.Telephony.SMS_RECEIVED" );
		filter.addAction( TelephonyManager.ACTION_PHONE_STATE_CHANGED );
		registerReceiver( messageReceiver, filter );
		// The welcome text includes the user name from the preferences; the hub drops it if the
		// same text is still stored.
		MessageHub.getInstance().postMessage( getString( R.string.message_welcome, PreferenceValues.getUserName( this ) ) );
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		// Each time the window regains focus, full screen is restored and the bar collapses.
		if( hasFocus ) {
			hideButtons();
		}
	}
}
