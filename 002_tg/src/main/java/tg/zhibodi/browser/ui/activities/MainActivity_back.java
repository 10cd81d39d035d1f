/*
 * Edits a custom URL. The field is prefilled from AppConfig.customUrl when that is non-empty,
 * otherwise from the saved "customedittext" preference. A text watcher and a save-button listener
 * are attached to it. The overridden finish saves the current text under the same key and starts
 * MainActivity, so every path that calls finish returns home with the text stored.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.open.tv_widget.common.AppConfig;
import com.umeng.analytics.MobclickAgent;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.PrefStore;

public class MainActivity_back extends Activity {
	EditText inputField;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);            
        setContentView(R.layout.customedit);
        inputField = (EditText)findViewById(R.id.customertxt);        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A null or empty customUrl counts as unset, and the stored preference is used instead.
        if (AppConfig.getInstance().customUrl == null || AppConfig.getInstance().customUrl.length() <= 0){
        	 String str = PrefStore.getString(this, "customedittext", "");
       	     if (str.length() > 0){
              	 inputField.setText(str);
              	 // Moves the cursor to the end of the prefilled text.
              	 inputField.setSelection(inputField.length());
            } 
        }else{
        	String strUrl = AppConfig.getInstance().customUrl;
        	inputField.setText(strUrl);
      	    inputField.setSelection(inputField.length());
        }
        UrlTextWatcher er = new UrlTextWatcher(MainActivity_back.this);
        inputField.addTextChangedListener(er);
        Button saveBtn = (Button)findViewById(R.id.savebtn);
        saveBtn.setOnClickListener(new SaveClickListener(this));      
    }
    @Override
    public void finish(){
    	// Relies on inputField having been set in onCreate.
    	PrefStore.putString(MainActivity_back.this, "customedittext", inputField.getText().toString());
        this.startActivity(new Intent(MainActivity_back.this, MainActivity.class));
    	super.finish();
    }  
    @Override
    protected void onResume() {
        // Forces landscape on every resume, as the home screen does.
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
        super.onPause();
    }
}
