/*
 * Caches bitmaps by integer key in an LRU cache whose capacity is half the maximum heap, counted
 * in kilobytes.
 */
package com.zalravo.blackbox.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<Integer, Bitmap> {
  private static final int MEMORY_FACTOR = 2 * 1024; // half available memory
  private static final int KILO = 1024;

  public BitmapCache() {
    super((int) (Runtime.getRuntime().maxMemory() / MEMORY_FACTOR));
  }

  @Override
  protected int sizeOf(Integer key, Bitmap value) {
    // Each bitmap counts as row bytes times height in kilobytes, the same unit as the capacity.
    return value.getRowBytes() * value.getHeight() / KILO;
  }
}
