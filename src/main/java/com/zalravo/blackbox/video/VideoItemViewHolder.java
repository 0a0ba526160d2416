/*
 * Holds the child views of one video row, so they are looked up once and then reused.
 */
package com.zalravo.blackbox.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Fields are package-private, so code in this package reads and sets them directly.
 */
public class VideoItemViewHolder {
	ImageView thumbnail;
	ImageView badgeIcon;
	ImageButton playButton;
	ImageButton menuButton ;
	TextView titleView;
	TextView subtitleView;
	TextView authorView;
	TextView descriptionView;
	TextView viewCountView;
	TextView dateView;
	TextView durationView;
	View dividerView;
	RatingBar ratingBar;
	FrameLayout contentContainer;
}
