/*
 * Draws a funnel chart as an AWT component. Each category becomes one horizontal section of a
 * funnel that narrows from left to right. A section is filled in proportion to the percentage of
 * its quota reached, and coloured by comparing that percentage with the Z axis Maximum and
 * Minimum. setDefn and setData hand property sets to m_def; Compute then has UpdateValues turn
 * data and quotas into the percentages in m_arrValues, which PaintFunnel requires to match the
 * category count. paint mirrors for right-to-left layouts, composes the style sheets once,
 * restores m_rectChart from m_rectTest and calls PaintChart, which draws the legends, shrinks the
 * area by their size, then draws the funnel and titles. PaintFunnel records each section's hit
 * rectangle in m_arrRects, which mouseMoved reads through HitTest to pop up the text from
 * GetBalloonText, and Shift+P prints through print.
 */
package com.garbeno.applets.funnelchart;

import com.garbeno.applets.toolbar.CSSUtil;
import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSHashtable;
import com.garbeno.common.shared.CSSInvokeMethodUtility;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSStyleSheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import netscape.javascript.JSObject;

/**
 * Listens to its own mouse, resize, motion and key events, registered in the constructor; key
 * events only arrive once mousePressed has requested focus.
 */
public class CSSFrameFunnelChart extends java.awt.Component implements java.awt.event.MouseListener,
                                  java.awt.event.ComponentListener, java.awt.event.MouseMotionListener,
                                  java.awt.event.KeyListener
{
    /**
     * Sizes that PaintLegends writes and PaintChart subtracts from m_rectChart; both stay 0 when
     * PaintLegends returns early, so the funnel then uses the whole area.
     */
    public class LegendSize
    {
	         /**
	          * Width in pixels of the category name column on the left, at least 100 (scaled) once
	          * the legends are drawn.
	          */
	         int iLegend1Width   = 0;
	         /**
	          * Height in pixels of the colour legend strip along the bottom, 20 (scaled) once
	          * drawn.
	          */
	         int iLegend2Height = 0;
	}

	/**
	 * Hit rectangles of the funnel sections, indexed like m_def.m_arrCats; PaintFunnel adds
	 * entries and fills the drawn ones, HitTest and mouseMoved read them, and while it is empty
	 * mouseMoved does nothing.
	 */
	protected java.util.Vector m_arrRects = new java.util.Vector(20,1);
	/**
	 * One Short per category holding the truncated percentage of quota reached, rebuilt by
	 * UpdateValues; readers add 0x10000 to negative values, so it carries 0 to 65535.
	 */
	protected java.util.Vector m_arrValues = new java.util.Vector(20,1);
	/**
	 * When true, paint neither clears nor draws the chart.
	 */
	protected boolean m_bAborted = false;
	/**
	 * When true, PaintFunnel draws nothing and PaintTitles adds a fixed text in the middle of the
	 * chart.
	 */
	protected boolean m_bMultiMethods;
	/**
	 * Switches CheckPrintX and CheckPrintY from returning their input to scaling it by the two
	 * factors below.
	 */
	protected boolean m_bPrinting;
	protected double  m_dPrintScaleFactorX;
	protected double  m_dPrintScaleFactorY;
	/**
	 * Vertical resolution used by AdjustFontSize, 96 from the constructor.
	 */
	protected int m_iYPixPerInch;
	/**
	 * Working chart area as left, top, right, bottom; PaintChart moves its left and bottom edges
	 * inward by the legend size, so every paint and print first copies m_rectTest back into it.
	 */
	protected CSSRect m_rectChart = new CSSRect();
	/**
	 * Full chart area saved by setRect, the starting point for every paint and print.
	 */
	protected CSSRect m_rectTest = new CSSRect();
	/**
	 * Index of the section under the mouse at the last move, -1 for none; mouseMoved compares
	 * against it so the balloon is redrawn only when the section changes.
	 */
	protected int m_iPrevHit = -1; 
	protected int m_MAX_LEGEND_LINES = 2;
	/**
	 * Transform of the Graphics before right-to-left mirroring, captured by paint; drawStringBiDi
	 * switches back to it to draw readable text, so a paint must have set it before any mirrored
	 * text is drawn.
	 */
	protected AffineTransform m_originalAT=null;
	protected boolean m_bNeedsReCompute;
	protected boolean m_bUserChanged;		// User changed data
	protected CSSHashtable m_mapControls;
	protected boolean m_bPopulated;

	/**
	 * Holds the definition (m_defn) and data (m_pData) property sets together with the derived
	 * category array and the number formatting helpers used here.
	 */
	CSSChartDef m_def = new CSSChartDef();

	// Style sheets, composed once on first paint
    private boolean hasCSS = false;
    private CSSStyleSheet ssDummy = new CSSStyleSheet();
    private CSSStyleSheet ssMain = new CSSStyleSheet();
    private CSSStyleSheet ssBorder = new CSSStyleSheet();
    private CSSStyleSheet ssWedge = new CSSStyleSheet();
    private CSSStyleSheet ssWedgeBase = new CSSStyleSheet();
    private CSSStyleSheet ssWedgeBorder = new CSSStyleSheet();    
    private CSSStyleSheet ssWedgeBelowPar = new CSSStyleSheet();
    private CSSStyleSheet ssWedgeEvenPar = new CSSStyleSheet();
    private CSSStyleSheet ssWedgeAbovePar = new CSSStyleSheet();
    private CSSStyleSheet ssLegend = new CSSStyleSheet();
    private CSSStyleSheet ssLegendBorder = new CSSStyleSheet();
    private CSSStyleSheet ssLegendBelowPar = new CSSStyleSheet();
    private CSSStyleSheet ssLegendEvenPar = new CSSStyleSheet();    
    private CSSStyleSheet ssLegendAbovePar = new CSSStyleSheet();

    private CSSStyleSheet ssTitleTop = new CSSStyleSheet();
    private CSSStyleSheet ssTitleLeft = new CSSStyleSheet();
    private CSSStyleSheet ssTitleBottom = new CSSStyleSheet();
    private CSSStyleSheet ssBalloon = new CSSStyleSheet();
    private CSSStyleSheet ssBalloonBorder = new CSSStyleSheet();
    
    private CSSPropertySetEx m_psMenu = null;

    /**
     * Host applet supplying style sheets, the right-to-left flag, event recording and the
     * JavaScript object; paint, print and drawStringBiDi call it without a null check, so it must
     * not be null.
     */
    private CSSBaseJavaApplet m_pBase = null;

	/**
	 * Starts with printing scale off and the chart not aborted, and registers the component for
	 * its own mouse, resize, motion and key events.
	 */
	public CSSFrameFunnelChart(CSSBaseJavaApplet pBase) {
		m_pBase = pBase;

		m_bAborted = false;
		m_bMultiMethods = false;
		m_bPrinting = false;
		m_iYPixPerInch = 96;

		addMouseListener(this);
		addComponentListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

    /**
     * Composes each style sheet from the host on the first call only; hasCSS is set before
     * composing, so later paints never compose again. Each selector string names the chart class
     * followed by narrower parts, such as a wedge and its par state. Without a host, the empty
     * sheets created with the fields stay in use.
     */
    private void GetStyles() {

        if (hasCSS == false) {
            hasCSS = true;

            if (m_pBase != null) { 
                ssMain = m_pBase.composeStyleSheet(null, "javaFunnel");
                ssBorder = m_pBase.composeStyleSheet(null, "javaFunnel, Border");
                ssWedge = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge");
                ssWedgeBase = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge, Base");                
                ssWedgeBorder = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge, Border");
                ssWedgeBelowPar = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge, BelowPar");
                ssWedgeEvenPar = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge, EvenPar");
                ssWedgeAbovePar = m_pBase.composeStyleSheet(null, "javaFunnel, Wedge, AbovePar");
                ssLegend = m_pBase.composeStyleSheet(null, "javaFunnel, Legend");
                ssLegendBorder = m_pBase.composeStyleSheet(null, "javaFunnel, Legend, Border");
                ssLegendBelowPar = m_pBase.composeStyleSheet(null, "javaFunnel, Legend, BelowPar");
                ssLegendEvenPar = m_pBase.composeStyleSheet(null, "javaFunnel, Legend, EvenPar");
                ssLegendAbovePar = m_pBase.composeStyleSheet(null, "javaFunnel, Legend, AbovePar");
                ssTitleTop = m_pBase.composeStyleSheet(null, "javaFunnel, Title, Top");
                ssTitleLeft = m_pBase.composeStyleSheet(null, "javaFunnel, Title, Left");
                ssTitleBottom = m_pBase.composeStyleSheet(null, "javaFunnel, Title, Bottom");
                ssBalloon = m_pBase.composeStyleSheet(null, "javaFunnel, Balloon");
                ssBalloonBorder = m_pBase.composeStyleSheet(null, "javaFunnel, Balloon, Border");
            }
        }
    }    


	/**
	 * Converts a point size to pixels at m_iYPixPerInch, adding half of 72 before the integer
	 * division so the result rounds to nearest: 10 points at 96 pixels per inch gives (960 + 36) /
	 * 72 = 13. Anything below 2 becomes 2.
	 */
	public int AdjustFontSize(int iHeight)
	{
		int iPointsPerInch = 72;
		int iFontSize = (iHeight*m_iYPixPerInch + iPointsPerInch/2) / iPointsPerInch;
		if (iFontSize < 2) iFontSize = 2;
		return iFontSize;
	}

	/**
	 * Prints the chart once through the AWT print job dialog, drawing the same PaintChart output
	 * onto the printer's Graphics.
	 */
	public void print() {
	
		boolean bSetFont = false;

		int iCol   = 1;
		int iTgt   = 1;

		CSSPropertySetEx inputs = new CSSPropertySetEx();

		// When the host is recording user actions, the print request is reported to it before the
		// dialog opens, whether or not the user goes on to print.
		if (m_pBase.isRecording() == true) {
			m_pBase.fireSeblEvent("Funnel Chart", "Print", 1, 11, "JavaApplet", inputs);
		}

		try {

			// getPrintJob shows the platform print dialog and returns null when the user cancels,
			// in which case nothing is drawn.
			java.awt.PrintJob prnJob = java.awt.Toolkit.getDefaultToolkit().getPrintJob(new java.awt.Frame(),"Siebel",null);

			if (prnJob != null) {
				java.awt.Graphics g = prnJob.getGraphics();
				if (g != null) {
					// PaintChart shrinks m_rectChart by the legends, so the full area is restored
					// before drawing the page.
					m_rectChart.copyRect(m_rectTest);
					PaintChart(g);

					if (bSetFont == true) {
						g.setFont(null);
					}
					g.dispose();
				}
				prnJob.end();	// Causes the print job to be generated
			}

		} catch (NullPointerException e) {
            // Failures are only written to standard output; no Exception reaches the caller.
            System.out.println("print(): NullPointerException");
		} catch (SecurityException e) {						// Security check failed (typically the applet not signed)
            System.out.println("print(): SecurityException - Applet is not signed");
		} catch (Exception e) {
            System.out.println("print(): General Exception");
		}

	}  // print



	// Scale an X coordinate from screen res to printer res
	public int CheckPrintX(int iValue)
	{
		// Off the printer the value passes through unchanged; when printing, adding 0.5 before the
		// cast rounds to nearest for positive values, e.g. 5 with a factor of 6.25 gives
		// (int)31.75 = 31.
		if (m_bPrinting == false) return iValue;
		return ((int)(iValue*m_dPrintScaleFactorX + 0.5));
	}

	// Scale an Y coordinate from screen res to printer res
	public int CheckPrintY(int iValue)
	{
		// Same rounding as CheckPrintX with the vertical factor, e.g. 12 with a factor of 2.5
		// gives (int)30.5 = 30.
		if (m_bPrinting == false) return iValue;
		return ((int)(iValue*m_dPrintScaleFactorY + 0.5));
	}

	/**
	 * Refreshes m_def's arrays and recomputes the percentages. Returns true both on success and
	 * when there are no data points, and false, after clearing m_def's data, when UpdateValues
	 * finds quotas missing or not matching the categories.
	 */
	public boolean Compute()
	{
		m_def.UpdateDataArrays();

		// If there are no data points (e.g. no items picked for the chart) return.
		if (m_def.m_pData.getChildCount(null) == 0) {
			// An empty chart is not a failure, so the data is kept.
			return true;
		}
		if (!UpdateValues()) {
			m_def.ClearData();
			return false;
		}
		return true;
	}

	// Draws a string in the style sheet's foreground colour.
	private void drawString (java.awt.Graphics g, CSSStyleSheet ss, java.lang.String str, int iLeft, int iTop)
	{
		ss.applyForeground(g);
		g.drawString(str,iLeft,iTop);
	}
	
	// Draws a string, mirroring its position back for right-to-left layouts.
	private void drawStringBiDi (java.awt.Graphics g, CSSStyleSheet ss, java.lang.String str, int iLeft, int iTop)
	{	
		ss.applyForeground(g);
		// paint has mirrored the Graphics with x' = width - x, so text drawn directly would come
		// out reversed. Instead the unmirrored transform is restored and the left edge is moved to
		// width - x - textWidth, which places readable glyphs on the same span of the mirrored
		// picture: with width 400, x 50 and text 60 wide, drawing starts at 290. y is not changed
		// in either branch.
		if (m_pBase.isRTL()  == true) {
			int x=iLeft;
			int y=iTop;
			Graphics2D g2 = (Graphics2D)g;
			AffineTransform temp=g2.getTransform();
			g2.setTransform(m_originalAT);
			Dimension d=this.getSize();
			double w;
			// The width comes from the glyph bounds of a TextLayout in the current font, not from
			// FontMetrics.
			TextLayout tl = new TextLayout(str,g2.getFont(),g2.getFontRenderContext());
			java.awt.geom.Rectangle2D bounds=tl.getBounds();
			w=bounds.getWidth();
			x=(int) (d.width-x-w);
			g2.drawString(str,x,y);			
			// The mirrored transform is put back so later drawing stays mirrored.
			g2.setTransform(temp);	
		} else {
			g.drawString(str,iLeft,iTop);
		}
	}


	/**
	 * Draws one entry of the bottom colour legend: a square swatch of side iWidth at iY and, to
	 * its right, the text at iIndex of the LegendTextArray property with a leading space. iGap is
	 * the width of one entry's slot; rectLegend.left is moved while drawing and left at the start
	 * of the next slot on return, so three calls in a row lay the entries side by side.
	 */
	public void DrawColorLegend (java.awt.Graphics g, java.awt.Color cColor, 
								 CSSStyleSheet ss, CSSRect rectLegend,
								 int iIndex, int iWidth, int iY, int iGap)
	{
		java.lang.String asLegendTextArray[] = null;
		java.lang.String strLegend = new java.lang.String();
		int iStrWidth;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		java.lang.String tempStr = new java.lang.String();
		int iBaseLift = 0;
		int iRectMargin = 0;
		int iNumTokens = 0;
		int maxCurrentWidth = 0;
		boolean bLegendSplit = false;
		int iIndexInLegendArray = 0;
		java.lang.String StringArray[]=null;
		int i=0;
		int j=0;
		int iNumberofLegendRows=0;
		// Room left for text in the slot after the swatch; wider text is split.
		int iLegendSplitLength = iGap - iWidth;
		// Start of the next slot, written back into rectLegend.left at the end.
		int iPresentLeft = rectLegend.left + iGap;
		
		//Fetch the legend text array
		java.lang.String strLegendArr = m_def.HaveProperty("LegendTextArray");
		if ((strLegendArr != null) && (strLegendArr.length()!=0)) {
		 asLegendTextArray=CSSInvokeMethodUtility.stringToArray(strLegendArr); }
		// An index outside the array, or no array at all, leaves the text empty, so only the
		// swatch is drawn.
		if ((asLegendTextArray!=null)&&(iIndex>=0)&& (iIndex< asLegendTextArray.length)){
			strLegend = " "+ asLegendTextArray[iIndex]; }
		FontMetrics measure = g.getFontMetrics();
		iStrWidth = measure.stringWidth(strLegend);
		int Len = strLegend.length();
		
		//Calculating the Baseline lift to be lifted
		iBaseLift = measure.getMaxDescent();
		System.out.println("baselineLift: "+iBaseLift);

		//Splitting the string into more than one parts; an empty legend has nothing to split
		if (iStrWidth > iLegendSplitLength && Len > 0)
		{ 
           // Characters per row, scaled from the pixel widths, less a margin of 5, and at least 1
          j = Math.max(1, ((Len*iLegendSplitLength)/iStrWidth)-5);
           // Example: 40 characters measuring 200 pixels with 100 pixels of room give j =
           // 40*100/200 - 5 = 15 and 40/15 + 1 = 3 rows, holding characters 0-15, 15-30 and 30-40.
           iNumberofLegendRows = (Len / j) +1;
            
            //Splitting the string into tokens of length calculated above
           StringArray = new java.lang.String[iNumberofLegendRows];
           bLegendSplit = true;
           StringArray[0] = "";

           iNumTokens=0;
           
           for(i = 0; i < iNumberofLegendRows; i++)
            {
               // The last row is cut at the string's end; when Len is a multiple of j it is empty.
               int lower=i*j;
               int upper=lower+j;
               if (upper > Len) upper = Len;
               StringArray[iIndexInLegendArray++] = strLegend.substring(lower,upper);
            }
		}


		// Set color
		g.setColor(Color.black);
		// Each colour is set as a default and the style sheet's foreground is then applied over
		// it; the swatch outline uses the legend border style and the fill uses this entry's par
		// style.
		ssLegendBorder.applyForeground(g);
		g.drawRect (rectLegend.left, iY, iWidth, iWidth);
		g.setColor (cColor);
		ss.applyForeground(g);
		g.fillRect (rectLegend.left, iY, iWidth, iWidth);
		// Text starts after the swatch and a 5-pixel gap; the draw call below adds iWidth again,
		// so the text begins 2*iWidth + 5 from the slot's left.
		rectLegend.left += iWidth + CheckPrintX(5);
		g.setColor	(Color.black);		
		// Only the first row of a split legend is drawn
		if (bLegendSplit == false)
		{
			// The baseline is the rectangle's bottom lifted by the descent and 5 more pixels.
			drawStringBiDi(g, ssLegend, strLegend ,(rectLegend.left + iWidth), rectLegend.bottom-iBaseLift-5);
		} 
		else if (StringArray[0] != null)
		{
			drawStringBiDi (g, ssLegend, StringArray[0] ,(rectLegend.left + iWidth), rectLegend.bottom-iBaseLift-5);
		}
		// Moves to the next slot whatever the width of the text.
		rectLegend.left = iPresentLeft;
		return;
	}

	/**
	 * Builds the balloon text for section idx as "<X axis title>: <category>   <series>: <percent>
	 * (  <out-of text>  )". The out-of text is the localized IDS_CHART_STR_OUTOF format with %1
	 * replaced by the category's formatted data value and %2 by its formatted quota. Returns an
	 * empty string when there are no categories, idx is out of range, or the quota array is
	 * missing or empty; otherwise the quota array must have an entry at idx and m_arrValues at
	 * least idx+1 entries.
	 */
	public String GetBalloonText (int idx)
	{
		java.lang.String strBalloonFormat = new java.lang.String();
		java.lang.String strBalloon = null;
		java.lang.String strCat = new java.lang.String();
		java.lang.String strFmt1 = new java.lang.String();
		java.lang.String strTakenVal = new java.lang.String();
		java.lang.String strOutOf = new java.lang.String();
		java.lang.String strQuota = new java.lang.String();
		java.lang.String strFormat = new java.lang.String();
		java.lang.String strSeries =new java.lang.String();
		double dbData1 = 0.0;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		int nStrings = 0;
        String quotaArrayName = null;
		String quotaStringArray = null;
		String strTitle = null;
		String pickfuncArrayName = null;
		String asPickFuncArray[] = null;
        String quotaArray[] = null;

		if ((m_def.m_arrCats != null) && (m_def.m_arrCats.length != 0))
		{
			if ((idx >= 0) && (idx < m_def.m_arrCats.length))
			{
				strCat = m_def.m_arrCats[idx];
				dbData1 = m_def.GetDataValue(idx,0,false);
				strTakenVal = m_def.FormatYAxisData(dbData1, false, false);
				int iFunction = m_def.GetFunction(false);
				// The COUNT function reads unit quotas; every other function reads QuotasArray.
				if (iFunction == CSSChartDef.CH_FUNCTION_COUNT) {
                    quotaArrayName = "UnitQuotasArray";
                } else {
                    quotaArrayName = "QuotasArray";
                }
				quotaStringArray = m_def.m_pData.getProperty(quotaArrayName);				

				if ((quotaStringArray != null) && (quotaStringArray.length() != 0)) 
				{
                    quotaArray = CSSInvokeMethodUtility.stringToArray(quotaStringArray);
					double dbQuota = m_def.Str2Dbl(quotaArray[idx]);				
					strQuota = m_def.FormatYAxisData(dbQuota, false, false);
					strTitle = m_def.m_defn.getChild(CSSChartDef.CHIDX_AXIS_X).getProperty("Title");
					strFormat = GetChartLocalString("IDS_CHART_STR_OUTOF");
					String strTemp = m_def.SubstituteStr(strFormat, "%1", strTakenVal);
					strOutOf = m_def.SubstituteStr(strTemp, "%2", strQuota);
					pickfuncArrayName = m_def.HaveProperty("PickFunctionsXArray");
					if ((pickfuncArrayName != null) && (pickfuncArrayName.length() != 0)) {
						 asPickFuncArray = CSSInvokeMethodUtility.stringToArray(pickfuncArrayName);
					}
					// asPickFuncArray could be NULL
					if (asPickFuncArray != null && asPickFuncArray.length > CSSChartDef.GET_XLATE (iFunction)) {
						// The function code is translated to an index into the pick-function
						// names; when it is out of range the series label stays empty.
						strSeries = asPickFuncArray[CSSChartDef.GET_XLATE (iFunction)];
					}

					int iValueTaken = ((Short)m_arrValues.elementAt(idx)).intValue();
					Integer valueTaken;
					
					// Values are stored as shorts; read them back as unsigned
					if (iValueTaken < 0) {
						// For example, a stored -25536 reads back as 40000.
						valueTaken = new Integer(iValueTaken + 0x10000);
					}
					else {
						valueTaken = new Integer(iValueTaken);
					}
					
					// The series value shown is the percentage from m_arrValues; the raw data
					// value appears only in the out-of text.
					String strValueTaken =  m_def.Dbl2FormattedStr(valueTaken.doubleValue());

					strBalloon = strTitle + ": " + strCat + "   " + strSeries + ": " + strValueTaken + " " +
								" (  " + strOutOf + "  )";					
					
				} else {
					return new String(""); 
				}

			}
			else {
				return new String(""); 
			}
		}
		else {
			return new String(""); 
		}

		return strBalloon;

	} // GetBalloonText

	
	/**
	 * Returns the index of the first section rectangle containing p, checking in category order,
	 * or -1 when there are no categories or no rectangle contains it. Expects m_arrRects to hold
	 * at least one entry per category, which a completed PaintFunnel call with the same categories
	 * provides.
	 */
	public int HitTest(java.awt.Point p)
	{		
		int i = 0;

		if (m_def.m_arrCats == null) return -1;
		
		for (i=0; i < m_def.m_arrCats.length; i++) {
			CSSRect rect;
			rect = (CSSRect)m_arrRects.elementAt(i);			
			if (rect.ptInRect(p))
				return i;

		}  // for

		return -1;
	}  

	/**
	 * Needs no preparation and always reports success.
	 */
	public boolean InitializeFrame()
	{
		return true;
	}


	/**
	 * Sets the chart area to start 10 pixels in from the top-left and end 10 pixels short of the
	 * right edge, and saves a copy in m_rectTest that every paint restores.
	 */
	public void setRect(java.awt.Dimension d)
	{
		m_rectChart.setRect(10,10,d.width-10 , d.height);
		m_rectTest.copyRect(m_rectChart);
	}

	/**
	 * Reports m_rectChart as it stands, which after a paint is already reduced by the legend size.
	 */
	public  java.awt.Dimension getPreferredSize(){

		return new Dimension(m_rectChart.width(),m_rectChart.height());
	}

	public void paint(java.awt.Graphics g)
	{	
		String strFont = null;

		java.awt.Graphics2D g2=null;
				
		// Saved before mirroring so drawStringBiDi and the end of this method can return to it.
		m_originalAT = ((Graphics2D)g).getTransform();
		g2 = (Graphics2D) g;
		
		// Mirror the drawing for right-to-left layouts
		if(m_pBase.isRTL()== true){		
			Dimension d= this.getSize();
			// The matrix (-1,0,0,1,width,0) maps x to width - x: with width 400, x = 50 lands at
			// 350, and y is untouched.
			AffineTransform tr= new AffineTransform(-1,0,0,1,d.width,0);
			g2.transform(tr);
		}

		GetStyles();
		
		// The font family comes from the definition's Font property with a fixed fallback; the
		// titles and the balloon follow the same rule.
		strFont = m_def.HaveProperty("Font");
		if ((strFont == null) || (strFont.length() == 0))
		{
			strFont = new String("Verdana");
		}
    
		// Restores the full area, because the previous PaintChart shrank m_rectChart.
		m_rectChart.copyRect(m_rectTest);

		if ((m_rectChart.width() > 0) && (m_bAborted == false))
		{
			// Draw background.
			setBackground(java.awt.Color.white);
			// clearRect fills with the component background, set to white just above.
			g.clearRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.black);
			// 10-point plain text is the default for the legends and labels; the main style sheet
			// is applied after it.
			Font f = new Font(strFont,Font.PLAIN,10);
			g.setFont(f);
			ssMain.apply(g,this);

			PaintChart(g);
			setBackground(java.awt.Color.white);
			g.setColor(Color.black);
			ssMain.apply(g,this);
		}
		// The transform is put back only when it was changed.
		if(m_pBase.isRTL() == true)
			g2.setTransform(m_originalAT);

	}

	/**
	 * Draws the outer frame and the legends, then the funnel and titles into the area left over.
	 * m_rectChart is modified in place, so callers restore it from m_rectTest before calling
	 * again.
	 */
	public void PaintChart(java.awt.Graphics g)
	{

		LegendSize ls = new LegendSize();

		// Set default style
		g.setColor (Color.black);
		setBackground(java.awt.Color.white);
		ssMain.apply(g,this);
		g.drawRect(m_rectChart.left, m_rectChart.top,
						m_rectChart.width(), m_rectChart.height());
		// Paint the legends
		PaintLegends (g, ls);
		// Shrink the chart area by the size of the legends
		m_rectChart.left += ls.iLegend1Width;
		m_rectChart.bottom -= ls.iLegend2Height;

		// Paint funnel
		PaintFunnel(g, (m_rectChart.height()*2)/5,
            (m_rectChart.height()/12),
            (m_rectChart.left + m_rectChart.width()/8),
					   m_rectChart.top + m_rectChart.height()/2,
                       (3*m_rectChart.width())/4,
					   (m_rectChart.height()));

		// Titles are placed in the same reduced area the funnel used.
		PaintTitles (g, m_rectChart);
		return;
	}

	// Just to improve readibility
	public static int IDX_GREEN = 0 ;
	public static int IDX_YELLOW = 1 ;
	public static int IDX_RED = 2 ;

	/**
	 * Sections beyond this count are not drawn, though the legend still lists every category.
	 */
	public static int MAX_SECTIONS = 25;

	/**
	 * Draws the funnel with its opening at x = iV1Bucket, centred vertically on iV2Bucket, with
	 * half-height iHeight there and iHeightBottom at the narrow right end, about iWidthBucket
	 * long. PaintChart passes 2/5 and 1/12 of the chart height and starts 1/8 of the width in, so
	 * a 400 by 300 area gives half-heights 120 and 25, a start at left + 50 and a length near 300.
	 * Nothing is drawn unless there are categories, at least three bar colours, one value per
	 * category, and both a Z axis Maximum and Minimum.
	 */
	public void PaintFunnel(java.awt.Graphics g, int iHeight, int iHeightBottom,
						   int iV1Bucket, int iV2Bucket, int iWidthBucket,
						   int iMinHeightBucket)
	{
		Color c = null;
		Color cBorder = Color.black;
		java.lang.String strBrColor = new java.lang.String();
		float fLeft;
		int iTotal = 0;
		int iTotalWidth = 0;
		int iSep = 0;
		int iHeightNext = 0;
		int iTop = 0; // Top of the filled part of a section
		int iWidth = 0; // Width of the bottom ellipse
		int iWidthOval = 0; // Ellipse width (2D) in perspective 
		int iX = 0;
		int iWidthEllipse = 0;
		CSSRect rc = null;
		CSSRect rcBucket = null;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		int iMax = 0;
		int iMin = 0;
		int iPointIdx = 0;
		long lPercent = 0;	// m_arValues
		int left=0;
		Point[] ppt = new Point[4];
		String strFmt = null;
		String strTitle = null;
		String strMethTitle = null;
		int iBarSpace = 0;
		int iNumCats = 0;
		boolean bPhases = false;

		if ((m_def.m_arrCats == null) || (m_def.m_arrCats.length == 0)) 
			return;

		if (m_bMultiMethods == true) 
			return;			

		java.lang.String strbarcolors =	m_def.HaveProperty("BarColorsArray");

		java.lang.String strTmp = "";
		// Phases mode, set only when the definition's Phases? property equals "1", computes the
		// percentage labels from the quota array instead of the stored values.
		if (m_def.m_defn.getProperty("Phases?") == null)
			bPhases = false;
		else
			strTmp = m_def.m_defn.getProperty("Phases?");
		if (strTmp.equals("1")) 
			bPhases = true;
		

		if ((strbarcolors != null) && (strbarcolors.length() != 0))
		{
			String barColorsArray[] = CSSInvokeMethodUtility.stringToArray(strbarcolors);
			if (barColorsArray.length < 3) 
				return;
			
			// The values must come from an UpdateValues run on the current categories, otherwise
			// the indices would not line up.
			if (m_arrValues.size() != m_def.m_arrCats.length)
				return;

			CSSPropertySetEx tempPS = m_def.m_defn.getChild (CSSChartDef.CHIDX_AXIS_Z);
			java.lang.String strMax = tempPS.getProperty("Maximum");
			
			if ((strMax != null) && (strMax.length() != 0)){
			 // Both thresholds are truncated to whole percentages.
			 iMax = (int)m_def.Str2Dbl(strMax);
			}
			else
			{
			return;
			}

			java.lang.String strMin = tempPS.getProperty("Minimum");
			
			if ((strMin != null) && (strMin.length() != 0)){
			iMin = (int)m_def.Str2Dbl(strMin);
		    }
			else
			{
			return;
			}

			// Each section is iDepth pixels narrower than the one to its left.
			int iDepth = CheckPrintX(2);
			int nDataPoints = m_def.m_arrCats.length;

			// One entry more than there are categories is added on every call; the loop below
			// overwrites the entries of the drawn sections.
			for (iPointIdx = 0; iPointIdx <= nDataPoints; iPointIdx++) {
				// m_arrRects is used later while determining which rectangle 
				// (if any) is hit by the mouse.
				m_arrRects.addElement (new CSSRect());
			}
			// Limit the number of sections drawn
			if (nDataPoints > MAX_SECTIONS)
			{
				nDataPoints = MAX_SECTIONS;
			}
			// iWidth is the horizontal half-width of the opening ellipse; section ellipses use
			// iWidth - (index + 2), so they narrow to the right, and the last one is n - 1.
			iWidth = CheckPrintX(nDataPoints*2);		// Bottom ellipse width

			// Fixed size.
			iSep = iWidthBucket/nDataPoints + ((iDepth*nDataPoints)/2);

			// Find the right end of the funnel
			iX = iV1Bucket;
			// The k-th step to the right is iSep - k*iDepth: with 4 sections, iWidthBucket 300 and
			// iDepth 2, iSep = 75 + 4 = 79 and the steps are 77, 75, 73 and 71, ending 296 pixels
			// to the right. In general the length is about iWidthBucket - iDepth*n/2.
			for(iPointIdx = 0; iPointIdx < nDataPoints; iPointIdx++)
			{
				iTotal += iDepth;
				iX += iSep-iTotal;
			}

			// lLen is the distance over which the half-height falls linearly from iHeight to
			// iHeightBottom.
			int lLen = iX - iV1Bucket; // this is the whole length of the 2D view of the shape.
			// Sections are drawn right to left, starting from the narrow end, where the
			// half-height is iHeightBottom.
			iHeightNext = iHeightBottom;
			
			for (iPointIdx = nDataPoints-1 ; iPointIdx >=  0; iPointIdx--)
			{

				// Percentage of the quota taken
				lPercent = ((Short)m_arrValues.elementAt( iPointIdx)).intValue();
				if (lPercent < 0)
				{
					lPercent = lPercent + 0x10000;
				} 

				// Fill line inside the ellipse at the section's right end: 0% is its bottom, 100%
				// its top, and more than 100% lies above it. E.g. centre 150, half-height 40 and
				// 75% give 150 + 40 - 60 = 130.
				iTop = iV2Bucket + iHeightNext - ((int)lPercent * iHeightNext * 2)/100;

				// So we know how far into the candle to start drawing based on the candle size.
				iWidthOval = iWidth - ((CheckPrintX(iPointIdx+2)));

				// Pick colors
				CSSStyleSheet ssPar;
				// Percent and thresholds are compared as whole numbers; with Maximum 100 and
				// Minimum 80, 95% gets the middle colour.
				if (lPercent >= iMax) 
				{
					c = Str2Clr(barColorsArray[IDX_GREEN]);
					ssPar = ssWedgeAbovePar;
				}
				else if (lPercent >= iMin) 
				{
					c = Str2Clr(barColorsArray[IDX_YELLOW]);
					ssPar = ssWedgeEvenPar;
				}
				else 
				{
					c = Str2Clr(barColorsArray[IDX_RED]);
					ssPar = ssWedgeBelowPar;
				}
				

			// Below the Maximum, the ellipse shows the empty grey interior with the colour only
			// from the fill line down; at or above it, the whole ellipse takes the colour.
			if(iMax > lPercent)
			{	
				// Below the maximum: draw the empty ellipse, then only the filled part in the section color.
				g.setColor(Color.black);
				ssWedgeBorder.applyForeground(g);
				g.drawOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));

				g.setColor(Color.lightGray);
				ssWedge.applyBackground(g);					
				g.fillOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));

				// Set the clip rectangle for drawing the candle
				Rectangle rectClip = g.getClipBounds();
				CSSRect r = new CSSRect(iX-iWidthOval,iV2Bucket-iHeightNext,(iX+iWidthOval), iTop);
				// The clip is the ellipse's bounding box from iTop downward. The previous clip, or
				// none, is put back afterwards.
				g.setClip(iX-iWidthOval,iTop,(iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - iTop);


				// At 0% nothing is coloured, leaving the grey ellipse.
				if(lPercent > 0)
				{
					g.setColor(Color.black);
					ssWedgeBorder.applyForeground(g);
					g.drawOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));

					g.setColor(c);
					ssPar.applyForeground(g);
					g.fillOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));
				} 

				// Restoring the saved clip keeps the narrowed clip from cutting off later drawing.
				g.setClip(rectClip);
			}
			else 
			{
				if (lPercent > 0)
				{
					g.setColor(Color.black);
					ssWedgeBorder.applyForeground(g);
					g.drawOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));

					g.setColor(c);	
					ssPar.applyForeground(g);
					g.fillOval(iX-iWidthOval,iV2Bucket-iHeightNext, (iX+iWidthOval)-(iX-iWidthOval),(iV2Bucket+iHeightNext) - (iV2Bucket-iHeightNext));
				}
			}

			// Now we need to draw a rectangle from the oval down to the next oval.			
			left = iX; 			
			// Steps left by the same amount the first loop stepped right, then removes this
			// section's depth, so the positions retrace that loop in reverse.
			iX -= iSep-iTotal;
			iTotal -= iDepth;
			// Half-height at the new left end, interpolated along the funnel: with iHeight 120,
			// iHeightBottom 25, lLen 296 and iX 148 past the start, it is 120 - (int)(95*0.5) =
			// 73.
			iHeightNext = iHeight - (int)((iHeight - iHeightBottom) * ((float)(iX - iV1Bucket) / lLen));

			// At or over the maximum the section is filled to the top
			if (lPercent >= iMax)
				iTop = iV2Bucket -iHeightNext;

			// Paint the section body from this ellipse to the next one.
			g.setColor(Color.lightGray);
			ssWedge.applyBackground(g);				
			// The body is a full rectangle at the left end's height; its corners outside the
			// slanted outline are painted over by the background triangles after the loop. The +1
			// makes neighbouring bodies overlap by one pixel.
			g.fillRect(iX, iV2Bucket -iHeightNext,(left+1)-iX, (iV2Bucket+iHeightNext+1) - (iV2Bucket -iHeightNext));

			// The hit area runs from the right edge of the left-end position plus the ellipse
			// half-width to three quarters of that half-width past the section's right end, over
			// the full body height.
			rcBucket = new CSSRect(iX+iWidthOval, iV2Bucket -iHeightNext,
								 (left + iWidthOval*3/4),(iV2Bucket+iHeightNext));
			m_arrRects.setElementAt (rcBucket, iPointIdx);

			if(lPercent > 0)
			{
				g.setColor(c);
				ssPar.applyForeground(g);
				// The coloured part starts at the fill line found at the right end and runs to the
				// bottom of the body.
				g.fillRect(iX, iTop,(left+1)-iX, (iV2Bucket+iHeightNext+1) - (iTop));
			}
		}

		// Mask the areas above and below the funnel in the background color
		g.setColor (getBackground());
		ssMain.applyBackground(g);

		// The two triangles cover the space between the slanted outline and the rectangle tops and
		// bottoms, one above and one below the funnel.
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];

		ppt[0]=new Point(iV1Bucket, iV2Bucket - iHeight);
		xPoints[0] = ppt[0].x;
		yPoints[0] = ppt[0].y;
		ppt[1]=new Point(iV1Bucket+lLen, iV2Bucket -iHeightBottom);
		xPoints[1] = ppt[1].x;
		yPoints[1] = ppt[1].y;
		ppt[2]=new Point(iV1Bucket+lLen, iV2Bucket -iHeight);
		xPoints[2] = ppt[2].x;
		yPoints[2] = ppt[2].y;

		// Each triangle is outlined and filled in the background colour.
		g.drawPolygon(xPoints,yPoints, 3);
		g.fillPolygon(xPoints,yPoints, 3);

		ppt[0] = new Point(iV1Bucket, iV2Bucket + iHeight);
		xPoints[0] = ppt[0].x;
		yPoints[0] = ppt[0].y;
		ppt[1] = new Point(iV1Bucket+lLen, iV2Bucket + iHeightBottom);
		xPoints[1] = ppt[1].x;
		yPoints[1] = ppt[1].y;
		ppt[2] = new Point(iV1Bucket+lLen, iV2Bucket + iHeight);
		xPoints[2] = ppt[2].x;
		yPoints[2] = ppt[2].y;

		g.drawPolygon(xPoints,yPoints, 3);
		g.fillPolygon(xPoints,yPoints, 3);

		// Outline of the funnel
		g.setColor(Color.black);			
		ssWedgeBorder.applyForeground(g);			
		//--over--
		g.drawLine(iV1Bucket, iV2Bucket - iHeight, iV1Bucket+lLen, iV2Bucket - iHeightBottom);

		//--under--
		g.drawLine(iV1Bucket, iV2Bucket + iHeight-1, iV1Bucket+lLen, iV2Bucket + iHeightBottom-1);
		
		// Paint partial ellipses between the sections
		int iMesh = CheckPrintX(2);
		// A second left-to-right pass draws the right half of each section's ellipse (starting at
		// -90 degrees and sweeping 180) at that section's right end.
		iTotal = 0;
		iX = iV1Bucket;
		for (iPointIdx = 0; iPointIdx < nDataPoints; iPointIdx++)		// Loop
		{
			iTotal += iDepth;
			iX += iSep-iTotal;
			int iHeightArc = iHeight - (int)((iHeight - iHeightBottom) * ((float)(iX - iV1Bucket) / lLen));

			iWidthEllipse = iWidth - ((CheckPrintX( iPointIdx+2)));
			// Every section but the last gets iMesh + 2 arcs shifted by iArc - iMesh/2 - 1 pixels,
			// black at both edges and dark grey inside; at screen scale that is offsets -2 to 1, a
			// seam four pixels thick. The last section gets a single black arc.
			for (int iArc = 0; iArc < iMesh+2; iArc++)
			{
				int iOffset;
				if (iPointIdx == nDataPoints-1) {
					g.setColor(Color.black);	// Last slice is Black
					ssWedgeBorder.applyForeground(g);
					iOffset=0;
				} else {
					iOffset = iArc-(iMesh/2)-1;
					if (iArc != 0 && iArc != iMesh+1) {
						g.setColor(Color.darkGray);
					} else {
						g.setColor(Color.black);
					}
					ssWedgeBorder.applyForeground(g);
				} 	

				g.drawArc(iX+iOffset-iWidthEllipse, iV2Bucket-iHeightArc,
					 (iX+iOffset+iWidthEllipse)-(iX+iOffset-iWidthEllipse),(iV2Bucket+iHeightArc) - (iV2Bucket-iHeightArc),
				 -90,
				180);

				// The last slice gets a single arc
				if (iPointIdx == nDataPoints-1)
					break;
			}
  		} 

		// At screen scale, category labels get baselines 9 pixels below the lower outline, and
		// percentage labels 3 pixels below the upper one.
		int iHnt = 3;
		int iLinesIn = 12;
		iLinesIn = CheckPrintY(iLinesIn);

		String str = null;
		String strLabel = "";
		String strLabelPersent = "";
		
		double dCel = 0.0;
		String[] astrQuotasBelowArray = null;

		if(bPhases == true)
		{
		// In phases mode, SUM reads QuotasArray and every other function reads UnitQuotasArray.
		java.lang.String strQuotasBelow = m_def.GetFunction(false) == CSSChartDef.CH_FUNCTION_SUM ?
		   "QuotasArray" : "UnitQuotasArray";
		astrQuotasBelowArray = CSSInvokeMethodUtility.stringToArray(m_def.m_pData.getProperty(strQuotasBelow));
		}


		iTotal = 0;
		iX = iV1Bucket;
		
		// Labels go roughly under and over the middle of each section, using the half-height at
		// its left end.
		for (iPointIdx = 0; iPointIdx < nDataPoints; iPointIdx++)
		{	
			int iHLine = iHeight - (int)((iHeight - iHeightBottom) * ((float)(iX - iV1Bucket) / lLen));

			// Category prefix label
			rc = new CSSRect(iX+(iSep-iTotal)/2-3, iV2Bucket+iHLine-iHnt,
					   (iX+iSep+20), 
					   iV2Bucket+iHLine-iHnt+iLinesIn);
					   
			strLabel = m_def.m_arrCats[iPointIdx];
			int nPref = 3;
			// Only the first three characters of a category name are drawn under its section;
			// shorter names are used whole.
			String strPrefix = strLabel.substring(0,Math.min(nPref, strLabel.length()));
			drawStringBiDi(g, ssWedge, strPrefix, rc.left, rc.bottom);

				lPercent = ((Short)m_arrValues.elementAt( iPointIdx)).intValue();
				if (lPercent < 0)
					lPercent = lPercent + 0x10000;

			// Percentage label
			rc = new CSSRect(iX+(iSep-iTotal)/2-3, iV2Bucket-iHLine+iHnt-iLinesIn,
					   (iX+iSep), 
					   iV2Bucket-iHLine+iHnt);

				if(bPhases == true)
				{
				// Phases mode shows data / quota * 100 truncated to two decimals, e.g. 1 against 3
				// gives 33.33; a zero quota keeps the previous section's number, or 0 for the
				// first.
				double dFloor = m_def.Str2Dbl(astrQuotasBelowArray[iPointIdx]);
				if (dFloor != 0.0)
				{
				dCel = (int)(m_def.GetDataValue( iPointIdx, 0, false)*100.0/dFloor*100.0) / 100.0;
				}
				str = m_def.Dbl2FormattedStr(dCel);
				}
				else
				{
				// Otherwise the stored integer percentage is shown.
				str  =  m_def.Dbl2FormattedStr((double)lPercent);
				}
				strLabelPersent = str + "%";

				drawStringBiDi(g, ssWedge, strLabelPersent, rc.left, rc.bottom);

			iTotal += iDepth;
			iX += iSep-iTotal;
		}

		// Draw the top ellipse
		g.setColor (Color.black);	// Hardcoded constants
		ssWedgeBorder.applyForeground(g);

		// The opening at iV1Bucket is drawn last, over the section bodies, as an ellipse of
		// half-width iWidth and half-height iHeight, outlined and then filled in the base style.
		g.drawOval(iV1Bucket-iWidth, iV2Bucket-iHeight, (iV1Bucket+iWidth)-(iV1Bucket-iWidth),(iV2Bucket+iHeight) - (iV2Bucket-iHeight));

		// Fill the opening with Dark Gray
		g.setColor (Color.darkGray);
		ssWedgeBase.applyForeground(g);

		g.fillOval(iV1Bucket-iWidth, iV2Bucket-iHeight, (iV1Bucket+iWidth)-(iV1Bucket-iWidth),(iV2Bucket+iHeight) - (iV2Bucket-iHeight));
		}
		return;
	} 	// PaintFunnel

	/**
	 * Draws the category names down the left and the three colour legend entries along the bottom,
	 * then etched lines separating both from the plot, and reports their size in pls. Returns
	 * early, leaving pls at 0, when there are no bar colours, fewer than three, or no categories.
	 */
	public void PaintLegends (java.awt.Graphics g, LegendSize pls)
	{
		java.lang.String strBrBlack = new java.lang.String();
		int iX = 0;
		int lLen = 0;
		String pts[] = null;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		int iTabIdx = 0;
		int iWidth = 0;
		java.awt.Dimension dim = new Dimension(0,0);
		java.lang.String strMin = new java.lang.String();
		int iRow = 0;
		int iRowsTotal=0;

       java.lang.String strbarcolors =	m_def.HaveProperty("BarColorsArray");
		
		if ((strbarcolors == null) || (strbarcolors.length() == 0)){
			return;
		}
		String barColorsArray[] = CSSInvokeMethodUtility.stringToArray(strbarcolors);
			
		if (barColorsArray.length < 3){
			return;
		}
			
		if ((m_def.m_arrCats == null) || (m_def.m_arrCats.length == 0)) { 
			return;
		} 


		// Default sizes; the left column then widens to fit the longest category name plus 5
		// pixels.
		pls.iLegend1Width   = CheckPrintX(100);		// default legend width
		pls.iLegend2Height  = CheckPrintY(20);

		iWidth = 0;		

		for (iTabIdx = 0; iTabIdx < m_def.m_arrCats.length; iTabIdx++) {
						
		dim.height = g.getFontMetrics().getHeight();
		dim.width = g.getFontMetrics().stringWidth(m_def.m_arrCats[iTabIdx]);  
		
		if( dim.width > iWidth )
			iWidth = dim.width;
		}

		// For example, a longest name 130 pixels wide gives a 135-pixel column.
		iWidth += 	CheckPrintX(5);


		if (iWidth > pls.iLegend1Width)
		{
			pls.iLegend1Width = iWidth;
		}

		// Do the legend on the left.
		g.setColor(Color.black);
		// m_rectChart is still the full area here; PaintChart shrinks it only after this returns.
		int iY = m_rectChart.top + CheckPrintY(8);
		int round=0;
		if(m_def.m_arrCats.length > 0){
	    // Names are spaced evenly over the height, n+1 slots for n names, each drawn with its
	    // baseline at the bottom of its slot, so the first sits at top + 8 + height/(n+1).
	    round = m_rectChart.height() / (m_def.m_arrCats.length+1);
		}
		

		for (iTabIdx = 0; iTabIdx < m_def.m_arrCats.length; iTabIdx++)		// Loop again
		{
			CSSRect rcSeriesName = new CSSRect(m_rectChart.left + CheckPrintX(4),
 									 			   iY, 
												   m_rectChart.left + pls.iLegend1Width, 
									 			   iY + round);
			drawStringBiDi(g, ssLegend, m_def.m_arrCats[iTabIdx], rcSeriesName.left, rcSeriesName.bottom);

			iY  += round;
		}

		// Bottom color legend
		CSSRect rcLegend2 = new CSSRect(m_rectChart.left + pls.iLegend1Width+CheckPrintX(2), 
										m_rectChart.bottom - pls.iLegend2Height + CheckPrintY(1),
							 			m_rectChart.right - CheckPrintX(1), 
										m_rectChart.bottom - CheckPrintY(1));

		// One third of the strip goes to each of the three entries.
		int iWd = (rcLegend2.width()) / (3);
		// The swatch side is three quarters of the strip height and iTt centres it: a strip of 18
		// pixels gives a 13-pixel swatch starting 2 pixels down.
		int iHt = (rcLegend2.height()*3) / 4; // Less white-space
		int iTt = rcLegend2.top + (rcLegend2.height() - iHt)/2;

		// Text baselines use rcLegend2.bottom, so shifting it down 2 moves the text while the
		// swatch stays at iTt; the 10-pixel shift right moves both.
		rcLegend2.top += CheckPrintY(2);
		rcLegend2.bottom += CheckPrintY(2);
		rcLegend2.left = rcLegend2.left + CheckPrintX(10);

		g.setColor(Color.black);
		ssLegend.applyForeground(g);			
						
		// The entry order 0, 1, 2 matches both the BarColorsArray and LegendTextArray indices.
		DrawColorLegend(g, Color.green, ssLegendAbovePar, rcLegend2, 0, iHt,iTt,iWd);

		DrawColorLegend(g, Color.yellow, ssLegendEvenPar, rcLegend2, 1, iHt,iTt,iWd);

		DrawColorLegend(g, Color.red, ssLegendBelowPar, rcLegend2, 2, iHt,iTt,iWd);

		// Draw the border
		g.setColor(Color.darkGray);	// Hardcoded constants
		ssBorder.applyForeground(g);
		// A dark line with a light one beside it forms an etched divider; the same pair is drawn
		// above the bottom strip.
		g.drawLine(m_rectChart.left + pls.iLegend1Width, m_rectChart.top + 1,	// Second line (going down)
							 	   m_rectChart.left + pls.iLegend1Width, m_rectChart.bottom - 1);

		g.setColor(Color.white);	// Hardcoded constants
		ssBorder.applyBackground(g);
		g.drawLine(m_rectChart.left + pls.iLegend1Width + 1, m_rectChart.top + 1,	// Second line (going down)
							 	   m_rectChart.left + pls.iLegend1Width + 1, m_rectChart.bottom - 1);

		// Draw the thin line above the bottom color legend
		g.setColor(Color.darkGray);	// Hardcoded constants
		ssBorder.applyForeground(g);
		g.drawLine(m_rectChart.left + pls.iLegend1Width + 2, m_rectChart.bottom - pls.iLegend2Height - 1,
							 m_rectChart.right - 1, m_rectChart.bottom - pls.iLegend2Height - 1);
		
		g.setColor(Color.white);	// Hardcoded constants
		ssBorder.applyBackground(g);
		g.drawLine(m_rectChart.left + pls.iLegend1Width + 2, m_rectChart.bottom - pls.iLegend2Height,
							 m_rectChart.right - 1, m_rectChart.bottom - pls.iLegend2Height);

		return;
	}

	/**
	 * Draws the top title centred, the X axis title centred near the bottom, and a left title
	 * stacked one word per line from the vertical middle of rcChart.
	 */
	public void PaintTitles(java.awt.Graphics g, CSSRect rcChart)
	{
		java.lang.String strFont = new java.lang.String();
		String strBottomTitle = new String();
		int iTemp = 0;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		CSSRect rc = null;
		String strFmt = null;
		java.lang.String strTitle = null, strBottof = null, strMethTitle=null, strTopTitle=null;
		java.awt.Dimension dim = new Dimension(0,0);
		java.lang.String strLeftOfBottofLegend = new java.lang.String();
		int iBr = 0;
		int iLen = 0;
		int iTi = 0;
		int iIndex = -1;	// function
		// Title width is 400 and the vertical offset unit 10, both scaled for printing.
		int iWd = CheckPrintX(400);		// title width

		int iHi = CheckPrintY(10);
		
		java.lang.String asPickFuncArray[]=null;
		int iFunction=0;
		
		java.lang.String strSpBl = " ";

		strFont = m_def.HaveProperty("Font");
		if ((strFont == null) || (strFont.length() == 0))
		{
			strFont = new String("Verdana");
		}

		Font f = new Font(strFont,Font.BOLD,12); 
        Font legendFont = new Font(strFont,Font.PLAIN,10);
        Font f2 = new Font(strFont,Font.PLAIN,10);
		String strSR = null;
		int iCurrentMethodIdx = 0;

		// Top title
		g.setColor(Color.black);
		g.setFont(f);
		ssTitleTop.applyForeground(g);
		
		java.lang.String strPhases = m_def.HaveProperty("Phases?");
		strMethTitle =  m_def.m_pData.getProperty("CurrentMethod");
		 // The top title is the data's CurrentMethod unless multiple methods are shown, the
		 // Phases? property is true, or CurrentMethod is empty; in those cases the definition's
		 // Title is used.
		 if (m_bMultiMethods || 
		  (strPhases != null) && (strPhases.length() != 0) &&
		  m_def.IsStrTrue(strPhases) ||
		     ((strMethTitle == null) || 
		      (strMethTitle.length() == 0))) {		    	 
			 strMethTitle = m_def.m_defn.getProperty("Title"); 	   
		 }
		dim.height = g.getFontMetrics().getHeight();
		dim.width = g.getFontMetrics().stringWidth(strMethTitle);

		int y =2;
		// The rectangle's bottom is twice the font height, so the top title's baseline is at y =
		// 2*height from the component top, e.g. 30 with a 15-pixel line; x centres the text on
		// rcChart.
		CSSRect pr =  new CSSRect((rcChart.left+rcChart.width()/2-dim.width/2) , rcChart.top + iHi, iWd,y*dim.height);
		drawStringBiDi(g, ssTitleTop, strMethTitle, pr.left, pr.bottom);

		if (m_bMultiMethods == true) {
			Font fontDate = new Font(strFont,Font.PLAIN,12); 
			CSSRect rectClipped = new CSSRect((rcChart.left+50),rcChart.top+rcChart.height()/3, rcChart.right-50, rcChart.bottom);
			setFont(fontDate);
			drawStringBiDi(g, ssTitleTop, "Message", rectClipped.left, rectClipped.bottom);
		}
		// Bottom title
		g.setColor(new Color(0,0,112));

		g.setFont(legendFont);

		ssTitleBottom.applyForeground(g);
		// X axis title; a missing one becomes a single space so measuring and drawing still work.
		strBottof = m_def.m_defn.getChild(CSSChartDef.CHIDX_AXIS_X).getProperty("Title"); 
		//Validate
		if (strBottof == null) {
			
			strBottof = " ";
		}

		dim.height = g.getFontMetrics().getHeight();
		dim.width = g.getFontMetrics().stringWidth(strBottof);

		// The baseline is 25 pixels above rcChart's bottom plus one line height, e.g. bottom - 10
		// for a 15-pixel line.
		pr=new CSSRect((rcChart.left+rcChart.width()/2-dim.width/2), rcChart.bottom-(iHi*5/2), ((rcChart.left+rcChart.width()/2-dim.width/2))+iWd, ((rcChart.bottom-(iHi*5/2)))+dim.height);
		
		drawStringBiDi(g, ssTitleBottom, strBottof, pr.left, pr.bottom);
		
		iFunction = m_def.GetFunction(false);

		strLeftOfBottofLegend = m_def.HaveProperty("PickFunctionsXArray");
		if ((strLeftOfBottofLegend != null) && (strLeftOfBottofLegend.length() != 0)){
				asPickFuncArray	= CSSInvokeMethodUtility.stringToArray(strLeftOfBottofLegend);
		}

		// The left title prefers the pick-function name for the current function, then the Y axis
		// title, then a single space.
		if (asPickFuncArray != null && asPickFuncArray.length > CSSChartDef.GET_XLATE (iFunction)) {
			strLeftOfBottofLegend = asPickFuncArray[CSSChartDef.GET_XLATE (iFunction)];			
		} else {			
			strLeftOfBottofLegend =
				m_def.m_defn.getChild(CSSChartDef.CHIDX_AXIS_Y).getProperty("Title");
		}

		if (strLeftOfBottofLegend == null) {
			strLeftOfBottofLegend = " ";
		}

		g.setFont(f2);
		
		ssTitleLeft.applyForeground(g);
		dim.height = g.getFontMetrics().getHeight();
		dim.width = g.getFontMetrics().stringWidth(strLeftOfBottofLegend);

		int rcLeft, rcTop, rcRight, rcBottom;
		rcLeft = rcChart.left + iHi;
		rcTop = rcChart.top + rcChart.height()/2;
		rcRight = rcChart.left + iHi + iWd ; 
		rcBottom = rcChart.top + rcChart.height()/2;
		// Top and bottom are both at the vertical middle; only pr.left and pr.bottom are used for
		// drawing.
		pr=new CSSRect((rcLeft), (rcTop), (rcRight), (rcBottom));

		// draw one word per line
		int ix1 = 0;
		int ix2 = 0;
		// Each word is drawn with its trailing space and the baseline moves down one line: "Total
		// Revenue Amount" gives "Total " at the middle, "Revenue " one line below and "Amount"
		// below that. The loop ends once the last word sets ix2 to the length.
		while(ix2<strLeftOfBottofLegend.length()) {
			ix2 = strLeftOfBottofLegend.indexOf(' ',ix1);
			if(ix2==-1) {
				String strWord = strLeftOfBottofLegend.substring(ix1);

				drawStringBiDi(g, ssTitleLeft, strWord, pr.left, pr.bottom);

				ix2 = strLeftOfBottofLegend.length();
			} else {
				String strWord = strLeftOfBottofLegend.substring(ix1,ix2+1);

				drawStringBiDi(g, ssTitleLeft, strWord, pr.left, pr.bottom);

				pr.bottom += dim.height;
				ix1 = ix2+1;
			}
		}
	
	} // PaintTitles()

	/**
	 * Rebuilds m_arrValues with one percentage per category, data value * 100 / quota, truncated
	 * to a short. The SUM function uses QuotasArray, every other function UnitQuotasArray. Returns
	 * false, leaving m_arrValues unchanged, when there are no categories, no quota string, or the
	 * quota count differs from the category count.
	 */
	public boolean UpdateValues() 
	{
		java.lang.String strQuota = null;
		double dbData1, dbData2, dbData3;
		CSSInvokeMethodUtility cssInvokeUtil = new CSSInvokeMethodUtility();
		String strDefn = new String();
		String quota = new String();
		String quotaArray[] = null;

		if ((m_def.m_arrCats == null) || (m_def.m_arrCats.length == 0))
			return false;

		int iFunction = m_def.GetFunction(false);
		if (iFunction == CSSChartDef.CH_FUNCTION_SUM) {
			strQuota = "QuotasArray";
		}
		else {
			strQuota = "UnitQuotasArray";
		}	
		quota = m_def.m_pData.getProperty(strQuota);
			

		if ((quota == null) || (quota.length() == 0))
			return false;

		quotaArray = CSSInvokeMethodUtility.stringToArray(quota);

		if (quotaArray.length != m_def.m_arrCats.length)
			return false;

		// Cleared only after every check has passed, so a failed call keeps the previous values.
		m_arrValues.removeAllElements();

		for (int i = 0; i < m_def.m_arrCats.length; i++)
		{
			Double temp = new Double(0.);
			m_arrValues.addElement(new Short((short)0));
			
			dbData1 = m_def.Str2Dbl(quotaArray[i]);

			if (dbData1 == 0.)						// a zero quota keeps the value 0
				continue;
			else
			{
			// For example, data 45 against quota 60 gives 4500 / 60 = 75.
			dbData2 = m_def.GetDataValue(i,0,false)* 100.0;
			temp = new Double(dbData2 / dbData1);
			// shortValue keeps 16 bits of the integer part, so 40000 is stored as -25536 and
			// readers add 0x10000 to get it back; percentages from 0 to 65535 survive this round
			// trip.
			m_arrValues.setElementAt(new Short(temp.shortValue()), i);	 
			}
		}

		return true;
	}  // UpdateValues


	/**
	 * Parses "R G B" with single spaces between three integers after trimming, e.g. "0 128 0"
	 * gives Color(0,128,0). A string with fewer than two spaces, or with a non-number, throws, and
	 * Color rejects components outside 0 to 255.
	 */
	public java.awt.Color Str2Clr (java.lang.String strSrc)
	{
		int iR = 0, iGn = 0, iB = 0,j=0,k=0;
		j = 0;
		k = 0;
		java.lang.String strColor	= strSrc;

		char cDelim = ' ';
		strSrc = strSrc.trim();
		k = strSrc.indexOf(cDelim,j);
		iR = new Integer(strSrc.substring(j,k));
		j = k+1;
		k = strSrc.indexOf(cDelim,j);
		iGn = new Integer(strSrc.substring(j,k));
		j = k+1;
		k = strSrc.length();
		iB = new Integer(strSrc.substring(j,k));
		return new java.awt.Color(iR,iGn,iB);		
	}

    /**
     * Process key down message.
     */
    private boolean keyDown(java.awt.event.KeyEvent e)
    {
        int nKeyCode = e.getKeyCode();
        boolean bShift = e.isShiftDown();
        boolean bCtrl = e.isControlDown();

        switch (nKeyCode)
        {
            // Shift+P prints; a P without Shift is still reported as handled, and keyReleased
            // ignores the result.
            case java.awt.event.KeyEvent.VK_P:
                if (bShift)
                {
                    print();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public void keyPressed(java.awt.event.KeyEvent evt)
    {
    }
    public void keyReleased(java.awt.event.KeyEvent evt)
    {
        // Printing is triggered on key release.
        keyDown(evt);
        
    }
    public void keyTyped(java.awt.event.KeyEvent evt)
    {
    }
    public void mouseEntered(java.awt.event.MouseEvent evt)
    {
    }
    public void mousePressed(java.awt.event.MouseEvent evt)
    {
        // keyboard focus
        requestFocus();
    }
    public void mouseExited(java.awt.event.MouseEvent evt)
    {
    }
    public void mouseClicked(java.awt.event.MouseEvent evt)
    {
    }
    public void mouseReleased(java.awt.event.MouseEvent evt)
    {
    }
    /**
     * Shows a balloon for the section under the mouse, drawn directly on getGraphics() over the
     * painted chart rather than in paint, so any repaint removes it.
     */
    public void mouseMoved(java.awt.event.MouseEvent evt)
    {
		String strBalloonText = null;
		CSSRect rectBalloon = new CSSRect();
		CSSRect rectClient = new CSSRect();
		java.awt.Point pt = new Point();
		java.awt.Dimension dim = new Dimension();
		Point ptOffset = new Point(6,12);		// distance of the balloon from the mouse
		Point ptBorder = new Point(6,6);		// text inset and corner size
		java.awt.Graphics gr = null;
		int iLen = 0;
		int iHt = 0;
		int iWd = 0;

        gr=getGraphics();
		// Before the funnel has been painted there is nothing to hit.
		if (m_arrRects.isEmpty())
			return; 
   
		int iCurrent = HitTest(evt.getPoint());

        if (iCurrent < 0)
		{
			// If the mouse was moved away from an already-visited rectangle, remove the balloon
			if (iCurrent != m_iPrevHit)
			{

				// Leaving all sections repaints once to erase the balloon; further moves outside
				// do nothing.
				m_iPrevHit = iCurrent;
				update(gr);
                return;
			}
			else
			{
				return;
			}
		}

		else if (iCurrent == m_iPrevHit)		// Same section as before => do nothing
		{
			return;
		}
		else{
        // The new section is recorded before its text is fetched.
        m_iPrevHit =  iCurrent;
		strBalloonText = GetBalloonText(iCurrent);

		if ((strBalloonText == null) || (strBalloonText.length() == 0))
			{
				return;
			}
		// Repainting first removes any previous balloon.
		update(gr);
		String tempFont = m_def.HaveProperty("Font");
		if ((tempFont == null) || (tempFont.length() == 0))
		{
			tempFont = new String("Verdana");
		}
		Font f = new Font(tempFont,Font.PLAIN,10);
        gr.setFont(f);			
		ssBalloon.applyForeground(gr);

		// Get the dimensions of the balloon
		dim.height = gr.getFontMetrics().getHeight();
		dim.width = gr.getFontMetrics().stringWidth(strBalloonText);

		// Padding makes the balloon 12 pixels taller and 10 wider than the text.
		dim.height += 12;
		dim.width += 10;

		gr.setColor(Color.black);
		ssBalloonBorder.applyForeground(gr);

		
	      pt.x = m_rectChart.left + m_rectChart.width()/2;
	      pt.y = m_rectChart.top + m_rectChart.height()/2;
	      Point p = evt.getPoint();
   
		int x0, x1, x2, y0, y1, y2;
		iLen = 0;
		// Horizontal limits for the balloon, 1/8 and 3/4 of the way across the chart area.
		x0 = m_rectChart.left + m_rectChart.width()/8;
		x1 = m_rectChart.left + m_rectChart.width()*3/4;
		iLen = x1-x0; 
		iWd = dim.width;
		iHt = dim.height;
		x2 = 0;
		y2 = 0;

		//Determine Balloon Rectangle

		if (p.x < pt.x) {
			// Mouse on left.
			if ((p.x > x0) && (p.x + ptOffset.x + iWd < x1) ) {
				x2 = p.x + ptOffset.x;
			} else {
				x2 = x0 + ptOffset.x;
			}
		} else {
			// Mouse on right.
			if ( (p.x < x1 - ptOffset.x - iWd) && (p.x - ptOffset.x - iWd > x0))  {
				// For example, with x0 50, x1 350, a 100-pixel balloon and the mouse at 300, 300
				// is not below 244, so the balloon is placed at 244, ending 6 pixels before x1.
				x2 = p.x - ptOffset.x - iWd;
			} else {
				x2 = x1 - ptOffset.x - iWd;
			}

		}

		// The balloon goes below the cursor in the upper half and above it in the lower half.
		if (p.y < pt.y) {
			// Mouse high.
			y2 = p.y + ptOffset.y;
		} else {
			// Mouse low.
			y2 = p.y - ptOffset.y - iHt;
		}

		
	    rectBalloon.left = x2;
	    rectBalloon.top = y2;

		CSSRect rectActual = new CSSRect(x2, y2, x2 + iWd, y2 + iHt);
		
		int nAdjustRight = 0;
		
		// Keep the balloon inside the component bounds
		Rectangle scrRect = getBounds();
		
		// Shifts the balloon left or right by the overshoot plus one so it stays within
		// getBounds().
		if (rectActual.right >= (scrRect.x + scrRect.width)) {
			nAdjustRight = rectActual.right - (scrRect.x + scrRect.width);
			rectActual.left -= (nAdjustRight+1);
			rectActual.right -= (nAdjustRight+1);
		}

		if (scrRect.x > rectActual.left) {
			nAdjustRight = scrRect.x - rectActual.left;
			rectActual.left += (nAdjustRight+1);
			rectActual.right += (nAdjustRight+1); 
		}
   
		// Text inset: the left edge is 6 pixels in and the baseline 12 pixels above the balloon's
		// bottom.
		CSSRect rInner = new CSSRect(rectActual.left+ptBorder.x, rectActual.top+ptBorder.y,
			rectActual.right-ptBorder.x-ptBorder.x,rectActual.bottom-ptBorder.y-ptBorder.y);		

		
		// The outline is drawn once offset by a pixel as a shadow, then at its real place, and
		// then filled, so the shadow shows only at the right and bottom.
		rectActual.left++;
		rectActual.top++;
		rectActual.right++;
		rectActual.bottom++;

		gr.drawRoundRect(rectActual.left, rectActual.top, rectActual.width(),rectActual.height(),ptBorder.x+ptBorder.x, ptBorder.y+ptBorder.y);

		rectActual.left--;
		rectActual.top--;
		rectActual.right--;
		rectActual.bottom--;

		gr.drawRoundRect(rectActual.left, rectActual.top, rectActual.width(),rectActual.height(),ptBorder.x+ptBorder.x, ptBorder.y+ptBorder.y);			
		
 		// The current colour is saved around the white fill; drawStringBiDi then applies the
 		// balloon style for the text.
 		Color clr=gr.getColor();
		gr.setColor(Color.white);
		ssBalloon.applyBackground(gr);

			gr.fillRoundRect(rectActual.left, rectActual.top,
			rectActual.width(),
			rectActual.height(),  
			ptBorder.x+ptBorder.x, ptBorder.y+ptBorder.y);

        gr.setColor(clr);
   
		drawStringBiDi(gr, ssBalloon, strBalloonText, rInner.left, rInner.bottom);					
 	    
    }
    }
    public void mouseDragged(java.awt.event.MouseEvent evt)
    {
    }
    public void componentHidden(java.awt.event.ComponentEvent evt)
    {
    }
    public void componentMoved(java.awt.event.ComponentEvent evt)
    {
    }
    public void componentResized(java.awt.event.ComponentEvent evt)
    {
		// Takes the component's bounds as the chart area, with right and bottom at x + width and y
		// + height; m_rectTest is not updated here.
		java.awt.Rectangle dim = getBounds();
		m_rectChart.setRect(dim.x,dim.y,dim.x+dim.width,dim.y+dim.height);

    }
    public void componentShown(java.awt.event.ComponentEvent evt)
    {
    }

    public void setDefn(CSSPropertySetEx defn){

	String strDefn = new String();
	int i = -1;

        // The first child of defn becomes the chart definition, which holds Title, BarColorsArray,
        // Font and the axis children read while painting.
        m_def.m_defn = defn.getChild(0);
		strDefn = m_def.m_defn.getProperty("PlotColor");
		strDefn = m_def.m_defn.getProperty("LegendTextArray");
		strDefn = m_def.m_defn.getProperty("LegendTextArray");
		strDefn = m_def.m_defn.getProperty("Title");
		strDefn = m_def.m_defn.getProperty("ActiveFieldsArray");
		strDefn = m_def.m_defn.getProperty("PickFunctionsXArray");
		strDefn = m_def.m_defn.getProperty("DataPointField");
		strDefn = m_def.m_defn.getProperty("CategoryField");
	    strDefn = m_def.m_defn.getProperty("Function");
		strDefn = m_def.m_defn.getProperty("BarColorsArray");
		strDefn = m_def.m_defn.getProperty("Font");
		strDefn = m_def.m_defn.getProperty("SeriesField");
    }

    public void setData(CSSPropertySetEx data){

	String strData = new String();
	int i = -1;

		// The first child of data becomes m_def.m_pData; m_arrValues is rebuilt only when Compute
		// next runs, and PaintFunnel draws nothing until its size matches the categories.
		m_def.m_pData = data.getChild(0);
		strData = m_def.m_pData.getProperty("UnitQuotasArray");
		strData = m_def.m_pData.getProperty("wDataTypeDataPoint");
		strData = m_def.m_pData.getProperty("CurrentMethod");
		strData = m_def.m_pData.getProperty("SeriesArray");
		strData = m_def.m_pData.getProperty("wDataTypeDataPoint2");
		strData = m_def.m_pData.getProperty("QuotasArray");
		strData = m_def.m_pData.getProperty("CategoriesArray");
		strData = m_def.m_pData.getProperty("wDataTypeCategory");
		strData = m_def.m_pData.getProperty("wDataTypeSeries");
}

 /**
  * Fills m_def.m_defn from a fixed text file. Text before a '|' becomes the name and text before
  * the next '|' the value; each completed pair sets the current set's type and value if it is the
  * first pair since the set began, and a property otherwise. '{' starts a child set, '}' attaches
  * it to its parent, and '^' ends reading. E.g. "Chart|Main|Title|Sales|{Axis|X|}^" gives type
  * Chart, value Main, Title=Sales and one child of type Axis with value X. A missing file or read
  * error returns quietly.
  */
 private void ReadChartDefinition() {

		//Data input stored in a property set
		java.lang.String strTextA = new java.lang.String();
		java.lang.String strTextB = new java.lang.String();
		int iInput =0;		// Whether you get the field name or the value
		int iTypeOfProperty=1;	// 1: the next pair is the type and value of the current property set
		int iProg = 0;		// Number of '|' read for the current pair
		// Parents of the currently open '{' sets, with room for 20 levels of nesting.
		CSSPropertySetEx[] apsCur = new CSSPropertySetEx[20];	// psetStack
		int iStack = 0;
		char c;
		FileReader fd = null;
		
		try {
			java.io.File file = new java.io.File("m:\\RenderFC\\chartdefn2.txt");
			fd = new FileReader(file);
			CSSPropertySetEx psetCur = m_def.m_defn;

		    // Every character other than the four markers, line breaks included, is appended to
		    // the current name or value.
		    while((c = (char) fd.read()) != '^')
		    	{
	            if ('|' == c) {
	            
				iInput = (iInput == 0) ? 1 : 0;
				iProg++;
				if (iProg == 2){
				
				// Done with both field name and value
				if (iTypeOfProperty != 0){			
				psetCur.setType(strTextA);
				psetCur.setValue(strTextB);
				strTextA="";
				strTextB="";
				iTypeOfProperty =0;
				iProg = 0;
				}
				else {
				psetCur.setProperty (strTextA, strTextB);
			
				strTextA = ""; 
				strTextB= ""; 
				iProg = 0;
				}
				}
	          		}
	          	else if ('{' == c) {
		           apsCur[iStack++] = psetCur;
		           psetCur = new CSSPropertySetEx();
		           iTypeOfProperty = 1;
            }		
	           else if ('}' == c) {
		           iStack--;
		           apsCur[iStack].addChild(psetCur);
		           psetCur = apsCur[iStack];
        }  	
				 else if (iInput != 0)  strTextB = strTextB + c ;
		         else  strTextA = strTextA + c ;		 
				 }// while		             
            }catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        finally {
            // The reader is closed on every path, including after an error.
            if (fd != null)
            	safeClose(fd);
        }
                
	}
 
 /**
  * Parses the same format as ReadChartDefinition, reading a second fixed file into m_def.m_pData.
  */
 private void ReadChartData() {
      
//Data input stored in a property set
		java.lang.String strTextA = new java.lang.String();
		java.lang.String strTextB = new java.lang.String();
		int iInput =0;		// Whether you get the field name or the value
		int iTypeOfProperty=1;	// 1: the next pair is the type and value of the current property set
		int iProg = 0;		// Number of '|' read for the current pair
		CSSPropertySetEx[] apsCur = new CSSPropertySetEx[20];	// psetStack
		int iStack = 0;
		char cc;
		FileReader fb=null ;

		try {
			   java.io.File f = new java.io.File("m:\\RenderFC\\chartdata2.txt");
			   fb = new FileReader(f);
			   CSSPropertySetEx psetCur = m_def.m_pData;

			    while((cc = (char) fb.read()) != '^')
		    	{
	            if ('|' == cc) {
	            
				iInput = (iInput == 0) ? 1 : 0;
				iProg++;
				if (iProg == 2){
				
				// Done with both field name and value
				if (iTypeOfProperty != 0){			
				psetCur.setType(strTextA);
				psetCur.setValue(strTextB);
				strTextA="";
				strTextB="";
				iTypeOfProperty =0;
				iProg = 0;
				}
				else {
				psetCur.setProperty (strTextA, strTextB);
			
				strTextA = ""; 
				strTextB= ""; 
				iProg = 0;
				}
				}
	          		}
	          	else if ('{' == cc) {
		           apsCur[iStack++] = psetCur;
		           psetCur = new CSSPropertySetEx();
		           iTypeOfProperty = 1;
            }		
	           else if ('}' == cc) {
		           iStack--;
		           apsCur[iStack].addChild(psetCur);
		           psetCur = apsCur[iStack];
        }  	
				 else if (iInput != 0)  strTextB = strTextB + cc ;
		         else  strTextA = strTextA + cc ;		 
				 }// while		             
            }catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        finally {
            if ( fb!= null)
            	safeClose(fb);
        }
        
       
    } 



  /* request to display resource string */
    public String GetChartLocalString(java.lang.String param)
    {
		// Asks the page's JavaScript application object for the localized string with this key by
		// calling its GetLocalString function; a null answer becomes an empty string, while errors
		// from the call itself propagate.
		JSObject js = m_pBase.getJSApplicationObject();
		
		String[] strParam = new String[1];	
		strParam[0] = param;
		
		String localString = (String) js.call("GetLocalString", strParam);
		
		if (null == localString) {
			localString = "";
		}

    	return localString;
    	
    }

    /**
     * Closes the specified reader, logging any I/O error.
     *
     * @param stream The reader to be closed.
     */
    public static void safeClose(java.io.FileReader stream)
    {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioe) {
            	// The IOException is logged and not rethrown, so a close failure inside a finally
            	// block does not replace an exception already being thrown.
            	CSSUtil.LogMsg("CSSFrameFunnelChart: " + ioe);
            }
        }
    }


}
