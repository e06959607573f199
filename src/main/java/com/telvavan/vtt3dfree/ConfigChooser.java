/*
 * Picks the EGL framebuffer config for the GL surface by trying a fixed series of size requests
 * and keeping the first match. findConfig asks eglChooseConfig for up to ten configs that meet at
 * least the requested sizes, then reads back each one's actual sizes. It returns the first config
 * whose red, green and blue equal the request exactly and whose alpha, depth and stencil also
 * match wherever the matching flag is set. chooseConfig returns null when no request matches.
 */
package com.telvavan.vtt3dfree;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	private EGLConfig findConfig( EGL10 aEgl, EGLDisplay aDisplay, int aRedSize, int aGreenSize, int aBlueSize,
		int aAlphaSize, int aDepthSize, int aStencilSize, boolean aCheckAlpha, boolean aCheckDepth, boolean aCheckStencil )
	{
		// Only the first ten candidates EGL returns are examined; an exact match beyond them is
		// missed.
		final int kMaxConfiguration = 10;		
		EGLConfig[] configs = new EGLConfig[ kMaxConfiguration ];
		int[] numConfigs = new int[1];

		// EGL_NONE ends the attribute list.
		int configAttribs[] =
		{
			EGL10.EGL_RED_SIZE,          aRedSize,
			EGL10.EGL_GREEN_SIZE,        aGreenSize,
			EGL10.EGL_BLUE_SIZE,         aBlueSize,
			EGL10.EGL_ALPHA_SIZE,        aAlphaSize,
			EGL10.EGL_DEPTH_SIZE,        aDepthSize,
			EGL10.EGL_STENCIL_SIZE,      aStencilSize,
			EGL10.EGL_NONE
		};

		int i, red[] = new int[1], green[] = new int[1], blue[] = new int[1], alpha[] = new int[1], depth[] = new int[1], stencil[] = new int[1];

		aEgl.eglChooseConfig( aDisplay, configAttribs, configs, kMaxConfiguration, numConfigs );

		for( i = 0; i < numConfigs[0]; i++ )
		{
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_RED_SIZE, red );
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_GREEN_SIZE, green );
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_BLUE_SIZE, blue );
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_ALPHA_SIZE, alpha );
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_DEPTH_SIZE, depth );
			aEgl.eglGetConfigAttrib( aDisplay, configs[i], EGL10.EGL_STENCIL_SIZE, stencil );
			Log.d( "ConfigChooser", "configs[" + i + "]: RGBADS={" + red[0] + "/" + green[0] + "/" + blue[0] + "/" + alpha[0] + "/" + depth[0] + "/" + stencil[0] + "}" );
			// A false flag accepts any value: a 5/6/5/0/24/0 request with only depth checked
			// accepts a 5/6/5/8/24/8 config, while red, green and blue are always exact.
			if( red[0] == aRedSize && green[0] == aGreenSize && blue[0] == aBlueSize && ( alpha[0] == aAlphaSize || !aCheckAlpha ) && ( depth[0] == aDepthSize || !aCheckDepth ) && ( stencil[0] == aStencilSize || !aCheckStencil ) )
				return configs[i];
		}
		
		return null;
	}

	@Override
	public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
	{
		EGLConfig config;

		Log.d( "ConfigChooser", "Choosing an EGL config..." );
		
		// Order of preference: 565 colour before 8888, 24-bit depth before 16, exact alpha and
		// stencil before any, and finally any depth at all.
		config = findConfig( egl, display, 5, 6, 5, 0, 24, 0, true, true, true );
		if( config == null )
		{
			config = findConfig( egl, display, 5, 6, 5, 0, 24, 0, false, true, false );
			if( config == null )
			{
				config = findConfig( egl, display, 5, 6, 5, 0, 16, 0, true, true, true );
				if( config == null )
				{
					config = findConfig( egl, display, 5, 6, 5, 0, 16, 0, false, true, false );
					if( config == null )
					{
						config = findConfig( egl, display, 8, 8, 8, 8, 24, 0, true, true, true );
						if( config == null )
						{
							config = findConfig( egl, display, 8, 8, 8, 8, 24, 0, false, true, false );
							if( config == null )
							{
								config = findConfig( egl, display, 8, 8, 8, 8, 16, 0, true, true, true );
								if( config == null )
								{
									config = findConfig( egl, display, 8, 8, 8, 8, 16, 0, false, true, false );
									if( config == null )
									{
										config = findConfig( egl, display, 5, 6, 5, 0, 0, 0, false, false, false );
										if( config == null )
										{
											config = findConfig( egl, display, 8, 8, 8, 8, 0, 0, false, false, false );
											if( config == null )
											{
												return null;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return config;
	}
}
