/*
 * Maps a touch MotionEvent through a Matrix and returns a new event, leaving the source unchanged.
 * transform picks the path by the CameraConfig.supportsEventTransform flag. The native path copies
 * the event and calls MotionEvent.transform. The manual path copies each pointer's id and
 * coordinates, maps the positions with mapPoints, turns each orientation angle through
 * mapOrientation and rebuilds the event with MotionEvent.obtain.
 */
package com.zalravo.blackbox.camera.ui;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.zalravo.blackbox.camera.config.CameraConfig;

public final class MotionEventMapper {

	private static MotionEvent.PointerCoords[] copyPointerCoords(final MotionEvent src) {

		final int pointerCount = src.getPointerCount();
		final MotionEvent.PointerCoords[] pointerCoordsArray = new MotionEvent.PointerCoords[pointerCount];

		for (int i = 0; i < pointerCount; ++i) {
			pointerCoordsArray[i] = new MotionEvent.PointerCoords();
			src.getPointerCoords(i, pointerCoordsArray[i]);
		}

		return pointerCoordsArray;
	}

	private static int[] copyPointerIds(final MotionEvent src) {

		final int pointerCount = src.getPointerCount();
		final int[] pointerIds = new int[pointerCount];

		for (int i = 0; i < pointerCount; ++i) {
			pointerIds[i] = src.getPointerId(i);
		}

		return pointerIds;
	}

	/**
	 * Turns angle o into the unit vector (sin o, -cos o), maps it with mapVectors, which ignores
	 * translation, and reads the angle back with atan2. The result is folded into [-π/2, π/2]
	 * because an ellipse axis is the same after a half turn. For example, with a 90° rotation, o =
	 * π/4 gives (0.707, -0.707), which maps to (0.707, 0.707); atan2 gives 3π/4, folded to -π/4.
	 */
	private static float mapOrientation(Matrix mapping, float o) {
		float[] vector = new float[2];
		vector[0] = (float) Math.sin(o);
		vector[1] = (float) -Math.cos(o);
		mapping.mapVectors(vector);
		o = (float) Math.atan2(vector[0], -vector[1]);

		if (o < -Math.PI / 2) {
			o += Math.PI;
		} else if (o > Math.PI / 2) {
			o -= Math.PI;
		}
		return o;
	}

	public static MotionEvent transform(MotionEvent src, Matrix mapping) {

		if (CameraConfig.supportsEventTransform) {
			return transformNative(src, mapping);
		} else {
			return transformManually(src, mapping);
		}
	}

	private static MotionEvent transformNative(MotionEvent src, Matrix mapping) {

		// obtain(src) copies the event so the in-place transform does not alter the caller's src.
		final MotionEvent dst = MotionEvent.obtain(src);

		dst.transform(mapping);

		return dst;
	}

	/**
	 * Performs coordinate transformations manually, without MotionEvent.transform().
	 */
	private static MotionEvent transformManually(MotionEvent src, Matrix mapping) {

		float[] points;

		long downTime = src.getDownTime();
		long eventTime = src.getEventTime();
		int action = src.getAction();
		int pointerCount = src.getPointerCount();
		int[] pointerIds = copyPointerIds(src);
		MotionEvent.PointerCoords[] pointerCoordsArray = copyPointerCoords(src);
		int metaState = src.getMetaState();
		float xPrecision = src.getXPrecision();
		float yPrecision = src.getYPrecision();
		int deviceId = src.getDeviceId();
		int edgeFlags = src.getEdgeFlags();
		int source = src.getSource();
		int flags = src.getFlags();

		// Interleaved as x0, y0, x1, y1, so mapPoints maps every pointer in one call, translation
		// included.
		points = new float[pointerCount * 2];

		for (int i = 0; i < pointerCount; ++i) {
			points[2 * i] = pointerCoordsArray[i].x;
			points[2 * i + 1] = pointerCoordsArray[i].y;
		}

		mapping.mapPoints(points);

		// Apply transformation to all pointer coordinates.
		for (int i = 0; i < pointerCount; ++i) {
			pointerCoordsArray[i].x = points[2 * i];
			pointerCoordsArray[i].y = points[2 * i + 1];
			pointerCoordsArray[i].orientation = mapOrientation(
					mapping,
					pointerCoordsArray[i].orientation
			);
			// Major and minor axes are left unrotated.
		}

		return MotionEvent.obtain(
				downTime,
				eventTime,
				action,
				pointerCount,
				pointerIds,
				pointerCoordsArray,
				metaState,
				xPrecision,
				yPrecision,
				deviceId,
				edgeFlags,
				source,
				flags
		);
	}
}
