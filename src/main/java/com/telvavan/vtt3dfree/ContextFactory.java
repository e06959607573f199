/*
 * Creates EGL contexts for the GL surface with no attribute list, and shuts the native renderer
 * down before destroying a context.
 */
package com.telvavan.vtt3dfree;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ContextFactory implements GLSurfaceView.EGLContextFactory
{
	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig )
    {
    	/* default if no GL2 request */
        return egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, null );
    }

    public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
    {
    	// Runs before eglDestroyContext, so the native renderer is shut down while its context
    	// still exists.
    	NativeLibrary.nativeRendererShutdown( ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil );
        egl.eglDestroyContext( display, context );
    }
}
