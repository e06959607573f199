// Stand-in for the mobile ads SDK's AdListener, which the registries here do not serve: only the
// callbacks AdDriver overrides. An ad service is not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad( int aErrorCode )
	{
	}

	public void onAdClosed()
	{
	}
}
