/*
 * Makes an HTTP request with form parameters and returns the response body as a string.
 */
package com.sytetix.lib.utility;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceHandler {

	/**
	 * makeServiceCall sends any method other than POST as a GET, but only GET itself gets the
	 * query appended, so another value sends no parameters.
	 */
	public final static int GET = 1;
	public final static int POST = 2;

	public ServiceHandler() {
	}

	/**
	 * Sends params to url with GET (in the query) or POST (as a form body); returns the body of
	 * the response, or null when the request fails.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair param : params) {
					// Pairs are joined with no leading or trailing separator.
					if (query.length() > 0) {
						query.append(Constants.PARAMETER_SEP);
					}
					// Both sides are URL-encoded as UTF-8 (a space becomes '+'), and a null value
					// is sent as an empty one.
					query.append(URLEncoder.encode(param.getName(), "UTF-8"))
							.append(Constants.PARAMETER_EQUALS)
							.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
				}
			}
			if (method == GET && query.length() > 0) {
				url = url + (url.contains("?") ? Constants.PARAMETER_SEP : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (method == POST) {
				byte[] body = query.toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			} else {
				connection.setRequestMethod("GET");
			}
			// Codes of 400 and up read the error stream, so an error page comes back as a normal
			// result; callers cannot tell it from success.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a '\n', so the result ends with one and CR LF endings become LF.
				response.append(line).append('\n');
			}
			reader.close();
			return response.toString();
		} catch (Exception e) {
			Log.e("ServiceHandler", "Request failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
