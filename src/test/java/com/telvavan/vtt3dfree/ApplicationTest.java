package com.telvavan.vtt3dfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Starts the game as Android would: create, start and resume, one touch, then pause, stop and
 * destroy. Run on its own with -Drobolectric.logging=stdout it is the README's start command.
 */
@RunWith( RobolectricTestRunner.class )
public class ApplicationTest
{
	/**
	 * Scans every live thread; null when none is named "Game".
	 */
	static Thread gameThread()
	{
		for( Thread thread : Thread.getAllStackTraces().keySet() )
			if( thread.getName().equals( "Game" ) )
				return thread;
		return null;
	}

	/** The messages logged under a tag in this test, oldest first. */
	static List<String> logged( String aTag )
	{
		List<String> messages = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( aTag ) )
			messages.add( item.msg );
		return messages;
	}

	/** Waits up to five seconds for what another thread does. */
	static void waitFor( BooleanSupplier aCondition ) throws InterruptedException
	{
		// Polls every 10 ms. The last check runs after the deadline too, so a condition met right
		// at the end still passes.
		long end = System.currentTimeMillis() + 5000;
		while( !aCondition.getAsBoolean() && System.currentTimeMillis() < end )
			Thread.sleep( 10 );
		assertTrue( aCondition.getAsBoolean() );
	}

	@Test
	public void startsPlaysAndStops() throws Exception
	{
		// setup takes the activity through create, start and resume, as Android does.
		ActivityController<Application> controller = Robolectric.buildActivity( Application.class ).setup();
		Application app = controller.get();
		assertNotNull( app.mGraphicsManager.getView() );
		assertEquals( app.findViewById( R.id.glsurfaceview ), app.mGraphicsManager.getView() );
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue( wakeLock.isHeld() );
		Thread thread = gameThread();
		assertTrue( thread.isAlive() );

		app.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 120, 80, 0 ) );
		// The touch reaches the native log only once the game thread drains it, hence the wait.
		waitFor( () -> logged( "libnative" ).toString().contains( "down=(120,80)" ) );

		// The engine's cross-promotion calls, made only when -Dcrosspromo.url names a list to
		// sync with (README): sync, show, and the extras read back.
		if( System.getProperty( "crosspromo.url" ) != null )
		{
			CrossPromotionTest.sync();
			Application.crossPromoShow();
			assertTrue( ShadowDialog.getLatestDialog().isShowing() );
			// Only logged, not asserted, since the served list decides the extras.
			Log.d( "ApplicationTest", "extras: " + Application.crossPromoGetExtra1() + " " + Application.crossPromoGetExtra2() + " " + Application.crossPromoGetExtra3() );
		}

		controller.pause();
		// Pausing releases the wake lock.
		assertFalse( wakeLock.isHeld() );
		controller.stop().destroy();
		// Checked at once: destroy returns only after the game thread has ended.
		assertFalse( thread.isAlive() );
	}
}
