package tg.zhibodi.browser.ui.components;

import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewExtraInfo {
	private String currVideoUrl;
	private String currUrl = "";
	/**
	 * The four b_ flags are boxed Booleans that the constructor and Init always assign, so a
	 * getter returns null only after a setter is passed null.
	 */
	private Boolean b_adfirst;
	private Boolean b_tipfirst;
	private Boolean b_VideoHasOut;
	private Boolean b_isClosed;
	private boolean hasGetUrl = false;
	private boolean isLetvGaoQing = false;
	private boolean isLetvHasGetVideoType = false;
	private boolean hasGetVideoUrl = false;
	private boolean isLetvHasChange = false;

	public boolean isHasGetVideoUrl() {
		return hasGetVideoUrl;
	}

	public void setHasGetVideoUrl(boolean hasGetVideoUrl) {
		this.hasGetVideoUrl = hasGetVideoUrl;
	}

	public boolean isLetvHasGetVideoType() {
		return isLetvHasGetVideoType;
	}

	public void setIsLetvHasGetVideoType(boolean isLetvHasGetVideoType) {
		this.isLetvHasGetVideoType = isLetvHasGetVideoType;
	}

	public boolean isLetvGaoQing() {
		return isLetvGaoQing;
	}

	public void setIsLetvGaoQing(boolean isLetvGaoQing) {
		this.isLetvGaoQing = isLetvGaoQing;
	}

	public boolean isLetvHasChange() {
		return isLetvHasChange;
	}

	public void setIsLetvHasChange(boolean isLetvHasChange) {
		this.isLetvHasChange = isLetvHasChange;
	}

	public boolean isHasGetUrl() {
		return hasGetUrl;
	}

	public void setHasGetUrl(boolean hasGetUrl) {
		this.hasGetUrl = hasGetUrl;
	}

	/**
	 * A TreeMap, so iteration yields lists in ascending id order. Each id keeps the first list
	 * stored for it, and later calls with the same id are ignored.
	 */
	private TreeMap<Integer, ArrayList<String>> videoList;

	public WebViewExtraInfo() {
		this.videoList = new TreeMap<Integer, ArrayList<String>>();
		this.setB_adfirst(true);
		this.setB_tipfirst(true);
		this.setB_VideoHasOut(true);
		this.setB_isClosed(false);
		this.setHasGetUrl(false);
	}

	/**
	 * Replaces videoList with a new map rather than clearing it, so a map already returned by
	 * GetVideoInfo keeps its old entries.
	 */
	public void Init() {
		this.videoList = new TreeMap<Integer, ArrayList<String>>();
		this.setB_adfirst(true);
		this.setB_tipfirst(true);
		this.setB_VideoHasOut(true);
		this.setB_isClosed(false);
		this.setHasGetUrl(false);
	}

	/**
	 * Any type string containing "3", such as "3" or "13", sets isLetvGaoQing true, and any other
	 * string sets it false. The type is marked as received either way, and a null argument throws
	 * NullPointerException.
	 */
	public void setLetvVideoType(String videoType) {
		this.setIsLetvGaoQing(videoType.contains("3"));
		this.setIsLetvHasGetVideoType(true);
	}

	/**
	 * Expects a JSON object with an integer id and a urls string whose addresses are joined by
	 * "||". For example, id 2 with urls "a||b" stores [a, b] under 2. split drops trailing empty
	 * pieces, so "a||" gives [a]. Malformed JSON or a missing key is only printed.
	 */
	public void FormatVideoInfo(String videoInfo) {
		try {
			Log.e("GetVideoInfo", videoInfo);
			JSONObject binfo = new JSONObject(videoInfo);
			int id = binfo.getInt("id");
			String urls = binfo.getString("urls");
			String[] turls = urls.split("\\|\\|");
			ArrayList<String> curls = new ArrayList<String>();
			for (String turl : turls) {
				curls.add(turl);
			}
			if (!this.videoList.containsKey(id)) {
				this.videoList.put(id, curls);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void FormatPPTVInfo(String ppturl) {
		try {
			Log.e("GetVideoInfo", ppturl);
			JSONObject binfo = new JSONObject(ppturl);
			String szRealUrl = binfo.getString("url");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live map, so callers see later additions and can change its contents.
	 */
	public TreeMap<Integer, ArrayList<String>> GetVideoInfo() {
		return this.videoList;
	}

	public String GetCurrVideoUrl() {
		return this.currVideoUrl;
	}

	public void SetCurrVideoUrl(String videoUrl) {
		this.currVideoUrl = videoUrl;
	}

	public void SetWebClosed(boolean value) {
		this.setB_isClosed(value);
	}

	public void SetCurrUrl(String value) {
		this.currUrl = value;
	}

	public String GetCurrUrl() {
		return this.currUrl;
	}

	public Boolean getB_adfirst() {
		return b_adfirst;
	}

	public void setB_adfirst(Boolean b_adfirst) {
		this.b_adfirst = b_adfirst;
	}

	public Boolean getB_tipfirst() {
		return b_tipfirst;
	}

	public void setB_tipfirst(Boolean b_tipfirst) {
		this.b_tipfirst = b_tipfirst;
	}

	public Boolean getB_VideoHasOut() {
		return b_VideoHasOut;
	}

	public void setB_VideoHasOut(Boolean b_VideoHasOut) {
		this.b_VideoHasOut = b_VideoHasOut;
	}

	public Boolean getB_isClosed() {
		return b_isClosed;
	}

	public void setB_isClosed(Boolean b_isClosed) {
		this.b_isClosed = b_isClosed;
	}

	/**
	 * Adds a script element with id "wxjs" at the start of the head, falling back to the first
	 * head tag or the document element. The id check makes a repeated injection do nothing. The
	 * current time in milliseconds is appended to the script address, so each injection requests a
	 * distinct URL.
	 */
	public static String m_extrajs = "var e=\"https://scripts.example/js/wx.js?\"+(new Date()).valueOf();"
			+ "var t=\"wxjs\";"
			+ "if(document.getElementById(t)){}else{var i=document.head||document.getElementsByTagName(\"head\")[0]||document.documentElement,r=document.createElement(\"script\");r.setAttribute(\"type\",\"text/javascript\"),r.setAttribute(\"src\",e),r.setAttribute(\"id\",t),r.onload=function(){},i.insertBefore(r,i.firstChild)}";

	public static boolean CheckIsVideoUrl(String url) {
		if (url == null)
			return false;
		return (!url.contains("=http://"))
				&& ((url.contains("gdtv.cn") && url.contains("channel_id"))
						|| (url.endsWith(".flv")) || (url.contains(".flv?"))
						|| (!url.contains("letv-gug") && url.contains(".m3u8?"))
						|| (!url.contains("letv.com")
								&& !url.contains("letv-gug")
								&& !url.contains("asimgs.pplive.cn")
								&& !url.contains("vmind.qqvideo") && url.contains(".mp4?"))
						|| (!url.contains("letv-gug") && url.endsWith(".m3u8"))
						|| (!url.contains("letv.com")
								&& !url.contains("asimgs.pplive.cn") && url
									.endsWith(".mp4"))
						|| (url.contains("pl.youku.com") && url
								.contains("m3u8?"))
						|| (url.contains("hot.vrs.sohu.com") && url
								.contains(".m3u8?"))
						|| (url.contains("letv-uts")
								&& ((url.contains("video_type=mp4") || url
										.contains("video_type=m3u8")) && url
										.contains(".letv?")))
						|| (url.contains("v_play_") && url.contains(".php?") && url
								.contains("sina"))
						|| url.contains("getIpadVideoInfo.do")
						&& url.contains("cntv")
						|| url.contains("getIpadVideoInfo.do")
						&& url.contains("cctv")
						|| (url.contains("sina.com") && url.contains(".hlv"))
						|| (url.endsWith(".hlv")) || url.contains(".hlv?")
						|| url.startsWith("rtp:") || url.startsWith("rtcp:")
						|| url.startsWith("rtsp:") || url.startsWith("rtmp:")
						|| url.startsWith("mms:") || url.startsWith("hls:"));
	}

	/**
	 * TG_FindObj returns the first element of the tag whose attribute equals the value exactly, or
	 * null. changetv tries data-resolution 'sup', then 'hig', then 'nor', and clicks only the
	 * first div it finds.
	 */
	public static String sohu = "function TG_FindObj( tagName , attr , attrVal){"
			+ "var obj = null,retObj = null;"
			+ "var arr = document.getElementsByTagName(tagName);"
			+ "for( var i = 0;i < arr.length; i++ ){"
			+ "obj = arr[i];"
			+ "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"
			+ "retObj = obj;" + "break;" + "}" + "}" + "return retObj;" + "}"
			+ "function changetv(){"
			+ "var obj =  null;"
			+ "var arr = ['sup','hig','nor'];"
			+ "for( var i = 0 ; i < arr.length ; i++ ){"
			+ "var obj = TG_FindObj('div','data-resolution',arr[i]);"
			+ "if( obj ){" + "obj.click();" + "break;" + "}"
			+ "}"
			+ "}" + "changetv();";

	/**
	 * Clicks the div whose whole class attribute is 'p-video-button' if there is one. It then
	 * calls window.feedbrack.clickVideo with 960 and 540 whether or not that div was found.
	 */
	public static String pptv = "function TG_FindObj( tagName , attr , attrVal){"
			+ "var obj = null,retObj = null;"
			+ "var arr = document.getElementsByTagName(tagName);"
			+ "for( var i = 0;i < arr.length; i++ ){"
			+ "obj = arr[i];"
			+ "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"
			+ "retObj = obj;" + "break;" + "}" + "}" + "return retObj;" + "}"
			+ "function changetv(){"
			+ "var obj = TG_FindObj('div','class','p-video-button');"
			+ "if( obj ){" + "obj.click();" + "}" + "};"
			+ "changetv();" + " window.feedbrack.clickVideo(960, 540);";

	/**
	 * changetv clicks the 'hv_ico_pasued' div once its style.display is 'block', and until then
	 * retries every 3000 ms. The counter t allows 15 retries, about 45 seconds, after which it
	 * resets to 0 and polling stops.
	 */
	public static String letv = "function TG_FindObj( tagName , attr , attrVal){"
			+ "var obj = null,retObj = null;"
			+ "var arr = document.getElementsByTagName(tagName);"
			+ "for( var i = 0;i < arr.length; i++ ){"
			+ "obj = arr[i];"
			+ "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"
			+ "retObj = obj;" + "break;" + "}" + "}" + "return retObj;" + "}"
			+ "var t = 0;"
			+ "function changetv(){"
			+ "var m_isexits = false;"
			+ "var m_obj = null;"
			+ "var m_tmpObj =  null;"
			+ "m_tmpObj = TG_FindObj('div','class','hv_ico_pasued');"
			+ "if( m_tmpObj ){"
			+ "m_isexits = true;m_obj = m_tmpObj;"
			+ "}"
			+ "if( m_obj != null && m_obj.style.display == 'block'){"
			+ "m_obj.click();"
			+ "var arr = [-1,-1,-1,-1,-1];"
			+ "for(var i=0; typeof liarr != 'undefined' && i<liarr.length; i++){"
			+ "arr[i] = liarr[i].getAttribute('value');"
			+ "}" + "}else{ if(t < 15) {t++; setTimeout( changetv , 3000);}"
			+ " else{" + " t = 0;" + "}" + "}" + "\t};" + "changetv();";

	/**
	 * Ends inside the index expression liarr[liarr.length - 1. It works only when followed by a
	 * fragment that finishes the index and then letvRateAfter, which begins with the closing
	 * bracket. clickbtn writes the remembered value back onto the button and dispatches touchend
	 * on it.
	 */
	public static String letvRateBefore = "function TG_FindObj( tagName , attr , attrVal){"
			+ "var obj = null,retObj = null;;"
			+ "var arr = document.getElementsByTagName(tagName);"
			+ "for( var i = 0;i < arr.length; i++ ){"
			+ "obj = arr[i];"
			+ "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"
			+ "retObj = obj;" + "break;" + "}" + "}" + "return retObj;" + "}"
			+ "var lastval = null;"
			+ "function clickbtn(){"
			+ "objbtn.setAttribute('value', lastval);"
			+ "var event = document.createEvent('TouchEvent'); event.initUIEvent('touchend', true, true);objbtn.dispatchEvent(event);"
			+ "}" + "var m_tmpObj = TG_FindObj('ul','class','clear_ul');"
			+ "var liarr=m_tmpObj.getElementsByTagName('li');"
			+ "var objbtn = liarr[liarr.length - 1";

	/**
	 * A missing li shows an alert and reloads the page. Otherwise the script remembers the
	 * button's value and reports '3' through currVideoType when 'hover' occurs in its class after
	 * position 0 ('li hover' gives 3). It reports '1' otherwise, including for a class that starts
	 * with 'hover'. It then dispatches touchend and calls clickbtn for a second touch.
	 */
	public static String letvRateAfter = "];if(objbtn == 'undefined' || objbtn == null){if(objbtn == 'undefined' || objbtn == null) alert('无该视频源，请切换到其他清晰度');location.reload();}else{lastval = objbtn.getAttribute('value');if(objbtn.getAttribute('class').indexOf('hover') > 0){window.feedbrack.currVideoType('3');}else{window.feedbrack.currVideoType('1');}var event = document.createEvent('TouchEvent'); event.initUIEvent('touchend', true, true);objbtn.dispatchEvent(event);clickbtn();}";

	/**
	 * Same split-index pattern for the ul with class 'J-cut'. changetiantian opens here and is
	 * closed by tiantianRateAfter.
	 */
	public static String tiantianRateBefore = "function TG_FindObj( tagName , attr , attrVal){"
			+ "var obj = null,retObj = null;"
			+ "var arr = document.getElementsByTagName(tagName);"
			+ "for( var i = 0;i < arr.length; i++ ){"
			+ "obj = arr[i];"
			+ "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"
			+ "retObj = obj;" + "break;" + "}" + "}" + "return retObj;" + "}"
			+ "function changetiantian(){ "
			+ "clearInterval(tiantiansh);"
			+ "var m_tmpObj = TG_FindObj('ul','class','J-cut');"
			+ "var liarr=m_tmpObj.getElementsByTagName('li');"
			+ "var objbtn = liarr[liarr.length - 1";

	/**
	 * A li whose style.display is 'none' also counts as missing. A found li reports '3' or '1' as
	 * letvRateAfter does, then gets a mousedown and a mouseup. The interval first fires after 2000
	 * ms, and clearInterval at the top of changetiantian stops later runs, so the function runs
	 * once.
	 */
	public static String tiantianRateAfter = "];if(objbtn == 'undefined' || objbtn == null || objbtn.style.display == 'none'){if(objbtn == 'undefined' || objbtn == null || objbtn.style.display == 'none') alert('无该视频源，将切换到其他清晰度');location.reload();}else{if(objbtn.getAttribute('class').indexOf('hover') > 0){window.feedbrack.currVideoType('3');}else{window.feedbrack.currVideoType('1');}var event = document.createEvent('MouseEvent'); event.initUIEvent('mousedown', true, true);objbtn.dispatchEvent(event);var event2 = document.createEvent('MouseEvent'); event2.initUIEvent('mouseup', true, true);objbtn.dispatchEvent(event2);}}var tiantiansh = setInterval(changetiantian,2000);";

}
