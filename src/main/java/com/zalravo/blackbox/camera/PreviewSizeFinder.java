/*
 * Static helpers that pick a camera picture or preview size that fits a target point. Each method
 * copies the supported sizes, sorts them by pixel count from largest down, and removes sizes under
 * 320x480 pixels or whose landscape aspect ratio differs from the target's by more than 0.15. An
 * exact dimension match returns at once; otherwise the largest survivor wins, and with no
 * survivors the camera's current size is used. CameraConfigurator calls both methods.
 */
package com.zalravo.blackbox.camera;

import android.graphics.Point;
import android.hardware.Camera;

import com.zalravo.blackbox.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation") // for mCamera.Parameters
public class PreviewSizeFinder {

    private static final Logger LOG = new Logger(PreviewSizeFinder.class);

      private static final Pattern COMMA_PATTERN = Pattern.compile(";");



      /**
       * Only static methods are offered, so no instances are made.
       */
      private PreviewSizeFinder() {

      }

    /**
     * The target point is the requested picture size from CameraConfigurator, not necessarily the
     * screen. An IllegalStateException is thrown only when the camera also reports no current
     * picture size.
     */
    public static Point chooseBestPictureSize(Camera.Parameters parameters, Point screenResolution) {

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPictureSizes();
        if (rawSupportedSizes == null) {
            LOG.warn("Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPictureSize();
            if (defaultSize == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }

        // The sorted copy is pruned in place, which leaves the list returned by parameters
        // untouched.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);

        // Sorts in descending order of pixel count, so 1920x1080 (2,073,600) comes before 1280x720
        // (921,600) and index 0 is the largest.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {

            @Override

            public int compare(Camera.Size a, Camera.Size b) {

                int aPixels = a.height * a.width;

                int bPixels = b.height * b.width;

                if (bPixels < aPixels) {

                    return -1;

                }

                if (bPixels > aPixels) {

                    return 1;

                }

                return 0;

            }

        });



        double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;



        // Find a suitable size, with max resolution

        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();

        while (it.hasNext()) {

            Camera.Size supportedPreviewSize = it.next();

            int realWidth = supportedPreviewSize.width;

            int realHeight = supportedPreviewSize.height;

            // minimum 320 * 480
            if (realWidth * realHeight < 320 * 480) {
                it.remove();
                continue;
            }

            // Orientation is normalized so width is at least height before the ratio is compared
            // with the target's.
            boolean isCandidatePortrait = realWidth < realHeight;

            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;

            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;

            double distortion = Math.abs(aspectRatio - screenAspectRatio);

            // For a 1920x1080 target (1.778), a 1280x960 candidate (1.333) is off by 0.444 and
            // removed, while 1280x720 stays.
            if (distortion > 0.15) {
                it.remove();
                continue;
            }

            // The raw, unflipped dimensions are returned, and sizes later in the list are never
            // examined.
            if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                Point exactPoint = new Point(realWidth, realHeight);
                LOG.info("Found preview size exactly matching screen size: " + exactPoint);
                return exactPoint;
            }

        }

        // If no exact match, use the largest remaining size.

        if (!supportedPreviewSizes.isEmpty()) {

            // Execution reaches this point only after the loop finished, so every entry has passed
            // both filters and index 0 is the largest.
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            Point lrgPoint = new Point(largestPreview.width, largestPreview.height);
            LOG.info("Using largest suitable preview size: " + lrgPoint);
            return lrgPoint;
        }

        // If there is nothing at all suitable, return current picture size
        Camera.Size defaultPreview = parameters.getPictureSize();
        if (defaultPreview == null) {
            throw new IllegalStateException("Parameters contained no preview size!");
        }
        Point defaultPoint = new Point(defaultPreview.width, defaultPreview.height);
        LOG.info("No suitable preview sizes, using default: " + defaultPoint);
        return defaultPoint;
    }

    /**
     * Follows the same steps as chooseBestPictureSize, but works on supported preview sizes
     * against the screen resolution and falls back to the current preview size.
     */
    public static Point chooseBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes == null) {
            LOG.warn("Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPreviewSize();
            if (defaultSize == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }

        // The copy lets the loop remove entries without touching the list returned by parameters.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);

        // Largest pixel count first, so the first survivor is the largest.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size a, Camera.Size b) {
                    int aPixels = a.height * a.width;
                    int bPixels = b.height * b.width;
                    if (bPixels < aPixels) {
                      return -1;
                    }
                    if (bPixels > aPixels) {
                      return 1;
                    }
                    return 0;
                }
        });

        double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;

        // Find a suitable size, with max resolution
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
          Camera.Size supportedPreviewSize = it.next();
          int realWidth = supportedPreviewSize.width;
          int realHeight = supportedPreviewSize.height;
          // minimum 320 * 480
          if (realWidth * realHeight < 320 * 480) {
            it.remove();
            continue;
          }

          boolean isCandidatePortrait = realWidth < realHeight;
          int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
          int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
          double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
          double distortion = Math.abs(aspectRatio - screenAspectRatio);
          if (distortion > 0.15) {
              it.remove();
              continue;

          }

          // Found a preview size that matches aspect ratio AND
          // the device's screen size
          if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
            Point exactPoint = new Point(realWidth, realHeight);
            LOG.info("Found preview size exactly matching screen size: " + exactPoint);
            return exactPoint;
          }

        }

        // If no exact match, use the largest remaining preview size.

        if (!supportedPreviewSizes.isEmpty()) {
          // Survivors keep their descending order, so this is the largest size that passed both
          // filters.
          Camera.Size largestPreview = supportedPreviewSizes.get(0);
          Point lrgPoint = new Point(largestPreview.width, largestPreview.height);
          LOG.info("Using largest suitable preview size: " + lrgPoint);
          return lrgPoint;
        }

        // If there is nothing at all suitable, return current preview size
        Camera.Size defaultPreview = parameters.getPreviewSize();
        if (defaultPreview == null) {
          throw new IllegalStateException("Parameters contained no preview size!");
        }
        Point defaultPoint = new Point(defaultPreview.width, defaultPreview.height);
        LOG.info("No suitable preview sizes, using default: " + defaultPoint);
        return defaultPoint;
    }

}
