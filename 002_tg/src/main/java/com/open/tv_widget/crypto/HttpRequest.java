/*
 * Runs HTTP requests described by a JSON string on a background thread and passes each response
 * body to a JavaScript callback in a home activity's web view. start3 and startLow each build a
 * separate request object with its own parsed config, target activity and mode, then start its
 * requestTask, which picks doGet or doPost. The worker posts the body to a main-looper handler
 * with code 22 for GET or 33 for POST. The handler stores it in response and calls deliverResult.
 * The instance these methods are called on is not the one that performs the request.
 */
package com.open.tv_widget.crypto;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.Pair;

public class HttpRequest {
	
	private static HttpRequest instance = null;
	
	private RequestConfig config = null;	
	private String response = "";
	private HomeActivity activity = null;
	private HomeActivityLow activityLow = null;
	/**
	 * 0 delivers to activity and 1 to activityLow, as set by start3 or startLow.
	 */
	private int mode = 0;
	
	public static HttpRequest getInstance(){
		if(instance == null){
			instance = new HttpRequest();
		}
		return instance;
	}
	
	/**
	 * If starting the thread throws OutOfMemoryError, it is only printed and no callback ever
	 * runs.
	 */
	public void start3(HomeActivity mContext, String config){
		HttpRequest request = new HttpRequest();
		request.activity = mContext;
		request.config = parseConfig(config);
		request.mode = 0;
		try{
			new Thread(request.requestTask).start();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	
	public void startLow(HomeActivityLow low, String config){
		HttpRequest request = new HttpRequest();
		request.activityLow = low;
		request.config = parseConfig(config);
		request.mode = 1;
		try{
			new Thread(request.requestTask).start();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "url" is required. If it is missing or a field has the wrong type, the JSONException is
	 * printed and the partly filled config is returned, with RequestConfig defaults for every
	 * field not yet read.
	 */
	private RequestConfig parseConfig(String config){
		RequestConfig result = new RequestConfig();
		
		try {
			JSONObject json = new JSONObject(config);
			result.url = json.getString("url");
			if(json.has("method")){
				result.method = json.getString("method");
			}
			if(json.has("data")){
				result.data = json.getString("data");
			}
			if(json.has("contentType")){
				result.contentType = json.getString("contentType");
			}
			if(json.has("encode")){
				result.encoding = json.getString("encode");
			}
			if(json.has("cb")){
				result.callback = json.getString("cb");
			}
			if(json.has("zbd")){
				result.useHeaderSigning = json.getInt("zbd");
			}
			if(json.has("header")){
				JSONObject headers = json.getJSONObject("header");
				@SuppressWarnings("unchecked")
				Iterator<String> names = headers.keys();
				List<String> listName = new ArrayList<String>();
				while(names.hasNext()){
					listName.add(names.next().toString());
				}
				for(int i = 0; i < listName.size(); i++){
					result.headers.add(new Pair<String, String>(listName.get(i), headers.getString(listName.get(i))));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void setupConnection(HttpURLConnection conn, String method){
		
		// When zbd is 1, fresh signing values are generated first and sent as x-code and x-header,
		// together with a fixed x-model.
		if(1 == config.useHeaderSigning){
			RequestSigner.refreshHeaders();
			conn.addRequestProperty("x-code", RequestSigner.token);
			conn.addRequestProperty("x-header", RequestSigner.requestId);
			conn.addRequestProperty("x-model", "6");
		}
			conn.setRequestProperty("accept", "*/*");
			// Config headers are set after accept, so a config entry with the same name replaces
			// it.
			for(int i = 0; i < config.headers.size(); i++){
				Pair<String, String> header = config.headers.get(i);
				conn.setRequestProperty(header.first, header.second);
			}		
			try {
				// A rejected method name is only printed, and Charset is then not set because it
				// shares this try.
				conn.setRequestMethod(method);
				conn.setRequestProperty("Charset", "UTF-8");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns the body decoded with the config encoding, or an empty string if reading fails. A
	 * gzip body is decompressed into memory first, and each branch also writes the decoded text to
	 * a file under FileUtils2.getDataDir() plus "test".
	 */
	private String readResponse(HttpURLConnection conn) {

		InputStream inputStream = null;
		String retString = "";
		InputStreamReader rd = null;

		try {
			inputStream = conn.getInputStream();
			String contentEncoding = conn.getHeaderField("Content-Encoding");  
			if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")){							
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				StreamUtils.copy(new GZIPInputStream(inputStream), baos);
				retString = baos.toString(config.encoding);
				
				FileUtils2.writeFile(retString, "aaaa.txt", FileUtils2.getDataDir() + "test");
			}else{
				StringBuffer sb = new StringBuffer();				
				rd = new InputStreamReader(inputStream, config.encoding);
				BufferedReader br = new BufferedReader(rd);
				
				String line = "";
				
				// Reads fixed 4096-character chunks rather than lines, so line breaks in the body
				// are kept.
				char[] buf = new char[4096];
				int n;
				while((n = br.read(buf)) != -1){
					sb.append(buf, 0, n);
				}
				retString = sb.toString();
				
				FileUtils2.writeFile(retString, "bbb.txt", FileUtils2.getDataDir() + "test");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retString;

	}
	
	public void doGet(){
		// Runs once. A non-200 status or an exception posts an empty string, so the callback still
		// fires.
		for (int i = 0; i < 1; i++) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(config.url);
				conn = (HttpURLConnection) url.openConnection();
				setupConnection(conn, "GET");
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == 200) {
					String data = readResponse(conn);
					Message msg = new Message();
					msg.what = 22;
					msg.obj = data;
					handler.sendMessage(msg);
					break;
				}
				handler.sendMessage(handler.obtainMessage(22, ""));
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(22, ""));
				return;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
	
	/**
	 * Any method other than get, in any letter case, is sent as POST.
	 */
	Runnable requestTask = new Runnable() {

		@Override
		public void run() {
			
			if (config.method.equalsIgnoreCase("Get")) {
				doGet();
			} else {
				doPost();
			}	
		}
		
	};

	public void doPost() {
		
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		OutputStreamWriter out = null;
		// Makes up to three attempts, and only a 200 response ends the loop early. If all three
		// fail, nothing is posted, so the callback is not called.
		int retryCount = 3;
		
		try {
			for (int i = 0; i < retryCount; i++) {
				
				if (conn != null) {
					conn.disconnect();
				}
				URL url = new URL(config.url);
				conn = (HttpURLConnection) url.openConnection();
				setupConnection(conn, "POST");

				conn.setRequestProperty("Content-Type",
						config.contentType.length() > 0 ? config.contentType : "application/x-www-form-urlencoded");
				conn.setRequestProperty("Connection", "keep-alive");
				// The body is encoded with the config encoding, and Content-Length is its byte
				// count: "a=é" in utf-8 is 4 bytes.
				byte[] data = config.data.getBytes(config.encoding);

				conn.setRequestProperty("Content-Length",
						Integer.toString(data.length));
				conn.setDoOutput(true);
				conn.setDoInput(true);
				
				// On API levels above 13, close replaces the keep-alive value set earlier.
				if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
					conn.setRequestProperty("Connection", "close");
				}

				try{					
					conn.connect();
												
					OutputStream outStream = conn.getOutputStream();
					outStream.write(data);					
					outStream.flush();
					outStream.close();
					
					System.setProperty("http.keepAlive", "false");
					
					if (conn.getResponseCode() == 200) {
						
						String retData = readResponse(conn);
						Message msg = new Message();
						msg.what = 33;
						msg.obj = retData;
						handler.sendMessage(msg);
						break;
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Both codes are handled the same way: the text is round-tripped through the config encoding,
	 * logged and delivered. An unsupported encoding delivers an empty string, and other codes are
	 * ignored.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			
			if(msg.what == 33){			
				response = "";
				try {
					byte[] bytes = msg.obj.toString().getBytes(config.encoding);
					response = new String(bytes, config.encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("getpost", response);
				deliverResult(response);
			}else if(msg.what == 22){
				response = "";
				try {
					byte[] bytes = msg.obj.toString().getBytes(config.encoding);
					response = new String(bytes, config.encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
				Log.e("getpost", response);
				deliverResult(response);
			}
		};
	};
	
	/**
	 * Does nothing when the callback name is empty. Otherwise it loads callback(text) into the
	 * chosen activity's web view on its UI thread, and JSONObject.quote makes the text a string
	 * literal, so a"b becomes "a\"b".
	 */
	private void deliverResult(final String text){
		if(mode == 0){
			if (config.callback != null && config.callback.length() > 0) {	
				activity.runOnUiThread(new Runnable() {
					public void run() {			
						activity.webView.loadUrl("javascript:" + config.callback + "(" + JSONObject.quote(text) + ")");
					}
				});
			}
		}else if( mode == 1){
			if (config.callback != null && config.callback.length() > 0) {	
				activityLow.runOnUiThread(new Runnable() {
					public void run() {			
						activityLow.webView.loadUrl("javascript:" + config.callback + "(" + JSONObject.quote(text) + ")");
					}
				});
			}
		}
		
	}
	
	/**
	 * The defaults give GET, utf-8, no signing and no callback. An empty contentType makes POST
	 * send form-urlencoded.
	 */
	class RequestConfig {
		public String url = "";
		public ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
		public String method = "Get";
		public String data = "";
		public String contentType = "";
		public String encoding = "utf-8";
		public int useHeaderSigning = 0;
		public String callback = "";
	}
}
