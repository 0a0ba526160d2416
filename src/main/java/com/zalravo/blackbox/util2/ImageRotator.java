/*
 * Rotates raw camera frames laid out as a full-size luma plane followed by a half-height plane of
 * interleaved two-byte chroma pairs, width*height*3/2 bytes in total. rotateByOrientation chains
 * rotate90 and rotate180 according to the degrees and the configured camera ids.
 */
package com.zalravo.blackbox.util2;

import android.content.Context;

import com.zalravo.blackbox.camera.CameraManager;
import com.zalravo.blackbox.recode.AppSettings;

public class ImageRotator {

    public static byte[] rotate180(byte[] input, int width, int height) {

        // Example: a 4x2 frame has 8 luma bytes and a 12-byte buffer.
        int frameSize = width * height;
        int chromaSize = frameSize * 3 / 2;
        byte[] output = new byte[chromaSize];
        int idx = 0;

        for (int i = frameSize - 1; i >= 0; i--) {
            output[idx++] = input[i];
        }

        // Chroma pairs are taken in reverse order, but each pair keeps its byte order (i - 1
        // before i).
        for (int i = chromaSize - 1; i >= frameSize; i -= 2) {
            output[idx++] = input[i - 1];
            output[idx++] = input[i];
        }

        return output;
    }

    public static byte[] rotate90(byte[] input, int width, int height) {

        int frameSize = width * height;
        int chromaSize = frameSize * 3 / 2;

        byte[] output = new byte[chromaSize];
        int idx = 0;

        // Each input column, read bottom-up, becomes an output row, so the output is height wide
        // and width tall (a clockwise turn).
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                output[idx++] = input[j * width + i];
            }
        }

        // The chroma plane is filled from the end of the buffer backwards
        idx = chromaSize - 1;

        // Column pairs are read right to left and written downward from the buffer end, so i - 1
        // lands just below i and each pair keeps its byte order.
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < height / 2; j++) {
                output[idx--] = input[frameSize + j * width + i];
                output[idx--] = input[frameSize + j * width + (i - 1)];
            }
        }

        return output;
    }

    public static byte[] rotateByOrientation(Context context, byte[] input, int width, int height, int degrees) {

        int cameraId = AppSettings.getDefaultCameraId(context);

        switch (degrees) {
            case 90:
                // When the configured default camera matches CameraManager's current camera, a
                // plain 90 is applied; otherwise 180 then 90. The second rotate90 can reuse the
                // same width and height because rotate180 keeps the dimensions.
                if (cameraId == CameraManager.getInstance().getCameraId()) {
                    return rotate90(input, width, height);
                } else {
                    return rotate90(rotate180(input, width, height), width, height);
                }
            case 180:
                return rotate180(input, width, height);
            case 270:
                // Camera id 0 gets 180 then 90; any other id gets a single rotate90.
                if (cameraId == 0) {
                    return rotate90(rotate180(input, width, height), width, height);
                } else {
                    return rotate90(input, width, height);
                }
            default:
                // Any other degree value, including 0, returns the same input array unchanged.
                return input;
        }
    }
}
