/*
 * Keeps two static heights, for the action bar and the scrolling tabs, shared across the process;
 * each reads 0 until its setter runs.
 */
package com.solsano.own.tools;

/**
 * 新闻频道自定义帮助类
 */
public class NewsCustomHelper {

	private static int heightActionBar = 0;
	private static int heightScrollingTabs = 0;

	public static int getActionBarHeight() {
		return heightActionBar;
	}

	public static void setActionBarHeight(int height) {
		heightActionBar = height;
	}

	public static int getScrollingTabsHeight() {
		return heightScrollingTabs;
	}

	public static void setScrollingTabsHeight(int height) {
		heightScrollingTabs = height;
	}
}
