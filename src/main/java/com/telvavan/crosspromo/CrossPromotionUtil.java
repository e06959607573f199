package com.telvavan.crosspromo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.vtt3dfree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromotionUtil {
	
	private static long   DAY_IN_MILLISECONDS       = (1000*60*60*24);	 // 1 Day in ms
	private static long   DEFAULT_CHECK_FREQ        = DAY_IN_MILLISECONDS;
	
	private static String CACHED_IMAGE_FILE           = "clapfootPromoImage";
	private static String PROMO_JSON_URL              = "https://s3.amazonaws.com/crosspromo/clapfootPromo.json";
	
	private static String PROMO_PREF_FILENAME         = "clapfootpromopref";
	private static String PROMO_PREF_TIME_CHECKED     = "timeChecked";             // long
	private static String PROMO_PREF_TIME_DISPLAYED   = "timeDisplayed";           // long
	private static String PROMO_PREF_CURRENT_DISPLAY_COUNT = "currentDisplayCount";// int
	private static String PROMO_PREF_CHECK_FREQ       = "checkFrequency";          // long
	private static String PROMO_PREF_IS_IMAGE_CACHED  = "isImageCached";           // boolean
	private static String PROMO_PREF_VERSION          = "promoVersion";            // int
	private static String PROMO_PREF_DISPLAY_FREQ     = "displayFrequency";        // long
	private static String PROMO_PREF_DISPLAY_COUNT    = "displayCount";            // int
	private static String PROMO_PREF_STORE_URL        = "storeURL";                // String
	private static String PROMO_PREF_EXTRA1           = "extra1";                  // int
	private static String PROMO_PREF_EXTRA2           = "extra2";                  // int
	private static String PROMO_PREF_EXTRA3           = "extra3";                  // int
	
	private static Dialog 				        msCurrentDialog     = null;
	private static CrossPromotionListener 	    msPromoListener     = null;
	private static boolean                      mHttpURLConnectionInitialized = false;
	private static HttpURLConnection            mConnection               = null;
	private static Handler                      msHandler                 = null;
	
    static public interface CrossPromotionListener
    {
        public void onSyncFailure(String message);
        public void onClick(boolean status, int promoId);
    }
	
	public static void sync(Activity aActivity, String aGameId)
    {
		// The call returns at once. The sync result is reported only through the registered
		// listener.
		aActivity.runOnUiThread(new SyncRunnable(aActivity, aGameId));
    }

	
	public static void show(Activity aActivity)
    {
		aActivity.runOnUiThread(new ShowRunnable(aActivity));
    }
	
	
	public static int getExtra1(Activity aActivity)
    {
		SharedPreferences prefs = aActivity.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);
		// Returns 0 until a JSON has been parsed successfully once.
		return prefs.getInt(PROMO_PREF_EXTRA1, 0);
    }

	public static int getExtra2(Activity aActivity)
    {
		SharedPreferences prefs = aActivity.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);
		return prefs.getInt(PROMO_PREF_EXTRA2, 0);
    }

	
	public static int getExtra3(Activity aActivity)
    {
		SharedPreferences prefs = aActivity.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);
		return prefs.getInt(PROMO_PREF_EXTRA3, 0);
    }

	public static void registerListener(CrossPromotionListener aListener) 
	{
		if (aListener != null) {
			// The Handler binds to the calling thread's Looper, so this must be called on a thread
			// that has one, normally the UI thread. Errors and clicks from the sync thread are
			// posted there.
			msHandler = new Handler();
		}
		else {
			msHandler = null;
		}
		
		msPromoListener = aListener;
	}
	
	/*************************************************************
	 * CrossPromotionInfo
	 *   Class holding info about the game promoting our own
	 *************************************************************/
	private static class CrossPromotionInfo {

		private int mPromoVersion;
	    private int mDisplayCount;
	    private long    mCheckFrequency;
	    private long    mDisplayFrequency;
	    private String mImageURL;
	    private String mStoreURL;
	    private int mExtra1;
	    private int mExtra2;
	    private int mExtra3;
	    
		public CrossPromotionInfo(int aPromoVersion, int aDisplayCount, long aCheckFrequencySecs, long aDisplayFrequencySecs, 
						          String aImageURL, String aStoreURL, int aExtra1, int aExtra2, int aExtra3)
	    {
			mDisplayCount    = aDisplayCount;
			mPromoVersion    = aPromoVersion;
			// The multiplication is done in long, so large second values do not overflow as an int
			// product would.
			mCheckFrequency  = aCheckFrequencySecs*1000;    // convert to milliseconds
			mDisplayFrequency  = aDisplayFrequencySecs*1000;    // convert to milliseconds
			mImageURL        = aImageURL;
			mStoreURL        = aStoreURL;
			mExtra1          = aExtra1;
			mExtra2          = aExtra2;
			mExtra3          = aExtra3;
	    }
		
		public int getPromoVersion()
		{
			return mPromoVersion;
		}
		
		public int getDisplayCount()
		{
			return mDisplayCount;
		}

		public long getCheckFrequencyMs()
	    {
	    	return mCheckFrequency;
	    }

		public long getDisplayFrequencyMs()
	    {
	    	return mDisplayFrequency;
	    }
		
		public String getImageURL()
	    {
	    	return mImageURL;
	    }

		public String getStoreURL()
	    {
	    	return mStoreURL;
	    }

		public int getExtra1()
		{
			return mExtra1;
		}
	
		public int getExtra2()
		{
			return mExtra2;
		}

		public int getExtra3()
		{
			return mExtra3;
		}
		
	}
	
	/*************************************************************
	 * SyncRunnable
	 *   Starts the background sync with the json file when a
	 *   data connection is available
	 *************************************************************/
	private static class SyncRunnable implements Runnable {

        private Context mContext;
        private String  mGameId;
        
		public SyncRunnable(Context aContext, String aGameId) {
			mContext = aContext;
			mGameId  = aGameId;
		}
		
		public void run() {
			// Do nothing if there is no data connection
			if (CrossPromotionUtil.isNetworkAvailable(mContext)) {
				SyncThread syncThread = new SyncThread(mContext, mGameId);
				syncThread.start();
			}
		}
	
	}

	/*************************************************************
	 * SyncThread
	 *   Runs in background as sync is typically long
	 *************************************************************/
	private static class SyncThread extends Thread {
        private Context mContext;
        private String  mGameId;
        private static Object syncLock = new Object();		// Thread lock for sync
		
		public SyncThread(Context aContext, String aGameId) {
			mContext = aContext;
			mGameId  = aGameId;
		}
		
		public void run() {
			// First, Get sync thread lock
			synchronized(syncLock)
			{
				
				// See if we're at the check frequency time
				if (shouldCheckForPromo(mContext)) {
					
					// Check on the 'net for a JSON file to read in.
					// If a new version of the promotion image is found,
					// download it. The system property crosspromo.url, read at each sync, points
					// it at another host.
					JSONObject params = DownloadJSON(System.getProperty("crosspromo.url", CrossPromotionUtil.PROMO_JSON_URL));
					if (params != null) {
						
						// Get promo info from the json file
						CrossPromotionInfo promoInfo = getCrossPromotionInfo(params, mGameId);
						if (promoInfo == null) {
							// We can't read the JSON file
							logError("Error reading JSON");
						}
						else {
							
							// Because the check was successful, at this point let's store
							// the new fields (checkfrequency, extra1, etc.).
							storePromoSettings(mContext, promoInfo);

							// See if it's time to download the promo image
							if (shouldDownloadImage(mContext, promoInfo)) {								
								// Only now is the image fetched. The check time was already
								// stamped by shouldCheckForPromo, so a failed download is not
								// retried until the next check period has passed.
								DownloadImage(mContext, promoInfo);
							}
						}
					}
				}
			}
		}
		
	}
	
	
	/*************************************************************
	 *   Helper methods
	 *************************************************************/
	private static void    logError(String aMessage)
	{
		// With no listener registered, errors are dropped silently.
		if ((msPromoListener != null) && (msHandler != null)) {
			// Wrap message in runnable so that it runs on the UI thread.
			msHandler.post(new LogErrorRunnable(aMessage));
		}
	}
	
	private static void    logClick(boolean aYes, int aPromoVersion)
	{
		if ((msPromoListener != null) && (msHandler != null)) {
			// Wrap message in runnable so that it runs on the UI thread.
			msHandler.post(new LogClickRunnable(aYes, aPromoVersion));
		}
	}
		
	/*************************************************************
	 * Open HTTP Connection
	 *************************************************************/
	
    private static InputStream OpenHttpConnection(String urlString) throws IOException
    {
        // This runs once per process. The keep-alive property is global to the JVM.
        if (!mHttpURLConnectionInitialized) {
            // Disable keepAlives for API 7 or lower
            if(Integer.parseInt(Build.VERSION.SDK) < 8){
                System.setProperty("http.keepAlive", "false");
            }

            mHttpURLConnectionInitialized = true;
        }

    	InputStream in = null;
        int response = -1;
                
        URL url = new URL(urlString); 
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))   {
            throw new IOException("Not an HTTP connection");
        }
        
        try{
        	// The connection is kept in a static field so CloseHttpConnection can disconnect it
        	// from a finally block.
        	mConnection = (HttpURLConnection) conn;
            mConnection.setAllowUserInteraction(false);
            // Redirects are followed only within the same protocol by HttpURLConnection.
            mConnection.setInstanceFollowRedirects(true);
            mConnection.setRequestMethod("GET");
            
            mConnection.connect();
            
            response = mConnection.getResponseCode();            
            // Any status other than 200 returns null instead of throwing. Callers must check for
            // null and still call CloseHttpConnection.
            if (response == HttpURLConnection.HTTP_OK) {
            	in = mConnection.getInputStream();                                 
            }
            else {
				Log.d("CrossPromotionUtil", "Error: unexpected HTTP response code: " + response);
            }
        }
        catch (Exception ex)  {
			// Every failure is rethrown as an IOException so callers need only one catch.
			throw new IOException("Error connecting: " + ex.toString()); 
        }
        
        return in;     
    }
    
    private static void    CloseHttpConnection()
    {
    	if (mConnection != null) {
    		mConnection.disconnect();
    		mConnection = null;
    	}
    	
    }
	
	/*************************************************************
	 * Download Image
	 *************************************************************/

	private static void DownloadImage(Context aContext, CrossPromotionInfo aCrossPromoInfo)
    {
		Log.d("CrossPromotionUtil", "Downloading promo image from " + aCrossPromoInfo.getImageURL() + "...");
        
        InputStream in;
        OutputStream outputStream = null;
		try {
			in = OpenHttpConnection(aCrossPromoInfo.getImageURL());
			
			if (in == null) {
				Log.d("CrossPromotionUtil", "...failed to download image");
				logError("Error downloading image");
				return;
			}
	
			// The image is copied to a separate file and renamed over the cached one only once
			// complete, so a failed download leaves the earlier image whole.
			outputStream = aContext.openFileOutput(CrossPromotionUtil.CACHED_IMAGE_FILE + ".part", Context.MODE_PRIVATE);
			
			int bytesRead = -1;
			byte[] buffer = new byte[1024];
			while ((bytesRead = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
							
			in.close();
			outputStream.flush();
			outputStream.close();
			if (!aContext.getFileStreamPath(CrossPromotionUtil.CACHED_IMAGE_FILE + ".part").renameTo(aContext.getFileStreamPath(CrossPromotionUtil.CACHED_IMAGE_FILE)))
				throw new IOException("Cannot replace the cached image");

			//  Since the image has completed downloading, now save all of the key fields
			//  to the private preferences.
			SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

			// These fields are written only after the whole file has been copied. If the download
			// fails partway, the old version number stays, so the next sync tries again, and
			// shouldDisplayImage keeps using the previous settings.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PROMO_PREF_IS_IMAGE_CACHED, true);
			// Storing the version here is what stops shouldDownloadImage from fetching the same
			// image again. It only refetches when the JSON carries a strictly higher promoVersion.
			editor.putInt(PROMO_PREF_VERSION,       aCrossPromoInfo.getPromoVersion());
			editor.putLong(PROMO_PREF_DISPLAY_FREQ, aCrossPromoInfo.getDisplayFrequencyMs());
			editor.putInt(PROMO_PREF_DISPLAY_COUNT, aCrossPromoInfo.getDisplayCount());
			editor.putString(PROMO_PREF_STORE_URL,  aCrossPromoInfo.getStoreURL());
			// A new image starts with a fresh display budget. With the last display time set to 0,
			// the first show is allowed at once, because the elapsed time equals the current epoch
			// time.
			editor.putInt(PROMO_PREF_CURRENT_DISPLAY_COUNT, 0);    // reset the count
			editor.putLong(PROMO_PREF_TIME_DISPLAYED, 0);          // reset this time
			Log.d("CrossPromotionUtil", "...Image download complete");

			// Commit the changed preferences
			editor.commit();
		} catch (IOException e) {
			Log.d("CrossPromotionUtil", "...failed to download image");
			logError("Error downloading image");
			e.printStackTrace();
		}
		finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
			CloseHttpConnection();
		}
    	
    }
	
	/*************************************************************
	 * Download JSON
	 *************************************************************/

    private static JSONObject DownloadJSON(String aUrl)
    {
    	JSONObject ret = null;

        InputStream in = null;
        try {
			in = OpenHttpConnection(aUrl);
	        if (in == null) {
	        	return null;
	        }
	        
	        final BufferedReader br = new BufferedReader(new InputStreamReader(in));

	        String line;
	        StringBuilder sb = new StringBuilder();
	        while ((line = br.readLine()) != null){
	            sb.append(line + "\n");
	        }  
	        
	        // The whole body is read into memory before parsing. A non-JSON body throws here and
	        // is reported through logError as a download error, and null is returned.
	        ret = new JSONObject(sb.toString());
	        br.close();

	        in.close();
        }
        catch (Exception e1) {
        	logError("Error downloading JSON (" + e1.toString() + ")");
			e1.printStackTrace();		
        }
        finally {
        	CloseHttpConnection();
        }
        
        return ret;    
    }
    
	/*************************************************************
	 * Get Bitmap
	 *************************************************************/
	
	private static Bitmap getCrossPromotionBitmap(Context aContext) {
		Bitmap ret = null;

		try {
			InputStream is = aContext.openFileInput(CrossPromotionUtil.CACHED_IMAGE_FILE);
			// openFileInput throws if the file is missing rather than returning null. That case
			// ends up in the catch block and returns null.
			if(is == null) {
				return null;
			}
		
			// decodeStream returns null for data that is not an image. The caller then skips
			// showing the dialog.
			ret = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (ret == null) {
			Log.d("CrossPromotionUtil", "Error: failed to create bitmap from cached image file");
		}

		return ret;
	}
	
    
	/*************************************************************
	 * Parse JSON
	 *   Returns null if problem reading JSON data
	 *************************************************************/

	private static CrossPromotionInfo getCrossPromotionInfo(JSONObject aPromoJSON, String aGameId) 
    {
		CrossPromotionInfo ret = null;
		
		Log.d("CrossPromotionUtil", "Reading JSON stream for game: " + aGameId);
		
		// Make sure that a file version is present
		String fileVersion = null;
		try {
			fileVersion = aPromoJSON.getString("fileVersion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileVersion == null) {
			Log.d("CrossPromotionUtil", "Error: failed to read 'fileVersion' from JSON");
		}
		else {
			Log.d("CrossPromotionUtil", "    fileVersion: " + fileVersion);
			
			// Scan promotion info from JSON
			JSONObject sourceGame;
			JSONArray allGames = null;
			try {
				allGames = aPromoJSON.getJSONArray("srcGames");
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			if (allGames == null) {
				Log.d("CrossPromotionUtil", "Error: failed to read 'srcGames' from JSON");
			}
			else {
			// Determine which promo is for "this" game
				for (int index = 0; index < allGames.length(); index++) {
					try {
						sourceGame = allGames.getJSONObject(index);
						
						// Test if line is for our game
						String gameId = sourceGame.getString("gameId");
						if(gameId.equals(aGameId)) {
							
							// Get version of the promotional image. We should
							// only download the promo if it's different than before
							int promoVersion = sourceGame.getInt("promoVersion");
							if (promoVersion <= 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'promoVersion' value");
								// An invalid value aborts the whole search, not just this entry.
								// Any earlier match already held in ret is still returned.
								break;
							}
							Log.d("CrossPromotionUtil", "    Promo version: " + promoVersion);
							
							// Get the # of times the promotion can be displayed.
							// If the value is zero, then do not run the promotion.
							int displayCount = sourceGame.getInt("displayCount");
							if (displayCount < 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'displayCount' value");
								break;
							}
							Log.d("CrossPromotionUtil", "    Display Count: " + displayCount);
							
							// Get how often the promotion should be checked for updates
							long checkFreq = sourceGame.getLong("checkFrequency");
							if (checkFreq <= 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'checkFreq' value");
								break;		// note we abort the 'for' loop
							}
							Log.d("CrossPromotionUtil", "    Check Frequency: " + checkFreq);
							
							// Get the minimum time before the promo is allowed to appear again
							long displayFreq = sourceGame.getLong("displayFrequency");
							if (displayFreq <= 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'displayFrequency' value");
								break;		// note we abort the 'for' loop
							}
							Log.d("CrossPromotionUtil", "    Display Frequency: " + displayFreq);
							
							// Get the URL of the promo image
							String imageURL = sourceGame.getString("imageurl");
							if (imageURL == null) {
								Log.d("CrossPromotionUtil", "Error: 'imageurl' not found in JSON");
								break;
							}
							Log.d("CrossPromotionUtil", "    Image URL: " + imageURL);
						
							// Get the store URL of the promo image
							String storeURL = sourceGame.getString("storeurl");
							if (storeURL == null) {
								Log.d("CrossPromotionUtil", "Error: 'storeurl' not found in JSON");
								break;
							}
							Log.d("CrossPromotionUtil", "    Store URL: " + storeURL);
							
							// Read in the extra1,extra2,extra3 settings							
							int extra1 = sourceGame.getInt("extra1");
							// Negative extras are only logged. They are still stored and returned
							// by getExtra1/2/3.
							if (extra1 < 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'extra1' value");
							}
							Log.d("CrossPromotionUtil", "    Extra1: " + extra1);
							
							int extra2 = sourceGame.getInt("extra2");
							if (extra2 < 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'extra2' value");
							}
							Log.d("CrossPromotionUtil", "    Extra2: " + extra2);
							
							int extra3 = sourceGame.getInt("extra3");
							if (extra3 < 0) {
								Log.d("CrossPromotionUtil", "Error: invalid 'extra3' value");
							}
							Log.d("CrossPromotionUtil", "    Extra3: " + extra3);
							
							ret = new CrossPromotionInfo(promoVersion, 
									                     displayCount,
									                     checkFreq,
									                     displayFreq,
									                     imageURL,
									                     storeURL,
									                     extra1,
									                     extra2,
									                     extra3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				if (ret == null) {
					Log.d("CrossPromotionUtil", "Error: failed to retrieve promotion info for this game");
				}
			}
		}
    	
		return ret;
    }    
       
	
	
	/*************************************************************
	 * SharedPreferences and display count limitations
	 *************************************************************/
    
	/*
	 * shouldCheckForPromo()
	 *   Returns true if the difference between current time and last time checked is
	 * greater than the specified checkFrequency. By default, the checkFrequency is set to 1 day.
	 */
	private static boolean shouldCheckForPromo(Context aContext) {

		boolean ret = false;
		
		SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		// Read out the check frequency value, if present. If it's not present, then use the default 1 day setting.
		long checkFreq = prefs.getLong(PROMO_PREF_CHECK_FREQ, DEFAULT_CHECK_FREQ);
		
	    long curTime = System.currentTimeMillis();
	    long lastTimeCheckedMs = prefs.getLong(PROMO_PREF_TIME_CHECKED, 0);	 // Default is 0 time elapsed
        
	    long elapsedTime = curTime - lastTimeCheckedMs;
        // The comparison is strict. An elapsed time exactly equal to checkFreq does not trigger a
        // check yet.
        if (elapsedTime > checkFreq) {
    		Log.d("CrossPromotionUtil", "Enough time has passed... promo should be checked (elapsedTime=" + (elapsedTime/1000) + " secs)");

    		// Store current time
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putLong(PROMO_PREF_TIME_CHECKED, curTime);
    		editor.commit();
    		
    		ret = true;
        }
        else {
        	Log.d("CrossPromotionUtil", "Too soon to check for promo (elapsedTime=" + (elapsedTime/1000) + " secs)");
         	ret = false;
        }

        return ret;
	}

	/*
	 * shouldDownloadImage()
	 *   Returns true if the current version of the promotional image differs from
	 * the previous one downloaded.
	 *   Note! - this method does NOT store any new info to the preferences since we only want
	 *           to store the version once the image has been successfully downloaded.
	 */
	private static boolean shouldDownloadImage(Context aContext, CrossPromotionInfo aCrossPromoInfo) {

		boolean ret = false;
		
		SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		// Test if the display count is 0. If it is, we should not attempt to display any promo
		if (aCrossPromoInfo.getDisplayCount() <= 0) {
			Log.d("CrossPromotionUtil", "Display count is 0 so don't download any promo");
		}
		else {

			// See if new image is available
			int lastPromoVersionDownloaded = prefs.getInt(PROMO_PREF_VERSION, 0);
			// Versions are compared numerically. Lowering promoVersion in the JSON never brings
			// back an older image.
			if (lastPromoVersionDownloaded >= aCrossPromoInfo.getPromoVersion()) {
				Log.d("CrossPromotionUtil", "No new version found (current version is " + lastPromoVersionDownloaded + ")");
			}
			else {    		
				ret = true;
			}
		}

		return ret;
	}

	/*
	 * shouldDisplayImage()
	 *   Returns true if an image has been cached, the display count limit has not
	 * been reached and the minimum time between displays has passed.
	 */
	private static boolean shouldDisplayImage(Context aContext) {

		boolean ret = false;
		
		SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		// If the image hasn't been cached then exit
		boolean isImageCached = prefs.getBoolean(PROMO_PREF_IS_IMAGE_CACHED, false);
		if (!isImageCached) {
			Log.d("CrossPromotionUtil", "No image cached.. promo will not be displayed");
			return false;
		}
		
		// Make sure display count maximum is not exceeded
		int curDisplayCount = prefs.getInt(PROMO_PREF_CURRENT_DISPLAY_COUNT, 0);
		// This defaults to 0 until an image has been downloaded, so with no stored count the promo
		// never shows.
		int displayCount = prefs.getInt(PROMO_PREF_DISPLAY_COUNT, 0);
		if (curDisplayCount >= displayCount) {
			Log.d("CrossPromotionUtil", "Display count limit reached (" + curDisplayCount + ").. promo will not be displayed");
			return false;
		}

		
		// Make sure display frequency is not violated
		long lastTimeDisplayedMs = prefs.getLong(PROMO_PREF_TIME_DISPLAYED, 0);
		long displayFrequency = prefs.getLong(PROMO_PREF_DISPLAY_FREQ, 0);
		
	    long curTime = System.currentTimeMillis();
        // If the clock moves backwards, elapsedTime can be negative and the promo is held back.
        long elapsedTime = curTime - lastTimeDisplayedMs;
        // An elapsed time equal to displayFrequency is allowed to show.
        if (elapsedTime < displayFrequency) {
    		Log.d("CrossPromotionUtil", "Not enough time has passed... promo will not be displayed (elapsedTime=" + (elapsedTime/1000) + " secs)");
         	ret = false;
        }
        else {    		
    		ret = true;
        }
		
		
		return ret;
	}
   
	// storePromoSettings()
	//   Stores the check frequency and the extra fields read from the JSON. Fields
	//   related to displaying the image are only stored once the image has been
	//   successfully downloaded.
	private static void storePromoSettings(Context aContext, CrossPromotionInfo aCrossPromoInfo) {
		
		SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PROMO_PREF_CHECK_FREQ,   aCrossPromoInfo.getCheckFrequencyMs());
		editor.putInt(PROMO_PREF_EXTRA1, aCrossPromoInfo.getExtra1());
		editor.putInt(PROMO_PREF_EXTRA2, aCrossPromoInfo.getExtra2());
		editor.putInt(PROMO_PREF_EXTRA3, aCrossPromoInfo.getExtra3());
		editor.commit();
	}
	
	// Store the data about when the dialog was closed and also increment count
	private static void finishDialog(Context aContext) {

		SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		long timeDisplayed = System.currentTimeMillis();
		// Every way of closing the dialog, whether Yes, No, tapping the image or cancelling, goes
		// through here. Each one uses up one display and restarts the display-frequency wait.
		editor.putLong(PROMO_PREF_TIME_DISPLAYED, timeDisplayed);
		int curDisplayCount = prefs.getInt(PROMO_PREF_CURRENT_DISPLAY_COUNT, 0);
		editor.putInt(PROMO_PREF_CURRENT_DISPLAY_COUNT, curDisplayCount + 1);
		editor.commit();

		Log.d("CrossPromotionUtil", "Saving preferences: timeDisplayed=" + timeDisplayed + " curDisplayCount=" + (curDisplayCount + 1));
		
		// Now close dialog
		msCurrentDialog.dismiss();
		msCurrentDialog = null;
	}
	
	/*************************************************************
	 * Dialog Handlers
	 *************************************************************/
	static private void activatePromo(Context aContext)
	{
		final SharedPreferences prefs = aContext.getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);

		String storeURL = prefs.getString(PROMO_PREF_STORE_URL, null);
		// A missing or empty store URL still closes the dialog and counts as a display, but no
		// click is reported.
		if (storeURL != null && storeURL.length() > 0) {
			// Fire download of selected game in browser
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
			aContext.startActivity(i);
			
			// -1 is reported if no version was ever stored.
			logClick(true, prefs.getInt(PROMO_PREF_VERSION, -1));
		}
		
		finishDialog(aContext);
		
	}
	
	static private void createShowDialog(Activity aActivity, Bitmap aBitmap) 
	{		
		Log.d("CrossPromotionUtil", "Showing Promo Image");
		msCurrentDialog = new Dialog(aActivity, android.R.style.Theme_Translucent_NoTitleBar);
		msCurrentDialog.setOwnerActivity(aActivity);
		// The no-title feature must be requested before setContentView.
		msCurrentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		msCurrentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface theDialog) {
				
				// Remove the dialog
				Dialog dialog = (Dialog) theDialog;
				finishDialog(dialog.getContext());

			}
		});
		 
		// Size image at 80% of current screen height
		Display display = aActivity.getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();	
		// The image height is 80% of the display height, for example 1280 px gives 1024 px. The
		// width wraps the bitmap.
		int image_height = (int)(height * 0.8f);
		
		// Create dialog box image. Clicking on the image loads the app store
		ImageView img = new ImageView(aActivity);
		img.setImageBitmap(aBitmap);
		img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, image_height));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activatePromo(v.getContext());
			}
		});

		// Create buttons below the image
		ImageButton buttonYes = new ImageButton(aActivity);
		buttonYes.setBackgroundColor(Color.TRANSPARENT);
		buttonYes.setImageResource(R.drawable.crosspromo_yes);
		buttonYes.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activatePromo(v.getContext());				
			}
		});
		
		ImageButton buttonNo = new ImageButton(aActivity);
		buttonNo.setBackgroundColor(Color.TRANSPARENT);
		buttonNo.setImageResource(R.drawable.crosspromo_no);
		buttonNo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences prefs = v.getContext().getSharedPreferences(PROMO_PREF_FILENAME, Context.MODE_PRIVATE);
				logClick(false, prefs.getInt(PROMO_PREF_VERSION, -1));

				finishDialog(v.getContext());
			}
		});

		// Pack the two buttons into a horizontal layout
		LinearLayout buttonLayout = new LinearLayout(aActivity);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);

		// No is added first, so it sits to the left of Yes.
		buttonLayout.addView(buttonNo);
		buttonLayout.addView(buttonYes);        
		
		// Pack the image and button layout into a single vertical layout
		LinearLayout viewsLayout = new LinearLayout(aActivity);
		viewsLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
		viewsLayout.setGravity(Gravity.CENTER);
		viewsLayout.setOrientation(LinearLayout.VERTICAL);

		viewsLayout.addView(img);
		viewsLayout.addView(buttonLayout);

		// Set the dialog box to use the views container
		msCurrentDialog.setContentView(viewsLayout);
		msCurrentDialog.show();  
	}
	
	
    private static boolean isNetworkAvailable(Context aContext) 
    {
    	ConnectivityManager connMgr = (ConnectivityManager) 
    	        aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

	/*************************************************************
	 * Auxaliary classes
	 *************************************************************/

    private static class LogErrorRunnable implements Runnable {
    	
    	private String mMessage;
    	
    	public LogErrorRunnable(String aMessage)
    	{
    		mMessage = aMessage;
    	}
    	
		public void run() {
			// This runs on the Handler's thread. It reads the listener at run time, which may be
			// later than when the message was posted; if it was unregistered since, the message is
			// dropped.
			if (msPromoListener != null)
				msPromoListener.onSyncFailure(mMessage);
		}
    	
    }

    private static class LogClickRunnable implements Runnable {
    	
    	private boolean mYes;
    	private int mPromoVersion;
    	
    	public LogClickRunnable(boolean aYes, int aPromoVersion)
    	{
    		mYes = aYes;
    		mPromoVersion = aPromoVersion;
    	}
    	
		public void run() {
			if (msPromoListener != null)
				msPromoListener.onClick(mYes, mPromoVersion);
		}
    	
    }
   	
    private static class ShowRunnable implements Runnable {

        private Activity mActivity;
		
		public ShowRunnable(Activity aActivity) {
			mActivity = aActivity;
		}
		
		public void run() {
			
			// See if connectivity is available
			if (isNetworkAvailable(mActivity)) {

				// Only show the promo if it should be displayed yet based on
				// count and time information, and this activity isn't showing it
				// already. The bitmap is null if the cached image can't be read.
				if ((msCurrentDialog == null || msCurrentDialog.getOwnerActivity() != mActivity)
						&& CrossPromotionUtil.shouldDisplayImage(mActivity)) {
					Bitmap bmap = CrossPromotionUtil.getCrossPromotionBitmap(mActivity);
					if (bmap != null) {
						// Create dialog box to display it
						CrossPromotionUtil.createShowDialog(mActivity, bmap);
					}
				}
			}
		}
	}
}
