/*
 * Drives the Activity that StartedGameTest has started through touches, lifecycle steps, back keys
 * and the engine's static link and exit calls. It checks each effect through Robolectric shadows,
 * the "libnative" log and the state of the game thread. Touch input is read while the Activity is
 * paused, so the game thread can't empty the InputBuffer first. Native calls are counted by name
 * in the log across pause, resume and teardown.
 */
package com.telvavan.vtt3dfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the Activity does on its own and on the engine's static calls: touch input, the game
 * thread through the lifecycle, the back key, exit and links.
 */
@RunWith( RobolectricTestRunner.class )
public class ActivityJobsTest extends StartedGameTest
{
	private void touch( int aAction, int aX, int aY )
	{
		// The arguments are downTime, eventTime, action, x, y and metaState; the event goes
		// through the Activity's own dispatch, as a system touch would.
		mApp.dispatchTouchEvent( MotionEvent.obtain( 0, 0, aAction, aX, aY, 0 ) );
	}

	private static int nativeCalls( String aName )
	{
		int count = 0;
		// Matching the name plus "(" keeps a longer name that shares the prefix from being
		// counted.
		for( String message : ApplicationTest.logged( "libnative" ) )
			if( message.startsWith( aName + "(" ) )
				count++;
		return count;
	}

	private static List<Object> fields( InputBuffer aBuffer )
	{
		// Down, motion and up, each as a flag, x and y, so one list comparison checks the whole
		// buffer.
		return Arrays.asList( aBuffer.mDown, aBuffer.mDownX, aBuffer.mDownY, aBuffer.mMotion, aBuffer.mMotionX,
			aBuffer.mMotionY, aBuffer.mUp, aBuffer.mUpX, aBuffer.mUpY );
	}

	@Test
	public void touchesAreBufferedUntilTheGameThreadDrainsThem()
	{
		// Paused, the game thread drains nothing, so the buffer is read here as it would.
		mController.pause();
		touch( MotionEvent.ACTION_DOWN, 10, 20 );
		touch( MotionEvent.ACTION_MOVE, 30, 40 );
		// Pointer index 1 is carried in the action's upper bits; the expected motion of 50,60
		// shows that this later move replaces 30,40.
		touch( MotionEvent.ACTION_MOVE | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 50, 60 );
		touch( MotionEvent.ACTION_UP, 70, 80 );
		// The cancel at 90,99 leaves no trace: the expected up position stays 70,80.
		touch( MotionEvent.ACTION_CANCEL, 90, 99 );
		InputBuffer buffer = new InputBuffer();
		mApp.mInputManager.getBufferedInput( buffer );
		assertEquals( Arrays.asList( true, 10, 20, true, 50, 60, true, 70, 80 ), fields( buffer ) );

		// A read clears what it returned, so the second read gives all false and zero.
		mApp.mInputManager.getBufferedInput( buffer );
		assertEquals( Arrays.asList( false, 0, 0, false, 0, 0, false, 0, 0 ), fields( buffer ) );
		// Resumes so that endGame can run pause, stop and destroy from the resumed state.
		mController.resume();
	}

	@Test
	public void theGameThreadPausesResumesAndEndsWithTheActivity() throws InterruptedException
	{
		// Asleep between steps, the thread is inside its loop, where a pause waits for it.
		Thread thread = ApplicationTest.gameThread();
		ApplicationTest.waitFor( () -> thread.getState() == Thread.State.TIMED_WAITING );
		mController.pause();
		// When pause returns, the thread is blocked in WAITING and exactly one nativeGamePause has
		// been logged.
		assertEquals( Thread.State.WAITING, thread.getState() );
		assertEquals( 1, nativeCalls( "nativeGamePause" ) );

		mController.resume();
		// The resume is logged from the game thread, so it is polled for rather than read at once.
		ApplicationTest.waitFor( () -> nativeCalls( "nativeGameResume" ) == 1 );
		assertNotEquals( Thread.State.WAITING, thread.getState() );

		// By the time destroy returns, the thread has ended, with no second resume logged and a
		// single shutdown.
		mController.pause().stop().destroy();
		assertFalse( thread.isAlive() );
		assertEquals( 1, nativeCalls( "nativeGameResume" ) );
		assertEquals( 1, nativeCalls( "nativeGameShutdown" ) );
	}

	@Test
	public void backIsConsumedUntilItIsAllowed()
	{
		// With back disallowed, the down event is consumed (dispatch returns true) and the up
		// event doesn't finish the Activity.
		Application.allowBackButton( false );
		assertTrue( mApp.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
		mApp.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		assertFalse( mApp.isFinishing() );

		Application.allowBackButton( true );
		mApp.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		mApp.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		assertTrue( mApp.isFinishing() );
		// The flag is static, so it is set back to false for later tests in the same process.
		Application.allowBackButton( false );
	}

	@Test
	public void linksOpenTheirAddressesAndExitFinishes()
	{
		// Each call starts one ACTION_VIEW activity.
		Application.linkToTwitter();
		Application.linkToFacebook();
		Application.linkToGPlus();
		Application.linkToApp();
		Application.linkToDirectCrossPromo();
		// Read back from the latest started.
		List<String> expected = Arrays.asList( "market://details?id=com.telvavan.tabletennis&referrer=utm_source%3Dvtt3d%26utm_content%3Denhanced",
			"market://details?id=com.telvavan.vtt3dfree",
			"https://plus.google.com/000000000000000000000",
			"http://www.facebook.com/pages/Example-Studio/000000000000000",
			"http://www.twitter.com/examplestudio" );
		// The first address popped is linkToDirectCrossPromo's and the last is linkToTwitter's.
		for( String address : expected )
		{
			Intent intent = shadowOf( mApp ).getNextStartedActivity();
			assertEquals( Intent.ACTION_VIEW, intent.getAction() );
			assertEquals( address, intent.getDataString() );
		}

		Application.exitApplication();
		assertTrue( mApp.isFinishing() );
	}
}
