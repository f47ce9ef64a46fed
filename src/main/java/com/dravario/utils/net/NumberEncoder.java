/*
 * Maps a decimal number string to a string drawn from a 16-character alphabet. encode adds a fixed
 * offset to the parsed value, then passes each decimal digit of the sum through shiftDigit, which
 * swaps it for the alphabet entry six places further on, wrapping past the end.
 */
package com.dravario.utils.net;

import java.util.ArrayList;
import java.util.List;

public class NumberEncoder {
	private static long offset = 105300367091358750L;
	private static int shift = 6;
	/**
	 * A digit's position in this list, not its numeric value, decides its replacement, so
	 * reordering entries changes every encoded result.
	 */
	private static final List<String> alphabet = new ArrayList<String>();
	static {
		alphabet.add("7");
		alphabet.add("b");
		alphabet.add("2");
		alphabet.add("d");
		alphabet.add("a");
		alphabet.add("5");
		alphabet.add("1");
		alphabet.add("e");
		alphabet.add("0");
		alphabet.add("9");
		alphabet.add("c");
		alphabet.add("3");
		alphabet.add("6");
		alphabet.add("4");
		alphabet.add("f");
		alphabet.add("8");

	}

	/**
	 * Null, or text that parses to zero, yields the fixed string; non-numeric text makes parseLong
	 * throw NumberFormatException.
	 */
	public static String encode(String src) {
		if (null == src || Long.parseLong(src) == 0)
			return "6f3bffb21f86b2513f";
		long currentNumber = Long.valueOf(src) + offset;
		String numberStr = String.valueOf(currentNumber);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < numberStr.length(); i++) {
			result.append(shiftDigit(numberStr.substring(i, i+1)));
		}
		return result.toString();
	}

	private static String shiftDigit(String digit) {
		int oldIndex = alphabet.indexOf(digit);
		String shiftedDigit = null;
		int alphabetSize = alphabet.size();
		if (oldIndex >= 0 && oldIndex < alphabetSize) {
			// Example: "3" sits at index 11, and 11 + 6 = 17 exceeds 15, so it wraps to 1 and
			// becomes "b"; "0" at index 8 moves to index 14, which is "f".
			int newIndex = oldIndex + shift;
			if (newIndex > alphabetSize - 1) {
				newIndex = newIndex - alphabetSize;
				shiftedDigit = alphabet.get(newIndex);
			} else
				shiftedDigit = alphabet.get(newIndex);
		}
		return shiftedDigit;
	}
}
