/*
 * Reverse-geocodes a "lat,lng" string through the Google Geocoding JSON endpoint. translate is the
 * entry point: createPostUrl builds the query with the device language and the API key from
 * resources, jsonCoord reads the whole response, and Gson maps it onto GoogleGeoCodeResponse.
 */
package com.zalravo.blackbox.common;

import android.content.Context;

import com.google.gson.Gson;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.gps.geocoord.GoogleGeoCodeResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class LocationHelper {

	private final Logger logger = new Logger(LocationHelper.class);

	private Context context;

	private final String GOOGLE_ADDR2COORD_URL = "https://maps.googleapis.com/maps/api/geocode/json";

	public LocationHelper(Context context) {
		this.context = context;
	}

	private String jsonCoord(String url) throws IOException {
		// Despite the name, this is a plain URLConnection read of a query-string URL. Lines are
		// joined without separators, which JSON parsing tolerates.
		String postUrl = createPostUrl(url);

		URL urlConnection = new URL(postUrl);
		URLConnection conn = urlConnection.openConnection();

		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

		String jsonStr = "";
		String line;
		while ((line = reader.readLine()) != null) {
			jsonStr += line;
		}
		reader.close();

		return jsonStr;
	}
	
	private String createPostUrl(String latlng) throws UnsupportedEncodingException {
		Locale deviceLocale = Locale.getDefault();
		// Falls back to "en" if no default locale is available.
		String lang = ((deviceLocale != null) ? deviceLocale.getLanguage() : "en");

		// The argument is inserted unescaped as the latlng value, e.g. "37.5,127.0".
		String postUrl = String.format("%s?latlng=%s&sensor=true&language=%s&key=%s", 
				GOOGLE_ADDR2COORD_URL, 
				latlng,
				lang,
				context.getString(R.string.google_map_key));

		return postUrl;
	}

	/**
	 * Returns null for null input, an empty response, or any exception during the request or
	 * parsing; exceptions are only printed.
	 */
	public GoogleGeoCodeResponse translate(String url) {
		if (url == null) {
			return null;
		}

		GoogleGeoCodeResponse data = null;

		try {
			String jsonStr = jsonCoord(url);

			if (!UaTools.isNull(jsonStr)) {
				Gson gson = new Gson();
				data = gson.fromJson(jsonStr, GoogleGeoCodeResponse.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
}
