/*
 * Handles a launch URI whose host holds fields separated by ";;". It picks a platform value and an
 * encoded content id out of those fields by prefix. A platform of "1" launches OpenPlatInfo
 * directly and finishes; any other value sends a search-open request with tag "1", whose result
 * reaches onBeanResult. In both cases an open record is sent with tag "2". Any exception while
 * parsing finishes the activity.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.open.tv_widget.crypto.CryptoUtils;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchOpenObj;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

//解析命令协议类
public class ThirdActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String[] ss = getIntent().getData().getHost().split(";;");
			String pullplat = "";
	         
			String contentId = "";

	        // Each value is taken by dropping a fixed number of leading characters for its prefix.
	        // If several fields match, the last one wins for pullplat and contentId.
	        for(String s:ss)
	        {
	            if (s.startsWith("ps")) {
	                pullplat = s.substring(5);
	            }
	            else if (s.startsWith("op")) {
	                pullplat = s.substring(9);
	            }
	            else if (s.startsWith("dx")) {
	                String data1 = s.substring(6);
	            }
	            else if (s.startsWith("dy")) {
	                String opentype = s.substring(6);
	            }
	            else if (s.startsWith(getString(R.string.contentid))) {
	                contentId = s.substring(3);
	            }

	        }

			if (pullplat.equalsIgnoreCase("1")) {

				OpenPlatInfo info = new OpenPlatInfo();

				// The decoded content id must parse as an int; otherwise NumberFormatException
				// reaches the catch block, which finishes the activity.
				info.launch(this, "", 1, Integer.parseInt(CryptoUtils.decodeText(contentId)), null);
				finish();

			} else {
				DataRequests.loadSearchOpen(this, CryptoUtils.decodeText(contentId), "1");
			}
			DataRequests.sendOpenRecord(this, pullplat, CryptoUtils.decodeText(contentId), "2");

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	public void onBeanResult(int requestType, BaseJavaBean resultObj, Object tag) {
		if (resultObj != null) {
			// The tag is the last argument given to the DataRequests calls in onCreate, so it must
			// be a non-null numeric string: 1 for the search-open result, 2 for the open record.
			int type = Integer.parseInt(tag.toString());
			if (type == 1) {

				SearchOpenObj openObj = (SearchOpenObj) resultObj;
				if (openObj != null) {
					if (openObj.getData() != null) {
						if (openObj.getData().getOpentype() != null && openObj.getData().getOpentype().length() != 0) {
							if (openObj.getData().getData1() != null) {

								// An opentype of "-1" shows data1 as a toast and leaves the
								// activity open. Any other opentype must parse as an int and is
								// passed, with the decoded data1, to BrowserUtils.openByType
								// before the activity finishes.
								if (openObj.getData().getOpentype().equalsIgnoreCase("-1")) {
									Toast.makeText(this, openObj.getData().getData1(), Toast.LENGTH_LONG).show();
								} else {

									BrowserUtils.openByType(this, openObj.getData().getPlat(), Integer.parseInt(openObj.getData().getOpentype()), CryptoUtils.decodeText(openObj.getData().getData1()), "");
									finish();
								}

							}
						}
					}
				}
			} else if (type == 2) {
				Log.v("统计成功","统计");
			}
		}
	}
}
