/*
 * Holds one flowchart element: its id, bounding rectangle, shape id and shape properties, display
 * text, tooltip and behavior bit flags. The constructor fills these in order. It copies the
 * rectangle and properties, then applies an optional encoded property string that can override
 * both, then derives the text with its format tags removed. Hot-spot and outline queries take the
 * template registered for m_shapeID in CSSFCShape and transform it onto m_rect.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Dimension;
import java.awt.Point;

/*
 * Represents used graphic/
 * use to combine info about
 * shape type, props, position and text
 */
public class CSSFCGraphic
{
	public String		m_id;
	public CSSRect		m_rect;
	public CSSRect		m_rectText;
	public int			m_shapeID;
	public CSSFCShapeProps	m_shapeProps;
	public String		m_text;
	public String		m_textUnfmt;
	public String		m_toolTip;
	public int			m_uBehaviorProps;

	public CSSRect		getRect(){return m_rect;};
	public CSSRect		getRectText(){return m_rectText;};
	public int			getShapeID(){return m_shapeID;};
	public CSSFCShapeProps	getProps(){return m_shapeProps;};
	public String		getText(){return m_text;};
	public String		getTextUnfmt(){return m_textUnfmt;};
	public String		getToolTip(){return m_toolTip;};

	public	CSSFCGraphic(String graphId, 
						 int shapeId, 
						 CSSRect rect, 
						 CSSFCShapeProps props, 
						 String text, 
						 String toolTip, 
						 String propSet, 
						 int uBehaviorProps)
	{
		m_id		= graphId;
		// A null rect gives an empty 0,0,0,0 rectangle rather than a null field, so later calls to
		// getRect and transform always get an object.
		if (rect != null) {
			m_rect		= new CSSRect(); 
			m_rect.copyRect(rect);
		}
		else
			m_rect		= new CSSRect(0,0,0,0); 
		m_shapeID	= shapeId;
		m_shapeProps	= new CSSFCShapeProps(); 
		m_shapeProps.copy(props);
		m_text		= text;
		m_toolTip	= toolTip;
		m_uBehaviorProps = uBehaviorProps;
		m_rectText	= new CSSRect(0,0,0,0); 
        // The encoded property string is applied only if decodeFromString reports success. It runs
        // after the rect and props are set, so its values override the constructor arguments.
        if (propSet != null) {
        	CSSPropertySetEx ps = new CSSPropertySetEx();
        	if (ps.decodeFromString(propSet))
        		applyGfcStrProps(ps);
        }
        // calcTextUnfmt calls indexOf on m_text, so text must not be null here.
        calcTextUnfmt();
	}

	public	boolean	applyGfcStrProps(CSSPropertySetEx ps)
	{
		m_shapeProps.applyPropSet(ps);	// apply local props
		// When the "r" key is present, m_rect is replaced by the parsed rectangle instead of being
		// filled through copyRect.
		String rectProp = ps.getProperty(CSSFCGraphic.PROPSET_RECT);//Rect
		if (rectProp != null)
			m_rect = CSSUtilities.parseRectangle(rectProp);
		return true;
	}

	public static final String PROPSET_RECT = "r";

	/**
	 * Removes '<...>' tags only at the start of each line and keeps the newlines, so
	 * "<b><i>Hi\n<x>Yo" becomes "Hi\nYo". A tag in mid-line, as in "A<b>B", is left in place.
	 */
	public	void	calcTextUnfmt()
	{
		// format properties are stored in text between '<' and '>'
		// to calculate real text lenght we must exclude them
		int	interPos;
		int formatCharPos;
		String	text = m_text; 
		String	inter = "\n";
		String	format1 = "<";
		String	format2 = ">";
		String  ln;
		m_textUnfmt = "";
		int interSize = inter.length();
		int format2Size = format2.length();
		while (true) {
			interPos = text.indexOf(inter);
			if (interPos >= 0) {
				ln = text.substring(0, interPos);
				text = text.substring(interPos + interSize);
			}
			else
				ln = text;

			// peal off formats
			while(0 == ln.indexOf(format1)) {
				formatCharPos = ln.indexOf(format2);
				// An unclosed '<' ends the stripping, and the rest of the line, such as "<abc", is
				// kept as it is.
				if (formatCharPos < 0)	//not terminated format symbol
					break;
				ln = ln.substring(formatCharPos + format2Size);
			}
			m_textUnfmt += ln;
			// The last segment gets no trailing newline, so a newline is added only between lines,
			// just as in the source text.
			if (interPos < 0)			break;
			m_textUnfmt += inter;
		}
	}

	/**
	 * Returns false when the shape is not a step, has no hot-spot template, pt is null, or n lies
	 * outside 0..m_nPoints-1. Otherwise pt receives the n-th transformed point.
	 */
	public boolean	getHotSpot(int n, Point pt)
	{
			CSSFCShape shape = new CSSFCShape();

		if (false == getHotSpots(shape))
			return false;
		if ((pt == null) || (n < 0) || (n >= shape.m_nPoints))
			return false;
		pt.setLocation(shape.m_points[n]);
		return true;
	}

	public boolean	getHotSpots(CSSFCShape shape)
	{
		CSSFCShape rShapeHS;

		if (false == isStep())
			return false;

		rShapeHS = CSSFCShape.getHotSpots(getShapeID());
		if (rShapeHS == null)
			return false;

		// The hot-spot template is scaled using the size of the shape's own bounding rectangle as
		// its reference, so the points land at the matching places on m_rect.
		Dimension sizeHS = CSSFCShape.getShape(getShapeID()).getBoundRect().size();
		if (false == rShapeHS.transform(getRect(), shape, sizeHS))
			return false;

		return true;
	}

	public String	getID()
	{
		return m_id;
	}

	/**
	 * Returns out, filled with the outline for this shape id transformed onto m_rect and tagged
	 * with that id, or null if the transform fails.
	 */
	public CSSFCShape getShape(CSSFCShape out)
	{
		if (false == CSSFCShape.getShape(m_shapeID).transform(m_rect, out, null))
		{
			return null;
		}
		out.m_shapeId = m_shapeID;

		return out;
	}

	public	boolean	isConnector()
	{
		return CSSFCShape.isConnector(m_shapeID);
	}

	/**
	 * Each action is allowed unless its CANT bit is set, so m_uBehaviorProps of 0 makes the
	 * graphic resizable, selectable and movable.
	 */
	public	boolean	IsResizable()
	{
		return ((m_uBehaviorProps & CSSFCConsts.FC_BEHAVIOR_CANT_RESIZE) == 0);
	}

	public	boolean	IsSelectable()
	{
		return ((m_uBehaviorProps & CSSFCConsts.FC_BEHAVIOR_CANT_SELECT) == 0);
	}

	public	boolean	IsMovable()
	{
		return	((m_uBehaviorProps & CSSFCConsts.FC_BEHAVIOR_CANT_MOVE) == 0);
	}

	public	boolean	isStep()
	{
		return CSSFCShape.isStep(m_shapeID);
	}

	/**
	 * m_textUnfmt is recomputed here to stay in step with m_text. Writing the public m_text field
	 * directly skips this.
	 */
	public	void	setText(String txt)
	{
		m_text = txt;
		calcTextUnfmt();
	}

	public	void	setToolTip(String txt)
	{
		m_toolTip = txt;
	}
}
