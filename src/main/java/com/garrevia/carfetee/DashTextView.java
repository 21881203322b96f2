/*
 * Text view drawn in a font loaded from the app's assets, applied in every constructor so inflated
 * and code-built instances look the same.
 */
package com.garrevia.carfetee;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DashTextView extends TextView
{
	public DashTextView( Context context ) {
		super( context );
		applyFont();
	}

	public DashTextView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		applyFont();
	}

	public DashTextView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		applyFont();
	}

	private void applyFont() {
		// The layout editor preview skips loading the asset font.
		if( isInEditMode() == false ) {
			Typeface font = Typeface.createFromAsset( getContext().getAssets(), "fonts/orbitronlight.ttf" );
			setTypeface( font );
		}
	}
}
