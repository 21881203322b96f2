/*
 * LED display with one decimal place that inflates its own layout; callers can swap in another
 * number format later.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class SecondaryDisplayView extends LedDisplayView
{
	public SecondaryDisplayView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}

	public SecondaryDisplayView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public SecondaryDisplayView( Context context ) {
		super( context );
	}

	protected NumberFormat getNumberFormat() {

		// Decimal format to use 1 decimal point.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.getDefault() );
		// The separator is forced to a point whatever the locale, so 3.14159 shows as '3.1' even
		// where a comma is usual.
		symbols.setDecimalSeparator( '.' );
		return new DecimalFormat( "0.0", symbols );
	}

	@Override
	public void setupViews() {
		inflateLayout( R.layout.secondary_lcd );
	}

	/**
	 * Allow the value number format to be set
	 * @param format
	 */
	public void setNumberFormat( NumberFormat format ) {
		// A null format makes setValue log an error and show nothing.
		numberFormat = format;
	}
}
