/*
 * Owns the GLSurfaceView and its RendererImpl; init() must run before onPause, onResume or
 * getView, which all use the stored view.
 */
package com.telvavan.vtt3dfree;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GraphicsManager 
{
	GLSurfaceView mGLSurfaceView;
	RendererImpl mRenderer;
	
	public GraphicsManager()
	{
		mRenderer = new RendererImpl();
	}

	public void init(GLSurfaceView aGLSurfaceView) 
	{
		// Initalize the android view and renderer
        mGLSurfaceView = aGLSurfaceView;
        aGLSurfaceView.getHolder().setFormat(PixelFormat.RGB_565);
        // The context factory and config chooser are set before setRenderer, which GLSurfaceView
        // requires.
        aGLSurfaceView.setEGLContextFactory(new ContextFactory());
        aGLSurfaceView.setEGLConfigChooser(new ConfigChooser());
        aGLSurfaceView.setRenderer(mRenderer);
	}
	
	public void shutdown()
	{
		
	}
	
	/**
	 * Forwards to the view, which pauses or resumes its GL rendering thread.
	 */
	public void onPause()
	{
		mGLSurfaceView.onPause();
		
	}
	
	public void onResume()
	{
		mGLSurfaceView.onResume();
	}
	
	public GLSurfaceView getView()
	{
		return mGLSurfaceView;
	}

}
