/*
 * Sends crash data as user feedback. onCreate scales and places a single button. Clicking it reads
 * the crash log file under the data directory and appends CrashHandler's log report, or falls back
 * to a full CrashHandler report when the file can't be read. It then URL-encodes the text and
 * posts it as the form field data. resultHandler receives the server's reply and shows it in a
 * dialog with one dismiss button.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.open.tv_widget.crypto.FileUtils2;
import com.open.tv_widget.crypto.HttpPoster;
import com.open.tv_widget3.config.ScreenScaler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tg.zhibodi.browser.CrashHandler;
import tg.zhibodi.browser2.R;

public class ClsZbd_FeedbaseActivity extends BaseActivity {
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cls_zbd__feedbase);
		context = this;
		setupFeedbackButton();
	}

	void setupFeedbackButton() {
		Activity activity = (Activity) context;
		ScreenScaler sScaler = ScreenScaler.getInstance(activity);
		// 反馈
		Button feedbackButton = (Button) activity.findViewById(R.id.feedback);

		// Size 252×100 and margins 309,725 are design units that ScreenScaler converts to this
		// screen's pixels.
		FrameLayout.LayoutParams feedbackButtonParams = new FrameLayout.LayoutParams(
				sScaler.scaleWidth(252), sScaler.scaleHeight(100));
		feedbackButtonParams.setMargins(sScaler.scaleWidth(309),
				sScaler.scaleHeight(725), 0, 0);

		feedbackButton.setLayoutParams(feedbackButtonParams);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = "";
				try {
					// The path is built by plain concatenation, so getDataDir must end with a
					// separator.
					data = FileUtils2.readFile(FileUtils2.getDataDir()
							+ "crash/ExceptionInfo.log")
							+ CrashHandler.getLogReport();
				} catch (IOException exc) {
					// Only an IOException triggers the fallback report, and the post in finally
					// runs either way.
					data = CrashHandler.buildFullReport(context);
				} finally {
					// The reply arrives on resultHandler with what == 100. GBK, as the app's other form posts.
					try {
						new HttpPoster().post(
								"http://api.tv.example/v2/log.ashx", "data="
										+ URLEncoder.encode(data, "GBK"), resultHandler, 100, 4);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	/**
	 * A Handler created with no Looper binds to the constructing thread's looper, here the main
	 * thread, so the dialog is built on the UI thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				try {
					// The reply body is shown as-is as the feedback code in the dialog title.
					String callbackData = msg.obj.toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("你的信息反馈码：" + callbackData + ",  可加Q群:123456789 反馈问题。");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					if (msg != null) {
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

}
