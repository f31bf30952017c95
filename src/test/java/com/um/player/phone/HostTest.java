/*
 * Before each test it mounts the card, links /sdcard to it, gives the card this machine's disk
 * figures, reports Wi-Fi as connected and starts HostApplication's task pool. After each test it
 * drains that pool and removes the link, but only if this test made it.
 */
package com.um.player.phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Tests run on the host with its card mounted, as on a device (Robolectric starts with it
 * removed), and with /sdcard leading to that card, as a device's /sdcard link does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	private static final Path SDCARD = Paths.get("/sdcard");
	/**
	 * True only when this test created the link, so a /sdcard the machine already had is never
	 * deleted.
	 */
	private boolean linked;

	@Before
	public void mountTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		linked = linkSdcard();
		File card = Environment.getExternalStorageDirectory(); // its free space is this machine's
		// Sizes are counted in 4096-byte blocks and cast to int; 100 GB of free space gives about
		// 24.4 million blocks.
		ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / 4096), (int) (card.getFreeSpace() / 4096),
				(int) (card.getUsableSpace() / 4096));
		wifi();
		HostApplication.begin();
	}

	/** The device is on this machine's network, through Wi-Fi. */
	public static void wifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void unlinkTheCard() throws Exception {
		HostApplication.end();
		if (linked)
			Files.deleteIfExists(SDCARD);
	}

	/** Points /sdcard at the emulated card when this machine has no /sdcard; true when it did. */
	public static boolean linkSdcard() throws Exception {
		// A dangling link fails exists(), which follows links, but the NOFOLLOW_LINKS check below
		// would still see it and skip making a new link.
		if (Files.isSymbolicLink(SDCARD) && !Files.exists(SDCARD))
			Files.delete(SDCARD); // left by a run that was stopped
		if (Files.exists(SDCARD, LinkOption.NOFOLLOW_LINKS))
			return false;
		Files.createSymbolicLink(SDCARD, new File(Environment.getExternalStorageDirectory().getPath()).toPath());
		return true;
	}
}
