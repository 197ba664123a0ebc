/*
 * Shared pool of two worker threads fed by an unbounded queue. Tasks go through submit, so an
 * exception a task throws is held in its Future and not rethrown.
 */
package com.brilazo.cloundcoin.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	public static TaskExecutor instance;

	public static TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	private ExecutorService executor;

	private LinkedBlockingQueue<Runnable> taskQueue = null;

	private TaskExecutor() {
		taskQueue = new LinkedBlockingQueue<Runnable>();
		// Field initializers run before the constructor body even though poolSize is declared
		// below, so the pool gets two core and two maximum threads.
		executor = new ThreadPoolExecutor(poolSize, poolSize, 0l, TimeUnit.MILLISECONDS, taskQueue);
	}

	private int poolSize = 2;

	private String logTag = getClass().getSimpleName();

	public void execute(Runnable task) {
		if (task == null || executor.isShutdown()) {
			Log.e(logTag, "tree this is task==null:" + (task == null) +" pool isShutDown:"+executor.isShutdown()+"  isTerminated():"+executor.isTerminated());
			// A null task, or any task after shutdown, is logged and dropped.
			return;
		}

		executor.submit(task);
	}
}
