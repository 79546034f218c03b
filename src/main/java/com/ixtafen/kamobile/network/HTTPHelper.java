package com.ixtafen.kamobile.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtafen.kamobile.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP requests for the Kamobile API and its images.
 */
public class HTTPHelper {
	private static final int TIMEOUT = 15000;

	/**
	 * The body of a GET, or null when the server does not answer 200.
	 */
	public static byte[] downloadBinaryData(String url) throws IOException {
		return request(url, 0, null, null);
	}

	/**
	 * A GET, or a POST when postData is given, with the given request headers; a timeout of 0
	 * keeps the default. Returns the body as UTF-8 text, or null on any failure.
	 */
	public static String doRequest(String url, int timeout, Map<String, String> headers, String postData) {
		try {
			byte[] data = request(url, timeout, headers, postData);
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The decoded image, or null when it cannot be fetched or decoded.
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			byte[] data = request(url, 0, null, null);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] request(String url, int timeout, Map<String, String> headers, String postData) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout > 0 ? timeout : TIMEOUT);
			connection.setReadTimeout(timeout > 0 ? timeout : TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (postData != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Utils.CopyStream(in, body);
			in.close();
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
