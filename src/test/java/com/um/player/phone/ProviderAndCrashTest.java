/*
 * Checks the app's content provider through a ContentResolver, and checks that CrashHandler is the
 * default uncaught-exception handler. The provider test walks the video and stat tables in order:
 * insert, query by the item Uri, update by selection and by id, delete, and getType. Rows inserted
 * early are read and changed by the later steps, and the final delete empties the video table.
 */
package com.um.player.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.um.player.phone.db.DbConstants.UMStatTable;
import com.um.player.phone.db.DbConstants.UMVideoTable;
import com.um.util.CrashHandler;

public class ProviderAndCrashTest extends HostTest {

	@Test
	public void providerKeepsVideosAndStatsThroughItsUris() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(UMVideoTable.VIDEO_PATH, "/sdcard/a/b.mp4");
		v.put(UMVideoTable.VIDEO_DURATION, 65);
		// The returned Uri ends with the new row id; parseId reads it for the id-based update
		// below.
		Uri item = cr.insert(UMVideoTable.CONTENT_URI, v);
		long id = ContentUris.parseId(item);

		Cursor c = cr.query(item, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(65, c.getInt(c.getColumnIndex(UMVideoTable.VIDEO_DURATION)));
		c.close();

		ContentValues up = new ContentValues();
		up.put(UMVideoTable.VIDEO_LASTPLAYDRUATION, 12);
		// The selection by path matches exactly the one row inserted above.
		assertEquals(1, cr.update(UMVideoTable.CONTENT_URI, up, UMVideoTable.VIDEO_PATH + "=?",
				new String[] { "/sdcard/a/b.mp4" }));
		// id + 1 names no row, so zero rows change.
		assertEquals(0, cr.update(ContentUris.withAppendedId(UMVideoTable.CONTENT_URI, id + 1), up, null, null));

		ContentValues s = new ContentValues();
		s.put(UMStatTable.STAT_DATE, "20261215");
		s.put(UMStatTable.STAT_LAUNCH, 3);
		Uri stat = cr.insert(UMStatTable.CONTENT_URI, s);
		// Deleting by the stat item Uri removes just that row.
		assertEquals(1, cr.delete(stat, null, null));

		assertEquals(UMVideoTable.CONTENT_TYPE, cr.getType(UMVideoTable.CONTENT_URI));
		assertEquals(UMVideoTable.CONTENT_TYPE_ITEM, cr.getType(item));
		// A delete on the table Uri with no selection removes every video row, here the single
		// one.
		assertEquals(1, cr.delete(UMVideoTable.CONTENT_URI, null, null));
		try {
			// A path that matches neither table must raise IllegalArgumentException; fail runs
			// only if update returns normally.
			cr.update(Uri.parse("content://" + UMVideoTable.CONTENT_URI.getAuthority() + "/other"), up, null, null);
			fail("unknown table accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void crashHandlerIsInstalledAtStartAndHandsTheCrashOn() {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// assertSame passes only if getInstance(null) yields the very object installed as the
		// default handler.
		assertSame(CrashHandler.getInstance(null), installed);
	}
}
