package shared.youtube.api.core.util;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoRating;
import com.google.api.services.youtube.model.VideoStatistics;

import java.math.BigInteger;

/**
 * One row of a video list: the API's Video with its channel details, the signed-in user's rating
 * of it, and a privacy status chosen in the options menu but not yet sent.
 */
public class VideoItem {

	private Video video;
	private VideoRating videoRating;
	private String channelId;
	private String channelTitle;
	private String thumbnailUrl;
	private String authorId;
	private String privacyStatus;

	/**
	 * The id of the wrapped video, or null while no video is set.
	 */
	public String getId() {
		return video == null ? null : video.getId();
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public VideoRating getVideoRating() {
		return videoRating;
	}

	public void setVideoRating(VideoRating videoRating) {
		this.videoRating = videoRating;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	/**
	 * The publish time of the video as RFC 3339 text, or null when the snippet or its date is
	 * missing.
	 */
	public String getPublishedAt() {
		if (video == null || video.getSnippet() == null) {
			return null;
		}
		DateTime publishedAt = video.getSnippet().getPublishedAt();
		return publishedAt == null ? null : publishedAt.toStringRfc3339();
	}

	public long getViewCount() {
		VideoStatistics statistics = getStatistics();
		return statistics == null ? 0 : toLong(statistics.getViewCount());
	}

	public long getLikeCount() {
		VideoStatistics statistics = getStatistics();
		return statistics == null ? 0 : toLong(statistics.getLikeCount());
	}

	public long getDislikeCount() {
		VideoStatistics statistics = getStatistics();
		return statistics == null ? 0 : toLong(statistics.getDislikeCount());
	}

	public long getCommentCount() {
		VideoStatistics statistics = getStatistics();
		return statistics == null ? 0 : toLong(statistics.getCommentCount());
	}

	/**
	 * The status picked in the menu ("public", "private" or "unlisted"), which the privacy task
	 * copies into the video before sending it.
	 */
	public String getPrivacyStatus() {
		return privacyStatus;
	}

	public void setPrivacyStatus(String privacyStatus) {
		this.privacyStatus = privacyStatus;
	}

	private VideoStatistics getStatistics() {
		return video == null ? null : video.getStatistics();
	}

	/**
	 * A count the API left out counts as 0.
	 */
	private static long toLong(BigInteger value) {
		return value == null ? 0 : value.longValue();
	}
}
