/*
 * Tests the locale applet through an AppletHost that loads locale.html, where page script answers
 * the applet's "SWE Locale Service" calls and the host keeps a log of every script call. Each test
 * clears the static locale in CSSDatum, then opens a fresh host, and closes it afterwards. Most
 * checks call applet methods by name through call, which reduces each reply to a string or null.
 * The later tests build the data types directly, such as CSSDateTime, CSSInteger, CSSPhone and
 * CSSUtcDateTime, to check the conversion rules that the applet methods depend on.
 */
package com.garbeno.applets.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garbeno.common.shared.CSSStringRef;
import host.AppletHost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The locale applet driven by page script; the page's replies play the "SWE Locale Service". */
public class CSSLocaleTest {

    /**
     * One host per test, opened in open and closed in close, so the log it keeps holds only that
     * test's calls.
     */
    private AppletHost host;

    @Before
    public void open() throws Exception {
        // The locale is static state shared across tests, so without this reset a locale loaded by
        // an earlier test could change whether PreLoadLocale is called, and the call counts
        // checked below would shift.
        CSSDatum.setLocale(null); // as on a newly loaded page
        host = AppletHost.open(resource("/locale.html"));
    }

    @After
    public void close() {
        host.close();
    }

    private File resource(String name) throws Exception {
        // Class.getResource returns null for a name that is not on the test classpath, so a
        // missing page fails here with a NullPointerException.
        return new File(getClass().getResource(name).toURI());
    }

    private String call(String method, Object... args) throws Exception {
        Object result = host.callApplet(method, args);
        // A null reply stays null so assertNull can test it; any other reply is compared as its
        // toString text.
        return result == null ? null : result.toString();
    }

    /** How often the page was asked for a service method. */
    private long calls(String method) {
        // The quote after the method name keeps one method name from matching a longer one that
        // starts with it; the arguments after it are ignored.
        return host.log().stream().filter(l -> l.contains("CallService(\"SWE Locale Service\", \"" + method + "\"")).count();
    }

    // ---- the jobs

    @Test
    public void theLocaleLoadsOnceOnFirstUse() throws Exception {
        // The first conversion triggers the locale load, and the second must reuse it, which is
        // why exactly one PreLoadLocale and one CallService in total are expected.
        assertEquals("1,234.50", call("StringToFormatted", "Number", "1234.5", ""));
        assertEquals("12/25/2024", call("StringToFormatted", "Date", "12/25/2024", ""));
        assertEquals(1, calls("PreLoadLocale"));
        assertEquals(1, host.log().stream().filter(l -> l.contains("CallService")).count());
    }

    @Test(timeout = 30000)
    public void initLocaleLoadsAGivenLocaleWithoutTheService() throws Exception {
        // The file is trimmed so that a trailing newline does not become part of the locale
        // string.
        call("InitLocale", new String(Files.readAllBytes(resource("/locale-init.txt").toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("dd.mm.yyyy", call("getDateFormat"));
        assertEquals("Sonntag", call("getDayOfWeek", 0));
        // Input is always in the canonical mm/dd/yyyy form, while the output follows the loaded
        // dd.mm.yyyy pattern, so 03/07 becomes 07.03.
        assertEquals("07.03.2024 14:05", call("StringToFormatted", "DateTime", "03/07/2024 14:05:00", ""));
        // this locale has no thousands separator
        assertEquals("1234,50", call("StringToFormatted", "Number", "1234.5", ""));
        // Parsing accepts a space between the digit groups here and gives the canonical form, with
        // the trailing zero dropped.
        assertEquals("1234.5", call("FormattedToString", "Number", "1 234,50", ""));
        assertEquals(0, calls("PreLoadLocale"));
    }

    @Test
    public void valuesFormatAndParseByTypeAndABadValueGivesNullAndAnError() throws Exception {
        // Each row is type, canonical value and shown value, and the loop checks both directions,
        // so every row must round-trip; for example "-1234.5" becomes "-1,234.50" and back again.
        String[][] cases = {
            { "Number", "-1234.5", "-1,234.50" }, { "Integer", "1234567", "1,234,567" },
            { "Currency", "1234.5", "$1,234.50" }, { "Date", "12/25/2024", "12/25/2024" },
            { "Time", "14:05:09", "02:05:09 PM" }, { "DateTime", "12/31/2024 23:59:58", "12/31/2024 11:59:58 PM" },
            { "UtcDateTime", "03/07/2024 00:30:00", "03/07/2024 12:30:00 AM" },
            { "Phone", "+442071234567", "+44 20 7123 4567" }, { "Phone", "5551234567", "(555) 123-4567" },
            { "Bool", "Y", "Y" }, { "String", "text", "text" } };
        for (String[] c : cases) {
            assertEquals(c[0], c[2], call("StringToFormatted", c[0], c[1], ""));
            assertEquals(c[0], c[1], call("FormattedToString", c[0], c[2], ""));
        }
        // A non-empty format argument overrides the locale pattern for that call.
        assertEquals("2024-12-25", call("StringToFormatted", "Date", "12/25/2024", "yyyy-mm-dd"));
        assertEquals("false", call("HasErrorMsg"));

        // A failed conversion returns null and sets an error, and the error code names the
        // direction that failed.
        assertNull(call("FormattedToString", "Number", "12abc", ""));
        assertEquals("true", call("HasErrorMsg"));
        assertEquals("LocaleErrFormattedToString", call("GetErrorCode"));
        assertNull(call("StringToFormatted", "Time", "25:00:00", ""));
        assertEquals("LocaleErrStringToFormatted", call("GetErrorCode"));
    }

    @Test
    public void amountsShowInTheChosenCurrencyAtTheServicesRate() throws Exception {
        // asked before anything else has loaded the locale
        assertEquals(0, ((CSSCurrData) host.callApplet("getCurrency", "JPY")).m_stdScale);
        // Before any currency is chosen, amounts are in the functional currency USD.
        assertEquals("USD", call("getFuncCurrCode"));
        call("setCurrencyCode", "EUR");
        call("setExchDate", "03/07/2024");
        // The page's rate for that day makes 100 USD into 92.00 EUR.
        assertEquals("EUR 92.00", call("StringToFormattedConv", "Currency", "100", ""));
        // 149.5 yen to the dollar; JPY has scale 0 (checked above), so 100 USD later shows as "JPY
        // 14,950" with no decimals.
        assertEquals("149.5", call("getExchangeRate", "USD", "JPY", new CSSDate("03/07/2024")));
        // host.run returns script results as text, hence "null"; once the code is cleared,
        // conversion falls back to the plain "$100.00".
        assertEquals("null", host.run("setCurrencyCode(null)"));
        assertEquals("$100.00", call("StringToFormattedConv", "Currency", "100", ""));
    }

    @Test
    public void valuesCompareByTheirType() throws Exception {
        // Numbers compare by value (2 < 10) while strings compare by text ("2" > "10"); the last
        // argument makes the comparison ignore case, as with "abc" and "ABC".
        assertEquals("-1", call("compare", "Number", "2", "10", false));
        assertEquals("1", call("compare", "String", "2", "10", false));
        assertEquals("0", call("compare", "String", "abc", "ABC", true));
        assertEquals("-1", call("compare", "Date", "12/31/2023", "01/01/2024", false));
        assertEquals("1", call("compare", "Time", "14:00:00", "09:30:00", false));
        assertEquals("1", call("compare", "DateTime", "03/07/2024 10:00:01", "03/07/2024 10:00:00", false));
        // Phones compare by their digits, so a formatted number equals its raw form.
        assertEquals("0", call("compare", "Phone", "(555) 123-4567", "5551234567", false));
    }

    @Test
    public void pageScriptReadsTheLocaleFacts() throws Exception {
        assertEquals("mm/dd/yyyy", call("getDateFormat"));
        assertEquals("hh:mi:ss AM", call("getTimeFormat"));
        assertEquals("Sunday", call("getDayOfWeek", 0));
        assertEquals("Sat", call("getDayOfWeek", 6, true));
        assertEquals("December", call("getMonth", 12));
        // Nine locale symbols are joined with spaces so they can be checked in one assertion.
        assertEquals("/ . , 2 . , AM PM :", String.join(" ", call("getDispDateSeparator"), call("getDispNumberDecimal"),
                call("getDispNumberSeparator"), call("getDispNumberScale"), call("getDispCurrencyDecimal"),
                call("getDispCurrencySeparator"), call("getDispTimeAM"), call("getDispTimePM"), call("getDispTimeSeparator")));
        assertEquals("#,###,###,##0.00", call("getProfile", 0));
        assertEquals("OK", call("getLocalString", "IDS_OK"));
        assertNull(call("getLocalString", "IDS_NONE"));
        assertEquals("1", call("getPhoneCountry"));
        CSSStringRef country = new CSSStringRef(), format = new CSSStringRef();
        // The return value is the national digits, and the two refs are filled as output
        // parameters with the country code and the format pattern.
        assertEquals("2071234567", call("getPhoneFormat", "+442071234567", country, format));
        assertEquals("+44 00 0000 0000", country + " " + format);
        // Scale 1 rounds 1234.56 to one decimal place, giving 1,234.6.
        call("setScale", 1);
        assertEquals("1", call("getScale"));
        assertEquals("1,234.6", call("StringToFormatted", "Number", "1234.56", ""));
    }

    @Test
    public void dateTimesShowInAnotherTimeZone() throws Exception {
        assertTrue(call("getTimeZoneList").contains("Tokyo Standard Time"));
        assertEquals("Pacific Standard Time", call("getTimeZoneName"));
        // Tokyo's offset is 540 minutes, i.e. UTC+9.
        assertEquals("540", call("getUtcOffset", "Tokyo Standard Time", false));
        // 09:30 Pacific (UTC-8) is 17:30 UTC, and adding 9 hours moves it to 02:30 on the next day
        // in Tokyo.
        assertEquals("03/08/2024 02:30:00 AM", call("getStringFromDateTime", "03/07/2024 09:30:00 AM", "Tokyo Standard Time", ""));
    }

    // ---- the rules the jobs rest on

    @Test
    public void everyDayFrom1950To2049KeepsItsCalendarDate() throws Exception {
        CSSDateTime d = new CSSDateTime();
        d.setAsString("01/01/1950 00:00:00");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        // The update clause advances java.time and CSSDateTime together over 36,525 days (100
        // years, 25 of them leap), so any day gained or lost in the date arithmetic shows up as a
        // mismatch.
        for (LocalDate day = LocalDate.of(1950, 1, 1); day.getYear() < 2050; day = day.plusDays(1), d.addDays(1))
            assertEquals(day.format(f) + " 00:00:00", d.getAsString());
    }

    @Test
    public void shownDatesAndTimesAreReadByTheLocalePatternAndBadOnesRejected() throws Exception {
        // Two-digit years pivot at 50 (50 gives 1950, 49 gives 2049); a day past the end of the
        // month is clamped to its last day (2024 is leap, 1900 is not); 12 am maps to hour 00 and
        // 12 PM to hour 12.
        String[][] good = { { "Date", "3/7/24", "03/07/2024" }, { "Date", "1/2/50", "01/02/1950" }, { "Date", "1/2/49", "01/02/2049" },
            { "Date", "02/30/2024", "02/29/2024" }, { "Date", "02/29/1900", "02/28/1900" },
            { "Time", "12:00:00 am", "00:00:00" }, { "Time", "12:00:00 PM", "12:00:00" } };
        for (String[] c : good)
            assertEquals(c[1], c[2], call("FormattedToString", c[0], c[1], ""));
        // The values are rejected for a month of 13 or 0, trailing text, a three-digit year, a
        // word, hour 13 together with PM, a missing AM/PM, and a DateTime without a time.
        String[][] bad = { { "Date", "13/01/2024" }, { "Date", "00/10/2024" }, { "Date", "03/07/2024 x" }, { "Date", "03/07/202" },
            { "Date", "tomorrow" }, { "Time", "13:00:00 PM" }, { "Time", "10:00:00" }, { "DateTime", "12/31/2024" } };
        for (String[] c : bad) {
            call("PreLoadLocale");
            assertNull(c[1], call("FormattedToString", c[0], c[1], ""));
            assertEquals(c[1], "LocaleErrFormattedToString", call("GetErrorCode"));
        }
        // StringToFormatted wants the full canonical form, so a single-digit month, a missing
        // seconds field and hour 24 all give null, even though FormattedToString accepts short
        // dates.
        for (String value : new String[] { "garbage", "3/7/2024 10:00", "03/07/2024 24:00:00" })
            assertNull(value, call("StringToFormatted", "DateTime", value, ""));
        // An empty value formats to an empty string rather than null.
        assertEquals("", call("StringToFormatted", "DateTime", "", ""));
    }

    @Test
    public void exchangeRatesAreCachedFromTheirFirstDayForEachCurrency() throws Exception {
        call("setExchDate", "03/07/2024");
        call("setCurrencyCode", "EUR");
        assertEquals("EUR 92.00", call("StringToFormattedConv", "Currency", "100", ""));
        call("setCurrencyCode", "JPY");
        // 100 × 149.5 = 14,950, shown without decimals.
        assertEquals("JPY 14,950", call("StringToFormattedConv", "Currency", "100", ""));
        call("setCurrencyCode", "EUR");
        call("setExchDate", "03/04/2024");
        // 03/04 is still served from the cached EUR rate, so only two fetches have been made, one
        // for EUR and one for JPY.
        assertEquals("EUR 92.00", call("StringToFormattedConv", "Currency", "100", ""));
        assertEquals(2, calls("GetExchangeRate"));
        // before the first day of the cached rate
        call("setExchDate", "02/15/2024");
        // A date before the cached rate's first day forces a new fetch, which returns a different
        // rate and gives 90.00.
        assertEquals("EUR 90.00", call("StringToFormattedConv", "Currency", "100", ""));
        assertEquals(3, calls("GetExchangeRate"));
    }

    @Test
    public void anIntegerTakesAnyNumberAndAFractionalDivisorCountsAsZero() throws Exception {
        CSSInteger integer = new CSSInteger();
        // A CSSNumber with a whole value assigns to an integer and shows as "12".
        integer.assign(new CSSNumber(12.0));
        assertEquals("12", integer.getAsString());
        // The divisor 0.5 is treated as zero, so the division throws instead of returning a
        // result.
        assertThrows(CSSException.class, () -> new CSSInteger(7).operate(CSSDatum.OPERATOR_DIVIDE, new CSSString("0.5")));
    }

    @Test
    public void phoneAndUtcValuesKeepTheirStringForm() throws Exception {
        CSSPhone phone = new CSSPhone();
        // A phone value holds the number and its format separated by a newline, and this string
        // round-trips unchanged.
        phone.setAsString("+442071234567\n(00) 0000-0000");
        assertEquals("+442071234567\n(00) 0000-0000", phone.getAsString());
        assertThrows(CSSException.class, () -> phone.setAsString("(---)"));
        CSSUtcDateTime utc = new CSSUtcDateTime();
        // The value is read as local Pacific time, so 00:30 becomes 08:30 UTC.
        utc.setAsString("03/07/2024 00:30:00");
        assertEquals("03/07/2024 08:30:00", utc.getAsUtcString());
        // Reading the value a second time gives the same result, which shows the time is not
        // shifted again on each read.
        assertEquals("03/07/2024 08:30:00", utc.getAsUtcString());
    }
}
