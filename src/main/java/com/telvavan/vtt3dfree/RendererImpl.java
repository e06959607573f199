/*
 * Connects GLSurfaceView's render callbacks to native code: surface creation sets up the renderer,
 * a size change resizes it and each frame draws. All three run on the GL thread and pass the
 * renderer lock that the game thread's native calls also use.
 */
package com.telvavan.vtt3dfree;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RendererImpl implements GLSurfaceView.Renderer {
	public void onDrawFrame(GL10 aGL10) {
		NativeLibrary.nativeRendererDraw(ThreadUtil.gRendererLock,
				ThreadUtil.mThreadUtil);
	}

	public void onSurfaceChanged(GL10 aGL10, int aWidth, int aHeight) {
		NativeLibrary.nativeRendererResize(ThreadUtil.gRendererLock,
				ThreadUtil.mThreadUtil, aWidth, aHeight);

		// A garbage collection is requested after setup and after resizing, not on the per-frame
		// path.
		System.gc();
	}

	public void onSurfaceCreated(GL10 aGL10, EGLConfig aEglConfig) {
		Log.d("GraphicsManager", "Creating surface...");

		NativeLibrary.nativeRendererInit(ThreadUtil.gRendererLock,
				ThreadUtil.mThreadUtil);

		System.gc();
	}
}
