/*
 * Shows a full-screen settings page with eight option buttons in four pairs: web view mode,
 * default player, score/source info display and fullscreen notice. Each pair is marked from its
 * stored setting at start, and a click, touch-up or focus change on a button goes through its list
 * index. Touch or click on an option calls selectOption, which marks it checked, resets its
 * partner and saves the matching setting. It also reads cached release and test build info from
 * shared preferences, compares it with the installed versionCode, and shows update buttons that
 * start an UpdateChecker.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.KeyUtils;
import com.open.tv_widget.crypto.SourceInfoSettings;
import com.open.tv_widget.update.UpdateChecker;
import com.open.tv_widget.view.TextImageButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.player.PlayerLauncher;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

public class Cls_Settings extends Activity {
	/**
	 * The order of the adds in onCreate fixes each button's index, and that index is what every
	 * listener, init method and selectOption uses.
	 */
	private ArrayList<TextImageButton> buttons = new ArrayList<>();
	/**
	 * Holds the value read from BrowserUtils.getWebViewMode; only the comparison with 1 in
	 * initDisplayModeButtons reads it.
	 */
	private int displayMode = 0; 
	private boolean enabled = true;
	private boolean visible = true;
	private boolean ready = true;

	/**
	 * Cached update info from shared preferences; each is "" when its key was never stored.
	 */
	private String latestVersion = "";
	private String latestTestVersion = "";
	private String latestVersionCode = "";
	private String latestTestVersionCode = "";
	private String downloadUrl = "";
	private String testDownloadUrl = "";
	LinearLayout settingsLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_cls_zhiboba_settings);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keep this order: indices (0,1), (2,3), (4,5) and (6,7) form the pairs that selectOption
		// and the init methods assume.
		buttons.add((TextImageButton) findViewById(R.id.webmode_jianrong));
		buttons.add((TextImageButton) findViewById(R.id.webmode_jisu));
		buttons.add((TextImageButton) findViewById(R.id.webMode_xitong));
		buttons.add((TextImageButton) findViewById(R.id.webMode_disanfang));
		buttons.add((TextImageButton) findViewById(R.id.webMode_score_show));
		buttons.add((TextImageButton) findViewById(R.id.webMode_score_hide));
		buttons.add((TextImageButton) findViewById(R.id.webMode_quanping_tishi));
		buttons.add((TextImageButton) findViewById(R.id.webMode_quanping_nontishi));
		

		for (int i = 0; i < buttons.size(); i++) {
			// Listeners go on each button's background view, and each listener carries the
			// button's index.
			buttons.get(i).background.setOnClickListener(new ClickListener(i));
			buttons.get(i).background.setOnTouchListener(new TouchListener(i));
			buttons.get(i).background
					.setOnFocusChangeListener(new FocusListener(i));

		}
		// The screen size in pixels is used to scale the background image to fill the display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		settingsLayout = (LinearLayout) findViewById(R.id.setview);
		
		
		SimpleDraweeView bgview= (SimpleDraweeView) findViewById(R.id.backgroundid);
		ImageLoader.loadResourceResized(R.drawable.ui2_bj_sz, screenWidth, screenHeight, bgview);

		// These must run after the list is filled, because they index into it.
		initDisplayModeButtons();
		initScoreButtons();
		initThirdPartyButtons();
		initFullscreenButtons();
		loadVersionInfo();

	}
	
	private void loadVersionInfo(){		
		// Keys ending in "_cs" hold the test build; the others hold the release build.
		SharedPreferences sp= BrowserApp.getInstance().getApplicationContext().getSharedPreferences("webwiewinfo",Activity.MODE_PRIVATE);
		latestVersion=sp.getString("ver", "");
		latestTestVersion=sp.getString("ver_cs", "");
		latestVersionCode=sp.getString("verCode", "");
		latestTestVersionCode=sp.getString("verCode_cs", "");
		downloadUrl=sp.getString("url", "");
		testDownloadUrl=sp.getString("url_cs", "");
		
		// If no package info is returned, the local code stays 0 and the name stays "".
		PackageInfo pkg=BrowserUtils.getPackageInfo2();
		int local_version_code=0;
		String local_version="";
		if(pkg!=null){
			local_version_code=pkg.versionCode;
			local_version=pkg.versionName;			
		}
				
		TextView versionName1 = (TextView) findViewById(R.id.textView1);
		TextView versionName2 = (TextView) findViewById(R.id.textView2);

		Button btn_setting_update = (Button) findViewById(R.id.xiazai);
		Button btn_setting_update_ceshi = (Button) findViewById(R.id.xiazaiceshi);
			
		
		// Example: stored "15" with local 12 and a non-empty URL shows the release update button;
		// stored "12" skips to the last branch. An empty or non-numeric code makes parseInt throw,
		// and the catch shows the up-to-date text.
		if (!latestVersionCode.equalsIgnoreCase(String.valueOf(local_version_code))){				
			try{
				if(Integer.parseInt(latestVersionCode)>local_version_code&&!downloadUrl.isEmpty()){				
					versionName1.setText("当前版本： "+local_version+"   (最新版本："+latestVersion+")");
					
					btn_setting_update
							.setVisibility(android.view.View.VISIBLE);
					btn_setting_update
							.setOnTouchListener(new UpdateTouchListener(0));
					btn_setting_update
							.setOnKeyListener(new UpdateKeyListener(0));
				}
				else {
					versionName1.setText("当前版本： "+local_version+"   (你已经是最新版本了)");

					btn_setting_update
							.setVisibility(android.view.View.INVISIBLE);
					// With the release button hidden, moving left from the test button goes to the
					// score-hide option instead.
					btn_setting_update_ceshi
							.setNextFocusLeftId(R.id.webMode_score_hide);

				}								
			}
			catch(Exception e){
				versionName1.setText("当前版本： "+local_version+"   (你已经是最新版本了)");
					
				btn_setting_update
						.setVisibility(android.view.View.INVISIBLE);
				btn_setting_update_ceshi
						.setNextFocusLeftId(R.id.webMode_score_hide);
				btn_setting_update
						.setOnTouchListener(new UpdateTouchListener(0));
				btn_setting_update
						.setOnKeyListener(new UpdateKeyListener(0));
			}		
						
		}
		else {
			versionName1.setText("当前版本： "+local_version+"   (你已经是最新版本了)");

			btn_setting_update
					.setVisibility(android.view.View.INVISIBLE);

			btn_setting_update_ceshi
					.setNextFocusLeftId(R.id.webMode_score_hide);

		}		
		
		// Same check for the test build: it uses index 1 and the "_cs" values, and it leaves focus
		// order unchanged.
		if (!latestTestVersionCode.equalsIgnoreCase(String.valueOf(local_version_code))){				
			try{
				if(Integer.parseInt(latestTestVersionCode)>local_version_code&&!testDownloadUrl.isEmpty()){				
					versionName2.setText("测试版本： "+latestTestVersion);
					
					btn_setting_update_ceshi
							.setVisibility(android.view.View.VISIBLE);
					btn_setting_update_ceshi
							.setOnTouchListener(new UpdateTouchListener(1));
					btn_setting_update_ceshi
							.setOnKeyListener(new UpdateKeyListener(1));
				}
				else {
					versionName2.setText("测试版本： "+latestTestVersion);

					btn_setting_update_ceshi
					.setVisibility(android.view.View.INVISIBLE);
				}								
			}
			catch(Exception e){
				versionName2.setText("测试版本： "+latestTestVersion);
				btn_setting_update_ceshi
						.setVisibility(android.view.View.INVISIBLE);
				btn_setting_update_ceshi
						.setOnTouchListener(new UpdateTouchListener(1));
				btn_setting_update_ceshi
						.setOnKeyListener(new UpdateKeyListener(1));
			}		
						
		}
		else {
			versionName2.setText("测试版本： "+latestTestVersion);

			btn_setting_update_ceshi
			.setVisibility(android.view.View.INVISIBLE);

		}
		
	}
	
	
	/**
	 * Injects a DPAD_RIGHT key press through Instrumentation, then marks the first option as
	 * focused; any exception is only logged.
	 */
	public Thread focusThread = new Thread() {
		public void run() {
			try {

				Instrumentation inst = new Instrumentation();
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);

				buttons.get(0).setFocusState();

			} catch (Exception e) {
				Log.e("error", "FixedSpeedScroller 出錯了");
			}

		}
	};
	
	/**
	 * Message 0 wraps focusThread in a new Thread each time, so its run() executes on that new
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Thread(focusThread).start();

				break;

			default:
				break;
			}
		}

	};
	
	

	@Override
	protected void onResume() {
		super.onResume();
	  // An OutOfMemoryError from the analytics call is printed rather than crashing the page;
	  // onPause does the same.
	  try{
		MobclickAgent.onResume(this);        
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try{
	    MobclickAgent.onPause(this);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		super.onPause();
	}
	
	private void initDisplayModeButtons() {
		// Mode 1 calls setChecked(false) on index 0 and refreshState on index 1; any other mode
		// does the reverse.
		displayMode = BrowserUtils.getWebViewMode();
		if (displayMode == 1) {
			buttons.get(0).setChecked(false);
			buttons.get(1).refreshState();
		} else {
			buttons.get(1).setChecked(false);
			buttons.get(0).refreshState();
		}
		// If the first option cannot take focus yet, retry shortly afterwards
		if(!buttons.get(0).requestFocus()){
			buttons.get(0).setFocusState();	
			// The 500 ms message to handler starts focusThread, which injects a key press and sets
			// the focus look again.
			handler.sendEmptyMessageDelayed(0, 500);
		}
			else
			buttons.get(0).setFocusState();
	}

	private void initScoreButtons() {
		// true acts on index 4 with setChecked(false) and refreshes 5; false does the reverse.
		boolean showSource = SourceInfoSettings.getInstance()
				.isShowSourceInfo();
		if (showSource) {
			buttons.get(4).setChecked(false);
			buttons.get(5).refreshState();
		} else {
			buttons.get(5).setChecked(false);
			buttons.get(4).refreshState();
		}
	}

	private void initThirdPartyButtons() {
		// Player 1 acts on index 2 with setChecked(false) and refreshes 3; any other value does
		// the reverse.
		int defaultPlayer = PlayerLauncher.getInstance().getDefaultPlayer(this);
		if (defaultPlayer == 1) { 
			buttons.get(2).setChecked(false);
			buttons.get(3).refreshState();
		} else { 
			buttons.get(3).setChecked(false);
			buttons.get(2).refreshState();
		}
	}
	
	private void initFullscreenButtons() {
		// true acts on index 6 with setChecked(false) and refreshes 7; false does the reverse.
		boolean noticeInfo = SourceInfoSettings.getInstance()
				.isNoticeInfo();
		if (noticeInfo) {
			buttons.get(6).setChecked(false);
			buttons.get(7).refreshState();
		} else {
			buttons.get(7).setChecked(false);
			buttons.get(6).refreshState();
		}
	}

	

	// Options come in pairs; selecting one resets its partner
	private void selectOption(int id) {
		// The partner differs only in the lowest bit: id 4 gives 5 and id 7 gives 6.
		int pos = id % 2 == 0 ? id + 1 : id - 1;
		buttons.get(id).setCheckedState();
		buttons.get(pos).setNormalState();
		
		// Even ids save the first value of their pair (mode 1, player 1, true) and odd ids save
		// the second (mode 2, player 2, false); ids outside 0–7 save nothing.
		switch (id) {
		case 0:
			BrowserUtils.saveWebViewMode(1);
			break;

		case 1:
			BrowserUtils.saveWebViewMode(2);
			break;
		case 2:			
			PlayerLauncher.getInstance().saveDefaultPlayer(this, 1);	
			break;
		case 3:
			PlayerLauncher.getInstance().saveDefaultPlayer(this, 2);
			break;
		case 4:
			SourceInfoSettings.getInstance().setShowSourceInfo(true);
			break;
		case 5:
			SourceInfoSettings.getInstance().setShowSourceInfo(false);
			break;
			
			
		case 6:
			SourceInfoSettings.getInstance().setNoticeInfo(true);
			break;
		case 7:
			SourceInfoSettings.getInstance().setNoticeInfo(false);
			break;
		default:
			break;

		}
	}

	/**
	 * A click selects the option at this listener's index.
	 */
	class ClickListener implements OnClickListener {
		private int position;

		public ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectOption(position);

		}

	}

	class TouchListener implements OnTouchListener {
		private int position;

		public TouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Returning false leaves the event unconsumed, so a tap can reach both this and
				// the click listener; both call selectOption with the same index.
				selectOption(position);
				break;
			}
			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press finishes the activity; the key still passes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gaining focus gives the button its focus look, and losing it calls refreshState so the
	 * button shows its checked or normal look again.
	 */
	class FocusListener implements OnFocusChangeListener {
		private int position;

		public FocusListener(int position) {
			this.position = position;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				buttons.get(position).setFocusState();
			} else {
				buttons.get(position).refreshState();
			}

		}

	}

	/**
	 * Position 0 starts an UpdateChecker with the release code, "0" and its URL; position 1 uses
	 * the test code, "1" and the test URL.
	 */
	class UpdateTouchListener implements OnTouchListener {
		private int position;

		public UpdateTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if(position==0){
					new UpdateChecker(Cls_Settings.this,BrowserUtils.getAppChannel(),latestVersionCode,"0",downloadUrl);
				}
				else if(position==1){
					new UpdateChecker(Cls_Settings.this,BrowserUtils.getAppChannel(),latestTestVersionCode,"1",testDownloadUrl);
				}
				break;
			}
			return false;
		}
	}

	class UpdateKeyListener implements OnKeyListener {
		private int position;

		public UpdateKeyListener(int position) {
			this.position = position;
		}
		

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:

				// Update starts on key-up of a key KeyUtils.isMenuOrDeleteKey accepts, or of Enter
				// or DPAD center; other keys and key-down do nothing, and false lets the key pass
				// on.
				if (KeyUtils.isMenuOrDeleteKey(keyCode) || keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if(position==0){
						new UpdateChecker(Cls_Settings.this,BrowserUtils.getAppChannel(),latestVersionCode,"0",downloadUrl);
					}
					else if(position==1){
						new UpdateChecker(Cls_Settings.this,BrowserUtils.getAppChannel(),latestTestVersionCode,"1",testDownloadUrl);
					}
				}
				break;
			}
			return false;
		}
	}


}
