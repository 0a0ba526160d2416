package com.zalravo.blackbox.video;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import shared.youtube.api.core.util.VideoItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers for YouTube Data API calls and for turning video fields into display text.
 */
public class YoutubeUtils {
    private static final Logger logger = new Logger(YoutubeUtils.class);

    /**
     * Grouping by thousands with the locale's separator, so 1234567 becomes "1,234,567". The
     * formatters are shared by all calls.
     */
    private static DecimalFormat countFormat = new DecimalFormat("###,###");
    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private static DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Returns false only when there is no client. API failures reach the caller as IOException.
     */
    public static boolean deleteVideo(YouTube youtube, String videoId) throws IOException {
        if (youtube == null)
            return false;

        youtube.videos().delete(videoId).execute();

        return true;
    }

    /**
     * Whitespace-only text counts as missing. Other text is returned untrimmed.
     */
    public static String getTextOrDefault(Context context, String text) {
        if (text == null ||
                ValueUtils.isEmpty(text.trim()))
            return AppUtils.getLocalizedString(context, R.string.label_no_description);

        return text;
    }

    public static String formatViewCount(Context context, long viewCount) {
        return countFormat.format(viewCount) + " " + AppUtils.getLocalizedString(context,R.string.label_views);
    }

    /**
     * Builds a SimpleDateFormat pattern from the ISO 8601 duration itself, adding a field only for
     * each unit letter present. The 'PT' prefix contains no H, M or S, so the checks see only the
     * units. "PT4M13S" gives "04:13" and "PT1H2M3S" gives "01:02:03". Null, or text the pattern
     * cannot parse (such as a day part, "P1DT2H"), gives "00:00".
     */
    public static String formatDuration(String duration) {
        if (duration == null)
            return "00:00";

        try {
            StringBuffer hourBuffer = new StringBuffer();
            StringBuffer dateBuffer = new StringBuffer();

            dateBuffer.append("'PT'");
            if (duration.contains("H")) {
                dateBuffer.append("hh'H'");
            }
            if (duration.contains("M")) {
                dateBuffer.append("mm'M'");
            }
            if (duration.contains("S")) {
                dateBuffer.append("ss'S'");
            }

            Date time = new SimpleDateFormat(dateBuffer.toString()).parse(duration);
            Calendar cal = new GregorianCalendar();
            cal.setTime(time);
            cal.setTimeZone(TimeZone.getDefault());
            int hour = cal.get(GregorianCalendar.HOUR);
            int minute = cal.get(GregorianCalendar.MINUTE);
            int second = cal.get(GregorianCalendar.SECOND);

            // The hour part is added only when it is nonzero, so short videos show mm:ss.
            if (hour > 0) {
                hourBuffer.append(timeFormat.format(hour) + ":");
            }
            hourBuffer.append(timeFormat.format(minute) + ":").
                    append(timeFormat.format(second));
            return hourBuffer.toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "00:00";
    }

    public static String getPublishedAgo(Context context, Video video) {
        long publishedAt = video.getSnippet().getPublishedAt().getValue();
        return formatRelativeTime(context, publishedAt);
    }

    /**
     * Returns null when there is no client or no response.
     */
    public static List<VideoRating> getVideoRating(YouTube player, String videoId) throws IOException {
        if (player == null || player.videos() == null)
            return null;

        VideoGetRatingResponse videoGetRatingResponse =
                player.videos().getRating(videoId).execute();

        if (videoGetRatingResponse == null)
            return null;

        return videoGetRatingResponse.getItems();
    }

    /**
     * Maps the like share to 0..5 stars: 90 likes and 10 dislikes give 90% and 5 stars, 3 likes
     * and 2 dislikes give 60% and 3 stars. When likeCount is 0 the result is 0 stars and no
     * division happens.
     */
    public static int getRatingStars(VideoItem video) {
        long likeCount = video.getLikeCount();
        long dislikeCount = video.getDislikeCount();

        long totalCount = dislikeCount + likeCount;

        double preference = 0;
        if (likeCount == 0) {
            preference = 0;
        } else {
            preference = (new Double(likeCount) / new Double(totalCount)) * 100;
        }

        if (preference >= 90) {
            return 5;
        } else if (preference >= 75) {
            return 4;
        } else if (preference >= 60) {
            return 3;
        } else if (preference >= 45) {
            return 2;
        } else if (preference >= 30) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The age in whole seconds picks the resolution. Under a minute is shown in seconds, under an
     * hour in minutes, under a day in minutes with numeric dates, 1 to 3 days as a relative day,
     * and 4 or more days as an absolute date with time and year. A future millis gives a negative
     * age and falls to the seconds branch.
     */
    public static String formatRelativeTime(Context context, long millis) {
        long currentMillis = System.currentTimeMillis();
        long time = (currentMillis - millis) / 1000;

        int day = (int) (time / (60 * 60 * 24));
        int hour = (int) (time / (60 * 60));
        int miuntes = (int) (time / (60));

        String formatValue = "";

        if (day > 0) {
            if (day == 1) {
                // yesterday
                formatValue = DateUtils.getRelativeTimeSpanString(millis, currentMillis,
                        DateUtils.DAY_IN_MILLIS,
                        0) + "";
            } else if (day > 1 && day < 4) {
                formatValue = DateUtils.getRelativeTimeSpanString(millis, currentMillis,
                        DateUtils.DAY_IN_MILLIS,
                        0) + "";
            } else {
                formatValue = DateUtils.formatDateTime(context, millis,
                        DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_SHOW_YEAR);
            }
        } else if (hour > 0) {
            formatValue = DateUtils.getRelativeTimeSpanString(millis, currentMillis,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_NUMERIC_DATE) + "";
        } else if (miuntes > 0) {
            formatValue = DateUtils.getRelativeTimeSpanString(millis, currentMillis,
                    DateUtils.MINUTE_IN_MILLIS) + "";
        } else {
            formatValue = DateUtils.getRelativeTimeSpanString(millis, currentMillis,
                    DateUtils.SECOND_IN_MILLIS) + "";
        }

        return formatValue;
    }

    public static String getChannelTextOrDefault(Context context, String channelTitle) {
        if (channelTitle == null ||
                ValueUtils.isEmpty(channelTitle.trim()))
            return AppUtils.getLocalizedString(context, R.string.label_unknown_channel);

        return channelTitle;
    }

    /**
     * Uses the medium thumbnail, or the high one on large screens. The thumbnail must not be null.
     */
    public static void loadThumbnail(Context context, ImageLoader imageLoader, ImageView imageView, ThumbnailDetails thumbnail) {
        Thumbnail standardThumbnailDetail = thumbnail.getMedium();

        if (FileUtils2.isLargeScreen(imageView.getContext())) {
            standardThumbnailDetail = thumbnail.getHigh();
        }

        imageLoader.displayImage(standardThumbnailDetail.getUrl(), imageView,
                ImageLoaderConfig.getThumbnailOptions(context));
    }

    /**
     * Only builds the rate request. The caller must call execute() for the rating to be sent.
     */
    public static YouTube.Videos.Rate rateVideo(YouTube youtube, String videoId, String status) throws IOException {

        if (youtube == null)
            return null;

        YouTube.Videos.Rate result = youtube.videos().rate(videoId, status);

        return result;
    }

    public static void logIfNotEmpty(Logger logger, String message) {
        if (!ValueUtils.isEmpty(message))
            logger.debug(message);
    }
}
