package shared.youtube.api.core;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

/**
 * The one place where the app builds its YouTube Data API client. Every client shares one
 * transport and one JSON factory.
 *
 * The server address comes from the system property "youtube.api.root.url" (for example
 * "http://127.0.0.1:8080/"); without it the client talks to YouTube's own root URL.
 */
public class YouTubeClient {

	public static final String ROOT_URL_PROPERTY = "youtube.api.root.url";

	private static final String APPLICATION_NAME = "AutoboyBlackbox";

	private static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
	private static final JsonFactory JSON_FACTORY = new GsonFactory();

	private YouTubeClient() {
	}

	/**
	 * A null initializer gives an unauthenticated client, whose requests rely on an API key set on
	 * each call.
	 */
	public static YouTube build(HttpRequestInitializer initializer) {
		YouTube.Builder builder = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, initializer)
				.setApplicationName(APPLICATION_NAME);

		String rootUrl = System.getProperty(ROOT_URL_PROPERTY);
		if (rootUrl != null && rootUrl.length() > 0) {
			builder.setRootUrl(rootUrl.endsWith("/") ? rootUrl : rootUrl + "/");
		}

		return builder.build();
	}
}
