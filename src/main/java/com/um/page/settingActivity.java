/*
 * Builds the player's settings screen and stores its choices in the "umplayer" shared preferences.
 * Four rows (continuous play, memory play, decode mode, scanning path) sit in a header view added
 * to an ExpandableListView, and the adapter supplies the groups below them. Taps, touches and
 * D-pad keys all share one focus state: nFocusIndex tracks the header rows, and the adapter's
 * focus index tracks the groups. An update check runs through VerUpdater, which reports back
 * through finishNotify; a result that arrives while the screen is paused is held and shown from
 * onResume.
 */
package com.um.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tiebasdk.TiebaSDK;
import com.tendcloud.tenddata.TCAgent;
import com.um.adapt.expandlistview.settingadaptexpandlistview;
import com.um.mplayer.R;
import com.um.player.phone.GuideActivity;
import com.um.player.phone.update.VerUpdater;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.NetUtil;
import com.um.util.SDCardUtil;
import com.um.player.phone.videos.MyApplication;
import com.um.player.phone.videos.ScanningPathActivity;
import com.um.popwindow.DecodeModeSettingWindow;

public class settingActivity extends Activity implements IConstants, VerUpdater.VerupdaterResult{

	Button mBacktrack;
	private View titlt_hear2;
	private View continuousPlayView, memoryPlayView,decodeMode, settingPath;
	static TextView setting_decode_txt;
	private TextView setting_path_txt;
	
	private CheckBox continuousChkbox, memoryChkbox, autopudateChkbox ;
	
	ExpandableListView settinExpandListView;
	private RelativeLayout settingContainer;
	settingadaptexpandlistview itemAdapter = null;
	/**
	 * Keyboard focus position: -1 means nothing is focused, 0 the continuous-play row, 1 the
	 * memory-play row, and 2 or more a list group. When a group is focused, this equals the
	 * adapter's focus index plus 2, so moving down from 1 gives adapter index 0 and nFocusIndex 2.
	 */
	int nFocusIndex = -1;
	/**
	 * Moves the highlight with D-pad up and down and acts on the focused item with center. Every
	 * ACTION_DOWN of these three keys is consumed, even when nothing moves.
	 */
	View.OnKeyListener onkey = new View.OnKeyListener() {

		@SuppressLint("NewApi")
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean  bSuccess = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				int nFocusIndexTmp;
				int nChildCount;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					bSuccess = true;
					if (null == itemAdapter)
					{
						break;
					}
					// Going up from 1 (memory row) lands on the continuous row. Going up from 2
					// (first group) clears the adapter focus and lands on the memory row. At 0 or
					// -1 nothing happens.
					if (nFocusIndex > 0)
					{
						if (nFocusIndex < 2)
						{
							continuousPlayView.setBackgroundResource(R.drawable.toptitle_bg);							
							memoryPlayView.setBackgroundResource(R.drawable.list_item_bg);
							nFocusIndex--;
							break;
						}
						if (2 == nFocusIndex)
						{
							continuousPlayView.setBackgroundResource(R.drawable.list_item_bg);							
							memoryPlayView.setBackgroundResource(R.drawable.toptitle_bg);
							itemAdapter.setFocusIndex(-1);
							itemAdapter.notifyDataSetChanged();
							nFocusIndex--;
							break;
						}
					}
					else
					{
						break;
					}
					
					nFocusIndexTmp = itemAdapter.getFocusIndex();
					// getCount includes the header row, so subtracting 1 leaves the number of
					// group rows.
					nChildCount = settinExpandListView.getCount() - 1;
					if (nFocusIndexTmp > 0 && nFocusIndexTmp < nChildCount) {
						--nFocusIndexTmp;
						settinExpandListView.smoothScrollToPosition(nFocusIndexTmp);
						
						itemAdapter.setFocusIndex(nFocusIndexTmp);
						itemAdapter.notifyDataSetChanged();
						nFocusIndex--;
						break;
					}
					else if (nFocusIndexTmp == 0)
					{
						--nFocusIndexTmp;
						settinExpandListView.smoothScrollToPosition(nFocusIndexTmp);
						
						itemAdapter.setFocusIndex(nFocusIndexTmp);
						itemAdapter.notifyDataSetChanged();
						nFocusIndex--;
						break;
					}
					
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					bSuccess = true;
					if (null == itemAdapter)
					{
						break;
					}

					// The first press of down, with nothing focused, highlights the continuous
					// row. The second press highlights the memory row.
					if (-1 == nFocusIndex)
					{
						nFocusIndex = 0;
						continuousPlayView.setBackgroundResource(R.drawable.toptitle_bg);							
						memoryPlayView.setBackgroundResource(R.drawable.list_item_bg);
						break;
					}
					
					if (0 == nFocusIndex)
					{
						nFocusIndex++;
						continuousPlayView.setBackgroundResource(R.drawable.list_item_bg);							
						memoryPlayView.setBackgroundResource(R.drawable.toptitle_bg);
						break;
					}
					
					// From here on focus is inside the list, so neither header row stays
					// highlighted.
					continuousPlayView.setBackgroundResource(R.drawable.list_item_bg);							
					memoryPlayView.setBackgroundResource(R.drawable.list_item_bg);
					nFocusIndexTmp = itemAdapter.getFocusIndex();
					nChildCount = settinExpandListView.getCount() - 1;
					if (-1 == nFocusIndexTmp)
					{
						nFocusIndexTmp = 0;
						settinExpandListView.smoothScrollToPosition(nFocusIndexTmp);
						
						itemAdapter.setFocusIndex(nFocusIndexTmp);
						itemAdapter.notifyDataSetChanged();
						nFocusIndex++;
						break;
					}
					else if (nFocusIndexTmp >= 0 && nFocusIndexTmp < nChildCount - 1) {
						++nFocusIndexTmp;
						settinExpandListView.smoothScrollToPosition(nFocusIndexTmp);
						
						itemAdapter.setFocusIndex(nFocusIndexTmp);
						itemAdapter.setFocusIndex(nFocusIndexTmp);
						itemAdapter.notifyDataSetChanged();
						nFocusIndex++;
						break;
					}

					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					bSuccess = true;
					if (nFocusIndex < 0)
					{
						break;
					}
					
					// Indexes 0 and 1 reuse the header rows' click handling, so a key press
					// toggles and saves the checkbox exactly as a tap does.
					if (nFocusIndex < 2)
					{
						View view = continuousPlayView;
						if (1 == nFocusIndex)
						{
							view = memoryPlayView;
						}
						onClickListener.onClick(view);
						break;
					}
					
					if (itemAdapter != null) {
						nFocusIndexTmp = itemAdapter.getFocusIndex();
						nChildCount = settinExpandListView.getCount() - 1;
						if (nFocusIndexTmp >= 0 && nFocusIndexTmp < nChildCount) {
							// Group 2 holds a checkbox, so it toggles and saves in place instead
							// of running a group action. getChildAt counts visible children, so the
							// group's flat position, which includes the header, is taken relative to
							// the first visible row.
							if (2 == nFocusIndexTmp)
							{
								int nFlatPos = settinExpandListView.getFlatListPosition(
										ExpandableListView.getPackedPositionForGroup(nFocusIndexTmp));
								View child = settinExpandListView.getChildAt(nFlatPos - settinExpandListView.getFirstVisiblePosition());
								CheckBox checkbox = (child == null) ? null : (CheckBox)child.findViewById(R.id.continued_updata_chkbox);
								if (checkbox == null) {
									break;
								}
								if (checkbox.isChecked()) {
									checkbox.setChecked(false);
								} else {
									checkbox.setChecked(true);
								}
								savaAutoupdateSetting(checkbox.isChecked());
								break;
							}
							
							// Running the action clears every focus marker, so the next down press
							// starts again from the continuous row.
							ExecuteGroupClick(nFocusIndexTmp, true);
							itemAdapter.setFocusIndex(-1);
							itemAdapter.notifyDataSetChanged();
							nFocusIndex = -1;
							break;
						}
					}
					
					break;
				default:
					break;
				}
			}
			
			return bSuccess;
		}
	};
	
	/**
	 * Clears the keyboard highlight when the user touches the screen. It always returns false, so
	 * the touch still goes on to normal click and scroll handling.
	 */
	View.OnTouchListener ontouch = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			boolean bres = false;
			int i = v.getId();
			
			int com = event.getAction();
			switch (com) {
			case MotionEvent.ACTION_DOWN:
				int xpos = (int) event.getRawX();
				int ypos = (int) event.getRawY();
				
				int nFocusIndexTmp;
				
				if (nFocusIndex >= 0)
				{
					Rect r = new Rect();
					continuousPlayView.getGlobalVisibleRect(r);
					boolean b = r.contains(xpos, ypos);
					// A touch on the continuous row while another item is focused drops that
					// focus. The list is redrawn only if a group held it; otherwise the memory
					// row's background is reset.
					if (b && 0 != nFocusIndex)
					{
						itemAdapter.setFocusIndex(-1);
						if (nFocusIndex >= 2)
						{
							itemAdapter.notifyDataSetChanged();
						}
						else
						{
							memoryPlayView.setBackgroundResource(R.drawable.list_item_bg);
						}
						
						nFocusIndex = -1;
						
						break;
					}

					memoryPlayView.getGlobalVisibleRect(r);
					b = r.contains(xpos, ypos);
					if (b && 1 != nFocusIndex)
					{
						itemAdapter.setFocusIndex(-1);
						if (nFocusIndex >= 2)
						{
							itemAdapter.setFocusIndex(-1);
							itemAdapter.notifyDataSetChanged();
						}
						else
						{
							continuousPlayView.setBackgroundResource(R.drawable.list_item_bg);
						}
						
						nFocusIndex = -1;
						break;
					}
					
					
					// A touch elsewhere clears both header highlights and, if a group is focused,
					// that group's highlight.
					continuousPlayView.setBackgroundResource(R.drawable.list_item_bg);
					memoryPlayView.setBackgroundResource(R.drawable.list_item_bg);
					
					nFocusIndexTmp = itemAdapter.getFocusIndex();
					int nChildCount = settinExpandListView.getCount() - 1;
					if (nFocusIndexTmp >= 0 && nFocusIndexTmp < nChildCount) {
					    // The +1 steps over the header row, which is child 0 when the list is
					    // scrolled to the top. A group row is repainted only if the touch fell
					    // outside it.
					    View childView = settinExpandListView.getChildAt(nFocusIndexTmp +1);
					    if (childView != null)
					    {
						    Rect r1 = new Rect();
						    childView.getGlobalVisibleRect(r1);
						    b = r1.contains(xpos, ypos);
						    if (!b)
						    {
						    	childView.setBackgroundResource(R.drawable.list_item_bg);
						    }
							itemAdapter.setFocusIndex(-1);
					    }
					}
				}

				// Every ACTION_DOWN ends with keyboard focus cleared, whatever branch was taken
				// above.
				nFocusIndex = -1;
				
				break;
			}
			
			return bres;
		}
	};

	/**
	 * Expanding or collapsing a group runs the same group action, so each tap on a group header
	 * triggers it.
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListenerSetting = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            ExecuteGroupClick(groupPosition, true);
        }
    };
    

	private ExpandableListView.OnGroupCollapseListener onGroupCollapseListenerSetting = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
        	ExecuteGroupClick(groupPosition, false);
        }
    };
    
    /**
     * The current update checker. checkUpdate replaces it, and the dialog callbacks read its
     * results.
     */
    VerUpdater vu = null;

	
	/**
	 * Handles clicks on the header rows and the back button. For the two checkbox rows, setChecked
	 * also fires onCheckedChangeListener, so the same value is written twice.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_1:
				if (continuousChkbox.isChecked()) {
					continuousChkbox.setChecked(false);
					savaContinuousPlaySetting(false);
				} else {
					continuousChkbox.setChecked(true);
					savaContinuousPlaySetting(true);
				}

				break;
			case R.id.setting_2:
				if (memoryChkbox.isChecked()) {
					memoryChkbox.setChecked(false);
					savaMemoryPlaySetting(false);
				} else {
					memoryChkbox.setChecked(true);
					savaMemoryPlaySetting(true);
				}

				break;
			case R.id.setting_3:
				showDecodeMode();
				
				break;
			case R.id.setting_4:
				setScanningPath();
				
				break;
			
			case R.id.return_main:
				finish();
				break;
			}
		}
	};
	/**
	 * Saves the value when a checkbox is toggled directly, rather than through its row.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			if (view == continuousChkbox) {
				savaContinuousPlaySetting(isChecked);
			} else if(view == memoryChkbox){
				savaMemoryPlaySetting(isChecked);
			}
		}
	};
	
	
	/**
	 * Update-dialog state: bPausedActivity is true between onPause and onResume, bresult holds the
	 * last check result, bNotifyed is true once a result has arrived, and bDisplay is true once
	 * the dialog for it has been built.
	 */
	boolean bPausedActivity = false;
    boolean bresult = false;
    boolean bDisplay = false;
    boolean bNotifyed = false;
    AlertDialog alertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The header rows live in a separately inflated layout, but the path and decode labels are
		// looked up from the activity content in initSettingUI.
		setContentView(R.layout.layout_setting2);
		View view = findViewById(R.id.title_setting);
		((TextView) view.findViewById(R.id.title_title)).setText("系统设置");
		
		mBacktrack = (Button) view.findViewById(R.id.return_main);
		mBacktrack.setBackgroundResource(R.drawable.brack_last_bg);
		mBacktrack.setOnClickListener(onClickListener);
		titlt_hear2 =findViewById(R.id.setting_hear2);
		
		initSettingUI();
		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		String last_path = prefs.getString("auto_search_path", "/mnt");
		
		// Decode mode values 0, 1 and 2 each select a label. Any other value leaves the label as
		// the layout set it.
		int docodeMode = prefs.getInt("decode_mode", 0);
		if (docodeMode == 0)
		{
			setting_decode_txt.setText("当前模式： 智能模式");
		}
		else if (docodeMode == 1)
		{
			setting_decode_txt.setText("当前模式： 手机硬件解码");
		}
		else if (docodeMode == 2)
		{
			setting_decode_txt.setText("当前模式： 软件解码");
		}
		// A stored empty string shows "/mnt", the same as a missing key.
		if (last_path.length() > 0)
			setting_path_txt.setText("当前路径：  " + last_path);
		else
			setting_path_txt.setText("当前路径：  " + "/mnt");
		MyApplication.GetNewVerPrompt().SetSettingIsEnter(true);



    }
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key is consumed, so this screen shows no options menu.
		if (KeyEvent.KEYCODE_MENU == keyCode)
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Wires up the list, its header, the listeners and the checkbox states. onCreate calls it
	 * before it touches setting_decode_txt or setting_path_txt, because those fields are assigned
	 * here.
	 */
	private void initSettingUI() {
		settingContainer = (RelativeLayout)findViewById(R.id.setting_container_settingui);
		settinExpandListView = (ExpandableListView)findViewById(R.id.setting_expandableListView_settingui);
		
		//Initializes and sets a header view on the ExpandableListView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_setting_header, null);
        
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView after an adapter is set.
        settinExpandListView.addHeaderView(headerView);
        
        
        settinExpandListView.setOnGroupExpandListener(onGroupExpandListenerSetting);
        settinExpandListView.setOnGroupCollapseListener(onGroupCollapseListenerSetting);
        settinExpandListView.setGroupIndicator(null);

        
        itemAdapter = new settingadaptexpandlistview(this, null, settinExpandListView);

		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The adapter is given the screen width in pixels before it is attached to the list.
		itemAdapter.SetScreenWidht(dm.widthPixels);
			
		settinExpandListView.setAdapter(itemAdapter);
	
		
		continuousPlayView = headerView.findViewById(R.id.setting_1);
		continuousPlayView.setOnClickListener(onClickListener);
		
		memoryPlayView = headerView.findViewById(R.id.setting_2);
		memoryPlayView.setOnClickListener(onClickListener);
		
		
		settingPath = headerView.findViewById(R.id.setting_4);
		setting_path_txt = (TextView)findViewById(R.id.playerMovie_path2);
		settingPath.setOnClickListener(onClickListener);
		
		decodeMode = headerView.findViewById(R.id.setting_3);
		decodeMode.setOnClickListener(onClickListener);
		setting_decode_txt = (TextView)findViewById(R.id.setting_decode_txt);
		
		
		continuousChkbox = (CheckBox) headerView.findViewById(R.id.continued_play_chkbox);
		continuousChkbox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		memoryChkbox = (CheckBox) headerView.findViewById(R.id.memory_play_chkbox);
		memoryChkbox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		
		continuousPlayView.setOnTouchListener(ontouch);
		memoryPlayView.setOnTouchListener(ontouch);
		settinExpandListView.setOnTouchListener(ontouch);
		
		settinExpandListView.setOnKeyListener(onkey);

		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		// A missing key reads as 1, so both switches start on, and the write that follows stores
		// that default. When the value is 0, setChecked is not called and the checkbox keeps the
		// state its layout gives it.
		int isOPenContinuousPlayFunction =  prefs.getInt("continuous_playback_switch", 1);
		if (isOPenContinuousPlayFunction == 1) {
			continuousChkbox.setChecked(true);
			savaContinuousPlaySetting(true);
		} else {
			savaContinuousPlaySetting(false);
		}
		
		
		int isOPenMemoryFunction = prefs.getInt("memory_switch", 1);
		if (isOPenMemoryFunction == 1) {
			memoryChkbox.setChecked(true);
			savaMemoryPlaySetting(true);
		} else {
			savaMemoryPlaySetting(false);
		}
	}

	/**
	 * Each switch is stored as an int, 1 for on and 0 for off. commit writes it synchronously
	 * before returning.
	 */
	private void savaContinuousPlaySetting(boolean isOpen) {
		int isOPenContinuousPlayFunction = isOpen ? 1 : 0;
		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("continuous_playback_switch", isOPenContinuousPlayFunction);
		editor.commit();
	}
	
	private void savaMemoryPlaySetting(boolean isOpen) {

		int isOPenMemoryFunction = isOpen ? 1 : 0;
		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("memory_switch", isOPenMemoryFunction);
		editor.commit();
	}
	
	/**
	 * Used only for the checkbox in group 2, which is toggled from the D-pad center key.
	 */
	private void savaAutoupdateSetting(boolean isOpen) {

		int isOPenAutopdateFunction = isOpen ? 1 : 0;
		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("autoupdate_switch", isOPenAutopdateFunction);
		editor.commit();
	}

	
	/**
	 * Re-runs the refresh in onResume when called from outside the lifecycle.
	 */
	public void onRseumeing(){
		onResume();
	}

	@Override
	protected void onResume() {
		// The labels are read again here so that values stored while this screen was in the
		// background show when it returns.
		SharedPreferences prefs = getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		String last_path = prefs.getString("auto_search_path", "/mnt");
		
		int docodeMode = prefs.getInt("decode_mode", 0);
		if (docodeMode == 0)
		{
			setting_decode_txt.setText("当前模式： 智能模式");
		}
		else if (docodeMode == 1)
		{
			setting_decode_txt.setText("当前模式： 手机硬件解码");
		}
		else if (docodeMode == 2)
		{
			setting_decode_txt.setText("当前模式： 软件解码");
		}
		if (last_path.length() > 0)
			setting_path_txt.setText("当前路径：  " + last_path);
		else
			setting_path_txt.setText("当前路径：  " + "/mnt");
		bPausedActivity =false;
		// A check result that arrived while paused was recorded but not shown. It is replayed now,
		// once.
		if (!bDisplay && bNotifyed)
		{
			finishNotify(bresult);
		}
		super.onResume();
		TCAgent.onResume(this);
	}

    @Override
    protected void onPause() {
    	// finishNotify checks this flag and, while it is set, only records the result.
    	bPausedActivity =true;
        super.onPause();
        TCAgent.onPause(this);
    }
    
    /**
     * Group 0 opens feedback, group 1 checks for updates and group 3 opens the about page. Group 2
     * is handled by the key listener's checkbox branch, and any other position does nothing.
     */
    public  void  ExecuteGroupClick(int groupPosition, boolean bIsExpand)
    {
    	switch (groupPosition) {
		case 0:
			showFeedbackView();
			break;
		case 1:
			checkUpdate();
			break;
		case 3:
			showSoftwareInfo();
			break;

		default:
			break;
		}
    }
	
    
    public void checkUpdate()
    {
    	// With no network, only a toast appears and no checker is created.
    	if (!NetUtil.isNetConnected(this)) {
		  Toast.makeText(this, "网络不可用，请打开网络再更新！",
				  Toast.LENGTH_SHORT).show();
    	}else{
    		// Clearing the dialog flags first keeps a stale pending result from being replayed by
    		// onResume.
    		resetTip();
    		
    		// Any download the previous checker still has running is cancelled before the checker
    		// is replaced.
    		if(vu != null && vu.mDownTask != null) {
    			vu.mDownTask.CancelDown(this);
    			vu.mDownTask = null;
    		}
    		
    		vu = new VerUpdater(this, false);
    		// The new checker reports back through resetTip and finishNotify on this activity.
    		vu.setCallbackInterface(this);
    		
    		vu.execute();
    	}
    }
    
    public void showSoftwareInfo()
    {
    	try
    	{
			// A failure to start the about page is caught and printed, so the settings screen
			// stays open.
			Intent intent = new Intent(this, Aboutpage.class);
			startActivity(intent);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void setScanningPath()
    {
    	Intent intent = new Intent(this, ScanningPathActivity.class);
    	startActivity(intent);
    }
    
    public void showNovicesGuide()
    {
    	Intent intent = new Intent(this, GuideActivity.class);
    	startActivity(intent);
    }
    
    public void showDecodeMode()
    {
    	TextView textview = (TextView)findViewById(R.id.setting_decode_txt);
    	// The decode label is handed to the popup, which is shown over the settings container.
    	DecodeModeSettingWindow decodeWindow = new DecodeModeSettingWindow(this, textview);
    	decodeWindow.show(settingContainer);
    }
    
    public void showFeedbackView() {
		
		// Shows a toast, then opens the forum through TiebaSDK.
		Toast.makeText(getApplicationContext(), "请到悠播交流吧发帖，反馈您的建议", Toast.LENGTH_SHORT).show();
		TiebaSDK.openBar(this, "悠播交流");


	}
    
    @Override
    public void resetTip() {
    	bresult = false;
    	bDisplay = false;
    	bNotifyed = false;		
	}
    
    @Override
	public void finishNotify(boolean result)
	{
    	// The result is recorded before the pause check so onResume can replay it with the same
    	// value.
    	bresult = result;
    	bNotifyed = true;
    	if (bPausedActivity)
    	{
    		return;
    	}
    	
		// One dialog is created and reused until a button dismisses it and sets the field back to
		// null.
		if(alertDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			alertDialog = builder.create();	
			
		}
		
		// show() runs first so the dialog's window exists before its content is replaced by the
		// custom layout.
		alertDialog.show();
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_updatevertipwindow, null);
		
		alertDialog.getWindow().setContentView(contentView);
		alertDialog.setCanceledOnTouchOutside(false);
		
		TextView tiptextview = (TextView) contentView.findViewById(R.id.tip_updatever);
		View smallview = contentView.findViewById(R.id.small_updatever);
		View bigview = contentView.findViewById(R.id.big_updatever);
		
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// When the checker's nUpdateWary is 4, cancelling the dialog ends the whole
				// process.
				if( vu.nUpdateWary == 4 )
				{
					try {
						// 退出软件
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		// A positive result shows the small panel with OK and cancel buttons. A negative one shows
		// the big panel with a single OK.
		if( result == true )
		{
			// An empty or missing tip from the checker is replaced by a default prompt.
			if (vu.tip == null || vu.tip.length() <= 0) {
				vu.tip = new String("发现新的版本,是否开始下载更新?");
			}		
			tiptextview.setText(vu.tip);
			
			bigview.setVisibility(View.GONE);
			smallview.setVisibility(View.VISIBLE);
			
			View btok = contentView.findViewById(R.id.smallok_updatever);
			btok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog != null)
					{
						alertDialog.dismiss();
						alertDialog = null;
					}
					
					resetTip();
					// Without an SD card, the download is not started and the new-version flag
					// stays as it was.
					if(!SDCardUtil.isSDCardExist())
					{
						Toast.makeText(settingActivity.this, "SD卡不可用，请插好SD卡后再更新！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						vu.SetPreferenceIsHaveNewVer(false);

						// The download service gets every detail it needs from the checker through
						// extras, so the dialog can be closed before the service starts.
						Intent in = new Intent("com.um.DownService.MobileDownService");
						in.setClassName(settingActivity.this, "com.um.DownService.MobileDownService");
						
						in.putExtra("event", "版本升级");
						in.putExtra("newRbd", vu.newRbd);
						in.putExtra("newVer", vu.newVer);
						in.putExtra("nTotalSize",vu.nTotalSize);
						in.putExtra("nUpdateWary", vu.nUpdateWary);
						in.putExtra("downUrl", vu.downUrl);
				
						startService(in);
					}
				}
				
			});
			
			View btcancel = contentView.findViewById(R.id.smallcancel_updatever);
			btcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog != null)
					{
						alertDialog.dismiss();
						alertDialog = null;
					}		
					
					resetTip();
					// Declining follows the same rule as cancelling: when nUpdateWary is 4, the
					// process is ended.
					if( vu.nUpdateWary == 4 )
					{
						try {
							// 退出软件
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			});
				
			
		}
		else {
			// A negative result can mean the check failed or that no newer version exists.
			// hasException chooses which message to show.
			if (vu.hasException) {
				tiptextview
						.setText(R.string.check_upgrade_exception);
			} else {
				tiptextview.setText(R.string.no_upgrade);

			}
			bigview.setVisibility(View.VISIBLE);
			smallview.setVisibility(View.GONE);
			
			View button = contentView.findViewById(R.id.bigok_updatever);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog != null)
					{
						alertDialog.dismiss();
						alertDialog = null;
					}		
					
					resetTip();
				}

			});
		}
		
		// Marks the result as shown so onResume does not replay it. This point is not reached when
		// finishNotify returned early while paused.
		bDisplay = true;
	}



    /**
     * Starts this screen from any Context. No extras are needed.
     */
    public static void startToSettingActivity(Context context) {
    	Intent intent = new Intent(context, settingActivity.class);
        context.startActivity(intent);

    }
}
