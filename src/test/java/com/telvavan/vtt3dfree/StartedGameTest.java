package com.telvavan.vtt3dfree;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does before each test, and ends it after unless the test did.
 */
public abstract class StartedGameTest
{
	protected ActivityController<Application> mController;
	protected Application mApp;

	@Before
	public void startGame()
	{
		mController = Robolectric.buildActivity( Application.class ).setup();
		mApp = mController.get();
	}

	@After
	public void endGame()
	{
		// A test that already destroyed the activity is not taken down again.
		if( !mApp.isDestroyed() )
			mController.pause().stop().destroy();
	}
}
