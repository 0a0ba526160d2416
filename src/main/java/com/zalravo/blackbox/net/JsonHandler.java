/*
 * Wraps one Client per instance and passes the route, URL, body and parameters through to it. It
 * then runs the request and, for the typed variants, turns a 200 response into an object with
 * Gson. Callers set parameters, a JSON body or a timeout first, then call one execute method; the
 * Client holds all request and response state between these calls. Non-200 codes and a missing
 * body become plain Exceptions carrying the client's error message or a fixed text.
 */
package com.zalravo.blackbox.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.vo.type.RequestMethod;
import com.zalravo.blackbox.vo.type.RequestType;
import com.zalravo.blackbox.vo.type.RouteType;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

public class JsonHandler {

	private Context context;

	private Client client;

	private final YWMLog logger = new YWMLog(JsonHandler.class);

	public JsonHandler(Context context, RouteType route, String url) {
		this.context = context;
		this.client = new Client(context, route, url);
	}

	public JsonHandler(Context context, RouteType route, String url,String jsonString) {
		this.context = context;
		this.client = new Client(context, route, url);
		logger.d("jsonString->"+jsonString);
		// A null body leaves setJsonString uncalled on the new Client.
		if(jsonString != null) {
			this.client.setJsonString(jsonString);
		}
	}

	/**
	 * Returns the Client without checking the response code, so the caller must read status and
	 * body from it.
	 */
	public Client execute(RequestMethod requestMethod, RequestType requestType)
			throws Exception {
		client.execute(requestMethod, requestType);
		return client;
	}

	/**
	 * Class.forName runs only after the request, so an unknown class name throws after the request
	 * has already been sent.
	 */
	public Object execute(RequestMethod requestMethod, RequestType requestType, String className)
			throws Exception {
		client.execute(requestMethod, requestType);

		logger.i(client.getResponse());

		if(client.getResponseCode()==200) {
			if(client.getResponse() == null) throw new Exception();
			
			Gson gson = getGson();
			return gson.fromJson(client.getResponse(), Class.forName(className));

		} else {
			throw new Exception(client.getErrorMessage());
		}
	}

	public Object execute(RequestMethod requestMethod, RequestType requestType,
			Class<?> objectClass) throws Exception {
		client.execute(requestMethod, requestType);
		logger.i(requestMethod.toString()+"-->"+client.getResponse());
		if (client.getResponseCode() == 200) {
			if(client.getResponse() == null) throw new Exception("No response data");
			
			Gson gson = getGson();
			return gson.fromJson(client.getResponse(), objectClass);
		} else {
			throw new Exception(client.getErrorMessage());
		}
	}

	/**
	 * Dates must arrive as JSON numbers of epoch milliseconds; 1000 becomes one second past the
	 * epoch, and a non-primitive value makes getAsJsonPrimitive throw.
	 */
	private Gson getGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT,
					JsonDeserializationContext context)
					throws JsonParseException {
				return new Date(json.getAsJsonPrimitive().getAsLong());
			}
		});

		Gson gson = gsonBuilder.create();
		return gson;
	}

	public Client getClient() {
		return this.client;
	}

	public void addParam(String name, String value) {
		client.addParam(name, value);
	}

	public void addParams(Map<String, String> params) {
		client.addParams(params);
	}
	public void addObjectParams(Map<String, Object> params) {
		client.addObjectParams(params);
	}

	public void setJsonString(String json) {
		client.setJsonString(json);
	}
	
	/**
	 * Seconds are scaled to milliseconds, so 30 becomes 30000.
	 */
	public void setConnectionTimeoutSeconds(int seconds) {
		client.setConnectionTimeout(seconds*1000);
	}
}
