/*
 * Declares the JNI entry points into the native game library and loads that library. Every game
 * and renderer call passes the shared renderer lock and the ThreadUtil instance, so native code
 * receives the same objects from the game thread and the GL thread.
 */
package com.telvavan.vtt3dfree;

public class NativeLibrary {
	private static boolean mLoaded = false;

	/**
	 * Must run before any native method here is called, or that call fails with
	 * UnsatisfiedLinkError; the flag turns repeat calls into no-ops.
	 */
	static public void load() {
		if (!mLoaded) {
			System.loadLibrary("z");
			System.loadLibrary("native");
			mLoaded = true;
		}
	}

	public static native void nativeRendererInit(final Object renderer_lock,
			ThreadUtil aThreadUtil);

	public static native void nativeRendererShutdown(
			final Object renderer_lock, ThreadUtil aThreadUtil);

	public static native void nativeRendererResize(final Object renderer_lock,
			ThreadUtil aThreadUtil, int width, int height);

	public static native void nativeRendererDraw(final Object renderer_lock,
			ThreadUtil aThreadUtil);
	
	public static native void nativeGameInit(final Object renderer_lock, ThreadUtil aThreadUtil);
	
	/**
	 * elapsedMS is the whole lag GameThread measured, which can be larger than one time step.
	 */
	public static native void nativeGameUpdate(final Object renderer_lock, ThreadUtil aThreadUtil, int elapsedMS, InputBuffer inputBuffer);
	
	public static native void nativeGamePause(final Object renderer_lock, ThreadUtil aThreadUtil);
	
	public static native void nativeGameResume(final Object renderer_lock, ThreadUtil aThreadUtil);
	
	public static native void nativeGameShutdown(final Object renderer_lock, ThreadUtil aThreadUtil);

	public static native void applicationInit();

	public static native void applicationShutdown();
}
