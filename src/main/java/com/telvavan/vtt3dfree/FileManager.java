/*
 * Records the absolute paths of the app's internal files directory and the external storage root
 * once in init, and reports whether external storage is mounted; the getters return null before
 * init.
 */
package com.telvavan.vtt3dfree;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager
{
	private static String mIntStoragePath, mExtStoragePath;

	public static void init( Context aContext )
	{
		File path;

        path = aContext.getFilesDir();
		mIntStoragePath = path.getAbsolutePath();

        path = Environment.getExternalStorageDirectory();
		mExtStoragePath = path.getAbsolutePath();
	}

	public static String getInternalStoragePath()
	{
		return mIntStoragePath;
	}

	public static String getExternalStoragePath()
	{
		return mExtStoragePath;
	}
	
	public static boolean isExternalStorageReady()
	{
		String state;

		state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only and every other state give false.
		if( Environment.MEDIA_MOUNTED.equals( state ) )
			return true;
		else
			return false;
	}
}
