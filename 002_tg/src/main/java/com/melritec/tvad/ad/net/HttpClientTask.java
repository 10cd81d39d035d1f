/*
 * Runs one HTTPS GET or POST request off the main thread and passes the response text to an ICall.
 * The constructor chooses the method: without a body it is GET, with a body it is POST. The caller
 * runs execute with the URL as the first argument. doInBackground sends the request through the
 * matching net overload, and onPostExecute calls onError when the result is the sentinel "ERROR"
 * and onComplete otherwise. Both requests check the server against a key store holding the one
 * certificate read from the asset chen_server.cer by getSslSocketFactory, and both use a 5000 ms
 * timeout.
 */
package com.melritec.tvad.ad.net;

import android.content.Context;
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
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;

public class HttpClientTask extends AsyncTask<String, String, String>{


	private static final String TAG = "HttpClientTask";
	/**
	 * Receives the outcome on the UI thread; when it is null, GET net() returns "ERROR" even after
	 * a 200 reply.
	 */
	public ICall call;
	/**
	 * Milliseconds, used as both the connect timeout and the read timeout of both requests.
	 */
	private int timeOut = 5000;

	// 访问的url
	private String subURL = "";

	// 访问方式
	private String sendType = "";
	/**
	 * Request body, set only by the POST constructor; empty for GET.
	 */
	private String sendText = "";

	/**
	 * Used only to open the certificate asset for each request.
	 */
	private Context mContext;

	public HttpClientTask(ICall call,Context mContext) {
		this.call = call;
        this.mContext = mContext;
		this.sendType = "GET";
	}

	/**
	 * Selects POST; text is written as the UTF-8 request body.
	 */
	public HttpClientTask(ICall call, String text ,Context mContext) {
		this.call = call;
		this.sendText = text;
		this.mContext = mContext;
		this.sendType = "POST";
	}

	/**
	 * A null or empty argument leaves subURL at "", so new URL("") later throws
	 * MalformedURLException and the task reports "ERROR".
	 */
	private void checkURL(String apiType) {
		if (!TextUtils.isEmpty(apiType)) {
			this.subURL = apiType;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first execute argument is read, so execute must be given at least one.
		checkURL(params[0]);

		if (sendType.equals("POST")) {
			return net(sendText);
		}

		return net();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A reply whose body is exactly "ERROR" also goes to onError, because it can't be told
		// apart from the failure sentinel.
		if (result.equals("ERROR")) {
			call.onError("error");
		} else {
			try {
				call.onComplete(result);
			} catch (JSONException e) {
				// A JSONException from the callback is printed and then dropped; onError is not
				// called in that case.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 网络请求
	 */
	public String net() {
		// Stays "ERROR" unless the response code is exactly 200, so a 204 or a 301 also yields
		// "ERROR".
		String responseString = "ERROR";
		StringBuilder sb = new StringBuilder();
		HttpsURLConnection conn = null;
		try {
			URL url = new URL(subURL);
			AppLog.e("Url ",subURL);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// A new socket factory is built from the asset on every request; if it comes back null
			// the setter throws, and the generic catch turns that into "ERROR".
			conn.setSSLSocketFactory(getSslSocketFactory(mContext.getAssets().open("chen_server.cer")));
			conn.setRequestProperty("content-type", "text/html");
			conn.connect();
			int code = conn.getResponseCode();
			AppLog.e(TAG ,"net: " + code);
			if (code == 200) {
				BufferedReader read = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				String line;
				// readLine drops line terminators, so a body "a\nb" becomes "ab".
				while ((line = read.readLine()) != null) {
					sb.append(line);
				}
				read.close();
				conn.disconnect();
				responseString = call != null ? sb.toString() : "ERROR";
			}
		} catch (MalformedURLException e) {
			AppLog.e(TAG ,"net: " + e.getMessage());
        } catch (IOException e) {
			AppLog.e(TAG ,"net: " + e.getMessage());
        } catch (Exception e) {
			AppLog.e(TAG ,"net: " + e.getMessage());
        } finally {
			// Runs on every exit, so the connection is released after exceptions; disconnecting a
			// second time after the 200 path is harmless.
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
		// Returns the raw response text, or "ERROR" when a URL or I/O exception is caught.
		InputStream mInStream = null;
		String backstring = "";
		ByteArrayOutputStream outStream = null;
		BufferedWriter bw = null;
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) new URL(subURL).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setSSLSocketFactory(getSslSocketFactory(mContext.getAssets().open("chen_server.cer")));
			connection.setRequestProperty("content-type", "text/html");
			connection.connect();

			OutputStreamWriter ow = new OutputStreamWriter(
					connection.getOutputStream(), "UTF-8");
			bw = new BufferedWriter(ow);

			// The body is written after connect; a non-2xx reply makes getInputStream throw
			// IOException, which gives "ERROR".
			bw.write(sendString);
			AppLog.i("sendtext ", sendString);
			bw.flush();
			bw.close();

			mInStream = connection.getInputStream();
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int readLenght;
			// Reads raw bytes in 256-byte chunks until read returns -1 and decodes once at the
			// end, so line breaks are kept and a UTF-8 character split across two chunks still
			// decodes whole.
			while ((readLenght = mInStream.read(buffer)) >= 0) {
				outStream.write(buffer, 0, readLenght);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			backstring = new String(data, "UTF-8");
			mInStream.close();
			AppLog.i("backstring ", backstring);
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
			// These blocks close streams left open when an exception skipped the closes in the
			// try; closing an already closed stream again does nothing harmful.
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

			if (null != connection) {
				connection.disconnect();
			}
		}
		return backstring;
	}



	/**
	 * Builds a TLS socket factory whose trust managers come from an in-memory key store holding
	 * only the X.509 certificate read from inputStream, under the alias "ca". The stream is closed
	 * even when parsing fails. Any exception leaves context null, and the method then returns
	 * null.
	 */
	public static SSLSocketFactory getSslSocketFactory(InputStream inputStream) {
		SSLSocketFactory sslSocketFactory = null;
		SSLContext context = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Certificate caCert = null;
			try {
				caCert = certificateFactory.generateCertificate(inputStream);
			} finally {
				inputStream.close();
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) sets up an empty store; setCertificateEntry requires the store to
			// be loaded first.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", caCert);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagerFactory.getTrustManagers(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (context != null) {
			sslSocketFactory = context.getSocketFactory();
		}
		return sslSocketFactory;
	}


}
