package com.solsano.own.common;

import com.solsano.kbandroid.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Draft form data is held in static fields for the whole process and shared by every screen that
 * uses them. Nothing in this class clears them, so callers must reset the fields themselves.
 */
public class UploadData {
	
	/*采集板块*/
	public static List<BaseBean> imageList = new ArrayList<BaseBean>();      //所有图片数据
	public static String newBrokenContent = "";  // 线索内容
	public static String newBrokenTel = "";      // 联系电话
	public static String newBrokenAddress = "";  // 联系地址
	
	/*找工作板块*/
	public static List<BaseBean> imageList_job = new ArrayList<BaseBean>();      //照片数据
	public static String submit_job_job = "";  //应 聘 职 位
	public static String submit_job_introduction = "";  //个 人 简 介
	public static String submit_job_spicies = "";  //特 长 爱 好
	public static String submit_job_experience = "";  //工 作 经 历
	public static String submit_job_education = "";  //教 育 经 历
	
	/*活动板块*/
	public static List<BaseBean> imageList_motion = new ArrayList<BaseBean>();      //照片数据
	public static String submit_motion_introduction = "";  //活动内容
	
	
	/*信息交换板块*/
	public static List<BaseBean> imageList_exchange = new ArrayList<BaseBean>();      //所有图片数据
	public static String submit_exchange_introduction = "";
	public static String submit_exchange_summary = "";

}
