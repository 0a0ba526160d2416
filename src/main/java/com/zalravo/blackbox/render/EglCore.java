package com.zalravo.blackbox.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.zalravo.blackbox.util.Logger;

/**
 * An EGL display and a GLES 2 context, optionally sharing objects (textures) with another
 * context. With FLAG_RECORDABLE the config can render into a MediaCodec input surface.
 */
public class EglCore {

	private static final Logger log = new Logger(EglCore.class);

	/**
	 * The config must be recordable (EGL_RECORDABLE_ANDROID), for encoder input surfaces.
	 */
	public static final int FLAG_RECORDABLE = 0x01;

	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLConfig eglConfig = null;

	/**
	 * A null sharedContext creates an unshared context.
	 */
	public EglCore(EGLContext sharedContext, int flags) {
		if (sharedContext == null) {
			sharedContext = EGL14.EGL_NO_CONTEXT;
		}

		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");
		}
		int[] version = new int[2];
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			eglDisplay = null;
			throw new RuntimeException("unable to initialize EGL14");
		}

		int[] attribList;
		if ((flags & FLAG_RECORDABLE) != 0) {
			attribList = new int[] {
					EGL14.EGL_RED_SIZE, 8,
					EGL14.EGL_GREEN_SIZE, 8,
					EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_ALPHA_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGLExt.EGL_RECORDABLE_ANDROID, 1,
					EGL14.EGL_NONE
			};
		} else {
			attribList = new int[] {
					EGL14.EGL_RED_SIZE, 8,
					EGL14.EGL_GREEN_SIZE, 8,
					EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_ALPHA_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGL14.EGL_NONE
			};
		}
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)
				|| numConfigs[0] <= 0) {
			throw new RuntimeException("unable to find a suitable EGLConfig");
		}
		eglConfig = configs[0];

		int[] contextAttribs = {
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL14.EGL_NONE
		};
		eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
		checkEglError("eglCreateContext");
		if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("null context");
		}
	}

	/**
	 * Releases the context and the display connection. Surfaces must be released first.
	 */
	public void release() {
		if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroyContext(eglDisplay, eglContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(eglDisplay);
		}
		eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglConfig = null;
	}

	public EGLSurface createWindowSurface(Surface surface) {
		int[] surfaceAttribs = { EGL14.EGL_NONE };
		EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
		checkEglError("eglCreateWindowSurface");
		if (eglSurface == null) {
			throw new RuntimeException("surface was null");
		}
		return eglSurface;
	}

	public void releaseSurface(EGLSurface eglSurface) {
		EGL14.eglDestroySurface(eglDisplay, eglSurface);
	}

	public void makeCurrent(EGLSurface eglSurface) {
		if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	public boolean swapBuffers(EGLSurface eglSurface) {
		return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
	}

	/**
	 * Stamps the next frame sent to the encoder, in nanoseconds.
	 */
	public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
		EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
	}

	public int querySurface(EGLSurface eglSurface, int what) {
		int[] value = new int[1];
		EGL14.eglQuerySurface(eglDisplay, eglSurface, what, value, 0);
		return value[0];
	}

	private void checkEglError(String msg) {
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS) {
			log.error("%s: EGL error: 0x%s", msg, Integer.toHexString(error));
			throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
}
