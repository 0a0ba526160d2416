package com.zalravo.blackbox.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (the encoder's input surface), bound to one
 * EglCore. updateContext moves it to another EglCore, keeping the same Surface.
 */
public class SurfaceRenderer {

	private EglCore eglCore;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private Surface surface;
	private final boolean releaseSurface;

	/**
	 * With releaseSurface set, releaseSurface() also releases the Android Surface.
	 */
	public SurfaceRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
		this.eglCore = eglCore;
		this.surface = surface;
		this.releaseSurface = releaseSurface;
		this.eglSurface = eglCore.createWindowSurface(surface);
	}

	public void makeCurrent() {
		eglCore.makeCurrent(eglSurface);
	}

	public boolean swapBuffers() {
		return eglCore.swapBuffers(eglSurface);
	}

	public void setPresentationTime(long nsecs) {
		eglCore.setPresentationTime(eglSurface, nsecs);
	}

	public int getWidth() {
		return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
	}

	public int getHeight() {
		return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
	}

	/**
	 * Destroys the EGL surface only; the Android Surface stays for updateContext.
	 */
	public void releaseEglSurface() {
		if (eglSurface != EGL14.EGL_NO_SURFACE) {
			eglCore.releaseSurface(eglSurface);
			eglSurface = EGL14.EGL_NO_SURFACE;
		}
	}

	/**
	 * Destroys the EGL surface and, when this object owns it, releases the Android Surface.
	 */
	public void releaseSurface() {
		releaseEglSurface();
		if (surface != null) {
			if (releaseSurface) {
				surface.release();
			}
			surface = null;
		}
	}

	/**
	 * Recreates the EGL surface on a new EglCore. The old EGL surface must already be released.
	 */
	public void updateContext(EglCore newEglCore) {
		if (surface == null) {
			throw new IllegalStateException("surface already released");
		}
		eglCore = newEglCore;
		eglSurface = newEglCore.createWindowSurface(surface);
	}
}
