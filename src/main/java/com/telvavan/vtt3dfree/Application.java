/*
 * Hosts the game as a single full-screen activity. onCreate sets up the parts in a fixed order: GL
 * and display checks, the native library, the file, asset and sound managers, native application
 * init, input and game managers, then the window, layout, GL surface and ads. Lifecycle callbacks
 * forward to the game and graphics managers, sound and ads, and hold a wake lock while resumed.
 * Static methods open links, use cross-promotion, exit, or permit the Back key, all through the
 * static mContext.
 */
package com.telvavan.vtt3dfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.telvavan.crosspromo.CrossPromotionUtil;

import java.util.HashMap;

public class Application extends Activity
{
    GraphicsManager mGraphicsManager;
    InputManager mInputManager;
    GameManager mGameManager;
	PowerManager mPowerManager;
	static private boolean mIsDualScreen = false;
	private boolean mIsGL2GPU;
	private long mTouchSleepTimeMs;
    /**
     * Set in onCreate and never cleared, so the static methods below need onCreate to have run
     * first.
     */
    private static Application mContext;
	PowerManager.WakeLock mWakeLock;
	/**
	 * Static and false by default, so Back key events are swallowed until allowBackButton(true) is
	 * called.
	 */
	private static boolean mAllowBackButton = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate( savedInstanceState );
		Context baseContext;
		baseContext = getBaseContext();

		mContext = this;
        mIsGL2GPU = detectOpenGLES20();
        // Per-touch sleep for Thread.sleep: 4 ms on GLES 2.0 devices, 28 ms otherwise.
        if( mIsGL2GPU )
            mTouchSleepTimeMs = 4;
        else
            mTouchSleepTimeMs = 28;
        
		detectDualScreen();

        NativeLibrary.load();

		// Acquired in onResume and released in onPause, so the screen is kept on, possibly dimmed,
		// only while the activity is in the foreground.
		mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "Project0 Activity" );
		
		// Hardware volume keys then adjust the music stream while this activity is in front.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );

        FileManager.init( baseContext );
        AssetFileManager.init( baseContext );
		SoundManager.init( baseContext );

		NativeLibrary.applicationInit();
		
        mInputManager = new InputManager();
		mGameManager = new GameManager( mInputManager, mIsGL2GPU );
		
		// Window features must be requested before setContentView, so this line has to stay ahead
		// of the layout.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		setContentView( R.layout.main );
		mGraphicsManager = new GraphicsManager();
		// Looked up only after setContentView, because findViewById finds nothing before the
		// layout is inflated.
		GLSurfaceView glsv = findViewById( R.id.glsurfaceview );
		mGraphicsManager.init( glsv );

		// Also runs after setContentView, since AdDriver looks up the banner by its id.
		AdDriver.onCreate( this, R.id.adView, "ca-app-pub-0000000000000000/0000000000" );
	}

	private boolean detectOpenGLES20()
	{
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 or more means
        // version 2.0 or later.
        return (info.reqGlEsVersion >= 0x20000);
	}
	
	private void detectDualScreen()
	{
        DisplayMetrics metrics;
        MultiDisplayInfoWrapper info;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );

        // Only a default display of exactly 1024 by 912 pixels triggers the display-count query;
        // any other size leaves mIsDualScreen unchanged.
        if( metrics.widthPixels == 1024 &&
            metrics.heightPixels == 912 )
        {
            info = MultiDisplayInfoWrapper.getInstance( this );
            if( info != null )
                mIsDualScreen = ( info.getCount() > 1 );
        }
	}
	
    @Override
    protected void onDestroy()
    {
    	// The game thread is stopped and joined before graphics, sound and the native application
    	// are shut down, and the ads are released last.
    	mGameManager.onDestroy();
    	mGraphicsManager.shutdown();
    	SoundManager.shutdown();
    	NativeLibrary.applicationShutdown();
		AdDriver.onDestroy();
        super.onDestroy();
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		flurryEventInit();
	    mGameManager.onStart();
	}

	@Override
	protected void onStop()
	{
		mGameManager.onStop();
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mWakeLock.acquire();
		SoundManager.onResume( this );
		mGraphicsManager.onResume();
		mGameManager.onResume();
	}
	
	@Override
	protected void onPause()
	{
	    // Pause mirrors onResume in reverse: the game thread is set waiting before graphics pause,
	    // while onResume resumes graphics before setting it running.
	    mGameManager.onPause();
	    mGraphicsManager.onPause();
		SoundManager.onPause( this );
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}
	
	public void processTouchEvent( MotionEvent aMotionEvent )
	{
        mInputManager.onMotionEvent( aMotionEvent );
        // Brief pause after each touch event to throttle input processing
        try
        {
        	Thread.sleep( mTouchSleepTimeMs );
        }
        catch( InterruptedException e )
        {
        }
	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent aMotionEvent )
	{
		processTouchEvent( aMotionEvent );
		// The event is never consumed here; after the input manager and the pause, it still
		// reaches the view hierarchy.
		return super.dispatchTouchEvent( aMotionEvent );
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent aKeyEvent )
	{
		// Returns true for both Back key down and up, marking them handled so the activity's
		// default Back behaviour never runs.
		if( !mAllowBackButton && aKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK )
			return true;
		else
			return super.dispatchKeyEvent( aKeyEvent );
	}

	private static class RunLinkToURL implements Runnable
	{
		private String mURL;
		
		public RunLinkToURL( String aURL )
		{
			mURL = aURL;
		}

		@Override
		public void run()
		{
	        // ACTION_VIEW on the parsed URI lets the system choose the handler: a browser for web
	        // links or the store app for market links.
	        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( mURL ) );
	        mContext.startActivity( browserIntent ); 
		}
	}
	
	private static Runnable _runExitApplication = new Runnable()
	{
		public void run()
		{
			mContext.finish();
		}
	};
			 
	static public boolean isDualScreen()
	{
		return mIsDualScreen;
	}

	private static void linkToURL( String aURL )
	{
		// Posted to the UI thread, so startActivity runs there whatever thread called.
		mContext.runOnUiThread( new RunLinkToURL( aURL ) );
	}

	public static void linkToTwitter()
	{
		linkToURL( "http://www.twitter.com/examplestudio" );
	}

	public static void linkToFacebook()
	{
		linkToURL( "http://www.facebook.com/pages/Example-Studio/000000000000000" );
	}

	public static void linkToGPlus()
	{
		linkToURL( "https://plus.google.com/000000000000000000000" );
	}

	public static void linkToApp()
	{
		linkToURL( "market://details?id=com.telvavan.vtt3dfree" );
	}

	public static void linkToDirectCrossPromo()
	{
		linkToURL( "market://details?id=com.telvavan.tabletennis&referrer=utm_source%3Dvtt3d%26utm_content%3Denhanced" );
	}
	
	public static void crossPromoSync()
	{
	    CrossPromotionUtil.sync( mContext, "vtt3dfree" );
	}

	public static void crossPromoShow()
	{
		CrossPromotionUtil.show( mContext );
	}

	public static int crossPromoGetExtra1()
	{
		return CrossPromotionUtil.getExtra1( mContext );
	}

	public static int crossPromoGetExtra2()
	{
		return CrossPromotionUtil.getExtra2( mContext );
	}

	public static int crossPromoGetExtra3()
	{
		return CrossPromotionUtil.getExtra3( mContext );
	}

	public static void flurryEventInit()
	{
	    HashMap<String,String> flurryMap = new HashMap<String,String>();
	    flurryMap.put( "Device", Build.DEVICE );
	    flurryMap.put( "Model", Build.MODEL );
	}
	
	public static void flurryEventCompletedLevel( int aDifficulty, int aLevel )
	{
		HashMap<String,String> flurryMap;
	    if( aDifficulty < 3 && aDifficulty >= 0 )
	    {
	    	flurryMap = new HashMap<String,String>();
	    	flurryMap.put( "Level", String.valueOf( aLevel ) );
	    }
	}
	
	public static void flurryEventDirectPromoClick( int aValue )
	{
		HashMap<String,String> flurryMap = new HashMap<String,String>();
		flurryMap.put( "Clicked", String.valueOf( aValue ) );
	}
	
	public static void exitApplication()
	{
		// finish is posted to the UI thread; the activity then passes through onPause, onStop and
		// onDestroy.
		mContext.runOnUiThread( _runExitApplication );
	}
	
	public static void allowBackButton( boolean aAllow )
	{
		mAllowBackButton = aAllow;
	}
}
