/*
 * Turns broadcasts from the Torque app and from telephony into text messages on the MessageHub.
 * Connection changes are always posted. SMS and incoming-call notices are posted only when phone
 * events are enabled in the preferences, and alarms only when they carry a non-empty name.
 */
package com.garrevia.carfetee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class MessageReceiver extends BroadcastReceiver
{
	private static final String TAG = MessageReceiver.class.getCanonicalName();

	@Override
	public void onReceive( Context context, Intent intent ) {
		final Bundle extras = intent.getExtras();
		final MessageHub hub = MessageHub.getInstance();
		final String action = intent.getAction();
		final boolean enabled = PreferenceValues.isPhoneEventsEnabled( context );

		if( action == null ) {
			Log.e( TAG, "Received a null action." );
		}
		else {
			Log.i( TAG, "MessageReceiver Action: " + intent.getAction() );
			if( "org.prowl.torque.OBD_CONNECTED".equals( action ) ) {
				hub.postMessage( context.getString( R.string.message_obd_connected ) );
			}
			else if( "org.prowl.torque.OBD_DISCONNECTED".equals( action ) ) {
				hub.postMessage( context.getString( R.string.message_obd_disconnected ) );
			}
			else if( "android.provider.Telephony.SMS_RECEIVED".equals( action ) && enabled ) {
				hub.postMessage( context.getString( R.string.message_sms_received ) );
			}
			else if( extras != null ) {
				if( "org.prowl.torque.ALARM_TRIGGERED".equals( action ) ) {
					StringBuilder sb = new StringBuilder( extras.getString( "ALARM_NAME", "" ) );
					if( TextUtils.isEmpty( sb ) == false ) {
						// The text is name, colon, current value and unit with no space before the
						// unit: 'COOLANT', 104.5 and '°C' give 'COOLANT: 104.5°C'.
						sb.append( ": " ).append( extras.getDouble( "CURRENT_VALUE" ) ).append( extras.getString( "UNIT" ) );
						hub.postMessage( sb.toString() );
					}
				}
				else if( enabled ) {
					String state = extras.getString( "state" );
					if( TelephonyManager.EXTRA_STATE_RINGING.equals( state ) ) {
						String number = extras.getString( "incoming_number" );
						hub.postMessage( context.getString( R.string.message_incoming_call, number ) );
					}
				}
			}
		}
	}
}
