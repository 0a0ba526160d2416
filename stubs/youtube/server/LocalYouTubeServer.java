/*
 * Stand-in for the YouTube Data API v3 server (www.googleapis.com/youtube/v3), which cannot be
 * reached here. It is a plain HTTP server on 127.0.0.1 (com.sun.net.httpserver) that answers the
 * calls the app's client makes, from an in-memory store:
 *   search.list, videos.list / update / delete, channels.list, playlistItems.list (a channel's
 *   uploads), and the resumable uploads of videos.insert and captions.insert.
 * A bearer token stands for a signed-in account: addChannel ties a token to a channel, and calls
 * made with that token act as that channel's owner ("mine", uploads, privacy changes, deletes).
 * Calls without a token need an API key (the key's value is not checked) and see public videos
 * only. Point the app's client at it with the system property "youtube.api.root.url" set to
 * getRootUrl().
 */
package youtube.server;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Caption;
import com.google.api.services.youtube.model.CaptionSnippet;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelContentDetails;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.ChannelStatus;
import com.google.api.services.youtube.model.PageInfo;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemContentDetails;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.google.api.services.youtube.model.VideoStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class LocalYouTubeServer {

	private static final String API = "/youtube/v3/";
	private static final String UPLOAD = "/upload/youtube/v3/";

	private final JsonFactory json = new GsonFactory();
	private final AtomicInteger ids = new AtomicInteger(1000);

	// The store. Every map is guarded by this server's lock.
	private final Map<String, String> tokens = new HashMap<>();              // token -> channel id
	private final Map<String, Channel> channels = new LinkedHashMap<>();
	private final Map<String, Video> videos = new LinkedHashMap<>();
	private final Map<String, byte[]> media = new HashMap<>();               // video id -> bytes
	private final Map<String, Caption> captions = new LinkedHashMap<>();
	private final Map<String, byte[]> captionFiles = new HashMap<>();        // caption id -> bytes
	private final Map<String, Session> sessions = new HashMap<>();

	private HttpServer server;
	private ExecutorService executor;

	/** A resumable upload in progress: the resource sent at initiation and the bytes so far. */
	private static class Session {
		String kind;
		String owner;
		Object resource;
		long total = -1;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	/** Starts on a free loopback port. */
	public LocalYouTubeServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	// ----- store: accounts and seeded videos

	/** Creates a channel owned by whoever presents the token. */
	public synchronized Channel addChannel(String token, String channelId, String title, boolean linked) {
		Channel channel = new Channel().setId(channelId).setKind("youtube#channel")
				.setSnippet(new ChannelSnippet().setTitle(title).setThumbnails(thumbnails(channelId)))
				.setContentDetails(new ChannelContentDetails().setRelatedPlaylists(
						new ChannelContentDetails.RelatedPlaylists().setUploads("UU" + channelId)))
				.setStatus(new ChannelStatus().setIsLinked(linked).setPrivacyStatus("public"));
		channels.put(channelId, channel);
		if (token != null) {
			tokens.put(token, channelId);
		}
		return channel;
	}

	/** Adds a video to a channel, as if it had been uploaded earlier. */
	public synchronized Video addVideo(String channelId, String title, String privacy) {
		Video video = new Video().setSnippet(new VideoSnippet().setTitle(title).setDescription(title))
				.setStatus(new VideoStatus().setPrivacyStatus(privacy));
		store(video, channelId, new byte[0]);
		return video;
	}

	public synchronized Video getVideo(String id) {
		return videos.get(id);
	}

	public synchronized List<Video> getVideos() {
		return new ArrayList<>(videos.values());
	}

	public synchronized byte[] getMedia(String videoId) {
		return media.get(videoId);
	}

	public synchronized List<Caption> getCaptions() {
		return new ArrayList<>(captions.values());
	}

	public synchronized byte[] getCaptionFile(String captionId) {
		return captionFiles.get(captionId);
	}

	private void store(Video video, String channelId, byte[] bytes) {
		String id = "v" + ids.incrementAndGet();
		Channel channel = channels.get(channelId);
		VideoSnippet snippet = video.getSnippet() != null ? video.getSnippet() : new VideoSnippet();
		snippet.setChannelId(channelId).setChannelTitle(channel.getSnippet().getTitle())
				.setPublishedAt(new DateTime(System.currentTimeMillis())).setThumbnails(thumbnails(id));
		VideoStatus status = video.getStatus() != null ? video.getStatus() : new VideoStatus();
		if (status.getPrivacyStatus() == null) {
			status.setPrivacyStatus("public");
		}
		status.setUploadStatus("uploaded");
		video.setId(id).setKind("youtube#video").setSnippet(snippet).setStatus(status)
				.setStatistics(new VideoStatistics().setViewCount(BigInteger.ZERO).setLikeCount(BigInteger.ZERO)
						.setDislikeCount(BigInteger.ZERO).setCommentCount(BigInteger.ZERO).setFavoriteCount(BigInteger.ZERO))
				.setContentDetails(new VideoContentDetails().setDuration("PT0S"));
		videos.put(id, video);
		media.put(id, bytes);
	}

	/** The three sizes YouTube always lists. No images are stored, so fetching one gives 404. */
	private ThumbnailDetails thumbnails(String id) {
		String base = getRootUrl() + "vi/" + id + "/";
		return new ThumbnailDetails().setDefault(new Thumbnail().setUrl(base + "default.jpg").setWidth(120L).setHeight(90L))
				.setMedium(new Thumbnail().setUrl(base + "mqdefault.jpg").setWidth(320L).setHeight(180L))
				.setHigh(new Thumbnail().setUrl(base + "hqdefault.jpg").setWidth(480L).setHeight(360L));
	}

	// ----- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String method = exchange.getRequestMethod();
			synchronized (this) {
				if (path.startsWith(UPLOAD)) {
					upload(exchange, path.substring(UPLOAD.length()), method, query);
				} else if (path.startsWith(API)) {
					api(exchange, path.substring(API.length()), method, query);
				} else {
					error(exchange, 404, "notFound", "Unknown path " + path);
				}
			}
		} catch (Exception e) {
			error(exchange, 500, "backendError", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private void api(HttpExchange exchange, String resource, String method, Map<String, String> query) throws IOException {
		String caller = caller(exchange);
		if (caller == null && query.get("key") == null) {
			boolean signedIn = exchange.getRequestHeaders().getFirst("Authorization") != null;
			error(exchange, signedIn ? 401 : 403, signedIn ? "authError" : "forbidden", "Login required or API key missing");
			return;
		}
		if ("GET".equals(method) && "search".equals(resource)) {
			search(exchange, query);
		} else if ("GET".equals(method) && "videos".equals(resource)) {
			listVideos(exchange, query, caller);
		} else if ("GET".equals(method) && "channels".equals(resource)) {
			listChannels(exchange, query, caller);
		} else if ("GET".equals(method) && "playlistItems".equals(resource)) {
			listPlaylistItems(exchange, query, caller);
		} else if ("PUT".equals(method) && "videos".equals(resource)) {
			updateVideo(exchange, query, caller);
		} else if ("DELETE".equals(method) && "videos".equals(resource)) {
			deleteVideo(exchange, query, caller);
		} else {
			error(exchange, 404, "notFound", method + " " + resource + " is not served here");
		}
	}

	/** Public videos whose title, description or tags hold every word of q. */
	private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
		String[] words = value(query, "q", "").toLowerCase(Locale.ROOT).split("[\\s,]+");
		List<SearchResult> matches = new ArrayList<>();
		for (Video video : videos.values()) {
			if (!"public".equals(video.getStatus().getPrivacyStatus())) {
				continue;
			}
			VideoSnippet s = video.getSnippet();
			String text = (s.getTitle() + " " + s.getDescription() + " " + (s.getTags() == null ? "" : s.getTags()))
					.toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : words) {
				all &= word.isEmpty() || text.contains(word);
			}
			if (all) {
				matches.add(new SearchResult().setKind("youtube#searchResult")
						.setId(new ResourceId().setKind("youtube#video").setVideoId(video.getId()))
						.setSnippet(new SearchResultSnippet().setChannelId(s.getChannelId()).setChannelTitle(s.getChannelTitle())
								.setTitle(s.getTitle()).setDescription(s.getDescription())
								.setPublishedAt(s.getPublishedAt()).setThumbnails(s.getThumbnails())));
			}
		}
		if ("date".equals(query.get("order"))) {
			Collections.reverse(matches);
		}
		int from = offset(query.get("pageToken"));
		int max = Integer.parseInt(value(query, "maxResults", "5"));
		int to = Math.min(matches.size(), from + max);
		SearchListResponse response = new SearchListResponse().setKind("youtube#searchListResponse")
				.setItems(from < to ? matches.subList(from, to) : new ArrayList<SearchResult>())
				.setPageInfo(new PageInfo().setTotalResults(matches.size()).setResultsPerPage(max));
		if (to < matches.size()) {
			response.setNextPageToken("P" + to);
		}
		send(exchange, 200, response);
	}

	private void listVideos(HttpExchange exchange, Map<String, String> query, String caller) throws IOException {
		List<Video> items = new ArrayList<>();
		for (String id : value(query, "id", "").split(",")) {
			Video video = videos.get(id.trim());
			if (video != null && (visible(video, caller))) {
				items.add(parts(video, value(query, "part", "id")));
			}
		}
		send(exchange, 200, new VideoListResponse().setKind("youtube#videoListResponse").setItems(items)
				.setPageInfo(new PageInfo().setTotalResults(items.size()).setResultsPerPage(items.size())));
	}

	private void listChannels(HttpExchange exchange, Map<String, String> query, String caller) throws IOException {
		List<Channel> items = new ArrayList<>();
		if ("true".equals(query.get("mine"))) {
			if (caller == null) {
				error(exchange, 401, "authError", "mine=true needs a signed-in account");
				return;
			}
			if (channels.containsKey(caller)) {
				items.add(channels.get(caller));
			}
		} else {
			for (String id : value(query, "id", "").split(",")) {
				if (channels.containsKey(id.trim())) {
					items.add(channels.get(id.trim()));
				}
			}
		}
		List<Channel> shown = new ArrayList<>();
		String part = value(query, "part", "id");
		for (Channel channel : items) {
			Channel copy = new Channel().setId(channel.getId()).setKind(channel.getKind());
			if (part.contains("snippet")) copy.setSnippet(channel.getSnippet());
			if (part.contains("contentDetails")) copy.setContentDetails(channel.getContentDetails());
			if (part.contains("status")) copy.setStatus(channel.getStatus());
			shown.add(copy);
		}
		send(exchange, 200, new ChannelListResponse().setKind("youtube#channelListResponse").setItems(shown)
				.setPageInfo(new PageInfo().setTotalResults(shown.size()).setResultsPerPage(shown.size())));
	}

	/** Only the uploads playlists ("UU" + channel id) exist here; the newest upload comes first. */
	private void listPlaylistItems(HttpExchange exchange, Map<String, String> query, String caller) throws IOException {
		String playlistId = value(query, "playlistId", "");
		String channelId = playlistId.startsWith("UU") ? playlistId.substring(2) : null;
		if (channelId == null || !channels.containsKey(channelId)) {
			error(exchange, 404, "playlistNotFound", "No playlist " + playlistId);
			return;
		}
		List<PlaylistItem> items = new ArrayList<>();
		for (Video video : videos.values()) {
			if (channelId.equals(video.getSnippet().getChannelId()) && visible(video, caller)) {
				items.add(0, new PlaylistItem().setKind("youtube#playlistItem").setId("PI" + video.getId())
						.setSnippet(new PlaylistItemSnippet().setTitle(video.getSnippet().getTitle())
								.setPublishedAt(video.getSnippet().getPublishedAt()).setPlaylistId(playlistId))
						.setContentDetails(new PlaylistItemContentDetails().setVideoId(video.getId())));
			}
		}
		int from = offset(query.get("pageToken"));
		int max = Integer.parseInt(value(query, "maxResults", "5"));
		int to = Math.min(items.size(), from + max);
		PlaylistItemListResponse response = new PlaylistItemListResponse().setKind("youtube#playlistItemListResponse")
				.setItems(from < to ? items.subList(from, to) : new ArrayList<PlaylistItem>())
				.setPageInfo(new PageInfo().setTotalResults(items.size()).setResultsPerPage(max));
		if (to < items.size()) {
			response.setNextPageToken("P" + to);
		}
		send(exchange, 200, response);
	}

	private void updateVideo(HttpExchange exchange, Map<String, String> query, String caller) throws IOException {
		Video changes = json.fromString(body(exchange), Video.class);
		Video video = changes.getId() == null ? null : videos.get(changes.getId());
		if (!owned(exchange, video, caller)) {
			return;
		}
		String part = value(query, "part", "");
		if (part.contains("snippet") && changes.getSnippet() != null) {
			VideoSnippet from = changes.getSnippet();
			video.getSnippet().setTitle(from.getTitle()).setDescription(from.getDescription())
					.setTags(from.getTags()).setCategoryId(from.getCategoryId());
		}
		if (part.contains("status") && changes.getStatus() != null && changes.getStatus().getPrivacyStatus() != null) {
			video.getStatus().setPrivacyStatus(changes.getStatus().getPrivacyStatus());
		}
		send(exchange, 200, parts(video, part));
	}

	private void deleteVideo(HttpExchange exchange, Map<String, String> query, String caller) throws IOException {
		Video video = videos.get(value(query, "id", ""));
		if (!owned(exchange, video, caller)) {
			return;
		}
		videos.remove(video.getId());
		media.remove(video.getId());
		exchange.sendResponseHeaders(204, -1);
	}

	// ----- resumable uploads (videos.insert, captions.insert)

	private void upload(HttpExchange exchange, String resource, String method, Map<String, String> query) throws IOException {
		String uploadId = query.get("upload_id");
		if (uploadId == null) {
			initiate(exchange, resource, method, query);
			return;
		}
		Session session = sessions.get(uploadId);
		if (session == null) {
			error(exchange, 404, "notFound", "No upload session " + uploadId);
			return;
		}
		byte[] chunk = readAll(exchange.getRequestBody());
		session.bytes.write(chunk);
		// "bytes 0-99/1000", "bytes */1000" or "bytes 0-99/*"
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		if (range != null && range.contains("/") && !range.endsWith("/*")) {
			session.total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
		}
		if (session.total < 0 || session.bytes.size() < session.total) {
			if (session.bytes.size() > 0) {
				exchange.getResponseHeaders().add("Range", "bytes=0-" + (session.bytes.size() - 1));
			}
			exchange.sendResponseHeaders(308, -1);
			return;
		}
		sessions.remove(uploadId);
		if ("videos".equals(session.kind)) {
			Video video = (Video) session.resource;
			store(video, session.owner, session.bytes.toByteArray());
			send(exchange, 200, video);
		} else {
			Caption caption = (Caption) session.resource;
			caption.setId("c" + ids.incrementAndGet()).setKind("youtube#caption");
			caption.getSnippet().setStatus("serving").setLastUpdated(new DateTime(System.currentTimeMillis()));
			captions.put(caption.getId(), caption);
			captionFiles.put(caption.getId(), session.bytes.toByteArray());
			send(exchange, 200, caption);
		}
	}

	private void initiate(HttpExchange exchange, String resource, String method, Map<String, String> query) throws IOException {
		String caller = caller(exchange);
		if (caller == null || !channels.containsKey(caller)) {
			error(exchange, 401, "authError", "Uploads need a signed-in account with a channel");
			return;
		}
		if (!"POST".equals(method) || !"resumable".equals(query.get("uploadType"))) {
			error(exchange, 400, "badRequest", "Only resumable uploads are served here");
			return;
		}
		Session session = new Session();
		session.kind = resource;
		session.owner = caller;
		String body = body(exchange);
		if ("videos".equals(resource)) {
			session.resource = body.isEmpty() ? new Video() : json.fromString(body, Video.class);
		} else if ("captions".equals(resource)) {
			Caption caption = json.fromString(body, Caption.class);
			CaptionSnippet snippet = caption.getSnippet();
			Video video = snippet == null ? null : videos.get(snippet.getVideoId());
			if (!owned(exchange, video, caller)) {
				return;
			}
			session.resource = caption;
		} else {
			error(exchange, 404, "notFound", "No upload for " + resource);
			return;
		}
		String length = exchange.getRequestHeaders().getFirst("X-Upload-Content-Length");
		if (length != null) {
			session.total = Long.parseLong(length);
		}
		String uploadId = "u" + ids.incrementAndGet();
		sessions.put(uploadId, session);
		exchange.getResponseHeaders().add("Location",
				getRootUrl() + UPLOAD.substring(1) + resource + "?uploadType=resumable&upload_id=" + uploadId);
		exchange.sendResponseHeaders(200, -1);
	}

	// ----- helpers

	/** The channel of the bearer token, or null. */
	private String caller(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			return null;
		}
		return tokens.get(auth.substring("Bearer ".length()).trim());
	}

	private boolean visible(Video video, String caller) {
		return !"private".equals(video.getStatus().getPrivacyStatus()) || video.getSnippet().getChannelId().equals(caller);
	}

	private boolean owned(HttpExchange exchange, Video video, String caller) throws IOException {
		if (caller == null) {
			error(exchange, 401, "authError", "Login required");
			return false;
		}
		if (video == null) {
			error(exchange, 404, "videoNotFound", "The video was not found");
			return false;
		}
		if (!caller.equals(video.getSnippet().getChannelId())) {
			error(exchange, 403, "forbidden", "The video belongs to another channel");
			return false;
		}
		return true;
	}

	/** A copy holding only the requested parts of the video. */
	private static Video parts(Video video, String part) {
		Video copy = new Video().setId(video.getId()).setKind(video.getKind());
		List<String> parts = Arrays.asList(part.split("\\s*,\\s*"));
		if (parts.contains("snippet")) copy.setSnippet(video.getSnippet());
		if (parts.contains("status")) copy.setStatus(video.getStatus());
		if (parts.contains("statistics")) copy.setStatistics(video.getStatistics());
		if (parts.contains("contentDetails")) copy.setContentDetails(video.getContentDetails());
		return copy;
	}

	private static int offset(String pageToken) {
		if (pageToken != null && pageToken.matches("P\\d+")) {
			return Integer.parseInt(pageToken.substring(1));
		}
		return 0;
	}

	private static String value(Map<String, String> query, String key, String fallback) {
		String value = query.get(key);
		return value == null ? fallback : value;
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				query.put(key, value);
			}
		}
		return query;
	}

	private static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			byte[] raw = readAll(in);
			in = raw.length == 0 ? new java.io.ByteArrayInputStream(raw) : new GZIPInputStream(new java.io.ByteArrayInputStream(raw));
		}
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void send(HttpExchange exchange, int code, Object body) throws IOException {
		byte[] bytes = json.toString(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
		Map<String, Object> detail = new LinkedHashMap<>();
		detail.put("domain", "youtube");
		detail.put("reason", reason);
		detail.put("message", message);
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("code", code);
		error.put("message", message);
		error.put("errors", Collections.singletonList(detail));
		send(exchange, code, Collections.singletonMap("error", error));
	}
}
