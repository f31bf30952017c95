/*
 * Keeps two user lists as Java-serialized ArrayLists in the app's files folder, one file per list.
 * read and write share the class lock, so a save and a load never interleave.
 */
package com.um.yobo.util;

import com.um.yobo.YoboApp;
import com.um.yobo.net.httppacket.PanInfo;
import com.um.yobo.net.httppacket.SiteInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The cloud-drive links and sites the user added, each list a serialized file of the app.
 */
public class ListStore {

	private static final String PAN_FILE = "pan_list.dat";
	private static final String SITE_FILE = "site_list.dat";

	/** null when none is stored. */
	public ArrayList<PanInfo> getPanList() {
		return read(PAN_FILE);
	}

	public void savePanList(ArrayList<PanInfo> list) {
		write(PAN_FILE, list);
	}

	/** null when none is stored. */
	public ArrayList<SiteInfo> getSiteList() {
		return read(SITE_FILE);
	}

	public void saveSiteList(ArrayList<SiteInfo> list) {
		write(SITE_FILE, list);
	}

	private static File file(String name) {
		return new File(YoboApp.getInstance().getFilesDir(), name);
	}

	@SuppressWarnings("unchecked")
	private static synchronized <T> ArrayList<T> read(String name) {
		File file = file(name);
		// No file yet gives null, not an empty list, so callers must handle null.
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The cast is unchecked at run time, so elements of another type only fail where
				// they are used.
				return (ArrayList<T>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static synchronized void write(String name, ArrayList<?> list) {
		try {
			// FileOutputStream truncates the old file, so each save replaces the whole list.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
