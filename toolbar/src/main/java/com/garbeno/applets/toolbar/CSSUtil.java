/*
 * Static helpers for a toolbar applet that talks to its server and its hosting page. They build
 * request URLs that carry session data, and send commands either by calling JavaScript functions
 * in the page through JSObject or by reading the response over a URLConnection. They also parse
 * toolbar item definitions and colors, and drive navigation and popups. sendCommand picks the
 * transport from flags on the applet, and the URL builders append either the session name and id
 * pair or only the SRN value, depending on m_bUseCookies. A static buffer collects PSR log lines
 * until GetPSRLog drains it, and most methods log exceptions and return an empty string, false or
 * a marker instead of throwing.
 */
package com.garbeno.applets.toolbar;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import netscape.javascript.JSObject;

public class CSSUtil
{
	static String gRetryStr = "-retry-";
	/**
	 * Returned by sendCommand_MS and sendCommand_API on any exception, so callers can tell a
	 * failed request from an empty body.
	 */
	public static String csException = "exception";
	public static String csError = "Error";

	/**
	 * Newline-separated PSR entries. The buffer is emptied when it grows past nClientPSRLogLength
	 * or when GetPSRLog reads it.
	 */
	private static String psrLogMsg = "";
	/**
	 * Set only by SetEnablePSRLog; nothing in this class turns it back off.
	 */
	private static boolean bEnablePSRLog = false;
	/**
	 * Cap in characters, 10 * 1024 = 10240 by default.
	 */
	private static int nClientPSRLogLength = 10 * 1024;

	/**
	 * Component names; createToolBarItem assigns the first two.
	 */
	public static final String csBaseBtnType = "BaseBtn";
	public static final String csArrowBtnType = "ArrowBtn";
	public static final String csSidewayBtnType = "SidewayBtn";

	/**
	 * Returns a query fragment "&Host=<name>&Addr=<ip>" for the local machine; if the lookup
	 * throws, both values stay empty and the result is "&Host=&Addr=".
	 */
	public static String getClientInfo()
	{
		String hostname = "";
		String address = "";

		try
		{
			InetAddress localAddr = InetAddress.getLocalHost();
			address = localAddr.getHostAddress();
			hostname = localAddr.getCanonicalHostName();
			LogMsg("CTI Hotelling: hostname=" + hostname);
			LogMsg("CTI Hotelling: address=" + address);
		}
		catch (Exception e)
		{
			LogMsg("CSSUtil.getClientInfo: " + e);
		}

		String nVal = "&Host=" + hostname;
		nVal += "&Addr=";
		nVal += address;

		return nVal;
	}

	/**
	 * Routes a command to one transport. Async calls use sendCommand_MS on the m_bMSJVM path;
	 * otherwise they try sendCommand_Ax while m_bUseAx is set and fall back to sendCommand_API.
	 * Sync calls go to sendCommand_RPC when useRpc and m_bIsHighInteract are both set, otherwise
	 * they take the same route as async calls. A null applet yields "".
	 */
	public static String sendCommand(URL aURL, String partialURL, CSSToolBarApplet applet, boolean async, boolean useRpc)
	{
		String ret = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: sendCommand's applet is null");
			return ret;
		}

		if (async == true)
		{
			if (applet.m_bMSJVM == false)
			{
				if (applet.m_bUseAx)
				{
					ret = sendCommand_Ax(aURL, partialURL, applet, true);
					// "NOTOK" comes from sendCommand_Ax when its page call throws. Clearing
					// m_bUseAx on the shared applet resends this command through the API branch
					// below, and later calls skip Ax entirely.
					if (ret.equals("NOTOK"))
					{
						CSSUtil.LogMsg("WARNING: sendCommand_Ax failed, switching to sendCommand_API");
						applet.m_bUseAx = false;
					}
				}

				if (applet.m_bUseAx == false)
				{
					ret = sendCommand_API(aURL, partialURL, applet, true);
				}
			}
			else
			{
				ret = sendCommand_MS(aURL, partialURL, applet);
			}
		}
		else
		{
			// The RPC route is only reached for sync calls, and its "NOTOK" failure has no
			// fallback.
			if (useRpc && applet.m_bIsHighInteract)
			{
				ret = sendCommand_RPC(aURL, partialURL, applet);
			}
			else
			{
				if (applet.m_bMSJVM == false)
				{
					if (applet.m_bUseAx)
					{
						ret = sendCommand_Ax(aURL, partialURL, applet, false);
						if (ret.equals("NOTOK"))
						{
							CSSUtil.LogMsg("WARNING: sendCommand_Ax failed, switching to sendCommand_API");
							applet.m_bUseAx = false;
						}
					}

					if (applet.m_bUseAx == false)
					{
						ret = sendCommand_API(aURL, partialURL, applet, false);
					}
				}
				else
				{
					ret = sendCommand_MS(aURL, partialURL, applet);
				}
			}
		}

		return ret;
	}

	/**
	 * Calls the page function CallRPC with aURL + "start.swe", the query part of the
	 * session-extended URL plus "&SWERPC=1", and m_bImpSave as "1"/"0". For example,
	 * "start.swe?C=X" in cookie mode with SRN r1 gives the suffix "C=X&SRN=r1&SWERPC=1". Without a
	 * '?', indexOf returns -1 and the whole string is kept.
	 */
	private static String sendCommand_RPC(URL aURL, String partialURL, CSSToolBarApplet applet)
	{
		CSSUtil.LogMsg("sendCommand_RPC");

		String completeURL = "";

		// Without cookies the session name and id must travel in the URL; with cookies the browser
		// sends them, so only SRN is added.
		if (!applet.m_bUseCookies)
		{
			completeURL = partialURL + getCookiesSession(applet);
		}
		else
		{
			completeURL = partialURL + getSessionRN(applet);
		}

		String szBaseURL = "";

		String szCompleteURL = aURL.toString();
		// Plain concatenation, so aURL is expected to end with '/'.
		szCompleteURL += "start.swe";

		String szSuffixURL = completeURL.substring(completeURL.indexOf("?") + 1);

		szSuffixURL += "&SWERPC";
		szSuffixURL += "=1";

		String[] args = { szCompleteURL, szSuffixURL, (applet.m_bImpSave) ? "1" : "0" };

		String nVal;

		try
		{
			JSObject win = JSObject.getWindow(applet);
			// A null result from the page makes toString throw, which also ends in "NOTOK".
			nVal = win.call("CallRPC", args).toString();
		}
		catch (Exception e)
		{
			nVal = "NOTOK";
			CSSUtil.LogMsg("CSSUtil.sendCommand_RPC: " + e);
		}

		return nVal;
	}

	/**
	 * Hands aURL, the session-extended relative URL and the async flag to the page function CallAx
	 * and returns its result as text, or "NOTOK" when the call throws.
	 */
	private static String sendCommand_Ax(URL aURL, String partialURL, CSSToolBarApplet applet, boolean async)
	{
		CSSUtil.LogMsg("sendCommand_Ax");

		String completeURL = "";

		if (!applet.m_bUseCookies)
		{
			completeURL = partialURL + getCookiesSession(applet);
		}
		else
		{
			completeURL = partialURL + getSessionRN(applet);
		}

		String szBaseURL = "";

		String[] args = { aURL.toString(), completeURL, async ? "1" : "0" };

		String nVal;
		try
		{
			JSObject win = JSObject.getWindow(applet);
			nVal = win.call("CallAx", args).toString();
		}
		catch (Exception e)
		{
			nVal = "NOTOK";
			CSSUtil.LogMsg("CSSUtil.sendCommand_Ax: " + e);
		}

		return nVal;
	}

	/**
	 * Fetches the relative URL resolved against aURL and returns the whole body, or csException on
	 * any exception. Unlike sendCommand_API, it never checks a response code.
	 */
	private static String sendCommand_MS(URL aURL, String partialURL, CSSToolBarApplet applet)
	{
		CSSUtil.LogMsg("sendCommand_MS");

		String completeURL = "";

		if (!applet.m_bUseCookies)
		{
			completeURL = partialURL + getCookiesSession(applet);
		}
		else
		{
			completeURL = partialURL + getSessionRN(applet);
		}

		StringBuffer response = new StringBuffer();

		try
		{
			// Escaping colons keeps the relative part from being read as a protocol when new URL
			// resolves it against aURL.
			URLConnection uc = new URL(aURL, avoidChar(completeURL)).openConnection();

			// Only gzip is requested, but a deflate response is also unpacked below.
			uc.setRequestProperty("accept-encoding", "gzip");
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(false);

			uc.connect();

			InputStream is = uc.getInputStream();
			String contentType = uc.getContentType();
			String contentEncoding = uc.getContentEncoding();

			// an unknown content encoding leaves no stream to read from
			InputStream is2 = null;
			if (contentEncoding == null)
			{
				is2 = is;
			}
			else if (contentEncoding.equals("gzip"))
			{
				is2 = new GZIPInputStream(is);
			}
			else if (contentEncoding.equals("deflate"))
			{
				is2 = new InflaterInputStream(is);
			}

			// always check for specific content type
			InputStreamReader isr = null;
			// The charset is chosen by a substring search of Content-Type. UTF-16 is decoded as
			// little-endian, and anything else uses the platform default.
			if (contentType == null)
				isr = new InputStreamReader(is2);
			else if (contentType.indexOf("UTF-8") >= 0)
				isr = new InputStreamReader(is2, "UTF8");
			else if (contentType.indexOf("UTF-16") >= 0)
				isr = new InputStreamReader(is2, "UnicodeLittle");
			else
				isr = new InputStreamReader(is2);

			BufferedReader reader = new BufferedReader(isr);
			String line;
			// readLine drops line terminators, so a body "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null)
			{
				response.append(line);
			}

			if (reader != null) reader.close();
			if (isr != null) isr.close();
			if (is2 != null) is2.close();

			CSSUtil.LogMsg("sendCommand_MS:" + completeURL + " : " + contentType);

			is = null;
			is2 = null;
			reader = null;
			isr = null;
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.sendCommand_MS: " + e);
			return CSSUtil.csException;
		}

		return (response.toString());
	}

	/**
	 * Same read logic as sendCommand_MS, but over HttpURLConnection. A non-HTTP URL fails the cast
	 * and returns csException.
	 */
	private static String sendCommand_API(URL aURL, String partialURL, CSSToolBarApplet applet, boolean async)
	{
		CSSUtil.LogMsg("sendCommand_API");

		String completeURL = "";

		if (!applet.m_bUseCookies)
		{
			completeURL = partialURL + getCookiesSession(applet);
		}
		else
		{
			completeURL = partialURL + getSessionRN(applet);
		}

		StringBuffer response = new StringBuffer();

		try
		{
			HttpURLConnection uc = (HttpURLConnection) new URL(aURL, avoidChar(completeURL)).openConnection();

			uc.setRequestProperty("accept-encoding", "gzip");
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(false);

			uc.connect();

			int nResponseCode = uc.getResponseCode();
			CSSUtil.LogMsg("Response Code: " + nResponseCode);

			// For codes of 400 or more, getInputStream would throw, and 204 has no body. Such
			// responses return "" rather than csException; for example, a 404 gives "".
			if (nResponseCode < HttpURLConnection.HTTP_BAD_REQUEST && nResponseCode != HttpURLConnection.HTTP_NO_CONTENT)
			{
				InputStream is = uc.getInputStream();
				String contentType = uc.getContentType();
				String contentEncoding = uc.getContentEncoding();

				// an unknown content encoding leaves no stream to read from
				InputStream is2 = null;
				if (contentEncoding == null)
				{
					is2 = is;
				}
				else if (contentEncoding.equals("gzip"))
				{
					is2 = new GZIPInputStream(is);
				}
				else if (contentEncoding.equals("deflate"))
				{
					is2 = new InflaterInputStream(is);
				}

				// always check for specific content type
				InputStreamReader isr = null;
				if (contentType == null)
					isr = new InputStreamReader(is2);
				else if (contentType.indexOf("UTF-8") >= 0)
					isr = new InputStreamReader(is2, "UTF8");
				else if (contentType.indexOf("UTF-16") >= 0)
					isr = new InputStreamReader(is2, "UnicodeLittle");
				else
					isr = new InputStreamReader(is2);

				BufferedReader reader = new BufferedReader(isr);
				String line;
				while ((line = reader.readLine()) != null)
				{
					response.append(line);
				}

				if (reader != null) reader.close();
				if (isr != null) isr.close();
				if (is2 != null) is2.close();

				is = null;
				is2 = null;
				reader = null;
				isr = null;
			}

			// Only sync calls disconnect here; async calls leave the connection as it is.
			if (!async)
			{
				uc.disconnect();
				uc = null;
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.sendCommand_API: " + e);
			return CSSUtil.csException;
		}

		return (response.toString());
	}

	/**
	 * Builds "&<name>=<id>&SRN=<rn>" from the applet's session fields, for example "&S=42&SRN=7".
	 * A null applet gives "".
	 */
	static String getCookiesSession(CSSToolBarApplet applet)
	{
		String cookies = "";
		if (applet != null)
		{
			cookies = "&" + applet.m_strSessionName + "=" + applet.m_strSessionId + getSessionRN(applet);

			CSSUtil.LogMsg("CSSUtil.getCookiesSession: " + cookies);

			return cookies;
		}
		else
			return cookies;
	}

	/**
	 * Requires a non-null applet. A null m_strSessionRN is concatenated as the text "null".
	 */
	static String getSessionRN(CSSToolBarApplet applet)
	{
		return "" + "&SRN=" + applet.m_strSessionRN;
	}

	/**
	 * Reads document.cookie from the hosting page. It returns "" for a null applet, a missing
	 * window or document, or any exception.
	 */
	public static String getCookies(CSSToolBarApplet applet)
	{
		String cookies = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: getCookies's applet is null");
			return cookies;
		}

		try
		{
			JSObject win = JSObject.getWindow(applet);

			if (win != null)
			{
				JSObject doc = (JSObject) win.getMember("document");
				if (doc != null)
				{
					cookies = (String) doc.getMember("cookie");
				}
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.getCookies: " + e);
		}

		return cookies;
	}

	/**
	 * In cookie mode, a session counts as valid when the page has any cookie text; otherwise the
	 * result depends on the string from getCookiesSession.
	 */
	public static boolean IsValidCookieSession(CSSToolBarApplet applet)
	{
		if (applet == null)
		{
			CSSUtil.LogMsg("Error: IsValidCookieSession's applet is null");
			return false;
		}

		if (applet.m_bUseCookies)
		{
			if (!"".equals(CSSUtil.getCookies(applet)))
			{
				return true;
			}
		}
		else
		{
			if (CSSUtil.getCookiesSession(applet) != "")
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Replaces every ':' with "%3A" and keeps all other characters, so "a?t=10:30" becomes
	 * "a?t=10%3A30".
	 */
	private static String avoidChar(String url)
	{
		String tempStr = "";

		for (int i = 0; i < url.length(); i++)
		{
			tempStr += ((url.charAt(i) == ':') ? "%3A" : "" + url.charAt(i));
		}

		return tempStr;
	}

	/**
	 * Parses decimal "r,g,b", so "255,0,0" gives red. Each loop pass consumes three tokens, so for
	 * "1,2,3,4,5,6" the last triple (4,5,6) wins. Padded tokens such as " 0", a missing token, a
	 * value over 255 or a null spec all give gray. An empty spec skips the loop and returns null.
	 */
	private static Color parseColor(String spec)
	{
		Color returnColor = null;

		try
		{
			StringTokenizer st = new StringTokenizer(spec, ",");

			while (st.hasMoreTokens())
			{
				int red = Integer.parseInt(st.nextToken());
				int green = Integer.parseInt(st.nextToken());
				int blue = Integer.parseInt(st.nextToken());
				returnColor = new Color(red, green, blue);
			}
			return returnColor;
		}
		catch (Exception e)
		{
			return Color.gray;
		}
	}

	/**
	 * Parses "#RRGGBB" in hex, so "#1A2B3C" gives (26,43,60). Any other length or a missing '#'
	 * logs and returns lightGray; bad hex digits or null give gray.
	 */
	public static Color parseColor2(String hexColor)
	{
		Color returnColor = Color.lightGray;

		try
		{
			if (hexColor.length() == 7 && hexColor.charAt(0) == '#')
			{
				int red = Integer.valueOf(hexColor.substring(1, 3), 16).intValue();
				int green = Integer.valueOf(hexColor.substring(3, 5), 16).intValue();
				int blue = Integer.valueOf(hexColor.substring(5, 7), 16).intValue();

				returnColor = new Color(red, green, blue);
			}
			else
			{
				CSSUtil.LogMsg("color format is wrong");
			}
			return returnColor;
		}
		catch (Exception e)
		{
			return Color.gray;
		}
	}

	/**
	 * Parses "Key=Value;Key=Value" into a toolbar item. Keys are matched case-insensitively after
	 * trimming, unknown keys are ignored, and a repeated key overwrites the earlier one. Missing
	 * Name, an invalid Type or a button without Command only log a warning; the item is still
	 * built.
	 */
	public static CSSToolBarItem createToolBarItem(CSSToolBarApplet applet, int index, String value)
	{
		String name = "";
		String type = "";
		String label = "";
		String image = "";
		String dis_image = "";

		int width = 0;
		int seq = 0;
		int sub_seq = 0; // part of Sequence after the dot

		String tooltip = "";
		String command = "";

		String enablectrl = "";
		String value_text = "";
		boolean enabled = false;
		boolean reflection = false;

		Color foreground = null;
		Color background = null;
		String dynamicTooltipCmd = "";

		StringTokenizer st = null;
		String oneKeyValue = null;
		String key = null;
		String data = null;
		// Counts malformed tokens across the whole definition. The first five are skipped, and a
		// sixth makes the method return null.
		int unFound = 0;
		String origVal = value;

		st = new StringTokenizer(value, ";");
		while (st.hasMoreTokens())
		{
			oneKeyValue = st.nextToken();

			int equalPos = oneKeyValue.indexOf("=");

			// A position of -1 means no '=' and 0 means an empty key. In "Name=A;junk;Type=B",
			// "junk" is skipped.
			if (equalPos <= 0 && unFound < 5)
			{
				unFound++;
				continue;
			}

			if (equalPos <= 0)
			{
				CSSUtil.LogMsg("Wrong: " + index + ". " + origVal);
				return null;
			}
			else
			{
				key = oneKeyValue.substring(0, equalPos);
				// The value is everything after the first '=', so "Command=a=b" yields "a=b".
				data = oneKeyValue.substring(equalPos + 1);
			}

			key = key.trim();
			data = data.trim();

			if (key.equalsIgnoreCase("Name"))
			{
				name = data;
			}
			else if (key.equalsIgnoreCase("Type"))
			{
				type = data;
			}
			else if (key.equalsIgnoreCase("Label"))
			{
				label = data;
			}
			else if (key.equalsIgnoreCase("Image"))
			{
				image = data;
			}
			else if (key.equalsIgnoreCase("DisabledImage"))
			{
				dis_image = data;
			}
			else if (key.equalsIgnoreCase("Value"))
			{
				value_text = data;
			}
			else if (key.equalsIgnoreCase("Width"))
			{
				try
				{
					width = Integer.parseInt(data);
				}
				catch (NumberFormatException nfe)
				{
					// A bad Width falls back to 25, while an absent Width stays 0.
					width = 25;
					CSSUtil.LogMsg("Warning: Control" + index + ": " + "Width:" + " has an invalid value of " + data);
				}
			}
			else if (key.equalsIgnoreCase("Sequence"))
			{
				try
				{
					// "3.2" gives seq 3 and sub_seq 2, and "3" gives seq 3 and sub_seq 0. For
					// "3.x", seq is reset to 0 while sub_seq keeps its earlier value.
					int x = data.indexOf('.');
					if (x != -1)
					{
						seq = Integer.parseInt(data.substring(0, x));
						sub_seq = Integer.parseInt(data.substring(x + 1, data.length()));
					}
					else
					{
						seq = Integer.parseInt(data);
					}
				}
				catch (NumberFormatException nfe)
				{
					seq = 0;
					CSSUtil.LogMsg("Warning: Control" + index + ": " + "Sequence:" + " has an invalid value of " + data);
					continue;
				}
			}
			else if (key.equalsIgnoreCase("Color"))
			{
				try
				{
					foreground = CSSUtil.parseColor(data);
				}
				catch (Exception e)
				{
					foreground = Color.black;
				}
			}
			else if (key.equalsIgnoreCase("Background"))
			{
				try
				{
					background = CSSUtil.parseColor(data);
				}
				catch (Exception ex)
				{
					background = null;
				}
			}
			else if (key.equalsIgnoreCase("ToolTip"))
			{
				tooltip = data;
			}
			else if (key.equalsIgnoreCase("DynamicTooltipCmd"))
			{
				dynamicTooltipCmd = data;
			}
			else if (key.equalsIgnoreCase("Command"))
			{
				command = data;
			}
			else if (key.equalsIgnoreCase("EnableControl"))
			{
				enablectrl = data;
			}
			else if (key.equalsIgnoreCase("Enabled"))
			{
				// Only "true", in any case, enables the item.
				enabled = get_boolean(data);
			}
			else if (key.equalsIgnoreCase("Reflection"))
			{
				reflection = get_boolean(data);
			}
		}

		if (name.equals(""))
		{
			CSSUtil.LogMsg("Warning: Control" + index + ": " + "Name parameter is null");
		}

		if (CSSToolBarItem.isTypeValid(type) != true)
		{
			CSSUtil.LogMsg("Warning: Control" + index + ": " + type + " is an invalid type");
		}

		if (command.equals("") && type.equals(CSSToolBarItem.TYPE_BUTTON))
		{
			CSSUtil.LogMsg("Warning: Control" + index + ": " + "Command parameter is null");
		}

		CSSToolBarItem item = new CSSToolBarItem(applet, name, type, label, image, dis_image, value_text, width, seq, tooltip, enabled, enablectrl, command, foreground, background, sub_seq, reflection, dynamicTooltipCmd);
		// Items without a component are returned without a name.
		if (item.m_component == null)
			return item;

		// Index 0 is named as the arrow button; every other index is named as a base button.
		if (index != 0)
		{
			item.m_component.setName(CSSUtil.csBaseBtnType);
		}
		else
		{
			item.m_component.setName(CSSUtil.csArrowBtnType);
		}

		return item;
	}

	/**
	 * Uses the Boolean(String) rule: true only for "true" ignoring case, so "yes" or null give
	 * false.
	 */
	public static boolean get_boolean(String text)
	{
		Boolean b = new Boolean(text);

		return b.booleanValue();
	}

	/**
	 * An empty frame id counts as present without asking the page. Otherwise the method calls the
	 * page's IsFrameExist repeatedly until it answers true. A null applet or a missing window
	 * gives false.
	 */
	private static boolean IsFrameExist(CSSToolBarApplet applet, String strFrameID)
	{
		if (strFrameID.length() == 0)
			return true;

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: IsFrameExist's applet is null ");
			return false;
		}

		Boolean rv = new Boolean(false);

		try
		{
			String[] args = { strFrameID };
			int i = 0;
			JSObject win = JSObject.getWindow(applet);
			if (null != win)
			{
				while (!rv && i < 10)
				{
					rv = (Boolean) win.call("IsFrameExist", args);

					if (false == rv)
					{
						i++;
						// There are at most 10 attempts 500 ms apart, which can block the calling
						// thread for about 5 seconds.
						Thread.sleep(500);
						CSSUtil.LogMsg("Fail to find frame at IsFrameExist: " + strFrameID);
					}
				}

			}
			else
				CSSUtil.LogMsg("Fail to get JSObject at IsFrameExist");
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.IsFrameExist: " + e);
		}

		return rv;
	}

	/**
	 * In high-interact mode, the method first requires the trimmed frame to exist. It then calls
	 * one of three page functions: GotoView when gotoview is non-empty, the cache variant when
	 * frame is "_sweview" and swecache is non-empty, and the plain one otherwise. It returns that
	 * function's text. Otherwise it navigates through the AppletContext and returns "".
	 */
	public static String showDocument(CSSToolBarApplet applet, String target, String frame, String swecache, String gotoview)
	{
		String nVal = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: showDocument's applet is null");
			return nVal;
		}

		try
		{
			if (applet.m_bIsHighInteract)
			{
				if (IsFrameExist(applet, frame.trim()) == false)
				{
					return nVal;
				}

				if (gotoview.length() > 0)
				{
					CSSUtil.LogMsg("using showDocumentBySWE_GotoView");
					// Recorded only when PSR logging is enabled.
					PSRLog("[PSR] GotoView [" + gotoview + "]");

					String[] args = { target, frame, gotoview, (applet.m_bImpSave) ? "1" : "0" };
					JSObject win = JSObject.getWindow(applet);
					if (null != win)
						nVal = (String) win.call("showDocumentBySWE_GotoView", args);
				}
				else if (0 == frame.compareTo("_sweview") && null != swecache && swecache.length() > 0)
				{
					CSSUtil.LogMsg("using showDocumentBySWECache");

					String[] args = { swecache, (applet.m_bImpSave) ? "1" : "0" };
					JSObject win = JSObject.getWindow(applet);
					if (null != win)
						nVal = (String) win.call("showDocumentBySWECache", args);
				}
				else
				{
					CSSUtil.LogMsg("using showDocumentBySWE");

					String[] args = { target, frame, (applet.m_bImpSave) ? "1" : "0" };
					JSObject win = JSObject.getWindow(applet);
					if (null != win)
						nVal = (String) win.call("showDocumentBySWE", args);
				}
			}
			else
			{
				String completeURL = "";

				if (!applet.m_bUseCookies)
				{
					completeURL = target + getCookiesSession(applet);
				}
				else
				{
					completeURL = target + getSessionRN(applet);
				}

				URL codeBase = applet.getCodeBase();
				String prot = codeBase.getProtocol();
				String host = codeBase.getHost();
				int port = codeBase.getPort();
				// When the code base has no explicit port, getPort returns -1 and the URL uses the
				// protocol's default port.
				URL myURL = new URL(prot, host, port, completeURL);

				LogMsg("target URL: " + myURL.toString());

				if (frame != null && !frame.equals(""))
				{
					applet.getAppletContext().showDocument(myURL, frame);
				}
				else
				{
					applet.getAppletContext().showDocument(myURL);
				}
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.showDocument: " + e);
		}

		return nVal;
	}

	public static String doPopup(CSSToolBarApplet applet, String target, String name, int comeFromEnterQuery, int width, int height)
	{
		String nVal = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: doPopup's applet is null");
			return nVal;
		}

		try
		{
			JSObject win = JSObject.getWindow(applet);

			// get protocol info
			String protocol = applet.getCodeBase().getProtocol();

			String pw = Integer.valueOf(width).toString();
			String ph = Integer.valueOf(height).toString();
			String completeURL = target;

			if (applet.m_bIsHighInteract)
			{
				if (!completeURL.startsWith(protocol + "://"))
					completeURL = protocol + "://" + completeURL;
			}
			else
			{
				if (!applet.m_bUseCookies)
				{
					completeURL += getCookiesSession(applet);
				}
				else
				{
					completeURL += getSessionRN(applet);
				}
			}

			// Height comes before width in this argument order.
			String[] args = { completeURL, ph, pw };

			LogMsg("doPopup: " + completeURL);

			nVal = (String) win.call("showPopupBySWE", args);
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.doPopup: " + e);
		}

		return nVal;
	}

	/**
	 * Unlike doPopup, this always prefixes the protocol, adds no session suffix, and discards the
	 * page's result.
	 */
	public static void doPurePopup(CSSToolBarApplet applet, String target, String name, int comeFromEnterQuery, int width, int height, String loc, String dockStyle)
	{
		if (applet == null)
		{
			CSSUtil.LogMsg("Error: doPurePopup's applet is null");
			return;
		}

		try
		{

			// get protocol info
			String protocol = applet.getCodeBase().getProtocol();

			JSObject win = JSObject.getWindow(applet);

			String pw = Integer.valueOf(width).toString();
			String ph = Integer.valueOf(height).toString();
			String completeURL = target;

			if (!completeURL.startsWith(protocol + "://"))
				completeURL = protocol + "://" + completeURL;

			String args[];
			args = new String[6];
			args[0] = completeURL;
			args[1] = name;
			args[2] = ph;
			args[3] = pw;
			args[4] = loc;
			args[5] = dockStyle;

			win.call("SWEShowFeaturedPopup", args);
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.doPurePopup: " + e);
		}
	}

	/**
	 * Passes target and the m_bImpSave flag to the page function DoSWEEncodeCmd and returns its
	 * text, or "" with no window or on error.
	 */
	public static String doSWEEncodeCmd(CSSToolBarApplet applet, String target)
	{
		String nVal = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: doSWEEncodeCmd's applet is null");
			return nVal;
		}

		try
		{
			String[] args = null;

			JSObject win = JSObject.getWindow(applet);

			if (win != null)
			{
				args = new String[2];
				args[0] = target;
				args[1] = (applet.m_bImpSave) ? "1" : "0";
				nVal = (String) win.call("DoSWEEncodeCmd", args);
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("doCommand.DOSWEENCODECMD: " + e);
		}

		return nVal;
	}

	public static void removePopup(CSSToolBarApplet applet, String windowName)
	{
		if (applet == null)
		{
			CSSUtil.LogMsg("Error: removePopup's applet is null");
			return;
		}

		// windowName is spliced into script text, so it must be an expression naming a window;
		// "w1" becomes "w1.close()".
		String command = windowName + ".close()";
		try
		{
			JSObject win = JSObject.getWindow(applet);

			win.eval(command);
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.removePopup: " + e);
		}
	}

	/**
	 * Returns true only when the page function fIsIE answers the number 1. A non-numeric answer
	 * throws and leaves false.
	 */
	public static boolean checkBrowser(CSSToolBarApplet applet)
	{
		boolean nVal = false;

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: checkBrowser's applet is null");
			return nVal;
		}

		String[] args = new String[1];
		int i = 0;

		try
		{
			args[0] = "";
			JSObject win = JSObject.getWindow(applet);
			if (null != win)
			{
				i = ((Number) win.call("fIsIE", args)).intValue();
				if (i == 1)
				{
					nVal = true;
				}
				else
				{
					nVal = false;
				}
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.checkBrowser: " + e);
		}

		return nVal;
	}

	public static void showAlert(CSSToolBarApplet applet, String message)
	{
		if (applet == null)
		{
			CSSUtil.LogMsg("Error: showAlert's applet is null");
			return;
		}

		try
		{
			JSObject win = JSObject.getWindow(applet);

			// pass the message as an argument so it is never evaluated as script
			win.call("alert", new Object[] { message });
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("showAlert: " + e);
		}
	}

	/**
	 * Formats the current time as month/day/year hours:minutes:seconds:milliseconds inside "[" and
	 * "]:". If formatting throws, it builds the same fields by hand without zero padding and with
	 * a trailing ": ".
	 */
	public static String getTimeStamp()
	{
		String timeStamp = "";
		Date currentTime = new Date();

		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

			timeStamp = sdf.format(currentTime);
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("CSSUtil.getTimeStamp: " + e);

			// build the stamp by hand, milliseconds taken from the difference to the whole second
			Date d2 = new Date(currentTime.getYear(), currentTime.getMonth(), currentTime.getDate(), currentTime.getHours(), currentTime.getMinutes(), currentTime.getSeconds());

			// This subtracts the time truncated to the whole second, so 12.345 s past the minute
			// gives 345.
			long millisec = currentTime.getTime() - d2.getTime();
			timeStamp += new Integer(currentTime.getMonth() + 1).toString() + "/" + new Integer(currentTime.getDate()).toString() + "/" + new Integer(currentTime.getYear() + 1900).toString() + " " + new Integer(currentTime.getHours()).toString() + ":" + new Integer(currentTime.getMinutes()).toString() + ":" + new Integer(currentTime.getSeconds()).toString() + ":" + new Long(millisec).toString() + ": ";
		}

		return "[" + timeStamp + "]:";
	}

	/**
	 * Forwards target and menu to the page function UpdateCmdMgrMenu and returns its text, or ""
	 * on a null applet, a missing window or an error.
	 */
	public static String UpdateCmdMgrMenu(CSSToolBarApplet applet, String target, String menu)
	{
		String nVal = "";

		if (applet == null)
		{
			CSSUtil.LogMsg("Error: UpdateCmdMgrMenu's applet is null");
			return nVal;
		}

		try
		{
			String[] args = null;

			JSObject win = JSObject.getWindow(applet);

			if (win != null)
			{
				args = new String[2];
				args[0] = target;
				args[1] = menu;
				nVal = (String) win.call("UpdateCmdMgrMenu", args);
			}
		}
		catch (Exception e)
		{
			CSSUtil.LogMsg("UpdateCmdMgrMenu: " + e);
		}

		return nVal;
	}

	/**
	 * Writes to standard output, prefixed by getTimeStamp.
	 */
	public static void LogMsg(String msg)
	{
		System.out.println(getTimeStamp() + ":CSapplet: " + msg);
	}

	/**
	 * Exceptions from the page call reach the caller, since nothing here catches them. A missing
	 * window, a null or empty answer, or "false" gives false; any other text, such as "true" or
	 * "1", gives true.
	 */
	public static boolean HasPendingPopup(CSSToolBarApplet applet)
	{
		JSObject win = JSObject.getWindow(applet);
		String strTemp = "false";
		String[] args = { "" };

		if (win != null)
			strTemp = (String) win.call("isPopupPending", args);

		if (strTemp == null || strTemp.length() <= 0)
			return false;

		if (strTemp.equals("false"))
			return false;
		else
			return true;
	}

	public static void SetEnablePSRLog()
	{
		bEnablePSRLog = true;
		LogMsg("PSR Log Enabled.");
	}

	public static boolean IsPSRLogEnabled()
	{
		return bEnablePSRLog;
	}

	/**
	 * The value is not checked. Zero or a negative value makes every PSRLog call empty the buffer
	 * right away.
	 */
	public static void SetClientPSRLogLength(int length)
	{
		nClientPSRLogLength = length;
		LogMsg("Set Client PSR Log Length = " + length);
	}

	/**
	 * When the buffer passes the cap, the whole buffer is dropped, including the new entry, not
	 * just the oldest lines. With the 10240 cap, a 10200-character buffer plus a 60-character
	 * entry reaches 10260 and is cleared.
	 */
	public static void PSRLog(String log)
	{
		if (!bEnablePSRLog)
			return;

		if (psrLogMsg.length() != 0)
			psrLogMsg += '\n';
		psrLogMsg += CSSUtil.getTimeStamp() + " " + log;

		if (psrLogMsg.length() > nClientPSRLogLength)
		{
			psrLogMsg = "";
		}
	}

	/**
	 * Read-and-clear, so each entry is returned at most once.
	 */
	public static String GetPSRLog()
	{
		String ret = psrLogMsg;
		psrLogMsg = "";

		return ret;
	}

	/**
	 * True when parseInt accepts the text: an optional sign, decimal digits and a value in int
	 * range. "12" is true, while "1.5", "", null and "3000000000" are false.
	 */
	public static boolean IsInteger(String str)
	{
		try
		{
			Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}
}
