/*
 * Time helpers. Two return the current hour in epoch seconds, one turns an epoch-seconds string
 * into a "how long ago" label, one returns the current millisecond time, and one formats a
 * recording length as mm:ss or ss. getEndSecondTime keeps its formatter and result in static
 * fields shared by all callers.
 */
package com.lorletix.insurance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UtilTime {

	private static SimpleDateFormat formatter;
	private static String hms;

	/**
	 * 获得当前系统年到小时
	 * @return
	 */
	public static long getTime()
	{ 
	    // Formatting and then parsing drops minutes and seconds, so 14:37:12 local time becomes
	    // 14:00:00, returned in seconds. If the parse fails, date keeps the untruncated current
	    // time.
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH"); 
	    String time = sDateFormat.format(new Date());      
	    Date date= new Date();

		try {
			date = sDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date.getTime()/1000;
	}
	
	
	public static long getTime1()
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH"); 
	    String time = sDateFormat.format(new Date());      
	    Date date= new Date();
	    long temps = 0;
	    
		try {
			date = sDateFormat.parse(time);
			// The hour start plus 60 seconds; if the parse fails, 0 is returned.
			temps = date.getTime()/1000 + 60;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return temps;
		
	}
	
	
	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		// timeStr holds epoch seconds; null or non-numeric text throws NumberFormatException.
		long t = Long.parseLong(timeStr);

		long time = System.currentTimeMillis() - t * 1000;

		// The second count uses integer division, while the others divide by a float and round up.
		// For 90,000 ms: second 90, minute 2, hour 1, day 1, giving "2分钟前".
		long second = (long) Math.ceil(time / 1000);// 秒前

		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前

		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时

		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		// The first unit whose rounded-up count is above 1 is used, checking from days down to
		// seconds.
		if (day - 1 > 0) {

			sb.append(day + "天");

		} else if (hour - 1 > 0) {

			// Reached when day rounds up to 1 while hour is 24 or more, which gives "1天".
			if (hour >= 24) {

				sb.append("1天");

			} else {

				sb.append(hour + "小时");

			}

		} else if (minute - 1 > 0) {

			if (minute == 60) {

				sb.append("1小时");

			} else {

				sb.append(minute + "分钟");

			}

		} else if (second - 1 > 0) {

			if (second == 60) {

				sb.append("1分钟");

			} else {

				sb.append(second + "秒");

			}

		} else {

			sb.append("刚刚");

		}

		// Every label except the just-now one gets the "ago" suffix.
		if (!sb.toString().equals("刚刚")) {

			sb.append("前");

		}

		return sb.toString();

	}

	/**
	 * 获得当前时间 毫秒计时
	 * @return
	 */
	public static long getSecondTime()
	{
		return System.currentTimeMillis();
	}
	/**
	 * 计算录制时间
	 * @param starttime
	 * @param endtime
	 * @return
	 */
	public static String getEndSecondTime(long starttime,long endtime){
		
		long time = endtime - starttime;
		
		// Durations over 60,000 ms use mm:ss in GMT, so the local zone does not shift the value;
		// for example, 75,000 ms gives "01:15".
		if (time > 1000 * 60) {
			// 设定时间格式
			formatter = new SimpleDateFormat("mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			hms = formatter.format(time);
			return hms;
		} else {
			// 设定时间格式
			formatter = new SimpleDateFormat("ss");
			hms = formatter.format(time);
			return hms;
		}
	}
	
	
}
