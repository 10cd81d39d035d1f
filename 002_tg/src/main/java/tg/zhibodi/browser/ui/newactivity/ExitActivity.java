/*
 * Shows an exit prompt whose content comes from two intent extras: exitUrl is the image drawn in
 * the large tips view, and appUrl chooses the layout. With a non-empty appUrl, three buttons
 * (exit, download, back) sit under the image and download takes focus. With an empty appUrl, the
 * download button is hidden, the other two are re-centred and exit takes focus. Exit and back both
 * start ClsZbd_Main2Activity; exit also clears the activities above it and finishes this one.
 * Download hands appUrl to AppLauncher and records an analytics event.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.AppLauncher;
import com.open.tv_widget3.config.ScreenScaler;

import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser2.R;

public class ExitActivity extends Activity {

    private String exitUrl;
    private String appUrl;
    private SimpleDraweeView exitTipsImage;
    private TextView exitButton,backButton,downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // Stretches the window to the full screen width and height, instead of the size the
        // dialog-like layout would otherwise get.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Intent intent =getIntent();
        // getExtras() and both keys are read with no null check, so callers have to supply both
        // extras; an empty appUrl is what selects the two-button layout.
        exitUrl =  intent.getExtras().getString("exitUrl");
        appUrl = intent.getExtras().getString("appUrl");
        setupViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setupViews() {
        ScreenScaler scaler = ScreenScaler.getInstance(this);
        exitTipsImage = (SimpleDraweeView) findViewById(R.id.exit_tips);
        exitButton = (TextView) findViewById(R.id.btn_exit);
        backButton = (TextView) findViewById(R.id.btn_back);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        // Image box is 960x648 at (480,216), so it ends at x 1440 and y 864, and the button row at
        // y 914 sits 50 below it. The three 250-wide buttons at x 530, 834 and 1138 leave 54
        // between each other and span 530 to 1388, centred near x 959, in line with the image
        // centre at 960.
        if (!appUrl.equals("")) {
            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(scaler.scaleWidth(960), scaler.scaleHeight(648));
            pText.setMargins(scaler.scaleWidth(480), scaler.scaleHeight(216), 0, 0);
            exitTipsImage.setLayoutParams(pText);
            ImageLoader.loadResizedImage(exitUrl, scaler.scaleWidth(960), scaler.scaleHeight(648), exitTipsImage);
            RelativeLayout.LayoutParams pText1 = new RelativeLayout.LayoutParams(scaler.scaleWidth(250), scaler.scaleHeight(95));
            pText1.setMargins(scaler.scaleWidth(530), scaler.scaleHeight(914), 0, 0);
            exitButton.setLayoutParams(pText1);
            RelativeLayout.LayoutParams param2_pText = new RelativeLayout.LayoutParams(scaler.scaleWidth(250), scaler.scaleHeight(95));
            param2_pText.setMargins(scaler.scaleWidth(834), scaler.scaleHeight(914), 0, 0);
            downloadButton.setLayoutParams(param2_pText);
            RelativeLayout.LayoutParams pText2 = new RelativeLayout.LayoutParams(scaler.scaleWidth(250), scaler.scaleHeight(95));
            pText2.setMargins(scaler.scaleWidth(1138), scaler.scaleHeight(914), 0, 0);
            backButton.setLayoutParams(pText2);
            exitButton.setFocusable(true);
            exitButton.setClickable(true);
            backButton.setFocusable(true);
            backButton.setClickable(true);
            downloadButton.setClickable(true);
            downloadButton.setFocusable(true);
            // Download gets initial focus in this layout, so pressing select straight away
            // triggers the download rather than exit.
            downloadButton.requestFocus();
        }else {

            // Hides the download button (GONE, so it takes no space). The two remaining buttons at
            // x 691 and 977 are 36 apart and span 691 to 1227, which keeps them centred near x 959
            // like the three-button row.
            downloadButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(scaler.scaleWidth(960), scaler.scaleHeight(648));
            pText.setMargins(scaler.scaleWidth(480), scaler.scaleHeight(216), 0, 0);
            exitTipsImage.setLayoutParams(pText);
            ImageLoader.loadResizedImage(exitUrl, scaler.scaleWidth(960), scaler.scaleHeight(648), exitTipsImage);
            RelativeLayout.LayoutParams pText1 = new RelativeLayout.LayoutParams(scaler.scaleWidth(250), scaler.scaleHeight(95));
            pText1.setMargins(scaler.scaleWidth(691), scaler.scaleHeight(914), 0, 0);
            exitButton.setLayoutParams(pText1);
            RelativeLayout.LayoutParams pText2 = new RelativeLayout.LayoutParams(scaler.scaleWidth(250), scaler.scaleHeight(95));
            pText2.setMargins(scaler.scaleWidth(977), scaler.scaleHeight(914), 0, 0);
            backButton.setLayoutParams(pText2);
            exitButton.setFocusable(true);
            exitButton.setClickable(true);
            backButton.setFocusable(true);
            backButton.setClickable(true);
            // Without a download button, exit is the focused default.
            exitButton.requestFocus();
        }

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExitActivity.this, ClsZbd_Main2Activity.class);
                // CLEAR_TOP removes every activity above an existing ClsZbd_Main2Activity in the
                // task, including this screen; finish() also closes this one in case no such
                // instance was on the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike exit, this adds no flag and does not finish, so the exit screen stays in
                // the back stack under the new ClsZbd_Main2Activity.
                Intent intent = new Intent(ExitActivity.this, ClsZbd_Main2Activity.class);
                startActivity(intent);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is switched off before the download starts, so further presses on
                // this screen don't start more downloads.
                downloadButton.setClickable(false);
                // Matches the setupViews branch: the button is only visible when appUrl is
                // non-empty.
                if (!appUrl.equals("")){
                    AppLauncher.startDownload(ExitActivity.this, appUrl);
                    Analytics.onEvent(ExitActivity.this, "download_app", appUrl, "1");
                }}
        });
    }

}
