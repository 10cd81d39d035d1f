/*
 * Runs one GET or POST request off the main thread with HttpURLConnection and default connection
 * settings, and passes the response text to an ICall. Constructing with a body selects POST, and
 * constructing without one selects GET. execute takes the URL as its first argument, and
 * onPostExecute sends "ERROR" to onError and any other text to onComplete. GET uses the 5000 ms
 * timeout and a desktop browser user-agent header; POST sets its own 60-second timeouts.
 */
package com.melritec.tvad.ad.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melritec.tvad.ad.utils.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;

public class HttpClientTask2 extends AsyncTask<String, String, String>{
	/**
	 * Callback for the result; GET net() returns "ERROR" when it is null, even after a 200 reply.
	 */
	public ICall call;
	/**
	 * Milliseconds, applied only by the GET request.
	 */
	private int timeOut = 5000;

	// 访问的url
	private String subURL = "";

	// 访问方式
	private String sendType = "";
	private String sendText = "";

	public HttpClientTask2(ICall call) {
		this.call = call;
		this.sendType = "GET";
	}

	public HttpClientTask2(ICall call, String text) {
		this.call = call;
		this.sendText = text;
		this.sendType = "POST";
	}

	/**
	 * A null or empty URL keeps subURL at "", which makes new URL fail, and the task reports
	 * "ERROR".
	 */
	private void checkURL(String apiType) {
		if (!TextUtils.isEmpty(apiType)) {
			this.subURL = apiType;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is used, as the request URL.
		checkURL(params[0]);

		if (sendType.equals("POST")) {
			return net(sendText);
		}

		return net();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A body that is literally "ERROR" is reported through onError as well.
		if (result.equals("ERROR")) {
			call.onError("error");
		} else {
			try {
				call.onComplete(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 网络请求
	 */
	public String net() {
		String responseString = "ERROR";
		StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		BufferedReader read = null;
		try {
			URL url = new URL(subURL);
			AppLog.d("WatchUrl",subURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			/*模拟电脑浏览器*/
			conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.connect();
			// Any code other than exactly 200 leaves the result at "ERROR"; no exception is raised
			// for it.
			if (conn.getResponseCode() == 200) {

				read = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				String line;
				while ((line = read.readLine()) != null) {
					// Lines are joined without separators, so "x\ny" becomes "xy".
					sb.append(line);
				}
				read.close();
				conn.disconnect();
				responseString = call != null ? sb.toString() : "ERROR";
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			// Closes the reader again so that it is also released when an exception skipped the
			// close in the try.
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return responseString;
	}

	/**
	 * 加载网络数据
	 */
	private String net(String sendString) {
		InputStream mInStream = null;
		String backstring = "";
		ByteArrayOutputStream outStream = null;
		BufferedWriter bw = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(subURL).openConnection();

			connection.setDoInput(true);// 允许读取响应
			connection.setDoOutput(true);// 允许写入请求体
			connection.setRequestMethod("POST");// 设置请求方法为post
			connection.setRequestProperty("content-type", "text/html");
			// This POST ignores timeOut and waits up to 60 000 ms for the connect and for each
			// read.
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.connect();

			OutputStreamWriter ow = new OutputStreamWriter(
					connection.getOutputStream(), "UTF-8");
			bw = new BufferedWriter(ow);

			bw.write(sendString);
			AppLog.i("sendtext ", sendString);
			bw.flush();
			bw.close();

			mInStream = connection.getInputStream();
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int readLenght;
			// Collects the bytes until end of stream and decodes them once, so newlines and
			// multi-byte UTF-8 characters come through unchanged.
			while ((readLenght = mInStream.read(buffer)) >= 0) {
				outStream.write(buffer, 0, readLenght);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			backstring = new String(data, "UTF-8");
			mInStream.close();
			AppLog.d("backString ", backstring);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			backstring = "ERROR";
		} catch (ProtocolException e) {
			e.printStackTrace();
			backstring = "ERROR";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			backstring = "ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			backstring = "ERROR";
		} finally {
			// Releases streams left open when an exception skipped the closes in the try.
			if (null != outStream) {
				try {
					outStream.close();
					outStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != mInStream) {
				try {
					mInStream.close();
					mInStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != bw) {
				try {
					bw.close();
					bw = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return backstring;
	}

}
