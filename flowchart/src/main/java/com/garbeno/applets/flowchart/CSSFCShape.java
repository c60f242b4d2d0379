/*
 * Models flowchart shapes as point lists and keeps static templates for connectors, steps, step
 * hot spots and arrow heads, found by id ranges from CSSFCConsts. Step and connector templates lie
 * within a DEF_W by DEF_H frame starting at the origin. transform either maps a template's points
 * into a target rectangle or scales and offsets them into a destination shape, growing that
 * shape's array when it counts too few points. getArrow scales an arrow template and places it on
 * a segment through CSSFCXForm rotations, writing into a caller's shape. Lookups hand out the
 * shared template objects, and the int constructor copies one so later edits leave the table
 * intact.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSRect;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;

public class CSSFCShape
{
	
	/**
	 * Copies the template for shapeId so its points can change without altering the shared table;
	 * only points and count are copied, so m_shapeId stays 0. An id outside both the connector and
	 * step ranges makes getShape return null, which copy then dereferences.
	 */
	public CSSFCShape(int shapeId) {
		copy(getShape(shapeId));
	}

	/**
	 * Scans the first m_nPoints points for min and max x and y, seeding both from point 0, so the
	 * array must hold at least one point even when m_nPoints is 0. For the diamond step 102,
	 * (0,20),(32,0),(64,20),(32,40) gives min corner (0,0) and max corner (64,40).
	 */
	public CSSRect getBoundRect() {
		// A copy is taken so the min/max updates below never move the shape's own first point.
		Point ptMin = new Point(m_points[0]);
		Point ptMax = new Point(ptMin);
		for (int i = 1; i < m_nPoints; i++) {
			ptMax.x = Math.max(ptMax.x, m_points[i].x);
			ptMax.y = Math.max(ptMax.y, m_points[i].y);
			ptMin.x = Math.min(ptMin.x, m_points[i].x);
			ptMin.y = Math.min(ptMin.y, m_points[i].y);
		}
		return new CSSRect(ptMin.x, ptMin.y, ptMax.x, ptMax.y);
	}
	
	/**
	 * Both range ends are inclusive; getShape and getHotSpots subtract the range start from an id
	 * that passed this test to index their tables.
	 */
	public static boolean isStep(int _nID) {
		return _nID>=CSSFCConsts.FC_SHAPEID_STEP_START && _nID<=CSSFCConsts.FC_SHAPEID_STEP_END;
	}

	public static boolean isConnector(int _nID) {
		return _nID>=CSSFCConsts.FC_SHAPEID_CONN_START   && _nID<=CSSFCConsts.FC_SHAPEID_CONN_END;
	}
	
	// Collapses the rectangle onto its center line when the shape has no height or no width
	public static void centerIfThin(int _nID, CSSRect rcWhere) {
		// Uses the template's own extent, not rcWhere's: both connectors span 64 by 0, so for a
		// connector only the height test fires and rcWhere becomes a horizontal line through its
		// center. Any id that is neither step nor connector gives null from getShape.
		Dimension dim = getShape(_nID).getBoundRect().size();
		if (dim.height==0) { rcWhere.top = rcWhere.centerPoint().y; rcWhere.bottom = rcWhere.top; }
		if (dim.width==0)  { rcWhere.left = rcWhere.centerPoint().x; rcWhere.right = rcWhere.left; }
	}
	
	/**
	 * Deep copy: fresh Point objects are made for every slot of src's array, including slots past
	 * src.m_nPoints, so this shape never shares points with src. m_shapeId, m_popupMenu and
	 * m_Image keep their values. Returning this lets the constructor chain the call.
	 */
	public CSSFCShape copy(CSSFCShape src) {
		m_points = new Point[src.m_points.length];
		for (int i = 0; i < src.m_points.length; i++) m_points[i] = new Point(src.m_points[i].x, src.m_points[i].y);
		m_nPoints = src.m_nPoints;
		return this;
	}

	/**
	 * Fits this shape into rcWhere: each x is scaled by rect width over source width, each y by
	 * rect height over source height, then offset by the rect's left and top. The source size is
	 * dFrom when given, else this shape's bounding size; scaling is about the origin, not the
	 * bounding box's min corner. Returns false with dst untouched when rcWhere or dst is null.
	 */
	public boolean transform(CSSRect rcWhere, CSSFCShape dst, Dimension dFrom) {
		if (rcWhere == null || dst == null) return false;
		Dimension dimI;
		// dFrom is copied so that raising a zero extent to 1 below never writes into the caller's
		// Dimension.
		if (dFrom != null)
			dimI = new Dimension(dFrom);
		else
			dimI = new Dimension(this.getBoundRect().size());
		// A zero or negative extent becomes 1 so the divisions never divide by zero; a connector's
		// height 0 thus gives fy equal to the rect height, which changes nothing because every
		// connector point has y 0.
		if (dimI.width <= 0) dimI.width = 1;
		if (dimI.height <= 0) dimI.height = 1;
		// Example: the 64 by 40 diamond into a rect 128 wide and 80 high at left 10, top 5 gives
		// fx = fy = 2, so (32,0) maps to (74,5) and (64,20) to (138,45).
		float fx = (float) rcWhere.width() / dimI.width;
		float fy = (float) rcWhere.height() / dimI.height;
		// dst grows only when it counts fewer points; the loop then writes into dst's existing
		// Point objects in place rather than replacing them.
		if (dst.m_nPoints < this.m_nPoints) dst.grow(this.m_nPoints);
		int i;
		for (i = 0; i < this.m_nPoints; i++) {
			dst.m_points[i].x = rcWhere.left + Math.round(fx * m_points[i].x);
			dst.m_points[i].y = rcWhere.top + Math.round(fy * m_points[i].y);
		}
		// dst's count is set to this shape's, so leftover slots from a larger dst stay in its
		// array but fall outside m_nPoints.
		dst.m_nPoints = this.m_nPoints;
		return true;
	}

	/**
	 * Copies this shape into dst, scaling only when fScale is not 1 and m_shapeId lies in the step
	 * range, then subtracting ptOffset if given. Example: a step point (64,40) with fScale 0.5 and
	 * offset (10,10) becomes (32,20) and then (22,10). Returns false only for a null dst.
	 */
	public boolean transform(float fScale, Point ptOffset, CSSFCShape dst) {
		if (dst == null) return false;
		if (dst.m_nPoints < this.m_nPoints) dst.grow(this.m_nPoints);
		int i;
		for (i = 0; i < this.m_nPoints; i++) { 
			// Unlike the rectangle overload, this puts new Point objects into dst, so a Point that
			// dst shared with another shape is left unchanged.
			dst.m_points[i] = new Point(this.m_points[i]);
			if (fScale!=1 && CSSFCShape.isStep(this.m_shapeId)) dst.m_points[i].x = Math.round(fScale * dst.m_points[i].x);
			if (fScale!=1 && CSSFCShape.isStep(this.m_shapeId)) dst.m_points[i].y = Math.round(fScale * dst.m_points[i].y);
			if (ptOffset!=null) { dst.m_points[i].x -= ptOffset.x;
								  dst.m_points[i].y -= ptOffset.y; }
		}
		dst.m_nPoints = this.m_nPoints;
		return true;
	}

	/**
	 * Reallocates to exactly nSize slots, keeping the first m_nPoints points by reference and
	 * filling the rest with (0,0), then counts all nSize as valid. nSize must be at least
	 * m_nPoints or the first loop indexes past the new array; old slots beyond m_nPoints are
	 * dropped.
	 */
	public void grow(int nSize) {
		Point newPoints[] = new Point[nSize];
		int i;
		for (i = 0; i < m_nPoints; i++) newPoints[i] = m_points[i];
		for (i = m_nPoints; i < nSize; i++) newPoints[i] = new Point(0, 0); 
		m_points = newPoints;
		m_nPoints = nSize;
		return;
	}

	/**
	 * Arrow ids are 1-based: id 1 maps to slot 0, and 0, negative ids or ids above the 13 table
	 * entries return null. The table instance itself is returned, so changing its points changes
	 * every later lookup.
	 */
	public static CSSFCShape getArrow(int nID) {
		nID--;
		if (nID >= 0 && nID < CSSFCShape._arrows.length)
			return _arrows[nID];
		else
			return null;
	}

	/**
	 * Writes into dst an arrow head for the segment pt1 to pt2: the template is scaled and added
	 * to the segment vector in a frame rotated by the segment's angle, then mapped back with the
	 * reverse rotation and pt1. Returns false with dst unchanged for an unknown id; dst, pt1 and
	 * pt2 must be non-null.
	 */
	public static boolean getArrow(int nID, Point pt1, Point pt2, float fMagnify, int nWidth, CSSFCShape dst) {
		CSSFCXForm xf = new CSSFCXForm();
		CSSFCXForm xfRotate = new CSSFCXForm();
		CSSFCShape myArrow;
		if ((myArrow = getArrow(nID)) == null) return false;

		// Stores the zero-based table index, not the 1-based arrow id.
		dst.m_shapeId = nID - 1;
		dst.m_points = null;
		dst.m_points = new Point[myArrow.m_nPoints];
		// de is the segment vector relative to pt1; it is rotated in place by alpha before the
		// template is added, so a template tip at (0,0) lands exactly on the rotated de.
		Point de = new Point(pt2.x - pt1.x, pt2.y - pt1.y);
		double alpha = CSSFCXForm.getRotAngle(de.x, de.y);
		xf.rotate(alpha); xf.transform(de);
		// The factor grows the arrow's depth by nWidth: fMagnify times (|first y| + nWidth) over
		// |first y|. For arrow 1 (first y -4) with fMagnify 1 and nWidth 2 that is 6/4 = 1.5, so
		// (-4,-4) becomes (-6,-6) before adding de. Every template's first y is nonzero, so the
		// division is defined.
		float fArrowH = fMagnify * (Math.abs(myArrow.m_points[0].y) + nWidth) / Math.abs(myArrow.m_points[0].y);
		int i;
		for (i = 0; i < myArrow.m_nPoints; i++) {
			dst.m_points[i] = new Point(de.x + Math.round(fArrowH * myArrow.m_points[i].x),
										de.y + Math.round(fArrowH * myArrow.m_points[i].y));
		}
		dst.m_nPoints = myArrow.m_nPoints;
		// xfRotate combines a rotation by -alpha with a translation by pt1 and is applied to all
		// of dst's points in one call, taking them back out of the segment's rotated frame.
		xfRotate.rotate(-alpha); xfRotate.translateSimple(pt1); xfRotate.transform(dst);
		return true;
	}
	
	/**
	 * Tests the connector range first, then the step range; other ids give null. The shared
	 * template is returned, not a copy, so points should be copied before they are changed, as the
	 * int constructor does.
	 */
	static final public CSSFCShape getShape(int nID) {
		if (CSSFCShape.isConnector(nID)) return _connectors[nID - CSSFCConsts.FC_SHAPEID_CONN_START];
		if (CSSFCShape.isStep(nID))      return _steps[nID - CSSFCConsts.FC_SHAPEID_STEP_START];
		return null;
	}
	/**
	 * Hot spots exist only for steps; connectors and other ids give null. They share their step's
	 * frame: the diamond's hot spots equal its four corners, and the slanted steps 100 and 101 use
	 * (8,20),(32,0),(56,20),(32,40).
	 */
	static final public CSSFCShape getHotSpots(int nID) {
		if (!CSSFCShape.isStep(nID)) return null;
		return _hotSpots[nID - CSSFCConsts.FC_SHAPEID_STEP_START];
	}

	public CSSFCShape() {} 
	/**
	 * Keeps pts by reference without copying; every static table entry is built this way.
	 */
	public CSSFCShape(int nID, Point[] pts, int nPoints) {
		m_shapeId = nID; m_points = pts; m_nPoints = nPoints;
	}

	/**
	 * Table id, or for arrows the zero-based index set by getArrow; transform(float, Point,
	 * CSSFCShape) checks it against the step range.
	 */
	public int m_shapeId;
	public Point[] m_points;
	/**
	 * Can be smaller than m_points.length; the methods here read only the first m_nPoints entries,
	 * except copy, which copies the whole array.
	 */
	public int m_nPoints;
	public PopupMenu m_popupMenu;
	public Image m_Image;

	/**
	 * Template frame size; the tables read it during class initialization, so changing it later
	 * leaves existing templates as they are. Integer division applies, e.g. DEF_H*3/8 = 15 and
	 * DEF_H*3/16 = 7.
	 */
	public static int DEF_W = 64; 
	public static int DEF_H = 40;

	/**
	 * Both connectors are 64-wide horizontal segments of height 0, indexed by id minus
	 * FC_SHAPEID_CONN_START; their stored ids 0 and 1 equal their table positions.
	 */
	private static final CSSFCShape[] _connectors = {
		new CSSFCShape(0, new Point[] 
			  {  new Point( 0, 0), 
			     new Point(DEF_W, 0) }, 2),
			  
		new CSSFCShape(1, new Point[] 
			  {  new Point( 0, 0),  
			     new Point(DEF_W, 0) }, 2) 
	};
	
	// Step outlines, indexed by shape id - 100
	private static CSSFCShape[] _steps = {

		new CSSFCShape(100, new Point[] {  
			new Point(DEF_W/4,  0), 
			new Point(DEF_W,    0),
			new Point(DEF_W*3/4,DEF_H), 
			new Point(0,        DEF_H) 
		}, 4),

		new CSSFCShape(101, new Point[] {    
			new Point(0,        0), 
			new Point(DEF_W,    0),
			new Point(DEF_W*3/4,DEF_H), 
			new Point(DEF_W/4,   DEF_H) 
		}, 4),
		
		new CSSFCShape(102, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),

		new CSSFCShape(103, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(104, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(105, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(106, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(107, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(108, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(109, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(110, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(111, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(112, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(113, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),

		new CSSFCShape(114, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),
		new CSSFCShape(115, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),
		new CSSFCShape(116, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),
		new CSSFCShape(117, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),

		new CSSFCShape(118, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16) 
		}, 3),

		new CSSFCShape(119, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16) 
		}, 3),

		new CSSFCShape(120, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),
		new CSSFCShape(121, new Point[] { new Point(0, 0), new Point(DEF_H*3/8, DEF_H*3/8) }, 2),
		
		new CSSFCShape(122, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(123, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(124, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(125, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(126, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(127, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(128, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(129, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(130, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(131, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(132, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(133, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(134, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(135, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
		new CSSFCShape(136, new Point[] { new Point(0, 0), new Point(DEF_W, DEF_H) }, 2),
	};

	// Hot spot points of each step, indexed by shape id - 100
	private final static CSSFCShape[] _hotSpots = {

		new CSSFCShape(100, new Point[] {  
			new Point(DEF_W/8,  DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W*7/8,DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(101, new Point[] {  
			new Point(DEF_W/8,  DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W*7/8,DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		
		new CSSFCShape(102, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(103, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(104, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(105, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(106, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(107, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(108, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(109, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(110, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(111, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(112, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(113, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),

		new CSSFCShape(114, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),
		new CSSFCShape(115, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),
		new CSSFCShape(116, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),
		new CSSFCShape(117, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),

		new CSSFCShape(118, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16)
		}, 3),

		new CSSFCShape(119, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16)
		}, 3),

		new CSSFCShape(120, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),
		new CSSFCShape(121, new Point[] {  
			new Point(0,         DEF_H*3/16), 
			new Point(DEF_H*3/16,0), 
			new Point(DEF_H*3/8, DEF_H*3/16), 
			new Point(DEF_H*3/16,DEF_H*3/8) 
		}, 4),

		new CSSFCShape(122, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(123, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(124, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(125, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(126, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(127, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(128, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(129, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(130, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(131, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(132, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(133, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(134, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(135, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
		new CSSFCShape(136, new Point[] {  
			new Point(0,      DEF_H/2), 
			new Point(DEF_W/2,0),  
			new Point(DEF_W,  DEF_H/2),
			new Point(DEF_W/2,DEF_H) 
		}, 4),
	};

	/**
	 * Most arrow templates that follow put the tip at (0,0) and open toward negative y, and every
	 * one has a nonzero first y, which getArrow divides by.
	 */
	static public int MAX_ARROW_W = 4;
	static public final int MAX_SHAPE_POINTS = 14;
	
	// Arrow heads, indexed by arrow id - 1
	private static final CSSFCShape[] _arrows = {
		new CSSFCShape( 1, new Point[] { new Point(-4, -4), new Point( 0, 0), new Point( 4, -4) }, 3),
		new CSSFCShape( 2, new Point[] { new Point(-4, -8), new Point( 0, 0), new Point( 4, -8) }, 3),
		new CSSFCShape( 3, new Point[] { new Point(-4,-12), new Point( 0, 0), new Point( 4,-12) }, 3),

		new CSSFCShape( 4, new Point[] { new Point(-4, -4), new Point( 0, 0), new Point( 4, -4) }, 3),
		new CSSFCShape( 5, new Point[] { new Point(-4, -8), new Point( 0, 0), new Point( 4, -8) }, 3),
		new CSSFCShape( 6, new Point[] { new Point(-4,-12), new Point( 0, 0), new Point( 4,-12) }, 3),
		
		new CSSFCShape( 7, new Point[] { new Point(-4, -8), new Point( 0, 0), new Point( 4, -8), new Point( 0, -4)}, 4),
		new CSSFCShape( 8, new Point[] { new Point(-3, -6), new Point(-3, 0), new Point( 3,  0), new Point( 3, -6)}, 4),

		new CSSFCShape( 9, new Point[] { new Point(-4, -4), new Point( 0, 0), new Point( 4, -4) }, 3),
		new CSSFCShape(10, new Point[] { new Point(-4, -8), new Point( 0, 0), new Point( 4, -8) }, 3),
		new CSSFCShape(11, new Point[] { new Point(-4,-12), new Point( 0, 0), new Point( 4,-12) }, 3),
		
		new CSSFCShape(12, new Point[] { new Point(-4, -8), new Point( 0, 0), new Point( 4, -8), new Point( 0, -4)}, 4),
		new CSSFCShape(13, new Point[] { new Point(-3, -6), new Point(-3, 0), new Point( 3,  0), new Point( 3, -6)}, 4),
	};

}
