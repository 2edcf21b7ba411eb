/*
 * Runs background work on one shared static executor. executeTask builds a ThreadPoolExecutor
 * lazily under double-checked locking, while submitTask builds a cached thread pool if none exists
 * yet. Which kind of pool then serves both methods depends on which one is called first after
 * class load or after shutdown. shutdown stops the pool from taking new tasks and clears the
 * field, so the next call creates a fresh pool.
 */
package com.brivovia.payment.lib.utils;

import com.brivovia.payment.lib.logger.Logs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;

	public static final String TAG = "TaskExecutor";

	/**
	 * ThreadPoolExecutor only starts threads beyond the core size when the queue refuses a task,
	 * and this queue is unbounded, so the pool stays at CORE_POOL_SIZE threads. With 4 CPUs that
	 * is 5 threads, and MAXIMUM_POOL_SIZE is never reached.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();

	private volatile static ExecutorService service;

	public static void executeTask(Runnable runnable) {
		if (service == null) {
			synchronized (TaskExecutor.class) {
				if (service == null) {
					service = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue);
				}
			}
		}
		Logs.d(TAG, "executeTask， Thread.activeCount = " + Thread.activeCount());
		service.execute(runnable);
	}

	@SuppressWarnings("unchecked")
	public static <T> Future<T> submitTask(Callable<T> callable) {
		if (service == null) {
			service = Executors.newCachedThreadPool();
		}
		return service.submit(callable);
	}

	public static void shutdown() {
		if (service != null) {
			service.shutdown();
			service = null;
		}
	}
}
