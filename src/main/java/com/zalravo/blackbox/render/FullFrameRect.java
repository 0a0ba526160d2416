package com.zalravo.blackbox.render;

/**
 * Draws a texture over the whole viewport: a 2x2 quad under an identity projection.
 */
public class FullFrameRect {

	private Drawable2 drawable;
	private ModelTransform transform;

	public FullFrameRect(Drawable2 drawable) {
		this.drawable = drawable;
		this.transform = new ModelTransform(new RenderParams(2, 2));
	}

	/**
	 * Creates a texture of this rectangle's target and returns its id.
	 */
	public int createTextureObject() {
		return drawable.createTextureObject();
	}

	/**
	 * Draws the given texture, sampled through texMatrix (a SurfaceTexture transform for camera
	 * frames).
	 */
	public void drawFrame(int textureId, float[] texMatrix) {
		transform.setHandle(textureId);
		transform.draw(drawable, GlUtil.identityMatrix, texMatrix);
	}

	/**
	 * With doEglCleanup the program and the texture are deleted, which needs their EGL context to
	 * be current. Without it they are only dropped, for a context that is already gone.
	 */
	public void release(boolean doEglCleanup) {
		if (transform != null) {
			if (doEglCleanup) {
				transform.release();
				drawable.release();
			}
			transform = null;
		}
	}
}
