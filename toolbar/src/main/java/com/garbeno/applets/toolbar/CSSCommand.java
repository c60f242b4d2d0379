/*
 * Parses one toolbar command string made of name="value" attributes into public fields and
 * classifies the command by its name attribute. The constructor stores the text, and parseCommand
 * fills the fields through getAttribute. It then pulls the SWEService, SWECmd and SWEMethod query
 * values out of the url attribute and collects the other query pairs into m_urlParameters. Finally
 * getType maps the name to one of the int constants. Any absent attribute leaves its string field
 * empty and its int field at the default shown on the declaration.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSPropertySetEx;

public class CSSCommand {

    // define command types
    static public final int WRONGTYPE = -1;
    /**
     * Codes returned by getType for each known command name. WRONGTYPE marks a name that matches
     * none of them, including an empty name.
     */
    static public final int ENABLECONTROL = 0;
    static public final int CHANGEVALUE = 1;
    static public final int BLINKCONTROL = 2;
    static public final int CHANGETOOLTIP = 3;
    static public final int SHOWALERT = 4;
    static public final int OPENNEWBROWSER = 5;
    static public final int SHOWDOCUMENT = 6;
    static public final int DONE = 7;
    static public final int REVERSEORDER = 8;
    static public final int DOPOPUP = 9;
    static public final int REMOVEPOPUP = 10;
    static public final int STARTTIMER = 11;
    static public final int STOPTIMER = 12;
    static public final int TOGGLECONTROL = 13;
    static public final int SHOWERRORSTATUSTEXT = 14;
    static public final int SHOWSTATUSTEXT = 15;
    static public final int PLAYSOUND = 16;
    static public final int INVOKEMETHOD = 17;
    static public final int WAITCOMMAND = 18;
    static public final int BROWSERONFOCUS = 19;
    static public final int SHOWNEXTMESSAGE = 20;
    static public final int SHOWPREVIOUSMESSAGE = 21;
    static public final int DOPUREPOPUP = 22;
    static public final int GETMESSAGECMD = 23;             // for cti messages
    static public final int DOSWEENCODECMD = 24;
    static public final int AUTOANSWER = 25;
    static public final int UPDATEMENU = 26;
    static public final int MSGDISPLAYINTERVAL = 27;        // for cti messages interval
    static public final int IMPLICITSAVE = 28;              // for implicit save
    static public final int CTIMESSAGEPREFIX = 29;          // for special cti message prefix
    static public final int SERIOUSREFIDERROR = 30;         // for fatal error
    static public final int MAXREFIDERROR     = 31;         // for fatal error
    static public final int HASPENDINGPOPUP   = 32;         // to inform EAI if a popup is penidng
    static public final int ENABLEPSRLOG   = 33;            // do psr log
    static public final int SETCLIENTPSRLOGLENGTH = 34;     // client psr log buffer size
    static public final int GETCMDTOOLBARDATA     = 35;     // what are in the toolbar

    /**
     * String fields start as empty strings, so a missing attribute reads back as "" rather than
     * null.
     */
    public String m_command = "";			// entire command
    public String m_applet = "";
    public String m_name = "";				// command's name without param
    public String m_control = "";
    public String m_value = "";
    public String m_value1 = "";
    public String m_message = "";
    public String m_url = "";
    public String m_target = "";
    public String m_encodedCmd = "";	/* encoded command */
    public String m_position = "";
    public String m_feature = "";
    public String m_szPopupErrMsg = "";
    public String m_szSWEService = "";
    public String m_szSWECmd = "";
    public String m_szSWEMethod = "";

    public String m_viewName = "";
    /**
     * Stays WRONGTYPE unless getType recognizes m_name.
     */
    public int m_type = WRONGTYPE;	// e.g. change value, show alert,...
    /**
     * These defaults are kept when the command has no width, height, toolbar or polling attribute.
     */
    public int m_height = 600;
    public int m_width = 800;
    public int m_toolbar = 0;
    public int m_polling = 2;
    public boolean m_bCheckPopup = false;

    // URL parameters
    public CSSPropertySetEx m_urlParameters;

    /**
     * parseCommand must run before getType, because the type is derived from the m_name that
     * parseCommand fills.
     */
    public CSSCommand(String cmd) {
        m_command = cmd;
        parseCommand();
        m_type = getType(m_name);

    }

    public void parseCommand() {
        String attr;
        String cutcmd = "";

        // Each lookup scans the whole command from the start and keeps the first occurrence of the
        // attribute.
        m_name = getAttribute(m_command, "name");
        m_control = getAttribute(m_command, "control");
        m_value = getAttribute(m_command, "value");
        m_message = getAttribute(m_command, "message");
        m_url = getAttribute(m_command, "url");
        m_target = getAttribute(m_command, "target");
        m_applet = getAttribute(m_command, "applet");
        // m_value1 carries the serverTime attribute, not a value1 attribute.
        m_value1 = getAttribute(m_command, "serverTime");
        m_encodedCmd = getAttribute(m_command, "encodedCmd");
        m_viewName = getAttribute(m_command, "viewName");
        m_position = getAttribute(m_command, "position");
        m_feature = getAttribute(m_command, "feature");
        // Only the exact, case-sensitive text true turns on the popup check. popupErrMsg is read
        // only in that case; otherwise m_szPopupErrMsg stays empty.
        attr = getAttribute(m_command, "checkPopup");
        if ((attr.equals("true")) == true)
        {
            m_bCheckPopup = true;
            m_szPopupErrMsg = getAttribute(m_command, "popupErrMsg");
        }

        // These three values are read from the url attribute's query text, not from the command
        // itself. An empty url gives empty results.
        m_szSWEService = getChildAttribute(m_url, "SWEService");
        m_szSWECmd = getChildAttribute(m_url, "SWECmd");
        m_szSWEMethod = getChildAttribute(m_url, "SWEMethod");

        // extract URL parameters
        getUrlParameters(m_url);

        // A startTime attribute overrides value, so m_value holds the start time when both are
        // present.
        attr = getAttribute(m_command, "startTime");
        if (!attr.equals("")) m_value = attr;			// make life easier for the timer

        // Integer.parseInt throws NumberFormatException for a non-numeric width, height, toolbar
        // or polling, and that exception leaves the constructor.
        attr = getAttribute(m_command, "width");
        if (!attr.equals("")) m_width = Integer.parseInt(attr);

        attr = getAttribute(m_command, "height");
        if (!attr.equals("")) m_height = Integer.parseInt(attr);

        attr = getAttribute(m_command, "toolbar");
        if (!attr.equals("")) m_toolbar = Integer.parseInt(attr);

        attr = getAttribute(m_command, "polling");
        if (!attr.equals("")) m_polling = Integer.parseInt(attr);
    }

    /**
     * Returns the text between the first quote after entry= and the next unescaped quote, turning
     * each \" into a plain quote. For name="Say \"hi\"" with entry name, the result is Say "hi". A
     * missing closing quote reads to the end of the string, and a missing entry gives an empty
     * string.
     */
    private static String getAttribute(String cmd, String entry) {
        String rc = "";
        // The search is for the text entry followed by =, matched case-sensitively.
        int index = cmd.indexOf(entry + "=");
        if (index != -1) {
            index = cmd.indexOf('"', index);
            index++;
            for (int i = index; i < cmd.length(); i++) {
                // An unescaped quote ends the value. This check runs first, but at a backslash the
                // text does not start with a quote, so the escape test below still sees \".
                if (cmd.substring(i).startsWith("\"")) break;
                if (cmd.substring(i).startsWith("\\\"")) {			// change \" to "
                    rc += "\"";
                    // Skips the escaped quote so it is not read again as the closing one.
                    i++;
                }
                else
                    rc += cmd.charAt(i);
            }
        }
        return rc;
    }

    // This method returns the first occurence.  It is expected that user pass in the target
    // without ?.
    private static String getChildAttribute(String cmd, String entry) {
        // Returns the value after entry= in query-style text, up to the next & or the end, with
        // each + turned into a space and no other decoding. For
        // start.swe?SWECmd=GotoView&SWEView=A+B with entry SWEView, it returns A B.
        String rc = "";
        int index = -1;
        int end   = -1;

        if (cmd.length() == 0)
            return "";

        // Only the first occurrence of entry= is used, matched case-sensitively.
        index = cmd.indexOf(entry + "=");
        if (index == -1)
        {
            return "";
        }

        // index now points at the = sign, so index + 1 is the first character of the value.
        index += entry.length();
        // An = as the last character means an empty value.
        if ((index + 1) == cmd.length())
        {
            return "";
        }

        end = cmd.indexOf("&", (index + 1));

		// the final value
		if (end != -1)
			rc = cmd.substring(index + 1, end);
		else
	       	rc = cmd.substring(index + 1);

		// Plus signs are replaced only after the value is cut, so a + never affects where the
		// value ends.
		if ((rc != null) && (rc.length() > 0)) {
			// Replace any plus with spaces
			rc = rc.replace('+', ' ');
		}
	    return rc;
	}
    // Collects the name=value pairs of the URL query, except the SWE ones, into m_urlParameters.
    private void getUrlParameters(String cmd) {
        int    validParmPos = -1;
        String  encodedChars = "";

        // A new, empty property set is created before any early return, so m_urlParameters is
        // never null after parsing, even without a url or a query.
        m_urlParameters = new CSSPropertySetEx();

        if ((cmd == null) || (cmd.length() <= 0))
            return;

        String Key = "?";
        // Without a ? there are no parameters to collect, and the set stays empty.
        int    pos = cmd.indexOf(Key);

        if (pos == -1)
            return;

        // Everything after the first ? is the query; the text before it, such as the page name, is
        // dropped.
        cmd = cmd.substring(pos+1);     // remove the string prior to the parameters
        if (cmd.length() <= 0)
            return;

        // Pairs are separated by &. An empty segment, such as one produced by &&, fails the
        // two-part test below.
        String[] arrValues = cmd.split( "&" );
        for (int i = 0; i < arrValues.length; i++)
        {
            // String.split drops trailing empty strings, so x= gives one element and is skipped,
            // and a=b=c gives three and is skipped. Only segments that split into exactly two
            // parts are kept.
            String[] arrParm = arrValues[i].split( "=" );
            if (arrParm.length != 2)
                continue;

            // Names starting with SWE, matched case-sensitively, are left out. For
            // ?SWECmd=InvokeMethod&Id=7&x=, only Id=7 is stored.
            if (arrParm[0].indexOf("SWE") == 0)
                continue;

            // Keys and values are stored as they appear in the query, with no + or percent
            // decoding.
            m_urlParameters.setProperty( arrParm[0], arrParm[1] );
        }
    }


    // compare the cmdType and assign it a number
    private static int getType(String cmdType) {
        // Compares case-insensitively against each known name in turn; the first match wins.
        // Anything unmatched, including an empty name, stays WRONGTYPE. WAITCOMMAND is chosen by
        // the name WaitForCmd.
        int rc = WRONGTYPE;

        if (cmdType.equalsIgnoreCase("EnableControl")) rc = ENABLECONTROL;
        else
            if (cmdType.equalsIgnoreCase("ChangeValue")) rc = CHANGEVALUE;
            else
                if (cmdType.equalsIgnoreCase("BlinkControl")) rc = BLINKCONTROL;
                else
                    if (cmdType.equalsIgnoreCase("ChangeToolTip")) rc = CHANGETOOLTIP;
                    else
                        if (cmdType.equalsIgnoreCase("ShowAlert")) rc = SHOWALERT;
                        else
                            if (cmdType.equalsIgnoreCase("OpenNewBrowser")) rc = OPENNEWBROWSER;
                            else
                                if (cmdType.equalsIgnoreCase("ShowDocument")) rc = SHOWDOCUMENT;
                                else
                                    if (cmdType.equalsIgnoreCase("Done")) rc = DONE;
                                    else
                                        if (cmdType.equalsIgnoreCase("ReverseOrder")) rc = REVERSEORDER;
                                        else
                                            if (cmdType.equalsIgnoreCase("DoPopup")) rc = DOPOPUP;
                                            else
                                                if (cmdType.equalsIgnoreCase("DoPurePopup")) rc = DOPUREPOPUP;
                                                else
                                                    if (cmdType.equalsIgnoreCase("RemovePopup")) rc = REMOVEPOPUP;
                                                    else
                                                        if (cmdType.equalsIgnoreCase("GetMessageCmd")) rc = GETMESSAGECMD;
                                                        else
                                                            if (cmdType.equalsIgnoreCase("StartTimer")) rc = STARTTIMER;
                                                            else
                                                                if (cmdType.equalsIgnoreCase("StopTimer")) rc = STOPTIMER;
                                                                else
                                                                    if (cmdType.equalsIgnoreCase("ToggleControl")) rc = TOGGLECONTROL;
                                                                    else
                                                                        if (cmdType.equalsIgnoreCase("ShowErrorStatusText")) rc = SHOWERRORSTATUSTEXT;
                                                                        else
                                                                            if (cmdType.equalsIgnoreCase("ShowStatusText")) rc = SHOWSTATUSTEXT;
                                                                            else
                                                                                if (cmdType.equalsIgnoreCase("PlaySound")) rc = PLAYSOUND;
                                                                                else
                                                                                    if (cmdType.equalsIgnoreCase("InvokeMethod")) rc = INVOKEMETHOD;
                                                                                    else
                                                                                        if (cmdType.equalsIgnoreCase("WaitForCmd")) rc = WAITCOMMAND;
                                                                                        else
                                                                                            if (cmdType.equalsIgnoreCase("BrowserOnFocus")) rc = BROWSERONFOCUS;
                                                                                            else
                                                                                                if (cmdType.equalsIgnoreCase("ShowNextMessage")) rc = SHOWNEXTMESSAGE;
                                                                                                else
                                                                                                    if (cmdType.equalsIgnoreCase("ShowPreviousMessage")) rc = SHOWPREVIOUSMESSAGE;
                                                                                                    else
                                                                                                        if (cmdType.equalsIgnoreCase("DoSWEEncodeCmd")) rc = DOSWEENCODECMD;
                                                                                                        else
                                                                                                            if (cmdType.equalsIgnoreCase("AutoAnswer")) rc = AUTOANSWER;
                                                                                                            else
                                                                                                                if (cmdType.equalsIgnoreCase("UpdateMenu")) rc = UPDATEMENU;
                                                                                                                else
                                                                                                                    if (cmdType.equalsIgnoreCase("MsgDisplayInterval")) rc = MSGDISPLAYINTERVAL;
                                                                                                                    else
                                                                                                                        if (cmdType.equalsIgnoreCase("ImplicitSave")) rc = IMPLICITSAVE;
                                                                                                                        else
                                                                                                                            if (cmdType.equalsIgnoreCase("CTIMessagePrefix")) rc = CTIMESSAGEPREFIX;
                                                                                                                            else
                                                                                                                                if (cmdType.equalsIgnoreCase("SeriousRefIDError")) rc = SERIOUSREFIDERROR;
                                                                                                                                else
                                                                                                                                    if (cmdType.equalsIgnoreCase("MaxRefIDError")) rc = MAXREFIDERROR;
                                                                                                                                    else
                                                                                                                                        if (cmdType.equalsIgnoreCase("HasPendingPopup")) rc = HASPENDINGPOPUP;
                                                                                                                                        else
                                                                                                                                            if (cmdType.equalsIgnoreCase("EnablePSRLog")) rc = ENABLEPSRLOG;
                                                                                                                                            else
                                                                                                                                                if (cmdType.equalsIgnoreCase("SetClientPSRLogLength")) rc = SETCLIENTPSRLOGLENGTH;
                                                                                                                                                else
                                                                                                                                                    if (cmdType.equalsIgnoreCase("GetCmdToolbarData")) rc = GETCMDTOOLBARDATA;

        return rc;
    }

}
