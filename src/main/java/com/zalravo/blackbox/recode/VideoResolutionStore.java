/*
 * Keeps a JSON-encoded list of VideoSize values under one key in the "BLACKBOX_CONFIG" preferences
 * and answers whether a given size is in that list. Each isErrorResolution call reads and decodes
 * the stored string again.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.util.List;

public class VideoResolutionStore {
	
	private static final Logger log = new Logger(VideoResolutionStore.class);
	private Context context;

	public VideoResolutionStore(Context context) {
		this.context = context;
	}

	public void clearErrorResolution() {
		// Writing null removes the key; commit writes synchronously.
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit().putString("PREF_VIDEO_ERROR_RESOLUTION", null).commit();
	}

	public List<VideoSize> loadErrorResolutions() {
		if (context == null) {
			return null;
		}

		SharedPreferences sp = context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE);

		List<VideoSize> errorResolutions = null;
		String raw = sp.getString("PREF_VIDEO_ERROR_RESOLUTION", null);
		// With no stored string the result is null, not an empty list.
		if (raw != null) {
			TypeToken<List<VideoSize>> token = new TypeToken<List<VideoSize>>(){};
			Gson gson = new Gson();
			errorResolutions = gson.fromJson(raw, token.getType());
		}
		return errorResolutions;
	}

	public boolean isErrorResolution(VideoSize videoSize) {
		if (context == null || videoSize == null) {
			return false;
		}

		List<VideoSize> errorResolutions = loadErrorResolutions();
		if (errorResolutions == null) {
			return false;
		}

		for (VideoSize error : errorResolutions) {
			// A match is decided by VideoSize.compare; null entries are skipped.
			if (error != null && videoSize.compare(error)) {
				return true;
			}
		}
		return false;
	}

}
