/*
 * Sends one multipart POST per call and reads the whole reply into memory. sendByPOST opens a
 * fresh connection each time, writes the entity, checks the status, decodes the body and always
 * disconnects. postRegistrationDetails builds an instance for a single call. Instances keep only
 * the URL.
 */
package com.am.donor.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Posts a multipart form to one URL and returns the answer's body as text.
 * The connection is opened with URL.openConnection(), so the JVM's proxy
 * settings (http.proxyHost/http.proxyPort) apply.
 */
public class HttpConnect {

	private static final String TAG = "HttpConnect";
	private String url;

	public HttpConnect(String url) {
		this.url = url;
	}

	/**
	 * @return the response body (UTF-8), or null when the request fails or the
	 *         server answers with an error status.
	 */
	public String sendByPOST(MultipartEntity entity) throws UnsupportedEncodingException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// The content type carries the multipart boundary, so it must come from the same
			// entity that is written below.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			// Integer division keeps only the status class, so 200–299 pass, while e.g. 404 / 100
			// = 4 is rejected.
			if (code / 100 != 2) {
				Log.e(TAG, url + " answered " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// Reads in 4 KB chunks until read returns -1 at the end of the stream.
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "POST to " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String postRegistrationDetails(String url, MultipartEntity entity)
			throws UnsupportedEncodingException {
		return new HttpConnect(url).sendByPOST(entity);
	}
}
