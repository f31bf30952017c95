package com.um.player.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.Media;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void playsTheFileShowsItsTimesPausesAndKeepsTheLastVideo() throws Exception {
		// .mkv goes to the decoder (UmPlayer), whose stand-in plays by the clock
		File f = Media.mp4(new File(Environment.getExternalStorageDirectory(), "movies/trip.mkv"), 65000, 320, 240);
		UMVideoActivity player = Robolectric.buildActivity(UMVideoActivity.class,
				new Intent().putExtra("video_path", f.getPath())).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		}
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertEquals("trip.mkv", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		assertTrue(((TextView) player.findViewById(R.id.view_totaltime)).getText().toString().endsWith("01:05"));
		assertTrue(player.isPlaying());
		assertTrue(player.getPlayingDuration() >= 2);

		player.findViewById(R.id.btn_play).performClick();
		assertFalse(player.isPlaying());
		long at = player.getPlayingDuration();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(at, player.getPlayingDuration());

		player.seekTo(30);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(30, player.getPlayingDuration());
		assertEquals(f.getPath(), RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0)
				.getString("last_video", ""));
	}
}
