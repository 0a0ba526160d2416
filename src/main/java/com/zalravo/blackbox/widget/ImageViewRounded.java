/*
 * An image view that sends every way of setting an image (bitmap, drawable or resource) through
 * setImageBitmap while rounding is on, so all three end in the same rounded drawable. With
 * rounding off, each call goes straight to the parent view. A null image is ignored and does not
 * clear the view.
 */
package com.zalravo.blackbox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * While roundable is true, every image is turned into a bitmap and wrapped in a RoundedDrawable built
 * with roundValue and margin.
 */
public class ImageViewRounded extends AppCompatImageView {

    /**
     * The corner radius handed to the rounded drawable; margin is the inset passed along with it.
     */
    private int roundValue = 200;
    private int margin = 0;
    private boolean roundable = true;


    public ImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public int getMargin() {
        return margin;
    }

    public int getRoundValue() {
        return roundValue;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setRoundValue(int value) {
        roundValue = value;
    }

    /**
     * A change applies only to images set afterwards; the drawable already shown is not rebuilt.
     */
    public void setRoundable(boolean round) {
        roundable = round;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        if (roundable)
        {
            super.setImageDrawable(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable(bitmap, roundValue, margin));
        }
        else
        {
            super.setImageBitmap(bitmap);
        }
    }
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        if (drawable == null)
        {
            return;
        }

        if(roundable)
        {
            // Only the bitmap is kept, so the image is rebuilt with the current radius and margin.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setImageBitmap(bitmap);
        }
        else
        {
            super.setImageDrawable(drawable);
        }

    }


    @Override
    public void setImageResource(int resId) {
        if(roundable)
        {
            // If the resource decodes to null, setImageBitmap drops it and the old image stays.
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId );
            setImageBitmap(bitmap);
        }
        else
        {
            super.setImageResource(resId);
        }

    }
}
