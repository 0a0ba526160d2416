package shared.youtube.api.core;

/**
 * OAuth scopes the app asks for on the signed-in Google account. "youtube" covers search, rating,
 * upload, privacy change and delete; "youtube.force-ssl" is needed for the caption insert that
 * follows an upload.
 */
public class YouTubeScopes {

	public static final String[] SCOPES = {
			com.google.api.services.youtube.YouTubeScopes.YOUTUBE,
			com.google.api.services.youtube.YouTubeScopes.YOUTUBE_FORCE_SSL
	};

	private YouTubeScopes() {
	}
}
