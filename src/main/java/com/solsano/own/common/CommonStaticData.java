package com.solsano.own.common;

import java.util.List;

import com.solsano.kbandroid.base.BaseBean;

/**
 * Fixed type values and in-memory caches shared by screens.
 */
public class CommonStaticData {
	/** 图集新闻在 newstypeid ("{$}id{$}" 列表) 中的标记 */
	public static final String PICNEWTYPE = "{$}2{$}";

	/** 快报圈本地条目的类型，与服务器下发的类型不重复 */
	public static final String QUANITEMTYPEFULI = "local_fuli";
	public static final String QUANITEMTYPEZHUAN = "local_zhuan";
	public static final String QUANITEMTYPEREPORTER = "local_reporter";
	public static final String QUANITEMTYPEGAME = "local_game";

	/** 正文字号 (HTML font size)：小、中、大，默认中 */
	public static final int[] fontSizes = { 2, 3, 4 };

	/** 定制栏目已修改，招聘/求职列表需重新加载 */
	public static boolean isCustomed_1 = false;
	public static boolean isCustomed_2 = false;

	/** 栏目列表缓存 */
	public static List<BaseBean> jobsClasslist;
	public static List<BaseBean> newsClasslist;
}
