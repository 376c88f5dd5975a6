package com.selnovex.sphere.common;

import com.selnovex.sphere.util.LogUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SphereExecutor {

	/**
	 * A cached pool creates threads as needed with no upper bound, and reuses idle ones.
	 */
	public static final ThreadPoolExecutor sThreadPoolExecutor = (ThreadPoolExecutor)Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		sThreadPoolExecutor.execute(runnable);
	}

	/**
	 * Blocks the caller for at most timeoutMillis. On timeout the task is not cancelled and keeps
	 * running. Every failure is only logged (an interrupt stays set on the caller's thread), so the
	 * caller cannot tell a finished task from one that failed or timed out.
	 */
	public static void submitAndWaitDone(Runnable runnable, long timeoutMillis) {
		Future<?> result = sThreadPoolExecutor.submit(runnable);
		try {
			result.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LogUtil.printStackTrace(e);
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			LogUtil.printStackTrace(e);
		} catch (TimeoutException e) {
			LogUtil.printStackTrace(e);
		}
	}

	public static ExecutorService newSingleThreadExecutor(String threadName) {
		return Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, threadName));
	}
}
