/*
 * Bar gauge for one Torque PID. It inflates a bar layout into the given parent and labels it with
 * a name, unit and range read from the service. The value is shown as one of twelve clip-drawable
 * segments. Child ids are offset by the PID so several bars can share one parent. refresh reads
 * the current value from the service; setValue clamps it to the range and redraws only when it
 * changes.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import torque.api.remote.service.ConnectionEvent;

public class PidLedBar extends View
{
	private static final String TAG = PidLedBar.class.getCanonicalName();
	private long pid;
	private ClipDrawable levelDrawable;
	/**
	 * The range defaults of 0 and 1 stay if reading the range from the service fails.
	 */
	private int value = -1, minValue = 0, maxValue = 1;

	public PidLedBar( Context context, long pid, ViewGroup parent, ConnectionEvent server ) {
		super( context );

		View v = inflate( context, R.layout.ledbar, parent );

		TextView minView = v.findViewById( R.id.min_value );
		TextView maxView = v.findViewById( R.id.max_value );
		TextView label = v.findViewById( R.id.label );
		ImageView view = v.findViewById( R.id.bar );

		minView.setId( (int) pid + R.id.min_value );
		maxView.setId( (int) pid + R.id.max_value );

		label.setId( (int) pid + R.id.label );
		view.setId( (int) pid + R.id.bar );

		try {
			minValue = Math.round( server.getPidMinimum( pid ) );
			maxValue = Math.round( server.getPidMaximum( pid ) );

			// buildLabel runs after the range is read because it overrides the range for some
			// PIDs.
			String labelText = buildLabel( pid, server );
			label.setText( labelText );

			minView.setText( Integer.toString( minValue ) );
			// A maximum of 1000 or more is shown in thousands, so 8000 shows as '8k'.
			maxView.setText( maxValue < 1000 ? Integer.toString( maxValue ) : ( maxValue / 1000 ) + "k" );
		}
		catch( NullPointerException e ) {
			// Ignore this
		}
		catch( RemoteException e ) {
			Log.e( TAG, "Error getting PID descriptions from Torque", e );
		}


		levelDrawable = (ClipDrawable) view.getDrawable();
		this.pid = pid;
	}

	private String buildLabel( long pid, ConnectionEvent server ) throws RemoteException {
		StringBuilder sb = new StringBuilder();

		String name;
		// Known PIDs get a local name, some with a fixed range; every other PID takes the
		// service's name.
		switch( (int) pid ) {
			case 16716295: {
				name = getContext().getString( R.string.pid_fuel_flow );
				maxValue = 20;
				break;
			}

			case 16716289: {
				name = getResources().getString( R.string.pid_fuel_flow_mpg );
				break;
			}

			case 16: {
				name = getContext().getString( R.string.pid_mass_air_flow );
				break;
			}

			case 15: {
				name = getContext().getString( R.string.pid_air_temp );
				break;
			}

			case 16716344: {
				name = getContext().getString( R.string.pid_voltage );
				minValue = 8;
				maxValue = 20;
				break;
			}

			default:
				name = server.getPidName( pid );
				break;
		}

		sb.append( name.toUpperCase() );

		String unit = server.getPidUnit( pid );
		if( "mpg".equals( unit ) ) {
			unit = "";
		}

		// The unit is added only if it is not null, differs from the name, and name plus unit stay
		// under 15 characters; 'SPEED' and 'km/h' give 'SPEED km/h'.
		if( unit != null && ( name.length() + unit.length() ) < 15 && name.equalsIgnoreCase( unit ) == false ) {
			sb.append( " " ).append( unit );
		}

		return sb.toString();
	}

	private void updateLevel() {
		// Twelve segments: with a range of 8 to 20, a value of 14 is half the range, which is 6
		// segments and level 5000.
		float f = ( value - (float) minValue ) / ( maxValue - minValue );
		f *= 12f;

		final float segments = Math.round( f );
		levelDrawable.setLevel( Math.round( segments * 10000f / 12f ) );
	}

	public void refresh( ConnectionEvent server ) throws RemoteException {
		setValue( Math.round( server.getPidValue( pid, true ) ) );
	}

	public void setValue( int value ) {
		int v = Math.max( Math.min( value, maxValue ), minValue );
		if( this.value != v ) {
			this.value = v;
			updateLevel();
		}
	}
}
