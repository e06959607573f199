// Stand-in for the mobile ads SDK's banner view: a plain View that the layout inflates. No ad is
// fetched; each load reports onAdLoaded to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	private AdListener mAdListener;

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
		if( mAdListener != null )
			mAdListener.onAdLoaded();
	}
}
