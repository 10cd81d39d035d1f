/*
 * Receives page-load events from a Crosswalk view and ties them to a CustomWebView's video state
 * and a HomeActivity's UI. Each navigation resets the video state and reapplies view settings
 * through a reflected bridge. Load start watches resource URLs that
 * WebViewExtraInfo.CheckIsVideoUrl flags, may inject a rate-switch script and wait for the page to
 * answer, then either starts the player or posts message 20 to the activity's UI handler. Load
 * finish stores a site key on the video info and injects per-site scripts, and the rate methods
 * later read that key. Several background threads poll the shared video info with sleeps.
 */
package tg.zhibodi.browser.ui.components;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;

import java.lang.reflect.Method;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

import tg.zhibodi.browser.AppStats;
import tg.zhibodi.browser.core.player.PageLoadTask;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.utils.NetworkUtils;

/**
 * mMainActivity is set only by the two-argument constructor; the one-argument form leaves it null,
 * yet most callbacks below dereference it.
 */
public class CustomWebViewClient extends XWalkResourceClient {
	/**
	 * Every callback reads the video info through this view, so both constructors set it before
	 * any load event can arrive.
	 */
	CustomWebView webView;

	public CustomWebView getCv() {
		return webView;
	}

	public void setCv(CustomWebView cv) {
		webView = cv;
	}

	public CustomWebViewClient(CustomWebView c) {
		super(c);
		webView = c;

	}

	public CustomWebViewClient(CustomWebView c, HomeActivity _act) {
		super(c);
		webView = c;
		mMainActivity = _act;

	}

	/**
	 * Splices nRate between the before and after script fragments for the stored site key and runs
	 * the result as a javascript: URL; any other key sends nothing.
	 */
	public void onChangeVideoRate(int nRate) {
		if (webView.GetVideoInfo().GetCurrUrl() == "letv") {
			String strJs = WebViewExtraInfo.letvRateBefore + nRate
					+ WebViewExtraInfo.letvRateAfter;
			webView.loadUrl("javascript:" + strJs);

		} else if (webView.GetVideoInfo().GetCurrUrl() == "tiantian") {
			String strJs = WebViewExtraInfo.tiantianRateBefore + nRate
					+ WebViewExtraInfo.tiantianRateAfter;
			webView.loadUrl("javascript:" + strJs);
		}
	}

	/**
	 * Gives true for the same two site keys that onChangeVideoRate handles; every other key,
	 * including the explicit third branch, gives false.
	 */
	public Boolean CanChangeVideoRate() {
		if (webView.GetVideoInfo().GetCurrUrl() == "letv") {
			return true;
		} else if (webView.GetVideoInfo().GetCurrUrl() == "tiantian") {
			return true;
		} else if (webView.GetVideoInfo().GetCurrUrl() == "pptv") {
			return false;

		} else {
			return false;
		}
	}

	/**
	 * Fires at most once until the tip flag is set again, because it clears the flag before
	 * anything else; the thread starts only when the activity's webType is not "android" (case
	 * ignored).
	 */
	public void onShowTip(CustomWebView obj, String url) {
		if (webView.GetVideoInfo().getB_tipfirst()) {
			webView.GetVideoInfo().setB_tipfirst(false);
			if (!mMainActivity.webType.equalsIgnoreCase("android")) {
				new Thread(new ThreadShow()).start();
			}

		}
	}

	/**
	 * Waits 200 ms off the UI thread, then posts message 29 to the activity's UI handler; any
	 * exception is only printed.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(200);
				Message msg = new Message();
				msg.what = 29;
				mMainActivity.getUiHandler().sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void SetClientHeaderInfo(String strUrl) {
		mMainActivity.urlInput.setText(strUrl);
	}

	HomeActivity mMainActivity;

	/**
	 * Every request goes to the base class unchanged.
	 */
	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
			String url) {

		return super.shouldInterceptLoadRequest(view, url);
	}

	/**
	 * Runs on each navigation: it shows the URL in the address box and resets the video info so an
	 * earlier page's stream is not reused. It returns true, which stops the view from loading the
	 * URL, only when the URL is flagged as video; an exception in the settings block falls through
	 * to false.
	 */
	public boolean shouldOverrideUrlLoading(final XWalkView view, String url) {
		view.setDownloadListener(new XDownLoadListener(view.getContext()));
		mMainActivity.urlInput.setText(url);
		Log.e("shouldOverride", url);
		getCv().GetVideoInfo().Init();
		getCv().GetVideoInfo().setHasGetVideoUrl(false);
		
		
		try {
			

			// getBridge is not public on XWalkView, so it is found and opened by reflection to
			// reach the internal settings; if the lookup fails, the catch below handles it and the
			// method returns false.
			Method method = XWalkView.class.getDeclaredMethod("getBridge");
              method.setAccessible(true);
              XWalkViewBridge xwalkviewbridge = (XWalkViewBridge) method.invoke(view);
              XWalkSettings bws = xwalkviewbridge.getSettings();
              // The user agent comes from NetworkUtils and is keyed by the activity's webType, so
              // it follows that mode on every navigation.
              bws.setUserAgentString(NetworkUtils.getUserAgent("",mMainActivity.webType));

			 bws.setUseWideViewPort(true);
			 bws.setAllowFileAccessFromFileURLs(false);
			 bws.setJavaScriptCanOpenWindowsAutomatically(true);
			 bws.setJavaScriptEnabled(true);
			 bws.setDomStorageEnabled(true);
			 bws.setLoadsImagesAutomatically(true);
			 bws.setAllowContentAccess(true);
			 bws.setCacheMode(0);  
			 bws.setGeolocationEnabled(true);  
			 bws.setAppCacheEnabled(false);
			 bws.setMediaPlaybackRequiresUserGesture(false);//视频自动播放
			
			 view.setDownloadListener(new XDownLoadListener(view.getContext()));
		
		if (WebViewExtraInfo.CheckIsVideoUrl(url)) {
			Log.e("shouldOverrideVideo", url);
			new Thread(url) {

				public void run() {
					try {
						Message msg = new Message();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
			return true;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The view and the activity are notified first, then a site key is chosen by substring tests
	 * on the URL. The tests are independent ifs, so a URL that matches several groups ends up with
	 * the key of the last one that matched.
	 */
	@Override
	public void onLoadFinished(XWalkView view, String url) {
		super.onLoadFinished(view, url);
		((CustomWebView) view).notifyPageFinished();;

		mMainActivity.onUrlChanged(url);

		mMainActivity.hideProgressBar();
		mMainActivity.onStringPair(url, view.getTitle());
		// Each site branch stores the key that onChangeVideoRate and CanChangeVideoRate compare
		// against, then injects that site's script from WebViewExtraInfo.
		if (url.contains("tv.sohu.com/")) {
			webView.GetVideoInfo().SetCurrUrl("sohu");
			String strJs = WebViewExtraInfo.sohu;
			webView.loadUrl("javascript:" + strJs);
		}
		if (url.contains("v.pptv.com") || url.contains("pub.pptv.com")) {
			webView.GetVideoInfo().SetCurrUrl("pptv");
			String strJs = WebViewExtraInfo.pptv;
			webView.loadUrl("javascript:" + strJs);
		}
		if (url.contains("sports.letv.com") || url.contains("live.lesports.com")) {
			webView.GetVideoInfo().SetCurrUrl("letv");
			String strJs = WebViewExtraInfo.letv;
			webView.loadUrl("javascript:" + strJs);
		}
		// This host gets a key but no script, and the key alone is enough to allow rate changes.
		if (url.contains("tiantian.tv")) {
			webView.GetVideoInfo().SetCurrUrl("tiantian");
		}

		if (url.contains("v.pptv.com") || url.contains("pub.pptv.com")
				|| url.contains("sports.letv.com")
				|| url.contains("live.lesports.com")) {
			;
		}

		// This host test is broader than the one that sets the key above; on a match, a thread
		// posts message 19 to the UI handler with a 6000 ms delay.
		if (url.contains("letv.com") || url.contains("lesports.com")
				|| url.contains("le.com")) {

			new Thread() {
				public void run() {
					try {
						Message msg = new Message();
						msg.what = 19;
						mMainActivity.getUiHandler().sendMessageDelayed(msg,
								6000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
		}

	}

	/**
	 * Keeps the progress bar visible and current, and hides it at 100. Every callback above 50
	 * injects the extra script, so one load can inject it several times: progress 60, 80 and 100
	 * inject it three times.
	 */
	public void onProgressChanged(XWalkView view, int newProgress) {
		mMainActivity.progressBar.setVisibility(View.VISIBLE);
		mMainActivity.progressBar.setProgress(newProgress);
		 if (newProgress == 100) {
			 mMainActivity.hideProgressBar();
		 }

		if (newProgress > 50) {
			RunJs(view);
		}
	}

	/**
	 * Counts injections across all loads, starting at 1; it is used only in the log line.
	 */
	private int m_runcount = 1;

	public void RunJs(XWalkView view) {
		if (view != null) {

			view.load("javascript:" + WebViewExtraInfo.m_extrajs, "");
			Log.e("jsconsole", "加载js成功(" + m_runcount + ")");
			m_runcount++;
		}
	}

	/**
	 * Runs on a new thread. For the listed TV hosts (not .m3u8), when the fullscreen preference is
	 * "true", it checks for video info up to six times, 2 s apart. It stops early if the activity
	 * or its view is gone or the video is closed. If there is still no info on the seventh check,
	 * the thread returns without playing.
	 */
	public void StartPlayer(final String url) {
		new Thread() {
			public void run() {
				if (url != null) {
					if ((url.contains("cntv.cn") || url.contains("cntv.com")
							|| url.contains("cctv.cn")
							|| url.contains("cctv.com") || (url
							.contains("gdtv.cn") && url
							.contains("channel_id")))
							&& !url.contains(".m3u8")) {
						if (mMainActivity
								.getSharedPreferences("fullscreendontask",
										0).getString("type", "")
								.equalsIgnoreCase("true")) {
							int nCount = 0;
							while (mMainActivity != null
									&& mMainActivity.webView != null
									&& !webView.GetVideoInfo()
											.getB_isClosed()
									&& (webView.GetVideoInfo()
											.GetVideoInfo() == null || webView
											.GetVideoInfo().GetVideoInfo()
											.isEmpty())) {
								nCount++;
								if (nCount > 6) {
									// This repeats the outer host test, so a timeout here ends the
									// thread before any playback starts.
									if ((url.contains("cntv.cn")
											|| url.contains("cntv.com")
											|| url.contains("cctv.cn")
											|| url.contains("cctv.com")
											|| (url.contains("gdtv.cn") && url
													.contains("channel_id")))
											&& !url.contains(".m3u8")) {
										return;
									}
									break;
								} else {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

						}
					}

					String OpenUrl = url;
					Boolean bPlayType = false;
					// The keys are tried in the order 2, 1, 3, and the first entry of the first
					// list found is used. With a map {1:[a], 3:[b]} the choice is a; a map holding
					// only other keys leaves OpenUrl as the page URL and bPlayType false.
					if (webView.GetVideoInfo().GetVideoInfo() != null
							&& !webView.GetVideoInfo().GetVideoInfo().isEmpty()
							&& !webView.GetVideoInfo().isLetvHasChange()) {
						if (webView.GetVideoInfo().GetVideoInfo()
								.containsKey(2)) {
							bPlayType = true;
							int type = 2;
							OpenUrl = webView.GetVideoInfo().GetVideoInfo()
									.get(type).get(0);
						} else if (webView.GetVideoInfo().GetVideoInfo()
								.containsKey(1)) {
							bPlayType = true;
							int type = 1;
							OpenUrl = webView.GetVideoInfo().GetVideoInfo()
									.get(type).get(0);
						} else if (webView.GetVideoInfo().GetVideoInfo()
								.containsKey(3)) {
							bPlayType = true;
							int type = 3;
							OpenUrl = webView.GetVideoInfo().GetVideoInfo()
									.get(type).get(0);
						}
					}
					// A pending rate change overrides the map pick: the page URL is played, and
					// the flag is cleared so the next call picks from the map again.
					if (webView.GetVideoInfo().isLetvHasChange()) {
						bPlayType = false;
						OpenUrl = url;
						webView.GetVideoInfo().setIsLetvHasChange(false);
					}

					// An empty pick falls back to the page URL with bPlayType false.
					if (OpenUrl.compareToIgnoreCase("") == 0) {
						bPlayType = false;
						OpenUrl = url;
					}
					// Clearing this flag lets onLoadStarted accept the next flagged video URL.
					webView.GetVideoInfo().setHasGetVideoUrl(false);

					PageLoadTask task = new PageLoadTask(mMainActivity, OpenUrl);
					task.setPlayType(bPlayType);

					mMainActivity.playVideo(OpenUrl, task);
				}
			}

		}.start();
	}

	/**
	 * Called for each resource load. Ad-request URLs trigger the one-time tip and clear the ad
	 * flag. A flagged video URL is ignored once one has been taken for the current page.
	 */
	@Override
	public void onLoadStarted(XWalkView view, String url) {
		if (url.contains("wx.js")) {
			Log.e("wx", "wx");
		}
		super.onLoadStarted(view, url);
		if (url.contains(".do?")) {
			Log.e("ttt", "ttt");
		}

		if (url.contains("letv-gug") || url.contains("asimgs.pplive.cn")) {
			AppStats.report(url + "-----letv-gug asimgs.pplive 已向服务器申请广告数据");

			if (webView != null) {
				onShowTip(webView, url);
				webView.GetVideoInfo().setB_adfirst(false);
			}
		}

		if (WebViewExtraInfo.CheckIsVideoUrl(url)) {

			Log.e("shouldRequest_TgVideo", url);
			AppStats.report(url + "-----已获取片源链接, 等待启动播放器");
			webView.GetVideoInfo().setB_adfirst(false);

			// The branch is empty; only the else matters, and it returns once a video URL has been
			// taken since the last reset.
			if (!webView.GetVideoInfo().isHasGetVideoUrl()) {
			} else {
				return;
			}

			// A later flagged URL re-initialises the video info instead of repeating the
			// rate-switch step, so the rate script is injected only on the first one.
			if (webView.GetVideoInfo().isHasGetUrl()) {

				webView.GetVideoInfo().Init();
			} else {
				webView.GetVideoInfo().setHasGetUrl(true);
				if (NetworkUtils.isRateSwitchUrl(url)) {
					webView.GetVideoInfo().setIsLetvHasGetVideoType(false);
					String letv = "";
					// The script is chosen by whether the URL contains "cmvideo". Only the two
					// fragments are joined here, with no rate value between them as
					// onChangeVideoRate puts.
					if (url.contains("cmvideo"))
						letv = WebViewExtraInfo.tiantianRateBefore
								+ WebViewExtraInfo.tiantianRateAfter;
					else
						letv = WebViewExtraInfo.letvRateBefore
								+ WebViewExtraInfo.letvRateAfter;
					String strJs = letv;
					webView.load("javascript:" + strJs, null);
					int nCount = 0;
					// Blocks the calling thread for up to 2 s (20 checks of 100 ms) while the
					// injected script sets the video-type flag; on timeout it carries on anyway.
					while (webView.GetVideoInfo().isLetvHasGetVideoType() == false
							&& nCount < 20) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						nCount++;
					}
					// Marking the change makes StartPlayer play the page URL instead of a mapped
					// one.
					webView.GetVideoInfo().setIsLetvHasChange(true);
					if (webView.GetVideoInfo().isLetvGaoQing() == false) {

						return;
					}
				}
			}

			// From here the URL counts as taken until StartPlayer or shouldOverrideUrlLoading
			// clears the flag.
			webView.GetVideoInfo().setHasGetVideoUrl(true);
			// With the fullscreen preference set, playback starts at once; otherwise the URL is
			// stored and the activity is notified through message 20.
			if (mMainActivity
					.getSharedPreferences("fullscreendontask", 0)
					.getString("type", "").equalsIgnoreCase("true")) {
				StartPlayer(url);
				return;
			} else {
				webView.GetVideoInfo().SetCurrVideoUrl(url);
			}

			// For the listed TV hosts, message 20 waits for video info using the same six checks 2
			// s apart as StartPlayer, and is dropped on timeout; other URLs post it at once.
			if ((url.contains("cntv.cn") || url.contains("cntv.com")
					|| url.contains("cctv.cn") || url.contains("cctv.com")
					|| (url.contains("gdtv.cn") && url.contains("channel_id")))
					&& !url.contains(".m3u8")) {
				new Thread() {
					public void run() {
						try {
							int nCount = 0;
							while (mMainActivity != null
									&& mMainActivity.webView != null
									&& !webView.GetVideoInfo().getB_isClosed()
									&& (webView.GetVideoInfo().GetVideoInfo() == null || webView
											.GetVideoInfo().GetVideoInfo()
											.isEmpty())) {
								nCount++;
								if (nCount > 6) {
									if ((url.contains("cntv.cn")
											|| url.contains("cntv.com")
											|| url.contains("cctv.cn")
											|| url.contains("cctv.com")
											|| (url.contains("gdtv.cn") && url
													.contains("channel_id")))
											&& !url.contains(".m3u8")) {
										return;
									}
									break;
								} else {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							// Checked again after the wait, since the activity or view may be
							// gone, or the video closed, by then.
							if (mMainActivity != null
									&& mMainActivity.webView != null
									&& !webView.GetVideoInfo().getB_isClosed()) {
								Message msg = new Message();
								msg.what = 20;
								mMainActivity.getUiHandler()
										.sendMessage(msg);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.start();

			} else {
				Message msg = new Message();
				msg.what = 20;
				mMainActivity.getUiHandler().sendMessage(msg);
			}

		}

	}

	/**
	 * A -1 error caused by a network change reloads the page. Errors whose description contains
	 * "was reset" are only logged and never reach the base class. All other errors go to the base
	 * class.
	 */
	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode,
			String description, String failingUrl) {

		if (-1 == errorCode
				&& description.contains("network change was detected")) {
			view.reload(0);
		} else if (description.contains("was reset")) {
			Log.e("onReceivedLoadError", "error code:" + description + "  url:"
					+ failingUrl);
		} else {
			super.onReceivedLoadError(view, errorCode, description, failingUrl);
		}

	}
}
