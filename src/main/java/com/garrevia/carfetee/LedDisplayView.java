/*
 * Base for a composite view that shows a number as LCD-style text above a segmented bar. Each
 * constructor first asks the subclass for its number format, then calls setupViews, which is
 * expected to call inflateLayout to bind the shared child views. setRange sets the range and
 * segment count, and setValue then formats a value and moves the bar to the nearest whole segment.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

public abstract class LedDisplayView extends LinearLayout
{
	protected View rootView;
	protected TextView lcdText, minLabel, maxLabel, unitsText;
	protected int minValue, maxValue, barScale;
	protected Context context;
	protected NumberFormat numberFormat;
	protected ClipDrawable barDrawable;
	protected LayoutInflater inflater;
	protected String lastText;
	protected float lastFraction;

	public LedDisplayView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		inflater = LayoutInflater.from( context );
		this.context = context;
		numberFormat = getNumberFormat();
		setupViews();
	}

	public LedDisplayView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		inflater = LayoutInflater.from( context );
		this.context = context;
		numberFormat = getNumberFormat();
		setupViews();
	}

	public LedDisplayView( Context context ) {
		super( context );
		inflater = LayoutInflater.from( context );
		this.context = context;
		numberFormat = getNumberFormat();
		setupViews();
	}

	protected View inflateLayout( int id ) {
		// The bar must be an ImageView whose drawable is a ClipDrawable, or the cast throws; the
		// labels and units may be missing, as setRange and setUnits check for null.
		rootView = inflater.inflate( id, this, true );
		lcdText = rootView.findViewById( R.id.lcd );
		maxLabel = rootView.findViewById( R.id.label_max );
		minLabel = rootView.findViewById( R.id.label_min );

		unitsText = rootView.findViewById( R.id.units );

		View view = rootView.findViewById( R.id.bar );
		barDrawable = (ClipDrawable) ( (ImageView) view ).getDrawable();
		return rootView;
	}

	/**
	 * The subview must inflate and set up the basic LCD display
	 */
	protected abstract void setupViews();

	protected void setRange( int barScale, int min, int max ) {
		lastFraction = -1.0f;
		minValue = min;
		maxValue = max;
		this.barScale = barScale;

		if( minLabel != null && maxLabel != null ) {
			minLabel.setText( String.valueOf( minValue ) );
			maxLabel.setText( String.valueOf( maxValue ) );
		}
	}

	/**
	 * The subview must set up the basic LCD display
	 * @return the NumberFormat used to format the value.
	 */
	protected abstract NumberFormat getNumberFormat();

	protected void setUnits( String units ) {
		if( unitsText != null ) {
			unitsText.setText( units );
		}
	}

	protected void setValue( float value ) {
		if( numberFormat == null ) {
			Log.e( "LcdLedView", "No numberformatter available, shoot!" );
			return;
		}

		final String text = numberFormat.format( value );
		// Text and bar update only when the formatted text changes, so values that round to the
		// same text cost nothing.
		if( lastText == null || text.equals( lastText ) == false ) {
			lcdText.setText( text );
			lastText = text;

			// The fraction of the range is scaled to segments, rounded, then mapped to the 0 to
			// 10000 ClipDrawable level; for a range of 0 to 240 with 18 segments, a value of 100
			// gives 7.5, which rounds to 8, giving level 4444.
			float f = ( value - minValue ) / ( maxValue - minValue );
			f *= barScale;

			final float segments = Math.round( f );
			barDrawable.setLevel( Math.round( segments * 10000f / barScale ) );
		}
	}
}
