package com.telvavan.vtt3dfree;

public class GameManager
{
	private GameThread mThread;
	
	public GameManager( InputManager aInputManager, boolean aHighPerformance )
	{
	    mThread = new GameThread( aInputManager, aHighPerformance );
	}
	
	/**
	 * Thread state 3 ends the loop; join is retried until it completes, so interrupts cannot leave
	 * the thread running.
	 */
	public void destroyThread()
	{
		boolean retry = true;
	    mThread.setThreadState( 3 ); // terminate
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
	    // State codes: 1 resume, 2 pause, 3 terminate.
	    mThread.setThreadState( 1 ); // resume
    }

    public void onPause()
    {    
    	mThread.setThreadState( 2 ); // pause
    }
    
    public void onDestroy()
    {
    	destroyThread();
    }
}
