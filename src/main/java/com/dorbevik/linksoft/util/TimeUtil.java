/*
 * Formats and compares dates for display, mostly as Chinese day, week and relative-day labels.
 * Each call builds its own `SimpleDateFormat` or `Calendar`, so no formatter state is shared
 * between calls. Several methods read the current hour to switch behaviour: the night check and
 * the ad-slot window that `TTAdManagerHolder` reads. Parsing methods catch failures and return a
 * fallback: 0, an empty string, false or null.
 */
package com.dorbevik.linksoft.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Indexed by `Calendar.DAY_OF_WEEK` minus one, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEK = new String[]{"日", "一", "二", "三", "四", "五", "六"};
	public static final String ZHOU = "周";
	public static final String XING_QI = "星期";

	public static String getWeek(int pos, String preStr) {
        Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Wraps past Saturday. For example, Friday (6) with pos 3 gives 9, reduced to 2, which is
		// Monday's entry at index 1.
		int i = calendar.get(Calendar.DAY_OF_WEEK) + pos;
		while (i > 7) {
			i -= 7;
		}
		return preStr + WEEK[i - 1];
    }

	public static String getDate(int pos) {
        Format f = new SimpleDateFormat("MM月dd日");
		Calendar c = Calendar.getInstance();
		// Setting `DAY_OF_YEAR` past the year's end works because `Calendar` is lenient: in a
		// non-leap year, day 365 plus 1 rolls into January 1 of the next year.
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + pos);
		return f.format(c.getTime());
    }

    public static String getDateFormat(int pos) {
        Format f = new SimpleDateFormat("MM/dd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + pos);
        return f.format(c.getTime());
	}

	public static String getYearDate(int pos) {
		Format f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + pos);
		return f.format(c.getTime());
	}

	public static String getZhouWeek() {
        SimpleDateFormat dff = new SimpleDateFormat("MM/dd");//设置日期格式
		return dff.format(new Date(System.currentTimeMillis())) + " " + getWeek(0, ZHOU);
	}

	public static String getDayWeek() {
		SimpleDateFormat dff = new SimpleDateFormat("MMdd");//设置日期格式
		return dff.format(new Date(System.currentTimeMillis()));
	}

	public static String getCurrentDate() {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return dff.format(new Date(System.currentTimeMillis()));
	}

	public static String getDayWeeks() {
		SimpleDateFormat dff = new SimpleDateFormat("MM-dd");//设置日期格式
		return dff.format(new Date(System.currentTimeMillis()));
	}

	public static String getDaysNow() {
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		return dff.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 判断日期属于几天前
	 */
	public static String getDay(long ms) {
        // Zero means no time was recorded. Local calendar days are counted, so a stamp from the
        // last day of the previous month seen on the 1st gives "昨天".
        if (ms == 0) {
            return "未";
        }
		Date now = new Date(System.currentTimeMillis());
		Date date = new Date(ms);
		TimeZone zone = TimeZone.getDefault();
		// Local midnight boundaries are reached by adding the zone offset before dividing by the
		// milliseconds in a day. The two values are then whole local day numbers.
		int today = (int) ((now.getTime() + zone.getOffset(now.getTime())) / 86400000L);
		int day = (int) ((date.getTime() + zone.getOffset(date.getTime())) / 86400000L);
		if (today - day == 0) {
			return "今天" + TimeUtil.getTime(ms);
		}
		if (today - day == 1) {
			return "昨天" + TimeUtil.getTime(ms);
		}
		if (today - day == 2) {
			return "前天" + TimeUtil.getTime(ms);
		}
		// Gives a count label, such as "5天前", once the gap reaches three or more days.
		return today - day + "天前" + TimeUtil.getTime(ms);
	}

    public static long getLongTime(String strDate) {
        long millions;
        try {
            // Keeps only the text before the first '.', dropping fractional seconds. Without a
            // '.', `substring` throws and 0 is returned.
            int end = strDate.indexOf('.');
            String temp = strDate.substring(0, end);

            // The text is read in the device's default time zone, because no zone is set on the
            // format.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date start = format.parse(temp);
            millions = start.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            millions = 0;
		}
        return millions;
	}

	public static String formatNewTime(String pulicTime) {
		String temp;
		try {
			// The offset after '+' is cut off and ignored, so the clock time is read as local.
			// With no '+', an empty string is returned.
			int index = pulicTime.indexOf('+');
			String str = pulicTime.substring(0, index);
			DateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date start = format.parse(str);
            SimpleDateFormat curFormater = new SimpleDateFormat("HH:mm");
            temp = curFormater.format(start);
		} catch (Exception e) {
			temp = "";
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 格式化时间
	 * 
	 * @param ms
	 * @return
	 */
	public static String getTime(long ms) {
        SimpleDateFormat curFormater = new SimpleDateFormat ("yyyy-MM-dd");
		return curFormater.format(new Date(ms));
	}

	public static boolean isShowAds(int day) {
        Date date = strToDateLong("2017-11-06 18:05:00");
		long st = date.getTime();
        long now = System.currentTimeMillis();
        // The `24L` makes the product long, so large day counts do not overflow int. The result is
        // true once now reaches the fixed reference moment plus that many days.
        if (now >= (st + day * 24L * 60 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
	}

	public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // The `ParsePosition` form of `parse` returns null instead of throwing on bad input.
        return formatter.parse(strDate, pos);
	}

	public static String selectDate(int pos) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, pos);
		// `Calendar.MONTH` counts from 0, hence the +1. `add` rolls months and years correctly.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return month + "月" + day + "日";

	}

	/**
	 * 时间戳比较
	 * @param currentTime
	 * @param endTime
	 */
	public static boolean compare(String currentTime, String endTime) {
		// An end value containing "forever" never expires and skips parsing.
		if (!TextUtils.isEmpty(endTime) && endTime.contains("forever")) {
			return true;
		}
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			Date currentDt = sdf.parse(currentTime);
			Date endDt = sdf.parse(endTime);
			long cTime = currentDt.getTime();
			long eTime = endDt.getTime();
			long diff = cTime - eTime;
			// True only when `currentTime` is strictly earlier than `endTime`. Equal times, or
			// either string failing to parse, give false.
			return diff < 0;
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug("compare date is exception ");
			return false;
		}
	}

	/**
	 * 夜间判断
	 */
	public static boolean isDarkNight() {
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat bartDateFormat = new SimpleDateFormat("HH");
			int hour = Integer.parseInt(bartDateFormat.format(date));
			// "HH" yields 0 to 23, so night is 0 to 7 and 18 to 23 o'clock.
			if (hour >= 8 && hour < 18) {
				return false;
			} else if (hour >= 0 && hour < 8) {
                return true;
			} else if (hour >= 18 && hour <= 24) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug("compare date is exception ");
		}
		return false;
	}

	public static boolean isBannerADTime() {
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat bartDateFormat = new SimpleDateFormat("HH");
			int hour = Integer.parseInt(bartDateFormat.format(date));
			// The 9 to 16 o'clock window returns false. `TTAdManagerHolder` then picks its `TRUE_`
			// slot IDs.
			if (hour >= 9 && hour < 17) {
				return false;
			} else if (hour >= 0 && hour < 9) {
				return true;
			} else if (hour >= 17 && hour <= 24) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug("compare date is exception ");
		}
		return false;
	}

	/**
	 * 时间戳比较
	 * @param endTime
	 * @param currentTime
	 */
	public static boolean isLatestWeek(String endTime, String currentTime) {
		String pattern = "yyyy-MM-dd ";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			Date endDt = sdf.parse(endTime);
			Date currentDt = sdf.parse(currentTime);
			Calendar calendarPre = Calendar.getInstance();
			calendarPre.setTime(currentDt);
			// Moves the current day back a week. For example, current day 10 gives day 3. An end
			// on day 4 is later, so the result is true; an end on day 3 gives diff 0 and false.
			calendarPre.add(Calendar.DATE, -7);
			long preTime = calendarPre.getTime().getTime();
			long eTime = endDt.getTime();
			long diff = preTime - eTime;
			return diff < 0;
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug("compare date is exception ");
			return false;
		}
    }
}
