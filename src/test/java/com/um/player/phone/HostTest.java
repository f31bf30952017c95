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
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/**
 * Tests run on the host with its card mounted, as on a device (Robolectric starts with it
 * removed), and with /sdcard leading to that card, as a device's /sdcard link does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	private static final Path SDCARD = Paths.get("/sdcard");
	private boolean linked;

	@Before
	public void mountTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		linked = linkSdcard();
		HostApplication.begin();
	}

	@After
	public void unlinkTheCard() throws Exception {
		if (linked)
			Files.deleteIfExists(SDCARD);
	}

	/** Points /sdcard at the emulated card when this machine has no /sdcard; true when it did. */
	public static boolean linkSdcard() throws Exception {
		if (Files.isSymbolicLink(SDCARD) && !Files.exists(SDCARD))
			Files.delete(SDCARD); // left by a run that was stopped
		if (Files.exists(SDCARD, LinkOption.NOFOLLOW_LINKS))
			return false;
		Files.createSymbolicLink(SDCARD, new File(Environment.getExternalStorageDirectory().getPath()).toPath());
		return true;
	}
}
