// Stand-in for the mobile ads SDK's InterstitialAd. No ad is fetched or shown: loadAd makes it
// loaded and reports onAdLoaded; show uses the loaded ad up and reports onAdClosed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd( Context aContext )
	{
	}

	/**
	 * Ignored here; the SDK's loadAd throws without it.
	 */
	public void setAdUnitId( String aAdUnitId )
	{
	}

	public void setAdListener( AdListener aAdListener )
	{
		mAdListener = aAdListener;
	}

	public void loadAd( AdRequest aAdRequest )
	{
		mLoaded = true;
		if( mAdListener != null )
			mAdListener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void show()
	{
		mLoaded = false;
		if( mAdListener != null )
			mAdListener.onAdClosed();
	}
}
