package unnamed;

import java.util.Calendar;
import java.util.Date;

/** A point in time (millis) with the calendar arithmetic the guide needs.
 * Months are 1-12, weekdays are Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
public class CalendarDate {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	private static final String[] WEEKDAYS = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };

	private long time;

	public CalendarDate() {
		this(System.currentTimeMillis());
	}

	public CalendarDate(long time) {
		this.time = time;
	}

	/** Parses toKeyString() (millis) or toDateString() (yyyy-mm-dd). */
	public CalendarDate(String text) {
		// The search starts at index 1 so that the minus sign of negative millis is not taken as a
		// date separator.
		if (text.indexOf('-', 1) > 0) {
			int first = text.indexOf('-', 1);
			int second = text.indexOf('-', first + 1);
			time = noon(Integer.parseInt(text.substring(0, first)),
					Integer.parseInt(text.substring(first + 1, second)),
					Integer.parseInt(text.substring(second + 1)));
		} else {
			time = Long.parseLong(text);
		}
	}

	/** Midday of the given day, so that shifting by whole days never crosses a date line. */
	public CalendarDate(int year, int month, int day) {
		time = noon(year, month, day);
	}

	/**
	 * Month is 1-12 here; Calendar wants 0-11. The result uses the device's default time zone.
	 */
	private static long noon(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	private Calendar calendar() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		return c;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getMillis() {
		return time;
	}

	public long toMillis() {
		return time;
	}

	public int year() {
		return calendar().get(Calendar.YEAR);
	}

	public int month() {
		return calendar().get(Calendar.MONTH) + 1;
	}

	public int day() {
		return calendar().get(Calendar.DAY_OF_MONTH);
	}

	public int weekday() {
		return calendar().get(Calendar.DAY_OF_WEEK);
	}

	/** Moves this date by whole days, forwards or backwards; returns this date. */
	public CalendarDate shift(boolean forward, int days) {
		// Starting from noon, adding 24 hours still lands on the intended day across a one-hour
		// daylight-saving change.
		time += (forward ? days : -days) * DAY;
		return this;
	}

	public boolean isBefore(CalendarDate other) {
		return time < other.time;
	}

	public boolean isAfter(CalendarDate other) {
		return time > other.time;
	}

	/** True if this date's day is the other's day or an earlier one. */
	public boolean isOnOrBefore(CalendarDate other) {
		// The same calendar day counts even when this moment is later in that day.
		return equals(other) || time < other.time;
	}

	/** True once this moment lies past the given expiry date. */
	public boolean isExpired(CalendarDate expiry) {
		return time > expiry.time;
	}

	/** Same day. */
	public boolean equals(Object o) {
		if (!(o instanceof CalendarDate)) return false;
		CalendarDate other = (CalendarDate) o;
		return year() == other.year() && month() == other.month() && day() == other.day();
	}

	public int hashCode() {
		return year() * 10000 + month() * 100 + day();
	}

	/** Same moment. */
	public boolean matches(Object o) {
		return (o instanceof CalendarDate) && ((CalendarDate) o).time == time;
	}

	/** With ago: how long ago this was ("2h 5m ago"); without: the day ("12 March 2009"). */
	public String format(boolean ago) {
		if (ago) {
			// Whole minutes, rounded down: 125 minutes gives "2" and "5".
			long minutes = (System.currentTimeMillis() - time) / 60000L;
			return Messages.format(0, new String[] { "" + (minutes / 60), "" + (minutes % 60) });
		}
		return day() + " " + monthName(month()) + " " + year();
	}

	public String toKeyString() {
		return "" + time;
	}

	public String toDateString() {
		// No zero padding, e.g. "2009-3-5". The String constructor reads this back, at noon.
		return year() + "-" + month() + "-" + day();
	}

	public String toString() {
		return format(false);
	}

	public static String monthName(int month) {
		// Month must be 1-12 and weekday 1-7; any other value throws
		// ArrayIndexOutOfBoundsException.
		return MONTHS[month - 1];
	}

	public static String weekdayName(int weekday) {
		return WEEKDAYS[weekday - 1];
	}

	/** The week starts on Monday. */
	public static int firstWeekday() {
		return Calendar.MONDAY;
	}

	public static int lastWeekday() {
		return Calendar.SUNDAY;
	}

	/** Number of days in the month, i.e. the last day shown for it. */
	public static int daysInMonth(int month, int year) {
		// The last day is the day before the 1st of the next month, and December wraps to January
		// of the next year. For February 2008: 1 March minus one day gives 29.
		CalendarDate next = (month == 12) ? new CalendarDate(year + 1, 1, 1) : new CalendarDate(year, month + 1, 1);
		return next.shift(false, 1).day();
	}
}
