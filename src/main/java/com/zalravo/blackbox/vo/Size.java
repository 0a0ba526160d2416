package com.zalravo.blackbox.vo;

/**
 * A width and height in pixels, with the display density when it was read from a screen.
 */
public class Size
{
	private int width;
	private int height;
	private float density;

	public Size(int width, int height)
	{
		this(width, height, 1f);
	}

	public Size(int width, int height, float density)
	{
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
