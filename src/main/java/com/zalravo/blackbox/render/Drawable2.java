package com.zalravo.blackbox.render;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * One GL texture of a given target: an external OES texture fed by a SurfaceTexture (camera), or
 * a plain 2D texture loaded from a Bitmap (overlay). Must be used on the thread that owns the
 * current EGL context.
 */
public class Drawable2 {

	public enum TextureTarget {
		TEXTURE_EXT(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
		TEXTURE_2D(GLES20.GL_TEXTURE_2D);

		private final int glTarget;

		TextureTarget(int glTarget) {
			this.glTarget = glTarget;
		}

		public int getGlTarget() {
			return glTarget;
		}
	}

	private final TextureTarget target;
	private int textureId = 0;

	public Drawable2(TextureTarget target) {
		this.target = target;
	}

	public TextureTarget getTarget() {
		return target;
	}

	/**
	 * Creates a texture object for this target with linear filtering and edge clamping, and
	 * returns its id.
	 */
	public int createTextureObject() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GlUtil.checkGlError("glGenTextures");

		textureId = textures[0];
		int glTarget = target.getGlTarget();
		GLES20.glBindTexture(glTarget, textureId);
		GlUtil.checkGlError("glBindTexture " + textureId);

		GLES20.glTexParameterf(glTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(glTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GlUtil.checkGlError("glTexParameter");

		return textureId;
	}

	public void bindTexture() {
		GLES20.glBindTexture(target.getGlTarget(), textureId);
	}

	/**
	 * Uploads the bitmap into the given 2D texture.
	 */
	public void loadBitmap(Bitmap bitmap, int texture) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GlUtil.checkGlError("texImage2D");
	}

	public void release() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}
}
