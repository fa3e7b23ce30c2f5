/*
 * Turns a past Date into a localized relative string (now, or minutes, hours or days ago) from the
 * seconds elapsed, using string resources that take a count.
 */
package com.calleren.utils;

import android.content.Context;

import com.calleren.R;

import java.util.Date;

public class DateUtil {
	
	/**
	 * Units are seconds: MINUTE is 60, HOUR 3600, DAY 86400.
	 */
	private static long MINUTE = 60;
	private static long HOUR = MINUTE * 60;
	private static long DAY = HOUR * 24;

	public static String getRelativeDate(Context ctx, Date d) {

		// Truncated to whole seconds; a date in the future gives a negative value and lands in the
		// "now" branch.
		long secondsAgo = (System.currentTimeMillis() - d.getTime()) / 1000;

		if (secondsAgo < MINUTE)
			return ctx.getResources().getString(R.string.time_now);
		else if (secondsAgo < HOUR) {
			
			// 60 to 119 seconds is always shown as 1 minute.
			if (secondsAgo < (MINUTE * 2)) {
				return ctx.getResources().getString(R.string.time_x_minutes, 1);
			} else {
				int minutes = (int) (secondsAgo / MINUTE);
				return ctx.getResources().getString(R.string.time_x_minutes, minutes);
			}
			
		} else if (secondsAgo < DAY) {

			if (secondsAgo < (HOUR * 2)) {
				return ctx.getResources().getString(R.string.time_x_hours, 1);
			} else {
				// Truncates; for example 10799 s / 3600 gives 2 hours.
				int hours = (int) (secondsAgo / HOUR);
				return ctx.getResources().getString(R.string.time_x_hours, hours);
			}

		} else {

			if (secondsAgo < (DAY * 2)) {
				return ctx.getResources().getString(R.string.time_x_days, 1);
			} else {

				// For example 200000 s / 86400 gives 2 days, truncated.
				int days = (int) (secondsAgo / DAY);
				return ctx.getResources().getString(R.string.time_x_days, days);
			}
		}
	}
}
