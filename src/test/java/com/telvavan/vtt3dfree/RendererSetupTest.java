/*
 * Checks ConfigChooser's choice among EGL configs and the single-display fallback of
 * MultiDisplayInfoWrapper. FakeEgl hands back the same configs for every chooseConfig request and
 * answers attribute queries from each Config's size array, so each case is just an ordered list of
 * configs and the pick expected from it. The display test creates Application under fixed screen
 * qualifiers and reads display 0.
 */
package com.telvavan.vtt3dfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Point;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The EGL config the renderer asks for, and the displays it draws on.
 */
@RunWith( RobolectricTestRunner.class )
public class RendererSetupTest
{
	/** A config with its red, green, blue, alpha, depth and stencil sizes. */
	private static class Config extends EGLConfig
	{
		/**
		 * Red, green, blue, alpha, depth and stencil, in the same order as ATTRIBS.
		 */
		final int[] mSizes;

		Config( int... aSizes )
		{
			mSizes = aSizes;
		}
	}

	/**
	 * An EGL that offers the given configs for every request. A Proxy would initialise EGL10,
	 * whose set-up needs EGL's native library.
	 */
	private static class FakeEgl implements EGL10
	{
		/**
		 * indexOf maps an attribute to its slot in Config's sizes; any other attribute gives -1
		 * and an ArrayIndexOutOfBoundsException.
		 */
		private static final List<Integer> ATTRIBS = Arrays.asList( EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE,
			EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE );
		private final Config[] mConfigs;

		FakeEgl( Config... aConfigs )
		{
			mConfigs = aConfigs;
		}

		public boolean eglChooseConfig( EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num )
		{
			// Ignores the requested attributes and copies every config into the caller's array,
			// which must have room for them.
			System.arraycopy( mConfigs, 0, configs, 0, mConfigs.length );
			num[0] = mConfigs.length;
			return true;
		}

		public boolean eglGetConfigAttrib( EGLDisplay d, EGLConfig config, int attrib, int[] value )
		{
			// The cast requires a Config built by this test.
			value[0] = ((Config)config).mSizes[ ATTRIBS.indexOf( attrib ) ];
			return true;
		}

		public boolean eglCopyBuffers( EGLDisplay d, EGLSurface s, Object p ) { return false; }
		public EGLContext eglCreateContext( EGLDisplay d, EGLConfig c, EGLContext s, int[] a ) { return null; }
		public EGLSurface eglCreatePbufferSurface( EGLDisplay d, EGLConfig c, int[] a ) { return null; }
		public EGLSurface eglCreatePixmapSurface( EGLDisplay d, EGLConfig c, Object p, int[] a ) { return null; }
		public EGLSurface eglCreateWindowSurface( EGLDisplay d, EGLConfig c, Object w, int[] a ) { return null; }
		public boolean eglDestroyContext( EGLDisplay d, EGLContext c ) { return false; }
		public boolean eglDestroySurface( EGLDisplay d, EGLSurface s ) { return false; }
		public boolean eglGetConfigs( EGLDisplay d, EGLConfig[] c, int n, int[] v ) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface( int r ) { return null; }
		public EGLDisplay eglGetDisplay( Object d ) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize( EGLDisplay d, int[] v ) { return false; }
		public boolean eglMakeCurrent( EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c ) { return false; }
		public boolean eglQueryContext( EGLDisplay d, EGLContext c, int a, int[] v ) { return false; }
		public String eglQueryString( EGLDisplay d, int n ) { return null; }
		public boolean eglQuerySurface( EGLDisplay d, EGLSurface s, int a, int[] v ) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers( EGLDisplay d, EGLSurface s ) { return false; }
		public boolean eglTerminate( EGLDisplay d ) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative( int e, Object b ) { return false; }
	}

	private static EGLConfig choose( Config... aConfigs )
	{
		// The display is null because FakeEgl never reads it.
		return new ConfigChooser().chooseConfig( new FakeEgl( aConfigs ), null );
	}

	@Test
	public void configsArePreferredInOrder()
	{
		Config rgba8888 = new Config( 8, 8, 8, 8, 24, 0 ), rgb565 = new Config( 5, 6, 5, 0, 24, 0 );
		// RGB565 is picked over RGBA8888 even when listed second, both with 24-bit depth.
		assertEquals( rgb565, choose( rgba8888, rgb565 ) );
		Config depth16 = new Config( 5, 6, 5, 0, 16, 0 );
		// With the same colour, 24-bit depth wins over 16-bit depth.
		assertEquals( rgb565, choose( depth16, rgb565 ) );
		Config stencil = new Config( 5, 6, 5, 0, 24, 8 );
		// Without stencil wins over with stencil when the rest match.
		assertEquals( rgb565, choose( stencil, rgb565 ) );
		// 24-bit depth with stencil still beats 16-bit depth without it.
		assertEquals( stencil, choose( stencil, depth16 ) );
		Config depth8 = new Config( 5, 6, 5, 0, 8, 0 );
		// An 8-bit depth loses to RGBA8888 with 24-bit depth, yet it is accepted when it is the
		// only config.
		assertEquals( rgba8888, choose( depth8, rgba8888 ) );
		assertEquals( depth8, choose( depth8 ) );
		// Four-bit channels with 16-bit depth match nothing, so the result is null.
		assertNull( choose( new Config( 4, 4, 4, 4, 16, 0 ) ) );
	}

	/**
	 * At mdpi one dp is one pixel, so the screen is 1024 by 912 pixels, as the assertions expect.
	 */
	@Test
	@org.robolectric.annotation.Config( qualifiers = "w1024dp-h912dp-mdpi" )
	public void withoutTheVendorClassADualScreenSizedDisplayIsTheOnlyOne()
	{
		// Created only, not started or resumed.
		ActivityController<Application> controller = Robolectric.buildActivity( Application.class ).create();
		assertFalse( Application.isDualScreen() );
		MultiDisplayInfoWrapper info = MultiDisplayInfoWrapper.getInstance( controller.get() );
		assertEquals( 1, info.getCount() );
		// The single display covers the whole screen: 1024 by 912 at offset 0,0.
		assertEquals( Arrays.asList( 1024, 912, 0, 0, new Point( 0, 0 ) ),
			Arrays.asList( info.getWidth( 0 ), info.getHeight( 0 ), info.getOffsetX( 0 ), info.getOffsetY( 0 ), info.getOffset( 0 ) ) );
		// Index 1 throws because only one display is listed.
		assertThrows( IndexOutOfBoundsException.class, () -> info.getWidth( 1 ) );
		controller.destroy();
	}
}
