/*
 * Shows a QR code for binding members to this device and lists the members already bound. onCreate
 * styles the static texts, then a worker thread fetches the binding record for PushInfo.channelId.
 * parseBindResponse reads the response body and posts it to resultHandler, which runs on the
 * thread that created the activity. There it sets the device name, loads the QR image, rebuilds
 * the members list and calls showMembers. bindHandler repeats the same fetch whenever a message is
 * sent to it. Each avatar is a MemberView holding a member's open id and position, and confirming
 * on it by key or touch sends an unbind request on its own thread. The static instance points at
 * the current activity and is used as the dialog context.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.KeyUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.GeTuiPush.PushInfo;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.UrlDecoder;
import tg.zhibodi.browser2.R;

public class PushBindActivity extends Activity {
	private SimpleDraweeView qrView;// 二维码ImageView
	/**
	 * Rebuilt by every showMembers call; the key and touch listeners read this field at event
	 * time, so they always use the latest array.
	 */
	MemberView[] memberViews;// 管理的成员视图数组

	String qrUrl = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=YOUR_QR_TICKET";// 二维码url

	private TextView titleText;
	private TextView subtitleText;
	private TextView benefitText1;
	private TextView benefitText2;
	private TextView dividerText;
	private TextView deviceNameText;
	private TextView memberCountText;

	/**
	 * Set in onCreate and onStart, cleared in onDestroy; the dialogs built in the listeners and
	 * onKeyUp use it as their context.
	 */
	public static PushBindActivity instance = null;
	private LinearLayout rootLayout;

	int mode = 1;

	/**
	 * Filled by resultHandler from the "UsrInfos" array and passed to showMembers; it is emptied
	 * before each refill.
	 */
	ArrayList<UserInfo> members = new ArrayList<UserInfo>();// 绑定的成员列表

	Runnable emptyRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated into a LinearLayout before setContentView, so that initViews can
		// find its child views by id.
		rootLayout = (LinearLayout) View.inflate(this, R.layout.activity_pushbind, null);
		rootLayout.setBackgroundColor(0xff07182c);
		setContentView(rootLayout);

		instance = this;

		
		
		// When the application is not running in its main process, the thread policy is replaced
		// with permitAll, which lifts all StrictMode thread checks.
		if (!BrowserApp.getInstance().mainProcess) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}

		// The texts are styled before the request starts, so the screen has content while the QR
		// code and members are still loading.
		initViews();

		// 首次启动向后台请求二维码地址
		String url = "http://wx.tvbrowser.example/Handlers/GetBindedDB.ashx?channel_id=" + PushInfo.channelId;
		final HttpGet request = new HttpGet(url);
		// 开启线程，请求数据
		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpResponse httpResponse;
				try {
					httpResponse = new DefaultHttpClient().execute(request);
					parseBindResponse(httpResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 初始化视图,以及一些参数的设置
	 */
	private void initViews() {
		qrView = (SimpleDraweeView) findViewById(R.id.imageView_QR);

		// 设置标题文字
		String title = "云视xxxx";
		title = "设备名称：" + title;
		// members is still empty at this point, so the count reads 0 until showMembers replaces
		// this text.
		String memberCount = "已经绑定" + members.size() + "位成员:";

		titleText = (TextView) findViewById(R.id.textView1);
		subtitleText = (TextView) findViewById(R.id.textView2);
		benefitText1 = (TextView) findViewById(R.id.textView3);
		benefitText2 = (TextView) findViewById(R.id.textView4);
		dividerText = (TextView) findViewById(R.id.textView5);
		deviceNameText = (TextView) findViewById(R.id.textView6);
		memberCountText = (TextView) findViewById(R.id.textView7);
		// 标题
		titleText.setText("微信扫码关注公众号，微信投屏电视更方便！");
		titleText.setTextColor(0xffffffff);
		int titleTextSize = getResources().getDimensionPixelSize(R.dimen.pushbind_TextSize1);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		int lineSpacing1 = getResources().getDimensionPixelSize(R.dimen.pushbind_LineSpacing1);
		titleText.setLineSpacing(lineSpacing1, 1.0f);
		// 介绍1
		int textSize = getResources().getDimensionPixelSize(R.dimen.pushbind_TextSize2);
		subtitleText.setText("关注即可绑定，绑定后，你可以：");
		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		subtitleText.setTextColor(0xff5e7085);
		subtitleText.setLineSpacing(lineSpacing1, 1.0f);
		// 介绍2
		benefitText1.setText("· 通过微信公众号可快速地在云视中打开网页");
		benefitText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		benefitText1.setTextColor(0xffffffff);
		benefitText1.setLineSpacing(lineSpacing1, 1.0f);
		// 介绍3
		int lineSpacing3 = getResources().getDimensionPixelSize(R.dimen.pushbind_LineSpacing3);
		benefitText2.setText("· 获得最新的赛事直播预告，热门比赛一网打尽");
		benefitText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		benefitText2.setTextColor(0xffffffff);
		benefitText2.setLineSpacing(lineSpacing3, 1.0f);// 一倍行距
		// 分隔线
		int textlineSize = getResources().getDimensionPixelSize(R.dimen.pushbind_TextLineSize);
		dividerText.setText("");
		dividerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textlineSize);
		dividerText.setBackgroundColor(0x505e7085);
		// 设备名称
		deviceNameText.setPadding(0, lineSpacing3, 0, 0);
		deviceNameText.setText(title);
		deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		deviceNameText.setTextColor(0xffffffff);
		deviceNameText.setLineSpacing(lineSpacing1, 1.0f);// 一倍行距
		// 成员数量
		memberCountText.setText(memberCount);
		memberCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		memberCountText.setTextColor(0xff5e7085);

	}

	/**
	 * 
	 * 加载二维码url
	 * 
	 * @param imgUrl
	 */
	private void loadQrCode(String imgUrl, int left, int top, int right, int bottom, int size) {
		// 加载二维码
		loadQrImage(imgUrl, qrView, left, top, right, bottom, size);
	}

	/**
	 * 显示绑定的成员头像列表
	 * 
	 * @param members
	 */
	private void showMembers(ArrayList<UserInfo> members) {
		// The text names the menu key because onKeyUp moves focus into this row when that key is
		// released.
		int count = members.size();
		String memberCount = "已经绑定" + count + "位成员，按菜单键解绑成员";
		memberCountText.setText(memberCount);

		// 绑定的用戶
		LinearLayout liner = (LinearLayout) findViewById(R.id.linerlayout_right);
		// Old avatars are removed first, so a repeated fetch redraws the row instead of appending
		// to it.
		liner.removeAllViews();

		// 用户信息视图列表
		memberViews = new MemberView[count];

		for (int i = 0; i < memberViews.length; i++) {
			MemberView memberView = new MemberView(this);
			memberView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Each view copies the current channel id and the member's openId, the two values the
			// unbind URL is built from.
			memberView.channelId = PushInfo.channelId;// 这里就取即将加入的设备的Id
			// 解绑時所需要的用戶Id
			memberView.memberOpenId = members.get(i).openId;

			// index is the view's position in memberViews; the arrow-key handling uses it to find
			// the neighbouring avatar.
			memberView.index = i;

			memberViews[i] = memberView;

			// 往容器内添加图片
			int topSize = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_Bg_paddingTop);
			int leftSize = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_Bg_paddingLeft);
			int rightSize = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_Bg_paddingRight);
			int bgWidth = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_Bg_Width);
			int bgHeight = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_Bg_Height);
			int headImgSize = getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_SIZE);
			// 加载头像
			loadHeadImage(members.get(i).headImgUrl, memberView, bgWidth, bgHeight, headImgSize);
			// The halo background marks the focused avatar and is removed when focus leaves it.
			memberViews[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						v.setBackgroundResource(R.drawable.halo);
					} else {
						v.setBackgroundResource(0);
					}
				}
			});

			// 解绑事件，按下确认键
			memberViews[i].setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					final MemberView member = (MemberView) v;
					// Only the ACTION_DOWN of center or enter opens the confirmation dialog.
					// Choosing "yes" sends the unbind GET on a new thread, and the members list is
					// not fetched again here.
					if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
						new AlertDialog.Builder(PushBindActivity.instance).setTitle("").setMessage("是否要解绑该成员？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// GET请求
								String url = "http://wx.tvbrowser.example/Handlers/DelBind.ashx?openId=" + member.memberOpenId + "&channelId=" + member.channelId;

								final HttpGet request = new HttpGet(url);
								// 开启线程，请求数据
								new Thread(new Runnable() {
									@Override
									public void run() {

										HttpResponse httpResponse;
										try {
											httpResponse = new DefaultHttpClient().execute(request);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();

							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setCancelable(true).show();
					}

					// Back or escape makes the focused avatar unfocusable. Because this listener
					// returns true for every key, the key is consumed here rather than passed on
					// to the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
						member.setFocusable(false);
					}

					// Focus moves one avatar to the right and stops at the last one. With 3
					// members, right on index 0 focuses index 1, while right on index 2 gives 3 >=
					// 3, so index 2 is focused again.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
						memberViews[member.index].setFocusable(false);

						if (member.index + 1 >= memberViews.length && memberViews.length > 0) {
							memberViews[memberViews.length - 1].setFocusable(true);
							memberViews[memberViews.length - 1].requestFocus();
							memberViews[memberViews.length - 1].requestFocusFromTouch();
						} else {
							memberViews[member.index + 1].setFocusable(true);
							memberViews[member.index + 1].requestFocus();
							memberViews[member.index + 1].requestFocusFromTouch();
						}
					}
					// This is the mirror of the right-arrow case: left on index 0 gives -1 < 0, so
					// focus stays on the first avatar.
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
						memberViews[member.index].setFocusable(false);

						if (member.index - 1 < 0 && memberViews.length > 0) {
							memberViews[0].setFocusable(true);
							memberViews[0].requestFocus();
							memberViews[0].requestFocusFromTouch();
						} else {
							memberViews[member.index - 1].setFocusable(true);
							memberViews[member.index - 1].requestFocus();
							memberViews[member.index - 1].requestFocusFromTouch();
						}
					}
					return true;
				}
			});
			// Touch selects and then confirms. ACTION_DOWN makes only the touched avatar focusable
			// and gives it focus, and ACTION_UP opens the delete dialog for that member.
			memberViews[i].setOnTouchListener(new View.OnTouchListener() {
				// User View点击后弹出菜单项
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final MemberView member = (MemberView) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						final int size = memberViews.length;
						for (int index = 0; index < size; index++) {
							memberViews[index].setFocusable(false);
						}
						member.setFocusable(true);
						v.requestFocus();
						v.requestFocusFromTouch();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						new AlertDialog.Builder(PushBindActivity.instance).setTitle("").setMessage("确定要删除该用户？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// GET请求
								String url = "http://wx.tvbrowser.example/Handlers/DelBind.ashx?openId=" + member.memberOpenId + "&channelId=" + member.channelId;

								final HttpGet request = new HttpGet(url);
								// 开启线程，请求数据
								new Thread(new Runnable() {
									@Override
									public void run() {

										HttpResponse httpResponse;
										try {
											httpResponse = new DefaultHttpClient().execute(request);
											member.setFocusable(false);
											member.clearFocus();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();

							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Choosing "no" drops the avatar's focus again, undoing the
								// selection made on ACTION_DOWN.
								member.setFocusable(false);
								member.clearFocus();
							}
						}).setCancelable(true).show();
					}
					return true;
				}
			});
			// 在线用户
			liner.addView(memberView);

		}

	}

	/**
	 * 加载二维码图片
	 * @param imgUrl
	 * @param imageView
	 * @param qrSize
	 */
	private void loadQrImage(String imgUrl, SimpleDraweeView imageView, int left, int top, int right, int bottom, int qrSize) {

		// The QR view gets a square layout of qrSize with the given margins, and the image is
		// requested at that same size. resultHandler passes zero margins.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(qrSize, qrSize);
		para.setMargins(left, top, right, bottom);
		imageView.setLayoutParams(para);

		ImageLoader.loadResizedImage(imgUrl, qrSize, qrSize, imageView);
	}

	/**
	 * 加载成员头像
	 * @param imgUrl
	 * @param memberView
	 * @param width
	 * @param height
	 * @param headSize
	 */
	private void loadHeadImage(String imgUrl, SimpleDraweeView memberView, int width, int height, final int headSize) {
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, height);
		memberView.setLayoutParams(para);
		int padding = this.getResources().getDimensionPixelSize(R.dimen.pushbind_HeadImge_paddingRound_SIZE);
		// The extra bottom padding lifts the circle in its frame. For example, with a padding of 4
		// and a width of 100, the bottom padding is 4 + 50 = 54.
		memberView.setPadding(padding, padding, padding, padding + width / 2);
		ImageLoader.loadCircleImage(imgUrl, headSize, headSize, memberView);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With members present, the menu or delete key focuses the first avatar, so the arrow keys
		// and confirm key can then act on the list. With none, a dialog asks the user to scan the
		// QR code.
		if (KeyUtils.isMenuOrDeleteKey(keyCode)) {
			if (memberViews != null && memberViews.length > 0) {
				memberViews[0].setFocusable(true);
				memberViews[0].requestFocus();
				memberViews[0].requestFocusFromTouch();
			} else {
				new AlertDialog.Builder(PushBindActivity.instance).setTitle("").setMessage("请扫描二维码绑定公众号！").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(true).show();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 解析json格式的返回数据，做相应的处理
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 服务器返回的json数据
			String result = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + result);
			try {
				// Any missing key makes getString or getJSONArray throw JSONException, which sends
				// control to the catch block. Fields set before the failing key keep their new
				// values.
				JSONObject jsonObject = new JSONObject(result);
				// 通过JSONObject的getString(key)方法获得对应键的值
				String deviceName = "设备名称：";
				deviceName += jsonObject.getString("DeviceName");
				// The "设备名称：" prefix is passed through UrlDecoder.unescape together with the
				// returned name.
				deviceNameText.setText(UrlDecoder.unescape(deviceName));

				// This local qrUrl, taken from the response, is the value loaded; the field of the
				// same name is not read here.
				String qrUrl = jsonObject.getString("QrUrl");
				int qrSize = PushBindActivity.this.getResources().getDimensionPixelSize(R.dimen.pushbind_QR_SIZE);
				loadQrCode(qrUrl, 0, 0, 0, 0, qrSize);// 无边距
				JSONArray jsonMembers = jsonObject.getJSONArray("UsrInfos");

				// Clearing first makes a repeated fetch replace the bound members instead of
				// adding them twice.
				if(!members.isEmpty()){
					members.clear();
				}

				int len = jsonMembers.length();
				for (int i = 0; i < len; i++) {
					// Each array entry must be a JSON object with HeadImgUrl, NickName and OpenId
					// keys; otherwise the cast or getString fails.
					JSONObject parse = (JSONObject) jsonMembers.get(i);
					UserInfo user = new UserInfo();
					user.headImgUrl = parse.getString("HeadImgUrl");
					user.nickName = parse.getString("NickName");
					user.openId = parse.getString("OpenId");
					members.add(user);
				}

				// 显示绑定的成员
				showMembers(members);
			} catch (JSONException eParseException) {
				// On a parse error the list is emptied and showMembers redraws a row with a count
				// of 0.
				if(!members.isEmpty()){
					members.clear();
				}
				showMembers(members);
				System.out.println("Jsons parse error !");
				eParseException.printStackTrace();
			}
		};
	};

	private void parseBindResponse(HttpResponse httpResponse) {

		// Runs on the worker thread that made the request, so it reads the body there and only
		// hands text to the main thread.
		if (httpResponse != null) {
			HttpEntity httpEntity = httpResponse.getEntity();

			String result;
			try {
				InputStream input = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				result = "";
				String line = "";
				// Lines are joined with no separator, so line breaks in the body are dropped
				// before parsing.
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				System.out.println(result);
				// 发送返回的信息
				if (result.contains("\"DeviceName\":")) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", result);
					msg.setData(data);
					resultHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收到有用戶成功绑定的通知后，重新请求绑定数据
	 */
	public Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String bindTip = msg.getData().getString("bind");
			String url = "http://wx.tvbrowser.example/Handlers/GetBindedDB.ashx?channel_id=" + PushInfo.channelId;
			final HttpGet request = new HttpGet(url);
			// 开启线程，请求数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpResponse httpResponse;
					try {
						httpResponse = new DefaultHttpClient().execute(request);
						parseBindResponse(httpResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
	}

	@Override
	public void onStart() {
		// instance is reassigned on every start, so it points at whichever PushBindActivity most
		// recently started.
		instance = this;
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		instance = null;

		super.onDestroy();
	}

	/**
	 * An avatar view that also carries what the unbind request and the arrow-key handling need.
	 */
	public class MemberView extends SimpleDraweeView {


		public String channelId;
		public String memberOpenId;
		/**
		 * Stays -1 until showMembers assigns the view's position in memberViews.
		 */
		public int index = -1;

		public MemberView(Context context) {
			super(context);
		}


	}

	/**
	 * One bound member parsed from an entry of the "UsrInfos" array.
	 */
	public class UserInfo {
		/**
		 * 成员的头像地址
		 */
		public String headImgUrl;
		/**
		 * 成员的用户昵称
		 */
		public String nickName;
		/**
		 * 成员的唯一id
		 */
		public String openId;
	}
}
