/*
 * Static helpers that wrap YouTube Data API calls and turn video data into display text. The API
 * methods take a YouTube client and return null or false when it is null; otherwise they pass the
 * call through and let IOException propagate. The formatting methods turn ISO-style durations,
 * like and dislike counts, publish times and view counts into strings, falling back to resource
 * strings for empty titles or artists. Two shared DecimalFormat instances hold the number patterns
 * for count and duration output.
 */
package com.zalravo.blackbox.video;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.ImageOptions;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class YoutubeHelper {
	
	private final static YWMLog logger = new YWMLog(YoutubeHelper.class);
	
	/**
	 * Groups digits in threes, so 1234567 formats as 1,234,567.
	 */
	private static DecimalFormat count_format = new DecimalFormat("###,###");
	/**
	 * Pads to two digits, so 4 formats as 04 in duration output.
	 */
	private static DecimalFormat duration_format = new DecimalFormat("00");

	/**
	 * Returns false only when no client is given; otherwise the delete is executed and any API
	 * failure arrives as IOException, not as a false result.
	 */
	public static boolean deleteVideo(YouTube youtube, String videoId) throws IOException {

		if (youtube == null)
			return false;

		YouTube.Videos.Delete res = youtube.videos().delete(videoId);
		res.execute();
		return true;
	}

	public static String insertPlaylistItem(YouTube youtube, String playlistID, String videoId) throws IOException {

		if (youtube == null)
			return null;

		// Define a resourceId that identifies the video being added to the
		// playlist.
		ResourceId resourceId = new ResourceId();
		resourceId.setKind("youtube#video");
		resourceId.setVideoId(videoId);

		// Set fields included in the playlistItem resource's "snippet" part.
		PlaylistItemSnippet playlistItemSnippet = new PlaylistItemSnippet();
		playlistItemSnippet.setTitle("First video in the test playlist");
		playlistItemSnippet.setPlaylistId(playlistID);
		playlistItemSnippet.setResourceId(resourceId);

		// Create the playlistItem resource and set its snippet to the
		// object created above.
		PlaylistItem playlistItem = new PlaylistItem();
		playlistItem.setSnippet(playlistItemSnippet);

		// Call the API to add the playlist item to the specified playlist.
		// In the API call, the first argument identifies the resource parts
		// that the API response should contain, and the second argument is
		// the playlist item being inserted.
		PlaylistItem returnedPlaylistItem = youtube.playlistItems().insert("snippet,contentDetails", playlistItem).execute();

		// Log information from the API response.
		logger.i("New PlaylistItem name: " + returnedPlaylistItem.getSnippet().getTitle());
		logger.i(" - Video id: " + returnedPlaylistItem.getSnippet().getResourceId().getVideoId());
		logger.i(" - Posted: " + returnedPlaylistItem.getSnippet().getPublishedAt());
		logger.i(" - Channel: " + returnedPlaylistItem.getSnippet().getChannelId());
		
		// The ID comes from the API response, since the request object carries none.
		return returnedPlaylistItem.getId();
	}

	public static List<VideoRating> getRating(YouTube youtube, String videoId) throws IOException {

		if (youtube == null || youtube.videos() == null)
			return null;

		// The request is executed at once; null is returned when the client, its videos collection
		// or the response is missing.
		VideoGetRatingResponse response = youtube.videos().getRating(videoId).execute();
		if (response != null)
			return response.getItems();

		return null;
	}

	public static YouTube.Videos.Rate setRating(YouTube youtube, String videoId, String rate) throws IOException {

		if (youtube == null)
			return null;

		// Builds the rate request without executing it, so nothing is sent until the caller calls
		// execute on the returned object.
		return youtube.videos().rate(videoId, rate);
	}

	public static void toPrettyString(YWMLog logger, String c) {

		// Logs at debug level only when UaTools.isNull reports the text as present.
		if (UaTools.isNull(c) == false)
			logger.d(c);
	}

	public static String getPeriodTime(String duration) {
		
		if(duration == null) {
			return "00:00";
		}
		
		final SimpleDateFormat sdf;
		try {
			StringBuffer buffer = new StringBuffer();
			
			StringBuffer sb = new StringBuffer();
			
			// The parse pattern is built from the unit letters present, e.g. PT4M13S gives
			// 'PT'mm'M'ss'S', which yields minute 4 and second 13 and returns 04:13; the hour part
			// is prepended only when hour is above zero.
			sb.append("'PT'");
			
			if(duration.contains("H")) {
				sb.append("hh'H'");
			}
			if(duration.contains("M")) {
				sb.append("mm'M'");
			}
			if(duration.contains("S")) {
				sb.append("ss'S'");
			}
			
			sdf = new SimpleDateFormat(sb.toString());
			
			Date date = sdf.parse(duration);
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			// Fields are read in the default zone, the same zone the formatter parsed in.
			cal.setTimeZone(TimeZone.getDefault());
			int hour = cal.get(Calendar.HOUR);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			
			if(hour > 0) {
				buffer.append(duration_format.format(hour) + ":");
			}
			
			buffer.append(duration_format.format(minute) + ":");
			buffer.append(duration_format.format(second));
			
			return buffer.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unparseable text ends here as 00:00, the same result as null input.
		return "00:00";
	}
	
	private static int getSeconds(String duration) {
		
		final SimpleDateFormat sdf;
		// Stays -1 when the text does not fit the seconds-only pattern, e.g. PT45S gives 45 but
		// PT1M5S gives -1.
		int second = -1;
		try {
			sdf = new SimpleDateFormat("'PT'ss'S'");
			
			Date date = sdf.parse(duration);
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			cal.setTimeZone(TimeZone.getDefault());
			second = cal.get(Calendar.SECOND);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return second;
	}

	public static Video updateCaption(YouTube youtube, Video video, String caption) throws IOException {

		if (youtube == null)
			return null;

		// Changes the passed video in place, so it must already carry contentDetails; only that
		// part is sent in the update.
		video.getContentDetails().setCaption(caption);
		return youtube.videos().update("contentDetails", video).execute();
	}

	public static String getLikeString(Context context, Video video) {
		// Without statistics both counts are shown as 0 and joined by two spaces; the normal path
		// joins them with a dash.
		if (video.getStatistics() == null) 
			return String.format("%d " + AndroidUtil.getString(context, R.string.like) + "  %d " + AndroidUtil.getString(context, R.string.unlike), 0, 0);

		return String.format("%s " + AndroidUtil.getString(context, R.string.like) + " - %s " + AndroidUtil.getString(context, R.string.unlike), 
			video.getStatistics().getLikeCount().toString(),
			video.getStatistics().getDislikeCount().toString());
	}

	/**
	 * Maps the share of likes among all votes to 0 to 5, e.g. 80 likes and 20 dislikes give 80
	 * percent and a value of 4; zero likes give 0, which also avoids dividing 0 by 0 when there
	 * are no votes. Statistics with both counts must be present.
	 */
	public static int getRatingValue(Video video) {

		long like = video.getStatistics().getLikeCount().longValue();
		long dislike = video.getStatistics().getDislikeCount().longValue();

		double total = like + dislike;
		double ratioValue = (like == 0) ? 0 : (new Double(like) / new Double(total)) * 100;

		if(ratioValue >= 90) 		return 5; 
		else if(ratioValue >= 75) 	return 4;
		else if(ratioValue >= 60) 	return 3;
		else if(ratioValue >= 45) 	return 2;
		else if(ratioValue >= 30) 	return 1;
		else 						return 0;
	}
	
	public static String getPublishedAt(Context context, Video video) {
		// getValue gives epoch milliseconds, which getTimeText compares with the current time.
		long time = video.getSnippet().getPublishedAt().getValue();
		
		return getTimeText(context, time);
	}
	
	/**
	 * Connectivity is checked with the view's own context, while the image options come from the
	 * passed context.
	 */
	public static void loadImage(Context context, ImageLoader loader, ImageView view, ThumbnailDetails thumbnail) {
		
		// High resolution thumbnail only on Wi-Fi
		if(Util.isWIFIConnected(view.getContext())) {
			loader.displayImage(thumbnail.getHigh().getUrl(), view, ImageOptions.getImageOptions(context));
		} else {
			loader.displayImage(thumbnail.getMedium().getUrl(), view, ImageOptions.getImageOptions(context));
		}
	}
	
	/**
	 * Picks relative or absolute text from whole elapsed days, hours and minutes; e.g. 90 minutes
	 * ago gives diffSecond 5400, day 0 and hour 1, so the minute-resolution relative form is used.
	 */
	public static String getTimeText(Context context, long milliSeconds){
		long now = System.currentTimeMillis();
		long diffSecond = (now - milliSeconds) / 1000;
		
		int day = (int)(diffSecond / (24 * 3600));
		int hour = (int)(diffSecond / 3600);
		int minute = (int)(diffSecond / 60);
		
		StringBuffer buffer = new StringBuffer();
		
		
		// One to three days ago give day-resolution relative text; four or more days switch to the
		// full date, time and year.
		if(day > 0) {
            if(day == 1) {
                buffer.append(DateUtils.getRelativeTimeSpanString(milliSeconds, now, DateUtils.DAY_IN_MILLIS, 0));
            } else if(day > 1 && day < 4) {
                buffer.append(DateUtils.getRelativeTimeSpanString(milliSeconds, now, DateUtils.DAY_IN_MILLIS, 0));
            } else {
            	buffer.append(DateUtils.formatDateTime(context, milliSeconds, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            }
		} else {
			
			if(hour > 0) {
				buffer.append(DateUtils.getRelativeTimeSpanString(milliSeconds, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE));
			} else {
				if(minute > 0) {
					buffer.append(DateUtils.getRelativeTimeSpanString(milliSeconds, now, DateUtils.MINUTE_IN_MILLIS));
				} else {
					// Under a minute, including future times where the difference is negative,
					// falls through to second resolution.
					buffer.append(DateUtils.getRelativeTimeSpanString(milliSeconds, now, DateUtils.SECOND_IN_MILLIS));
				}
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * The grouped number is followed by a space and the views resource string.
	 */
	public static String getCountString(Context context, long count) {
		StringBuffer sb = new StringBuffer();
		sb.append(count_format.format(count));
		sb.append(" ");
		sb.append(AndroidUtil.getString(context, R.string.views));
		
		return sb.toString();
	}
	
	public static String getTitleText(Context context, String title) {
		String text;
		
		// Whitespace-only titles count as empty and get the untitled string; any other title is
		// returned untrimmed.
		if(title == null || UaTools.isNull(title.trim())) {
			text = AndroidUtil.getString(context, R.string.untitled);
		} else {
			text = title;
		}
		
		return text;
	}
	
	public static String getArtistText(Context context, String artist) {
		String text;
		
		// Same rule as getTitleText, with the unknown string as the fallback.
		if(artist == null || UaTools.isNull(artist.trim())) {
			text = AndroidUtil.getString(context, R.string.unknown);
		} else {
			text = artist;
		}
		
		return text;
	}
}
