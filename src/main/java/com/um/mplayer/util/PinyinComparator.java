package com.um.mplayer.util;

import java.util.Comparator;

import com.um.mplayer.data.UMFileItem;
import com.um.player.phone.util.FileNameSortComparator;

/**
 * Orders files by name in Chinese pinyin order.
 */
public class PinyinComparator implements Comparator<UMFileItem> {
	private final FileNameSortComparator names = new FileNameSortComparator();

	@Override
	public int compare(UMFileItem a, UMFileItem b) {
		return names.compare(a.getFileName(), b.getFileName());
	}
}
