/*
 * Sends GPS fixes to reverse geocoding through a bounded queue that two worker threads, started in
 * the constructor, drain. enqueue puts each fix on the queue. Each worker takes one, cancels
 * whatever task is held in currentTask, starts a GeocodeTask with the shared listener and stores
 * it as the new currentTask. stop cancels the current task and interrupts the workers, which end
 * their loops.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;

import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.photo.GeocodeTask;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.GpsData;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GpsRecorder {
	
	private final Logger log = new Logger(GpsRecorder.class);
	
	private Context context;
	private BlockingQueue<GpsData> queue;
	private ArrayList<Thread> threads;
	private BaseAsyncTask currentTask;
	private GeocodeTask.GeocodeListener listener;
	
	public GpsRecorder(Context context, String name, GeocodeTask.GeocodeListener listener) {
		this.context = context;
		this.listener = listener;
		// Capacity 64: once full, put in enqueue blocks the caller until a worker takes an item.
		this.queue = new ArrayBlockingQueue<>(64);
		
		threads = new ArrayList<>(2);
		threads.add(new Thread(new GpsConsumer(name + "_1")));
		threads.add(new Thread(new GpsConsumer(name + "_2")));
		threads.get(0).start();
		threads.get(1).start();
	}
	
	private void closeWriter() {
		if (currentTask != null) {
			currentTask.cancelTask();
		}
	}
	
	public void stop() {
		closeWriter();
		
		if (threads != null) {
			for (Thread t : threads) {
				// Workers are interrupted only while the calling thread's own interrupt flag is
				// clear.
				if (!Thread.currentThread().isInterrupted()) {
					t.interrupt();
				}
			}
		}
		
	}
	
	public void enqueue(GpsData data) {
		if (data == null) {
			// Null fixes are dropped before they reach the queue.
			return;
		}
		
		try {
			queue.put(data);
		} catch (InterruptedException e) {
			// If the caller is interrupted while waiting for space, the fix is lost and only
			// logged.
			log.error("InterruptedException-->" + e.getMessage());
		}
	}
	
	private class GpsConsumer implements Runnable {

		private String threadName = "";
		
		public GpsConsumer(String name) {
			this.threadName = name;
		}
		
		@Override
		public void run() {
			while (true) {
				try {
					GpsData gpsData = queue.take();
					if (gpsData != null) {
						// The previous task is cancelled before the next starts, so a newer fix
						// supersedes a lookup still in progress.
						closeWriter();
						GeocodeTask geocodeTask = new GeocodeTask(context, listener);
						geocodeTask.startTaskWith(gpsData);
						currentTask = geocodeTask;
					}
				} catch (InterruptedException e) {
					// interrupted by stop(): end this consumer
					log.error("Consumer-->" + threadName + "-->" + e.getMessage());
					return;
				} catch (Exception e) {
					// Other exceptions are logged and the loop goes on to the next item.
					log.error("Consumer-->" + threadName + "-->" + e.getMessage());
				}
			}
		}
		
	}

}
