/*
 * Loads packaged asset files, chosen by type id and index, into one direct ByteBuffer. A type id
 * selects a folder name, and the file is always named asset_ plus the index with the png extension
 * constant. openFd, which works only for assets stored uncompressed, gives the file's offset and
 * length inside the package, and a FileChannel reads from there. init must run before any lookup.
 * Each AssetFile from getAssetFile points at the same shared buffer, so the next load overwrites
 * the previous one's bytes.
 */
package com.telvavan.vtt3dfree;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AssetFileManager
{
	/**
	 * Every asset is read into one shared direct buffer of 4 MiB, grown for a larger asset.
	 */
	private final static int INIT_BUFFER_SIZE = (1024 * 1024 * 4);
	/**
	 * Ids 1 to 7 each map to a folder in getExtStr; any other id gives null, which string
	 * concatenation turns into the folder name "null".
	 */
	static final int ASSET_TYPE_EFF = 1;
	static final int ASSET_TYPE_EMF = 2;
	static final int ASSET_TYPE_PNG = 3;
	static final int ASSET_TYPE_ATI = 4;
	static final int ASSET_TYPE_PVR = 5;
	static final int ASSET_TYPE_ETC = 6;
	static final int ASSET_TYPE_LVL = 7;
	static final String EXTSTR_NO_COMPRESS = "png";
	static final String EXTSTR_EFF = "eff";
	static final String EXTSTR_EMF = "emf";
	static final String EXTSTR_PNG = "png"; 
	static final String EXTSTR_ATI = "ati";
	static final String EXTSTR_PVR = "pvr";
	static final String EXTSTR_ETC = "etc";
	static final String EXTSTR_LVL = "lvl";
	
	private static int mBufferSize;
	private static ByteBuffer mByteBuffer;
	private static Context mContext;
	
	public static void init( Context aContext )
	{
		mContext = aContext;
		mBufferSize = INIT_BUFFER_SIZE;
		mByteBuffer = ByteBuffer.allocateDirect( mBufferSize );
	}
	
	private static String getExtStr( int aAssetTypeId )
	{
		String extStr = null;
		
		switch( aAssetTypeId )
		{
		case ASSET_TYPE_EFF: extStr = EXTSTR_EFF; break;
		case ASSET_TYPE_EMF: extStr = EXTSTR_EMF; break;
		case ASSET_TYPE_PNG: extStr = EXTSTR_PNG; break;
		case ASSET_TYPE_ATI: extStr = EXTSTR_ATI; break;
		case ASSET_TYPE_PVR: extStr = EXTSTR_PVR; break;
		case ASSET_TYPE_LVL: extStr = EXTSTR_LVL; break;
		case ASSET_TYPE_ETC: extStr = EXTSTR_ETC; break;
		}
		
		return extStr;
	}

	/**
	 * openFd throwing IOException is taken as absence; the returned descriptor is closed at once.
	 */
	public static boolean assetFileExists( int aAssetTypeId, int aAssetIndex )
	{
		boolean exists = true;

		String extStr = getExtStr( aAssetTypeId );
		
		try
		{
		    // For example, type 3 with index 12 gives png/asset_12.png.
		    String filename = extStr + "/asset_" + aAssetIndex + "." + EXTSTR_NO_COMPRESS;
		    mContext.getAssets().openFd( filename ).close();
		}
		catch( IOException e )
		{
			exists = false;
		}
		
		return exists;
	}


	public static AssetFile getAssetFile( int aAssetTypeId, int aAssetIndex )
	{
		AssetFile assetFile = null;
		String filename;
		AssetFileDescriptor afd;
		FileInputStream fis;
		FileChannel fchannel;
		long startOffset, length;
		String extStr;
		
		extStr = getExtStr( aAssetTypeId );
		
	    try
	    {
		    filename = extStr + "/asset_" + aAssetIndex + "." + EXTSTR_NO_COMPRESS;
		    // Created before openFd, so on an IOException the caller still gets an AssetFile, with
		    // a null buffer and numBytes 0.
		    assetFile = new AssetFile();
		    afd = mContext.getAssets().openFd( filename );
		    length = afd.getLength();
		    startOffset = afd.getStartOffset();
		    fis = new FileInputStream( afd.getFileDescriptor() );
		    fchannel = fis.getChannel();

		    // An oversized asset is logged and the buffer grown past its length, so it is read whole.
		    if( length >= mBufferSize )
		    {
		    	Log.d( "AssetFileManager", "Error: asset byte buffer size too small (" + mBufferSize + ")" );
		    	// One byte above the length makes the test false for the same size next time: a
		    	// 5,000,000-byte asset gets a 5,000,001-byte buffer, and the buffer never shrinks.
		    	mBufferSize = (int)length + 1;
		    	mByteBuffer = ByteBuffer.allocateDirect( mBufferSize );
		    }

		    ((Buffer)mByteBuffer).clear();
		    // The descriptor refers to the whole package file, so reading starts at the asset's
		    // offset; numBytes, not the buffer position, marks where the asset ends.
		    fchannel.position( startOffset );
		    fchannel.read( mByteBuffer );

		    fchannel.close();
		    fis.close();
		    afd.close();
		    assetFile.numBytes = (int)length;
		    assetFile.bytebuffer = mByteBuffer;
	    }
	    catch( IOException e )
	    {
	    	Log.d( "AssetFileManager", "IOException caught while loading assets " + e.getMessage() );
	    }

	    return assetFile;
	}
}
