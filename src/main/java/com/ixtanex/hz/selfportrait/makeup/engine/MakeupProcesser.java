/*
 * Runs queued tasks one at a time, in the order they were added, on a worker thread started by
 * startProcess. pushQueue adds work and wakes the worker through the shared sync lock. stopProcess
 * sets a flag and wakes the worker, which then drops pending tasks, notifies the callback and
 * exits. Tasks run outside the lock, so new work can be queued while one executes.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import java.util.ArrayList;

/**
 *@Title: MakeupProcesser.java
 *@Description: process makeup operate
 */
public class MakeupProcesser implements Runnable {

	private final Object sync = new Object();
	private final ArrayList<Runnable> runnableQueue = new ArrayList<Runnable>();
	private boolean shutdown = false;
	private ThreadLifeCallback mCallback;
	
	private long mId;
	
	public void setId(long id) {
		mId = id;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setRunnable(Runnable run) {
		synchronized (sync) {
			sync.notify();
		}
	}

	public void pushQueue(Runnable run) {
		synchronized (sync) {
			runnableQueue.add(run);
			sync.notify();
		}
	}

	public void clearQueue() {
		synchronized (sync) {
			runnableQueue.clear();
		}
	}

	public void startProcess() {
		Thread t = new Thread(this);
		t.start();
	}

	public void stopProcess() {
		shutdown = true;
		synchronized (sync) {
			sync.notifyAll();
		}
	}

	@Override
	public void run() {
	MAIN: while (true) {
			Runnable event = null;
			synchronized (sync) {
				// Waits only while the queue is empty, and shutdown is checked after every wake,
				// so a stop request takes precedence over tasks still queued.
				if (runnableQueue.isEmpty()) {
					try {
						sync.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (shutdown) {
					runnableQueue.clear();
					if (mCallback != null) {
						mCallback.threadExit();
					}
					break MAIN;
				}

				// The queue can still be empty after a wake from setRunnable or an interrupt,
				// which leaves event null and sends the loop back to wait.
				if (runnableQueue.size() > 0) {
					event = runnableQueue.remove(0);
				}
			}

			if (event != null) {
				event.run();
			}
		}
	}

	public static interface ThreadLifeCallback {
		void threadExit();
	}

	public void setThreadLifeCallback(final ThreadLifeCallback callback) {
		mCallback = callback;
	}
}
