// Stand-in for the mobile ads SDK's banner view: a plain View that the layout inflates. No ad is
// fetched; each load reports onAdLoaded to the listener.
// A loaded banner shows as a plain placeholder, a yellow bar with the word "Ad" in black, until
// destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	private AdListener mAdListener;
	private boolean mLoaded = false;
	private final Paint mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

	public AdView( Context aContext, AttributeSet aAttrs )
	{
		super( aContext, aAttrs );
	}

	public void setAdListener( AdListener aAdListener )
	{
		mAdListener = aAdListener;
	}

	public void loadAd( AdRequest aAdRequest )
	{
		mLoaded = true;
		invalidate();
		// Reported at once on this thread, unlike the SDK, which reports after an asynchronous
		// load.
		if( mAdListener != null )
			mAdListener.onAdLoaded();
	}

	public void destroy()
	{
		mLoaded = false;
		mAdListener = null;
		invalidate();
	}

	@Override
	protected void onDraw( Canvas aCanvas )
	{
		if( mLoaded == false )
			return;
		mPaint.setColor( Color.YELLOW );
		aCanvas.drawRect( 0, 0, getWidth(), getHeight(), mPaint );
		mPaint.setColor( Color.BLACK );
		mPaint.setTextSize( getHeight() * 0.6f );
		mPaint.setTextAlign( Paint.Align.CENTER );
		float baseline = ( getHeight() - mPaint.ascent() - mPaint.descent() ) / 2f;
		aCanvas.drawText( "Ad", getWidth() / 2f, baseline, mPaint );
	}
}
