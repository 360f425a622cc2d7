/*
 * Turns epoch milliseconds into display strings and maps a birthday to a zodiac icon or name,
 * using Calendar and SimpleDateFormat in the device's default time zone and locale. The relative
 * formatters compare year, then day of year, against the current clock to pick a pattern. They
 * pass that pattern to formatDate(long, String), which holds the shared rules: 0 gives "" and an
 * empty pattern falls back to formatDateDefault. The two zodiac methods split each month at the
 * same boundary days, so a change to one must be made in the other too.
 */
package app.live;

import android.content.Context;
import android.text.TextUtils;

import com.velmenia.live.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * The current year on the device clock.
	 */
	public static int thisYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Formats millis with the given SimpleDateFormat pattern, returning "" for exactly 0 and the
	 * yyyy-MM-dd HH:mm:ss form when the pattern is null or empty. A new formatter is built on each
	 * call, so no SimpleDateFormat instance is shared between threads. An invalid pattern makes
	 * the constructor throw IllegalArgumentException.
	 */
	public static String formatDate(long millis, String format) {
		if (millis == 0) {
			return "";
		}
		if (TextUtils.isEmpty(format)) {
			return formatDateDefault(millis);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(millis));
	}
	/**
	 * A message time as a list shows it: the hour and minute for today, the month and day for an
	 * earlier day of this year, the full date otherwise; empty for 0.
	 */
	public static String format(long millis) {
		if (millis == 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		// Year is compared first because DAY_OF_YEAR alone would match the same day number in
		// another year.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return formatDate(millis, "yyyy-MM-dd");
		}
		// Same year but a different day, so a time from yesterday gives MM-dd and one from earlier
		// today falls through to HH:mm.
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			return formatDate(millis, "MM-dd");
		}
		return formatDate(millis, "HH:mm");
	}

	/**
	 * The day of millis as yyyy-MM-dd; "" for 0.
	 */
	public static String formatDate(long millis) {
		return formatDate(millis, "yyyy-MM-dd");
	}

	/**
	 * A post or comment time: HH:mm for today, MM-dd HH:mm earlier this year, yyyy-MM-dd before;
	 * "" for 0.
	 */
	public static String formatTime(long millis) {
		if (millis == 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return formatDate(millis, "yyyy-MM-dd");
		}
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			// The only difference from format is here: the earlier-this-year case also shows the
			// time.
			return formatDate(millis, "MM-dd HH:mm");
		}
		return formatDate(millis, "HH:mm");
	}

	/**
	 * Unlike formatDate(long, String) there is no check for 0, so 0 prints the epoch moment in the
	 * default time zone.
	 */
	public static String formatDateDefault(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(date));
	}

	/**
	 * Moves the date by offset days while keeping the time of day, then formats it with the
	 * pattern. Calendar is lenient by default, so a DAY_OF_YEAR out of range rolls into the next
	 * or previous year: day 364 plus 5 in a 365-day year becomes day 4 of the next year. A
	 * negative offset walks back the same way, and 0 millis is not treated specially.
	 */
	public static String formatDateOffset(long dateMillis, int offset, String format){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateMillis);
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + offset);
		Date date = c.getTime();
		SimpleDateFormat format1 = new SimpleDateFormat(format);
		return format1.format(date);
	}

	/**
	 * Takes month and day in the default time zone; each month returns its earlier sign below the
	 * boundary day and the later sign from that day on. For example, day 20 of JANUARY gives
	 * capricornus and day 21 gives aquarius. A birthday of 0 is not treated as unknown here and
	 * maps through the epoch moment.
	 */
	public static int getZodiacIcon(long birthday) {
		Date date = new Date(birthday);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		switch (month) {
			case Calendar.JANUARY:
				return day < 21 ? R.mipmap.capricornus : R.mipmap.aquarius;
			case Calendar.FEBRUARY:
				return day < 22 ? R.mipmap.aquarius : R.mipmap.pisces;
			case Calendar.MARCH:
				return day < 21 ? R.mipmap.pisces : R.mipmap.aries;
			case Calendar.APRIL:
				return day < 21 ? R.mipmap.aries : R.mipmap.taurus;
			case Calendar.MAY:
				return day < 22 ? R.mipmap.taurus : R.mipmap.gemini;
			case Calendar.JUNE:
				return day < 22 ? R.mipmap.gemini : R.mipmap.cancer;
			case Calendar.JULY:
				return day < 23 ? R.mipmap.cancer : R.mipmap.leo;
			case Calendar.AUGUST:
				return day < 24 ? R.mipmap.leo : R.mipmap.virgo;
			case Calendar.SEPTEMBER:
				return day < 24 ? R.mipmap.virgo : R.mipmap.libra;
			case Calendar.OCTOBER:
				return day < 24 ? R.mipmap.libra : R.mipmap.scorpio;
			case Calendar.NOVEMBER:
				return day < 23 ? R.mipmap.scorpio : R.mipmap.sagittarius;
			case Calendar.DECEMBER:
				return day < 22 ? R.mipmap.sagittarius : R.mipmap.capricornus;
		}
		// Reached only when MONTH matches none of the twelve cases.
		return R.mipmap.capricornus;
	}

	/**
	 * Uses the same boundary days as getZodiacIcon, but returns a localized name from string
	 * resources. A 0 birthday returns the unkown string before any Calendar work.
	 */
	public static String getConstellationName(Context context, long birthday) {
		if (birthday == 0) {
			return context.getResources().getString(R.string.unkown);
		}
		String constellationStr = "";
		Date date = new Date(birthday);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		switch (month) {
			case Calendar.JANUARY:
				constellationStr = day < 21 ? context.getString(R.string.capricorn) : context.getString(R.string.aquarius);
				break;
			case Calendar.FEBRUARY:
				constellationStr = day < 22 ? context.getString(R.string.aquarius) : context.getString(R.string.pisces);
				break;
			case Calendar.MARCH:
				constellationStr = day < 21 ? context.getString(R.string.pisces) : context.getString(R.string.aries);
				break;
			case Calendar.APRIL:
				constellationStr = day < 21 ? context.getString(R.string.aries) : context.getString(R.string.taurus);
				break;
			case Calendar.MAY:
				constellationStr = day < 22 ? context.getString(R.string.taurus) : context.getString(R.string.gemini);
				break;
			case Calendar.JUNE:
				constellationStr = day < 22 ? context.getString(R.string.gemini) : context.getString(R.string.cancer);
				break;
			case Calendar.JULY:
				constellationStr = day < 23 ? context.getString(R.string.cancer) : context.getString(R.string.leo);
				break;
			case Calendar.AUGUST:
				constellationStr =  day < 24 ? context.getString(R.string.leo) : context.getString(R.string.virgo);
				break;
			case Calendar.SEPTEMBER:
				constellationStr = day < 24 ? context.getString(R.string.virgo) : context.getString(R.string.libra);
				break;
			case Calendar.OCTOBER:
				constellationStr = day < 24 ? context.getString(R.string.libra) : context.getString(R.string.scorpio);
				break;
			case Calendar.NOVEMBER:
				constellationStr = day < 23 ? context.getString(R.string.scorpio) : context.getString(R.string.sagittarius);
				break;
			case Calendar.DECEMBER:
				constellationStr = day < 22 ? context.getString(R.string.sagittarius) : context.getString(R.string.capricorn);
				break;
			default:
				// Only for a MONTH value outside the twelve cases above.
				constellationStr = context.getString(R.string.no_constellation);
				break;
		}
		return constellationStr;
	}





	/**
	 * A countdown of whole seconds as mm:ss (minutes keep counting past 59, e.g. 3725 gives
	 * "62:05"); negative values show as "00:00".
	 */
	public static String formatCountdown(int seconds) {
		int s = Math.max(0, seconds);
		// Locale.US keeps the digits ASCII whatever the default locale is, and %02d pads each part
		// to two digits, so 65 gives "01:05".
		return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/**
	 * The expiry moment of a backpack item as yyyy-MM-dd HH:mm; null when the item has no expiry
	 * (0 or less).
	 */
	public static String formatExpireTime(long millis) {
		if (millis <= 0) {
			return null;
		}
		return formatDate(millis, "yyyy-MM-dd HH:mm");
	}
}
