/*
 * Drives one banner ad and one interstitial ad for an activity, keeping all state in static
 * fields. onCreate stores the activity, detaches the banner from its FrameLayout parent and starts
 * its load, then creates and loads the interstitial when a unit id is given. showBanner,
 * hideBanner and showInterstitial hand work to the UI thread through runOnUiThread. There each
 * runnable rechecks the same fields, because onDestroy may have cleared them in the meantime. The
 * banner is shown or hidden by adding it to or removing it from the remembered parent, and the
 * interstitial listener requests a fresh ad after each close.
 */
package com.telvavan.vtt3dfree;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdDriver
{
	/**
	 * Null until onCreate and again after onDestroy; together with mAdView it forms the guard that
	 * every entry point and runnable tests, so calls at those times do nothing.
	 */
	private static Activity mActivity = null;
	private static AdView mAdView;
	private static InterstitialAd mInterstitialAd;
	/**
	 * Captured once in onCreate while the banner is still attached; after the view is removed,
	 * getParent no longer returns this layout, so this field is the only route back into it.
	 */
	private static FrameLayout mParentLayout;
	/**
	 * The show animation slides the banner in from one full banner height above its place over 500
	 * ms, and fill-after holds it at the end position.
	 */
	private static TranslateAnimation mAdShowAnimator;
	private static TranslateAnimation mAdHideAnimator;

	private static class RunShowBanner implements Runnable
	{
		public RunShowBanner()
		{
		}

		@Override
		public void run()
		{
			if( mActivity != null && mAdView != null )
			    showBannerHelper();
		}
	}
	
	private static class RunHideBanner implements Runnable
	{
		public RunHideBanner()
		{
		}

		@Override
		public void run()
		{

            if( mActivity != null && mAdView != null )
                hideBannerHelper();
		}
	}
	
	private static class RunShowInterstitial implements Runnable
	{
		@Override
		public void run()
		{
		    if( mActivity != null && mAdView != null && mInterstitialAd.isLoaded() )
			       mInterstitialAd.show();
		}
	}

	public static void onCreate( Activity aActivity, int aBannerAdViewId, String aInterstitialAdUnitId )
	{	 
		mActivity = aActivity;
		
		if( aBannerAdViewId != 0 )
		{
			mAdView = aActivity.findViewById( aBannerAdViewId );
			// The banner must sit directly inside a FrameLayout, or this cast throws.
			mParentLayout = (FrameLayout)mAdView.getParent();
			mAdShowAnimator = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f );
		    mAdShowAnimator.setDuration(500);
		    mAdShowAnimator.setFillAfter(true);
		    mAdHideAnimator = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f );
		    mAdHideAnimator.setDuration(500);
		    mAdHideAnimator.setFillAfter(true);
		    mAdView.setBackgroundColor(Color.TRANSPARENT);
		    mAdView.setAdListener( mBannerAdListener );
	        // Detached before the request is sent, so the banner stays out of the layout until
	        // showBanner adds it back.
	        hideBannerHelper();
			AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd( adRequest );
		}

		if( aInterstitialAdUnitId != null )
		{
			mInterstitialAd = new InterstitialAd( aActivity );
		    mInterstitialAd.setAdUnitId( aInterstitialAdUnitId );
		    mInterstitialAd.setAdListener( mInterstitialAdListener );
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mInterstitialAd.loadAd( adRequest );
		}
	}

	/**
	 * Destroys the banner and clears the references the guards test and the banner's parent; the
	 * animations are not cleared.
	 */
	public static void onDestroy()
	{
		if( mAdView != null )
			mAdView.destroy();
		mActivity = null;
		mAdView = null;
		mInterstitialAd = null;
		mParentLayout = null;
	}

	public static void showBanner()
	{
	    if( mActivity != null && mAdView != null )
	        mActivity.runOnUiThread( new RunShowBanner() );
	}
	
	public static void hideBanner()
    {
        if( mActivity != null && mAdView != null )
            mActivity.runOnUiThread( new RunHideBanner() );
    }

	public static void showInterstitial()
	{
	    if( mActivity != null && mAdView != null )
	        mActivity.runOnUiThread( new RunShowInterstitial() );
	}

	private static void hideBannerHelper()
	{
	    if( mAdView.getParent() == mParentLayout )
	        mParentLayout.removeView( mAdView );
	}

	private static void showBannerHelper()
	{
	    // Adds only when detached, so repeated calls never add the view twice, while the slide-in
	    // animation replays on every call.
	    if( mAdView.getParent() != mParentLayout )
	        mParentLayout.addView( mAdView );
		mAdView.startAnimation( mAdShowAnimator );
	}

	private static AdListener mBannerAdListener = new AdListener()
	{
		@Override
        public void onAdLoaded()
		{
			Log.d( "AdDriver", "Ad loaded" );
		}
		
		@Override
		public void onAdFailedToLoad( int aErrorCode )
		{
		    Log.d( "AdDriver", "Failed to load" );
		}
    };
    
	private static AdListener mInterstitialAdListener = new AdListener()
    {
		@Override
		public void onAdLoaded()
		{
			Log.d( "AdDriver", "Interstitial: Loaded" );
		}

		@Override
		public void onAdFailedToLoad( int aErrorCode )
		{
		    Log.d( "AdDriver", "Interstitial: Failed to load" );
        }
		
		@Override
		public void onAdClosed()
		{
			Log.d( "AdDriver", "Interstitial: Closed" );
			// The reload is skipped once onDestroy has cleared the guard fields.
			if( mActivity != null && mAdView != null )
			{
			    AdRequest adRequest = new AdRequest.Builder().build();
			    mInterstitialAd.loadAd( adRequest );
			}
		}
    };
}
