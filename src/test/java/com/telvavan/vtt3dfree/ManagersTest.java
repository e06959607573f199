/*
 * Calls the static managers on an Activity started by StartedGameTest, as the engine would, and
 * checks the results through Robolectric shadows: the sound pool and vibrator, asset lookup and
 * reads, storage paths, and the AdDriver banner and interstitial. The ad test ends the Activity
 * itself, so the base class's teardown skips it.
 */
package com.telvavan.vtt3dfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The managers that the Activity sets up and the engine calls: sound, assets, storage and ads.
 */
@RunWith( RobolectricTestRunner.class )
public class ManagersTest extends StartedGameTest
{
	@Test
	public void soundPlaysItsPooledSoundAndVibrates()
	{
		// Sound 4 plays R.raw.boo, not button_click.
		SoundManager.play( 4, 0.5f, 1.0f );
		assertTrue( shadowOf( SoundManager.mSoundPool ).wasResourcePlayed( R.raw.boo ) );
		assertFalse( shadowOf( SoundManager.mSoundPool ).wasResourcePlayed( R.raw.button_click ) );

		SoundManager.vibrate( 150 );
		// The vibrator shadow records the duration passed, here 150 milliseconds.
		assertEquals( 150, shadowOf( (Vibrator)mApp.getSystemService( Context.VIBRATOR_SERVICE ) ).getMilliseconds() );
	}

	@Test
	public void assetsAreFoundByTypeAndIndexAndRead() throws Exception
	{
		// Only png index 0 exists; a missing index or the unknown type 99 gives false rather than
		// an exception.
		assertTrue( AssetFileManager.assetFileExists( AssetFileManager.ASSET_TYPE_PNG, 0 ) );
		assertFalse( AssetFileManager.assetFileExists( AssetFileManager.ASSET_TYPE_PNG, 1 ) );
		assertFalse( AssetFileManager.assetFileExists( 99, 0 ) );

		byte[] expected;
		try( InputStream in = mApp.getAssets().open( "png/asset_0.png" ) )
		{
			expected = in.readAllBytes();
		}
		AssetFile file = AssetFileManager.getAssetFile( AssetFileManager.ASSET_TYPE_PNG, 0 );
		assertEquals( expected.length, file.numBytes );
		byte[] read = new byte[ file.numBytes ];
		// Flip sets the limit to the current position and rewinds to 0, so the bytes are read from
		// the start.
		file.bytebuffer.flip();
		file.bytebuffer.get( read );
		assertArrayEquals( expected, read );
		// A missing asset still returns an AssetFile, with a null bytebuffer.
		assertNull( AssetFileManager.getAssetFile( AssetFileManager.ASSET_TYPE_PNG, 1 ).bytebuffer );
	}

	@Test
	public void storagePathsAndReadiness()
	{
		assertEquals( mApp.getFilesDir().getAbsolutePath(), FileManager.getInternalStoragePath() );
		assertEquals( Environment.getExternalStorageDirectory().getAbsolutePath(), FileManager.getExternalStoragePath() );
		// Only MEDIA_MOUNTED counts as ready; MEDIA_MOUNTED_READ_ONLY does not.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		assertTrue( FileManager.isExternalStorageReady() );
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED_READ_ONLY );
		assertFalse( FileManager.isExternalStorageReady() );
	}

	@Test
	public void adsShowAndHideTheBannerAndReloadTheInterstitial()
	{
		// The banner is added to the FrameLayout that holds the GL surface view.
		FrameLayout parent = (FrameLayout)mApp.findViewById( R.id.glsurfaceview ).getParent();
		assertNull( mApp.findViewById( R.id.adView ) );
		AdDriver.showBanner();
		AdDriver.showBanner();
		View banner = mApp.findViewById( R.id.adView );
		assertEquals( parent, banner.getParent() );
		// Showing twice adds the banner once: the parent holds the surface and the banner.
		assertEquals( 2, parent.getChildCount() );
		AdDriver.hideBanner();
		AdDriver.hideBanner();
		assertNull( banner.getParent() );
		// A second hide changes nothing, leaving only the surface.
		assertEquals( 1, parent.getChildCount() );

		ShadowLog.clear();
		AdDriver.showInterstitial();
		// The stub's show reports onAdClosed at once, and a new load then logs Loaded.
		assertEquals( Arrays.asList( "Interstitial: Closed", "Interstitial: Loaded" ), ApplicationTest.logged( "AdDriver" ) );

		mController.pause().stop().destroy();
		ShadowLog.clear();
		AdDriver.showBanner();
		AdDriver.showInterstitial();
		assertNull( banner.getParent() );
		// After destroy, showing either ad neither adds the banner back nor logs anything.
		assertTrue( ApplicationTest.logged( "AdDriver" ).isEmpty() );
	}
}
