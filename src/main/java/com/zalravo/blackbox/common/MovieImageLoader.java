/*
 * Shows video thumbnails in ImageViews without blocking the UI thread. displayImage serves a
 * cached bitmap keyed by id and kind, or shows the default icon and pushes a request onto a stack.
 * A single background thread pops requests, builds frames with YWMUtil.getVideoFrame, caches them,
 * and posts them to the UI thread if the view still wants that id. The cache is guarded by its own
 * monitor and the stack by its own. The thread starts lazily on the first request.
 */
package com.zalravo.blackbox.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

public class MovieImageLoader {
	
	private final YWMLog logger = new YWMLog(MovieImageLoader.class);
	
	/**
	 * Unbounded and emptied only by stopThread or clearCache.
	 */
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private ContentResolver mContentResolver;
	private File cacheDir;
	private int defaltIcon;
	
	PhotosQueue photosQueue = new PhotosQueue();

	PhotosLoader photoLoaderThread = new PhotosLoader();

	public MovieImageLoader(Context context, int defaltIcon) {
		// Below normal priority so thumbnail work yields to the UI thread.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.defaltIcon = defaltIcon;
		cacheDir = Common.getCacheDir(context);
		mContentResolver = context.getContentResolver();
	}

	public void displayImage(long id, ImageView imageView, int width, int height, int kind, boolean isVideo) {
		String key = YWMUtil.createKey(id, kind);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(key);
		}
		if (cached != null) {
			logger.e( "from cache");
			imageView.setImageBitmap(cached);
		} else {
			if (defaltIcon != 0)
				imageView.setImageResource(defaltIcon);

			queuePhoto(id, imageView, width, height, kind, isVideo);
		}
	}

	private void queuePhoto(long id, ImageView imageView, int width, int height, int kind, boolean isVideo) {
		// Drops older pending requests for this view, so a recycled row loads only its latest id.
		photosQueue.Clean(imageView);

		PhotoToLoad p = new PhotoToLoad(id, imageView, width, height, kind, isVideo);
		synchronized (photosQueue.photosToLoad) {
			// A stack means the most recent request is served first; notifyAll wakes the loader if
			// it is waiting.
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	public void stopThread() {
		// Interrupting ends run() through the InterruptedException from wait() or the
		// interrupted() check. queuePhoto starts the thread only in state NEW, so later requests
		// on this instance are not loaded.
		photoLoaderThread.interrupt();
		synchronized (cache) {
			cache.clear();
		}
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
		// Also deletes every file in the on-disk cache directory.
		File[] files = cacheDir.listFiles();
		for (File f : files)
			f.delete();
	}

	private class PhotoToLoad {
		private long _id;
		private ImageView imageView;
		private int width;
		private int height;
		private int kind;
		private boolean isVideo;

		public PhotoToLoad(long id, ImageView imageView, int width, int height, int kind, boolean isVideo) {
			this._id = id;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
			this.kind = kind;
			this.isVideo = isVideo;
		}
	}

	class PhotosQueue {
		
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(ImageView view) {
			synchronized (photosToLoad) {
				// The index advances only when nothing was removed, because remove(j) shifts later
				// entries down into slot j.
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageView == view)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// The loader sleeps while the stack is empty and rechecks the size after
					// waking, since the wait can return without a new item.
					if (photosQueue.photosToLoad.size() == 0) {
						synchronized (photosQueue.photosToLoad) {
							photosQueue.photosToLoad.wait();
						}
					}
					if (photosQueue.photosToLoad.size() != 0) {
						
						PhotoToLoad photoToLoad;
						
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						
						Bitmap bmp = null;
						// Requests with ids of 0 or less are popped and dropped without any
						// display.
						if (photoToLoad._id > 0) {
							bmp = YWMUtil.getVideoFrame(mContentResolver, cacheDir,
									photoToLoad._id,
									photoToLoad.width,
									photoToLoad.height,
									photoToLoad.kind, photoToLoad.isVideo);

							if (bmp != null) {
								logger.e("bmp-->" + bmp.getWidth() + ", height-->" + bmp.getHeight());
								logger.e("photoToLoad._id-->" + photoToLoad._id);
								
								String key = YWMUtil.createKey(photoToLoad._id, photoToLoad.kind);
								synchronized (cache) {
									cache.put(key, bmp);
								}
							}
							
							Object tag = photoToLoad.imageView.getTag();
							// Callers must tag the view with the id. If the view was reused for
							// another id, the bitmap stays cached but is not shown. Example: tag
							// "42" with _id 42 displays.
							if (Long.valueOf(String.valueOf(tag)) == photoToLoad._id) {
								BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
								// The view's context must be an Activity, because the bitmap has
								// to be set on the UI thread.
								Activity a = (Activity) photoToLoad.imageView.getContext();
								a.runOnUiThread(bd);
							}
						}
					}
					// Checked on every pass so an interrupt ends the loop even while the stack is
					// being drained.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public void run() {
			// A failed frame (null) falls back to the default icon when one was given.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (defaltIcon != 0)
					imageView.setImageResource(defaltIcon);
			}
		}
	}

}
