/*
 * Speed display built on LedDisplayView that shows a km/h or mph badge and scales its 18-segment
 * bar to the unit; it starts in km/h.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SpeedView extends LedDisplayView
{
	View mphLabel, kmhLabel;
	String units;

	public SpeedView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	public SpeedView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public SpeedView( Context context ) {
		super( context );
	}

	public void applyUnits( String units ) {
		// Empty or null units mean km/h; any other text counts as mph, with a range of 0 to 160
		// instead of 0 to 240.
		this.units = TextUtils.isEmpty( units ) ? "km/h" : units;
		final boolean mph = "km/h".equals( this.units ) == false;

		mphLabel.setVisibility( mph ? View.VISIBLE : View.GONE );
		kmhLabel.setVisibility( mph ? View.GONE : View.VISIBLE );

		setRange( 18, 0, mph ? 160 : 240 );
	}

	protected NumberFormat getNumberFormat() {
		// Shows whole numbers only, so 87.6 shows as '88'.
		return new DecimalFormat( "###" );
	}

	@Override
	public void setupViews() {
		final View rootView = inflateLayout( R.layout.speed_o_meter );
		mphLabel = rootView.findViewById( R.id.label_mph );
		kmhLabel = rootView.findViewById( R.id.label_kmh );
		applyUnits( "km/h" );
	}
}
