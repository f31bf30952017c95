/*
 * Checks that every int field of each nested R class except styleable, looked up in the app's
 * packaged resources, gives an entry name equal to the field name and a type name equal to the
 * nested class name. Ids that the resources cannot resolve are skipped.
 */
package com.um.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyResourceInTheApkHasTheIdThatRJavaNames() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			// The int fields of styleable are indexes into attribute arrays, not resource ids.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field f : type.getFields()) {
				if (f.getType() != int.class)
					continue;
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(type.getSimpleName() + " 0x" + Integer.toHexString(id), f.getName(), name);
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				found++;
			}
		}
		// Fails a run where every lookup threw, so the loop checked nothing.
		assertTrue("no resource of R.java was found in the APK", found > 0);
	}
}
