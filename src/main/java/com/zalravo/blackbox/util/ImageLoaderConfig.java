/*
 * Builds Universal Image Loader display options on one shared base: a placeholder thumbnail,
 * memory and disk caching, power-of-two subsampling, ARGB_8888 bitmaps and EXIF rotation.
 * getDefaultOptions and getThumbnailOptions return that base unchanged, while getResizedOptions
 * adds a post-processor that shrinks each decoded bitmap through scaleBitmap.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalravo.blackbox.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageLoaderConfig {
  private static Logger log = new Logger(ImageLoaderConfig.class);

  private static DisplayImageOptions.Builder createDisplayOptions(final Context context) {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    builder.showImageOnLoading(R.drawable.image_loader_thumb);
    builder.resetViewBeforeLoading(false);
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample of the original, giving up exact
    // size for faster decoding and less memory.
    builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
    builder.bitmapConfig(Bitmap.Config.ARGB_8888);

    builder.considerExifParams(true);
    return builder;
  }

  public static DisplayImageOptions getDefaultOptions(final Context context) {
    return createDisplayOptions(context).build();
  }

  public static DisplayImageOptions getThumbnailOptions(final Context context) {
    DisplayImageOptions.Builder builder = createDisplayOptions(context);
    return builder.build();
  }

  public static DisplayImageOptions getResizedOptions(
    final Context context,
    final int maxWidth,
    final int maxHeight) {
    DisplayImageOptions.Builder builder = createDisplayOptions(context);

    builder.postProcessor(new BitmapProcessor() {
      @Override
      public Bitmap process(Bitmap source) {
        Bitmap ret = scaleBitmap(source, maxWidth, maxHeight);
        return ret;
      }
    });

    return builder.build();
  }

  /**
   * Turns the bounds to match the source's orientation first: a landscape source gets the larger
   * bound as width, a portrait source the smaller, and a square source uses the larger bound on
   * both sides. A source that then fits is returned as the same object, not a copy.
   */
  public static Bitmap scaleBitmap(
    Bitmap source,
    int maxWidth, int maxHeight) {
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();

    if (sourceWidth > sourceHeight) {    //LANDSCAPE
      if (maxWidth < maxHeight) {
        int tmp = maxWidth;
        maxWidth = maxHeight;
        maxHeight = tmp;
      }
    }
    //PORTRAIT
    else if (sourceWidth < sourceHeight) {
      if (maxWidth > maxHeight) {
        int tmp = maxWidth;
        maxWidth = maxHeight;
        maxHeight = tmp;
      }
    }
    // square image
    else {
      // Example: a 1000x1000 source with bounds 800x600 gets bounds 800x800 and is scaled to
      // 800x800.
      if (maxWidth > maxHeight) {
        maxHeight = maxWidth;
      } else {
        maxWidth = maxHeight;
      }

    }

    if (sourceWidth <= maxWidth && sourceHeight <= maxHeight) {
      return source;
    }

    float divX = 1.0f;
    float divY = 1.0f;
    // One factor scales both sides, taken from the side that overflows more in proportion. Example:
    // 4000x2000 with bounds 1920x1080 gives factors 0.48 vs 0.54, so the factor is 0.48 and the
    // result is 1920x960.
    if ((float) maxWidth / sourceWidth < (float) maxHeight / sourceHeight) {
      divX = (float) maxWidth / sourceWidth;
      divY = divX;
    } else {
      divY = (float) maxHeight / sourceHeight;
      divX = divY;
    }

    // The casts truncate, so a side can come out one pixel below the exact product.
    int resultWidth = (int) (sourceWidth * divX);
    int resultHeight = (int) (sourceHeight * divY);

    Bitmap scaled = Bitmap.createScaledBitmap(source,
      resultWidth, resultHeight, true);

    return scaled;
  }
}
