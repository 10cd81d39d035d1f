/*
 * Holds per-page state for a web view that looks for playable video, and builds JavaScript
 * snippets to run inside loaded pages. The instance state is set by the constructor and partly
 * reset by Init: flags, the current page and video URLs, and a map of video ids to URL lists
 * filled by FormatVideoInfo. The static CheckIsVideoUrl decides whether a URL looks like a media
 * stream from its extension, scheme or host substrings. The static strings and builder methods
 * return scripts that find elements with a shared exact-attribute finder, fill and submit login
 * forms or pick a quality option, and report back through a window.feedbrack object; its
 * currVideoType values '3' and '1' match the test in setLetvVideoType.
 */
package tg.zhibodi.browser.ui.components;

import android.util.Log;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewExtraInfo {
	/**
	 * Integer copied from the "isviptry" field of the last JSON parsed by FormatVideoInfo, and
	 * reset to 0 by the constructor and Init.
	 */
	private int isVipTry = 0;
	private boolean hasGetVideoUrl = false;
	public boolean isHasGetVideoUrl() {
		return hasGetVideoUrl;
	}
	public void setHasGetVideoUrl(boolean hasGetVideoUrl) {
		this.hasGetVideoUrl = hasGetVideoUrl;
	}
	public int getIsVipTry() {
		return isVipTry;
	}
	public void setIsVipTry(int isVipTry) {
		this.isVipTry = isVipTry;
	}
	public boolean isLetvVipLogin() {
		return isLetvVipLogin;
	}
	public void setIsLetvVipLogin(boolean isLetvVipLogin) {
		this.isLetvVipLogin = isLetvVipLogin;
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
	/**
	 * These flags and currUrl are not touched by Init, so they keep their values across an Init
	 * call until a setter changes them.
	 */
	private boolean hasGetUrl = false;
	private boolean isLetvGaoQing = false;
	private boolean isLetvVipLogin = false;
	private boolean isLetvHasGetVideoType = false;
	private boolean isLetvHasChange = false;
	private String currUrl = "";
	public boolean isHasGetUrl() {
		return hasGetUrl;
	}
	public void setHasGetUrl(boolean hasGetUrl) {
		this.hasGetUrl = hasGetUrl;
	}
	/**
	 * Keyed by the JSON "id", so iteration runs in ascending id order; each value holds the URLs
	 * split from one "urls" string.
	 */
	private TreeMap<Integer ,ArrayList<String> > videoList = new  TreeMap<Integer ,ArrayList<String> >();

	/**
	 * Boxed Booleans: the constructor and Init give all four a value, but the setters accept null,
	 * and a null would make unboxing at a call site throw.
	 */
	private Boolean b_adfirst;
	private Boolean b_tipfirst;
	private Boolean b_VideoHasOut;
	private Boolean b_isClosed;

	/**
	 * Left null until SetCurrVideoUrl is called, because neither the constructor nor Init assigns
	 * it.
	 */
	private String currVideoUrl;

	public WebViewExtraInfo(){
		super();			
		setB_adfirst(true);
		setB_tipfirst(true);
		setB_VideoHasOut(true);
		setB_isClosed(false);	
		setHasGetUrl(false);
		isLetvVipLogin = false;
		isVipTry = 0;
	}
	
	/**
	 * Unlike the constructor, this also swaps in a fresh empty videoList. Any map reference
	 * obtained earlier from GetVideoInfo keeps the old entries.
	 */
	public void Init(){
		videoList = new  TreeMap<Integer ,ArrayList<String> >();
		setB_adfirst(true);
		setB_tipfirst(true);
		setB_VideoHasOut(true);
		setB_isClosed(false);		
		setHasGetUrl(false);
		isLetvVipLogin = false;
		isVipTry = 0;
	}

	/**
	 * Any occurrence of the character 3 counts, so "3" and "13" both set the high-quality flag.
	 * The type-known flag is set in every case, including empty input.
	 */
	public void setLetvVideoType(String videoInfo){
		if(videoInfo.contains("3")){
			setIsLetvGaoQing(true);
		}else{
			setIsLetvGaoQing(false);
		}
		setIsLetvHasGetVideoType(true);
	}
	/**
	 * Example: {"id":2,"urls":"a||b","isviptry":1} stores 2 -> [a, b] and sets isVipTry to 1. A
	 * missing or non-numeric field throws JSONException before the put, so nothing is stored and
	 * the exception is only printed.
	 */
	public void FormatVideoInfo(String videoInfo){
		try{
			Log.e("GetVideoInfo", videoInfo);
			JSONObject jsObj = new JSONObject(videoInfo);
			int id = jsObj.getInt("id");
			String tmpUrl = jsObj.getString("urls");
			// String.split drops trailing empty pieces, so "a||b||" gives [a, b], while an empty
			// "urls" gives a single empty string.
			String[] arr = tmpUrl.split("\\|\\|");
			ArrayList<String> arrAl = new ArrayList<String>();
			for(String t :arr){
				arrAl.add(t);
			}
			// Assigned before the duplicate check, so a repeated id still updates isVipTry.
			isVipTry=jsObj.getInt("isviptry");
			// The first list stored for an id wins; later JSON with the same id leaves the map
			// unchanged.
			if( videoList.containsKey(id) == false){
				videoList.put(id, arrAl);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only checks that the input is JSON with a string "url" field; a failure is printed, and no
	 * field of this object changes.
	 */
	public void FormatPPTVInfo(String videoInfo){
		try{
			Log.e("GetVideoInfo", videoInfo);
			JSONObject jsObj = new JSONObject(videoInfo);
			String tmpUrl = jsObj.getString("url");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live map rather than a copy, so changes made by a caller alter this object's
	 * state.
	 */
	public TreeMap<Integer ,ArrayList<String> > GetVideoInfo(){
		return videoList;		
	}
	public String GetCurrVideoUrl(){
		return currVideoUrl;
	}	

	public void SetCurrVideoUrl(String _url){
		currVideoUrl = _url;	
	}
	public void SetWebClosed(boolean b){
		setB_isClosed(b);
	}

	public void SetCurrUrl(String url){
		currUrl = url;
	}
	public String GetCurrUrl(){
		return currUrl;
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

	public static boolean CheckIsVideoUrl(String url){
		boolean ret = false;
		if( url == null){
			return ret;
		}

		if(url.contains("=http://")){
			return ret;
		}

		// Host-plus-parameter rule that accepts a URL even though it has no media extension.
		if( url.contains("gdtv.cn") && url.contains("channel_id")){
			ret = true;
			return ret;
		}

		if((url.endsWith(".flv") 
				|| url.contains(".flv?") 
				||(!url.contains("letv-gug") && url.contains(".m3u8?")) 
				|| (!url.contains("letv.com") && !url.contains("letv-gug") && !url.contains("asimgs.pplive.cn") 
				&& !url.contains("vmind.qqvideo") &&!url.contains("data.video.qiyi.com/videos") && 
				!url.contains("v2html.atm.youku.com") && url.contains(".mp4?"))
				||(!url.contains("letv-gug") && url.endsWith(".m3u8")) 
				||(!url.contains("letv.com") && !url.contains("asimgs.pplive.cn") && !url.contains("v2html.atm.youku.com")&& url.endsWith(".mp4"))
				||(url.contains("pl.youku.com")	&& url.contains("m3u8?"))
				||(url.contains("hot.vrs.sohu.com")	&& url.contains(".m3u8?"))
				||(url.contains("letv-uts") && 
						(url.contains("video_type=mp4") || url.contains("video_type=m3u8")) && url.contains(".letv?"))
				||(url.contains("v_play_") && url.contains(".php?") && url.contains("sina"))
				||(url.contains("getIpadVideoInfo.do") && url.contains("cntv"))
				||(url.contains("getIpadVideoInfo.do") && url.contains("cctv"))
				||(url.contains("sina.com") && url.contains(".hlv"))
				||(url.endsWith(".hlv") )
				||(url.contains(".hlv?") )
				||(url.startsWith("rtp:") )
				||(url.startsWith("rtcp:") )
				||(url.startsWith("rtsp:") )
				||(url.startsWith("rtmp:") )
				||(url.startsWith("mms:") )
				||(url.startsWith("hls:") )) ){
			ret = true;		
		}	

		return ret;

	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String value){
		// A null value yields null, which Java string concatenation then writes into the script as
		// the bare word null inside the quotes.
		if(value == null){
			return null;
		}
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Fills the first text input and the first password input, then clicks the first input of type
	 * button. TG_FindObj compares the whole attribute string exactly and returns the first match
	 * in document order.
	 */
	public static String GetSsportsLogin(String name,String pwd){
		return "function TG_FindObj( tagName , attr , attrVal){"+
			     "var obj = null,retObj = null;"+
			     "var arr = document.getElementsByTagName(tagName);"+
			     "for( var i = 0;i < arr.length; i++ ){"+
			        "obj = arr[i];"+
			        "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
			           "retObj = obj;"+
			           "break;"+
			        "}"+
			     "}"+
			     "return retObj;"+
			"}"+
			"var m_tmpObj = TG_FindObj('input','type','text');  m_tmpObj.value='"+escapeJsString(name)+"';"+
			" var m_tmpObj2 = TG_FindObj('input','type','password');  m_tmpObj2.value='"+escapeJsString(pwd)+"';"+
			 " var m_tmpObj3 = TG_FindObj('input','type','button');  m_tmpObj3.click()";
	}
	
	public static String GetSsportsLoginCode(String code){
		return "";
	}
	
	/**
	 * After filling loginname and password and clicking the anchor with id sdklogin, checkCode
	 * runs once after 1500 ms, because it clears its own interval at once. If a code row with one
	 * of four exact class strings and the code image are present, it focuses the code input and
	 * starts checkIsCodeRight. That check clicks login again every 1500 ms once four or more
	 * characters are typed, and stops when no code row is found.
	 */
	public static String GetLeVipLogin(String name,String pwd){
		
		return "function TG_FindObj( tagName , attr , attrVal){"+
			     "var obj = null,retObj = null;"+
			     "var arr = document.getElementsByTagName(tagName);"+
			     "for( var i = 0;i < arr.length; i++ ){"+
			        "obj = arr[i];"+
			        "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
			           "retObj = obj;"+
			           "break;"+
			        "}"+
			     "}"+
			     "return retObj;"+
			"}"+
			"var m_tmpObj = TG_FindObj('input','name','loginname');  m_tmpObj.value='"+escapeJsString(name)+"';"+
			 " var m_tmpObj2 = TG_FindObj('input','name','password');  m_tmpObj2.value='"+escapeJsString(pwd)+"';"+
			 " var m_tmpObj3 = TG_FindObj('a','id','sdklogin');  m_tmpObj3.click();" +
			 "var letvvipautologincode = setInterval(checkCode, 1500);var letvvipcheckrightcode;function checkIsCodeRight(){" +
				    "   if(TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_error') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_cur') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_error login_form_input_cur') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem')){" +
			       "       var imgCode = TG_FindObj('img','id','getRegCode');" +
			       "       if(imgCode){" +
			            "            var inputTmp = TG_FindObj('input','class','regi_login_input s_login_input log_verifycode');" +
			            "            if(inputTmp && inputTmp.value.length >= 4){"+
			                "                var m_tmpObj3 = TG_FindObj('a','id','sdklogin');"+
		       "       if(m_tmpObj3){" +
			           "           m_tmpObj3.click();" +
			        "        }" +
			    "    }" +
			 " }" +
			" }else{" +
	         " clearInterval(letvvipcheckrightcode);"+
	      "}" +
	   "}" +
			"function checkCode(){ " +
			"clearInterval(letvvipautologincode);" +
		    "function TG_FindObj( tagName , attr , attrVal){" +
		       " var obj = null,retObj = null;;" +
		       "var arr = document.getElementsByTagName(tagName);" +
		       "for( var i = 0;i < arr.length; i++ ){" +
		           "   obj = arr[i];" +
		           "    if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){" +
		              "       retObj = obj;" +
		              "       break;" +
		           "    }" +
		        "}" +
		        "return retObj;" +
		    " }" +
			"if(TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_error') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_cur') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_error login_form_input_cur') || TG_FindObj('li','class','regi_form_input noMargin addTop codeItem')){" +
	       "var imgCode = TG_FindObj('img','id','getRegCode');" +
	       "if(imgCode){" +
	              "   letvvipcheckrightcode = setInterval(checkIsCodeRight, 1500);" +
	              "   var inputTmp = TG_FindObj('input','class','regi_login_input s_login_input log_verifycode');" +
	              "    if(inputTmp){" +
                  "        inputTmp.focus();" +
                  "        inputTmp.click();" +
	              "    }" +
		    " }" +
		  " }else{}" +
			" }";
		 
	
	}
	
	/**
	 * Acts only when the code row carries the exact error class string; it then writes the code
	 * into the regcode input and clicks the login anchor.
	 */
	public static String GetLetvLoginCode(String code){
		
		return "function TG_FindObj( tagName , attr , attrVal){"+
			     "var obj = null,retObj = null;"+
			     "var arr = document.getElementsByTagName(tagName);"+
			     "for( var i = 0;i < arr.length; i++ ){"+
			        "obj = arr[i];"+
			        "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
			           "retObj = obj;"+
			           "break;"+
			        "}"+
			     "}"+
			     "return retObj;"+
			"}"+

				"var m1 = TG_FindObj('li','class','regi_form_input noMargin addTop codeItem login_form_input_error');" +
				"if(m1){" + 
			    	"var m_tmpObj = TG_FindObj('input','name','regcode'); m_tmpObj.value = '"+escapeJsString(code)+"';"+ 
			    	"var m_tmpObj3 = TG_FindObj('a','id','sdklogin'); m_tmpObj3.click();"+
			   "}";
				
	
	}
	
    /**
     * Adds a script element with id wxjs as the first child of the head, falling back to the root
     * element, unless an element with that id already exists. The millisecond timestamp query
     * makes each request URL different.
     */
    public static String m_extrajs = "var e=\"https://api.tv.example/js/wx.js?\"+(new Date()).valueOf();"+
    "var t=\"wxjs\";"+
    "if(document.getElementById(t)){}else{"+
    "var i=document.head||document.getElementsByTagName(\"head\")[0]||document.documentElement,"+
    "r=document.createElement(\"script\");r.setAttribute(\"type\",\"text/javascript\"),"+
    "r.setAttribute(\"src\",e),r.setAttribute(\"id\",t),"+
    "r.onload=function(){},i.insertBefore(r,i.firstChild)}";
    /**
     * Tries the resolution options 'sup', 'hig' and 'nor' in that order and clicks only the first
     * one present.
     */
    public static String sohu = 
    		"function TG_FindObj( tagName , attr , attrVal){"+
    		     "var obj = null,retObj = null;"+
    		     "var arr = document.getElementsByTagName(tagName);"+
    		     "for( var i = 0;i < arr.length; i++ ){"+
    		        "obj = arr[i];"+
    		        "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
    		           "retObj = obj;"+
    		           "break;"+
    		        "}"+
    		     "}"+
    		     "return retObj;"+
    			"}"+
    			"function changetv(){"+
    			"var obj =  null;"+
    			"var arr = ['sup','hig','nor'];"+
    			"for( var i = 0 ; i < arr.length ; i++ ){"+
    				"var obj = TG_FindObj('div','data-resolution',arr[i]);"+
    				"if( obj ){"+
    					"obj.click();"+
    					"break;"+
    				"}"+
    			"}"+
    			"}" +
    			"changetv();";
    /**
     * The mouseClick call on the bridge runs whether or not the button was found.
     */
    public static String pptv = 
    		"function TG_FindObj( tagName , attr , attrVal){"+
    			     "var obj = null,retObj = null;"+
    			     "var arr = document.getElementsByTagName(tagName);"+
    			     "for( var i = 0;i < arr.length; i++ ){"+
    			        "obj = arr[i];"+
    			        "if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
    			           "retObj = obj;"+
    			           "break;"+
    			        "}"+
    			     "}"+
    			     "return retObj;"+
    			"}"+
    			"function changetv(){"+
	    			"var obj = TG_FindObj('div','class','p-video-button');"+
	    				"if( obj ){"+
	    					"obj.click();"+
    				"}" +
	    		"};changetv(); window.feedbrack.mouseClick(960, 540);";
    		
    /**
     * Polls every 3000 ms for the paused-icon div until it is shown with display block, then
     * clicks it. The first call plus 15 retries gives 16 attempts; after that t returns to 0 and
     * polling stops. The value scan reads liarr only if a letvRateBefore script has already
     * defined it.
     */
    public static String letv =
    		"function TG_FindObj( tagName , attr , attrVal){"+
    		"var obj = null,retObj = null;"+
    		"var arr = document.getElementsByTagName(tagName);"+
    		"for( var i = 0;i < arr.length; i++ ){"+
    		"obj = arr[i];"+
    		"if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
    		"retObj = obj;"+
    		"break;"+
    		"}"+
    		"}"+
    		"return retObj;"+
    		"}"+
    		"var t = 0;"+
    				"function changetv(){"+
    				"var m_isexits = false;"+
    				"var m_obj = null;"+
    				"var m_tmpObj =  null;"+
    				"m_tmpObj = TG_FindObj('div','class','hv_ico_pasued');"+
    				"if( m_tmpObj ){"+
    				"m_isexits = true;"+
    				"m_obj = m_tmpObj;"+
    				"}"+

    				"if( m_obj != null && m_obj.style.display == 'block'){"+
    					"m_obj.click();"+
    					"var arr = [-1,-1,-1,-1,-1];"+
    					"for(var i=0; typeof liarr != 'undefined' && i<liarr.length; i++){"+
    					  "arr[i] = liarr[i].getAttribute('value');"+
    					"}" +
    					"}"+
    				"else{ if(t < 15) {t++;" +
    				" setTimeout( changetv , 3000);"+
    				"} else{"+
    					" t = 0;"+
    				"}"+
    				"}" +
    				"\t};" +
    				"changetv();";
	
	// letvRateBefore and letvRateAfter are joined around an index expression into liarr.
	public static String letvRateBefore = 
			"function TG_FindObj( tagName , attr , attrVal){" +
				"var obj = null,retObj = null;;"+
				"var arr = document.getElementsByTagName(tagName);" +
				"for( var i = 0;i < arr.length; i++ ){" +
				"obj = arr[i];" +
				"if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){" +
				"retObj = obj;" +
				"break;" +
				"}" +
				"}" +
				"return retObj;" +
				"}" +
				"var lastval = null;" +
				"function clickbtn(){" +
			    "objbtn.setAttribute('value', lastval);" +
				"var event = document.createEvent('TouchEvent'); event.initUIEvent('touchend', true, true);"+
				"objbtn.dispatchEvent(event);"+
				"}" +
				"var m_tmpObj = TG_FindObj('ul','class','clear_ul');" +
				"var liarr=m_tmpObj.getElementsByTagName('li');" +
				"var objbtn = liarr[liarr.length - 1";
	/**
	 * If the indexed item is missing, the page shows an alert and reloads. Otherwise it reports
	 * '3' when the item's class contains 'hover' and '1' when it does not, then sends touchend
	 * twice: the second send, in clickbtn, first writes back the value attribute saved from the
	 * first.
	 */
	public static String letvRateAfter =
			"];if(objbtn == 'undefined' || objbtn == null){" +
				"if(objbtn == 'undefined' || objbtn == null) alert('无该视频源，请切换到其他清晰度');" +
				"location.reload();" +
			"}else{" +
				"lastval = objbtn.getAttribute('value');" +
				"if(objbtn.getAttribute('class').indexOf('hover') >= 0){" +
				"window.feedbrack.currVideoType('3');" +
				"}else{" +
				"window.feedbrack.currVideoType('1');" +
				"}" +
				"var event = document.createEvent('TouchEvent'); event.initUIEvent('touchend', true, true);"+
				"objbtn.dispatchEvent(event);"+
				"clickbtn();" +
			"}" ;
	
	/**
	 * changetiantian clears the tiantiansh interval on entry, so it runs once. It walks the list
	 * items from last to first, skips hidden ones, reports the type of the first visible item, and
	 * sends it mousedown then mouseup.
	 */
	public static String tiantianRateBefore = 
			"function TG_FindObj( tagName , attr , attrVal){"+
				"var obj = null,retObj = null;"+
				"var arr = document.getElementsByTagName(tagName);"+
				"for( var i = 0;i < arr.length; i++ ){"+
				"obj = arr[i];"+
				"if( obj.getAttribute(attr) && String(obj.getAttribute(attr)) == attrVal){"+
				"retObj = obj;"+
				"break;"+
				"}"+
				"}"+
				"return retObj;"+
			"}"+
			"function changetiantian(){"+
			      " clearInterval(tiantiansh);" +
					"var m_tmpObj = TG_FindObj('ul','class','J-cut');"+
					"var liarr=m_tmpObj.getElementsByTagName('li');"+
					"for(var i=liarr.length - 1; i>=0; i--){"+
					"var objbtn = liarr[i];"+
					"if(objbtn == 'undefined' || objbtn == null || objbtn.style.display == 'none'){" +
						"    continue;" +
					"}"+
				    "if(objbtn.getAttribute('class').indexOf('hover') >= 0){" +
				   "    window.feedbrack.currVideoType('3');" +
				   "}else{" +
				    "    window.feedbrack.currVideoType('1');" +
				   "}"+
					"var event = document.createEvent('MouseEvent');"+
					"event.initUIEvent('mousedown', true, true);"+
					"objbtn.dispatchEvent(event);"+
					"var event2 = document.createEvent('MouseEvent');event2.initUIEvent('mouseup', true, true);"+
					"objbtn.dispatchEvent(event2);"+
		            "break;"+
					 "}"+
					"}"+
					"";
	/**
	 * Must be appended after tiantianRateBefore. The function declaration is hoisted, and the
	 * interval id is stored in the variable that changetiantian clears.
	 */
	public static String tiantianRateAfter =	"var tiantiansh = setInterval(changetiantian,2000);" ;
}
