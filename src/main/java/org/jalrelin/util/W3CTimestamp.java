package org.jalrelin.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * W3C date-time text (2007-06-01T00:00:00+09:00) to and from Calendar. Written timestamps have a
 * fixed width, so strings in one zone sort in time order.
 */
public class W3CTimestamp {

	/**
	 * Groups 1 to 7 are year to fraction, 8 the zone; all after the year are optional, so "2007"
	 * reads as 2007-01-01T00:00:00.
	 */
	private static final Pattern FORMAT = Pattern.compile(
		"(\\d{4})(?:-(\\d{2})(?:-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

	/**
	 * Returns null for null (an open end); throws IllegalArgumentException on bad text. Text
	 * without a zone is read in the default zone.
	 */
	public static Calendar parse(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = FORMAT.matcher(text.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("invalid W3C timestamp: " + text);
		}
		TimeZone tz = TimeZone.getDefault();
		String zone = m.group(8);
		if (zone != null) {
			// "+09:00" and "+0900" become GMT+09:00 and GMT+0900, both forms TimeZone accepts.
			tz = TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone);
		}
		Calendar cal = Calendar.getInstance(tz);
		// Not lenient, so month 13 or 31 June throws instead of rolling over.
		cal.setLenient(false);
		// Clears the current time, so unset fields, milliseconds included, are zero.
		cal.clear();
		cal.set(number(m.group(1), 0), number(m.group(2), 1) - 1, number(m.group(3), 1),
			number(m.group(4), 0), number(m.group(5), 0), number(m.group(6), 0));
		String fraction = m.group(7);
		if (fraction != null) {
			// Cut to milliseconds: ".5" gives 500, ".123456" gives 123.
			cal.set(Calendar.MILLISECOND, number((fraction + "00").substring(0, 3), 0));
		}
		// With lenient off, out-of-range fields throw IllegalArgumentException only here.
		cal.getTimeInMillis(); // validates the fields
		return cal;
	}

	/**
	 * The same instant as text PostgreSQL reads, with the offset kept.
	 */
	public static String parseToDateString(String text) {
		Calendar cal = parse(text);
		// Keeps milliseconds, unlike toString.
		return format(cal, true);
	}

	public static String toString(Calendar cal) {
		return cal == null ? null : format(cal, false);
	}

	public static String toString(long time, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(time);
		return format(cal, false);
	}

	public static String toString(Date date, TimeZone tz) {
		return date == null ? null : toString(date.getTime(), tz);
	}

	private static int number(String s, int def) {
		return s == null ? def : Integer.parseInt(s);
	}

	private static String format(Calendar cal, boolean millis) {
		// Offset in minutes with daylight saving, e.g. +09:00 gives 540.
		int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
		String text = String.format("%04d-%02d-%02dT%02d:%02d:%02d", cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
			cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		if (millis) {
			text += String.format(".%03d", cal.get(Calendar.MILLISECOND));
		}
		// E.g. -210 gives "-03:30"; UTC is written "+00:00", never "Z".
		return text + String.format("%c%02d:%02d", offset < 0 ? '-' : '+',
			Math.abs(offset) / 60, Math.abs(offset) % 60);
	}
}
