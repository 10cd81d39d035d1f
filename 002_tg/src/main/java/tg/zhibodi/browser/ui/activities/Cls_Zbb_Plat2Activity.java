/*
 * Shows one item chosen on the match screen: its name, its issue label, and either a platform logo
 * drawable or the platform name as text. The values come from intent extras, which are saved to
 * AppConfig. If url, name or plat is missing, the last saved values are used instead. Taps on the
 * root layout go to PlatClickListener, and buildJson packs the current values into a JSONArray
 * with one element.
 */
package tg.zhibodi.browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.config.AppConfig;
import tg.zhibodi.browser.R;
import tg.zhibodi.browser.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cls_Zbb_Plat2Activity extends Activity {
	Context context;
	String url = "";
	String plat = "";
	String issueNo = "";
	String itemName = "";
	String matchName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresco is initialized before setContentView because the layout holds a SimpleDraweeView.
		Fresco.initialize(this);
		
		setContentView(R.layout.zbb_activity_plat2);
		context = this;
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("url")
				&& intent.getExtras().containsKey("name")
				&& intent.getExtras().containsKey("plat")) {

			this.url = intent.getExtras().getString("url");
			plat = intent.getExtras().getString("plat");
			// nameqihao and matchName are not checked above, and Bundle.getString returns null for
			// a key that is absent.
			issueNo = intent.getExtras().getString("nameqihao");
			itemName = intent.getExtras().getString("name");
			matchName = intent.getExtras().getString("matchName");
			AppConfig.getInstance().savePlatInfo(url, plat, issueNo, itemName,
					matchName);

		} else {
			// 从appConfig中取得内容
			url = AppConfig.getInstance().platUrl;
			plat = AppConfig.getInstance().platName;
			issueNo = AppConfig.getInstance().platIssueNo;
			itemName = AppConfig.getInstance().platItemName;
			matchName = AppConfig.getInstance().platMatchName;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout layout = (LinearLayout) findViewById(R.id.zbb_activity_plat2_layout);
		layout.setOnClickListener(new PlatClickListener(this));
		bindViews();

	}

	/**
	 * The single object holds url, plat, and a name made of issueNo, a space and itemName, for
	 * example 第5期 X. A JSONException is only printed, and the object is still added to the list.
	 */
	final JSONArray buildJson()
	{
		JSONArray list = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", this.url);
			obj.put("plat", plat);
			String name = issueNo + " " + itemName;
			obj.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.put(obj);
		return list;
	}
	
	private void bindViews()
	{
		TextView textView = (TextView)findViewById(R.id.zbb_plat2_matchinfo);
		textView.setText(itemName);
		
		textView = (TextView)findViewById(R.id.zbb_plat2_issueNo);
		textView.setText(issueNo);
		
		textView = (TextView)findViewById(R.id.zbb_plat2_textview_name);
		SimpleDraweeView logo = (SimpleDraweeView)findViewById(R.id.zbb_plat2_simpledraweeview_logo);
		// Looks up a drawable named zbb_ followed by plat, so plat abc needs zbb_abc;
		// getIdentifier returns 0 when no such drawable exists. If one is found, the logo is shown
		// and the text is hidden; otherwise the plat text is shown instead.
		int id = getResources().getIdentifier("zbb_" + plat, "drawable", getPackageName());
		if(id != 0)
		{
			ImageLoader.loadResource(id, logo);
			textView.setVisibility(LinearLayout.INVISIBLE);
			logo.setVisibility(LinearLayout.VISIBLE);
		}else
		{
			textView.setText(this.plat);
			textView.setVisibility(LinearLayout.VISIBLE);
			logo.setVisibility(LinearLayout.INVISIBLE);
		}
	}
}
