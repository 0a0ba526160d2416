package com.zalravo.blackbox.render;

/**
 * Size of the quad that a ModelTransform draws, in the units of its projection (pixels for the
 * recorder). The quad is centred on the origin, so it spans -width/2..width/2 and
 * -height/2..height/2.
 */
public class RenderParams {

	private final float width;
	private final float height;

	public RenderParams(int width, int height) {
		this((float) width, (float) height);
	}

	public RenderParams(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
