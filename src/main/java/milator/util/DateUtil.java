package milator.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import milator.subscription.DefaultSubscriptionManager;
import milator.subscription.SubscriptionManager;

/**
 * Date formats and the season rules. A season runs from 1 July to 30 June and is named by its two
 * years, "2024-2025". Months are zero-based, as in Calendar.MONTH and the day folder names.
 */
public class DateUtil
{
	/** Track analysis files written before this time are stale and are rebuilt. */
	private static final long ANALYZER_EPOCH = 1262304000000L; // 2010-01-01T00:00:00Z

	/** First month of a season, zero-based: July. */
	private static final int SEASON_START_MONTH = Calendar.JULY;

	private static final String[] ISO_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mmX" };

	private static String pad2(int value)
	{
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Local date as year, month and day joined by sep: "2025-01-05" for "-", "20250105" for "".
	 */
	public static String formatDate(long millis, String sep)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) + sep + pad2(c.get(Calendar.MONTH) + 1) + sep
				+ pad2(c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * ISO-8601 time such as "2025-01-05T10:42:00Z" (seconds, fraction and offset optional after
	 * the minutes) in milliseconds; 0 when it does not parse.
	 */
	public static long parseTimestamp(String text)
	{
		for (int i = 0; i < ISO_PATTERNS.length; i++)
		{
			try
			{
				SimpleDateFormat f = new SimpleDateFormat(ISO_PATTERNS[i], Locale.US);
				f.setLenient(false);
				return f.parse(text.trim()).getTime();
			}
			catch (Exception ex)
			{
			}
		}
		return 0L;
	}

	/** UTC time as "2025-01-05T10:42:00Z". */
	public static String formatIsoUtc(long millis)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** Local time of day now, "14:05". */
	public static String formatNow()
	{
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	/** Milliseconds as hours:minutes:seconds, "1:05:09". */
	public static String formatHms(long millis)
	{
		long s = millis / 1000;
		return (s / 3600) + ":" + pad2((int) (s / 60 % 60)) + ":" + pad2((int) (s % 60));
	}

	/** Seconds as "1:05" (short form) or "1 hr 5 min". */
	public static String formatDuration(long seconds, boolean shortForm)
	{
		long h = seconds / 3600;
		int m = (int) (seconds / 60 % 60);
		if (shortForm)
			return h + ":" + pad2(m);
		return h > 0 ? h + " hr " + m + " min" : m + " min";
	}

	public static long getEpochMillis()
	{
		return ANALYZER_EPOCH;
	}

	/** Name of the season holding the date; month is zero-based. */
	public static String seasonLabel(int day, int month, int year)
	{
		int first = month >= SEASON_START_MONTH ? year : year - 1;
		return first + "-" + (first + 1);
	}

	/** True for a date of the current season; month is zero-based. */
	public static boolean isInSeason(int day, int month, int year)
	{
		return seasonLabel(day, month, year).equals(seasonName());
	}

	/** Name of the current season. */
	public static String seasonName()
	{
		Calendar c = Calendar.getInstance();
		return seasonLabel(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
	}

	/**
	 * The season-pass expiry: true when the saved subscriptions hold a marine subscription whose
	 * entries have all expired (status 2 of DefaultSubscriptionManager.classifySubscriptions).
	 * No saved list holds no expired pass; updateSubscriptions saves only a list that parses.
	 */
	public static boolean isEnabled()
	{
		DefaultSubscriptionManager manager = (DefaultSubscriptionManager) SubscriptionManager.getInstance();
		String text = FileUtil.readText(manager.getFilePath());
		Vector subscr = text == null ? null : DefaultSubscriptionManager.parseSubscriptions(text);
		return DefaultSubscriptionManager.classifySubscriptions(subscr, new Vector(), new Vector()) == 2;
	}
}
