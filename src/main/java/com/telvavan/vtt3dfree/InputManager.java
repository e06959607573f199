/*
 * Collects touch events into one pending InputBuffer and lets the game thread drain it:
 * onMotionEvent writes and getBufferedInput copies then clears, both under mAccessLock. Between
 * drains only the latest position of each kind survives, so two moves keep just the second, while
 * a down and an up in the same interval both stay flagged.
 */
package com.telvavan.vtt3dfree;

import android.view.MotionEvent;

public class InputManager
{
	private InputBuffer mInputBuffer = new InputBuffer();
	
	private Object mAccessLock = new Object();

	public InputManager()
	{
		
	}

	public void onMotionEvent(MotionEvent event) 
	{
	    // ACTION_MASK strips the pointer index bits; other actions, such as cancel, are ignored.
	    switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
	    	case MotionEvent.ACTION_MOVE:
	    		updateMotion(event.getX(), event.getY());
	            break;
	    	case MotionEvent.ACTION_DOWN:
	    		updateDown(event.getX(), event.getY());
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		updateUp(event.getX(), event.getY());
	            break;
	    }		
	}
	
	private void updateMotion(float aMotionX, float aMotionY)
	{
		synchronized(mAccessLock)
		{
			// The cast truncates, so an x of 12.7 is stored as 12.
			mInputBuffer.mMotionX = (int)aMotionX;
			mInputBuffer.mMotionY = (int)aMotionY;
			
			mInputBuffer.mMotion = true;
		}
	}
	
	private void updateDown(float aDownX, float aDownY)
	{
		synchronized(mAccessLock)
		{
			mInputBuffer.mDownX = (int)aDownX;
			mInputBuffer.mDownY = (int)aDownY;
			
			mInputBuffer.mDown = true;
		}
	}
	
	private void updateUp(float aUpX, float aUpY)
	{
		synchronized(mAccessLock)
		{
			mInputBuffer.mUpX = (int)aUpX;
			mInputBuffer.mUpY = (int)aUpY;
			
			mInputBuffer.mUp = true;
		}
	}
	
	public void getBufferedInput(InputBuffer aInputBuffer)
	{
		synchronized(mAccessLock)
		{
			// Copy and reset happen under one lock, so no event can land between them and be lost.
			InputBuffer.copy(aInputBuffer, mInputBuffer);
			
			mInputBuffer.Reset();
		}
	}
	
}
