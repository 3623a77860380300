/*
 * Builds every server URL once, when the class loads, by joining SERVER with a fixed path. The
 * fields are non-final statics initialised in the order written, so SERVER is read first.
 * Assigning SERVER afterwards changes none of the derived URLs; each would have to be reassigned
 * itself. For example, with kbandroid.server set to a base B, LoginService is B + "/LoginService".
 */
package com.solsano.own.common;

/**
 * Server addresses. Every URL is built from one base address, the system property
 * "kbandroid.server" (read when this class is loaded).
 */
public class CommonRequestUrl {

	/**
	 * The property has to be set before anything touches this class. Give it without a trailing
	 * slash: every path below starts with "/", so a base ending in "/" would put "//" into every
	 * URL.
	 */
	public static String SERVER = System.getProperty("kbandroid.server", "http://127.0.0.1:8080");

	// JSON 接口
	public static String AddAndroidtokenSerivce = SERVER + "/AddAndroidtokenSerivce";
	/**
	 * These are plain endpoint paths with no query part. The server sees only the path text, so
	 * renaming a field changes nothing on the wire.
	 */
	public static String AddBookinfoService = SERVER + "/AddBookinfoService";
	public static String AddCommentService = SERVER + "/AddCommentService";
	public static String AddGiftService = SERVER + "/AddGiftService";
	public static String AddGroupService = SERVER + "/AddGroupService";
	public static String AddLotteryService = SERVER + "/AddLotteryService";
	public static String AddMovieStarService = SERVER + "/AddMovieStarService";
	public static String AddPointService = SERVER + "/AddPointService";
	public static String AddQAService = SERVER + "/AddQAService";
	public static String AddReplyService = SERVER + "/AddReplyService";
	public static String AddStatisticsService = SERVER + "/AddStatisticsService";
	public static String AddUploadnewsService = SERVER + "/AddUploadnewsService";
	public static String AddVoteService = SERVER + "/AddVoteService";
	public static String GetBottomMenuService = SERVER + "/GetBottomMenuService";
	public static String GetCommentService = SERVER + "/GetCommentService";
	public static String GetExchangeService = SERVER + "/GetExchangeService";
	public static String GetMotionService = SERVER + "/GetMotionService";
	public static String GetNewsListService = SERVER + "/GetNewsListService";
	public static String GetNewsService = SERVER + "/GetNewsService";
	public static String GetNewsclassService = SERVER + "/GetNewsclassService";
	public static String GetNotifyService = SERVER + "/GetNotifyService";
	public static String GetNotifynewsService = SERVER + "/GetNotifynewsService";
	public static String GetNotifynewslistService = SERVER + "/GetNotifynewslistService";
	public static String GetOnlineAndVideoClassService = SERVER + "/GetOnlineAndVideoClassService";
	public static String GetProgramListService = SERVER + "/GetProgramListService";
	/**
	 * XmppManager.ConnectServer, through the request of the same name, needs result "1" plus host,
	 * port (read as an int), service and an optional password. With any other result, no
	 * connection is made.
	 */
	public static String GetPushServerinfoService = SERVER + "/GetPushServerinfoService";
	public static String GetQAService = SERVER + "/GetQAService";
	public static String GetQAclassService = SERVER + "/GetQAclassService";
	public static String GetRelatedNewsService = SERVER + "/GetRelatedNewsService";
	public static String GetRoadListService = SERVER + "/GetRoadListService";
	public static String GetRoadclassService = SERVER + "/GetRoadclassService";
	public static String GetTrainListService = SERVER + "/GetTrainListService";
	public static String GetUpdateInfoService = SERVER + "/GetUpdateInfoService";
	public static String GetUserPasswordService = SERVER + "/GetUserPasswordService";
	public static String GetWeatherListService = SERVER + "/GetWeatherListService";
	/**
	 * XmppManager.login later signs in with the device IMEI as user name, so push login does not
	 * depend on this account login.
	 */
	public static String LoginService = SERVER + "/LoginService";
	public static String RegisterService = SERVER + "/RegisterService";
	public static String SupportCommentService = SERVER + "/SupportCommentService";
	public static String UpdateUserInfoService = SERVER + "/UpdateUserInfoService";

	/** 前缀：调用处接 "?city=城市" */
	public static String GetTodayWeatherService = SERVER + "/GetTodayWeatherService";
	public static String GetTodayPMService = SERVER + "/GetTodayPMService";
	/** 前缀：调用处接 "城市代码.html" */
	public static String GetWeatherService = SERVER + "/GetWeatherService/";
	/** 机票查询网页：调用处接 "?start=出发城市&end=到达城市" */
	public static String PlaneSearchUrl = SERVER + "/PlaneSearch";
	/** 文件上传 (multipart) */
	public static String UploadFileService = SERVER + "/UploadFileService";

	// 文本资源
	/** 启动图地址 */
	public static String loadPicUrl = SERVER + "/text/loadpic.txt";
	/**
	 * These are files served from /text/ on the same base, so they follow SERVER like the services
	 * do.
	 */
	public static String aboutUrl = SERVER + "/text/about.txt";
	public static String noticeTrain = SERVER + "/text/noticetrain.txt";
	public static String noticeBus = SERVER + "/text/noticebus.txt";
	public static String noticePlane = SERVER + "/text/noticeplane.txt";
	/** 分享文字模板 (GBK) */
	public static String sharedTextUrl = SERVER + "/text/sharedtext.txt";
	/** 分享图标 */
	public static String sharedLogoUrl = SERVER + "/img/sharedlogo.png";
}
