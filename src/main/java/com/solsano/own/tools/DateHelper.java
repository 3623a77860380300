/*
 * Adds news-oriented time formatting on top of DateTools: current-time strings through the
 * inherited getNowDate(format), trimming of server timestamps, and a rough elapsed-time label.
 */
package com.solsano.own.tools;

import cn.goso.utility.DateTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHelper extends DateTools {
	public static String myFormat = "yyyy-MM-dd HH:mm:ss";
	public static String dateFormat = "yyyy-MM-dd";
	public static String HHmmFormat = "HH:mm";

	/**
	 * 得到当前的时间 格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getNow() {
		return getNowDate(myFormat);
	}
	/**
	 * 处理新闻发布的时间(去除年份和秒)
	 * @param time
	 * @return
	 */
	public static String getNewsTime(String time){
		String result =null;
		if (time != null && !time.equals("")){
			// For input shaped like "yyyy-MM-dd HH:mm:ss", dropping everything through the first
			// '-' and then from the last ':' leaves "MM-dd HH:mm". Input with no ':' makes the
			// substring throw StringIndexOutOfBoundsException.
			String temp=time.substring(time.indexOf('-')+1, time.length());
			temp.lastIndexOf(':');
			result = temp.substring(0,temp.lastIndexOf(':'));
		}
		
		return result;
	}
	/**
	 * 新闻创建的时间(去除最后一个'.'之后的部分)
	 * @return
	 */
	public static String getNewsCreateTime(String time) {
		String result = "";
		if (time != null && !time.equals("")){
			// Cuts from the last '.', turning "…HH:mm:ss.0" into "…HH:mm:ss". Input with no '.'
			// throws StringIndexOutOfBoundsException.
			result = time.substring(0,time.lastIndexOf('.'));
		}
		return result;
	}
	/**
	 * 得到当前的时间 格式 HH:mm
	 * @return
	 */
	public static String getNowHHmm(){
		return getNowDate(HHmmFormat);
	}

	/**
	 * 计算某日与今天的时间差 创建时间
	 * @param createdTime
	 * @param suffix
	 *            时间后缀
	 * @return
	 */
	public static String cntTimeDifference(String createdTime, String suffix) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		int nowYear, nowMonth, nowDay, nowHour, nowMinute;
		int release_Year, release_Month, release_Day, release_Hour, release_Minute;
		Calendar calNow = Calendar.getInstance();
		Calendar calCreated = Calendar.getInstance();
		String thisTime = "";
		try {
			calCreated.setTime(sdf.parse(createdTime));
			nowYear = calNow.get(Calendar.YEAR);
			nowMonth = calNow.get(Calendar.MONTH);
			nowDay = calNow.get(Calendar.DAY_OF_MONTH);
			nowHour = calNow.get(Calendar.HOUR_OF_DAY);
			nowMinute = calNow.get(Calendar.MINUTE);

			release_Year = calCreated.get(Calendar.YEAR);
			release_Month = calCreated.get(Calendar.MONTH);
			release_Day = calCreated.get(Calendar.DAY_OF_MONTH);
			release_Hour = calCreated.get(Calendar.HOUR_OF_DAY);
			release_Minute = calCreated.get(Calendar.MINUTE);
			// Approximates the elapsed minutes from per-field differences, counting 365-day years
			// and 30-day months, so a negative month or day difference is offset by the larger
			// unit. Example: created 08:00 and now 10:05 on the same day gives 125 minutes, which
			// is above 60, so 125/60 = 2 and the result is "2小时" plus suffix.
			int time = (nowYear - release_Year) * 365 * 24 * 60
					+ (nowMonth - release_Month) * 30 * 24 * 60
					+ (nowDay - release_Day) * 24 * 60
					+ (nowHour - release_Hour) * 60
					+ (nowMinute - release_Minute);
			// The thresholds are strict: exactly 60 minutes still yields "60分钟", and zero or a
			// future time yields "刚刚". A null or unparsable input lands in the catch and yields
			// "未知时间".
			if (time > (365 * 24 * 60)) {
				thisTime = time / (365 * 24 * 60) + "年" + suffix;
			} else if (time > (30 * 24 * 60)) {
				thisTime = time / (30 * 24 * 60) + "月" + suffix;
			} else if (time > (24 * 60)) {
				thisTime = time / (24 * 60) + "天" + suffix;
			} else if (time > (60)) {
				thisTime = time / (60) + "小时" + suffix;
			} else if (time > (0)) {
				thisTime = time + "分钟" + suffix;
			} else {
				thisTime = "刚刚";
			}
		} catch (Exception e) {
			e.printStackTrace();
			thisTime = "未知时间";
		}
		return thisTime;
	}
	
	public static int timeCompare(String t1,String t2){
		Calendar c1 = null,c2 = null;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		c1 = Calendar.getInstance();
		c2 = Calendar.getInstance();
		try {
			c1.setTime(formatter.parse(t1));
			c2.setTime(formatter.parse(t2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns a negative, zero or positive value as Calendar.compareTo does. If t1 fails to
		// parse, t2 is never parsed; any unparsed Calendar keeps the moment it was created.
		return c1.compareTo(c2);
	}
	
	/**
	 * 得到当日时间 格式yyyy-MM-dd
	 */
	public static String getNowDate() {
		return getNowDate(dateFormat);
	}
	
}
