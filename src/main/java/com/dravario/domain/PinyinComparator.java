/*
 * Orders SortModel entries by sort letter, with "@" first, "#" last and other letters in
 * String.compareTo order.
 */
package com.dravario.domain;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel>{

	@Override
	public int compare(SortModel first, SortModel second) {
		// Two entries of the same group letter (e.g. two "#") are equal.
		if (first.getSortLetters().equals(second.getSortLetters())) {
			return 0;
		}
		// Example: "@" against "B" gives -1, and "B" against "#" also gives -1.
		if (first.getSortLetters().equals("@") || second.getSortLetters().equals("#")) {
			return -1;
		}else if (first.getSortLetters().equals("#") || second.getSortLetters().equals("@")) {
			return 1;
		}else {
			return first.getSortLetters().compareTo(second.getSortLetters());
		}
	}

}
