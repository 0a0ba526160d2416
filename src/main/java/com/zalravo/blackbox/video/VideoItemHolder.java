/*
 * Plain holder with package-visible fields for the views of one video row: images, text for title,
 * artist, counts, duration and publish time, rating buttons, a rating bar and a wrapping frame.
 */
package com.zalravo.blackbox.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class VideoItemHolder {
	
	View btn_more;
	
	ImageView image_profile;
	ImageView thumbnail;
	TextView title;
	TextView text_artist;
	TextView text_view_count;
	TextView text_like_count;
	TextView text_dislike_count;
	
	ImageButton btn_rating_like;
	ImageButton btn_rating_dislike;
	
	TextView text_duration;
	TextView text_publishedAt;
	
	RatingBar video_ratingBar;
	
	FrameLayout parent_wrapper;
}
