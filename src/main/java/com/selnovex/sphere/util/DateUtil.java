/*
 * Converts timestamps to local midnight, to a count of days since the epoch, and to formatted
 * strings in the default or UTC time zone. Each call builds its own Calendar and SimpleDateFormat.
 */
package com.selnovex.sphere.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	private static final String TAG = "DateUtil";
	public static final long ONE_DAY_MS = 86400000;
	public static final long ONE_HOUR_MS = 3600000;
	/**
	 * Equals 60,000 ms, derived from the hour constant.
	 */
	public static final long ONE_MIN_MS = ONE_HOUR_MS/60;
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	
	/**
	 * Returns today's local midnight divided by 86,400,000, giving the number of whole days from
	 * the epoch to that midnight.
	 */
	public static long getStartToday() {
		Date now = new Date();
		return getStartDay(now);
	}
	
	private static long getStartDay(Date date) {
		long startTimeOfDayMs = getStartTimeOfDay(date);
		return getStartDay(startTimeOfDayMs);
	}
	private static long getStartDay(long startTimeOfDayMs) {
		// The division runs on longs before widening to float, so the fraction is already dropped
		// and the cast back to long returns the same whole number.
		float f = startTimeOfDayMs/ONE_DAY_MS;
		return (long)f;
	}
	private static long getStartTimeOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Zeroing hour, minute, second and millisecond in the default time zone yields that day's
        // local midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);		       
        return cal.getTimeInMillis();
	}
	public static long getStartTimeOfDay(long dateTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);		       
        return cal.getTimeInMillis();
	}
	public static String getDateString(long dateTime) {
		return getDateString(dateTime, DEFAULT_DATE_FORMAT);
	}
	
	public static String getDateString(long dateTime, String format) {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
	}
	
	public static String getUtcDateString(long dateTime) {
		return getUtcDateString(dateTime, DEFAULT_DATE_FORMAT);
	}
	
	public static String getUtcDateString(long dateTime, String format) {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Only the formatter's zone changes, so for the same instant the text differs from
        // getDateString by the local offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
	}
}
