package com.um.player.phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/** Tests run on the host with its card mounted, as on a device (Robolectric starts with it removed). */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	@Before
	public void mountTheCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostApplication.begin();
	}
}
