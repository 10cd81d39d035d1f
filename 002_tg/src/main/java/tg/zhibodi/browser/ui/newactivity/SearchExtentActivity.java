/*
 * Runs a TV search screen where an on-screen keyboard or the system input method builds a query,
 * and each change of the query text sends a content search. The reply fills a tag grid, a paged
 * result list and a side list of type tags. setSearchText writes both edit fields, and the text
 * watcher on the editable field mirrors the text and starts the search, so keyboard keys, hot-word
 * clicks and intent keywords all reach DataRequests by that one path. Replies are handled in
 * onBeanResult, which switches on the request code read back from its param: "1" init, "2" search,
 * "3" next page, "4" open, "5" statistics. Each search reply picks one of five layout modes, and
 * onKeyDown reads that mode to route D-pad moves. One shared focus frame (mainUpView) is hidden by
 * resetFocusFrame and moved by the item-selected listener and the per-list FocusTracker objects
 * only while focusState is -1.
 */
package tg.zhibodi.browser.ui.newactivity;

import AndroidTVWidget.Bridges.EffectNoDrawBridge;
import AndroidTVWidget.Keyboard.SkbContainer;
import AndroidTVWidget.Keyboard.SoftKey;
import AndroidTVWidget.Keyboard.SoftKeyBoardListener;
import AndroidTVWidget.Views.FocusViews.MainUpView;
import AndroidTVWidget.Views.ListViews.GridViewTV;
import AndroidTVWidget.Views.ListViews.ListViewTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget.crypto.CryptoUtils;
import com.open.tv_widget3.config.ScreenScaler;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjContent;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjInit;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchObjNextPage;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search.SearchOpenObj;
import tg.zhibodi.browser.ui.newactivity.adapter.LoadingTagAdapter;
import tg.zhibodi.browser.ui.newactivity.adapter.SearchResultAdapter;
import tg.zhibodi.browser.ui.newactivity.adapter.SportsStarAdapter;
import tg.zhibodi.browser.ui.newactivity.adapter.TagHeaderAdapter;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.ImageLoader;
import tg.zhibodi.browser.utils.http.BaseJavaBean;
import tg.zhibodi.browser.utils.http.DataRequests;
import tg.zhibodi.browser2.R;

public class SearchExtentActivity extends BaseActivity {
	/**
	 * Scales design pixels to the real screen. Every size and margin in this class goes through
	 * it, so it is set in onCreate before any init method runs.
	 */
	ScreenScaler screenScale = null;

	private Context context = null;
	private EditText searchEdit = null;
	private EditText searchEditCanEdit = null;

	private SkbContainer softKeyboard = null;
	private SoftKey lastSoftKey = null;

	private FrameLayout leftFrame = null;
	private MainUpView mainUpView = null;
	private View focusedView = null;
	private GridViewTV gridView = null;
	private ListViewTV resultList = null;
	private ListViewTV sideList = null;
	private GridViewTV hotGrid = null;

	/**
	 * Layout mode chosen from the last search reply: 0 means hot words and results with more than
	 * four hot words, 1 only hot words, 2 only results, 3 neither, and 4 results with at most four
	 * hot words. onKeyDown reads it to choose where RIGHT leaves the keyboard area.
	 */
	private int resultMode = 0;
	/**
	 * Set before each next-page request and cleared at the start of onBeanResult, so repeated DOWN
	 * presses and scroll events cannot send a second request while one is pending.
	 */
	private boolean loadingNextPage = false;

	/**
	 * True while the hot-word panel replaces the result panel. Only showResultViews writes it.
	 */
	private boolean showingHot = true;
	/**
	 * Last page asked for, reset to 0 by every init or search reply. Next pages are requested as
	 * ++currentPage while currentPage < totalPages. With a tp of 3, pages 1, 2 and 3 are fetched
	 * and then requests stop.
	 */
	private int currentPage = 0;
	private int totalPages = 0;
	/**
	 * 1 keeps the focus frame hidden and -1 lets FocusSelectedListener move it. resetFocusFrame
	 * sets 1, and RIGHT out of the keyboard area sets -1.
	 */
	private int focusState = 1;
	/**
	 * Label of the selected side tag. Before it is sent as a type, the part from '(' on is cut
	 * off, and any label containing 全部 is sent as an empty type.
	 */
	private String currentType = "全部";
	/**
	 * Set by a side-tag click so the next search reply keeps the current tag list instead of
	 * rebuilding it. That reply clears it again.
	 */
	private boolean typeChanged = false;
	/**
	 * Armed when a keyword arrives by intent. If the first reply is null, or has neither hot words
	 * nor results, onBeanResult opens a web search for the keyword instead of showing the empty
	 * screen.
	 */
	private boolean fallbackPending = false;
	/**
	 * Keyword from the intent's content extra. It is kept across onNewIntent calls whose intent
	 * lacks that extra.
	 */
	private String keyword = "";
	/**
	 * True after a next page came back short. It is reset by a search reply, by a hot-word click
	 * and by a side-tag click.
	 */
	private boolean noMorePages = false;

	private boolean skipScrollTop = false;
	private boolean pendingScrollTop = false;

	// 效果控制
	EffectNoDrawBridge effectBridge = null;
	/**
	 * Each list has its own tracker. The tracker remembers that list's last selected row view and
	 * position, so focus coming back to the list can land on the same row and the frame can be
	 * redrawn there.
	 */
	FocusTracker gridFocusTracker = null;
	FocusTracker listFocusTracker = null;
	FocusTracker sideFocusTracker = null;
	FocusTracker hotFocusTracker = null;

	/**
	 * Armed when a different side tag is clicked. The next LEFT from the side list consumes it and
	 * points the result tracker at the first row.
	 */
	boolean skipScrollTop2 = false;
	/**
	 * Position of the last clicked side tag. It is used to scroll the results back to the top only
	 * when the tag really changes.
	 */
	int lastSidePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_extent);
		context = this;

		// The singleton scaler is taken from this activity, so later scaleWidth and scaleHeight
		// calls match this screen.
		screenScale = ScreenScaler.getInstance((Activity) context);

		// get(...).toString() accepts an extra of any type under the content key.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("content")) {
			this.keyword = intent.getExtras().get("content").toString();
		}

		// The order matters. initMainView creates mainUpView and effectBridge, which
		// resetFocusFrame needs; initSearchEdit finds and places the lists that initResultLists
		// then wires; and all of them use screenScale.
		initMainView();
		initSearchEdit();
		initSoftKeyboard();
		initResultLists();

		// Without a keyword, the hot-word screen is requested with code "1". With one, the text is
		// shown, the fallback is armed and an all-types search is sent with code "2".
		// setSearchText also runs the text watcher, which starts a search of its own.
		if (this.keyword.length() == 0) {
			DataRequests.loadSearchInit(this, "1");
		} else {
			this.fallbackPending = true;
			setSearchText(this.keyword);
			DataRequests.searchContent(this, this.keyword, "", "2");
		}
	}

	/**
	 * Handles a new intent for the running screen. It hides the editable field, hides the frame
	 * and searches again with the type reset to 全部. An intent without a content extra searches the
	 * previous keyword again, and an empty keyword reloads the hot-word screen.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("content")) {
			this.keyword = intent.getExtras().get("content").toString();
		}
		searchEditCanEdit.setVisibility(View.GONE);
		searchEdit.setVisibility(View.VISIBLE);
		resetFocusFrame();
		if (this.keyword.length() == 0) {
			DataRequests.loadSearchInit(this, "1");
		} else {
			this.fallbackPending = true;
			setSearchText(this.keyword);
			this.currentType = "全部";
			DataRequests.searchContent(this, this.keyword, "", "2");
		}
	}

	/**
	 * Gives the focus frame an EffectNoDrawBridge with 200 ms moves, a background drawable and
	 * 5-pixel padding, then sizes the frame to its starting rectangle through initUpRect.
	 */
	private void initMainView() {
		// 主界面元素初始化
		mainUpView = (MainUpView) findViewById(R.id.mainUpView);
		mainUpView.setEffectBridge(new EffectNoDrawBridge());
		effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
		effectBridge.setTranDurAnimTime(200);
		mainUpView.setUpRectResource(R.drawable.edit_backroud_normal_bg);
		mainUpView.setDrawUpRectPadding(new Rect(5, 5, 5, 5));

		initUpRect();
	}

	/**
	 * Finds and places every view of the screen in scaled design pixels and wires the edit fields
	 * and the two shortcut buttons. Both edit fields share one rectangle because only one of them
	 * is visible at a time. It always returns true.
	 */
	private boolean initSearchEdit() {

		/*
		 * 搜索编辑框
		 */
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenScale.scaleWidth(548),
				screenScale.scaleHeight(80));
		lp.setMargins(screenScale.scaleWidth(75), screenScale.scaleHeight(150), 0, 0);
		searchEdit.setLayoutParams(lp);

		searchEditCanEdit = (EditText) findViewById(R.id.search_edittext_canedit);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(screenScale.scaleWidth(548),
				screenScale.scaleHeight(80));
		lp1.setMargins(screenScale.scaleWidth(75), screenScale.scaleHeight(150), 0, 0);
		searchEditCanEdit.setLayoutParams(lp1);
		// IME action Done hides the editable field and moves focus to the input-method button.
		// Returning false leaves the default editor handling in place.
		searchEditCanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchEditCanEdit.setVisibility(View.GONE);
					((SimpleDraweeView) findViewById(R.id.shurufa)).requestFocus();
				}
				return false;
			}
		});
		// Every change of the editable field, including changes made by setSearchText, copies the
		// text into the display field and hides the frame. Empty text switches back to the
		// hot-word panel; any other text searches all types with code "2". Exceptions are printed
		// and swallowed.
		TextWatcher textwatch = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("TAG", "onTextChanged--------------->");

				try {
					if (searchEditCanEdit.getText() != null) {
						// Keeps the cursor at the end, so input from the system keyboard is
						// appended.
						searchEditCanEdit.setSelection(searchEditCanEdit.length());
						searchEdit.setText(searchEditCanEdit.getText().toString());
						resetFocusFrame();
						String content = searchEditCanEdit.getText().toString();
						if (content == null || content.length() == 0) {
							applyInitData(null);
						} else {
							currentType = "全部";
							DataRequests.searchContent(SearchExtentActivity.this, content,
									"", "2");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("TAG", "beforeTextChanged--------------->");

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("TAG", "afterTextChanged--------------->");
			}
		};
		searchEditCanEdit.addTextChangedListener(textwatch);

		/*
		 * 键盘,主区域。
		 */
		softKeyboard = (SkbContainer) findViewById(R.id.skbContainer);
		FrameLayout.LayoutParams softKbParam = new FrameLayout.LayoutParams(
				screenScale.scaleWidth(580), screenScale.scaleHeight(670));
		softKbParam.setMargins(screenScale.scaleWidth(65), screenScale.scaleHeight(240), 0, 0);
		softKeyboard.setLayoutParams(softKbParam);

		/*
		 * 输入法按钮。
		 */
		SimpleDraweeView shurufa = (SimpleDraweeView) findViewById(R.id.shurufa);

		// Mode 0 swaps in the editable field and toggles the system input method.
		shurufa.setOnClickListener(new ShortcutClickListener(0));
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
				screenScale.scaleWidth(150), screenScale.scaleHeight(90));
		lp4.setMargins(screenScale.scaleWidth(205), screenScale.scaleByWidth(900), 0, 0);
		shurufa.setLayoutParams(lp4);
		ImageLoader.loadResourceResized(R.drawable.shurufa, screenScale.scaleWidth(150),
				screenScale.scaleHeight(90), shurufa);
		// While focused, the button shows its highlighted image and the shared frame is hidden. On
		// focus loss it goes back to the normal image.
		shurufa.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ImageLoader.loadResourceResized(R.drawable.shurufa1, screenScale.scaleWidth(150),
							screenScale.scaleHeight(90), (SimpleDraweeView) v);
					resetFocusFrame();

				} else {
					ImageLoader.loadResourceResized(R.drawable.shurufa, screenScale.scaleWidth(150),
							screenScale.scaleHeight(90), (SimpleDraweeView) v);
				}
			}

		});

		/*
		 * 反馈按钮。
		 */
		SimpleDraweeView feedback = (SimpleDraweeView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new ShortcutClickListener(2));
		FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(screenScale.scaleWidth(150),
				screenScale.scaleHeight(90));
		lp5.setMargins(screenScale.scaleWidth(355), screenScale.scaleByWidth(900), 0, 0);
		feedback.setLayoutParams(lp5);
		ImageLoader.loadResourceResized(R.drawable.yijianfankui, screenScale.scaleWidth(150),
				screenScale.scaleHeight(90), feedback);
		feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ImageLoader.loadResourceResized(R.drawable.yijianfankui1,
							screenScale.scaleWidth(150), screenScale.scaleHeight(90), (SimpleDraweeView) v);
					resetFocusFrame();

				} else {
					ImageLoader.loadResourceResized(R.drawable.yijianfankui,
							screenScale.scaleWidth(150), screenScale.scaleHeight(90), (SimpleDraweeView) v);
				}
			}

		});

		/*
		 * 结果容器。
		 */
		leftFrame = (FrameLayout) findViewById(R.id.leftMainFrame);
		FrameLayout.LayoutParams lpleftFrame = new FrameLayout.LayoutParams(
				screenScale.scaleWidth(1220), screenScale.scaleHeight(1080));
		lpleftFrame.setMargins(screenScale.scaleWidth(700), 0, 0, 0);
		leftFrame.setLayoutParams(lpleftFrame);

		// The starting rectangles of the list (700 high at 320) and the tag grid (174 high at 160)
		// equal the mode-0 values in onBeanResult. Because resultMode starts at 0, a first mode-0
		// reply needs no relayout.
		resultList = (ListViewTV) findViewById(R.id.listview);
		FrameLayout.LayoutParams lplist = new FrameLayout.LayoutParams(screenScale.scaleWidth(780),
				screenScale.scaleHeight(700) + 6);
		lplist.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(320), 0, 0);
		resultList.setLayoutParams(lplist);

		TextView view = (TextView) findViewById(R.id.search_result);
		FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(screenScale.scaleWidth(780),
				screenScale.scaleHeight(120));
		lp7.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(30), 0, 0);
		view.setLayoutParams(lp7);

		gridView = (GridViewTV) findViewById(R.id.gridView);
		lp7 = new FrameLayout.LayoutParams(screenScale.scaleWidth(780), screenScale.scaleHeight(174));
		lp7.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(160), 0, 0);
		gridView.setLayoutParams(lp7);

		// disRect
		SimpleDraweeView disRect = (SimpleDraweeView) findViewById(R.id.lanbian);
		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(3), screenScale.scaleHeight(826));
		lpleftFrame.setMargins(screenScale.scaleWidth(880), screenScale.scaleByWidth(127), 0, 0);
		disRect.setLayoutParams(lpleftFrame);
		ImageLoader.loadResourceResized(R.drawable.ui2_line, screenScale.scaleWidth(3),
				screenScale.scaleHeight(826), disRect);

		sideList = (ListViewTV) findViewById(R.id.listview2);
		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(256), screenScale.scaleHeight(800));
		lpleftFrame.setMargins(screenScale.scaleWidth(930), screenScale.scaleHeight(90), 0, 0);
		sideList.setLayoutParams(lpleftFrame);

		ImageView one = (ImageView) findViewById(R.id.one);
		ImageView two = (ImageView) findViewById(R.id.two);
		ImageView three = (ImageView) findViewById(R.id.three);
		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(900),
				screenScale.scaleHeight(300) - 11);
		lpleftFrame.setMargins(screenScale.scaleWidth(0), screenScale.scaleHeight(1030) + 11, 0, 0);
		one.setLayoutParams(lpleftFrame);

		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(310), screenScale.scaleHeight(83));
		lpleftFrame.setMargins(screenScale.scaleWidth(875), 0, 0, 0);
		two.setLayoutParams(lpleftFrame);

		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(400),
				screenScale.scaleHeight(300));
		lpleftFrame.setMargins(screenScale.scaleWidth(875), screenScale.scaleHeight(900), 0, 0);
		three.setLayoutParams(lpleftFrame);

		TextView nosearch = (TextView) findViewById(R.id.nosearch);
		nosearch.setVisibility(View.GONE);
		lpleftFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpleftFrame.setMargins(screenScale.scaleWidth(450), screenScale.scaleHeight(500), 0, 0);
		nosearch.setLayoutParams(lpleftFrame);

		SimpleDraweeView hot_result = (SimpleDraweeView) findViewById(R.id.hot_result);
		FrameLayout.LayoutParams lphot_result = new FrameLayout.LayoutParams(
				screenScale.scaleWidth(150), screenScale.scaleHeight(66));
		lphot_result.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(160), 0, 0);
		hot_result.setLayoutParams(lphot_result);
		ImageLoader.loadResourceResized(R.drawable.sousuorm, screenScale.scaleWidth(150),
				screenScale.scaleHeight(66), hot_result);

		hotGrid = (GridViewTV) findViewById(R.id.gridHotView);
		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(1050), screenScale.scaleHeight(220));
		lpleftFrame.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(260), 0, 0);
		hotGrid.setLayoutParams(lpleftFrame);

		//按键提示
		SimpleDraweeView tips_result = (SimpleDraweeView) findViewById(R.id.tips_result);
		FrameLayout.LayoutParams lptips_result = new FrameLayout.LayoutParams(
				screenScale.scaleWidth(150), screenScale.scaleHeight(66));
		lptips_result.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(500), 0, 0);
		tips_result.setLayoutParams(lptips_result);
		ImageLoader.loadResourceResized(R.drawable.sousuots, screenScale.scaleWidth(150),
				screenScale.scaleHeight(66), tips_result);
		TextView tips_content = (TextView) findViewById(R.id.tips_content);

		FrameLayout.LayoutParams tips_content1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tips_content1.setMargins(screenScale.scaleWidth(70), screenScale.scaleHeight(620), 0, 0);
		tips_content.setLayoutParams(tips_content1);

		// This built-in hint is replaced by the tips of an init reply. applyInitData(null)
		// requests init data only while this view is empty.
		tips_content
				.setText(Html
						.fromHtml("输入搜索内容的首字母或汉字，例如搜索C罗可输入：<br><font color='#008dff'>CL</font> 或 <font color='#008dff'>C罗</font><br><br>比赛双方要用空格分隔，例如搜索中国VS韩国的比赛可输入：<br><font color='#008dff'>ZG HG</font> 或 <font color='#008dff'>中国 韩国</font><br><br>复合搜索也要用空格分隔，例如搜索亚冠决赛可输入：<br><font color='#008dff'>YG JS</font> 或 <font color='#008dff'>亚冠 决赛</font>"));

		ImageView tipsone = (ImageView) findViewById(R.id.tipsone);
		lpleftFrame = new FrameLayout.LayoutParams(screenScale.scaleWidth(1280), screenScale.scaleHeight(630));
		lpleftFrame.setMargins(screenScale.scaleWidth(0), screenScale.scaleHeight(620), 0, 0);
		tipsone.setLayoutParams(lpleftFrame);

		return true;
	}

	/**
	 * 初始化软键盘
	 */
	private void initSoftKeyboard() {
		// Loads the qwerty layout and sets key movement to 200 ms with no select padding. Nothing
		// is selected until the keyboard first gains focus.
		lastSoftKey = null;
		softKeyboard.setMoveSoftKey(true);
		softKeyboard.setSoftKeySelectPadding(0);
		softKeyboard.setMoveDuration(200);
		softKeyboard.setSelectSofkKeyFront(false);

		softKeyboard.setSkbLayout(R.xml.sbd_qwerty);

		softKeyboard.setFocusable(true);
		softKeyboard.setFocusableInTouchMode(true);
		softKeyboard.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus gain, the key remembered at the last focus loss is selected again. The
				// first time, the key at row 0, column 0 is selected.
				if (hasFocus) {
					if (lastSoftKey != null) {
						softKeyboard.setKeySelected(lastSoftKey);
					} else {
						softKeyboard.setDefualtSelectKey(0, 0);
					}
				} else {
					// On focus loss, the selected key is stored and the highlight cleared, so only
					// a focused keyboard shows a selected key.
					lastSoftKey = softKeyboard.getSelectKey();
					softKeyboard.setKeySelected(null);
				}
			}
		});
		softKeyboard.setOnSoftKeyBoardListener(new SoftKeyBoardListener() {
			@Override
			public void onCommitText(SoftKey softKey) {
				// Each key edits the text through setSearchText, so the text watcher searches
				// after every key. The DEL key code clears the whole text, the BACK key code
				// removes one character, SPACE appends a blank and any other key appends its
				// label. The display field then replaces the editable one and the frame is hidden.
				int key = softKey.getKeyCode();
				String keyLabel = softKey.getKeyLabel();

				if (key == KeyEvent.KEYCODE_DEL) {
					setSearchText("");
				} else if (key == KeyEvent.KEYCODE_BACK) {
					removeLastChar();
				} else if (key == KeyEvent.KEYCODE_SPACE) {
					setSearchText(searchEdit.getText() + " ");
				} else {
					setSearchText(searchEdit.getText() + softKey.getKeyLabel());
				}
				searchEditCanEdit.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				resetFocusFrame();

			}

			@Override
			public void onBack(SoftKey softKey) {
			}

			private void removeLastChar() {
				String value = searchEdit.getText().toString();
				// Removing a character from empty text only shows a toast.
				if (TextUtils.isEmpty(value)) {
					Toast.makeText(getApplicationContext(), "文本已空", Toast.LENGTH_LONG)
							.show();
				} else {
					setSearchText(value.substring(0, value.length() - 1));
				}
			}

			@Override
			public void onDelete(SoftKey softKey) {
				// Drops the last character and does nothing on empty text.
				String keyword = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					setSearchText(keyword.substring(0, keyword.length() - 1));
				}
			}
		});

	}

	/**
	 * The frame's width is a quarter of the scaled 700-pixel area minus the px5 dimension, using
	 * integer division. With a scale of 1 and px5 at 5 it is (700 - 5) / 4 = 173.
	 */
	private void initUpRect() {
		int index = context.getResources().getDimensionPixelOffset(
				R.dimen.px5);
		setUpRectLayout((screenScale.scaleWidth(700) - index) / 4,
				screenScale.scaleHeight(160));
	}

	/**
	 * The second argument is used as the top margin, not as a height. The height is always scaled
	 * 55 and the left margin scaled 70. resetFocusFrame passes (0, 0), which collapses the frame
	 * to zero width at the top.
	 */
	private void setUpRectLayout(int width, int height) {
		FrameLayout.LayoutParams uprectParam = new FrameLayout.LayoutParams(width,
				screenScale.scaleHeight(55));
		uprectParam.setMargins(screenScale.scaleWidth(70), height, 0, 0);

		mainUpView.setLayoutParams(uprectParam);
	}

	/**
	 * Sets adapters, selection, click, focus and key listeners for the result list, tag grid, side
	 * tag list and hot grid. Their key listeners hand focus between these lists and start paging.
	 */
	private void initResultLists() {
		resultList.setAdapter(new SearchResultAdapter(
				context, -1, screenScale.scaleHeight(100)));
		resultList.setOnItemSelectedListener(new FocusSelectedListener());
		resultList.setOnItemClickListener(new ItemClickListener());
		listFocusTracker = new FocusTracker(resultList.getChildAt(0));
		resultList.setOnFocusChangeListener(listFocusTracker);
		resultList.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int args, KeyEvent evt) {
				// Each key-down first stores the current row in the tracker, so a later return of
				// focus to this list lands on that row.
				if (evt.getAction() == KeyEvent.ACTION_DOWN) {
					listFocusTracker.setFocusTarget(resultList.getSelectedView(),
							resultList.getSelectedItemPosition());
					if (args == KeyEvent.KEYCODE_DPAD_LEFT) {
						resetFocusFrame();
					} else if (args == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// A remembered side position past the end, after the tag list shrank, is
						// reset to the first tag.
						if (sideFocusTracker.getFocusPosition() >= sideList.getCount()) {
							sideFocusTracker.setFocusTarget(sideList.getChildAt(0), 0);
							sideList.setSelection(0);
						}
						// Posting the move lets the current key event finish first. The child
						// index is the remembered position minus the first visible position;
						// position 7 with first visible 5 gives child 2. A missing child falls
						// back to child 0.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								sideList.requestFocus();
								View item = sideList.getChildAt(sideFocusTracker
										.getFocusPosition()
										- sideList.getFirstVisiblePosition());
								if (item != null) {
									item.requestFocus();
									if (sideFocusTracker.getFocusPosition()
											- sideList.getFirstVisiblePosition() == 0) {
										sideList.setSelection(0);
									}
								} else {
									item = sideList.getChildAt(0);
									if (item != null) {
										item.requestFocus();
										sideList.setSelection(0);
									}
								}

							}
						});
						return true;

					} else if (args == KeyEvent.KEYCODE_DPAD_DOWN) {
						// After a short page, DOWN on the last row is consumed, so focus stays in
						// the list.
						if (noMorePages && (resultList.getSelectedItemPosition()+ 1) == resultList.getCount()) {
							resultList.requestFocus();
							View item = resultList.getChildAt(resultList
									.getCount());
							if (item != null) {
								item.requestFocus();
							}
							return true;
						}
						// At the last loaded row with pages left, DOWN requests the next page for
						// the current type and is consumed. While that request is pending, further
						// presses are consumed without a new request.
						if ((resultList.getSelectedItemPosition()+1) >= resultList.getAdapter().getCount()
								&& currentPage < totalPages) {
							if (loadingNextPage) {
								return true;
							}
							loadingNextPage = true;
							String keyword = searchEdit.getText()
									.toString();
							String type = currentType;
							// The type is cut at '(': a label "Type(12)" is sent as "Type", and a
							// label containing 全部 is sent as an empty type, meaning all types.
							if (currentType.indexOf('(') >= 0) {
								type = currentType.substring(0,
										currentType.indexOf('('));
							}
							if (type.contains("全部")) {
								type = "";
							}
							DataRequests.searchNextPage(SearchExtentActivity.this,
									keyword, type, ++currentPage, "3");
							return true;
						}
					} else if (args == KeyEvent.KEYCODE_DPAD_UP) {
						// When the tag grid is empty, UP on row 0 is consumed and focus goes back
						// to the first row instead of leaving upward.
						if (gridView.getCount() == 0) {
							if (resultList.getSelectedItemPosition() == 0) {
								View item = resultList.getChildAt(0);
								if (item != null) {
									item.requestFocus();
									return true;
								}
							}
						}
					}
				}
				return false;
			}
		});

		// Idle and touch scroll states that show the last row request the next page. They use the
		// same page limit, pending check and type trimming as DOWN.
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滚动到底部
					if (resultList.getLastVisiblePosition() == resultList
							.getCount() - 1) {
						Log.e("aaaa", "Scroll View");
						if (currentPage < totalPages && !loadingNextPage) {
							loadingNextPage = true;
							String keyword = searchEdit.getText()
									.toString();
							String type = currentType;
							if (currentType.indexOf('(') >= 0) {
								type = currentType.substring(0,
										currentType.indexOf('('));
							}
							if (type.contains("全部")) {
								type = "";
							}
							DataRequests.searchNextPage(SearchExtentActivity.this,
									keyword, type, ++currentPage, "3");
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (resultList.getLastVisiblePosition() == resultList
							.getCount() - 1) {
						Log.e("aaaa", "Scroll View");
						if (currentPage < totalPages && !loadingNextPage) {
							loadingNextPage = true;
							String keyword = searchEdit.getText()
									.toString();
							String type = currentType;
							if (currentType.indexOf('(') >= 0) {
								type = currentType.substring(0,
										currentType.indexOf('('));
							}
							if (type.contains("全部")) {
								type = "";
							}
							DataRequests.searchNextPage(SearchExtentActivity.this,
									keyword, type, ++currentPage, "3");
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The tag grid shows the hot words of a search reply. A click puts a word into the query.
		gridView.setAdapter(new LoadingTagAdapter(
				context, -1, screenScale.scaleHeight(60)));
		gridView.setOnItemSelectedListener(new FocusSelectedListener());
		gridView.setOnItemClickListener(new ItemClickListener());
		gridFocusTracker = new FocusTracker(gridView.getChildAt(0));
		gridView.setOnFocusChangeListener(gridFocusTracker);
		gridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int args, KeyEvent evt) {
				if (evt.getAction() == KeyEvent.ACTION_DOWN) {
					gridFocusTracker.setFocusTarget(gridView.getSelectedView(),
							gridView.getSelectedItemPosition());
					if (args == KeyEvent.KEYCODE_DPAD_LEFT) {
						// These checks treat the grid as four columns: position % 4 == 0 is the
						// left edge and % 4 == 3 is the right edge, so position 7 is on the right.
						// LEFT from the left edge resets the tracker to the first tag and hides
						// the frame, but returns false so default focus search still runs.
						if (gridView.getSelectedItemPosition() % 4 == 0) {
							gridFocusTracker.setFocusTarget(gridView.getChildAt(0), 0);
							resetFocusFrame();
						}
					} else if (args == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (gridView.getSelectedItemPosition() % 4 == 3) {
							if (sideFocusTracker.getFocusPosition() >= sideList
									.getCount()) {
								sideFocusTracker.setFocusTarget(sideList.getChildAt(0), 0);
								sideList.setSelection(0);
							}
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									sideList.requestFocus();
									View item = sideList.getChildAt(sideFocusTracker
											.getFocusPosition()
											- sideList.getFirstVisiblePosition());
									if (item != null) {
										item.requestFocus();
									} else {
										item = sideList.getChildAt(0);
										if (item != null) {
											item.requestFocus();
										}
									}
								}
							});
							return true;
						}
					} else if (args == KeyEvent.KEYCODE_DPAD_DOWN) {
						// DOWN from the second row (position 4 and up) is consumed and moves to
						// the first visible result row. DOWN from the first row is left to default
						// handling.
						if (gridView.getSelectedItemPosition() >= 4) {
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											try {
												resultList.requestFocus();
												resultList.setSelection(resultList
														.getFirstVisiblePosition());
												listFocusTracker
														.setFocusTarget(resultList
																.getChildAt(resultList
																		.getFirstVisiblePosition()),
																resultList.getFirstVisiblePosition());
											} catch (Exception ex) {
											}
										}
									});
							return true;
						}

					} else if (args == KeyEvent.KEYCODE_DPAD_UP) {
						// UP on the first row is consumed and keeps focus on the same cell. A
						// position of -1 means nothing is selected, and then the key is not
						// consumed.
						if (gridView.getSelectedItemPosition() != -1
								&& gridView.getSelectedItemPosition() <= 3) {
							gridView
									.getChildAt(gridView.getSelectedItemPosition())
									.requestFocus();
							return true;
						}
					}
				}
				return false;
			}
		});

		// The side list holds the type tags of a search reply. Clicking one searches again limited
		// to that type.
		sideList.setAdapter(new TagHeaderAdapter(
				context, -1, screenScale.scaleHeight(80)));
		sideList.setOnItemSelectedListener(new FocusSelectedListener());
		sideList.setOnItemClickListener(new ItemClickListener());
		sideFocusTracker = new FocusTracker(sideList.getChildAt(0));
		sideList.setOnFocusChangeListener(sideFocusTracker);
		sideList.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int args, KeyEvent evt) {
				if (evt.getAction() == KeyEvent.ACTION_DOWN) {
					sideFocusTracker.setFocusTarget(sideList.getSelectedView(),
							sideList.getSelectedItemPosition());
					if (args == KeyEvent.KEYCODE_DPAD_LEFT) {
						// LEFT returns to the result list on its remembered row. If the remembered
						// position is at or past the end of a list that got shorter, it resets to
						// row 0.
						if (listFocusTracker.getFocusPosition() >= resultList.getCount()) {
							listFocusTracker.setFocusTarget(resultList.getChildAt(0), 0);
							resultList.setSelection(0);
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								resultList.requestFocus();
								View item = resultList.getChildAt(listFocusTracker
										.getFocusPosition()
										- resultList.getFirstVisiblePosition());
								// After a tag change the flag is consumed and the result tracker
								// is pointed at the first child, position 0.
								if (skipScrollTop2) {
									skipScrollTop2 = false;

									View first = resultList.getChildAt(0);
									if (first != null) {
										listFocusTracker.setFocusTarget(first, 0);
									}
								}
								if (item != null) {
									item.requestFocus();
									if (listFocusTracker.getFocusPosition()
											- resultList.getFirstVisiblePosition() == 0) {
										resultList.setSelection(0);
										item.requestFocus();
									}
								} else {
									item = resultList.getChildAt(0);
									if (item != null) {
										item.requestFocus();
										resultList.setSelection(0);
									}
									resultList.setSelection(0);
								}

							}
						});
						return true;
					} else if (args == KeyEvent.KEYCODE_DPAD_DOWN) {
						// DOWN on the last tag is consumed, so focus stays in the side list.
						if (sideList.getSelectedItemPosition() + 1 == sideList
								.getCount()) {
							sideList.requestFocus();
							View item = resultList.getChildAt(sideList
									.getCount());
							if (item != null) {
								item.requestFocus();
							}
							return true;
						}

					}
				}
				return false;

			}
		});

		// The hot grid handles only LEFT from its left column. That press resets the tracker and
		// hides the frame, and the key still goes to default handling.
		hotGrid = (GridViewTV) findViewById(R.id.gridHotView);
		hotGrid.setAdapter(new SportsStarAdapter(context, -1, screenScale
				.scaleHeight(85)));
		hotGrid.setOnItemSelectedListener(new FocusSelectedListener());
		hotGrid.setOnItemClickListener(new ItemClickListener());
		hotFocusTracker = new FocusTracker(hotGrid.getChildAt(0));
		hotGrid.setOnFocusChangeListener(hotFocusTracker);
		hotGrid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int args, KeyEvent evt) {
				if (evt.getAction() == KeyEvent.ACTION_DOWN) {
					hotFocusTracker.setFocusTarget(hotGrid.getSelectedView(),
							hotGrid.getSelectedItemPosition());
					if (args == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (hotGrid.getSelectedItemPosition() % 4 == 0) {
							hotFocusTracker.setFocusTarget(hotGrid.getChildAt(0), 0);
							resetFocusFrame();
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * BACK sends an exit statistic with code "5" and finishes; a failing statistic call is printed
	 * and ignored. Other keys are routed according to which area has focus.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				DataRequests.submitFeedback(this, searchEdit.getText().toString(), "", "退出", "5");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finish();
			return true;
		} else {
			SimpleDraweeView shurufa = (SimpleDraweeView) findViewById(R.id.shurufa);
			SimpleDraweeView feedback = (SimpleDraweeView) findViewById(R.id.feedback);

			// While the keyboard or one of the two buttons has focus, the keyboard sees the key
			// first. Only a RIGHT it did not use leaves the keyboard area, toward the panel the
			// current state shows.
			if (softKeyboard.hasFocus() || shurufa.hasFocus() || feedback.hasFocus()) {
				if (softKeyboard.onSoftKeyDown(keyCode, event)) {

					resetFocusFrame();
					return true;
				} else {
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// From the input-method button, RIGHT goes to default focus search and so
						// may reach the feedback button.
						if (shurufa.hasFocus()) {
							return super.onKeyDown(keyCode, event);
						}

						// The RIGHT target depends on state: the hot grid while the hot panel
						// shows, the tag grid in modes 0, 1 and 4, and the remembered result row
						// in modes 2 and 3. Setting focusState to -1 and showing the frame lets
						// the selection listener draw it; mode 3 leaves both unchanged.
						if (showingHot) {
							hotGrid.requestFocus();
							mainUpView.setVisibility(View.VISIBLE);
							focusState = -1;
						} else if (resultMode == 0 || resultMode == 1 || resultMode == 4) {
							gridView.requestFocus();
							mainUpView.setVisibility(View.VISIBLE);
							focusState = -1;
						} else if (resultMode == 2) {
							resultList.requestFocus();
							View item = resultList.getChildAt(listFocusTracker
									.getFocusPosition()
									- resultList.getFirstVisiblePosition());
							if (item != null) {
								item.requestFocus();
							} else {
								item = resultList.getChildAt(0);
								if (item != null) {
									item.requestFocus();
									resultList.setSelection(0);
								}
							}
							mainUpView.setVisibility(View.VISIBLE);
							focusState = -1;

						} else if (resultMode == 3) {
							resultList.requestFocus();
							View item = resultList.getChildAt(listFocusTracker
									.getFocusPosition()
									- resultList.getFirstVisiblePosition());

							if (item != null) {
								item.requestFocus();
							} else {
								item = resultList.getChildAt(0);
								if (item != null) {
									item.requestFocus();
									resultList.setSelection(0);
								}
							}
						}

						return true;
					}
				}
				return super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Outside the keyboard area, RIGHT from the results or the tag grid jumps to the
				// first side tag.
				if (resultList.hasFocus() || gridView.hasFocus()) {
					sideList.requestFocus();
					View item = sideList.getChildAt(0);
					if (item != null) {
						item.requestFocus();
					}
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Key-up goes to the keyboard first. If the keyboard throws, the exception is printed and the
	 * key is consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (softKeyboard.onSoftKeyUp(keyCode, event)) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Clears loadingNextPage first for every reply. A null bean ends handling and, if a keyword
	 * from an intent is still armed, opens a web search for it. Otherwise param is parsed as the
	 * request code that picks the branch.
	 */
	@Override
	public void onBeanResult(int key, BaseJavaBean bean, Object param) {

		this.loadingNextPage = false;
		if (bean == null) {
			if (this.fallbackPending) {
				this.fallbackPending = false;
				if (this.keyword.length() > 0) {
					BrowserUtils.openHomePage(context,
							"http://www.baidu.com/s?wd=" + Uri.encode(this.keyword), "", null, null);
				}
			}
			return;
		}
		int currentKey = Integer.parseInt(param.toString());
		/**
		 * 初始化
		 */
		if (currentKey == 1) {

			// An init reply restarts paging and fills the hot grid and the tips.
			SearchObjInit mInitObj = (SearchObjInit) bean;
			if (mInitObj != null) {
				currentPage = 0;
				applyInitData(mInitObj);
			}
		}
		/**
		 * 信息
		 */
		else if (currentKey == 2) {

			final SearchObjContent mContentObj = (SearchObjContent) bean;

			// Only the first reply after an intent keyword is checked for the fallback, and the
			// flag is cleared either way.
			if (this.fallbackPending) {
				this.fallbackPending = false;
				// 没有热词也没有结果时改用百度搜索
				boolean noData = mContentObj.getData() == null ||
					((mContentObj.getData().getHot() == null || mContentObj.getData().getHot().size() == 0) &&
					(mContentObj.getData().getList() == null || mContentObj.getData().getList().size() == 0));
				if (noData) {
					if (this.keyword.length() > 0) {
						BrowserUtils.openHomePage(context,
								"http://www.baidu.com/s?wd=" + Uri.encode(this.keyword), "", null, null);
					}
					return;
				}
			}

			if (mContentObj != null && mContentObj.getData() != null) {

				// A search reply starts paging over and lifts the short-page stop.
				currentPage = 0;
				noMorePages = false;
				// 热词
				final LoadingTagAdapter adapter = (LoadingTagAdapter) gridView
						.getAdapter();
				final List<String> itemHot = new ArrayList<String>();
				if (mContentObj.getData().getHot() != null
						&& mContentObj.getData().getHot().size() > 0) {
					for (SearchObjContent.DataBean.HotBean item : mContentObj.getData().getHot()) {
						itemHot.add(item.getN());
					}
				}

				final SearchResultAdapter adapterList = (SearchResultAdapter) resultList
						.getAdapter();
				final List<SearchObjContent.DataBean.ListBean> items = new ArrayList<SearchObjContent.DataBean.ListBean>();
				if (mContentObj.getData().getList() != null
						&& mContentObj.getData().getList().size() > 0) {
					for (SearchObjContent.DataBean.ListBean item : mContentObj.getData().getList()) {
						// Result names carry markers that highlightKeywords turns into HTML before
						// the adapter shows them.
						item.setN(highlightKeywords(item.getN()));
						item.setId(item.getId());
						items.add(item);
					}
				}

				// 设置分页参数
				totalPages = mContentObj.getData().getTp();

				// Mode examples: 3 hot words with 12 results give mode 4; 6 hot words with 12
				// results keep mode 0; 6 hot words with no results give mode 1; no hot words with
				// 12 results give mode 2; neither gives mode 3.
				int lastMode = resultMode;
				resultMode = 0;
				if (items.isEmpty() && itemHot.isEmpty()) {
					// 没有热词，没有结果
					resultMode = 3;
				} else if (items.isEmpty() || itemHot.isEmpty()) {
					// 只有热词，或者结果
					resultMode = items.isEmpty() ? 1 : 2;
				} else if (itemHot.size() <= 4) {
					// 有热词，有结果，但热词很少
					resultMode = 4;
				}
				// Any mode with data hides the "no result" text and shows the divider line; mode 3
				// reverses both further down.
				if (resultMode != 3) {
					((TextView) findViewById(R.id.nosearch))
					.setVisibility(View.GONE);
					((SimpleDraweeView) findViewById(R.id.lanbian))
					.setVisibility(View.VISIBLE);
				}
				// Layout is redone only when the mode changes, and never for mode 3. Modes 0 and 4
				// differ in the grid: 87 high with the list from 248 for at most four hot words,
				// or 174 high with the list from 320 otherwise. Mode 1 gives the list height 0;
				// mode 2 gives the grid height 0 and the list 831 from 146. The list also gets 6
				// unscaled pixels more.
				if (lastMode != resultMode && resultMode != 3) {
					int gridHeight = 0;
					int gridTop = 0;
					int listHeight = 0;
					int listTop = 0;
					if (resultMode == 0 || resultMode == 4) {
						if (itemHot.size() <= 4) {
							ImageView one = (ImageView) findViewById(R.id.one);
							FrameLayout.LayoutParams oneParam = new FrameLayout.LayoutParams(
									screenScale.scaleWidth(900), screenScale
											.scaleHeight(300) - 11);
							oneParam.setMargins(screenScale.scaleWidth(0),
									screenScale.scaleHeight(1030) + 11, 0, 0);
							one.setLayoutParams(oneParam);
							gridHeight = 87;
							gridTop = 160;
							listHeight = 763;
							listTop = 248;
						} else {
							ImageView one = (ImageView) findViewById(R.id.one);
							FrameLayout.LayoutParams oneParam = new FrameLayout.LayoutParams(
									screenScale.scaleWidth(900), screenScale
											.scaleHeight(300) - 11);
							oneParam.setMargins(screenScale.scaleWidth(0),
									screenScale.scaleHeight(1030) + 11, 0, 0);
							one.setLayoutParams(oneParam);
							gridHeight = 174;
							gridTop = 160;
							listHeight = 700;
							listTop = 320;
						}
					} else if (resultMode == 1) {
						gridHeight = 174;
						gridTop = 160;
						listHeight = 0;
						listTop = 146;
					} else if (resultMode == 2) {
						ImageView one = (ImageView) findViewById(R.id.one);
						FrameLayout.LayoutParams oneParam = new FrameLayout.LayoutParams(
								screenScale.scaleWidth(900), screenScale
										.scaleHeight(300) - 11);
						oneParam.setMargins(screenScale.scaleWidth(0),
								screenScale.scaleHeight(1050) + 11, 0, 0);
						one.setLayoutParams(oneParam);
						gridHeight = 0;
						gridTop = 160;
						listHeight = 831;
						listTop = 146;
					}
					FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(
							screenScale.scaleWidth(780), screenScale
							.scaleHeight(listHeight) + 6);
					lp7.setMargins(screenScale.scaleWidth(70),
							screenScale.scaleHeight(listTop), 0, 0);
					resultList.setLayoutParams(lp7);

					lp7 = new FrameLayout.LayoutParams(screenScale.scaleWidth(780),
							screenScale.scaleHeight(gridHeight));
					lp7.setMargins(screenScale.scaleWidth(70),
							screenScale.scaleHeight(gridTop), 0, 0);
					gridView.setLayoutParams(lp7);
				} else if (resultMode == 3) {
					((TextView) findViewById(R.id.nosearch))
					.setVisibility(View.VISIBLE);
					((SimpleDraweeView) findViewById(R.id.lanbian))
					.setVisibility(View.GONE);
				}

				// The adapter updates are posted to the main looper. The side tags are rebuilt
				// only when the reply did not come from a tag click, and any tag containing 全部 is
				// wrapped in white bold HTML.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							resultList.setSelection(0);
							adapter.setItems(itemHot);
							adapter.refresh();

							adapterList.setItems(items);
							adapterList.refresh();

							if (!typeChanged) {
								final TagHeaderAdapter adapterHeader = (TagHeaderAdapter) sideList
										.getAdapter();
								List<String> itemTypes = new ArrayList<String>();
								if (mContentObj.getData().getTypes() != null
										&& mContentObj.getData().getTypes().size() > 0) {
									for (SearchObjContent.DataBean.TypesBean item : mContentObj.getData().getTypes()) {
										if (item.getN().contains("全部")) {
											itemTypes.add("<font color='white'><b>"
													+ item.getN() + "</b></font>");
										} else {
											itemTypes.add(item.getN());
										}
									}
								}
								adapterHeader.setItems(itemTypes);
								adapterHeader.refresh();
							}
							typeChanged = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				// showResultViews(false) leaves nosearch and lanbian alone, so the visibility set
				// above for the chosen mode stays.
				showResultViews(false);
			}
		}
		/**
		 * 下一页
		 */
		else if (currentKey == 3) {

			// A next-page reply converts its items into SearchObjContent list beans, which the
			// result adapter holds, and appends them after the existing rows. The result panel is
			// then shown.
			SearchObjNextPage mContentObj = (SearchObjNextPage) bean;
			if (mContentObj != null) {
				final List<SearchObjNextPage.DataBean.ListBean> items = new ArrayList<SearchObjNextPage.DataBean.ListBean>();

				final SearchResultAdapter adapter = (SearchResultAdapter) resultList
						.getAdapter();
				List<SearchObjNextPage.DataBean.ListBean> listBeans = mContentObj
						.getData().getList();
				if (listBeans != null && listBeans.size() > 0) {
					for (SearchObjNextPage.DataBean.ListBean item : listBeans) {
						item.setN(highlightKeywords(item.getN()));
						item.setId(item.getId());
						items.add(item);
					}
				}
				List<SearchObjContent.DataBean.ListBean> mListBean = new ArrayList<SearchObjContent.DataBean.ListBean>();
				for (SearchObjNextPage.DataBean.ListBean item : items) {
					SearchObjContent.DataBean.ListBean mListbean = new SearchObjContent.DataBean.ListBean();
					mListbean.setN(item.getN());
					mListbean.setId(item.getId());
					mListBean.add(mListbean);
				}
				// A page with fewer than 10 items is taken as the last one. From then on, DOWN on
				// the last row is swallowed. The next search reply resets this.
				if (items.size() < 10) {
					noMorePages = true;
				}
				// Rows are appended, not replaced, so earlier pages stay in the list.
				adapter.addItems(mListBean);
				adapter.refresh();
			}
			this.loadingNextPage = false;
			showResultViews(false);
		}
		/**
		 * 打开
		 */
		else if (currentKey == 4) {
			// An open reply with missing data is ignored, and opentype "-1" shows data1 as a
			// toast. Any other opentype is parsed as an int, data1 is decoded with CryptoUtils,
			// and BrowserUtils.openByType opens it.
			SearchOpenObj openObj = (SearchOpenObj) bean;
			if (openObj == null || openObj.getData() == null
					|| openObj.getData().getOpentype() == null
					|| openObj.getData().getOpentype().length() == 0
					|| openObj.getData().getData1() == null) {
				return;
			}
			if (openObj.getData().getOpentype().equalsIgnoreCase("-1")) {
				Toast.makeText(this, openObj.getData().getData1(),
						Toast.LENGTH_LONG).show();
				return;
			}
			BrowserUtils.openByType(context, openObj.getData().getPlat(),
					Integer.parseInt(openObj.getData().getOpentype()),
					CryptoUtils.decodeText(openObj.getData().getData1()), "");
		} else  if (currentKey == 5) {
			// Statistic replies are only logged.
			Log.e("统计成功","统计成功");
		}
	}

	/**
	 * 替换显示结果
	 */
	private String highlightKeywords(String source) {
		// Replaces four markers with HTML. For example, "s|CL~e vs m|HG|n" becomes "<font
		// color='#008dff'><b>CL</b></font> vs <font color='gray'>HG</font>". The order is s|
		// first, then ~e, then m|, then |n.
		String result = source.replace("s|",
				"<font color='#008dff'><b>");
		result = result.replace("~e", "</b></font>");
		result = result.replace("m|", "<font color='gray'>");
		result = result.replace("|n", "</font>");
		return result;
	}

	/**
	 * Paging restarts at 0 either way. With null it shows the hot-word panel and requests init
	 * data only while the tips text is still empty. With a reply it fills the hot grid with the
	 * item names and the tips with the reply's HTML, then shows the panel.
	 */
	private void applyInitData(SearchObjInit mInitObj) {

		resultList = (ListViewTV) findViewById(R.id.listview);
		TextView search_result = (TextView) findViewById(R.id.search_result);
		gridView = (GridViewTV) findViewById(R.id.gridView);
		SimpleDraweeView lanbian = (SimpleDraweeView) findViewById(R.id.lanbian);
		sideList = (ListViewTV) findViewById(R.id.listview2);
		ImageView one = (ImageView) findViewById(R.id.one);
		ImageView two = (ImageView) findViewById(R.id.two);
		ImageView three = (ImageView) findViewById(R.id.three);
		TextView nosearch = (TextView) findViewById(R.id.nosearch);
		currentPage = 0;

		if (mInitObj == null) {

			showResultViews(true);

			//按键提示
			TextView tips_content = (TextView) findViewById(R.id.tips_content);
			if (tips_content.getText() == null
					|| tips_content.getText().toString().length() == 0) {
				DataRequests.loadSearchInit(this, "1");
			}
		} else {

			hotGrid = (GridViewTV) findViewById(R.id.gridHotView);
			final SportsStarAdapter adapter = (SportsStarAdapter) hotGrid
					.getAdapter();
			List<String> items = new ArrayList<String>();
			if (mInitObj.getItems() != null && mInitObj.getItems().size() > 0) {
				for (SearchObjInit.ItemsBean str : mInitObj.getItems()) {
					items.add(str.getName());
				}
			}
			adapter.setItems(items);
			adapter.refresh();

			//按键提示
			((TextView) findViewById(R.id.tips_content)).setText(Html.fromHtml(mInitObj.getTips()));
			showResultViews(true);
		}
	}

	/**
	 * Switches between the hot-word panel and the result panel and stores the choice in the
	 * showingHot field that onKeyDown reads. Hiding the results also hides nosearch and lanbian;
	 * showing them leaves those two to onBeanResult.
	 */
	private void showResultViews(boolean showingHot) {
		resultList = (ListViewTV) findViewById(R.id.listview);
		TextView search_result = (TextView) findViewById(R.id.search_result);
		gridView = (GridViewTV) findViewById(R.id.gridView);
		SimpleDraweeView lanbian = (SimpleDraweeView) findViewById(R.id.lanbian);
		sideList = (ListViewTV) findViewById(R.id.listview2);
		ImageView one = (ImageView) findViewById(R.id.one);
		ImageView two = (ImageView) findViewById(R.id.two);
		ImageView three = (ImageView) findViewById(R.id.three);
		TextView nosearch = (TextView) findViewById(R.id.nosearch);

		this.showingHot = showingHot;
		SimpleDraweeView hot_result = (SimpleDraweeView) findViewById(R.id.hot_result);
		SimpleDraweeView tips_result = (SimpleDraweeView) findViewById(R.id.tips_result);
		ImageView tipsone = (ImageView) findViewById(R.id.tipsone);
		TextView tips_content = (TextView) findViewById(R.id.tips_content);

		if (showingHot) {
			hot_result.setVisibility(View.VISIBLE);
			hotGrid.setVisibility(View.VISIBLE);
			tips_result.setVisibility(View.VISIBLE);
			tipsone.setVisibility(View.VISIBLE);
			tips_content.setVisibility(View.VISIBLE);

			resultList.setVisibility(View.GONE);
			search_result.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			lanbian.setVisibility(View.GONE);
			sideList.setVisibility(View.GONE);
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			three.setVisibility(View.GONE);
			nosearch.setVisibility(View.GONE);
		} else {
			hot_result.setVisibility(View.GONE);
			hotGrid.setVisibility(View.GONE);
			tips_result.setVisibility(View.GONE);
			tipsone.setVisibility(View.GONE);
			tips_content.setVisibility(View.GONE);

			resultList.setVisibility(View.VISIBLE);
			search_result.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			sideList.setVisibility(View.VISIBLE);
			one.setVisibility(View.VISIBLE);
			two.setVisibility(View.VISIBLE);
			three.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes both fields. The editable field's text watcher then copies the text and starts the
	 * search, which is how keyboard keys and word clicks trigger searches.
	 */
	private void setSearchText(String keyword) {
		searchEdit.setText(keyword);
		searchEditCanEdit.setText(keyword);
	}

	/**
	 * Moves the shared frame to a newly selected row, but only while focusState is -1. Reselecting
	 * the same view passes null as the previous view, and each move restores the 200 ms animation
	 * time that resetFocusFrame set to 0.
	 */
	class FocusSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// FOCUS_BEFORE_DESCENDANTS lets the list itself take focus before its rows do.
			if (null != arg0)
				arg0.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			if (arg1 != null && focusState == -1) {
				if (arg1 != focusedView) {
					mainUpView.setFocusView(arg1, focusedView, 1.0f);
					effectBridge.setTranDurAnimTime(200);
					focusedView = arg1;
				} else {
					mainUpView.setFocusView(arg1, null, 1.0f);
					effectBridge.setTranDurAnimTime(200);
					focusedView = arg1;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			if (null != arg0)
				arg0.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		}
	}

	/**
	 * Remembers the last selected row of one list and moves the frame there with a delay when the
	 * list gains focus. Gaining focus clears handled and starts a thread that waits 100 ms; losing
	 * focus in the meantime sets handled.
	 */
	class FocusTracker implements View.OnFocusChangeListener {
		private boolean handled = false;
		private View focusedItemView = null;
		private int focusedPosition = 0;

		FocusTracker(View focusView) {
			focusedItemView = focusView;
			focusedPosition = 0;
		}

		public void setFocusTarget(View focusView, int focusPosition) {
			focusedItemView = focusView;
			focusedPosition = focusPosition;
		}

		public int getFocusPosition() {
			return focusedPosition;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				handled = true;
			} else {
				Log.e("error", "0000000");
				// 延迟100ms处理焦点框位置
				Log.e("error", "11111111");
				handled = false;
				(new Thread(new FocusDelayRunnable())).start();
			}
		}

		/**
		 * The Handler field is built when this runnable is constructed inside onFocusChange on the
		 * UI thread. It therefore binds to that thread's looper, so handleMessage runs there while
		 * the 100 ms sleep stays on the worker thread.
		 */
		class FocusDelayRunnable implements Runnable {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// If focus was lost during the wait, the move is skipped and the flag reset.
					// Otherwise the frame moves to the remembered row, which becomes focusedView.
					if (handled) {
						handled = false;
					} else {
						if (focusedItemView != null) {
							mainUpView.setFocusView(focusedItemView, focusedView, 1.0f);
							focusedView = focusedItemView;
						}
					}
				}
			};
		}
	}

	/**
	 * Routes clicks by source list. Hot and tag words become the query, a result row opens its
	 * item through a code "4" request, and a side tag narrows the search to that type.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicking a hot word fills the text with a trailing space, which searches through the
			// text watcher. It also sends a statistic with code "5".
			if (parent == hotGrid) {
				System.out.println("needToTop" + pendingScrollTop
						+ "      mHotGridView=" + String.valueOf(hotGrid));

				// Focus moves to the first result row before the text changes, so it leaves the
				// hot grid, which the search reply hides.
				String content = (String) parent.getItemAtPosition(position);
				resultList.requestFocus();
				View first = resultList.getChildAt(0);
				if (first != null) {
					first.requestFocus();
				}
				Log.e(content, content);
				setSearchText(content + " ");
				resetFocusFrame();
				DataRequests.submitFeedback(SearchExtentActivity.this, content + " ", content, "首页热词", "5");
				noMorePages = false;
			} else if (parent == gridView) {
				String content = (String) parent.getItemAtPosition(position);
				Log.e(content, content);
				setSearchText(content + " ");
				resetFocusFrame();
				DataRequests.submitFeedback(SearchExtentActivity.this, content + " ", content, "热词", "5");
			} else if (parent == resultList) {
				try {
					// A statistic with the query and the row's name is sent first. If it fails,
					// the open request is still sent.
					SearchObjContent.DataBean.ListBean content = (SearchObjContent.DataBean.ListBean) parent.getItemAtPosition(position);
					try {
						DataRequests.submitFeedback(SearchExtentActivity.this, searchEdit.getText().toString(), content.getN(), "打开", "5");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					DataRequests.loadSearchOpen(SearchExtentActivity.this, content.getId(), "4");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (parent == sideList) {
				noMorePages = false;
				// A different tag arms skipScrollTop2 and scrolls the results to the top after 500
				// ms, once the new reply has had time to arrive.
				if (lastSidePosition != position) {
					skipScrollTop2 = true;
					resultList.postDelayed(new Runnable() 
					{ 
						@Override 
						public void run() 
						{  	 
							resultList.smoothScrollToPosition(0);
							((SearchResultAdapter) resultList.getAdapter()).refresh();
						} 
					}, 500); //延时0.5秒

				}
				lastSidePosition = position;
				String content = (String) parent.getItemAtPosition(position);
				Log.e(content, content);
				// The same tag again does nothing, and so do two labels that both contain 全部.
				// Otherwise the new type is searched with code "2" and typeChanged keeps the side
				// tags. A 全部 label is sent as an empty type; other labels are cut at '('.
				if (currentType.equals(content)) {
				} else if (!currentType.contains("全部") || !content.contains("全部")) {
					currentType = content;
					typeChanged = true;
					if (currentType.contains("全部")) {
						DataRequests.searchContent(SearchExtentActivity.this,
								searchEdit.getText().toString(), "", "2");
					} else {
						String type = currentType;
						if (currentType.indexOf('(') >= 0) {
							type = currentType.substring(0, currentType.indexOf('('));
						}
						DataRequests.searchContent(SearchExtentActivity.this,
								searchEdit.getText().toString(), type, "2");
					}
				}
			}
		}
	}

	/**
	 * Handles the shortcut buttons by mode. Mode 0 shows the editable field and toggles the system
	 * input method, mode 1 logs an analytics event and starts PushBindActivity in a new task, and
	 * mode 2 opens the feedback screen.
	 */
	private class ShortcutClickListener implements View.OnClickListener {
		private int mode = 0;

		public ShortcutClickListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View arg0) {
			if (mode == 0) {
				searchEdit.setVisibility(View.GONE);
				searchEditCanEdit.setVisibility(View.VISIBLE);
				searchEditCanEdit.requestFocus();
				// HIDE_NOT_ALWAYS as the hide flag lets a later toggle close the input method it
				// opened.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (mode == 1) {
				Analytics.onEvent(context, "click_weixin", "微信投屏", "1");
				Intent intent = new Intent(context, PushBindActivity.class);
				intent.putExtra("title", "baidu");
				intent.putExtra("url", "11");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (mode == 2) {
				// 意见反馈
				Intent intent = new Intent(context, ClsZbd_FeedbaseActivity.class);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 隐藏焦点框
	 */
	private void resetFocusFrame() {
		// Sets focusState to 1 so selection events cannot show the frame again until RIGHT out of
		// the keyboard area sets -1. The frame is hidden, collapsed to zero width at the top, and
		// its move time is set to 0.
		focusState = 1;
		mainUpView.setVisibility(View.INVISIBLE);
		setUpRectLayout(0, 0);
		effectBridge.setTranDurAnimTime(0);
	}

	/**
	 * Resets the frame the same way resetFocusFrame does and detaches listeners. The first and
	 * last groups sit in try blocks, so an exception in one of them does not stop the rest.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			searchEditCanEdit.setOnEditorActionListener(null);
			focusState = 1;
			mainUpView.setVisibility(View.INVISIBLE);
			setUpRectLayout(0, 0);
			effectBridge.setTranDurAnimTime(0);

			softKeyboard.setOnFocusChangeListener(null);
			softKeyboard.setOnSoftKeyBoardListener(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SimpleDraweeView shurufa = (SimpleDraweeView) findViewById(R.id.shurufa);
		SimpleDraweeView feedback = (SimpleDraweeView) findViewById(R.id.feedback);
		shurufa.setOnFocusChangeListener(null);
		feedback.setOnFocusChangeListener(null);
		try {
			this.resultList.setOnKeyListener(null);
			this.resultList.setOnScrollListener(null);

			this.gridView.setOnKeyListener(null);
			this.gridView.setOnKeyListener(null);
			this.gridView.setOnItemSelectedListener(null);
			this.gridView.setOnItemClickListener(null);

			this.sideList.setOnItemSelectedListener(null);
			this.sideList.setOnItemClickListener(null);
			this.sideList.setOnFocusChangeListener(null);
			this.sideList.setOnKeyListener(null);

			this.hotGrid.setOnItemSelectedListener(null);
			this.hotGrid.setOnItemClickListener(null);
			this.hotGrid.setOnFocusChangeListener(null);
			this.hotGrid.setOnKeyListener(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		context = null;
		softKeyboard = null;
		lastSoftKey = null;
	}
}
