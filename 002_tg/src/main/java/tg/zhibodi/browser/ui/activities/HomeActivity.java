/*
 * Shows web pages in a full-screen, landscape WebView that is driven by remote-style keys, and
 * hands video links to a player activity. onCreate picks the address from saved state or the
 * launch intent, builds one page in the ViewFlipper through addPage, and loads it. The webView
 * field points at the most recently inserted page, and later methods use that page.
 * dispatchKeyEvent turns most navigation keys into numbered messages for keyHandler. A
 * MouseService is bound and started, or stopped, as the activity resumes, pauses or sees MENU.
 * playVideo fills the shared videoInfo, picks a player id and starts SystemPlayer or
 * CustomVideoPlayer.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tg.zhibodi.browser.AppLog;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.model.video.VideoInfo;
import tg.zhibodi.browser.parser.result.PlayResult;
import tg.zhibodi.browser.util.AppExitHelper;
import tg.zhibodi.browser.util.AppUtils;
import tg.zhibodi.browser.util.ImageLoader;
import tg.zhibodi.browser.util.Logger;
import tg.zhibodi.browser.mouse.MouseService;
import tg.zhibodi.browser.player.CustomVideoPlayer;
import tg.zhibodi.browser.player.PlayerSettings;
import tg.zhibodi.browser.player.SystemPlayer;
import tg.zhibodi.browser.ui.components.CustomWebView;
import tg.zhibodi.browser.ui.components.JsInterface;
import tg.zhibodi.browser.ui.components.WebViewExtraInfo;

/**
 * Also acts as the touch listener of each page's WebView, so touches go to gestureDetector first.
 */
public class HomeActivity extends Activity implements View.OnTouchListener  {
    
    protected LayoutInflater inflater = null;
    private GestureDetector gestureDetector;
    public EditText urlEditText;
    public ProgressBar progressBar;
    public ViewFlipper viewFlipper;
    private boolean hasPendingLoad = false;
    private FrameLayout overlayFrame;
    private FrameLayout focusFrame;
    public CustomWebView webView;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance is not wiped by an older one being destroyed.
     */
    static public HomeActivity instance = null;
    
    boolean handleEnterKey =false;  
    public VideoInfo videoInfo=null;    
    
    public String currentUrl="";  
    public String title;  
    public String webType="";  //表示该地址类型       
    String initialUrl;  
    /**
     * Set by insertPage to the flipper child index of the page just added.
     */
    public static int currentPageIndex=-1;//当前显示页面的索引
    private String intentKey="";
    private static String TAG="HomeActivity"; 

    boolean stateFlag = false;
    public String videoUrl = "";
    private boolean modeFlag = false;

    /**
     * Compared in dispatchKeyEvent to pick which arrow press reaches the WebView: 2 lets UP
     * through, 1 DOWN, 3 LEFT, 4 RIGHT.
     */
    private int playerType=0;
    public int getPlayerType()
    {
    	return playerType;
    }
    public void setPlayerType(int p)
    {
    	playerType=p;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
       super.onCreate(savedInstanceState);
		instance=this;

    	currentUrl="";
        // The saved "currenturl" is the page URL stored by onSaveInstanceState; when non-empty it
        // later overrides the intent's url extra.
        if(savedInstanceState!=null)  //重新启动时数据复原提取
        {
        	currentUrl=savedInstanceState.getString("currenturl");            
            Log.e("url", "onCreate get the savedInstanceState+IntTest="+currentUrl);
        	
        }      	

		AppLog.getInstance().setActivity(instance);
                  
        webType="iphone";
        AppUtils.init(this);
        setContentView(R.layout.activity_web_navigator_holder);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews();
        
        
        Intent intent=this.getIntent() ;
        if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("url"))
		{
        	url=(String)intent.getExtras().get("url");        	
		}
       
        
        if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("title"))
		{
        	title=(String)intent.getExtras().get("title");   
		}
        
        if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("webtype"))
		{
        	webType=(String)intent.getExtras().get("webtype");   
		}
        
        if(currentUrl!=null&& currentUrl.length()>0)
        {
        	url=currentUrl;
        }
        if (intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("key"))  
        {
            
            intentKey=(String) intent.getExtras().get("key");
        }
        if (intentKey.length()<=0)
		{
        	intentKey=	url;
		}
        
        initialUrl=url; 
        urlEditText.setText(url);
        urlEditText.setSingleLine(); 
        // A missing or empty webtype extra falls back to "iphone", the same default set above.
        if(webType==null||webType.compareToIgnoreCase("")==0) 
        	webType="iphone";
        if(!WebViewExtraInfo.CheckIsVideoUrl(url))
            AppConfig.getInstance().reset();

        // A data URI in the intent wins over the url extra; with neither, no page is created or
        // loaded here.
        if (intent.getData() != null)
        {
            addPage(false);
            openUrl(intent.getDataString());
        }
        else if (url!=null&&url.length()>0)
        {
            addPage(false);
            openUrl(url);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);      
        Toast.makeText(getBaseContext(), "正在打开网页中……", Toast.LENGTH_LONG).show();
        
     
		UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(true);

		// The mouse service is only started for addresses that CheckIsVideoUrl rejects; onResume
		// applies the same test.
		if(mouseService==null&&!WebViewExtraInfo.CheckIsVideoUrl(url))
        	startMouseService();
        initViews();
    }
    
    TextView timeView;
    SimpleDraweeView wifiIcon;
    
    private Timer timer=new Timer();
    
    /**
     * StatusTimerTask receives this activity; it is scheduled in initViews and the timer is
     * cancelled in onDestroy.
     */
    private TimerTask timerTask = new StatusTimerTask(this);
    
    public void initViews()
    {
    	
    	urlEditText.setOnKeyListener(new UrlKeyListener(this));
    	urlEditText.setOnFocusChangeListener(new UrlFocusListener(this));
    	
    	 ImageView imageView= (ImageView) findViewById(R.id.logo);
    	 imageView.setOnClickListener(new LogoClickListener(this));
    	
    	 imageView.setOnKeyListener(new LogoKeyListener(this));
    	
    	timeView=(TextView) findViewById(R.id.sys_datetime);
    	
    	// The clock is written once here in 24-hour form, for example "14:05".
    	SimpleDateFormat formatter   =   new  SimpleDateFormat    ("HH:mm"); 
    	 Date    curDate   =  new Date(System.currentTimeMillis());//获取当前时间 
    	 String    str   =    formatter.format(curDate); 
    	 timeView.setText(str);
    	 
		wifiIcon=(SimpleDraweeView) findViewById(R.id.sys_wifi);    
    	
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
    		
    	
		// With a network, the icon follows the Wi-Fi state, the status task starts after 5000 ms
		// and repeats every 1000 ms, and message 1 goes to mainHandler. Without a network only a
		// different icon is set. A TimerTask can be scheduled only once, so a second call of
		// initViews would throw IllegalStateException.
		if (AppConfig.getInstance().isNetworkAvailable(this)) {

			wifiIcon.setBackgroundResource(R.drawable.fuzhu);
			if (wifiManager != null) {
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {// 是wifi状态
					ImageLoader.loadResource(2130837998, wifiIcon);
				} else {
					
					ImageLoader.loadResource(2130837526, wifiIcon);
				}
			}
			timer.schedule(timerTask, 5000, 1000);
			Message msg = new Message();
			msg.what = 1; // 消息ID
			mainHandler.sendMessage(msg);
		} else {
			ImageLoader.loadResource(2130837765, wifiIcon);
		}
    }
    /**
     * Add a new browser tab at the end.
     * 
     * @param openInBackground
     *            passed on to insertPage.
     */
    public void addPage(boolean openInBackground)
    {
        insertPage(openInBackground, -1);
    }

    /**
     * Add a new browser tab and show it.
     * 
     * @param openInBackground
     *            not used.
     * @param insertIndex
     *            the new tab goes after this index; -1 appends it.
     */
    public void insertPage(boolean openInBackground, int insertIndex)
    {

    	try
    	{

    	
        // Each page is inflated from tab_title_holder, and the focus frame, overlay frame and
        // webView fields are replaced by this page's views. Earlier pages are then reachable only
        // through viewFlipper.
        RelativeLayout holder = (RelativeLayout) inflater.inflate(R.layout.tab_title_holder, viewFlipper, false);
        focusFrame= (FrameLayout) holder.findViewById(R.id.focus_dtarg);
        overlayFrame=(FrameLayout) holder.findViewById(R.id.floating_elemet);        
        webView=(CustomWebView) holder.findViewById(R.id.selected_tab_webview);
        
        focusFrame.setFocusable(true);
        
        synchronized (viewFlipper)
        {
            
           
            // insertIndex names the page to insert after: 0 puts the new page at position 1, and
            // -1 appends it at the end.
            if (insertIndex != -1)
            {
            	viewFlipper.addView(holder,insertIndex+1);
                
            }
            else
            {
                 viewFlipper.addView(holder);
                
            }
            // The index is read back from the flipper, so it is right for both branches.
            currentPageIndex = viewFlipper.indexOfChild(holder);
            viewFlipper.setDisplayedChild(currentPageIndex);
        }
        
        
        // This must follow the field reassignment so that the touch listener, options and
        // "feedbrack" JavaScript bridge go to the new page.
        configureWebView();       
        syncProgress();
    	}
   	 catch(Exception ex)
   	 {
   	 ex.printStackTrace();
   	 }
    
    }


    /**
     * Notify the app that a page has started loading.
     */
    public void onPageStarted(String url)
    {
         syncProgress();

    }

    /**
     * Notify the app that a page has finished loading.
     */
    public void onPageFinished(String url)
    {
    
        syncProgress();
        
        updateProgressVisibility();

    }

    public void updateProgressVisibility(){
    	// The bar is shown only while AppExitHelper reports it enabled for this context, and
    	// hidden otherwise.
    	if(progressBar!=null&&AppExitHelper.isEnabled((Context) this))
    	{
    		progressBar.setVisibility(View.VISIBLE);
    		
    	}
        else
        {
        	 progressBar.setVisibility(View.GONE);
        }
    
    }
    
    public void hideProgress()
    {
    	progressBar.setVisibility(View.GONE);
    }
    public void syncProgress()
    {
    	// The page's doOnResume runs before its current progress is copied into the bar.
    	webView.doOnResume();
        progressBar.setProgress(webView.getProgress());
    }

    public void configureWebView()
    {        
        webView.setOnTouchListener (this);
        webView.initializeOptions(this);
        webView.addJavascriptInterface(new JsInterface(this), "feedbrack");    
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning the detector's result lets GestureListener consume a touch so the WebView
        // never handles it.
        return gestureDetector.onTouchEvent(event);
    }  

    final void openUrl(String url)
    {
        // doOnResume runs even when the url is null or empty, but in that case nothing is loaded.
        webView.doOnResume();
        if (url!=null&&url.length()>0) {
            webView.loadUrl(url);
        }
    }

	/**
	 * Holds the address taken from the intent or saved state; onResume also tests it with
	 * CheckIsVideoUrl.
	 */
	String url="";
	public void handleEvent(final String key,final String Value)
	{
	}
	
    public Handler getMainHandler() {
		return mainHandler;

	}  

	/**
	 * Built at field initialisation with this activity; it receives message 1 from initViews and
	 * is exposed through getMainHandler.
	 */
	Handler mainHandler = new MainHandler(this);

	private void bindViews()
	{
		// Must run after setContentView, because it looks up views in that layout, and before
		// configureWebView, which needs gestureDetector for onTouch.
		gestureDetector = new GestureDetector(this,new GestureListener(this)); 
		viewFlipper  = (ViewFlipper) findViewById(R.id.main_content);		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		urlEditText = (EditText) findViewById(R.id.url);
		urlEditText.setText("");
	}



	public void playVideo(String URL,PlayResult result) 
	{
        // videoInfo is reused across calls; only its URL is replaced first.
        if(videoInfo!=null)
        {	
        	videoInfo.setUrl(URL);
        }
        else
        {
        	videoInfo=new VideoInfo();
        	videoInfo.setUrl(URL);
        }
        try
        {
	        // A non-blank result title is used. A failure here is printed and leaves the earlier
	        // title in place.
	        if(result.getTitle().trim().length()>0)
        	videoInfo.setTitle(result.getTitle());
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        if(URL.contains("m3u8"))
        {
        	videoInfo.setM3u8(true);
        }
        else
        	videoInfo.setM3u8(false);
		
        if(mouseService!=null)
        	stopMouseService();
        
        // When the result has no title, AppConfig is filled from the page's video info and the
        // title field is read back from AppConfig.
        if(!result.hasTitle())
        {	
        try
        {
        	AppConfig.getInstance().setVideoInfo(webView.wvc.getCv().GetVideoInfo().GetVideoInfo(),URL);
        	title=AppConfig.getInstance().getTitle(); 
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        }
        // For "android" pages the title becomes videoUrl and the key the URL box text. Otherwise
        // "视频" is appended when the result says the title is incomplete, e.g. "News" becomes
        // "News视频", and the key is intentKey.
        if(webType.equalsIgnoreCase("android"))
        {
        	videoInfo.setTitle(videoUrl);
        }
        else
        	videoInfo.setTitle(title+(  result.isTitleComplete()?"":"视频"));
        
        if(webType.equalsIgnoreCase("android"))
        	videoInfo.setKey(urlEditText.getText().toString());
        else
        	videoInfo.setKey(intentKey);
		
        // The default player id may be overridden per URL. Id 1 builds a SystemPlayer intent and 2
        // a CustomVideoPlayer intent. Any other id builds no intent, yet the info is still
        // committed and the state reset.
        int selectedID = PlayerSettings.getInstance().getDefaultPlayer(this);
		selectedID=PlayerSettings.getInstance().getPlayerForUrl(URL, selectedID);
		
		AppConfig.getInstance().setPlayerId(selectedID);
		
		Log.i(TAG, "--------GetDefault--------"+selectedID);

		Intent intent=null;
		if (selectedID == 1) {
			intent = new Intent(this, SystemPlayer.class);
			Bundle bundle = new Bundle();
			if(webType.equalsIgnoreCase("android"))
			{
				videoInfo.setType(1);
			}
			bundle.putSerializable("VideoInfo", videoInfo);
			intent.putExtras(bundle);
			Logger.debug(TAG, "startActivity");
			AppLog.log("启动SystemPlayer");

		} else if (selectedID == 2) {
			intent = new Intent(this, CustomVideoPlayer.class);
			Bundle bundle = new Bundle();
			if(webType.equalsIgnoreCase("android"))
			{
				videoInfo.setType(1);
			}
			bundle.putSerializable("VideoInfo", videoInfo);
			intent.putExtras(bundle);
			Logger.debug(TAG, "startActivity");
			AppLog.log("启动CustomPlayer");
		}
		
		// Committing and resetting before the launch leaves AppConfig and the page's video info
		// empty for the next detection.
		videoInfo.commit();		
		AppConfig.getInstance().reset();
		webView.wvc.getCv().GetVideoInfo().Init();
		
		if(intent!=null)
		{   
			if(mouseService!=null)
				stopMouseService();		
			try
			{
				// The calling thread blocks 500 ms after the mouse check and before the player
				// activity starts.
				Thread.sleep(500);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		startActivity(intent);		
		
		}
		
		// "iphone" pages release AppExitHelper here, while "android" pages do it in onDestroy.
		if(webType.equalsIgnoreCase("iphone"))
        	AppExitHelper.release();
		
	}
	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 // b starts true, so events taken by branches that never call super are consumed and reach
		 // no view.
		 boolean b=true;
		 // With handleEnterKey set, an ENTER release goes through normal dispatch instead of
		 // keyHandler.
		 if(event.getAction() == KeyEvent.ACTION_UP&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER&&handleEnterKey)
			{
			 b=super.dispatchKeyEvent(event);
			}
	     else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU||event.getKeyCode() ==23||event.getKeyCode() ==KeyEvent.KEYCODE_ENTER||(event.getKeyCode() <=KeyEvent.KEYCODE_DPAD_RIGHT&&event.getKeyCode() >=KeyEvent.KEYCODE_DPAD_UP)){
			if(event.getAction() == KeyEvent.ACTION_UP&&event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)
			{
				Message msg = new Message();
				// ENTER release gives 66 - 18 = 48, the same what as a DPAD_CENTER release below,
				// so both reach keyHandler as message 48.
				msg.what = event.getKeyCode() - 18;
				keyHandler.sendMessage(msg);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP&&event.getKeyCode() ==KeyEvent.KEYCODE_MENU)
			{
				
				// A MENU release toggles the mouse service on or off.
				if(mouseService==null)
				{
					startMouseService();
				}
				else
					stopMouseService();
			}
			else if(event.getAction() == KeyEvent.ACTION_UP&&event.getKeyCode() ==23)
			{
				{
					Message msg = new Message();
					msg.what = 48;
					keyHandler.sendMessage(msg);
				}
			}
			else if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() !=KeyEvent.KEYCODE_ENTER)
			{
				// 方向键与当前播放类型对应时交给webview处理，否则转成消息发给keyHandler
				if((((event.getKeyCode() - 18 == 1)&&getPlayerType()==2)||((event.getKeyCode() - 18 == 2)&&getPlayerType()==1)||((event.getKeyCode() - 18 == 3)&&getPlayerType()==3)||((event.getKeyCode() - 18 == 4)&&getPlayerType()==4) ))
				{
					webView.requestFocus();
					b=super.dispatchKeyEvent(event);
				}
				else
				{
					Message msg = new Message();
					msg.what = event.getKeyCode()-18;
					keyHandler.sendMessage(msg);
				}
			}
		}else
	        b=super.dispatchKeyEvent(event);
			
	       return b;
	 }

	/**
	 * The same connection object is used for both binding and unbinding.
	 */
	private ServiceConnection mouseConnection = new MouseServiceConnection(HomeActivity.this);
	MouseService mouseService=null;
	/**
	 * The service is both bound with auto-create and started, so stopping it needs both an unbind
	 * and a stopService.
	 */
	private void startMouseService() {
		Log.v("service", "start service");
		Intent i = new Intent(HomeActivity.this, MouseService.class);
		bindService(i, mouseConnection, Context.BIND_AUTO_CREATE);
		this.startService(i);
	}

	/**
	 * Requires a non-null mouseService, and every caller checks this first. Resetting to null lets
	 * the next toggle or resume start the service again.
	 */
	private void stopMouseService() {
			mouseService.release();
		unbindService(mouseConnection);
		this.stopService(new Intent(HomeActivity.this, MouseService.class));
		mouseService = null;
	}	

	private Handler keyHandler = new KeyHandler(HomeActivity.this);
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (outState == null)
        	outState = new Bundle();
        // Stores the page URL under "currenturl", the key read by onCreate and
        // onRestoreInstanceState, and copies it into currentUrl so that "android" pages reopen it
        // on resume or a new intent.
        outState.putString("currenturl",webView.getUrl());
        currentUrl=webView.getUrl();
        Log.e("url", "onSaveInstanceState"+webView.getUrl());
	}

	@Override  
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState); 
        // The restored URL only updates currentUrl; onResume loads it for "android" pages.
        currentUrl=savedInstanceState.getString("currenturl");
        Log.e("focus", "onRestoreInstanceState+IntTest="+webView.getUrl());
        
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Message 101 is sent on start and 100 on stop, and only while a mouse service is held.
		if(mouseService!=null)	
		{
			Message msg1 = new Message();
			msg1.what =101;
			keyHandler.sendMessage(msg1);
		}
		Log.v("HomeActivity", "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mouseService!=null)	
		{
			Message msg1 = new Message();
			msg1.what =100;
			keyHandler.sendMessage(msg1);
		}
		Log.v("HomeActivity", "onStop()");
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mouseService != null) {
			stopMouseService();
        }
        AppExitHelper.unregister(HomeActivity.this);
        // Cancelling the timer stops further status ticks after the activity is gone.
        timer.cancel();
        if (instance == this)
            instance = null;
		Log.v("HomeActivity", "onDestroy()");
        WebIconDatabase.getInstance().close();
        webView.setVisibility(View.GONE);
        webView.destroy();
        if(webType.equalsIgnoreCase("android"))
        	AppExitHelper.release();
    }  
    @Override
    protected void onResume() {
    	// Landscape is requested on each resume, but only when the orientation differs.
    	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	if(webType.equalsIgnoreCase("iphone"))
    	   webView.doOnResume();
    	MobclickAgent.onResume(this);
    	
		// The service that onPause stopped is restarted here for non-video addresses, so it runs
		// only while the activity is in the foreground.
		if(mouseService==null&&!WebViewExtraInfo.CheckIsVideoUrl(url))
        	startMouseService();

		super.onResume();

		// "android" pages reload the saved currentUrl on every resume, as onNewIntent does.
		if(webType.equalsIgnoreCase("android")&&currentUrl.length()>0)	
		{
			openUrl(currentUrl);
		}

		Log.v("HomeActivity", "onResume()");
    }
    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	webView.doOnPause();
    	
        if (mouseService != null) {
        	stopMouseService();
        }
        super.onPause();

		Log.v("HomeActivity", "onPause()");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the current page when one exists.
        if(webView!=null) webView.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        if(webView!=null)
        {
        	webView.onNewIntent(intent);
        
        	if(webType.equalsIgnoreCase("android")&&currentUrl.length()>0)	
        	{
        		openUrl(currentUrl);
        	}
        }

    }

    @Override
    public void finish() {
    	// The page's video info is marked closed and loading is stopped before the pages are
    	// removed and the activity finishes.
    	webView.wvc.getCv().GetVideoInfo().SetWebClosed(true);
    	webView.stopLoading();
    	viewFlipper.removeAllViews();
        super.finish();
      
    }
    
}
