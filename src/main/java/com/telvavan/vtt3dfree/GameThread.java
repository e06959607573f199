/*
 * Runs the game's fixed-timestep update loop on its own thread, feeding native code with input
 * drained from InputManager. run() sets up native game state, then sleeps until one step has
 * passed and calls nativeGameUpdate once for each whole step owed. setThreadState, called from
 * another thread, pauses, resumes or ends the loop through the volatile state and mRunLock. The
 * loop holds mRunLock except while parked in wait().
 */
package com.telvavan.vtt3dfree;

class GameThread extends Thread {
	public InputManager mInputManager;
	
	private int mTimeStepNs;

	/**
	 * Volatile so the loop sees changes made by setThreadState on other threads without taking the
	 * lock.
	 */
	private volatile int mThreadState = THREADSTATE_NOTSTARTED;
	
	public InputBuffer mInputBuffer = new InputBuffer();
	
	public Object mRunLock = new Object();
	
	public static final int TIMESTEP_NANO_HIGHPERF = 1000000 * 24;
	public static final int TIMESTEP_NANO_LOWPERF = 1000000 * 28;
	public static final int TIMESTEP_MS = 32;
	public static final int UPDATE_SLEEP_MS = (TIMESTEP_MS / 8);

	public static final int THREADSTATE_NOTSTARTED = 1;
	public static final int THREADSTATE_RUNNING = 1;
	public static final int THREADSTATE_WAITING = 2;
	public static final int THREADSTATE_TERMINATED = 3;	
	
	
	public GameThread(InputManager aInputManager, boolean aHighPerformance) {
		setName("Game");
		mInputManager = aInputManager;
		if (aHighPerformance)
			mTimeStepNs = TIMESTEP_NANO_HIGHPERF;
		else
			mTimeStepNs = TIMESTEP_NANO_LOWPERF;
	}

	@Override
	public void run() {
		long currentTime = 0;
		long elapsedTime = 0;
		int elapsedMs;

		// Starting one step in the past makes the first pass update at once.
		long previousTime = System.nanoTime() - mTimeStepNs;

		NativeLibrary.nativeGameInit(ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil);

		System.gc();		

		// The run lock is held for the whole loop and only released while waiting
		synchronized (mRunLock) {
			while (mThreadState != THREADSTATE_TERMINATED) {
				if (mThreadState == THREADSTATE_WAITING) {
					// Time spent paused is added to previousTime below, so resuming does not
					// trigger a burst of catch-up updates.
					long beforeWaitTime = System.nanoTime();
					try {
						NativeLibrary.nativeGamePause(ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil);

						// wait() releases mRunLock, which lets setThreadState's empty synchronized
						// block return once the native pause has run.
						mRunLock.wait();

						// A terminate during the pause skips the resume, and the loop condition
						// then exits.
						if (mThreadState == THREADSTATE_TERMINATED)
							continue;

						NativeLibrary.nativeGameResume(ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil);
					} catch (InterruptedException e) {
					}

					// Ignore time wasted wile in pause/resume loop
					previousTime += System.nanoTime() - beforeWaitTime;
				}

				currentTime = System.nanoTime();

				elapsedTime = currentTime - previousTime;

				if (elapsedTime < mTimeStepNs) {
					// Integer division truncates, so 14.7 ms left sleeps 14 ms; if it wakes short
					// of a step, no update runs and the outer loop tries again.
					long sleepTimeMs = (mTimeStepNs - elapsedTime) / 1000000;
					try {
						Thread.sleep(sleepTimeMs);
					} catch (InterruptedException e) {
					}
					currentTime = System.nanoTime();
				}

				elapsedTime = currentTime - previousTime;

				// If we fall behind, perform an update without rendering and
				// allow for it.
				// Once we catch up, render.
				while (elapsedTime >= mTimeStepNs) {
					// Each pass gets the whole remaining lag, not one step: with a 24 ms step and
					// 50 ms elapsed, the updates receive 50 and then 26, leaving 2.
					elapsedMs = (int) (elapsedTime / 1000000);
					
					mInputManager.getBufferedInput(mInputBuffer);
					
					// update
					NativeLibrary.nativeGameUpdate(ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil, elapsedMs, mInputBuffer);

					previousTime += mTimeStepNs;
					elapsedTime -= mTimeStepNs;
				}
			}
		}

		// Runs after the lock is released, once the state is terminated.
		NativeLibrary.nativeGameShutdown(ThreadUtil.gRendererLock, ThreadUtil.mThreadUtil);
	}


	public void setThreadState(int aThreadState) {
		// Only a running-to-waiting change has to block until the game thread has actually paused.
		boolean waitForGamePause = (aThreadState == THREADSTATE_WAITING)
		&& (mThreadState == THREADSTATE_RUNNING);

		if (aThreadState == THREADSTATE_RUNNING) {
			if (mThreadState == THREADSTATE_WAITING) {
				// Notifying and setting the state under the lock means the woken thread, which can
				// only reacquire it after this block, sees the new state.
				synchronized (mRunLock) {
					mRunLock.notify();
					mThreadState = aThreadState;
				}
			} else if (mThreadState == THREADSTATE_NOTSTARTED) {
				start();
			}
		} else if (aThreadState == THREADSTATE_TERMINATED) {
			if (mThreadState == THREADSTATE_WAITING) {
				synchronized (mRunLock) {
					mRunLock.notify();
					mThreadState = aThreadState;
				}
			}
		}

		// A running loop picks up a waiting or terminated state at the top of its next pass.
		mThreadState = aThreadState;

		// The empty block can only be entered once the game thread releases mRunLock, which
		// happens in wait() after nativeGamePause, so the caller returns only after the pause.
		if (waitForGamePause) {
			// Wait for the game thread to execute the native Pause
			synchronized (mRunLock) {
			}
		}
	}
}
