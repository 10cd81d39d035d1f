/*
 * Shows one video entry passed in the intent, taking its fields from the first VideoInfo that
 * OpenPlatInfo decodes. Tapping the item logs an analytics event, then plays the stream in the
 * built-in player through a one-entry MediaList, or hands the URL to AppLauncher when the game
 * name contains "_cj". The activity then finishes, while an empty URL shows a toast instead. The
 * image is shown first and is swapped for the game-name text if Fresco fails to load it.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.AppLauncher;

import java.util.ArrayList;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo.VideoInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class Cls_Zbb_Plat2Activity extends Activity{
	private String streamUrl="";
	private Context context;
	private Cls_Zbb_Plat2Activity self;
	private String gameName = "";
	private String remark = "";
	private String matchName = "";
	private String itemName = "";
	private String imageUrl = "";
	private ArrayList<VideoInfo> items=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cls_zbb_plat2);
		context=this;
		self=this;
		// The list must be non-empty, since get(0) is read next. The fields map as
		// Cls_Zbb_MatchInfoActivity.playItem fills them: imageUrl becomes the game name, duration
		// the image URI, and site the issue in the remark.
		items=OpenPlatInfo.getVideoInfosFrom(this, getIntent());
		streamUrl= items.get(0).url;
		gameName=items.get(0).imageUrl;
		remark="第" + items.get(0).site + "期";
		matchName=items.get(0).title;
		itemName=items.get(0).title;
		imageUrl=items.get(0).duration;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        if(!BrowserApp.getInstance().mainProcess) ImageLoader.loadResourceResized(R.drawable.ui2_mainbj, w, h, (SimpleDraweeView)findViewById(R.id.backgroundid));

        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN , android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
		LinearLayout tCWHold = (LinearLayout)this.findViewById(R.id.itemone);
		tCWHold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event label joins itemName and matchName, both set from the title, with the
				// remark.
				String chname=itemName+"**"+matchName+"--:--"+remark;
				
				Analytics.onEvent(context, "macth_shipingku", chname, "1");
	
				if(!streamUrl.toString().isEmpty()){		
					// A game name without "_cj" plays in the built-in player; one containing it
					// opens through AppLauncher.
					if(gameName.indexOf("_cj")<0){						
												
						MediaList mediaList  = new MediaList();
						mediaList.add(streamUrl, streamUrl, itemName, null);
						
						BrowserUtils.openVideoItem(self, "iphone", streamUrl, mediaList, 0);
					}
					else{
						AppLauncher.openUrl(Cls_Zbb_Plat2Activity.this, streamUrl);
					}
					// The activity finishes after either launch path, but it stays open when there
					// is no stream URL.
					Cls_Zbb_Plat2Activity.this.finish();
				}
				else{
					Toast.makeText(context, "暂无视频直播源", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		loadMatchImage();
	}
    /**
     * Index 0 shows the game name as text and hides the image; any other index hides the text and
     * shows the image.
     */
    public void toggleTitleOrImage(int index)
	{
		TextView nameText = (TextView)findViewById(R.id.gamename);
		SimpleDraweeView gameImage = (SimpleDraweeView)findViewById(R.id.gameimge);
		
		if(index == 0)
		{
			nameText.setText(gameName);
			nameText.setVisibility(View.VISIBLE);
			gameImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			nameText.setVisibility(View.INVISIBLE);
			gameImage.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Only onFailure reacts, falling back to the text; intermediate failures and successes change
     * nothing.
     */
    private void loadMatchImage()
    {
    	TextView nameText = (TextView)findViewById(R.id.matchname);
        nameText.setText(matchName);
        TextView noteText = (TextView)findViewById(R.id.beizhu);
        noteText.setText(remark);

        TextView textView = (TextView)findViewById(R.id.gamename);
        SimpleDraweeView gameImageView = (SimpleDraweeView)findViewById(R.id.gameimge);
        ControllerListener listener = new ControllerListener()
        {
			@Override
			public void onSubmit(String id, Object callerContext) 
			{}

			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) 
			{}

			@Override
			public void onIntermediateImageSet(String id, Object imageInfo) 
			{}

			@Override
			public void onIntermediateImageFailed(String id, Throwable throwable) 
			{}

			@Override
			public void onFailure(String id, Throwable throwable) 
			{
				try
				{
					toggleTitleOrImage(0);
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}

			@Override
			public void onRelease(String id) 
			{}
        };
        
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(imageUrl)
                .build();
        
        // The image is made visible before its controller is set, so that a later failure callback
        // can replace it with the text.
        toggleTitleOrImage(1);
        gameImageView.setController(controller);
    }
}
