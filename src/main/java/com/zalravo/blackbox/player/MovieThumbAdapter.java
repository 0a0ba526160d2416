/*
 * Feeds a Gallery with one fixed-size ImageView per MovieData. Each thumbnail is loaded either
 * through a ThumbnailCallback by media id or through Universal Image Loader from the file path.
 * Sizes follow screen density, and the item background comes from the ThumbGallery style
 * attribute.
 */
package com.zalravo.blackbox.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.ThumbnailCallback;
import com.zalravo.blackbox.vo.MovieData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * MovieData와 썸네일을 표시하기 위한 View를 연결시켜주는 다리역할
 */
public class MovieThumbAdapter extends BaseAdapter {

    private final Context context;
    private final List<MovieData> movies;
    private ThumbnailCallback thumbLoader;
    private int backgroundRes;

    /**
     * The constructor replaces these with density-scaled pixel sizes.
     */
    private int thumbWidth = 120;
    private int thumbHeight = 90;
    private float density = 1.0f;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MovieThumbAdapter(Context context, List<MovieData> movies) {
        this.context = context;
        // Density must be set before the two size calls below, because both multiply by it.
        density = context.getResources().getDisplayMetrics().density;
        thumbWidth = thumbWidthPx();
        thumbHeight = thumbHeightPx();

        this.movies = movies;
        // Index 0 of the ThumbGallery styleable gives the item background, with 0 when it is
        // absent; the TypedArray is recycled as soon as it has been read.
        TypedArray a = this.context.obtainStyledAttributes(R.styleable.ThumbGallery);
        backgroundRes = a.getResourceId(0, 0);
        a.recycle();
    }

    public int thumbHeightPx() {
        return (int) (90 * density);
    }

    public int thumbWidthPx() {
        // For example, density 2.0 gives 120 × 2.0 = 240 px wide, and thumbHeightPx gives 180 px
        // high.
        return (int) (120 * density);
    }

    protected void cancelLoading() {
        if (thumbLoader != null) {
            thumbLoader.release();
        }
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return (position >= movies.size() ? null : movies.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView mImageView = new ImageView(this.context);

        // A recycled view is returned unchanged and keeps the image and tag it was given for an
        // earlier position.
        if (convertView != null) {
            mImageView = (ImageView) convertView;
        } else {
            if (position > -1) {

                MovieData movieData = this.movies.get(position);
                mImageView.setTag(movieData.getFilename());
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));

                mImageView.setBackgroundResource(backgroundRes);

                // A positive media id with a loader set goes through bindThumbnail and replaces
                // the filename tag with that id. Otherwise the path is loaded as a file URI,
                // resized to the thumbnail size.
                if (movieData.get_id() > 0 && this.thumbLoader != null) {
                    mImageView.setTag(movieData.get_id());
                    this.thumbLoader.bindThumbnail(movieData.get_id(), mImageView, 0, 0, 3, true);
                } else {
                    this.imageLoader.displayImage("file://" + movieData.getFilename(), mImageView,
                            ImageLoaderConfig.getResizedOptions(context, thumbWidth, thumbHeight));
                }

                // A bitmap the MovieData already holds is set directly on the view.
                if (movieData.getBitmap() != null) {
                    mImageView.setImageBitmap(movieData.getBitmap());
                }
            }
        }

        return mImageView;
    }
}
