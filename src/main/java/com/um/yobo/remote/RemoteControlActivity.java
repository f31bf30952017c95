/*
 * Turns this screen into a remote control for a UPnP/DLNA renderer: a touch pad, buttons, and
 * device-list callbacks. A press on the pad is mapped to one of four triangular regions to change
 * volume or seek position. Playback, volume, seek and info requests are each started on their own
 * worker thread, which gets this activity, so the UI thread does not block on the network.
 * onCreate takes the current device from DeviceManager, binds it to the shared
 * AvTransportController, registers the receiver and device listener, then calls initViews and
 * startPolling; onDestroy undoes the registrations.
 */
package com.um.yobo.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.yobo.YoboApp;
import com.um.yobo.dialog.ConfirmDialog;
import com.um.yobo.dialog.DeviceCallback;
import com.um.yobo.dialog.DeviceListDialog;
import com.um.yobo.dlna.control.AvTransportController;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.dlna.device.PlaybackListener;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.ToastUtils;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.FileLogger;

/**
 * Acts as its own click, touch, device-dialog and playback listener, so all events land on the
 * fields below, which several methods read and write.
 */
public class RemoteControlActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		DeviceCallback, PlaybackListener {

	/**
	 * Working volume during one press; onTouchDown resets it to savedVolume, and each adjustVolume
	 * step builds on it.
	 */
	private int volume;

	/**
	 * Seconds added to position during one press; reset at each touch down so a new press starts
	 * from the last known position.
	 */
	private int seekOffset;

	private float seekFraction;
	private float volumeFraction;
	/**
	 * Baseline volume that each new press starts from.
	 */
	int savedVolume;

	private ImageView addVoiceIcon;
	private ImageView reduceVoiceIcon;
	private ImageView addPositionIcon;
	private ImageView reducePositionIcon;

	private RelativeLayout rootLayout;
	private RelativeLayout layoutTouchPad;

	Device device;
	private SystemDialogReceiver dialogReceiver;

	AvTransportController controller;

	/**
	 * Playback position and duration in seconds, the units parseTime and formatTime use;
	 * maxPosition of zero or less means the duration is unknown.
	 */
	int position;
	int maxPosition;
	int maxVolume;
	String nameText;
	String pathText;

	private int seekStep = 30;

	boolean playing = true;

	private View overlayView = null;
	private LayoutInflater inflater;

	private static final int HIDE_DELAY = 200;
	/**
	 * Counts scheduleHide calls within one press, so each step grows by 0.1 (0.1, 0.2, ...) until
	 * capped at 1; onTouchUp sets it back to zero.
	 */
	private int touchTicks;
	private Runnable hideTask = new HideOverlayTask(this);

	private static final int NONE = 0;
	private static final int RAISE_VOLUME = 1;
	private static final int REDUCE_VOLUME = 2;
	private static final int REDUCE_POSITION = 3;
	private static final int RAISE_POSITION = 4;
	/**
	 * Region chosen at touch down; NONE after release, which makes scheduleHide apply no change.
	 */
	private int touchDirection;

	Handler handler = new Handler();
	private TextView deviceText;
	private TextView tipText;

	private void initViews() {
		layoutTouchPad = (RelativeLayout) findViewById(R.id.layout_touch_pad);
		layoutTouchPad.setOnTouchListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_play).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_device).setOnClickListener(this);

		deviceText = (TextView) findViewById(R.id.tv_device);
		if (device != null) {
			deviceText.setText(device.getFriendlyName());
		}

		tipText = (TextView) findViewById(R.id.tv_tip);
		tipText.setVisibility(View.GONE);
		addVoiceIcon = (ImageView) findViewById(R.id.iv_add_voice);
		reduceVoiceIcon = (ImageView) findViewById(R.id.iv_reduce_voice);
		addPositionIcon = (ImageView) findViewById(R.id.iv_add_pos);
		reducePositionIcon = (ImageView) findViewById(R.id.iv_reduce_pos);

		addVoiceIcon.setVisibility(View.INVISIBLE);
		reduceVoiceIcon.setVisibility(View.INVISIBLE);
		addPositionIcon.setVisibility(View.INVISIBLE);
		reducePositionIcon.setVisibility(View.INVISIBLE);

		// Both loaders start a thread only when a device is already known.
		loadDeviceInfo();
		loadVolumeInfo();

		inflater = LayoutInflater.from(this);
		rootLayout = (RelativeLayout) findViewById(R.id.layout_remote_root);

		// Runs last, after the device and views are set up, so a path passed at launch can be sent
		// to the device at once.
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("video_name");
			String path = intent.getStringExtra("video_path");

			// An empty or missing path skips the call, and setUri also does nothing without a
			// device.
			if (!TextUtils.isEmpty(path)) {
				setUri(path, title);

			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() != R.id.layout_touch_pad) {
			return false;
		}

		// Masking drops the pointer-index bits, so multi-touch variants still match the plain
		// action codes.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		}
		// Returning true consumes the stream, which is what lets the pad receive the later
		// ACTION_UP that stops the repeat.
		return true;
	}

	private void onTouchDown(MotionEvent event) {
		seekFraction = 0;
		volume = savedVolume;
		volumeFraction = 0;
		seekOffset = 0;
		int width = layoutTouchPad.getWidth();

		float x = event.getX();
		float y = event.getY();

		// in the first region, raise volume
		if ((x - y > 0) && (x + y < width)) {
			addVoiceIcon.setVisibility(View.VISIBLE);
			touchDirection = RAISE_VOLUME;
			scheduleHide();
		} else if ((x - y < 0) && (x + y > width)) {
			reduceVoiceIcon.setVisibility(View.VISIBLE);
			touchDirection = REDUCE_VOLUME;
			scheduleHide();
		} else if ((x - y < 0) && (x + y < width)) {
			reducePositionIcon.setVisibility(View.VISIBLE);
			touchDirection = REDUCE_POSITION;
			scheduleHide();
		} else if ((x - y > 0) && (x + y > width)) {
			addPositionIcon.setVisibility(View.VISIBLE);
			touchDirection = RAISE_POSITION;
			scheduleHide();
		}
	}

	/**
	 * Applies one step of the current gesture, then posts hideTask after HIDE_DELAY milliseconds;
	 * onTouchUp removes that pending task.
	 */
	final void scheduleHide() {
		touchTicks++;
		if (touchDirection == RAISE_VOLUME) {
			// The fraction is reset to 0 after use, so only touchTicks carries growth from one
			// step to the next.
			volumeFraction = (float) (touchTicks * 0.1);
			if (volumeFraction > 1) {
				volumeFraction = 1;
			}
			adjustVolume(volumeFraction);
			volumeFraction = 0;
		} else if (touchDirection == REDUCE_VOLUME) {
			volumeFraction = (float) (touchTicks * -0.1);
			if (volumeFraction < -1) {
				volumeFraction = -1;
			}
			adjustVolume(volumeFraction);
			volumeFraction = 0;
		} else if (touchDirection == REDUCE_POSITION) {
			seekFraction = (float) (touchTicks * -0.1);
			if (seekFraction < -1) {
				seekFraction = -1;
			}
			seekBy(seekFraction);
			seekFraction = 0;
		} else if (touchDirection == RAISE_POSITION) {
			seekFraction = (float) (touchTicks * 0.1);
			if (seekFraction > 1) {
				seekFraction = 1;
			}
			seekBy(seekFraction);
			seekFraction = 0;
		}

		handler.postDelayed(hideTask, HIDE_DELAY);
	}

	private void onTouchUp(MotionEvent event) {
		// Clears the gesture state and hides every indicator, whichever region was pressed.
		touchDirection = NONE;
		touchTicks = 0;
		tipText.setVisibility(View.INVISIBLE);

		addVoiceIcon.setVisibility(View.INVISIBLE);
		reduceVoiceIcon.setVisibility(View.INVISIBLE);
		reducePositionIcon.setVisibility(View.INVISIBLE);
		addPositionIcon.setVisibility(View.INVISIBLE);
		handler.removeCallbacks(hideTask);
	}

	private synchronized void seekBy(float seekFrac) {
		TCAgent.onEvent(this, "遥控器内手势调节进度");
		if (device == null) {
			ToastUtils.show(R.string.yb_remote_no_connect);
		} else {
			int pos;
			// With no known duration, each step moves a fixed 10 seconds in the gesture's
			// direction.
			if (maxPosition <= 0) {
				if (seekFrac > 0) {
					seekOffset += 10;
				} else {
					seekOffset -= 10;
				}
			} else {
				// Half of the duration times the fraction; the compound assignment truncates to
				// int. Example: maxPosition 600, first step 0.1 adds 30, second step 0.2 adds 60,
				// for 90 in total.
				seekOffset += maxPosition * seekFrac / 2;
			}
			tipText.setVisibility(View.VISIBLE);
			pos = position + seekOffset;
			// Clamped to zero and, only when the duration is known, to maxPosition.
			if (pos < 0) {
				pos = 0;
			} else if (pos > maxPosition) {
				if (maxPosition > 0) {
					pos = maxPosition;
				}
			}
			String seekText = (String) getResources().getText(R.string.yb_remote_progress);
			tipText.setText(seekText + formatTime(Math.abs(pos)));
			new SeekThread(this, pos).start();
		}
	}

	private synchronized void adjustVolume(float volumeFrac) {
		TCAgent.onEvent(this, "遥控器内手势调节音量");
		if (device == null) {
			ToastUtils.show(R.string.yb_remote_no_connect);
		} else {
			String volumeText = (String) getResources().getText(R.string.yb_remote_volume);
			// The label shows the volume from before this step is added.
			tipText.setText(volumeText + volume);
			tipText.setVisibility(View.VISIBLE);
			// Example: maxVolume 100, first step 0.1 adds 10, second 0.2 adds 20; the result is
			// clamped to 0..maxVolume.
			volume += (int) (maxVolume * volumeFrac);
			if (volume < 0) {
				volume = 0;
			} else if (volume > maxVolume) {
				volume = maxVolume;
			}
			new SetVolumeThread(this, volume).start();
		}
	}

	/**
	 * Formats seconds as HH:MM:SS. Zero or less gives all zeros, under an hour gives "00:MM:SS",
	 * and more than 99 hours is capped at "99:59:59". Example: 3725 gives 01:02:05.
	 */
	public static String formatTime(int seconds) {
		String formatTime = null;
		if (seconds <= 0) {
			formatTime = "00:00:00";
		} else if (seconds / 60 < 60) {
			formatTime = "00:" + twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
		} else if (seconds / 60 / 60 > 99) {
			formatTime = "99:59:59";
		} else {
			formatTime = twoDigits(seconds / 60 / 60) + ":" + twoDigits((seconds / 60) % 60) + ":"
					+ twoDigits(seconds - (seconds / 60 / 60) * 60 * 60 - (seconds / 60 % 60) * 60);
		}
		return formatTime;
	}

	/**
	 * Pads 0 to 9 with a leading zero, prints 10 to 60 as they are, and returns "00" for any other
	 * value.
	 */
	public static String twoDigits(int n) {
		return (n >= 0 && n < 10) ? ("0" + Integer.toString(n))
				: ((n >= 10 && n <= 60) ? ("" + n) : "00");
	}

	public static void start(Context context, String path, String name) {
		Intent intent = new Intent(context, RemoteControlActivity.class);
		intent.putExtra("video_name", name);
		intent.putExtra("video_path", path);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity, such as a service.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private synchronized void loadDeviceInfo() {
		if (device != null) {
			new DeviceInfoThread(this).start();
		}
	}

	private synchronized void loadVolumeInfo() {
		if (device != null) {
			new VolumeInfoThread(this).start();
		}
	}

	/**
	 * 处理支持DLNA功能的设备丢失
	 */
	final void onDeviceLost() {
		// The controller is cleared as well, so later requests through it have no renderer.
		device = null;
		controller.setDevice((Device) null);
		deviceText.setText(null);

		((TextView) findViewById(R.id.tv_video_title)).setText(getString(R.string.yb_remote_no_connect));

		ToastUtils.show(getString(R.string.yb_remote_no_connect));
	}

	/**
	 * Accepts "H:MM:SS" or "MM:SS" and returns seconds, e.g. "01:02:05" gives 3725. Empty input or
	 * another part count gives 0. If a part fails to parse, the sum stops and keeps only what was
	 * added before it.
	 */
	private int parseTime(String timeStr) {
		int nTime = 0;
		if (!TextUtils.isEmpty(timeStr)) {
			String[] time = timeStr.split(":");

			try {
				if (time.length == 3) {
					nTime = Integer.parseInt(time[0]) * 60 * 60;
					nTime = nTime + Integer.parseInt(time[1]) * 60;
					nTime = nTime + Integer.parseInt(time[2]);
				} else if (time.length == 2) {
					nTime = Integer.parseInt(time[0]) * 60;
					nTime = nTime + Integer.parseInt(time[1]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return nTime;
	}

	private synchronized void refreshDevice(final Device dev) {
		new RefreshThread(this).start();
	}

	private synchronized void setUri(String vid, String title) {
		if (device != null) {
			new SetUriThread(this, vid, title).start();
		}
	}

	/**
	 * Logs the path before the device check, so attempts made with no device are still recorded.
	 */
	final synchronized void play(String path, String title) {
		FileLogger.log("ControlActivity play start path = " + path);
		if (device == null) {
			ToastUtils.show(R.string.yb_remote_no_connect);
		} else {
			new PlayThread(this, path, title).start();
		}
	}

	private synchronized void togglePlay() {
		if (device == null) {
			ToastUtils.show(R.string.yb_remote_no_connect);
		} else {
			new TogglePlayThread(this).start();
		}
	}

	private synchronized void resumePlayback() {
		if (device == null) {
			ToastUtils.show(R.string.yb_remote_no_connect);
		} else {
			new ResumeThread(this).start();
		}
	}

	final synchronized void stop() {
		if (device != null) {
			new StopPlaybackThread(this).start();
		}
	}

	/**
	 * With no device there is nothing to stop remotely, so the screen simply closes.
	 */
	private synchronized void closePlayback() {
		if (device == null) {
			finish();
		} else {
			new ClosePlaybackThread(this).start();
		}
	}

	private void exitOrBack() {
		if (device != null) {
			// The first back press while the guide flag is set clears the flag and shows the
			// confirm dialog. Later presses show the floating window and close this screen.
			if (Build.VERSION.SDK_INT >= 9
					&& DeviceUtil.canShowFloatWindow()) {
				if (YoboApp.getInstance().getConfig().isFloatGuideEnabled()) {
					YoboApp.getInstance().getConfig().setFloatGuideEnabled(false);
					new ConfirmDialog(this, new ConfirmListener(this))
							.show();
				} else {
					FloatService.show(YoboApp.getInstance().getApplicationContext());

					finish();
				}
			}

			else {

				FloatService.show(YoboApp.getInstance().getApplicationContext());

				finish();
			}
		} else {
			finish();
		}
	}

	final synchronized void startPolling() {
		if ((device != null) && (controller != null)) {
			new StatusPollThread(this).start();
		} else {
			// Without a device or controller, no polling happens; the play button goes back to its
			// default drawable and the title comes from the controller's last video name.
			findViewById(R.id.btn_play)
					.setBackgroundResource(R.drawable.yb_selector_remote_play);
			playing = true;
			updateTitle(null, this.controller.getLastVideoName());
		}
	}

	/**
	 * Returns -1 when the position can't be used: the reply is empty or "NOT_IMPLEMENTED", or it
	 * parses to zero or less, or it is beyond a known duration. Returns 0 when there is no device
	 * or controller.
	 */
	final int getCurrentPosition() {

		int pos = -1;
		if ((device != null) && (controller != null)) {

			String time = controller.getPositionTime();

			if (TextUtils.isEmpty(time)
					|| "NOT_IMPLEMENTED".equals(time)) {
				return -1;
			}

			pos = parseTime(time);

			if ((pos <= 0) || ((pos > maxPosition) && (maxPosition > 0))) {
				return -1;
			}
		} else {
			pos = 0;
		}
		return pos;
	}

	/**
	 * PAUSED_PLAYBACK counts as stopped here and also as playing in isPlayingState.
	 */
	static boolean isStoppedState(String state) {
		return state.equals("STOPPED") || state.equals("PAUSED_PLAYBACK");
	}

	static boolean isPlayingState(String state) {
		return state.equals("PLAYING") || state.equals("TRANSITIONING") || state.equals("PAUSED_PLAYBACK");
	}

	/**
	 * An empty name shows the loading text. TRANSITIONING adds the buffering prefix, and the
	 * listed active states add the playing prefix. Any other state, or no state, shows the bare
	 * name.
	 */
	public void updateTitle(String state, String lastVideoName) {
		TextView title = (TextView) findViewById(R.id.tv_video_title);
		if (!TextUtils.isEmpty(lastVideoName)) {
			if (!TextUtils.isEmpty(state)) {
				if (state.equals("TRANSITIONING")) {
					title.setText(getString(R.string.yb_remote_buffering) + lastVideoName);
				} else if (state.equals("NO_MEDIA_PRESENT")) {
					title.setText(getString(R.string.yb_remote_playing) + lastVideoName);
				} else if (state.equals("PLAYING") || state.equals("STOPPED")
						|| state.equals("PAUSED_PLAYBACK")) {
					title.setText(getString(R.string.yb_remote_playing) + lastVideoName);
				} else {
					title.setText(lastVideoName);
				}
			} else {
				title.setText(lastVideoName);
			}

		} else {
			title.setText(getString(R.string.yb_remote_loading));
		}
	}

	@Override
	public void onDevicesChanged(Device dev) {
		// Reads the current device again instead of using the argument, so this screen always
		// follows DeviceManager's choice.
		device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			onDeviceLost();
		}
	}

	@Override
	public void onSearchFinished() {
	}

	@Override
	public void onDeviceSelected(Device dev) {
		if (dev == null) {
			return;
		}
		// Devices are compared by friendly name, so picking the one already in use does not rebind
		// or save it again.
		if (device == null || !dev.isDevice(device.getFriendlyName())) {
			device = dev;
			controller.setDevice(device);

			YoboApp.getInstance().saveDevice(dev);

			deviceText.setText(device.getFriendlyName());
			TCAgent.onEvent(this, "遥控器内重新选择投影设备（成功切换）");
			refreshDevice(dev);
		}
	}

	@Override
	public void onBackPressed() {
		exitOrBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exitOrBack();
			break;
		case R.id.btn_play:
			// playing true sends the resume request; otherwise the toggle request is sent.
			if (playing) {
				resumePlayback();
			} else {
				togglePlay();
			}
			break;
		case R.id.btn_close:
			closePlayback();
			TCAgent.onEvent(this, "点击遥控器内的关闭播放");
			break;
		case R.id.btn_device:
			DeviceListDialog dlgDeviceList = new DeviceListDialog(this, this);
			// The dismiss listener gets this activity, so it can act on the screen once the device
			// list closes.
			dlgDeviceList.setOnDismissListener(new DeviceDialogDismissListener(
					this));
			dlgDeviceList.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yb_activity_remotecontrol);
		device = DeviceManager.getInstance().getCurrentDevice();

		controller = YoboApp.getInstance().getController();
		// Binds the shared controller before any worker thread can use it.
		controller.setDevice(device);

		dialogReceiver = new SystemDialogReceiver(this);
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, which the system sends for actions
		// such as the home key.
		registerReceiver(dialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		updateTitle(null, null);
		DeviceManager.getInstance().addListener(this);
		initViews();
		startPolling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listener and receiver are released here so the manager and the system no longer reach a
		// destroyed activity.
		DeviceManager.getInstance().removeListener(this);
		if (dialogReceiver != null) {
			unregisterReceiver(dialogReceiver);
			dialogReceiver = null;
		}
		if (handler != null) {
			// Passing null removes every pending callback and message, including any hideTask
			// still queued.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The floating window is hidden while this screen is in the foreground, since exitOrBack
		// shows it when leaving.
		FloatService.hide(YoboApp.getInstance().getApplicationContext());
	}
}
