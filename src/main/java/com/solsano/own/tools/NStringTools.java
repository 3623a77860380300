package com.solsano.own.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for the server's "{$}"-separated fields.
 */
public class NStringTools {

	/** "" for null, otherwise s followed by suffix, e.g. ("12", " 跟帖") gives "12 跟帖". */
	public static String GetResultString(String s, String suffix) {
		return s == null ? "" : s + suffix;
	}

	/**
	 * The custom text of a list mark: the first "{$}"-separated part that is not a number (numbers
	 * are coded marks), e.g. "独家" or "{$}1{$}独家{$}" gives "独家"; null when there is none.
	 */
	public static String getOtherString(String newslistmark) {
		if (newslistmark == null) {
			return null;
		}
		for (String s : splitSpace(newslistmark, "{$}")) {
			if (!s.matches("\\d+")) {
				return s;
			}
		}
		return null;
	}

	/** Option label of an index: 0 gives "A", 1 "B" ... */
	public static String intToString(int i) {
		return String.valueOf((char) ('A' + i));
	}

	public static boolean isNullorEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits s on the literal separator and keeps every part, empty ones included, so the parts
	 * keep their positions: "a{$}{$}c" gives [a, "", c]. Null gives null.
	 */
	public static List<String> nSplit(String s, String sep) {
		if (s == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		int i;
		while ((i = s.indexOf(sep, start)) >= 0) {
			list.add(s.substring(start, i));
			start = i + sep.length();
		}
		list.add(s.substring(start));
		return list;
	}

	/** Like nSplit, but the parts are trimmed and blank parts are left out. Null gives an empty list. */
	public static List<String> splitSpace(String s, String sep) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			for (String part : nSplit(s, sep)) {
				if (part.trim().length() > 0) {
					list.add(part.trim());
				}
			}
		}
		return list;
	}
}
