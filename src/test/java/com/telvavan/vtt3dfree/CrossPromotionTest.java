/*
 * Serves a promo list and image from a JDK HttpServer on a free loopback port, points the
 * crosspromo.url property at it, and records every requested path and every listener report. Tests
 * write a list with serveList, run Application.crossPromoSync to completion with sync, then check
 * the stored extras, request counts, dialogs and reports. sync joins the sync thread and then
 * idles the main looper, where the reports are posted. startSync stops before that second step, so
 * a test can change the listener first. Sleeps of 1.1 seconds let timings of 1 in the list run
 * out.
 */
package com.telvavan.vtt3dfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.telvavan.crosspromo.CrossPromotionUtil;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cross-promotion through Application's static calls, as the engine makes them, against a list
 * and image served from a loopback server of the test's own.
 */
@RunWith( RobolectricTestRunner.class )
public class CrossPromotionTest extends StartedGameTest
{
	private HttpServer mServer;
	private String mBase;
	/**
	 * Keyed by request path; the map is concurrent because the server's thread reads it while the
	 * tests write it.
	 */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
	/**
	 * Synchronized because the server's thread appends while the test thread counts.
	 */
	private final List<String> mRequests = Collections.synchronizedList( new ArrayList<>() );
	/**
	 * Filled by listener callbacks that run on the main looper, which the tests drive from their
	 * own thread.
	 */
	private final List<String> mReports = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		mServer = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		mServer.createContext( "/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			mRequests.add( path );
			byte[] body = mFiles.get( path );
			// A length of -1 sends a 404 with no body; a 200 sends exactly the stored bytes.
			exchange.sendResponseHeaders( body == null ? 404 : 200, body == null ? -1 : body.length );
			if( body != null )
				exchange.getResponseBody().write( body );
			exchange.close();
		} );
		mServer.start();
		// Built after start from the port that was actually bound.
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// ApplicationTest also reads this property, so tearDown must clear it.
		System.setProperty( "crosspromo.url", mBase + "/promo.json" );
		mFiles.put( "/promo.png", Files.readAllBytes( Paths.get( "stubs/promo/promo.png" ) ) );

		// Stores a failure as its message and a click as "status id", for example "true 3".
		CrossPromotionUtil.registerListener( new CrossPromotionUtil.CrossPromotionListener()
		{
			public void onSyncFailure( String aMessage )
			{
				mReports.add( aMessage );
			}

			public void onClick( boolean aStatus, int aPromoId )
			{
				mReports.add( aStatus + " " + aPromoId );
			}
		} );
	}

	@After
	public void tearDown()
	{
		CrossPromotionUtil.registerListener( null );
		// Clearing the property keeps later tests, ApplicationTest among them, from syncing with a
		// stopped server.
		System.clearProperty( "crosspromo.url" );
		mServer.stop( 0 );
	}

	/** Syncs as the engine does and waits for the sync thread; the reports it posts wait. */
	static void startSync() throws InterruptedException
	{
		Application.crossPromoSync();
		// Finds sync threads by their class name and joins each one; a thread that has already
		// finished returns from join at once.
		for( Thread thread : Thread.getAllStackTraces().keySet() )
			if( thread.getClass().getName().endsWith( "CrossPromotionUtil$SyncThread" ) )
				thread.join();
	}

	/** Syncs as the engine does and waits for the sync thread and the reports it posts. */
	static void sync() throws InterruptedException
	{
		startSync();
		// Runs the reports that the sync thread posted.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private void serveList( String aGameId, int aPromoVersion, int aDisplayCount, int aCheckSecs, int aDisplaySecs )
	{
		// One srcGames entry whose image points at this server's /promo.png, with extras 1, 2 and
		// 3.
		mFiles.put( "/promo.json", String.format( "{\"fileVersion\":\"1\",\"srcGames\":[{\"gameId\":\"%s\",\"promoVersion\":%d,"
			+ "\"displayCount\":%d,\"checkFrequency\":%d,\"displayFrequency\":%d,\"imageurl\":\"%s/promo.png\","
			+ "\"storeurl\":\"market://details?id=promo\",\"extra1\":1,\"extra2\":2,\"extra3\":3}]}",
			aGameId, aPromoVersion, aDisplayCount, aCheckSecs, aDisplaySecs, mBase ).getBytes() );
	}

	private int requests( String aPath )
	{
		return Collections.frequency( mRequests, aPath );
	}

	private static List<View> views( View aView, List<View> aFound )
	{
		// Depth-first, each parent before its children, so the order follows the layout.
		aFound.add( aView );
		if( aView instanceof ViewGroup )
			for( int i = 0; i < ((ViewGroup)aView).getChildCount(); i++ )
				views( ((ViewGroup)aView).getChildAt( i ), aFound );
		return aFound;
	}

	/** The shown dialog's No and Yes buttons, in that order, after its image. */
	private static List<View> promoViews( Dialog aDialog )
	{
		List<View> found = new ArrayList<>();
		for( View view : views( aDialog.getWindow().getDecorView(), new ArrayList<>() ) )
			if( view instanceof ImageView )
				found.add( view );
		return found;
	}

	@Test
	public void syncStoresTheShippedListsExtrasAndFetchesItsImageOncePerCheck() throws Exception
	{
		String sample = new String( Files.readAllBytes( Paths.get( "stubs/promo/promo.json" ) ) );
		mFiles.put( "/promo.json", sample.replace( "http://127.0.0.1:8000", mBase ).getBytes() );

		sync();
		assertEquals( Arrays.asList( 4, 2, 7 ), Arrays.asList( Application.crossPromoGetExtra1(), Application.crossPromoGetExtra2(), Application.crossPromoGetExtra3() ) );
		// The first sync fetches the list and then its image.
		assertEquals( Arrays.asList( "/promo.json", "/promo.png" ), mRequests );

		sync();
		// A sync straight after makes no request at all, not even for the list.
		assertEquals( 2, mRequests.size() );
		assertTrue( mReports.isEmpty() );
	}

	@Test
	public void onlyANewerPromoVersionFetchesTheImageAgain() throws Exception
	{
		serveList( "vtt3dfree", 1, 1, 1, 1 );
		sync();
		// With a check interval of 1, waiting 1.1 seconds lets the next sync fetch the list again;
		// the same promoVersion leaves the image alone.
		Thread.sleep( 1100 );
		sync();
		assertEquals( 2, requests( "/promo.json" ) );
		assertEquals( 1, requests( "/promo.png" ) );

		Thread.sleep( 1100 );
		serveList( "vtt3dfree", 2, 1, 1, 1 );
		// promoVersion 2 is newer than the stored 1, so the image is fetched a second time.
		sync();
		assertEquals( 2, requests( "/promo.png" ) );
	}

	@Test
	public void showOpensTheDialogUntilItsDisplaysAreUsed() throws Exception
	{
		// displayCount 2 allows two displays; a check interval of 3600 keeps sync from running
		// again, and a display interval of 1 allows a display each second.
		serveList( "vtt3dfree", 3, 2, 3600, 1 );
		sync();

		Application.crossPromoShow();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		Application.crossPromoShow();
		// A show while the dialog is already open adds no dialog.
		assertEquals( 1, ShadowDialog.getShownDialogs().size() );
		List<View> promo = promoViews( dialog );
		assertEquals( 480, ((BitmapDrawable)((ImageView)promo.get( 0 )).getDrawable()).getBitmap().getWidth() );
		// Index 2 is Yes: it opens the list's storeurl, closes the dialog and reports "true 3".
		promo.get( 2 ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		Intent store = shadowOf( mApp ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, store.getAction() );
		assertEquals( "market://details?id=promo", store.getDataString() );
		assertFalse( dialog.isShowing() );

		// Too soon after a display, then once more, then never once displayCount are used.
		Application.crossPromoShow();
		assertEquals( 1, ShadowDialog.getShownDialogs().size() );
		Thread.sleep( 1100 );
		Application.crossPromoShow();
		assertEquals( 2, ShadowDialog.getShownDialogs().size() );
		// Index 1 is No, which reports "false 3".
		promoViews( ShadowDialog.getLatestDialog() ).get( 1 ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		Thread.sleep( 1100 );
		Application.crossPromoShow();
		// Both displays are used, so even after the interval no third dialog appears.
		assertEquals( 2, ShadowDialog.getShownDialogs().size() );
		assertEquals( Arrays.asList( "true 3", "false 3" ), mReports );
	}

	private void assertSyncStoresNothing( String aGameId, int aPromoVersion ) throws Exception
	{
		serveList( aGameId, aPromoVersion, 1, 3600, 1 );
		sync();
		// Nothing is stored, so extra1 reads 0 and a single "Error reading JSON" is reported.
		assertEquals( 0, Application.crossPromoGetExtra1() );
		assertEquals( Arrays.asList( "Error reading JSON" ), mReports );
	}

	@Test
	public void aListWithoutThisGameStoresNothing() throws Exception
	{
		assertSyncStoresNothing( "othergame", 1 );
	}

	@Test
	public void aZeroPromoVersionStoresNothing() throws Exception
	{
		assertSyncStoresNothing( "vtt3dfree", 0 );
	}

	@Test
	public void aMissingImageIsReportedAndNothingIsShown() throws Exception
	{
		// Without the image the server answers 404.
		mFiles.remove( "/promo.png" );
		serveList( "vtt3dfree", 1, 1, 3600, 1 );
		sync();
		assertEquals( Arrays.asList( "Error downloading image" ), mReports );
		Application.crossPromoShow();
		// The list synced, but with no image no dialog opens.
		assertTrue( ShadowDialog.getShownDialogs().isEmpty() );
	}

	@Test
	public void aReportStillPostedWhenTheListenerIsUnregisteredIsDropped() throws Exception
	{
		mFiles.remove( "/promo.png" );
		serveList( "vtt3dfree", 1, 1, 3600, 1 );
		startSync();
		// The report is already posted but not yet run; unregistering first means that idling
		// delivers nothing.
		CrossPromotionUtil.registerListener( null );
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( mReports.isEmpty() );
	}
}
