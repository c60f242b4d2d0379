package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSStringRef;
import com.garbeno.common.shared.CSSUtilities;

import java.util.Calendar;

/**
 * Date and time of day, kept as year, month (1..12), day, a Julian day number (m_julian, 2451545
 * for 01/01/2000) and hour, minute and second. The internal string form is "MM/DD/YYYY HH:MM:SS";
 * the display form follows a locale pattern (profile 2 for a date and time) whose tokens are
 * yyyy, yy, mm, dd, HH (24 hours), hh (12 hours), mi, ss and AM or PM (profiles 16 and 17).
 */
public class CSSDateTime extends CSSDatum
{
	public
	CSSDateTime()
	{
		super();
	}

	public void
	assign(CSSDatum that) throws CSSException
	{
		try {
			finalCSSDatumAssign(that);
		} catch (CSSException e) {
			setAsString((String) null);
			setError(true);
			throw (e);
		}

		if (m_bNull)
			setAsString((String) null);
		else
		if (that instanceof CSSDateTime)
			setValue((CSSDateTime) that);
		else
		if (that instanceof CSSString)
			setAsString(((CSSString) that).getValue());

		setError(false);
	}

	public boolean
	canAssign(CSSDatum that)
	{
		return (that instanceof CSSDateTime || that instanceof CSSString);
	}

	/**
	 * Orders by day number, then hour, minute and second. A null value sorts after any other, and
	 * two nulls compare equal. An operand that cannot be copied as a date and time gives -1.
	 */
	public int
	compare(CSSDatum that, boolean bIgnoreCase)
	{
		CSSDateTime rhs = new CSSDateTime();

		try {
			rhs.copy(that);
		} catch (CSSException e) {
			return (-1);
		}

		if (m_bNull || rhs.m_bNull)
			return ((m_bNull ? 1 : 0) - (rhs.m_bNull ? 1 : 0));
		if (m_julian != rhs.m_julian)
			return (m_julian > rhs.m_julian ? 1 : -1);
		if (m_hour != rhs.m_hour)
			return (m_hour > rhs.m_hour ? 1 : -1);
		if (m_minute != rhs.m_minute)
			return (m_minute > rhs.m_minute ? 1 : -1);
		if (m_second != rhs.m_second)
			return (m_second > rhs.m_second ? 1 : -1);
		return (0);
	}

	public String
	getAsString()
	{
		return (_getAsFormattedString("%m/%d/%Y %H:%M:%S"));
	}

	/**
	 * The value in a locale pattern; null or "" means getFormat(). "" when the value is null.
	 */
	public String
	getAsFormattedString(String format)
	{
		return (_getAsFormattedString(toStrftime(CSSUtilities.isEmpty(format) ? getFormat() : format)));
	}

	public int
	getDataType()
	{
		return (CSSConsts.FieldDataType.DTYPE_DATETIME);
	}

	public String
	getFormat()
	{
		if (!CSSUtilities.isEmpty(m_format))
			return (m_format);

		return (getLocale().getProfile(CSSConsts.LOCAL_DATETIME_FORMAT));
	}

	public void
	init()
	{
		super.init();
		m_year = m_month = m_day = m_hour = m_minute = m_second = 0;
		m_julian = 0;
	}

	/**
	 * Reads a value shown in a locale pattern (null or "" means getFormat()). Separators are not
	 * checked, but every field of the pattern must be there and nothing but spaces may follow. A
	 * two-digit year falls in MIN_YEAR..MAX_YEAR. A bad value leaves this null and throws.
	 */
	public void
	setAsFormattedString(String value, String format) throws CSSException
	{
		if (CSSUtilities.isEmpty(value)) {
			setAsString((String) null);
			return;
		}

		String codes = toStrftime(CSSUtilities.isEmpty(format) ? getFormat() : format);
		int y = 0, m = 0, d = 0, hr = 0, min = 0, sec = 0;
		boolean bHasDate = false, b12Hour = false, bPM = false;
		int[] pos = new int[1];
		CSSStringRef digits = new CSSStringRef();

		for (int i = 0; i + 1 < codes.length(); i++) {
			if (codes.charAt(i) != '%')
				continue;
			char code = codes.charAt(++i);
			if (code == 'p') {
				// the AM or PM text of the locale
				while (pos[0] < value.length() && value.charAt(pos[0]) == ' ')
					pos[0]++;
				String am = getLocale().getProfile(CSSConsts.LOCAL_TIME_AM);
				String pm = getLocale().getProfile(CSSConsts.LOCAL_TIME_PM);
				if (!CSSUtilities.isEmpty(pm) && value.regionMatches(true, pos[0], pm, 0, pm.length())) {
					bPM = true;
					pos[0] += pm.length();
				} else if (!CSSUtilities.isEmpty(am) && value.regionMatches(true, pos[0], am, 0, am.length()))
					pos[0] += am.length();
				else
					throw badValue();
				continue;
			}
			if ("YymdHIMS".indexOf(code) == -1)
				continue;

			int n = getNextInt(value, pos, digits, code == 'Y' ? 4 : 2);
			int len = digits.toString().length();
			if (len == 0 || ((code == 'Y' || code == 'y') && len != 2 && len != 4))
				throw badValue();
			switch (code) {
			case 'Y':
			case 'y':
				y = (len == 2 ? n + (n >= MIN_YEAR % 100 ? 1900 : 2000) : n);
				bHasDate = true;
				break;
			case 'm': m = n; bHasDate = true; break;
			case 'd': d = n; bHasDate = true; break;
			case 'I': b12Hour = true; // fall through
			case 'H': hr = n; break;
			case 'M': min = n; break;
			case 'S': sec = n; break;
			}
		}

		if (value.substring(pos[0]).trim().length() != 0 || (b12Hour && (hr < 1 || hr > 12)))
			throw badValue();
		if (b12Hour)
			hr = hr % 12 + (bPM ? 12 : 0);
		if (bHasDate)
			setDate(y, m, d);
		setTime(hr, min, sec);
	}

	/**
	 * Sets the date and time from the internal form "m/d/y h:m:s". Either part may be left out;
	 * without a date part today's date is used. A two-digit year y becomes 19y from 50 and 20y
	 * below. null or "" makes the value null; text that is not a date or time throws.
	 */
	public void
	setAsString(String strDate) throws CSSException
	{
		if (CSSUtilities.isEmpty(strDate)) {
			m_bNull = true;
			m_year = m_month = m_day = m_hour = m_minute = m_second = 0;
			m_julian = 0;
			return;
		}

		int y, m, d, hr = 0, min = 0, sec = 0;
		int[] pos = new int[1], y_ref = new int[1], m_ref = new int[1], d_ref = new int[1];
		int[] hr_ref = new int[1], min_ref = new int[1], sec_ref = new int[1];
		boolean bHasTime = false;

		// Without a slash the date part defaults to today.
		boolean bHasDate = strDate.indexOf('/') != -1;
		if (bHasDate) {
			if (!parseDate(strDate, pos, y_ref, m_ref, d_ref))
				throw badValue();
			y = y_ref[0]; m = m_ref[0]; d = d_ref[0];
		} else {
			setToToday();
			y = m_year; m = m_month; d = m_day;
		}

		if (pos[0] < strDate.length() && strDate.substring(pos[0]).indexOf(':') != -1) {
			if (!parseTime(strDate, pos, hr_ref, min_ref, sec_ref))
				throw badValue();
			hr = hr_ref[0]; min = min_ref[0]; sec = sec_ref[0];
			bHasTime = true;
		}

		// if we got through everything and didn't parse the whole string then error
		if (pos[0] != strDate.length() || !bHasDate && !bHasTime)
			throw badValue();

		setDate(y, m, d);
		setTime(hr, min, sec);
	}

	/**
	 * Copies every field, day number included, without recomputing.
	 */
	public final void
	setValue(CSSDateTime that)
	{
		m_bNull = that.m_bNull;
		m_year = that.m_year;
		m_month = that.m_month;
		m_day = that.m_day;
		m_julian = that.m_julian;
		m_hour = that.m_hour;
		m_minute = that.m_minute;
		m_second = that.m_second;
	}

	/**
	 * A month outside 1..12 or a day below 1 throws. A day past the month end is clamped, e.g.
	 * 2/31/2023 becomes 2/28. The year is not checked.
	 */
	public final void
	setDate(int year, int month, int day) throws CSSException
	{
		if (month < 1 || month > 12 || day < 1)
			throw badValue();

		m_bNull = false;
		// m_year and m_month must be set before getDaysInMonth, which reads both for the leap check.
		m_year = year;
		m_month = month;
		m_day = Math.min(day, getDaysInMonth());
		dateToJulian();
	}

	/**
	 * Any field out of range throws. If the value was null, the date is filled with today's first
	 * so the result is a complete value.
	 */
	public final void
	setTime(int hour, int minute, int second) throws CSSException
	{
		if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59)
			throw badValue();

		if (m_bNull)
			setToToday();
		m_hour = hour;
		m_minute = minute;
		m_second = second;
	}

	/**
	 * The current date and time of the default time zone. Calendar.MONTH counts from 0.
	 */
	public final void
	setToToday()
	{
		Calendar now = Calendar.getInstance();
		m_bNull = false;
		m_year = now.get(Calendar.YEAR);
		m_month = now.get(Calendar.MONTH) + 1;
		m_day = now.get(Calendar.DAY_OF_MONTH);
		dateToJulian();
		m_hour = now.get(Calendar.HOUR_OF_DAY);
		m_minute = now.get(Calendar.MINUTE);
		m_second = now.get(Calendar.SECOND);
	}

	/**
	 * Moves the day number, then rebuilds year, month and day from it. The time of day is
	 * untouched.
	 */
	public final void
	addDays(int days)
	{
		if (days != 0) {
			m_julian += days;
			julianToDate();
		}
	}

	/**
	 * Adds to the time of day and carries whole days into the date. Floor division for negative
	 * totals: 00:00:10 with secs = -20 gives 23:59:50 the day before.
	 */
	public final void
	addTime(int hours, int mins, int secs)
	{
		if (hours != 0 || mins != 0 || secs != 0) {
			long seconds = ((long) m_hour + hours) * 3600L + ((long) m_minute + mins) * 60L + ((long) m_second + secs);
			long deltaDays;
			if (seconds < 0L)
				deltaDays = ((seconds + 1L) / (long) SECONDS_PER_DAY) - 1L;
			else
				deltaDays = seconds / (long) SECONDS_PER_DAY;
			seconds -= deltaDays * (long) SECONDS_PER_DAY;
			addDays((int) deltaDays);
			m_hour = (int) (seconds / 3600L);
			m_minute = (int) (seconds % 3600L / 60L);
			m_second = (int) (seconds % 60L);
		}
	}

	/**
	 * 0 is Sunday, 6 Saturday, as the locale's DayOfWeek names count them.
	 */
	public int
	getDayOfWeek()
	{
		return ((int) ((m_julian + 1) % 7));
	}

	/////////////////
	// PROTECTED
	/////////////////

	/**
	 * The value in a strftime-like format: %Y, %y, %m, %d, %H, %I (12 hours), %M, %S, %p (the
	 * locale's AM or PM) and %%, numbers padded with zeros. "" when the value is null.
	 */
	protected String
	_getAsFormattedString(String format)
	{
		if (m_bNull)
			return ("");

		StringBuffer buf = new StringBuffer(DATE_BUFFER_SIZE);
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c != '%' || i + 1 == format.length()) {
				buf.append(c);
				continue;
			}
			switch (c = format.charAt(++i)) {
			case 'Y': buf.append(pad(m_year, 4)); break;
			case 'y': buf.append(pad(m_year % 100, 2)); break;
			case 'm': buf.append(pad(m_month, 2)); break;
			case 'd': buf.append(pad(m_day, 2)); break;
			case 'H': buf.append(pad(m_hour, 2)); break;
			case 'I': buf.append(pad((m_hour + 11) % 12 + 1, 2)); break;
			case 'M': buf.append(pad(m_minute, 2)); break;
			case 'S': buf.append(pad(m_second, 2)); break;
			case 'p':
				buf.append(getLocale().getProfile(m_hour < 12 ? CSSConsts.LOCAL_TIME_AM : CSSConsts.LOCAL_TIME_PM));
				break;
			default: buf.append(c); break;
			}
		}
		return (buf.toString());
	}

	/**
	 * Converts a date to it's Julian date equivalent
	 */
	protected final void
	dateToJulian()
	{
		// For years up to 0, a below is negative and the cast truncates toward zero. Subtracting
		// 0.75 makes that cast match floor(365.25 * a).
		double gg = (m_year <= 0 ? 0.75 : 0.0);
		double u = m_day;
		long a = m_year, b = m_month, c = 0;
		// January and February count as months 13 and 14 of the previous year.
		if (b <= 2) {
			a--;
			b += 12;
		}
		// check for Gregorian calendar
		if (Math.floor(a * 10000.0 + b * 100.0 + u) >= 15821015.0) {
			long aaa = a / 100;
			c = 2 - aaa + aaa / 4;
		}
		double JD = (double) (long) (365.25 * (double) a - gg);
		JD += Math.floor(30.6001 * (double) (b + 1));
		// Example: 2000-01-01 gives a = 1999, b = 13, c = -13, so 730134 + 428 + 1 + 1720995 - 13
		// = 2451545.
		JD += u + 1720995.0 + c;
		m_julian = (long) JD;
	}

	/**
	 * Inverse of dateToJulian; the time fields are untouched. Day numbers below 2299161 use the
	 * Julian calendar. te is 14 or 15 for January and February, down to 4 for March.
	 */
	protected final void
	julianToDate()
	{
		long b;
		if (m_julian < 2299161L)
			b = m_julian;
		else {
			long ta = (long) ((m_julian - 1867216.25) / 36524.25);
			b = m_julian + ta + 1L - (ta / 4L);
		}
		long tb = b + 1524L;
		long tc = (long) (((double) tb - 122.1) / 365.25);
		long td = (long) (365.25 * (double) tc);
		long te = (long) ((double) (tb - td) / 30.6001);
		m_day = (int) ((tb - td) - (long) (30.6001 * (double) te));
		m_month = (int) (te >= 14L ? te - 13L : te - 1L);
		m_year = (int) (m_month > 2 ? tc - 4716L : tc - 4715L);
	}

	/**
	 * Skips non-digits, then reads at most nNumChars digits, leaving pos[0] just past them.
	 * strResult receives the digit text, which is empty when no digit follows.
	 */
	protected static final int
	getNextInt(String strString, int[] pos, CSSStringRef strResult, int nNumChars)
	{
		while (pos[0] < strString.length() && !Character.isDigit(strString.charAt(pos[0])))
			pos[0]++;
		int nStart = pos[0];
		for (int i = 0; i < nNumChars && pos[0] < strString.length() && Character.isDigit(strString.charAt(pos[0])); i++)
			pos[0]++;
		String strValue = strString.substring(nStart, pos[0]);
		strResult.setValue(strValue);
		return (CSSUtilities.atoi(strValue));
	}

	/**
	 * m/d/y with 1 or 2 digits for month and day and 2 or 4 for the year, followed by the end or
	 * a space. Values are range-checked later by setDate.
	 */
	protected final boolean
	parseDate(String strString, int[] pos, int[] y, int[] m, int[] d)
	{
		CSSStringRef strTemp = new CSSStringRef();

		m[0] = getNextInt(strString, pos, strTemp, 2);
		if (strTemp.toString().length() == 0 || pos[0] >= strString.length() || strString.charAt(pos[0]) != '/')
			return (false);
		d[0] = getNextInt(strString, pos, strTemp, 2);
		if (strTemp.toString().length() == 0 || pos[0] >= strString.length() || strString.charAt(pos[0]) != '/')
			return (false);
		y[0] = getNextInt(strString, pos, strTemp, 4);
		int len = strTemp.toString().length();
		if ((len != 2 && len != 4) || (pos[0] != strString.length() && strString.charAt(pos[0]) != ' '))
			return (false);
		if (len == 2)
			y[0] += y[0] >= MIN_YEAR % 100 ? 1900 : 2000;
		return (true);
	}

	/**
	 * h:m:s, up to the end of the string.
	 */
	protected final boolean
	parseTime(String strString, int[] pos, int[] hr, int[] min, int[] sec)
	{
		CSSStringRef strTemp = new CSSStringRef();

		hr[0] = getNextInt(strString, pos, strTemp, 2);
		if (strTemp.toString().length() == 0 || pos[0] >= strString.length() || strString.charAt(pos[0]) != ':')
			return (false);
		min[0] = getNextInt(strString, pos, strTemp, 2);
		if (strTemp.toString().length() == 0 || pos[0] >= strString.length() || strString.charAt(pos[0]) != ':')
			return (false);
		sec[0] = getNextInt(strString, pos, strTemp, 2);
		return (strTemp.toString().length() != 0 && pos[0] == strString.length());
	}

	/////////////////
	// PRIVATE
	/////////////////

	// The locale pattern's tokens and the strftime code each stands for.
	private static final String[] PATTERN_TOKENS = { "yyyy", "yy", "mm", "dd", "HH", "hh", "mi", "ss", "AM", "PM" };
	private static final String PATTERN_CODES = "YymdHIMSpp";

	/**
	 * A locale pattern as a strftime-like format, e.g. "mm/dd/yyyy hh:mi AM" as "%m/%d/%Y %I:%M %p".
	 */
	private static String
	toStrftime(String format)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < format.length(); ) {
			int t = 0;
			while (t < PATTERN_TOKENS.length && !format.startsWith(PATTERN_TOKENS[t], i))
				t++;
			if (t < PATTERN_TOKENS.length) {
				buf.append('%').append(PATTERN_CODES.charAt(t));
				i += PATTERN_TOKENS[t].length();
			} else {
				char c = format.charAt(i++);
				buf.append(c == '%' ? "%%" : String.valueOf(c));
			}
		}
		return (buf.toString());
	}

	private static String
	pad(int n, int width)
	{
		String s = String.valueOf(n);
		while (s.length() < width)
			s = "0" + s;
		return (s);
	}

	/**
	 * Index 0 holds the leap-year February, indexes 1..12 the normal lengths.
	 */
	private int
	getDaysInMonth()
	{
		boolean bLeap = (m_year % 4 == 0 && m_year % 100 != 0) || m_year % 400 == 0;
		return (nDaysInMonth[m_month == 2 && bLeap ? 0 : m_month]);
	}

	/**
	 * Leaves the value null with the error flag set, and gives the exception to throw.
	 */
	private CSSException
	badValue()
	{
		init();
		setError(true);
		return (new CSSException(CSSConsts.SSASqlErrBadDateTimeVal));
	}

	private static final int[] nDaysInMonth = { 29, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	protected int m_year;
	protected int m_month;
	protected int m_day;
	/**
	 * Kept in step with year, month and day by every setter.
	 */
	protected long m_julian;
	protected int m_hour;
	protected int m_minute;
	protected int m_second;
}
