/*
 * Runs the search screen: it shows hot search words fetched over the network, a short list of
 * recent searches kept in the app config, and a fragment that loads result pages. initViews builds
 * everything in onCreate, adds the result fragment, then loads history and requests hot words,
 * whose answer comes back through onResponse or onError. Every search path ends in a click on the
 * search button, which records the word in history and calls search to load the result URL. The
 * views searchMain and searchContainer are swapped against each other, and back handling first
 * lets the result page step back in its own history.
 */
package com.um.yobo.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.util.MyUtil;
import com.um.yobo.YoboApp;
import com.um.yobo.main.fragment.TiebaFragment;
import com.um.yobo.net.httppacket.HotWordsPacket;
import com.um.yobo.net.request.NetCallback;
import com.um.yobo.net.request.NetResponse;
import com.um.yobo.util.LogUtil;
import com.um.yobo.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;

// 搜索界面
public class SearchActivity extends FragmentActivity implements OnClickListener,
		OnEditorActionListener, NetCallback {

	/**
	 * Result page holder; added once in showResultFragment, then driven through loadUrl and
	 * goBack.
	 */
	private TiebaFragment searchFragment;

	private View searchMain;
	private View searchContainer;
	private RelativeLayout hotSearchLayout;
	private ProgressBar loadingBar;
	EditText searchEdit;
	private ArrayList historyViews;
	/**
	 * Recent words, newest first; stored in the config and mirrored into the three history item
	 * views.
	 */
	private LinkedList history;
	/**
	 * True when started with key_collect; the back key then closes the screen instead of returning
	 * from results to the main panel.
	 */
	private boolean fromCollect;

	View deleteIcon;

	private HotWordsPacket searchResult;
	/**
	 * Id of the running hot-words request, or -1 when none is pending; used to cancel it on reload
	 * and on destroy.
	 */
	private int pendingTaskId = -1;

	/**
	 * Puts the word in as k and appends site after '&' as it is; an empty or null site leaves a
	 * trailing '&'.
	 */
	private String buildSearchUrl(String word, String site) {
		return String
				.format("http://search.example/index/search/?k=%1$s&%2$s", word,
						TextUtils.isEmpty(site) ? "" : site);
	}

	/**
	 * Entry point for other screens; a non-empty word makes the screen open straight on results.
	 */
	public static void start(Context context, String word, String site,
			boolean collect) {
		LogUtil.debug("SearchActivity", "startActivity word = " + word + " site="
				+ site);
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("key_word", word);
		intent.putExtra("key_site", site);
		intent.putExtra("key_collect", collect);
		context.startActivity(intent);
	}

	// 将热搜关键字显示在搜索框下面
	@SuppressWarnings("unchecked")
	private void showHotSearch(final ArrayList list) {
		if (list != null && list.size() > 0) {
			// 获取屏幕的宽度
			int layoutWidth = getWindowManager().getDefaultDisplay().getWidth();
			hotSearchLayout.removeAllViews();
			TextView text;
			if (list != null && list.size() > 0) {
				hotSearchLayout.setVisibility(View.VISIBLE);
				// Tags flow left to right: each starts at the previous tag's left plus margin plus
				// its width, and moves to a new row 43dp lower when it would pass the screen
				// width.
				int left = 0;
				int top = 0;
				int lastLeft = 0;
				int lastWidth = 0;
				for (int i = 0; i < list.size(); i++) {
					text = new TextView(this);
					text.setText((String) list.get(i));
					text.setSingleLine();
					// The tag holds the list index, read back in the click handler to fetch the
					// word.
					text.setTag(i);
					text.setId(i);
					text.setTextColor(getResources().getColor(
							R.color.yb_search_hot_text_color));
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MyUtil.dip2px(this, 14.0F));
					text.setBackgroundResource(R.drawable.yb_selector_search_hot_text_bg);
					text.setGravity(Gravity.CENTER);
					int paddingH = MyUtil.dip2px(this, 16.0F);
					int paddingV = MyUtil.dip2px(this, 5.0F);
					text.setPadding(paddingH, paddingV, paddingH, paddingV);

					text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Fills the box and clicks the search button, so hot words take the
							// same history and loading path as typed words.
							searchEdit.setText(v.getTag() == null ? "" : ((String) list.get(Integer.parseInt(v
									.getTag().toString()))));
							hideKeyboard();
							findViewById(R.id.search_tv).performClick();
							TCAgent.onEvent(SearchActivity.this, "点击热搜");
						}
					});
					Paint paint = text.getPaint();
					int margin = MyUtil.dip2px(this, 15.0F);
					int wordWidth = paddingH * 2
							+ (int) Math.ceil(paint.measureText((String) list
									.get(i)));
					// For example, with a 45px margin and a first tag 200px wide, the first tag
					// sits at 0, lastLeft becomes 45 and the second tag starts at 245.
					left = lastLeft + lastWidth;
					// 放不下时换到下一行
					if (wordWidth > layoutWidth - left) {
						top += MyUtil.dip2px(this, 43.0F);
						left = 0;
					}
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.leftMargin = left;
					params.topMargin = top;
					text.setLayoutParams(params);
					left += margin;
					hotSearchLayout.addView(text);
					lastLeft = left;
					lastWidth = wordWidth;
				}

			}
		}
	}

	private void search(String word, String site) {
		// When results are hidden, the result panel is swapped in for the main panel; otherwise
		// only the page changes.
		if (searchContainer.getVisibility() != View.VISIBLE) {
			searchFragment.loadUrl(buildSearchUrl(word,site));
			searchContainer.setVisibility(View.VISIBLE);
			searchMain.setVisibility(View.INVISIBLE);
		} else {
			searchFragment.loadUrl(buildSearchUrl(word,site));
		}
	}

	// 初始化各view
	private void initViews() {
		setContentView(R.layout.yb_activity_search);
		findViewById(R.id.left_iv).setOnClickListener(this);
		deleteIcon = findViewById(R.id.delete_iv);
		deleteIcon.setOnClickListener(this);
		deleteIcon.setVisibility(View.GONE);

		loadingBar = (ProgressBar) findViewById(R.id.loading_pb);

		findViewById(R.id.search_tv).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnClickListener(this);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(this);
		searchMain = findViewById(R.id.search_main);

		fromCollect = getIntent().getBooleanExtra("key_collect", false);

		hotSearchLayout = (RelativeLayout) findViewById(R.id.hot_search_layout);
		searchContainer = findViewById(R.id.search_container);
		// Must run after searchEdit, searchContainer and searchMain are found, since it may fill
		// the box and swap both panels.
		showResultFragment();
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String word = s.toString();
				if (TextUtils.isEmpty(word)) {
					deleteIcon.setVisibility(View.GONE);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		// History views must be collected before loadHistory, which fills them.
		historyViews = new ArrayList();
		historyViews.add(findViewById(R.id.history_item_1));
		historyViews.add(findViewById(R.id.history_item_2));
		historyViews.add(findViewById(R.id.history_item_3));
		for (int i = 0; i < historyViews.size(); i++) {
			((View) historyViews.get(i)).setOnClickListener(this);
		}
		loadHistory();
		loadHotWords();
	}

	private void showResultFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		try {
			searchFragment = new TiebaFragment();
			String word = getIntent().getStringExtra("key_word");
			String site = getIntent().getStringExtra("key_site");
			// With a word in the intent, the fragment gets the URL through its KEY_URL argument
			// and results show at once; otherwise it is added empty and a later search loads it.
			if (!TextUtils.isEmpty(word)) {
				searchEdit.setText(word);
				String url = buildSearchUrl(word, site);
				Bundle agrs = new Bundle();
				agrs.putString("KEY_URL", url);
				searchFragment.setArguments(agrs);
				searchContainer.setVisibility(View.VISIBLE);
				searchMain.setVisibility(View.INVISIBLE);
			}

			transaction.add(R.id.search_container, searchFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Commit runs even if building the fragment threw, so whatever was added is still
		// committed.
		transaction.commit();
	}

	private void hideResult() {
		if (searchContainer.getVisibility() == View.VISIBLE) {
			searchContainer.setVisibility(View.INVISIBLE);
			searchMain.setVisibility(View.VISIBLE);
			// Clearing the text also hides the delete icon through the text watcher.
			searchEdit.setText("");
		}
	}

	private void hideKeyboard() {
		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0);
	}

	// 将历史纪录填充至view中
	private void loadHistory() {
		history = YoboApp.getInstance().getConfig().getSearchHistory();
		// A null stored list becomes empty so later remove and addFirst calls work.
		if (history == null) {
			history = new LinkedList();
		}
		refreshHistoryViews();
	}

	private void refreshHistoryViews() {
		// All items are hidden first so slots beyond the history size stay hidden; slot i then
		// shows history entry i.
		for (int i = 0; i < historyViews.size(); i++) {
			((View) historyViews.get(i)).setVisibility(View.GONE);
		}
		for (int i = 0; history != null && i < history.size(); i++) {
			if (i < historyViews.size()) {
				((TextView) ((View) historyViews.get(i))
						.findViewById(R.id.title_tv))
						.setText((String) history.get(i));
				((View) historyViews.get(i)).setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadHotWords() {
		// A request still running is cancelled before a new one starts, so only one callback is
		// expected.
		if (pendingTaskId != -1) {
			YoboApp.getInstance().getSiteManager()
					.cancelRequest(pendingTaskId, true);
			pendingTaskId = -1;
		}
		pendingTaskId = YoboApp.getInstance()
				.getSiteManager()
				.requestHotWords(this, 0, 0L);
	}

	@Override
	public void onError(int errCode, String message, int taskId) {
		// Both callbacks clear the id so onDestroy does not cancel a request that has already
		// finished.
		pendingTaskId = -1;
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(NetResponse resp, int taskId) {
		pendingTaskId = -1;
		loadingBar.setVisibility(View.GONE);
		if (resp == null)
			return;

		if (resp.isSuccess()) {
			searchResult = resp.getData();

			if (searchResult != null) {

				showHotSearch(searchResult.hotWords);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv: {
			// Unlike the back key, this button ignores fromCollect and returns to the main panel
			// whenever the page has no history left.
			if (searchContainer.getVisibility() == View.VISIBLE) {
				if (!searchFragment.goBack())
					hideResult();

			} else {
				finish();
			}
		}
			break;
		case R.id.search_tv: {
			String word = searchEdit.getText().toString();
			if (TextUtils.isEmpty(word)) {
				ToastUtils.show(getString(R.string.yb_search_input));
				return;
			}
			// An existing word is moved to the front instead of added twice; only a new word trims
			// the oldest entry, once the list holds more than three. Example: from [a,b,c,d],
			// searching b gives [b,a,c,d]; searching e drops d and gives [e,a,b,c].
			if (!history.remove(word) && history.size() > 3) {
				history.removeLast();
			}
			history.addFirst(word);
			YoboApp.getInstance().getConfig()
					.setSearchHistory(history);
			refreshHistoryViews();
			search(word, "");
			hideKeyboard();
			TCAgent.onEvent(SearchActivity.this, "点击搜索");
		}
			break;
		case R.id.history_item_1: {
			// This item is visible only when history has an entry at this index; the click re-runs
			// the search, which moves the word to the front.
			String word = (String) history.get(0);
			searchEdit.setText(word);
			findViewById(R.id.search_tv).performClick();
			hideKeyboard();
		}
			break;
		case R.id.history_item_2: {
			String word = (String) history.get(1);
			searchEdit.setText(word);
			findViewById(R.id.search_tv).performClick();
			hideKeyboard();
		}
			break;
		case R.id.history_item_3: {
			String word = (String) history.get(2);
			searchEdit.setText(word);
			findViewById(R.id.search_tv).performClick();
			hideKeyboard();
		}
			break;
		case R.id.search_edit: {
			// Tapping the box leaves the results for the main panel and clears the text.
			hideResult();
		}
			break;

		case R.id.delete_iv: {
			searchEdit.setText("");
			hideResult();
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a hot-words request still in flight so its callback does not touch this finished
		// screen.
		if (pendingTaskId != -1) {
			YoboApp.getInstance().getSiteManager()
					.cancelRequest(pendingTaskId, true);
			pendingTaskId = -1;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search key acts like the search button, sharing its empty-text check and
		// history update.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			findViewById(R.id.search_tv).performClick();
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchContainer.getVisibility() == View.VISIBLE) {
				// goBack returning false means the result page has nothing to step back to.
				if (!searchFragment.goBack()) {
					// 如果是从收藏界面跳到这里，直接关闭就好
					if (fromCollect) {
						finish();
					} else {
						hideResult();
					}
				}
			} else {
				finish();
			}
			// Back is always consumed here, so the default handling never runs for it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
