/*
 * Holds one shape's drawing style and draws flowchart shapes, connectors, arrowheads and labels
 * with AWT Graphics. applyPropSet fills the fields from a CSSPropertySetEx on top of the defaults
 * set by reset. The drawing methods then read them. drawShape scales and offsets a CSSFCShape and
 * can mirror it horizontally. It measures the label with getTextExtent and places it with a
 * getTextRect overload, draws the outline for the shape type, with drawArrow for connector ends,
 * and then lays out the label with one of the writeString overloads. The polyline and polygon
 * helpers turn Point arrays into the parallel int arrays that Graphics needs.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.util.StringTokenizer;

public class CSSFCShapeProps {
    /**
     * Arrow type codes for the first and last point of a connector; a value equal to
     * CSSFCConsts.FC_ARROW_NONE suppresses that arrowhead.
     */
    int			m_arrowBegin;
    int			m_arrowEnd;
    /**
     * Passed to CSSFCShape.getArrow along with the drawing scale when the arrowhead is sized.
     */
    int			m_arrowSize;
    int			m_fillPattern;
    /**
     * m_fillBgColor fills shape interiors and, for connector labels, the box behind each text
     * line.
     */
    Color		m_fillFgColor;
    Color		m_fillBgColor;
    int			m_fontSize;
    int			m_fontStyle;
    Color		m_fontColor;
    String  	        m_fontName;
    int			m_linePattern;
    int			m_lineWidth;
    Color		m_lineColor;
    /**
     * FC_ALIGN_LEFT draws each label line at textRect.left plus FC_LEFT_TEXT_GAP; any other value
     * centres the line in the text box.
     */
    int			m_textAlign;
        
    public static final String	VERSION = "Version";	
    /**
     * Keys looked up by applyPropSet: numeric values go through CSSUtilities.atoi, colour values
     * through CSSUtilities.fromCOLORDEF, and FontName is stored as given.
     */
    public static final String	ARROW_BEGIN = "ArrowBegin"; 
    public static final String	ARROW_END = "ArrowEnd";  
    public static final String	ARROW_SIZE = "ArrowSize";
    public static final String	FILL_PATT = "FillPattern";
    public static final String	FILL_FGCOLOR = "FillFgClr";
    public static final String	FILL_BGCOLOR = "FillBgClr";
    public static final String	FONT_SIZE = "FontSize";
    public static final String	FONT_STYLE = "FontStyle";
    public static final String	FONT_COLOR = "FontColor";
    public static final String	FONT_NAME = "FontName";
    public static final String	LINE_PATT = "LinePattern";
    public static final String	LINE_WIDTH = "LineWidth";
    public static final String	LINE_COLOR = "LineColor";
    public static final String	TEXT_ALIGN = "TextAlign";
    /**
     * Percent of the way along a connector segment at which its label is centred; 50 is the
     * midpoint.
     */
    public static final int DEF_TEXT_PERCENT = 50;
 
    public CSSFCShapeProps() {
	reset();
    }

    /**
     * Calls reset first, so a key missing from pset gives the default rather than the value from
     * an earlier call. m_fontStyle, m_fontName and m_linePattern are not set by reset, so for
     * those a missing key keeps the previous value. Returns true in every case.
     */
    public boolean applyPropSet(CSSPropertySetEx pset) {
        reset();

	String prop = pset.getProperty(ARROW_BEGIN);
	if (prop != null) {
	    m_arrowBegin = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(ARROW_END);
	if (prop != null) {
	    m_arrowEnd = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(ARROW_SIZE);
	if (prop != null) {
	    m_arrowSize = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(FILL_PATT);
	if (prop != null) {
	    m_fillPattern = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(FILL_FGCOLOR);
	if (prop != null) {
	    m_fillFgColor = CSSUtilities.fromCOLORDEF(prop);
	}
	prop = pset.getProperty(FILL_BGCOLOR);
	if (prop != null) {
	    m_fillBgColor = CSSUtilities.fromCOLORDEF(prop);
	}
	prop = pset.getProperty(FONT_SIZE);
	if (prop != null) {
	    m_fontSize = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(FONT_STYLE);
	if (prop != null) {
	    m_fontStyle = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(FONT_COLOR);
	if (prop != null) {
	    m_fontColor = CSSUtilities.fromCOLORDEF(prop);
	}
	prop = pset.getProperty(FONT_NAME);
	if (prop != null) {
	    m_fontName = prop;
	}
	prop = pset.getProperty(LINE_PATT);
	if (prop != null) {
	    m_linePattern = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(LINE_WIDTH);
	if (prop != null) {
	    m_lineWidth = CSSUtilities.atoi(prop);
	}
	prop = pset.getProperty(LINE_COLOR);
	if (prop != null) {
	    m_lineColor = CSSUtilities.fromCOLORDEF(prop);
	}
	prop = pset.getProperty(TEXT_ALIGN);
	if (prop != null) {
	    m_textAlign = CSSUtilities.atoi(prop);
	}
	return true;
    }
    
    /**
     * Copies all fourteen style fields by assignment, so Color and String references are shared;
     * both types are immutable.
     */
    public void copy(CSSFCShapeProps prop) {
	m_arrowBegin = prop.m_arrowBegin;
	m_arrowEnd = prop.m_arrowEnd;
	m_arrowSize = prop.m_arrowSize;
	m_fillPattern = prop.m_fillPattern;
	m_fillFgColor = prop.m_fillFgColor;
	m_fillBgColor = prop.m_fillBgColor;
	m_fontSize = prop.m_fontSize;
	m_fontStyle = prop.m_fontStyle;
	m_fontColor = prop.m_fontColor;
	m_fontName = prop.m_fontName;
	m_linePattern = prop.m_linePattern;
	m_lineWidth = prop.m_lineWidth;
	m_lineColor = prop.m_lineColor;
	m_textAlign = prop.m_textAlign;
    }
    
    /**
     * Draws one arrowhead whose tip direction comes from the start to end segment, using the type
     * code aType, scaleFactor and m_arrowSize. Returns false without drawing when
     * CSSFCShape.getArrow reports failure. tprops only carries the colours chosen for this arrow.
     */
    public boolean drawArrow(Graphics g, Point start, Point end, 
	int aType, float scaleFactor) 
    {
	int ii;
	CSSFCShapeProps tprops = new CSSFCShapeProps();
	CSSFCShape arrowShape = new CSSFCShape();	

	arrowShape.copy(CSSFCShape.getArrow(aType));
	if (!CSSFCShape.getArrow(aType, start, end, 
		scaleFactor, m_arrowSize, arrowShape)) 
	{
	    return false;
	}
	// One extra slot holds the vertex that finishes the outline: skeleton arrows repeat their
	// second-last point, the other types repeat the first point.
	Point pp[] = new Point[arrowShape.m_nPoints+1];
	for (ii = 0; ii < arrowShape.m_nPoints; ii++) {
	    pp[ii] = new Point(arrowShape.m_points[ii].x,
		    arrowShape.m_points[ii].y);
	}
	tprops.m_lineWidth = m_lineWidth;
	tprops.m_fillBgColor = m_fillBgColor;
	tprops.m_lineColor = m_lineColor;
	if ((aType == CSSFCConsts.FC_ARROW_SHORT_SKELETON) 
	    || (aType == CSSFCConsts.FC_ARROW_MEDIUM_SKELETON)
	    || (aType == CSSFCConsts.FC_ARROW_LONG_SKELETON)) 
	{
	    // Skeleton arrows are open lines, so the repeated second-last point ends the path back on
	    // that vertex instead of closing it to the first.
	    pp[arrowShape.m_nPoints] = new Point(arrowShape.m_points[
		arrowShape.m_nPoints-2].x, arrowShape.m_points[
		arrowShape.m_nPoints-2].y);
	    g.setColor(tprops.m_lineColor);
	    drawPolyline(g, pp, arrowShape.m_nPoints+1);
	}
	else {
	    if ((aType == CSSFCConsts.FC_ARROW_4PT_CLOSED) 
		|| (aType == CSSFCConsts.FC_ARROW_SQUARE_CLOSED) 
		|| (aType == CSSFCConsts.FC_ARROW_SHORT_CLOSED) 
		|| (aType == CSSFCConsts.FC_ARROW_MEDIUM_CLOSED) 
		|| (aType == CSSFCConsts.FC_ARROW_LONG_CLOSED)) 
	    {
	        // These types are filled with whatever colour g holds on entry, so the caller's last
	        // setColor decides the interior; every other non-skeleton type is filled solid in the
	        // line colour.
	        tprops.m_fillBgColor = g.getColor();
	    }
	    else {
	        tprops.m_fillBgColor = tprops.m_lineColor;
	    }
	    // The polygon is filled first and outlined second, so the outline stays visible on top of
	    // the fill.
	    pp[arrowShape.m_nPoints] = new Point(arrowShape.m_points[0].x, arrowShape.m_points[0].y);
	    g.setColor(tprops.m_fillBgColor);
	    fillPolygon(g, pp, arrowShape.m_nPoints+1);
	    g.setColor(tprops.m_lineColor);
	    drawPolygon(g, pp, arrowShape.m_nPoints+1);
	}
	return true;
    }
    
    /**
     * Only the first nPoints entries of pp are read, so pp must hold at least that many points;
     * the same holds for drawPolygon and fillPolygon.
     */
    public void drawPolyline(Graphics g, Point pp[], int nPoints) {
	int	ii;
	int	xx[];
	int	yy[];
    
	xx = new int[nPoints];
	yy = new int[nPoints];
	for (ii = 0; ii < nPoints; ii++) {
	    xx[ii] = pp[ii].x;
	    yy[ii] = pp[ii].y;
	}
	g.drawPolyline(xx, yy, nPoints);
    }

    public void drawPolygon(Graphics g, Point pp[], int nPoints) {
	int	ii;
	int	xx[];
	int	yy[];
    
	xx = new int[nPoints];
	yy = new int[nPoints];
	for (ii = 0; ii < nPoints; ii++) {
	    xx[ii] = pp[ii].x;
	    yy[ii] = pp[ii].y;
	}
	g.drawPolygon(xx, yy, nPoints);
    }

    /**
     * Convenience form: fits the template for shType into bnds and draws it at scale 1 with no
     * offset. The label goes on the last connector segment at DEF_TEXT_PERCENT, and no bounds are
     * returned. Returns false when no template exists or the fit fails.
     */
    public boolean drawShape(Graphics g, int shType, 
	CSSRect bnds, boolean switchRowCol, int workAreaWidth, 
        String label, CSSRect textBnds) 
    {
	CSSFCShape shape = new CSSFCShape(shType);
	CSSFCShape base;
    
	if ((base = CSSFCShape.getShape(shType)) == null) {
	    return false;
	}
	if (!base.transform(bnds, shape, null)) {
	    return false;
	}
	return drawShape(g, shType, shape, 1.0f, null, 
	    switchRowCol, workAreaWidth, label, null, -1, DEF_TEXT_PERCENT, textBnds);
    }


    /**
     * Returns false when g or shape is null or the scale and offset transform fails, and true
     * otherwise. retBnds, when given, receives the label box, or a zero-size rectangle at the
     * first point when there is no label. connSegm and textPercent only matter for connectors.
     */
    public boolean drawShape(Graphics g, int shType, CSSFCShape shape, 
	float scale, Point off, boolean switchRowCol, int workAreaWidth,
        String label, CSSRect retBnds, int connSegm, int textPercent, CSSRect textBnds) 
    {
        CSSRect bnds = new CSSRect();
	CSSRect textBox = new CSSRect();
	CSSFCShape base = new CSSFCShape(shType);
	CSSFCShape tshape = new CSSFCShape(shType);
	CSSFCShape image = null;
	Point pt;
	int nWidth;
	int xOff;
	int yOff;	
	int prnOff;
	Dimension dim = new Dimension();
	int ii;
    
	if ((g != null) && (shape != null)) {
	    if (!shape.transform(scale, off, base)) {
		return false;
	    }
	    // When printing, prnOff pushes the bottom edge of the half-round WAIT and INTERACT shapes
	    // down by one pixel.
	    if (g instanceof PrintGraphics) {
		prnOff = 1;
	    }
	    else {
		prnOff = 0;
	    }
	    if (switchRowCol) {
		// With -1 the shape is mirrored within its own bounds. For example, with left 10 and right
		// 50, x = 20 becomes 40. A positive width mirrors non-connectors across the work area, so
		// x = 20 becomes 780 when the width is 800. Any other width leaves the points alone.
		if (workAreaWidth == -1) {
		    bnds = base.getBoundRect();
		    for (ii = 0; ii < base.m_nPoints; ii++) {
		        base.m_points[ii].x = bnds.left + bnds.right - base.m_points[ii].x;					
		    }
		}
		else if ((workAreaWidth > 0) 
			&& !CSSFCShape.isConnector(shType))
		{
		    for (ii = 0; ii < base.m_nPoints; ii++) {
			base.m_points[ii].x = workAreaWidth - base.m_points[ii].x;
		    }
		}
	    }
	    // Connector labels are positioned along a segment. Other shapes centre the label on their
	    // bounding rectangle.
	    if (label.length() > 0) {
		getTextExtent(g, label, scale, dim);
		if (CSSFCShape.isConnector(shType)) {
		    getTextRect(base, connSegm, textPercent, dim, textBox);
		}
		else {
		    bnds = base.getBoundRect();
		    getTextRect(bnds, dim, textBox);
		}

	    }
	    if (CSSFCShape.isConnector(shType)) {
		g.setColor(m_lineColor);
		drawPolyline(g, base.m_points, base.m_nPoints);
		// The begin arrow uses the first segment reversed, from point 1 to point 0, so its tip
		// lands on the connector's start. The end arrow uses the last segment as drawn.
		if (m_arrowBegin != CSSFCConsts.FC_ARROW_NONE) {
		    drawArrow(g, base.m_points[1],
			    base.m_points[0],
			    m_arrowBegin, scale); 
		}
		if (m_arrowEnd != CSSFCConsts.FC_ARROW_NONE) {
		    drawArrow(g, base.m_points[base.m_nPoints-2],
			    base.m_points[base.m_nPoints-1],
			    m_arrowEnd, scale); 
		}
	    }
	    else {
		xOff = 0;
		yOff = 0;
		// The box comes from the first two points: x is ordered with min and max so a mirrored
		// shape still has left below right, while y is taken as stored, so the height can be
		// negative; the page and RECTANGLE3 code below allows for that sign.
		bnds.setRect(
			Math.min(base.m_points[0].x, base.m_points[1].x),
			base.m_points[0].y,
			Math.max(base.m_points[0].x, base.m_points[1].x) + xOff,
			base.m_points[1].y + yOff);
		image = CSSFCShape.getShape(shType);
		// A shape whose template carries an image is drawn as a frame with the image stretched
		// into bnds. Its label is later written under the box.
		if ((image != null) && (image.m_Image != null)) {
		    g.setColor(m_lineColor);
		    g.drawRect(bnds.left, bnds.top, bnds.width(), bnds.height());
		    g.drawImage(image.m_Image, bnds.left, 
			bnds.top, bnds.width(), bnds.height(), null);
		}
		else if ((shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE)
		    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE2)
	    	    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE3)		
	    	    && (shType != CSSFCConsts.FC_SHAPEID_STEP_ENVELOPE)
	    	    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE4)
		    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE5)
		    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE6)
		    && (shType != CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE7)) 
		{
		    // nWidth is a quarter of the smaller side; an 80 by 40 page gives 10. The corner of
		    // that size is cut at the top left when mirrored and at the top right otherwise.
		    if (shType == CSSFCConsts.FC_SHAPEID_STEP_PAGE) {
			g.setColor(m_fillBgColor);
			bnds.right -= xOff;
			bnds.bottom -= yOff;
			nWidth = Math.min(bnds.width(), Math.abs(bnds.height()))/4;
			if (switchRowCol) {
			    Point pts[] = new Point[5];

			    pts[0] = new Point(bnds.right, bnds.top);
			    pts[1] = bnds.bottomRight();
			    pts[2] = new Point(bnds.left, bnds.bottom);
			    pts[3] = new Point(bnds.left, bnds.top + nWidth);
			    pts[4] = new Point(bnds.left + nWidth, bnds.top);
			    fillPolygon(g, pts, 5);
			    g.setColor(m_lineColor);
			    drawPolygon(g, pts, 5);
			    // Reuses the array to draw the fold: from (left, top+n) to (left+n, top+n) and up
			    // to (left+n, top).
			    pts[0] = pts[3];
			    pts[2] = pts[4];
			    pts[1] = new Point(pts[2].x, pts[0].y);
			    drawPolyline(g, pts, 3);
			}
			else {
			    Point pts[] = new Point[5];

			    // A new Point is made here, so changing pts[0] below does not touch base.
			    pts[0] = new Point(base.m_points[0]);
			    pts[1] = new Point(bnds.right - nWidth, bnds.top);
			    pts[2] = new Point(bnds.right, bnds.top + nWidth);
			    pts[3] = new Point(bnds.bottomRight());
			    pts[4] = new Point(bnds.left, bnds.bottom);
			    fillPolygon(g, pts, 5);
			    g.setColor(m_lineColor);
			    drawPolygon(g, pts, 5);
			    // The fold for the unmirrored page runs from (right-n, top) down to (right-n,
			    // top+n) and across to (right, top+n).
			    pts[0].x = pts[1].x;
			    pts[0].y = pts[1].y;
			    pts[1] = new Point(pts[0].x, pts[2].y);
			    drawPolyline(g, pts, 3);
			}
		    }
		    else if ((shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_AND) 
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_ABORT)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_OR)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_WAIT)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_INTERACT)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_LOG_END)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_ELLIPSE1)
			&& (shType != CSSFCConsts.FC_SHAPEID_STEP_ELLIPSE2))
		    {
			// Any remaining shape type is drawn as its transformed point list, filled and then
			// outlined.
			g.setColor(m_fillBgColor);
			fillPolygon(g, base.m_points, base.m_nPoints);
			g.setColor(m_lineColor);
			drawPolygon(g, base.m_points, base.m_nPoints);
		    }
		    else {
	    	        pt = bnds.centerPoint();
			g.setColor(m_fillBgColor);
		    	if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_AND) {
			    g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			    g.setColor(m_lineColor);
			    g.drawOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			    // nWidth is the offset from the centre to the ellipse's 45 degree points, so the
			    // two diagonals of the X end on the outline.
			    nWidth = get45EllipseDx(bnds.size());

			    g.drawLine(pt.x-nWidth, pt.y-nWidth, 
				pt.x+nWidth+1, pt.y+nWidth+yOff);
			    g.drawLine(pt.x-nWidth, pt.y+nWidth, 
				pt.x+nWidth+1, pt.y-nWidth-yOff);
		    	}
						// terminal 
		    	else if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_ABORT) {
			    // An arc diameter equal to the height rounds both ends fully; ABORT then adds one
			    // slash through the centre region from top to bottom.
			    g.fillRoundRect(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				bnds.height(), bnds.height());
			    g.setColor(m_lineColor);
			    g.drawRoundRect(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				bnds.height(), bnds.height());
			    nWidth = get45EllipseDx(bnds.size());
			    g.drawLine(pt.x+nWidth+1, bnds.top, 
				pt.x-nWidth, bnds.bottom);
		    	}
						// ellipse
		    	else if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_OR) {
			    g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			    g.setColor(m_lineColor);
			    g.drawOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			    g.drawLine(bnds.left, bnds.centerPoint().y, 
				bnds.right, bnds.centerPoint().y);
			    g.drawLine(bnds.centerPoint().x, bnds.top, 
				bnds.centerPoint().x, bnds.bottom);
		    	}
			else if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_WAIT) {
			    // A D shape: a filled oval plus a filled half-width rectangle squares one side.
			    // Arc angles start at three o'clock and run counterclockwise when positive, so 90
			    // with 180 outlines the left half and 90 with -180 the right half. Mirrored, the
			    // flat side is on the right; otherwise it is on the left.
			    if (switchRowCol) {
				g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
				g.fillRect(pt.x-1, bnds.top, bnds.width()/2, bnds.height()+prnOff);
				g.setColor(m_lineColor);
				g.drawArc(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				    90, 180);
				g.drawLine(pt.x-1,bnds.top,bnds.right,bnds.top);
				g.drawLine(bnds.right,bnds.top,bnds.right,bnds.bottom+prnOff);
				g.drawLine(bnds.right,bnds.bottom+prnOff,pt.x-1,bnds.bottom+prnOff);
			    } else {
				g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
				g.fillRect(bnds.left, bnds.top, bnds.width()/2, bnds.height()+prnOff);
				g.setColor(m_lineColor);
				g.drawArc(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				    90, -180);
				g.drawLine(pt.x,bnds.top,bnds.left,bnds.top);
				g.drawLine(bnds.left,bnds.top,bnds.left,bnds.bottom+prnOff);
				g.drawLine(bnds.left,bnds.bottom+prnOff,pt.x,bnds.bottom+prnOff);
			    }
			} else if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_INTERACT) {
			    // The mirror of WAIT: unmirrored the flat side is on the right and the round side
			    // on the left, and switchRowCol swaps them.
			    if (switchRowCol) {
				g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
				g.fillRect(bnds.left, bnds.top, bnds.width()/2, bnds.height()+prnOff);
				g.setColor(m_lineColor);
				g.drawArc(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				    90, -180);
				g.drawLine(pt.x,bnds.top,bnds.left,bnds.top);
				g.drawLine(bnds.left,bnds.top,bnds.left,bnds.bottom+prnOff);
				g.drawLine(bnds.left,bnds.bottom+prnOff,pt.x,bnds.bottom+prnOff);
			    } else {
				g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
				g.fillRect(bnds.left+bnds.width()/2, bnds.top, bnds.width()/2, bnds.height()+prnOff);
				g.setColor(m_lineColor);
				g.drawArc(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				    90, 180);
				g.drawLine(pt.x,bnds.top,bnds.right,bnds.top);
				g.drawLine(bnds.right,bnds.top,bnds.right,bnds.bottom+prnOff);
				g.drawLine(bnds.right,bnds.bottom+prnOff,pt.x,bnds.bottom+prnOff);
			    }
			} else if (shType == CSSFCConsts.FC_SHAPEID_STEP_LOG_END) {
			    g.fillRoundRect(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				bnds.height(), bnds.height());
			    g.setColor(m_lineColor);
			    g.drawRoundRect(bnds.left, bnds.top, bnds.width(), bnds.height(), 
				bnds.height(), bnds.height());
			} else if ((shType == CSSFCConsts.FC_SHAPEID_STEP_ELLIPSE1) || (shType == CSSFCConsts.FC_SHAPEID_STEP_ELLIPSE2)) {
			    g.fillOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			    g.setColor(m_lineColor);
			    g.drawOval(bnds.left, bnds.top, bnds.width(), bnds.height());
			}
		    }
		}
		else {
		    // The step rectangle family always gets a filled, outlined rectangle first; the
		    // branches below only add inner lines.
		    g.setColor(m_fillBgColor);
		    g.fillRect(bnds.left, bnds.top, bnds.width(), bnds.height());
		    g.setColor(m_lineColor);
		    g.drawRect(bnds.left, bnds.top, bnds.width(), bnds.height());
		    if (shType == CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE2) {
			// A width under 32 pixels insets the two side lines by 3, otherwise by 7. At width 100
			// they fall at left+7 and right-8. base's first two points are reused as line ends,
			// keeping their transformed y values with the bottom lowered by one.
			nWidth = (bnds.width() < 32) ? 3 : 7;
			base.m_points[0].x = bnds.left + nWidth;
			base.m_points[1].x = base.m_points[0].x;
			base.m_points[1].y = base.m_points[1].y + 1;
			drawPolyline(g, base.m_points, 2);
			base.m_points[0].x = bnds.right - nWidth - 1;
			base.m_points[1].x = base.m_points[0].x;
			drawPolyline(g, base.m_points, 2);
		    }
		    else if (shType == CSSFCConsts.FC_SHAPEID_STEP_RECTANGLE3) {
			nWidth = 3;	// min. width in pixels
			int div = 5;	// dimension divider 
		
			// tshape saves the points so the horizontal line can start again from the untouched
			// transform after the vertical line has changed them.
			tshape.copy(base);
			// A fifth of the width, at least 3. A 100 by 50 box gives a vertical line at left+20,
			// or at right-21 when mirrored, and a horizontal line at top+10.
			nWidth = Math.max(bnds.width()/div, nWidth);	
			base.m_points[1].y = base.m_points[1].y + 1;
			if (switchRowCol) {
			    base.m_points[0].x = bnds.right - nWidth - 1;
			}
			else {
			    base.m_points[0].x = bnds.left + nWidth;
			}
			base.m_points[1].x = base.m_points[0].x;
			drawPolyline(g, base.m_points, 2);

			base.copy(tshape);
			// Division by 5 keeps the sign of a reversed box, and the minimum of 3 is applied with
			// that sign so the line stays inside the rectangle.
			nWidth = (bnds.bottom - bnds.top)/div;	
			if (Math.abs(nWidth) < 3) {
			    nWidth = (nWidth >= 0) ? 3 : -3;
			}
			base.m_points[0].x = bnds.left;
			base.m_points[1].x = bnds.right;
			base.m_points[0].y = bnds.top + nWidth;
			base.m_points[1].y = base.m_points[0].y;
			drawPolyline(g, base.m_points, 2);
		    }
		    else if (shType == CSSFCConsts.FC_SHAPEID_STEP_ENVELOPE) {
			// Draws the flap from both top corners to the centre, then one line from each bottom
			// corner to the quarter points. A box from (0,0) to (80,40) gives
			// (0,0)-(40,20)-(80,0), (0,39)-(20,10) and (79,39)-(59,10).
			Point pts[] = new Point[3];
			
			pts[0] = new Point(bnds.topLeft());
			pts[1] = new Point(bnds.centerPoint());
			pts[2] = new Point();
			pts[2].x = bnds.right;
			pts[2].y = bnds.top;
			drawPolyline(g, pts, 3);

			base.m_points[0].x = bnds.left; 
		        base.m_points[0].y = bnds.bottom - 1;
    			base.m_points[1].x = bnds.left + bnds.width()/4; 
		        base.m_points[1].y = bnds.top + bnds.height()/4;
			drawPolyline(g, base.m_points, 2);

			base.m_points[0].x = bnds.right - 1; 
		        base.m_points[0].y = bnds.bottom - 1;
    			base.m_points[1].x = bnds.right - 1 - bnds.width()/4; 
		        base.m_points[1].y = bnds.top + bnds.height()/4;
			drawPolyline(g, base.m_points, 2);
		    }
		}
	    }

	    // An image shape gets its label word-wrapped below the box. Other shapes draw into
	    // textBox, and only connector labels get a cleared background.
	    if ((label.length() > 0) && (image != null) && (image.m_Image != null)) {
		writeString(g, label, bnds, scale);
	    }
	    else {
		if (label.length() > 0) {
		    writeString(g, label, textBox, CSSFCShape.isConnector(shType), scale, textBnds);
		}
		if (retBnds != null) {
		    if (label.length() > 0) {
			retBnds.copyRect(textBox);
		    }
		    else {
			retBnds.copyRect(new CSSRect(base.m_points[0].x, base.m_points[0].y, 0, 0));
		    }
		}
	    }
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * Fills the area enclosed by the first nPoints points in the current colour.
     */
    public void fillPolygon(Graphics g, Point pp[],  int nPoints) {
	int	ii;
	int	xx[];
	int	yy[];
    
	xx = new int[nPoints];
	yy = new int[nPoints];
	for (ii = 0; ii < nPoints; ii++) {
	    xx[ii] = pp[ii].x;
	    yy[ii] = pp[ii].y;
	}
	g.fillPolygon(xx, yy, nPoints);
    }
    

    /**
     * The caller's Dimension is halved in place to get the semi-axes. Returns 0 when either half
     * is 0, which also keeps the division below from having a zero divisor.
     */
    public int get45EllipseDx(Dimension dim) {
	dim.width = dim.width/2;
	dim.height = dim.height/2;
	if ((dim.width == 0) || (dim.height == 0)) {
	    return 0;
	}
	// The 45 degree point on an ellipse with semi-axes a and b lies at ab/sqrt(a²+b²), computed
	// here in long, since a*a*b*b passes Integer.MAX_VALUE from halves of 216. A 100 by 60 box
	// gives a=50 and b=30, so 2,250,000/3400 = 661 and the square root truncates to 25.
	return (int) Math.sqrt((long)dim.width*dim.width*dim.height*dim.height/
			(dim.width*dim.width + dim.height*dim.height)); 
    }


    /**
     * Measures multi-line text: the width is the widest line and the height is the sum of one font
     * height per line. "ab\n\ncd" counts three lines, and a trailing newline adds an empty one. A
     * scale other than 1 measures with a temporarily resized copy of g's font, which is put back
     * before returning. Returns false only when text or extent is null.
     */
    public static boolean getTextExtent(Graphics g, String text, 
	    float scaleFactor, Dimension extent) 
    {
	Font ff = null;
	Dimension totExt = new Dimension();
	Dimension lineExt = new Dimension();
    
	if ((text == null) || (extent == null)) {
	    return false;
	}
	extent.width = 0;
	extent.height = 0;
	String line;
	String buff = text;
	int nIndex;
	
	if (scaleFactor != 1.0f) {
	    ff = g.getFont();
	    g.setFont(new Font(ff.getName(), ff.getStyle(), 
		Math.round(ff.getSize()*scaleFactor)));
	} 
	do {
	    if ((nIndex = buff.indexOf("\n")) < 0) {
		line = buff;
	    }
	    else if (nIndex == 0) {
	        line = "";
	    }
	    else {
		line = buff.substring(0, nIndex);
	    }
	    lineExt.width = g.getFontMetrics().stringWidth(line);
	    lineExt.height = g.getFontMetrics().getHeight();
	    totExt.width = Math.max(totExt.width, lineExt.width);
	    totExt.height += lineExt.height;
	    // The piece after the last newline ends the loop, so extent is written only once, with the
	    // totals.
	    if (nIndex < 0) {
		extent.width = totExt.width;
		extent.height = totExt.height;
		break;
	    }
	    else {
		buff = buff.substring(nIndex+1);
	    }
	} while (true);
	if (scaleFactor != 1.0f) {
	    g.setFont(ff);
	} 
	return true;
    }
    
    /**
     * Centres a dim-sized rectangle on box's centre. A centre of (50,30) with a 40 by 12 label
     * gives left 30, top 24, right 70 and bottom 36.
     */
    private static boolean getTextRect(CSSRect box, Dimension dim, CSSRect bnds) {
    
	if (box == null) {
	    return false;
	}
	if (bnds == null) {
	    return false;
	}
	Point pt = box.centerPoint();
	bnds.left = pt.x - dim.width/2;
	bnds.top = pt.y - dim.height/2;
	bnds.right = bnds.left + dim.width;
	bnds.bottom = bnds.top + dim.height;

	return true;
    }

    /**
     * Centres the label on a point percent of the way along segment connSegm, from point connSegm
     * to the next point. A value outside 0 to m_nPoints-3 picks the last segment. For points
     * (0,0), (100,0) and (100,60) with -1 and 50, the centre is (100,30). The shape needs at least
     * two points.
     */
    private static boolean getTextRect(CSSFCShape shape, int connSegm, 
	int percent, Dimension dim, CSSRect bnds) 
    {
	int ii;
	Point pt = new Point();
    
	if (shape == null) {
	    return false;
	}
	if (bnds == null) {
	    return false;
	}
	if ((connSegm < 0) || (connSegm > shape.m_nPoints-3)) {
	    ii = shape.m_nPoints - 2;
	}
	else {
	    ii = connSegm;
	}
	// Integer division truncates the offset toward zero, so odd lengths round toward the segment's
	// first point.
	pt.x = shape.m_points[ii].x 
		+ ((shape.m_points[ii+1].x - shape.m_points[ii].x) * percent)/100;
	pt.y = shape.m_points[ii].y 
		+ ((shape.m_points[ii+1].y - shape.m_points[ii].y) * percent)/100;
	bnds.left = pt.x - dim.width/2;
	bnds.top = pt.y - dim.height/2;
	bnds.right = bnds.left + dim.width;
	bnds.bottom = bnds.top + dim.height;

	return true;
    }

    /**
     * The defaults are: no begin arrow, a medium filled end arrow, a white fill, black lines and
     * text, and centred text. m_fontStyle, m_fontName and m_linePattern are not touched.
     */
    public void reset() {
        m_arrowBegin = CSSFCConsts.FC_ARROW_NONE;
   	m_arrowEnd = CSSFCConsts.FC_ARROW_MEDIUM_FILLED;
   	m_arrowSize = 0;
   	m_fillPattern = CSSFCConsts.FC_FILLPATTERN_SOLIDBG;
   	m_fillFgColor = Color.black;
   	m_fillBgColor = Color.white;
   	m_fontSize = 0;
   	m_fontColor = Color.black;
   	m_lineWidth = 0;
   	m_lineColor = Color.black;
	m_textAlign = CSSFCConsts.FC_ALIGN_CENTER;
    }

    /**
     * Draws text line by line inside rect, with the font size scaled and the style and colour
     * taken from each line's leading tags. For example, "<b><255 0 0>Hi" draws bold red "Hi". g's
     * font and colour are restored at the end.
     */
    public void writeString(Graphics g, String text, CSSRect rect, 
	    boolean clear, float scale, CSSRect textRect) 
    {
	Font lastFont = null; 
        int    lastStyle = -1;
        int    style=0;
    	Dimension extent = new Dimension();
		
	Font ff = g.getFont();
	Color kk = g.getColor();
	Color fontColor = null;
	int nIndex, eIndex;
	int r, gg, b;
	int yy;				

	String restOfText; 	
	String nextPortion; 
	String aTag;
	
										
	// Starts two scaled pixels above the box. Each line's baseline is yy plus that line's height,
	// because drawString takes a baseline, and yy then moves down by the height.
	yy = rect.top - (int)(2.0f*scale);	
	do {
	    // The style restarts from g's font style on every line, so tags affect only the line they
	    // begin; b and i add the values of Font.BOLD and Font.ITALIC.
	    style = ff.getStyle();
			
	    nIndex=text.indexOf("\n");
	    if (nIndex == -1) {
		nextPortion = text;
	    }
	    else { // get next string to draw
		nextPortion = text.substring(0, nIndex);
	    }
	    
	    fontColor = m_fontColor;
			
				
	    // Tags are read only at the start of a line, one after another. b adds 1 to the style
	    // (bold), i adds 2 (italic), and a tag of three space-separated numbers of 0 to 255 sets
	    // the line's red, green and blue. Any other tag is consumed without effect. A lone "<" is
	    // drawn as text.
	    while ( (nextPortion.length() > "<".length() ) &&  (nextPortion.substring(0, "<".length()).compareTo("<")==0) ) { 
		eIndex=nextPortion.indexOf(">");

		if (eIndex < 0) { // no closing ">": stop parsing tags
		    break;
		}
						
		restOfText=nextPortion.substring("<".length(), eIndex);
						
		aTag=restOfText ;
		restOfText=nextPortion.substring(eIndex+">".length(), nextPortion.length() );
						
		nextPortion=restOfText;
						
						
		if ( (aTag.compareTo("b")==0) || (aTag.compareTo("B") ==0) ) {
		    style++;
		}
		else if ((aTag.compareTo("i")==0) || (aTag.compareTo("I")==0)) {
		    style+=2;
		}
		else {
		    StringTokenizer tk = new StringTokenizer(aTag, " ");
							
		    if (tk.countTokens() == 3) {
			r = CSSUtilities.atoi(tk.nextToken() );		    
			gg = CSSUtilities.atoi(tk.nextToken() );			
			b = CSSUtilities.atoi(tk.nextToken() );
			if (((r | gg | b) & ~0xFF) == 0)
			    fontColor = new Color(r,gg,b);
		    }					
		}
	    }					
			
						
	    // A new Font is built only when the style differs from the previous line's. The font is
	    // already scaled, so the line is measured at factor 1.
	    if ((lastFont == null) || (lastStyle != style)  ) {
		lastFont = new 
			Font(ff.getName(), style, Math.round(ff.getSize()*scale));
		lastStyle = style;
		g.setFont(lastFont);
	    }
	    getTextExtent(g, nextPortion, 1.0f, extent);
	    // The cleared box is always centred on rect, matching the default alignment below.
	    if (clear) { 
		g.setColor(m_fillBgColor);
		g.fillRect(rect.left+ (rect.width() - extent.width)/2, yy, 
			extent.width, extent.height);
	    }
	    g.setColor(fontColor);
	    switch (m_textAlign) {
		case CSSFCConsts.FC_ALIGN_LEFT: g.drawString(nextPortion, textRect.left+CSSFCConsts.FC_LEFT_TEXT_GAP, yy+extent.height);
			break;
		default: g.drawString(nextPortion, 
			rect.left+ (rect.width() - extent.width)/2, yy+extent.height);
			break;
	    }
	    yy += extent.height;
	    // When no newline remains, nIndex is -1, so this keeps the whole text, and the loop test
	    // then stops.
	    text = text.substring(nIndex+1);
        } while (nIndex >= 0);
	g.setFont(ff);
    	g.setColor(kk);
				
	return ;
    }
    
    /**
     * Draws in black, wrapping the text with CSSFCWorkspace.makeWordWrap and centring each line
     * under rect. The first baseline is a tenth of the height plus one line height below
     * rect.bottom; a box 50 high with 14-pixel lines puts it at bottom+19. The font is restored
     * afterwards, and the result is 0 in all cases.
     */
    private static int writeString(Graphics g, String text, CSSRect rect, float scale) {
	Font ff = g.getFont();
	String fName = ff.getName();
	int    style = ff.getStyle();
	int    pointSize = Math.round(ff.getSize()*scale);
        FontMetrics metric;
	int    nHeight;
	int    x, y;
	StringTokenizer stk;
    
	g.setColor(Color.black);
	g.setFont(new Font(fName, style, pointSize));
        metric = g.getFontMetrics();
        nHeight = Math.round(metric.getHeight());

	String ss = CSSFCWorkspace.makeWordWrap(text, 20 , 4, true);
							
	y = rect.bottom+(rect.height()/10);
	stk = new StringTokenizer(ss, "\n");
	while (stk.hasMoreTokens()) {
	    String tok = stk.nextToken();			
	    x = rect.left + (rect.width() - metric.stringWidth(tok))/2;
	    y += nHeight;
	    g.drawString(tok, x, y);
	}
	g.setFont(ff);
	return 0;				
    }
}
