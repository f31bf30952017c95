/*
 * Orders plain strings with a Collator for Locale.CHINESE instead of raw code-point order.
 */
package com.um.player.phone.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameSortComparator implements Comparator<String> {

	@Override
	public int compare(String obj1, String obj2) {
		return Collator.getInstance(Locale.CHINESE).compare(obj1, obj2);
	}
}
