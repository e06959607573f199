/*
 * Static holder for sound effects, music players and the vibrator. Effects live in a SoundPool
 * that onResume builds and onPause tears down, so play must only be called between those two. init
 * prepares looping music players and fetches the vibrator that vibrate needs.
 */
package com.telvavan.vtt3dfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class SoundManager 
{
	public static SoundPool mSoundPool;
	public static Context mContext;
	private static Vibrator mVibrator;
	public static int[] mRes =
	{
		R.raw.ball_paddle,
		R.raw.ball_table,
		R.raw.small_applause,
		R.raw.big_applause,
		R.raw.boo,
		R.raw.button_click,
	};
	
	public static int[] mMusicRes =
	{
	};

	/**
	 * Filled by onResume; index i pairs with mRes[i], so play(5, ...) plays the sixth and last
	 * entry.
	 */
	public static int[] mIDs = new int[mRes.length];
	
	public static MediaPlayer[] mMusicPlayer = new MediaPlayer[mMusicRes.length];
	
	public static void init(Context aContext)
	{
		//Initialize Music
		for (int i = 0; i < mMusicPlayer.length; i++)
		{
			// mMusicRes is empty, so mMusicPlayer has length 0 and this loop creates no players.
			mMusicPlayer[i] = MediaPlayer.create(aContext, mMusicRes[i]);
			mMusicPlayer[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMusicPlayer[i].setLooping(true);
		}
	
		//Initialize Vibrator
		mVibrator = (Vibrator) aContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void shutdown()
	{
		mContext = null;
	}
	
	public static void onPause(Context aContext)
	{
		for (int i = 0; i < mRes.length; i++)
		{
			// Each sample is unloaded before the pool is released and set to null.
			mSoundPool.unload(mIDs[i]);
		}
		
		mSoundPool.release();
		mSoundPool = null;
				
		System.gc();
	}
	public static void onResume(Context aContext)
	{
		// At most five sounds play at once.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		for (int i = 0; i < mRes.length; i++)
		{
			mIDs[i] = mSoundPool.load(aContext, mRes[i], 1);
		}
	}

	public static void play(int aPrecachedIndex, float aGain, float aPitch)
	{
		// The same gain goes to left and right, priority is 1, a loop count of 0 plays once, and
		// aPitch is the playback rate.
		mSoundPool.play(mIDs[aPrecachedIndex], aGain, aGain, 1, 0, aPitch);
	}
	
	public static void loadMusic(int aMusicIndex)
	{
		
	}
	
	public static void unloadMusic()
	{
		for (int i = 0; i < mMusicPlayer.length; i++)
		{
			MediaPlayer mediaPlayer = mMusicPlayer[i];
		}
	}

	public static void playMusic(int aMusicIndex, float aGain)
	{
		if (mMusicPlayer[aMusicIndex] != null)
		{
			mMusicPlayer[aMusicIndex].start();
		}
	}

	public static void crossFadeMusic()
	{
		
	}
	
	public static void stopMusic(int aMusicIndex)
	{
		if (mMusicPlayer[aMusicIndex] != null)
		{
			// Rewinding before pausing makes the next playMusic start from the beginning.
			mMusicPlayer[aMusicIndex].seekTo(0);
			mMusicPlayer[aMusicIndex].pause();
		}
	}
	
	public static void vibrate(int aMilliseconds)
	{
		// Needs init to have run first so that mVibrator is set.
		mVibrator.vibrate(aMilliseconds);
	}
	
}
