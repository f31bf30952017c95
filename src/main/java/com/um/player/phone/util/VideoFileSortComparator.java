/*
 * Orders IVideo items by getName() using a Chinese-locale Collator, with a new instance fetched
 * for each comparison.
 */
package com.um.player.phone.util;

import com.um.player.phone.data.IVideo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class VideoFileSortComparator implements Comparator<IVideo> {

	@Override
	public int compare(IVideo obj1, IVideo obj2) {
		return Collator.getInstance(Locale.CHINESE).compare(obj1.getName(), obj2.getName());
	}
}
