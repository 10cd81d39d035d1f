/*
 * Runs a settings screen of six TextImageButtons that form three two-way choices: buttons 0/1 for
 * the AppExitHelper mode, 2/3 for the PlayerSettings player mode, and 4/5 for the OptionSettings
 * flag. onCreate wires listeners to each button by its list index and loads a background unless
 * AppConfig reports low memory. It then sets each pair's initial state from the stored setting and
 * fills in version text by comparing the codes in the "webwiewinfo" preferences with the installed
 * package's versionCode. onOptionClicked marks the chosen button, clears its partner and writes
 * the new value back, so the next visit restores it. onResume and onPause forward to MobclickAgent
 * and set AppConfig.lowMemory if it throws OutOfMemoryError.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.open.tv_widget.util.AppConfig;
import com.open.tv_widget.util.BackgroundLoader;
import com.open.tv_widget.util.OptionSettings;
import com.open.tv_widget.view.TextImageButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.player.PlayerSettings;
import tg.zhibodi.browser.util.AppExitHelper;

public class Cls_Settings extends Activity {
    /**
     * List position is the identity every listener, init method and onOptionClicked relies on, so
     * the add order in onCreate must keep the pairs (0,1), (2,3), (4,5) adjacent.
     */
    ArrayList<TextImageButton> buttons = new ArrayList();
    /**
     * Filled from AppExitHelper.getMode() in initModeButtons; 1 selects button 0 and any other
     * value selects button 1.
     */
    private int mode = 0;
    private boolean adEnabled = true;
    private boolean soundOn = true;
    private boolean fullScreen = true;
    /**
     * Version fields come from shared preferences in loadVersionInfo; an empty string means the
     * key was never stored. The "_cs" keys hold the test build.
     */
    private String latestVersion = "";
    private String testVersion = "";
    String latestVersionCode = "";
    String testVersionCode = "";
    String latestUrl = "";
    String testUrl = "";
    LinearLayout bannerLayout = null;
    /**
     * initModeButtons sends it message 0 after 500 ms when the first button cannot take focus yet.
     */
    Handler focusHandler = new FocusHandler(this);
    public Thread backgroundThread = new BackgroundThread(this);

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(2130903075);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The add order gives these views indices 0 to 5.
        this.buttons.add((TextImageButton)this.findViewById(2131427434));
        this.buttons.add((TextImageButton)this.findViewById(2131427435));
        this.buttons.add((TextImageButton)this.findViewById(2131427436));
        this.buttons.add((TextImageButton)this.findViewById(2131427437));
        this.buttons.add((TextImageButton)this.findViewById(2131427438));
        this.buttons.add((TextImageButton)this.findViewById(2131427439));

        // Each listener receives the loop index, so it knows only its position in buttons, not its
        // view id.
        for(int button = 0; button < this.buttons.size(); ++button) {
            this.buttons.get(button).setOnClickListener(new ButtonClickListener(this, button));
            ((TextImageButton)this.buttons.get(button)).image.setOnTouchListener(new ImageTouchListener(this, button));
            this.buttons.get(button).setOnFocusChangeListener(new ButtonFocusListener(this, button));
        }

        // Real display size in pixels, so the background is loaded at screen resolution.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        this.bannerLayout = (LinearLayout)this.findViewById(2131427466);
        // Skipped once an earlier OutOfMemoryError in onResume or onPause has set lowMemory.
        if(!AppConfig.getInstance().lowMemory) {
            BackgroundLoader.getInstance().loadBackground(this, 2130837543, widthPixels, heightPixels, this.bannerLayout);
        }

        // These read from buttons, so they must run after the list is filled above.
        this.initModeButtons();
        this.initSecondaryToggle();
        this.initPlayerToggle();
        this.loadVersionInfo();
    }

    /**
     * Example with installed versionCode 12: stored verCode "15" and a non-empty url shows the
     * latest version and the update button; "12" matches as a string and reports up to date; "" or
     * "abc" make parseInt throw, so the catch branch shows the up-to-date text and hides the
     * button.
     */
    private void loadVersionInfo() {
        SharedPreferences pref = BrowserApp.getInstance().getApplicationContext().getSharedPreferences("webwiewinfo", 0);
        this.latestVersion = pref.getString("ver", "");
        this.testVersion = pref.getString("ver_cs", "");
        this.latestVersionCode = pref.getString("verCode", "");
        this.testVersionCode = pref.getString("verCode_cs", "");
        this.latestUrl = pref.getString("url", "");
        this.testUrl = pref.getString("url_cs", "");
        // With no package info, versionCode stays 0 and versionName empty, so any stored positive
        // code counts as newer.
        PackageInfo curVersion = AppExitHelper.getPackageInfo();
        int versionCode = 0;
        String versionName = "";
        if(curVersion != null) {
            versionCode = curVersion.versionCode;
            versionName = curVersion.versionName;
        }

        TextView latestInfo = (TextView)this.findViewById(2131427440);
        TextView testInfo = (TextView)this.findViewById(2131427443);
        Button latestButton = (Button)this.findViewById(2131427441);
        Button testButton = (Button)this.findViewById(2131427442);
        // An exact string match settles the up-to-date case without parsing.
        if(!this.latestVersionCode.equalsIgnoreCase(String.valueOf(versionCode))) {
            try {
                // A newer code alone is not enough; without a download url the else branch reports
                // the app as current.
                if(Integer.parseInt(this.latestVersionCode) > versionCode && !this.latestUrl.isEmpty()) {
                    latestInfo.setText("当前版本： " + versionName + "   (最新版本：" + this.latestVersion + ")");
                    latestButton.setVisibility(View.VISIBLE);
                    // Index 0 marks the latest-version button and index 1 the test-version button
                    // for the shared listener classes.
                    latestButton.setOnTouchListener(new ButtonTouchListener(this, 0));
                    latestButton.setOnKeyListener(new ButtonKeyListener(this, 0));
                } else {
                    latestInfo.setText("当前版本： " + versionName + "   (你已经是最新版本了)");
                    latestButton.setVisibility(View.INVISIBLE);
                    // With the latest button hidden, moving left from the test button goes to the
                    // view with the same id as the last entry in buttons.
                    testButton.setNextFocusLeftId(2131427439);
                }
            } catch (Exception e1) {
                latestInfo.setText("当前版本： " + versionName + "   (你已经是最新版本了)");
                latestButton.setVisibility(View.INVISIBLE);
                testButton.setNextFocusLeftId(2131427439);
                latestButton.setOnTouchListener(new ButtonTouchListener(this, 0));
                latestButton.setOnKeyListener(new ButtonKeyListener(this, 0));
            }
        } else {
            latestInfo.setText("当前版本： " + versionName + "   (你已经是最新版本了)");
            latestButton.setVisibility(View.INVISIBLE);
            testButton.setNextFocusLeftId(2131427439);
        }

        // Same decision for the test build; the label always shows the test version name and only
        // the button's visibility changes.
        if(!this.testVersionCode.equalsIgnoreCase(String.valueOf(versionCode))) {
            try {
                if(Integer.parseInt(this.testVersionCode) > versionCode && !this.testUrl.isEmpty()) {
                    testInfo.setText("测试版本： " + this.testVersion);
                    testButton.setVisibility(View.VISIBLE);
                    testButton.setOnTouchListener(new ButtonTouchListener(this, 1));
                    testButton.setOnKeyListener(new ButtonKeyListener(this, 1));
                } else {
                    testInfo.setText("测试版本： " + this.testVersion);
                    testButton.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e1) {
                testInfo.setText("测试版本： " + this.testVersion);
                testButton.setVisibility(View.INVISIBLE);
                testButton.setOnTouchListener(new ButtonTouchListener(this, 1));
                testButton.setOnKeyListener(new ButtonKeyListener(this, 1));
            }
        } else {
            testInfo.setText("测试版本： " + this.testVersion);
            testButton.setVisibility(View.INVISIBLE);
        }

    }

    protected void onResume() {
        super.onResume();

        try {
            MobclickAgent.onResume(this);
        } catch (OutOfMemoryError e1) {
            // The flag makes the next onCreate skip the background image.
            AppConfig.getInstance().lowMemory = true;
            e1.printStackTrace();
        }

    }

    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (OutOfMemoryError e1) {
            AppConfig.getInstance().lowMemory = true;
            e1.printStackTrace();
        }

        super.onPause();
    }

    /**
     * The stored choice's button gets setChecked(false) and its partner clearChecked(). If
     * requestFocus fails, for example before the view can take focus, the focus look is still
     * drawn and the handler retries after 500 ms.
     */
    private void initModeButtons() {
        this.mode = AppExitHelper.getMode();
        if(this.mode == 1) {
            this.buttons.get(0).setChecked(false);
            this.buttons.get(1).clearChecked();
        } else {
            this.buttons.get(1).setChecked(false);
            this.buttons.get(0).clearChecked();
        }

        if(!this.buttons.get(0).requestFocus()) {
            this.buttons.get(0).showFocus();
            this.focusHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            this.buttons.get(0).showFocus();
        }

    }

    /**
     * Enabled maps to button 4, matching case 4 in onOptionClicked, which calls setEnabled(true).
     */
    private void initSecondaryToggle() {
        if (OptionSettings.getInstance().isEnabled()) {
            buttons.get(4).setChecked(false);
            buttons.get(5).clearChecked();
        } else {
            buttons.get(5).setChecked(false);
            buttons.get(4).clearChecked();
        }
    }

    /**
     * Player mode 1 maps to button 2, matching case 2 in onOptionClicked, which writes mode 1.
     */
    private void initPlayerToggle() {
        if(PlayerSettings.getInstance().getPlayerMode(this) == 1) {
            this.buttons.get(2).setChecked(false);
            this.buttons.get(3).clearChecked();
        } else {
            this.buttons.get(3).setChecked(false);
            this.buttons.get(2).clearChecked();
        }

    }

    /**
     * The partner is found by parity: even indices pair with index+1 and odd with index-1, so 3
     * pairs with 2 and 4 with 5. Only 0 to 5 are valid; any other index makes buttons.get throw.
     */
    final void onOptionClicked(int whichButton) {
        // Options come in pairs: 0/1, 2/3, 4/5
        byte otherButton;
        if(whichButton % 2 == 0) {
            otherButton = 1;
        } else {
            otherButton = -1;
        }

        this.buttons.get(whichButton).check();
        this.buttons.get(whichButton + otherButton).uncheck();
        // Each case writes the value that the matching init method reads back, which keeps the
        // screen and the stored settings in step.
        switch(whichButton) {
            case 0:
                AppExitHelper.setMode(1);
                break;
            case 1:
                AppExitHelper.setMode(2);
                break;
            case 2:
                PlayerSettings.getInstance().setPlayerMode(this, 1);
                break;
            case 3:
                PlayerSettings.getInstance().setPlayerMode(this, 2);
                break;
            case 4:
                OptionSettings.getInstance().setEnabled(true);
                break;
            case 5:
                OptionSettings.getInstance().setEnabled(false);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the activity (repeats are ignored); the event still goes
        // on to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
    }

}
