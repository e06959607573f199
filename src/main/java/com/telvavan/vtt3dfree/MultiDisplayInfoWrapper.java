/*
 * Reports how many displays exist and each one's size, offset and metrics. On construction it
 * tries to load a multi-display class by reflection from a fixed framework jar. If the class and
 * all eight methods are found, every query is forwarded to that class's singleton. Otherwise it
 * acts as a single-display system: getCount returns 1, index 0 maps to the default display with a
 * zero offset, and any other index throws IndexOutOfBoundsException. getInstance builds one shared
 * wrapper from the first Context it receives.
 */
package com.telvavan.vtt3dfree;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiDisplayInfoWrapper
{
	/**
	 * Created lazily by getInstance; later calls reuse it and ignore their Context argument, so
	 * the first Context fixes the mode for as long as the class stays loaded.
	 */
	private static MultiDisplayInfoWrapper sMultiDisplayInfo;
	private final Display mDefaultDisplay;
	
	/**
	 * The reflected class's singleton, fetched in the constructor; it stays null when reflection
	 * is off.
	 */
	private Object mImpl = null;
	
	private Method mMethodGetInstance = null;
	private Method mMethodGetCount    = null;
	private Method mMethodGetWidth    = null;
	private Method mMethodGetHeight   = null;
	private Method mMethodGetOffsetX  = null;
	private Method mMethodGetOffsetY  = null;
	private Method mMethodGetOffset   = null;
	private Method mMethodGetMetrics  = null;
	
	/**
	 * Fixed at construction: true only if initReflection found the class and every method.
	 */
	private final boolean mCallReflection;
	
	private MultiDisplayInfoWrapper(Context context)
	{
		mCallReflection = initReflection(context);
		if (mCallReflection)
		{
	        try {
		        // The receiver is null because getInstance is static on the reflected class.
		        mImpl = mMethodGetInstance.invoke(null);
			}
	        catch (IllegalArgumentException e)
	        {
	        	// Reflection failures are rethrown as unchecked exceptions, and the wrapping
	        	// RuntimeException carries only a message, not the cause; every query below
	        	// repeats this pattern.
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The default display is fetched in both modes, and getRotation uses it even when
		// reflection is active.
		mDefaultDisplay = wm.getDefaultDisplay();
	}
	
	static public MultiDisplayInfoWrapper getInstance(Context context)
	{
		if (sMultiDisplayInfo == null)
		{
			sMultiDisplayInfo = new MultiDisplayInfoWrapper(context);
		}
		return sMultiDisplayInfo;
	}
	
	public Display getDefaultDisplay()
	{
		return mDefaultDisplay;
	}
	
	public int getCount()
	{
		if (!mCallReflection)
		{
			// Fallback mode has exactly one display, the default one.
			return 1;
		}
		
		int ret = 0;
        try
        {
        	// invoke returns an Object, which is cast to Integer and unboxed.
        	ret = (Integer) mMethodGetCount.invoke(mImpl);
		}
        catch (IllegalArgumentException e)
        {
        	throw e;
        }
        catch (IllegalAccessException e)
        {
        	throw new RuntimeException("failed to invoke method.");
        }
        catch (InvocationTargetException e)
        {
        	throw new RuntimeException("failed to invoke method.");
        }
		
		return ret;
	}
	
	public int getRotation()
	{
		return mDefaultDisplay.getRotation(); 
	}

	public int getWidth(int index)
	{
		int ret = 0;
		if (!mCallReflection)
		{
			if (index == 0)
			{
	        	ret = mDefaultDisplay.getWidth();
			}
			else
			{
				// Only index 0 exists in fallback mode, so for example getWidth(1) throws here.
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	ret = (Integer) mMethodGetWidth.invoke(mImpl, index);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		
		return ret;
	}
	
	public int getHeight(int index)
	{
		int ret = 0;
		if (!mCallReflection)
		{
			if (index == 0)
			{
	        	ret = mDefaultDisplay.getHeight();
			}
			else
			{
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	ret = (Integer) mMethodGetHeight.invoke(mImpl, index);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		
		return ret;
	}
	
	public int getOffsetX(int index)
	{
		int ret = 0;
		if (!mCallReflection)
		{
			// Index 0 leaves ret at 0, placing the single display at the origin.
			if (index == 0)
			{
			}
			else
			{
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	ret = (Integer) mMethodGetOffsetX.invoke(mImpl, index);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		return ret;
	}
	
	public int getOffsetY(int index)
	{
		int ret = 0;
		if (!mCallReflection)
		{
			if (index == 0)
			{
			}
			else
			{
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	ret = (Integer) mMethodGetOffsetY.invoke(mImpl, index);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		return ret;
	}
	
	public Point getOffset(int index)
	{
		Point ret = null;
		if (!mCallReflection)
		{
			if (index == 0)
			{
				// A new Point is created on each call.
				ret = new Point(0, 0);
			}
			else
			{
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	ret = (Point) mMethodGetOffset.invoke(mImpl, index);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
		return ret;
	}
	
	public void getMetrics(int index, DisplayMetrics outMetrics)
	{
		if (!mCallReflection)
		{
			if (index == 0)
			{
				// Fills outMetrics in place in both modes; nothing is returned.
				mDefaultDisplay.getMetrics(outMetrics);
			}
			else
			{
				throw new IndexOutOfBoundsException("Display " + index + " is not exist.");
			}
		}
		else
		{
	        try
	        {
	        	mMethodGetMetrics.invoke(mImpl, index, outMetrics);
			}
	        catch (IllegalArgumentException e)
	        {
	        	throw e;
	        }
	        catch (IllegalAccessException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
	        catch (InvocationTargetException e)
	        {
	        	throw new RuntimeException("failed to invoke method.");
	        }
		}
	}
	
	private boolean initReflection(Context context)
	{
        // Classes are looked up through a loader over that jar, which first delegates to the app's
        // own class loader.
        ClassLoader loader = new PathClassLoader(
        		"/system/framework/com.sony.nfx.largescreen.jar", null, context.getClassLoader());

        try
        {
            Class<?> clazz = loader.loadClass("com.sony.nfx.largescreen.util.MultiDisplayInfo");
            
            // Null parameter types select the no-argument methods.
            mMethodGetInstance = clazz.getMethod("getInstance", (Class<?>[]) null);
            mMethodGetCount    = clazz.getMethod("getCount", (Class<?>[]) null);
            mMethodGetWidth    = clazz.getMethod("getWidth", int.class);
            mMethodGetHeight   = clazz.getMethod("getHeight", int.class);
            mMethodGetOffsetX  = clazz.getMethod("getOffsetX", int.class);
            mMethodGetOffsetY  = clazz.getMethod("getOffsetY", int.class);
            mMethodGetOffset   = clazz.getMethod("getOffset", int.class);
            mMethodGetMetrics  = clazz.getMethod("getMetrics", int.class, DisplayMetrics.class);
            // Reached only when all eight lookups succeeded.
            return true;
		}
        catch (ClassNotFoundException e)
        {
        }
        catch (SecurityException e)
        {
        	throw e;
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        	throw e;
        }
       
        // A missing class or method ends here and selects fallback mode, while SecurityException
        // and IllegalArgumentException propagate out of the constructor instead.
        return false;
	}
	
}
