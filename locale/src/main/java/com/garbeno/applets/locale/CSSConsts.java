/*
 * Gathers the shared constants of the locale classes: error codes passed to CSSException, locale
 * profile keys read through getProfile, format names, and the field data type codes returned by
 * each datum's getDataType.
 */
package com.garbeno.applets.locale;

public interface CSSConsts
{
	/**
	 * Error codes carried by CSSException; for example, the operate methods raise
	 * SSASqlErrOperBadTypes when an operand cannot be copied to the needed type.
	 */
	public static final int
		SSASqlErrAssignBadTypes = 1,
		SSASqlErrOperBadTypes = 2,
		SSASqlErrOperBadType = 3,
		SSASqlErrInvalAssign = 4,
		SSASqlErrDivideByZero = 5,
		SSASqlErrNumericOverflow = 6,
		SSASqlErrBadDateTimeVal = 7;

	public static final long
		MAX_LONGINT = 2147483648L,
		MIN_LONGINT = -2147483647L;

	public static final int
		LOCAL_NUMBER_FORMAT = 0,
		LOCAL_INTEGER_FORMAT = 1,
		LOCAL_DATETIME_FORMAT = 2,
		LOCAL_DATE_FORMAT = 3,
		LOCAL_TIME_FORMAT = 4,
		LOCAL_TIME_NOSEC_FORMAT = 5,
		LOCAL_CURR_FORMAT = 6,
		LOCAL_PHONE_FORMAT = 7,
		LOCAL_PHONE_CTRY_FORMAT = 8,
		LOCAL_PHONE_EXT_FORMAT = 9,
		LOCAL_NUMBER_SCALE = 10,
		LOCAL_NUMBER_SEPARATOR = 11,
		LOCAL_NUMBER_DECIMAL = 12,
		LOCAL_CURRENCY = 13,
		LOCAL_DATE_SEPARATOR = 14,
		LOCAL_TIME_SEPARATOR = 15,
		LOCAL_TIME_AM = 16,
		LOCAL_TIME_PM = 17,
		LOCAL_PHONE_COUNTRY = 18,
		LOCAL_LONG_DATE_FORMAT = 19,
		LOCAL_UI_DIRECTIONALITY = 20,
		LOCAL_CURRENCY_SEPARATOR = 21,
		LOCAL_CURRENCY_DECIMAL = 22;

	/**
	 * LOCAL_SIZE works out to 19 - 0 + 1 = 20 keys.
	 */
	public static final int
		LOCAL_FIRST_VALUE = LOCAL_NUMBER_FORMAT,
		// The values 20-22 lie outside the range counted by LOCAL_FIRST_VALUE..LOCAL_LAST_VALUE.
		LOCAL_LAST_VALUE = 19,
		LOCAL_SIZE = (LOCAL_LAST_VALUE - LOCAL_FIRST_VALUE + 1);

	public static final String
		IDS_SSA_FORMAT_DATE = "Date",
		IDS_SSA_FORMAT_TIME = "Time",
		IDS_SSA_FORMAT_TIME_NOSEC = "TimeNoSec";

	/**
	 * Values returned by getDataType, such as DTYPE_BOOL from CSSBool, DTYPE_CURRENCY from
	 * CSSCurrency and DTYPE_DATE from CSSDate.
	 */
	public interface FieldDataType
	{
		public static final int
			DTYPE_TEXT = 1,
			DTYPE_NOTE = 2,
			DTYPE_PHONE = 3,
			DTYPE_MLTEXT = 4,
			DTYPE_ID = 5,
			DTYPE_NUMBER = 6,
			DTYPE_CURRENCY = 7,
			DTYPE_BOOL = 8,
			DTYPE_INTEGER = 9,
			DTYPE_DATE = 10,
			DTYPE_TIME = 11,
			DTYPE_DATETIME = 12,
			DTYPE_UTCDATETIME = 13,
			DTYPE_CLOB = 14,
			DTYPE_UNKNOWN = 15;
	}
}
