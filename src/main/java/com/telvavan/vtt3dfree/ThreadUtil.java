/*
 * Holds the renderer lock and the instance passed into every native call; sleep ignores
 * interruption.
 */
package com.telvavan.vtt3dfree;

public class ThreadUtil {
	public static Object gRendererLock = new Object();

	static public ThreadUtil mThreadUtil = new ThreadUtil();

	public static void sleep(int aMSecs) {
		try {
			Thread.sleep(aMSecs);
		} catch (InterruptedException e) {
		}
	}

}
