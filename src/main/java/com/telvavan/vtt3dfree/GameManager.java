/*
 * Owns one GameThread and maps the activity lifecycle onto its state: resume sets it running,
 * pause sets it waiting, and destroy terminates it and waits for it to exit, while start and stop
 * do nothing.
 */
package com.telvavan.vtt3dfree;

public class GameManager
{
	private GameThread mThread;
	
	public GameManager( InputManager aInputManager, boolean aHighPerformance )
	{
	    mThread = new GameThread( aInputManager, aHighPerformance );
	}
	
	/**
	 * THREADSTATE_TERMINATED ends the loop; join is retried until it completes, so interrupts
	 * cannot leave the thread running.
	 */
	public void destroyThread()
	{
		boolean retry = true;
	    mThread.setThreadState( GameThread.THREADSTATE_TERMINATED );
	    while( retry )
	    {
	        try
	        {
	        	mThread.join();
	            retry = false;
	        }
	        catch( InterruptedException e ) { }
	    }
	}
	
	public void onStart()
	{

	}

	public void onStop()
	{
		
	}
	
	public void onResume()
    {
	    mThread.setThreadState( GameThread.THREADSTATE_RUNNING );
    }

    public void onPause()
    {    
    	mThread.setThreadState( GameThread.THREADSTATE_WAITING );
    }
    
    public void onDestroy()
    {
    	// Blocks the caller, the activity's onDestroy, until the game thread has exited.
    	destroyThread();
    }
}
