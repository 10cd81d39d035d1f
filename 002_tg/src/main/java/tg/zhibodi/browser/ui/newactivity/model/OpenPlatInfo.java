/*
 * Carries either a platform selection or a list of video entries to the platform screens. launch
 * fills the four fields and sends this object to Cls_zbb_PlatActivity with type 0, while
 * launchVideoList sends a VideoInfo list to Cls_Zbb_Plat2Activity with type 1, both under the same
 * key. The receiver reads that key with getPlatInfoFrom or getVideoInfosFrom, so each reader must
 * be used only on an intent built by the matching launch method. The two fallbacks read separate
 * DataCache keys, "saveplatinfo" and "saveplatinfovideoinfo".
 */
package tg.zhibodi.browser.ui.newactivity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_Plat2Activity;
import tg.zhibodi.browser.ui.newactivity.Cls_zbb_PlatActivity;

/**
 * Travels as a Serializable Intent extra under "openplatinfo". Readers fall back to DataCache
 * when the intent has no extras.
 */
public class OpenPlatInfo implements Serializable {
	private static final long serialVersionUID = 8143749827295219451L;
	public String name;
	public int platId;
	public int index;
	public String platName;
	public static String activityTag = "OpenPlatActivity";

	/**
	 * One video entry made only of strings and an int, so a list of them can travel as a
	 * serializable extra.
	 */
	public static class VideoInfo implements Serializable {
		private static final long serialVersionUID = 5867384152660688434L;
		public String url;
		public String title;
		public String episode;
		public String imageUrl;
		public String duration;
		public int index;
		public String site;
		public String plat;
		public String comment;
		public String note;
		public static ArrayList<VideoInfo> loadVideoInfos(Context context) {
			// Returns whatever the cache holds under this key, cast to a VideoInfo list. The cast
			// is unchecked, so a wrongly typed entry fails only when an element is read.
			return (ArrayList<VideoInfo>)com.open.tv_widget3.cache.DataCache.get(context).getObject("saveplatinfovideoinfo");
		}
	}

	public void launch(final BaseActivity context, String name, int platId,
			int index, String platName) {
		Bundle b = new Bundle();
		this.index = index;
		this.name = name;
		this.platId = platId;
		this.platName = platName;
		// Added to the bundle after the fields are set, so the receiver sees this call's values.
		b.putSerializable("openplatinfo", this);
		android.content.Intent intent = new android.content.Intent(context,
				Cls_zbb_PlatActivity.class);
		intent.putExtras(b);
		intent.putExtra("type", 0);
		context.startActivity(intent);
	}

	public void launchVideoList(final BaseActivity context,
			ArrayList<VideoInfo> videoInfos) {
		Bundle b = new Bundle();
		b.putSerializable("openplatinfo", videoInfos);
		android.content.Intent intent = new android.content.Intent(context,
				Cls_Zbb_Plat2Activity.class);
		intent.putExtras(b);
		intent.putExtra("type", 1);
		context.startActivity(intent);
	}

	public static ArrayList<VideoInfo> getVideoInfosFrom(Activity context,
			android.content.Intent intent) {
		// Any extras at all skip the fallback: an intent that has extras but no "openplatinfo"
		// yields null rather than the cached list.
		if (intent != null && intent.getExtras() != null) {
			return (ArrayList<VideoInfo>) intent
					.getSerializableExtra("openplatinfo");
		}

		return VideoInfo.loadVideoInfos(context);
	}

	public static OpenPlatInfo loadSavedPlatInfo(Context context) {
		return (OpenPlatInfo)com.open.tv_widget3.cache.DataCache.get(context).getObject("saveplatinfo");
	}
	
	public static OpenPlatInfo getPlatInfoFrom(BaseActivity context,
			android.content.Intent intent) {
		// Same rule as getVideoInfosFrom: extras without this key return null instead of the saved
		// plat info.
		if (intent != null && intent.getExtras() != null) {
			return (OpenPlatInfo) intent.getSerializableExtra("openplatinfo");
		}

		return loadSavedPlatInfo(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlatId() {
		return platId;
	}

	public void setPlatId(int platId) {
		this.platId = platId;
	}

	public String getPlatName() {
		return platName;
	}

	public void setPlatName(String platName) {
		this.platName = platName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
