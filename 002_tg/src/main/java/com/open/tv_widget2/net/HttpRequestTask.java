package com.open.tv_widget2.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL off the UI thread and hands the body to a Handler: a Message with the given what
 * and obj = the body as a String, or null when the request fails.
 */
public class HttpRequestTask {
	private static final int TIMEOUT = 10000;

	/**
	 * @param isGet true sends a GET, false a POST with an empty body.
	 */
	public void request(final String url, final Handler handler, final int what, final boolean isGet) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = fetch(url, isGet);
				Message msg = handler.obtainMessage(what, body);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static String fetch(String url, boolean isGet) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.getOutputStream().close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), charsetOf(conn.getContentType()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The charset named in the Content-Type, else UTF-8. */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
