/*
 * Hosts a funnel chart in an applet that gets its definition and data from the page and answers
 * scripted automation requests. initialize asks the host for both pieces through invokeMethod. The
 * host replies through notifyGeneric, which decodes each payload into a property set, hands it to
 * the chart and increments m_nNotifyCount. populate sizes and adds the chart only when that count
 * is exactly 2, so it must run after both replies. Automation commands pass
 * validateAutomationRequest, which checks the name and any required parameter, before
 * doAutomationRequest acts on them.
 */
package com.garbeno.applets.funnelchart;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Hashtable;

import netscape.javascript.JSObject;

public class FunnelChartApplet extends CSSBaseJavaApplet
{
	CSSFrameFunnelChart			funnelChart;
	private boolean				m_bDonePopulate = false;
	private boolean				m_bDoneInitialize = false;
	/**
	 * Counts recognized notifyGeneric calls of either kind; populate lays out the chart only when
	 * it equals 2.
	 */
	private int					m_nNotifyCount = 0;

	public FunnelChartApplet()  {
		funnelChart = new CSSFrameFunnelChart(this);
	}

	public void init() {
		setBackground(Color.white);
	}

	public void start()  {	System.out.println("starting..."); }

	public void stop()   {	System.out.println("stopping..."); }

	public void destroy()  { System.out.println("preparing to unload..."); }

	public void initialize()  {
		System.out.println("in initialize...");
		super.invokeMethod("GetFunnelChartDefn", "");
		super.invokeMethod("GetFunnelChartData", "");
	}

	public void populate()
	{
		System.out.println("in populate...");
		java.awt.Dimension d = new Dimension();
		String strWidth = getParameter("Width");
		String strHeight = getParameter("Height");
		d.width = CSSUtilities.atoi(strWidth);
		d.height = CSSUtilities.atoi(strHeight);

		// only lay out once both the definition and the data have arrived
		if (m_nNotifyCount == 2)
		{
			funnelChart.Compute();
			funnelChart.setRect(d);
			funnelChart.setSize(d);
			add(funnelChart);
			update(getGraphics());
		}
	}

	public void notifyGeneric(String property, String value) {
		System.out.println("in notifygeneric...");
		CSSPropertySetEx ps;

		if (property.compareTo("FunnelChartDefn") == 0)  {
			ps = new CSSPropertySetEx();
			ps.decodeFromString(value);
			funnelChart.setDefn(ps);
			m_nNotifyCount++;
		}
		else if (property.compareTo("FunnelChartData") == 0)  {
			ps = new CSSPropertySetEx();
			ps.decodeFromString(value);
			funnelChart.setData(ps);
			m_nNotifyCount++;
		}
	}

	protected String doAutomationRequest(JSObject js, String strAction,
													 CSSPropertySetEx ps) {
		if (strAction.equalsIgnoreCase(OP_GET_BALLOONTEXT)) 
        {
			String offset = ps.getProperty("offset");
			// parseInt throws NumberFormatException for a non-numeric offset, because
			// validateAutomationRequest only checks that the offset is present.
			int nOffset = Integer.parseInt(offset);
			int nCount = 0;
			String sLabels[] = null;
			if (funnelChart.m_def != null)
				sLabels = funnelChart.m_def.m_arrCats;
			if (sLabels != null)
				nCount = sLabels.length;
			if (nCount == 0)
				return automationError("No balloon text available");
			// Offsets index the category labels, so with 5 categories offsets 0 through 4 reach
			// GetBalloonText and 5 is rejected.
			if (nOffset >= nCount)
				return automationError("Offset greater than or equal to " + nCount);
			
			return funnelChart.GetBalloonText(nOffset);
        }
        else if (strAction.equalsIgnoreCase(OP_PRINT))
        {
            funnelChart.print();
            return "OK";
        }
        else if (strAction.equalsIgnoreCase(OP_GET_CATCOUNT))
        {
            int nCount = 0;
			String sLabels[] = null;
			if (funnelChart.m_def != null)
				sLabels = funnelChart.m_def.m_arrCats;
			if (sLabels != null)
				nCount = sLabels.length;
            
            // Reports 0, not an error, when no definition or no categories are loaded.
            return Integer.toString(nCount);
        }
        else  return automationError(strAction + " action not handled");
	
    }
	public String validateAutomationRequest(String command, CSSPropertySetEx ps) {
		String newCommand = command.toLowerCase();
		// The table is built on first use, and codes start at 2 because actionCode is
		// pre-incremented from 1, giving 2, 3 and 4.
		if (s_validActions == null) {
			int actionCode = 1;
			s_validActions = new Hashtable();
			s_validActions.put(OP_GET_BALLOONTEXT,  new Integer(++actionCode));
			s_validActions.put(OP_GET_CATCOUNT,  new Integer(++actionCode));
            // Print is stored lowercased because lookups use the lowercased command, while the
            // other two names are already lowercase; doAutomationRequest uses equalsIgnoreCase, so
            // the mixed-case constant still matches there.
            s_validActions.put(OP_PRINT.toLowerCase(),  new Integer(++actionCode));
		}
		Integer iCode = (Integer) s_validActions.get(newCommand );
		if (iCode == null)
			return automationError(command + " not a valid action name");

		if (newCommand.equals(OP_GET_BALLOONTEXT)) {
			String offset = ps.getProperty("offset");
			if (offset == null)
				return automationError("Missing parameter 'offset'");
		}
		return "success";
	}
	public static void main(String args[])
	{
		Frame f = new Frame();
		f.setSize(1000,400);
		// Standalone preview: the chart gets a null owner and is computed and placed in a frame
		// without any notifyGeneric definition or data.
		CSSFrameFunnelChart chart = new CSSFrameFunnelChart(null);
		chart.Compute();
		chart.InitializeFrame();
		f.add(chart);
		f.setVisible(true);
	}
	private static Hashtable s_validActions = null;
	public static final String OP_GET_BALLOONTEXT = "get_balloontext";
	public static final String OP_GET_CATCOUNT = "get_catcount";
    public static final String OP_PRINT = "Print";
}
