/*
 * Runs UMVideoActivity under Robolectric on media files made by Media, and checks playback,
 * timing, resume, gestures, window mode and how PlayerController picks a player engine. start sets
 * the activity up with the file path in the "video_path" extra and then hands its SurfaceView
 * callbacks a 1280x720 surface by hand; play and name build on it. Playback time moves only while
 * a test idles the main looper, so each read of getPlayingDuration follows an idle of a known
 * length. The tests share the "umplayer" preferences and the static DecoderMode and FloatingView,
 * which they set and read directly.
 */
package com.um.player.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.player.phone.data.UMVideo;

public class PlayerTest extends HostTest {

	static UMVideoActivity play(File f) {
		return start(f).get();
	}

	/**
	 * Returns the controller rather than the activity so a caller can drive the lifecycle later,
	 * as in pause().stop().destroy() or newIntent.
	 */
	static ActivityController<UMVideoActivity> start(File f) {
		ActivityController<UMVideoActivity> ctl = Robolectric.buildActivity(UMVideoActivity.class,
				new Intent().putExtra("video_path", f.getPath())).setup();
		UMVideoActivity player = ctl.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		// Robolectric's fake surface holder only records callbacks, so surfaceCreated and
		// surfaceChanged are called here by hand; without them the activity never gets a surface
		// to play on.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		}
		return ctl;
	}

	static String name(UMVideoActivity player) {
		return ((TextView) player.findViewById(R.id.video_name)).getText().toString();
	}

	@Test
	public void playsTheFileShowsItsTimesPausesAndKeepsTheLastVideo() throws Exception {
		// .mkv goes to the decoder (UmPlayer), whose stand-in plays by the clock
		File f = Media.mp4(new File(Environment.getExternalStorageDirectory(), "movies/trip.mkv"), 65000, 320, 240);
		// The brightness preference is written before the activity starts so that the screen setup
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0).edit().putFloat("screen_bright", 10).commit();
		UMVideoActivity player = play(f);
		// After 3 s of looper time the 65000 ms file is about 3 s in, which the check of at least
		// 2 below allows for.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertEquals("trip.mkv", name(player));
		// 65000 ms is 65 s, which is 1 minute 5 seconds, so the total time label ends in "01:05".
		assertTrue(((TextView) player.findViewById(R.id.view_totaltime)).getText().toString().endsWith("01:05"));
		assertTrue(player.isPlaying());
		assertTrue(player.getPlayingDuration() >= 2);

		// Pressing play while playing pauses; the two-second idle below then proves the position
		// is frozen.
		player.findViewById(R.id.btn_play).performClick();
		assertFalse(player.isPlaying());
		long at = player.getPlayingDuration();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(at, player.getPlayingDuration());

		// seekTo takes seconds, as getPlayingDuration reports 30 after seeking to 30.
		player.seekTo(30);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(30, player.getPlayingDuration());
		// The path of the file last played is kept under "last_video".
		assertEquals(f.getPath(), RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0)
				.getString("last_video", ""));

		// power saving on and off again from the lowest brightness, then on once more
		for (int i = 0; i < 3; i++)
			player.findViewById(R.id.power_saving_mode).performClick();
		assertEquals(player.getString(R.string.opensavepower_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playsTheNextFileOfTheFolderAndResumesWhereItStopped() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File first = Media.mp4(new File(sd, "show/1.mkv"), 2000, 320, 240);
		File second = Media.mp4(new File(sd, "show/2.mkv"), 60000, 320, 240);
		Media.main();
		ActivityController<UMVideoActivity> player = start(first);
		// 1.mkv is 2000 ms long, so 3 s of looper time is past its end and playback moves on to
		// the next file of its folder.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("2.mkv", name(player.get()));
		// Playing 2.mkv for 10 s and then destroying the activity leaves a resume point of about
		// 10 s for it.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		player.pause().stop().destroy();

		UMVideoActivity again = play(second);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(again.getPlayingDuration() >= 10);

		// With both switches at 0 a file starts from 0 and playback does not go on to the next
		// file.
		RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0).edit()
				.putInt("memory_switch", 0).putInt("continuous_playback_switch", 0).commit();
		UMVideoActivity fresh = play(first);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, fresh.getPlayingDuration());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// 1.mkv ends after 2 s and, with no next file to play, the activity finishes.
		assertTrue(fresh.isFinishing());
	}

	/**
	 * Takes x,y pairs: the first pair is a down, the last an up and the rest moves, 20 ms apart. A
	 * single pair sends only a down.
	 */
	static void drag(UMVideoActivity player, float... xy) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			player.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
		}
	}

	@Test
	public void horizontalDragSeeksAndRightEdgeSwipeRaisesTheVolume() throws Exception {
		File f = Media.mp4(new File(Environment.getExternalStorageDirectory(), "long.mkv"), 3600000, 320, 240);
		UMVideoActivity player = play(f);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		long before = player.getPlayingDuration();
		int w = player.getResources().getDisplayMetrics().widthPixels;
		drag(player, w / 4, 100, w / 4 + 60, 100, w / 4 + 120, 100, w / 4 + 180, 100, w / 4 + 180, 100);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The expected shift is 300*60/400 = 45 s, what 60 px give at 300 s per 400 px, within 1 s
		// either way.
		assertEquals(before + 300 * 60 / 400, player.getPlayingDuration(), 1); // 400 px make 300 s

		AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// Moving up 50 px at the right edge, 5 px in, lifts the music volume from 3 to 4.
		drag(player, w - 5, 200, w - 5, 200, w - 5, 150, w - 5, 150);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void windowModeFloatsTheVideoAndItsReturnButtonBringsItBack() throws Exception {
		File f = Media.mp4(new File(Environment.getExternalStorageDirectory(), "w.mkv"), 60000, 320, 240);
		ActivityController<UMVideoActivity> ctl = start(f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Entering window mode fills the static FloatingView while the video keeps playing.
		ctl.get().findViewById(R.id.enternfloatingview_vedioplay).performClick();
		assertTrue(UMVideoActivity.FloatingView != null);
		assertTrue(ctl.get().isPlaying());

		UMVideoActivity.FloatingView.findViewById(R.id.btn_returnmain_floating).performClick();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UMVideoActivity.class.getName(), back.getComponent().getClassName());
		// Delivering the return intent to the same activity removes the floating view and keeps
		// the current file.
		ctl.newIntent(back);
		assertEquals(null, UMVideoActivity.FloatingView);
		assertEquals("w.mkv", name(ctl.get()));
	}

	@Test
	public void controllerPicksTheEngineByDecodeModeAndFile() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File mp4 = Media.mp4(new File(sd, "a.mp4"), 1000, 2, 2);
		// own.mp4 keeps an .mp4 extension but holds only the bytes written below, so AUTO mode
		// treats it unlike a.mp4, for its content rather than its name.
		File own = new File(sd, "own.mp4");
		java.nio.file.Files.write(own.toPath(), "0000ftypumv 0000".getBytes());
		PlayerController c = PlayerController.getDefault();
		DecoderMode.forceSetCurMode(DecoderMode.AUTO);
		assertTrue(c.isSdkPlayer(new UMVideo(mp4)));
		// b.3GP is never created, so here the choice follows the extension alone, in upper case.
		assertTrue(c.isSdkPlayer(new UMVideo(new File(sd, "b.3GP"))));
		assertFalse(c.isSdkPlayer(new UMVideo(own)));
		assertTrue(c.isHardwarePlayer(new UMVideo(own)));
		assertTrue(c.isHardwarePlayer(new UMVideo(new File(sd, "c.mkv"))));
		// UM mode picks neither the SDK nor the hardware player, even for a plain mp4; HA mode
		// picks hardware.
		DecoderMode.forceSetCurMode(DecoderMode.UM);
		assertFalse(c.isSdkPlayer(new UMVideo(mp4)));
		assertFalse(c.isHardwarePlayer(new UMVideo(mp4)));
		DecoderMode.forceSetCurMode(DecoderMode.HA);
		assertTrue(c.isHardwarePlayer(new UMVideo(mp4)));
		// DecoderMode is static, so it is set back to AUTO to keep it from carrying into other
		// tests.
		DecoderMode.forceSetCurMode(DecoderMode.AUTO);
	}
}
