/*
 * Hands GPS fixes to a bounded queue that two worker threads, started in the constructor, drain.
 * For each fix taken, a worker stops the current address lookup and starts a new LoadAddressTask
 * with the shared callback, so the newest fix replaces any lookup still running. destroy stops the
 * current task and interrupts the workers, which exit when a blocking take is interrupted.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.task.LoadAddressTask;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.GpsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * GPS 정보를 소비하는 위치를 관리하는 쓰레드들을 들고 있음.
 */
public class LocationDispatcher {

    private final Logger logger = new Logger(LocationDispatcher.class);
    private BlockingQueue<GpsData> queue;
    /**
     * Shared by both consumer threads; each new fix overwrites it with the latest task.
     */
    private TokAsyncTask loadAddressTask;
    private Context context;
    private LoadAddressTask.LoadAddressCallback loadAddressCallback;
    private ArrayList<Thread> consumers;

    public LocationDispatcher(Context context, String namePrefix, LoadAddressTask.LoadAddressCallback callback) {

        this.context = context;
        this.loadAddressCallback = callback;
        // Capacity 64: once 64 fixes wait unprocessed, put blocks the caller.
        queue = new ArrayBlockingQueue<>(64);

        consumers = new ArrayList<>(2);
        consumers.add(new Thread(new Consumer(namePrefix + "_1")));
        consumers.add(new Thread(new Consumer(namePrefix + "_2")));

        consumers.get(0).start();
        consumers.get(1).start();
    }

    public void put(GpsData gpsData) {
        if (gpsData == null) return;
        try {
            // If the caller is interrupted while blocked here, the fix is dropped and the
            // interruption is only logged.
            queue.put(gpsData);

        } catch (InterruptedException e) {
            logger.error("InterruptedException-->" + e.getMessage());

        }
    }

    // 중지
    public void destroy() {
        stopTask();
        if(consumers != null) {
            Iterator<Thread> i = consumers.iterator();
            while(i.hasNext())
            {
                Thread t = i.next();
                // Workers are interrupted only while the calling thread isn't itself interrupted;
                // otherwise they keep running.
                if(!Thread.currentThread().isInterrupted())
                    t.interrupt();
            }
        }
    }

    private class Consumer implements Runnable {

        private String name = "";
        public Consumer(String name) {
            this.name = name;
        }

        @Override
        public void run() {

            while (true) {
                try {
                    // Blocks until a fix arrives. An interrupt during the wait throws
                    // InterruptedException and ends this worker.
                    GpsData gpsData = queue.take();

                    if (gpsData != null) {
                        stopTask();

                        loadAddressTask = new LoadAddressTask(
                                context,
                                loadAddressCallback
                        ).execute(gpsData);
                    }
                } catch (Exception e) {
                    logger.error("Consumer-->" + name + "-->" + e.getMessage());
                    // Any other exception is logged and the loop moves on to the next fix.
                    if (e instanceof InterruptedException) return;

                }
            }
        }
    }

    private void stopTask() {
        if (loadAddressTask != null) {
            loadAddressTask.stop();
        }
    }
}
