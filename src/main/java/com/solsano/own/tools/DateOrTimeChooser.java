/*
 * Opens the platform time and date picker dialogs preset from a text value, then writes the chosen
 * value, zero-padded, into the bound EditText. Each dialog parses its default string with the
 * given SimpleDateFormat pattern; if parsing fails, the picker starts at the current time or date.
 */
package com.solsano.own.tools;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 公共时间/日期选择器
 * 
 */
public class DateOrTimeChooser {
	
	private Context context;
	private EditText et;

	public DateOrTimeChooser(Context context, EditText et) {
		this.context = context;
		this.et = et;
	}
	
	/**
	 * 显示时间选择器
	 * 
	 * @param defTime 当前时间：如 20:09
	 * @param timefmt 时间格式：如 HH:mm
	 */
	public void showTimeChooserDialog(String defTime, String timefmt) {
        Calendar curCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(timefmt);
        try {
			curCalendar.setTime(sdf.parse(defTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        new TimePickerDialog(context, 
        					 new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										String text = "";
										text += hourOfDay + ":" + minute;
										
										// Pads hour and minute to two digits each. Example: 9:5
										// has index 1 < 2, giving "09:5" and offset 2; then 3-1 =
										// 2 < 3 inserts at 1+2 = 3, giving "09:05". For 12:5, only
										// the minute is padded, at index 3.
										if(text.length() < "00:00".length()) {
											StringBuffer sb = new StringBuffer(text);
											int index = sb.indexOf(":");
											int offset = 1;
											if(index < 2) {
												sb.insert(0, "0");
												++offset;
											}
											if(text.length() - index < 3) {
												sb.insert(index+offset, "0");
											}
											text = sb.toString();
										}
										
										et.setText(text);
									}
									
        					 }, 
        					 curCalendar.get(Calendar.HOUR_OF_DAY), 
        					 curCalendar.get(Calendar.MINUTE), 
        					 true
        ).show();
	}
	
	
	/**
	 * 显示日期选择器
	 * 
	 * @param defDate 当前日期：如 2012-01-01
	 * @param datefmt 日期格式：如 yyyy-MM-dd
	 */
	public void showDateChooserDialog(String defDate, String datefmt) {
		Calendar curCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(datefmt);
        try {
			curCalendar.setTime(sdf.parse(defDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        new DatePickerDialog(context,
        		new DatePickerDialog.OnDateSetListener() {
			        @Override
			        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			           String text = "";
			           text += year + "-" + monthOfYear + "-" + dayOfMonth ;
			           
			           // Pads month and day to two digits, assuming a four-digit year. Example:
			           // month index 0 and day 5 give "yyyy-0-5" (length 8). The gap 6-4 = 2
			           // inserts at 5, giving "yyyy-00-5" with offset 2; then 8-6 = 2 inserts at
			           // 6+2 = 8, giving "yyyy-00-05".
			           if(text.length() < "0000-00-00".length()) {
							StringBuffer sb = new StringBuffer(text);
							int firstIndex = sb.indexOf("-");
							int lastIndex = sb.lastIndexOf("-");
							int offset = 1;
							if(lastIndex - firstIndex < 3) {
								sb.insert(firstIndex+1, "0");
								++offset;
							}
							if(text.length() - lastIndex < 3) {
								sb.insert(lastIndex+offset, "0");
							}
							text = sb.toString();
						}
			           
			           // monthOfYear从0开始，补零后再加1
			           int month = Integer.parseInt(text.substring(5, 7));
			           ++month;
			           String monthStr = month + "";
			           if(month < 10) monthStr = "0" + month;
			           text = text.substring(0, 5) + monthStr + text.substring(7, text.length());
			           
			           et.setText(text);
			        }
				 }, 
        		curCalendar.get(Calendar.YEAR),
        		curCalendar.get(Calendar.MONTH),
        		curCalendar.get(Calendar.DAY_OF_MONTH)
        ).show();
	}
}
