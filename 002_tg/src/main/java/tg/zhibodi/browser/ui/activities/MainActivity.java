/*
 * Builds the TV home screen. onCreate reads the display size, inflates the layout and adds one
 * ReflectItemView to a horizontally scrolling MainLayout for each entry of the home-item JSON
 * array from AppConfig. It then appends a settings item and a search item after them. Each item
 * carries an id, url, position and title, and every item shares the same key and touch listener
 * objects; openItem maps an id/url pair to the activity to start. initHeader wires the URL field,
 * refresh icon, clock and Wi-Fi indicator, and may start a repeating timer task that onDestroy
 * cancels.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.app.PackageHelper;
import com.open.tv_widget.common.AppConfig;
import com.open.tv_widget.common.HttpHelper;
import com.open.tv_widget.hDview.MainLayout;
import com.open.tv_widget.hDview.MainUpView;
import com.open.tv_widget.hDview.ReflectItemView;
import com.open.tv_widget.hDview.SmoothHorizontalScrollView;
import com.open.tv_widget.view.CardInflater;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.AppExitHelper;
import tg.zhibodi.browser.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnFocusChangeListener{	
	MainUpView upView;					
	SmoothHorizontalScrollView scrollView;	
	MainLayout mRoot;						
	FrameLayout rowLayout;
	FrameLayout scrollChild;									
	ReflectItemView currentItem;		
	public View mOldFocusView = null;	
	public SimpleDraweeView settingsIcon;
	SimpleDraweeView wifiIcon;
	FrameLayout contentView;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance never clears a newer one.
     */
    public static MainActivity current = null;
    TextView clockView;
    private Dialog declarationDialog;
    /**
     * A single Timer per activity; initHeader schedules wifiCheckTask on it, and onDestroy cancels
     * it.
     */
    private Timer timer = new Timer();
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit hint.
     */
    long lastBackPressTime;

    EditText urlInput = null;                 
    private boolean initialized = false;     
    private Handler uiHandler = new UiHandler2(this);
    Runnable loadTask = new LoadTask(this);
    public View.OnKeyListener keyListener = new ItemKeyListener(this);
    public View.OnTouchListener itemTouchListener = new ItemTouchListener(this);
    public View.OnTouchListener scrollTouchListener = new ScrollTouchListener(this);
    
    Runnable refreshTask = new ClockTask(this);
    Handler statusHandler = new StatusHandler(this);
    public static Handler handler = new MainHandler();
	public static int cardWidth = 0;
	public static int sessionCounter = 0;
	private TimerTask wifiCheckTask = new WifiCheckTask(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);      
    	current = this;        
    	
    	// These defaults remain if the try block below throws early; scale then stays 0f, so every
    	// size derived from it later becomes 0.
    	int screenWidth = 0;  
    	float scale = 0f;  
    	float rowGap = 0f;
    	float leftMarginOfFirstView = 0f;
    	int itemWidth = 0;
    	int itemHeight = 0;
    	int screenHeight = 0;
    	try{
    		
         DisplayMetrics metric = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metric);
          screenWidth = metric.widthPixels;   
         screenHeight=metric.heightPixels;
         
         String strModel = Build.MODEL;
         String strOSVer = Build.VERSION.SDK;
         String strOSRel = Build.VERSION.RELEASE;
         Log.e("Product Model: " + strModel + ","+ strOSVer + "," + strOSRel, "version");
         Toast.makeText(this, "当前电视分辨率："+screenWidth + " * "+screenHeight, Toast.LENGTH_SHORT).show();  
          
    	 this.getResources().getDimension(R.dimen.ye);
    	 // Item sizes are design values multiplied by this scale; with scale 1.5 the 258 x 87 icon
    	 // box becomes 387 x 130 pixels.
    	 scale = this.getResources().getDimension(R.dimen.width_768);
    	 float firstTopPadding=this.getResources().getDimension(R.dimen.homefirstheight);
         this.getResources().getDimension(R.dimen.nextHeight);
         rowGap = this.getResources().getDimension(R.dimen.rowMargin);
         leftMarginOfFirstView = this.getResources().getDimension(R.dimen.leftMargin);
         
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
                UmengUpdateAgent.setUpdateOnlyWifi(false); 
                UmengUpdateAgent.update(this);
                UmengUpdateAgent.setUpdateAutoPopup(true);
                contentView = (FrameLayout)View.inflate(this, R.layout.activity_main, null);
                boolean isLowMemory = AppConfig.getInstance().lowMemory;
                // The full-screen background image is only loaded, resized to the screen, when
                // AppConfig does not report low memory.
                if (!isLowMemory){                
                SimpleDraweeView mainBmView = (SimpleDraweeView)contentView.findViewById(R.id.mainBmView);
                ImageLoader.loadResizedResource(R.drawable.bg,screenWidth,screenHeight,mainBmView); 
                }
                itemWidth = (int)(258f*scale);                 
                itemHeight = (int)(87f*scale);                
                scrollView = (SmoothHorizontalScrollView)contentView.findViewById(R.id.horizontalScrollView_);
                FrameLayout.LayoutParams fParams =(FrameLayout.LayoutParams)scrollView.getLayoutParams();
                fParams.setMargins(0,(int)(150f*firstTopPadding), 0, 0);
                scrollView.setOnTouchListener(scrollTouchListener);
                // The items are added to mRoot, which is reached as scroll view → first child →
                // first child → first child, so the layout must keep this nesting.
                scrollChild = (FrameLayout)scrollView.getChildAt(0);
                rowLayout =(FrameLayout)scrollChild.getChildAt(0);
                mRoot = (MainLayout)rowLayout.getChildAt(0);                
                upView = (MainUpView)contentView.findViewById(R.id.home12);
                
                setContentView(contentView);
                mOldFocusView = null; 
                
                mRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusChangeListener2(this));                
        			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build(); 
        			StrictMode.setThreadPolicy(policy); 
        			// penaltyDeath ends the process when a leaked SQLite or closable object is
        			// detected, not just logs it.
        			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build(); 
        			StrictMode.setVmPolicy(vmpolicy); 
    	}catch(Exception e){
    		// Any failure here is only logged, and setup still continues with the item loop below.
    		Log.i("报错MainAct", "张三1");
    		e.printStackTrace();
    	}
    	
    	int margin2 = 100;
    	int temp = 0;
    	try{
    		JSONArray items = AppConfig.getInstance().getHomeItems();
    		// A null array sends the user back to SplashActivity. An empty array returns early, so
    		// neither the settings/search items nor the header are set up.
    		if (items==null){
    			Toast.makeText(MainActivity.this, "Main->1", Toast.LENGTH_SHORT).show();
    			this.startActivity(new Intent(MainActivity.this, SplashActivity.class));
                MainActivity.this.finish();   
                return;
    		}else{
    			if(items.length() <= 0){
    				 Toast.makeText(MainActivity.this, "Main->2", Toast.LENGTH_SHORT).show();
            		 return;
           	  }
    			// margin2 is the running left offset where the next tall column starts, and temp
    			// ends as the number of items added.
    			temp = 0;
    			margin2 = 100;
        		for (int i = 0; i < items.length(); i++) {
        			JSONObject item = (JSONObject)items.getJSONObject(i); 
        			String icon = item.getString("res");
        			icon = AppConfig.getInstance().resourceBaseUrl + icon;
        			String title = item.getString("name");
        			String url = item.getString("url");
        			item.getString("rowSpec");
        			String bg = item.getString("bg");
        			String id = item.getString("id");                		
        			currentItem = (ReflectItemView)View.inflate(MainActivity.this, R.layout.item, null);
            		
        			currentItem.itemId=id;
        			currentItem.url=url;
        			currentItem.position=i+1;
        			temp=i+1;
        			currentItem.title=title; 
                    
        			FrameLayout fl=(FrameLayout) currentItem.getChildAt(0) ;                	
        			SimpleDraweeView v = (SimpleDraweeView)fl.getChildAt(0);
        			SimpleDraweeView v1 = (SimpleDraweeView)fl.getChildAt(1);
        			
                    mRoot.getChildAt(mRoot.getChildCount() - 1);                
                    RelativeLayout.LayoutParams params = null;
                 // Items 0 and 1 share the first column as 320 x 272 tiles, item 1 sitting
                 // 320*scale lower. Item 0's top margin is 250*scale*0, which is 0. Items 2 and up
                 // are 410 x 590 columns placed left to right.
                 if (i==0){        
                	 
                	 ImageLoader.loadResource(R.drawable.focus_shape,v1);    	
                 	 margin2+=(int)(320f*scale);
                	 params = new RelativeLayout.LayoutParams((int)(320f*scale),(int)(272f*scale));
                	 params.setMargins((int)leftMarginOfFirstView, (int)(250f*scale)*i, 0, 0);
                	 currentItem.setNextFocusUpId(R.id.urlinput);
                     currentItem.reflectEnabled = false;
                 } else if (i==1){        	 
                	 ImageLoader.loadResource(R.drawable.focus_shape,v1); 
                	 params = new RelativeLayout.LayoutParams((int)(320f*scale),(int)(272f*scale));          	
                	 params.setMargins((int)leftMarginOfFirstView,(int)(320f*scale), 0, 0);
                 } else if (i>=2){
                	 ImageLoader.loadResource(R.drawable.focus_shape,v1);                	 
                	 currentItem.setNextFocusUpId(R.id.urlinput);
                	 // A bg of "0" means no background; any other value is taken as a drawable
                	 // resource name and looked up by getIdentifier.
                	 if (!bg.equals("0")){
                	      int background = this.getResources().getIdentifier(bg, "drawable", this.getPackageName());
                	      ImageLoader.loadResource(background, v);
                	 	}
                	 params = new RelativeLayout.LayoutParams((int)(410f*scale),(int)(590f*scale));                	 
                	// Example with scale 1 and rowGap 10: margin2 is 420 after item 0. Item 2 goes
                	// at 1*20+420 = 440 and margin2 becomes 820. Item 3 goes at 2*20+820 = 860 and
                	// margin2 becomes 1230.
                	params.setMargins((i-1)*((int)(30f*scale-rowGap)) + margin2,0,0,0);
                	 if(i==2){
                		 margin2+=(int)(410f*scale-rowGap);
                	 }else{
                		 margin2+=(int)(410f*scale);
                	 }
                 }                              
                     
                    // v1 first received the focus shape above; the remote icon is then loaded into
                    // the same view at itemWidth x itemHeight.
                    ImageLoader.loadUrl(MainActivity.this, icon, 0, itemWidth, itemHeight, v1);
                    
                    currentItem.setLayoutParams(params);
                    currentItem.setFocusable(true);
                    currentItem.setFocusableInTouchMode(true);
                    currentItem.setClickable(true);               
                    currentItem.setOnKeyListener(keyListener);
                    currentItem.setOnTouchListener(itemTouchListener);
                    mRoot.addView(currentItem);
                }
                // The focus highlight stays hidden until a focus change shows it on an item.
                upView.setVisibility(View.INVISIBLE);
    			}  
    		
    	 }catch(JSONException e){
    		 Log.i("报错MainAct", "张三2");
    		 e.printStackTrace();
    	 }        	
    	   	
         // The extra column starts one gap after the last tall column; with four items in the
         // example above, 1230 + 3*20 = 1290, which is 20 pixels after item 3's right edge at
         // 1270.
         addSettingsAndSearchItems(margin2+(temp-1)*((int)(30f*scale-rowGap)), temp, scale, rowGap);
         new PackageHelper(this, getPackageManager(), getPackageName());
         showDeclarationOnce();
         try {
        	 // Loading runs on a new thread; an OutOfMemoryError while starting it only switches
        	 // AppConfig into low-memory mode.
        	 new Thread(loadTask).start();
         } catch (OutOfMemoryError e) {
             AppConfig.getInstance().lowMemory = true;
      	    e.printStackTrace();
       }    
          CardInflater.addCard(MainActivity.this, contentView, 0, R.layout.item_card_add, 1);
          initHeader();
    }    

    final boolean isPlainView(View v) {
        // True for any view that is neither an EditText nor an ImageView.
        return !(v instanceof EditText) && !(v instanceof ImageView);

    }    
    
    /**
     * Call at most once per instance, because a java.util.TimerTask such as wifiCheckTask throws
     * IllegalStateException if scheduled a second time.
     */
    public void initHeader() {
        urlInput = (EditText) findViewById(R.id.urlinput);  
        urlInput.setNextFocusRightId(0);         
        urlInput.setHint("请输入网址");
        urlInput.setOnKeyListener(new UrlKeyListener2(this));
        urlInput.setOnFocusChangeListener(new UrlFocusListener2(this)); 
        ImageView imageView = (ImageView) findViewById(R.id.homefreash);
        imageView.setOnClickListener(new IconClickListener2(this));
        imageView.setOnKeyListener(new IconKeyListener2(this));
        clockView = (TextView)findViewById(R.id.clock);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The clock text is set once here from the current time in 24-hour HH:mm form.
        clockView.setText(sdf.format(new Date()));
        wifiIcon = (SimpleDraweeView)findViewById(R.id.wifiIcon);
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Without a network the no-network icon is shown and no timer is scheduled. Otherwise the
        // Wi-Fi state picks one of two signal icons.
        if (!AppConfig.getInstance().isNetworkAvailable(MainActivity.this)) {
            // no network connection.
        	ImageLoader.loadResource(R.drawable.no_network, wifiIcon);
        } else {
        	wifiIcon.setBackgroundResource(R.drawable.no_background);
        	ImageLoader.loadResource(R.drawable.no_background, wifiIcon);
            if (wifiManager != null) {
                int wifiState = wifiManager.getWifiState();
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED: {
                    	ImageLoader.loadResource(R.drawable.stat_sys_wifi_signal_4_fully_no_internet, wifiIcon);
                        break;
                    }
                    default: {
                        ImageLoader.loadResource(R.drawable.stat_sys_wifi_signal_null_no_internet, wifiIcon);
                        break;
                    }
                }                 
            }  
            // The Wi-Fi check first runs after 5 s and then every second until onDestroy cancels
            // the timer.
            timer.schedule(wifiCheckTask, 5000, 1000);
            // Sends message code 1 to statusHandler right away.
            Message msg=new Message();
    		msg.what=1;   		
    		statusHandler.sendMessage(msg);   	             
        }
    } 

    /**
     * Adds the "settings" and "search" items after the configured items.
     */
    private void addSettingsAndSearchItems(int left, int itemCount, float scale, float rowGap) {
        // Pass 1 builds the settings tile at the top of the column and pass 2 the search tile
        // 320*scale below it, both at the same left offset, mirroring the first column's layout.
        for (int n = 1; n <= 2; n++) {
            currentItem = (ReflectItemView)View.inflate(MainActivity.this, R.layout.item, null);
            // An empty url fails openItem's "http" check, so these two items are dispatched by
            // their ids "X1" and "99999".
            currentItem.url = "";
            currentItem.position = itemCount + n;
            if (n == 1) {
                currentItem.title = "设置";
                currentItem.itemId = "X1";
                currentItem.setNextFocusUpId(R.id.urlinput);
            } else if (n == 2) {
                currentItem.title = "搜索";
                currentItem.itemId = "99999";
            }
            SimpleDraweeView v = (SimpleDraweeView)((FrameLayout) currentItem.getChildAt(0)).getChildAt(0);
            mRoot.getChildAt(mRoot.getChildCount() - 1);
            RelativeLayout.LayoutParams params = null;
            if (n == 1) {
                // Keeps the settings tile's image view so it can be reached from outside through
                // this public field.
                settingsIcon = v;
                ImageLoader.loadResource(2130837920, v);
                params = new RelativeLayout.LayoutParams((int)(320f*scale),(int)(272f*scale));
                params.setMargins(left, 0, 0, 0);
                currentItem.reflectEnabled = false;
            } else if (n == 2) {
                ImageLoader.loadResource(2130837869, v);
                params = new RelativeLayout.LayoutParams((int)(320f*scale),(int)(272f*scale));
                params.setMargins(left, (int)(320f*scale), 0, 0);
            }
            currentItem.setLayoutParams(params);
            currentItem.setFocusable(true);
            currentItem.setFocusableInTouchMode(true);
            currentItem.setClickable(true);
            currentItem.setOnKeyListener(keyListener);
            currentItem.setOnTouchListener(itemTouchListener);
            mRoot.addView(currentItem);
        }
    }
    
    // Instance state is intentionally not saved.
    @Override
	public void onSaveInstanceState(Bundle outState) {
    }    
    /**
     * Show the declaration dialog only when the app initializing.
     */
    public void showDeclarationOnce() {
        // The fetch below runs on every call. The dialog appears only while the stored flag is 0,
        // and the flag is committed as 1 before the dialog is shown.
        SharedPreferences pref = getSharedPreferences("Copyright13", MODE_PRIVATE);
        int currentPrefsNum = pref.getInt("CopyrightInit11", 0);
        String tt = "";
        tt = HttpHelper.request("http://update.example/handler/update.ashx?t=2&qudao="+AppConfig.getMetaData("UMENG_CHANNEL", "tg"), tt, this, "gbk", 2);
        Log.e("bbbb",tt);
        if (currentPrefsNum == 0) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("CopyrightInit11", 1);
            edit.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);            
            // A non-empty response must be JSON with "title" and "doc" strings; an empty response,
            // or one lacking either key, falls back to the built-in declaration text.
            if (tt!=null && !tt.isEmpty()){
            	try {
					JSONObject obj = new JSONObject(tt);
					String title = obj.getString("title");
					String doc = obj.getString("doc");
					builder.setTitle(title);
		    	 	builder.setMessage(doc);
				} catch (JSONException e1) {
					e1.printStackTrace();
					builder.setTitle("声明");
	            	builder.setMessage("所有比赛信息和赛程来源于互联网，所有视频均链接到各大视频网站播放，本应用不提供任何视听上传服务。本应用打开的链接到乐视体育、PPTV、新浪体育等网站提供的直播页面，不会删除或者改变相关视频内容等。");
				}            	 	
            }else{
            	builder.setTitle("声明");
            	builder.setMessage("所有比赛信息和赛程来源于互联网，所有视频均链接到各大视频网站播放，本应用不提供任何视听上传服务。本应用打开的链接到乐视体育、PPTV、新浪体育等网站提供的直播页面，不会删除或者改变相关视频内容等。");
            } 
            builder.setPositiveButton("我已阅读", new DeclarationConfirmListener(this));
            declarationDialog = builder.create();
            declarationDialog.show();
        }
    }
    
  

	/**
	 * Both id and url must be non-null, since contains and equals are called on them directly.
	 */
	public void openItem(String id, String url) {
		// Any url containing "http" opens HomeActivityLow regardless of id; only the other items
		// reach the id dispatch below.
		if(url.contains("http")){
        	Intent intent = new Intent(this, HomeActivityLow.class);
        	intent.putExtra("url", url); 
        	this.startActivity(intent);
        	return;
        }
        if (id.equals("X1")){                 
        	this.startActivity(new Intent(this, Cls_Settings.class));
        }else if (id.equals("99999")){
	        Intent intent = new Intent(MainActivity.this, Cls_ZhibobaActivity.class);
	  	    intent.putExtra("type", id);
 		  	MainActivity.this.startActivity(intent); 
        }else if (id.equals("102")){
        	MainActivity.this.startActivity(new Intent(MainActivity.this, LiveActivity.class));
        }else if (id.equals("31")){
        	MainActivity.this.startActivity(new Intent(MainActivity.this, Cls_Zbb_Match2Activity.class));
        }else if (!id.equals("103")){
	        Intent intent = new Intent(MainActivity.this, Cls_ZhibobaActivity.class);
	  	    intent.putExtra("type", id);
	  	    MainActivity.this.startActivity(intent);
        }else{        
	  	    // Id "103" shows a consent dialog for uploading device and error information; touching
	  	    // outside it does not dismiss it.
	  	    if(id.equals("103")){
	  	    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);    
				dialog.setTitle("         为了更好地帮助我们改进产品,\n是否允许上传设备信息和异常信息。");
				   dialog.setPositiveButton("上传", new UploadConfirmListener(this));
				   dialog.setNegativeButton("取消", new UploadCancelListener(this));
				   String message = null;
				   if (message == null) {
				   final AlertDialog ad = dialog.create();				   
				    ad.setCanceledOnTouchOutside(false);
				    ad.show();
				   }
	  	    }	  	   
        }
        
    }
    
    private void updateFocusState(View view, boolean focused){
		if(focused){
			// The focused view is enlarged by a factor of 1.18 through the highlight view, and
			// losing focus undoes it.
			upView.setFocusView(view, 1.18f);
		}else{
			upView.setUnFocusView(view);
		}
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFocusState(v,hasFocus );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bb=true;
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    	  // Two back presses within 2000 ms exit. For a first press at t, a second at t+1500
    	  // exits, while one at t+2500 shows the hint again and restarts the window.
    	  if (System.currentTimeMillis() - lastBackPressTime > 2000) {
          Toast.makeText(this, "再按一次退出直播帝", Toast.LENGTH_SHORT).show();
          lastBackPressTime = System.currentTimeMillis();
          }else { 
        	  this.finish();
        	  AppExitHelper.exitApp();
          }
         } else if (keyCode==KeyEvent.KEYCODE_MENU) { 
	 		  this.startActivity(new Intent(MainActivity.this, Cls_Settings.class));		
         } else {
              bb=false;
         }

         // Returns true for back and menu, and false for every other key.
         return bb;
    }

    @Override
    protected void onResume() {
        // Forces landscape before super.onResume whenever another orientation is requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        try{
          MobclickAgent.onResume(this);
        }catch(OutOfMemoryError e){
        	AppConfig.getInstance().lowMemory = true;
        	e.printStackTrace();
        }    
    }

    @Override
    protected void onPause() {  
        try{
        MobclickAgent.onPause(this);
        }catch(OutOfMemoryError e){
        	AppConfig.getInstance().lowMemory = true;
        	e.printStackTrace();
        }
        // AppConfig.pause runs after the analytics pause and before super.onPause.
        AppConfig.getInstance().pause();
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Cancelling the timer stops the repeating Wi-Fi check scheduled by initHeader.
        timer.cancel();
        if (current == this) {
            current = null;
        }
        super.onDestroy(); 
    }
}
