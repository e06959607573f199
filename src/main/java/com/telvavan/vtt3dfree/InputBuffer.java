/*
 * Holds one interval's touch input: the last move, down and up positions, each with a flag telling
 * whether that event happened. Reset restores the constructor's all-zero, all-false state, and
 * copy duplicates every field so InputManager can hand a snapshot to the game thread.
 */
package com.telvavan.vtt3dfree;

public class InputBuffer
{
	public int mMotionY;
	public int mMotionX;
	public int mDownX;
	public int mDownY;
	public int mUpX;
	public int mUpY;
	/**
	 * The flags are what mark an event; coordinates stay 0 when nothing happened, so a 0
	 * coordinate alone does not mean no touch.
	 */
	public boolean mMotion;
	public boolean mDown;
	public boolean mUp;
	
	
	public InputBuffer()
	{
		mMotionY = 0;
		mMotionX = 0;
		mDownX = 0;
		mDownY = 0;
		mUpX = 0;
		mUpY = 0;
		mMotion = false;
		mDown = false;
		mUp = false;
	}
	
	public void Reset()
	{
		mMotionY = 0;
		mMotionX = 0;
		mDownX = 0;
		mDownY = 0;
		mUpX = 0;
		mUpY = 0;
		mMotion = false;
		mDown = false;
		mUp = false;
	}

	public static void copy(InputBuffer aDest, InputBuffer aSource)
	{
		aDest.mMotionX = aSource.mMotionX;
		aDest.mMotionY = aSource.mMotionY;
		aDest.mDownX = aSource.mDownX;
		aDest.mDownY = aSource.mDownY;
		aDest.mUpX = aSource.mUpX;
		aDest.mUpY = aSource.mUpY;
		aDest.mMotion = aSource.mMotion;
		aDest.mDown = aSource.mDown;
		aDest.mUp = aSource.mUp;
	}
	

}
