/*
 * Hands out one shared Executor for background tasks. A static initializer uses reflection to find
 * AsyncTask's public executeOnExecutor method that takes an Executor and an array. getExecutor
 * resolves the executor lazily under a lock. It first tries AsyncTask.THREAD_POOL_EXECUTOR through
 * reflection and falls back to a private ThreadPoolExecutor when that field cannot be read. Once
 * set, the same executor is returned to every caller.
 */
package com.zalravo.blackbox.photo;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncExecutors {
	public static Method executeOnExecutorMethod = null;

	static {
		// getMethods lists public methods, inherited ones included. The first overload whose
		// parameters are an Executor followed by an array is kept, and the field stays null if
		// none matches.
		for (Method method : AsyncTask.class.getMethods()) {
			if ("executeOnExecutor".equals(method.getName())) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length == 2 &&
						parameterTypes[0] == Executor.class &&
						parameterTypes[1].isArray()) {
					executeOnExecutorMethod = method;
					break;
				}
			}
		}
	}
	private static volatile Executor executor = null;
	private static final Object lock = new Object();

	/**
	 * The queue holds at most 10 tasks. A ThreadPoolExecutor adds threads beyond its 5 core
	 * threads only once this queue is full, up to 128, and with the default handler it rejects
	 * further tasks.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(0);

		public Thread newThread(Runnable r) {
			return new Thread(r, "Worker #" + counter.incrementAndGet());
		}
	};

	/**
	 * Every failed step (missing field, denied access, null value or a value that is not an
	 * Executor) returns null so that getExecutor builds its own pool.
	 */
	private static Executor loadSystemExecutor() {
		Field field;
		try {
			field = android.os.AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
		} catch (NoSuchFieldException e) {
			return null;
		}
		if (field == null) {
			return null;
		}
		final Object value;
		try {
			value = field.get(null);
		} catch (IllegalAccessException e) {
			return null;
		}
		if (value == null) {
			return null;
		}
		if (!(value instanceof Executor)) {
			return null;
		}
		return (Executor) value;
	}

	public static Executor getExecutor() {
		synchronized (lock) {
			if (executor == null) {
				executor = loadSystemExecutor();
				if (executor == null) {
					// The fallback pool has 5 core threads and at most 128, and idle non-core
					// threads end after 1 second.
					ThreadPoolExecutor subexecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
					executor = subexecutor;
				}
			}
		}
		return executor;
	}

}
