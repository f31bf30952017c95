package com.um.yobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.yobo.db.FavoriteDao;
import com.um.yobo.model.PlayItem;
import com.um.yobo.player.DecoderMode;
import com.um.yobo.player.PlayerCore;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.subtitle.PlayerCallback;
import com.um.yobo.player.subtitle.SubtitleController;
import com.um.yobo.player.task.LoadTask;

import standin.VendorServer;

public class YoboPlayerTest extends HostTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PlayerCore core = PlayerCore.getInstance();
	@Rule
	public TemporaryFolder vendorFiles = new TemporaryFolder();
	private VendorServer server;

	/** Each player start checks for an update: the stand-in vendor answers (none). */
	@Before
	public void vendor() throws Exception {
		server = new VendorServer(vendorFiles.getRoot(), 0);
		server.useAsProxy();
	}

	@After
	public void closeVendor() throws Exception {
		server.close();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The player screen for the intent another screen started, with its surface made. */
	static ActivityController<VideoActivity> open(Intent intent) {
		assertNotNull(intent);
		ActivityController<VideoActivity> ctl = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ctl.get().findViewById(R.id.sv_video))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
		return ctl;
	}

	/** What the app started from a plain screen with launch (path) or launchFromHistory (item). */
	Intent launched(Object what) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if (what instanceof String)
			VideoActivity.launch(from, (String) what);
		else
			VideoActivity.launchFromHistory(from, (PlayItem) what);
		return delivered(shadowOf(from).getNextStartedActivity());
	}

	/** The intent as the system hands it to the new screen: through a parcel. */
	static Intent delivered(Intent sent) {
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent got = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		got.setExtrasClassLoader(VideoInfo.class.getClassLoader());
		return got;
	}

	/** A finger drag over the video from (x, y) by the steps given. */
	static void drag(View v, float x, float y, float... steps) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < steps.length; i += 2) {
			x += steps[i];
			y += steps[i + 1];
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (steps.length + 1), MotionEvent.ACTION_UP, x, y, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	File folder(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	static File srt(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	PlayItem history(String path) {
		PlayItem q = new PlayItem();
		q.path = path;
		return FavoriteDao.getInstance(app).find(q, true);
	}

	@Test
	public void playsFromTheFolderFallsBackToUmWithSubtitlesSeeksGesturesLockAndMovesOn() throws Exception {
		app.getSharedPreferences("umplayer", 0).edit().putBoolean("yb_control_tips", false).commit();
		File dir = folder("Movies");
		File a = Media.mp4(new File(dir, "a.mp4"), 10000, 640, 360);
		File b = Media.mp4(new File(dir, "b.mp4"), 8000, 640, 360);
		srt(new File(dir, "a.srt"), "1\r\n00:00:00,500 --> 00:00:02,500\r\n<i>Hello</i>\r\nWorld\r\n\r\n"
				+ "2\r\n00:00:04,000 --> 00:00:06,000\r\nSecond\r\n");
		load(dir);

		ActivityController<VideoActivity> ctl = open(launched(a.getPath()));
		VideoActivity act = ctl.get();
		assertTrue(act.isSmartDecode());
		idle(500);
		// the system player cannot open it here: the UM software decoder takes over
		assertEquals(DecoderMode.UM, DecoderMode.getCurMode());
		assertFalse(act.isSmartDecode() || act.isHardwareDecode());
		assertTrue(core.isReady());
		assertEquals("a.mp4", text(act, R.id.tv_video_name));
		idle(1000);
		assertEquals("Hello", text(act, R.id.tv_subtitle));
		assertEquals("World", text(act, R.id.tv_subtitle2));
		SeekBar bar = (SeekBar) act.findViewById(R.id.seekbar_play);
		assertEquals(10000, bar.getMax());
		assertEquals("00:00:10", text(act, R.id.tv_totaltime));
		assertEquals("00:00:01", text(act, R.id.tv_playtime));

		// pause and play
		act.findViewById(R.id.btn_play).performClick();
		long p = core.getPosition();
		idle(1000);
		assertEquals(p, core.getPosition());
		act.findViewById(R.id.btn_play).performClick();
		idle(500);
		assertEquals(p + 500, core.getPosition());

		// the bar let go at 45 %: the player goes there, the second cue shows on one line
		drag(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.45f, 5);
		assertEquals(4500, core.getPosition(), 50);
		idle(300);
		assertEquals("Second", text(act, R.id.tv_subtitle));
		assertEquals(View.GONE, act.findViewById(R.id.tv_subtitle2).getVisibility());

		// gestures on the video: up on the right half is brightness, on the left half volume
		View video = act.findViewById(R.id.sv_video);
		int w = act.getWindowManager().getDefaultDisplay().getWidth();
		drag(video, w * 0.75f, 300, 0, -20, 0, -100);
		assertTrue(act.getWindow().getAttributes().screenBrightness > 0);
		AudioManager audio = act.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		drag(video, w * 0.25f, 300, 0, -20, 0, -100);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
		// sideways: the screen's width is the whole video
		long before = core.getPosition();
		drag(video, 50, 200, 20, 0, w / 4f, 0);
		assertEquals(before + 2500, core.getPosition(), 50);

		// locked: the bars go and a drag does nothing; unlocked it seeks again
		act.findViewById(R.id.iv_unlock).performClick();
		assertFalse(act.findViewById(R.id.btn_play).isShown());
		before = core.getPosition();
		drag(video, 200, 200, -20, 0, -100, 0);
		assertEquals(before, core.getPosition());
		act.findViewById(R.id.iv_unlock).performClick();
		assertTrue(act.findViewById(R.id.btn_play).isShown());

		// next in the folder; a's place goes to the history
		long left = core.getPosition();
		act.findViewById(R.id.btn_next).performClick();
		idle(500);
		assertEquals("b.mp4", text(act, R.id.tv_video_name));
		assertEquals(8000, core.getDuration());
		assertEquals(left, history(a.getPath()).position, 500);
		// and back: a goes on where it was left
		act.findViewById(R.id.btn_previous).performClick();
		idle(100);
		assertEquals("a.mp4", text(act, R.id.tv_video_name));
		assertEquals(left, core.getPosition(), 600);

		// b plays to its end: no video follows, the player closes and b's place is 0
		act.findViewById(R.id.btn_next).performClick();
		idle(9000);
		assertTrue(act.isFinishing());
		assertEquals(0, history(b.getPath()).position);
		ctl.pause().stop().destroy();
	}

	@Test
	public void outsideViewShowsTipsThenPlaysAndItsMenuSettingsAndScreenshotWork() throws Exception {
		File dir = folder("Clips");
		File c = Media.mp4(new File(dir, "c.mp4"), 10000, 360, 640);
		srt(new File(dir, "c.srt"), "1\n00:00:00,000 --> 00:00:09,000\nSub\n");
		srt(new File(dir, "other.srt"), "1\n00:00:00,000 --> 00:00:09,000\nOther\n");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(c)).setClass(app, VideoActivity.class);
		ActivityController<VideoActivity> ctl = open(view);
		VideoActivity act = ctl.get();
		idle(800);
		assertTrue(core.isReady());
		assertEquals("c.mp4", text(act, R.id.tv_video_name));
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		// behind the tips the video waits; "got it" starts it and the tips are not shown again
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_know).getVisibility());
		long p = core.getPosition();
		idle(500);
		assertEquals(p, core.getPosition());
		act.findViewById(R.id.btn_know).performClick();
		idle(1000);
		assertTrue(core.getPosition() > p);
		assertEquals("Sub", text(act, R.id.tv_subtitle));
		assertFalse(new AppConfig(app).shouldShowControlTips());

		// subtitle settings: hidden, then the other file of the folder
		menu(act, R.id.tv_title_setting);
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) find(d.getWindow().getDecorView(), CheckBox.class)).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.tv_subtitle).getVisibility());
		((CheckBox) find(d.getWindow().getDecorView(), CheckBox.class)).performClick();
		ListView files = (ListView) find(d.getWindow().getDecorView(), ListView.class);
		assertEquals(2, files.getAdapter().getCount());
		files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
		idle(300);
		assertEquals("Other", text(act, R.id.tv_subtitle));

		// screen mode: full to fit, which keeps the video's shape
		menu(act, R.id.tv_display_sceen);
		View surface = act.findViewById(R.id.sv_video);
		assertEquals("适应屏幕", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getSharedPreferences("umplayer", 0).getInt("screen_mode", 0));
		assertEquals(surface.getLayoutParams().width * 640, surface.getLayoutParams().height * 360, 640);
		// rotate
		menu(act, R.id.tv_rotate_sceen);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());

		// video settings: hardware decoding for this video, from where it was
		idle(1000);
		long at = core.getPosition();
		menu(act, R.id.tv_setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.decode_sys).performClick();
		idle(300);
		assertEquals(DecoderMode.HA, DecoderMode.getCurMode());
		assertTrue(act.isHardwareDecode());
		assertTrue(core.isReady());
		assertEquals(at, core.getPosition(), 800);

		// screenshot: the frame shown, turned, saved and shared
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(c.getPath(), core.getPosition() * 1000, frame);
		act.findViewById(R.id.iv_screen_shot).performClick();
		idle(500);
		View share = act.findViewById(R.id.share_video_screen);
		assertEquals(View.VISIBLE, share.getVisibility());
		View pic = act.findViewById(R.id.iv_share_pic);
		assertTrue(pic.getLayoutParams().width > pic.getLayoutParams().height);
		act.findViewById(R.id.iv_rotate_left).performClick();
		assertTrue(pic.getLayoutParams().width < pic.getLayoutParams().height);
		File shots = new File(AppConstants.savePath);
		int had = shots.exists() ? shots.list().length : 0;
		p = core.getPosition();
		act.findViewById(R.id.tv_save).performClick();
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(String.format("截图已保存到 %s", AppConstants.savePath), ShadowToast.getTextOfLatestToast());
		assertEquals(had + 1, shots.list().length);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		idle(500);
		assertTrue(core.getPosition() > p); // playing again

		// another file opened while the player is up plays that file
		File e = Media.mp4(new File(dir, "e.mp4"), 10000, 640, 360);
		ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(e)).setClass(app, VideoActivity.class));
		idle(500);
		assertEquals("e.mp4", text(act, R.id.tv_video_name));

		back(act);
		ctl.pause().stop().destroy();

		// a content address that no provider resolves closes the player
		Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("content://nowhere/video/1")).setClass(app, VideoActivity.class);
		assertTrue(Robolectric.buildActivity(VideoActivity.class, unknown).create().get().isFinishing());
	}

	@Test
	public void resumesFromHistoryAndABrokenFileFallsBackThenMovesOnOrCloses() throws Exception {
		app.getSharedPreferences("umplayer", 0).edit().putBoolean("yb_control_tips", false).commit();
		File d = Media.mp4(new File(folder("Shows"), "d.mkv"), 10000, 640, 360);
		PlayItem item = new PlayItem();
		item.path = d.getPath();
		item.fileName = "d.mkv";
		item.position = 6000;
		item.duration = 10000;
		ActivityController<VideoActivity> ctl = open(launched(item));
		VideoActivity act = ctl.get();
		assertTrue(act.isHardwareDecode());
		idle(1000);
		assertEquals("d.mkv", text(act, R.id.tv_video_name));
		assertEquals(7000, core.getPosition(), 100);
		long left = core.getPosition();
		back(act);
		ctl.pause().stop().destroy();
		assertEquals(left, history(d.getPath()).position, 500);

		// the history's record wins over the item; a place at the end starts over
		PlayItem end = history(d.getPath());
		end.position = 10000;
		FavoriteDao.getInstance(app).save(end, true);
		ctl = open(launched(item));
		idle(200);
		assertEquals(200, core.getPosition(), 100);
		ctl.pause().stop().destroy();

		// a file no decoder reads: hardware, then the UM decoder, then the next video of the folder
		File dir = folder("Mixed");
		Media.mp4(new File(dir, "e.mkv"), 5000, 640, 360);
		Files.write(new File(dir, "c.mkv").toPath(), new byte[1000]);
		load(dir);
		ctl = open(launched(new File(dir, "c.mkv").getPath()));
		act = ctl.get();
		assertTrue(act.isHardwareDecode());
		idle(500);
		assertEquals("c.mkv播放出错：", ShadowToast.getTextOfLatestToast());
		assertEquals(DecoderMode.UM, DecoderMode.getCurMode());
		assertEquals("e.mkv", text(act, R.id.tv_video_name));
		assertTrue(core.isReady());
		assertEquals(5000, core.getDuration());
		ctl.pause().stop().destroy();
		assertEquals(DecoderMode.AUTO, DecoderMode.getCurMode());

		// alone in its folder it closes the player
		File bad = new File(folder("Bad"), "x.mkv");
		bad.getParentFile().mkdirs();
		Files.write(bad.toPath(), new byte[1000]);
		ctl = open(launched(bad.getPath()));
		idle(500);
		assertEquals("x.mkv播放出错：", ShadowToast.getTextOfLatestToast());
		assertTrue(ctl.get().isFinishing());
		ctl.pause().stop().destroy();
	}

	@Test
	public void subtitleLinesFollowTheirTimesAndVideoInfoSurvivesItsParcel() throws Exception {
		// out of order, tags, a second line, ",5" as half a second, in GBK
		File f = srt(folder("s.srt"), "");
		Files.write(f.toPath(), ("2\n00:00:05,5 --> 00:00:07,000\n晚些\n\n"
				+ "1\r\n00:00:01,000 --> 00:00:03,000\r\n{\\an8}<b>你好</b>\r\nsecond line\r\n").getBytes("GBK"));
		TextView first = new TextView(app), second = new TextView(app);
		final long[] at = { 0 };
		SubtitleController subtitles = new SubtitleController(first, second, new PlayerCallback() {
			public long getPlayPosition() {
				return at[0];
			}

			public boolean isPlayerReady() {
				return true;
			}
		});
		subtitles.load(f.getPath());
		subtitles.show();
		long[] times = { 999, 1000, 2999, 3000, 5499, 5500, 6999, 7000 };
		String[] lines = { "|", "你好|second line", "你好|second line", "|", "|", "晚些|", "晚些|", "|" };
		for (int i = 0; i < times.length; i++) {
			at[0] = times[i];
			subtitles.resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("at " + times[i], lines[i], first.getText() + "|" + second.getText());
		}

		// every field comes back from the parcel, in its place
		VideoInfo info = new VideoInfo(Media.mp4(folder("v/one.mp4"), 1000, 2, 2));
		info.setDuration(10000);
		info.setPosition(4000);
		info.setWebUrl("123");
		info.setVideoUrl("/sub.srt");
		info.setThumbnailPath("/thumb.png");
		info.setDownloadedBytes(640);
		info.setTotalBytes(360);
		info.setType(3);
		info.setTitle("title");
		info.setDescription("about");
		Parcel out = Parcel.obtain();
		info.writeToParcel(out, 0);
		out.setDataPosition(0);
		VideoInfo back = (VideoInfo) VideoInfo.CREATOR.createFromParcel(out);
		assertEquals(0, out.dataAvail());
		Parcel again = Parcel.obtain();
		back.writeToParcel(again, 0);
		assertTrue(java.util.Arrays.equals(out.marshall(), again.marshall()));
		assertEquals(info.getPath(), back.getPath());
		assertEquals("one.mp4", back.getFileName());
		assertEquals(folder("v").getPath(), back.getParentPath());
		assertEquals(10000, back.getDuration());
		assertEquals(4000, back.getPosition());
		assertEquals(640, back.getDownloadedBytes());
		assertEquals(360, back.getTotalBytes());
		assertEquals(3, back.getType());
		assertEquals("123|/sub.srt|/thumb.png|title|about", back.getWebUrl() + "|" + back.getVideoUrl() + "|"
				+ back.getThumbnailPath() + "|" + back.getTitle() + "|" + back.getDescription());
		out.recycle();
		again.recycle();
	}

	/** The folder's videos as its list loads them: into the store the player takes its neighbours from. */
	void load(File dir) throws Exception {
		new LoadTask(app).execute(dir.getPath()).get(10, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * The player's back button. On a device the platform's onBackPressed then calls the screen's
	 * finish() (the player is not its task's root); Robolectric's only marks it finished, so the
	 * finish() follows here.
	 */
	static void back(VideoActivity act) {
		act.findViewById(R.id.iv_back).performClick();
		assertTrue(act.isFinishing());
		act.finish();
	}

	/** Opens the player's menu and taps the entry. */
	static void menu(VideoActivity act, int id) {
		act.findViewById(R.id.iv_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}
}
