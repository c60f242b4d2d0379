package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Point;

public class CSSFCConnector extends CSSFCGraphic{

  public CSSFCShape   m_shape = new CSSFCShape();
  // Connections
  public String       m_fromID = "";
  public int          m_fromHotSpot;
  public String       m_toID = "";
  public int          m_toHotSpot;
  // Text within the connector
  public int          m_iTextPos;
  public int          m_iTextPerc;// location as a percentage point
  public static final int        DEF_TEXT_PERCENT      = 50; // Default location for the text is in the center of the connector

  // Constants for the connector string->PropertySet parsing
  public static final String     PROPSET_NPOINTS       = "NPts";
  public static final String     PROPSET_POINT         = "P";
  public static final String     PROPSET_FROM_ID       = "FromID";
  public static final String     PROPSET_FROM_HS       = "FrHS";
  public static final String     PROPSET_TO_ID         = "ToID";
  public static final String     PROPSET_TO_HS         = "ToHS";
  public static final String     PROPSET_TEXT_POS      = "TxtPos";
  public static final String     PROPSET_TEXT_PERC     = "TxtPerc";


  public CSSFCConnector(String strID , int iShapeID , CSSRect pcssrectLocation ,
                        CSSFCShapeProps pfcspProperties , String strText , String strToolTipText ,
                        String strConnectorInfo , CSSFCShape pshapeConnector , int dwFlags)
  {
    super(strID, iShapeID, pcssrectLocation, pfcspProperties, strText,
          strToolTipText, strConnectorInfo, dwFlags);

    // Save our new shape
    m_shape.copy(CSSFCShape.getShape(iShapeID));

    // Connector information
    reset();

    // Save the punit info from the connector string
    CSSPropertySetEx cssps = null;
    if(strConnectorInfo != null) {
      cssps = new CSSPropertySetEx();
      // The connector string wins over pshapeConnector, which wins over fitting the default shape.
      // If the string is given but doesn't decode, neither fallback runs, and m_shape keeps the
      // default shape's own coordinates.
      if (cssps.decodeFromString(strConnectorInfo)) {
        applyConnStrProps(cssps);
      }
    }
    else if(pshapeConnector != null) {
      m_shape.copy(pshapeConnector);
    }
    else {
      // Fit the default shape into the location rect
      CSSFCShape.getShape(iShapeID).transform(pcssrectLocation, m_shape, null);
    }

    // Set our bounding rect to point before normalize
    m_rect = m_shape.getBoundRect();
  }


  /**
   * applyConnStrProps
   * <p>
   * Applies values in the propset to the connector.
   * <p>
   * @param   cssps
   *               Property set to apply.
   * @return bool 
   *              Boolean indicating success or failure.
   */
  public boolean applyConnStrProps(CSSPropertySetEx cssps)
  {
    int             i;
    CSSFCShapeProps pcssfcsp;
    String          strProp = "";
    String          strPValue = "";
    Point           ptPoint;
    Point[]         aptPoints;

    pcssfcsp = new CSSFCShapeProps();

    // Clears any earlier values, so properties missing from this set end up as empty IDs, hot
    // spots -1, text position -1 and 50 percent.
    reset();

    try {
      // Retrieve the number of points
      strProp = cssps.getProperty(PROPSET_NPOINTS);
      if(strProp == null) {
        throw new Exception();
      }
      m_shape.m_nPoints = CSSUtilities.atoi(strProp);
      // Fewer than two points can't form a segment, so this goes to the fallback line in the
      // catch.
      if(m_shape.m_nPoints < 2) {
        throw new Exception();
      }

      // Retrieve the points themselves
      aptPoints = new Point [m_shape.m_nPoints];

      for(i =0; i < m_shape.m_nPoints; ++i)
      {
        // Point keys are "P" plus the index, e.g. P0 and P1 for NPts=2. Every index up to NPts-1
        // must be present, or the whole set is rejected.
        strProp = cssps.getProperty(PROPSET_POINT + CSSUtilities.itoa(i));
        if(strProp == null) {
          throw new Exception();
        }

        ptPoint = CSSUtilities.parsePoint(strProp);
        aptPoints[i] = new Point(ptPoint.x, ptPoint.y);
      }
      // The point array is only replaced after every point has parsed.
      m_shape.m_points = aptPoints;

      // Set our bounding rect to point before normalize
      m_rect = m_shape.getBoundRect();

      // Connection information is optional
      strProp = cssps.getProperty(PROPSET_FROM_ID);
      if(strProp != null) {
        m_fromID = strProp;
      }

      strProp = cssps.getProperty(PROPSET_FROM_HS);
      if(strProp != null) {
        m_fromHotSpot = CSSUtilities.atoi(strProp);

        // An absent property leaves the -1 set by reset, while a present negative value becomes 0.
        if(m_fromHotSpot < 0) {
          m_fromHotSpot = 0;
        }
      }

      strProp = cssps.getProperty(PROPSET_TO_ID);
      if(strProp != null) {
        m_toID = strProp;
      }

      strProp = cssps.getProperty(PROPSET_TO_HS);
      if(strProp != null) {
        m_toHotSpot = CSSUtilities.atoi(strProp);

        if(m_toHotSpot < 0) {
          m_toHotSpot = 0;
        }
      }

      strProp = cssps.getProperty(PROPSET_TEXT_POS);
      if(strProp != null) {
        m_iTextPos = CSSUtilities.atoi(strProp);

        // m_iTextPos indexes a segment, so the valid range is 0..nPoints-2. For example, with 3
        // points only 0 or 1 is kept; anything else becomes -1.
        if((m_iTextPos < 0) || (m_iTextPos >= m_shape.m_nPoints - 1)) {
          m_iTextPos = -1;
        }
      }

      strProp = cssps.getProperty(PROPSET_TEXT_PERC);
      if(strProp != null) {
        m_iTextPerc = CSSUtilities.atoi(strProp);
        // Valid percentages are 0..99; a negative value, or 100 and above, falls back to 50.
        if((m_iTextPerc < 0) || (m_iTextPerc >= 100)) {
          m_iTextPerc = DEF_TEXT_PERCENT;
        }
      }
      return true;
    }
    catch(Exception e) {
      //
      // Get rid of our points and reset them to a line going downward.
      //
      m_shape.m_nPoints = 2;
      m_shape.m_points[0] = new Point(0, 0);
      m_shape.m_points[1] = new Point(100, 100);
    } // catch

    return false;
  }


  /**
   * canAddPoint
   * <p>
   * Can another point be added to this connector?
   * <p>
   * @return bool
   *              True if the connector has fewer than the maximum number of points.
   */
  public final boolean canAddPoint()
  {
    // The limit is MAX_SHAPE_POINTS, which is 14.
    return m_shape.m_nPoints < CSSFCConsts.MAX_SHAPE_POINTS ? true : false;
  }


  /**
   * canRemovePoint
   * <p>
   * Is this more than a simple line?
   * <p>
   * @return bool
   *              True if the connector has more than two points.
   */
  public final boolean canRemovePoint()
  {
    // Two points is the minimum, the same one applyConnStrProps enforces.
    return m_shape.m_nPoints > 2 ? true : false;
  }


  /**
   * ptOnConnector
   * <p>
   * Determines if the point is close enough to any of the connector line segments to be in range.
   * <p>
   * @param   pPoint The point to test.
   * @return bool
   *              True if the point is on the connector.
   */
  public boolean ptOnConnector(Point pPoint)
  {
    // Hit tolerance in pixels, used for both the whole-shape rect and each segment's rect.
    int nLineWidth = 3;

    boolean bResult = false;
    CSSRect  cssrectBounds;
    CSSRect  cssrectSegmentBounds;
    int      i;

    float fX1, fY1, fX2, fY2, fY_Prime, fX_Prime, fSlope;
    double fN;

    cssrectBounds = m_shape.getBoundRect();
    cssrectBounds.inflateRect(nLineWidth, nLineWidth);
    // The cheap whole-shape rect test comes first, so most misses skip the per-segment math.
    if(cssrectBounds.ptInRect(pPoint)){

      // Now we have to break out the line by point-to-point and then loop through each of those
      for(i =0; i < m_shape.m_nPoints - 1; i++)
      {
        // Line, or arc, it doesn't matter, we just check for enclosing rect first
        fX1 = m_shape.m_points[i].x;
        fY1 = m_shape.m_points[i].y;
        fX2 = m_shape.m_points[i + 1].x;
        fY2 = m_shape.m_points[i + 1].y;

        cssrectSegmentBounds = new CSSRect(m_shape.m_points[i].x, m_shape.m_points[i].y,
          m_shape.m_points[i + 1].x, m_shape.m_points[i + 1].y);
        // The endpoints can come in any order, so the corners are ordered before inflating and
        // testing.
        cssrectSegmentBounds.normalizeRect();
        cssrectSegmentBounds.inflateRect(nLineWidth, nLineWidth);             //#? - may be better to inflate the long axis?
        if(cssrectSegmentBounds.ptInRect(pPoint)){
          // If it's a vertical or horizontal line, the rect check is enough
          if(Math.abs(fX1 - fX2) < nLineWidth || Math.abs(fY1 - fY2) < nLineWidth){
            return true ;
          }
          // Otherwise we have to do some math
          fSlope = (fY2-fY1)/(fX2-fX1);

          fY_Prime = pPoint.y - Math.abs( fSlope*(pPoint.x-fX1) + fY1 );
          fX_Prime = pPoint.x - Math.abs( (pPoint.y-fY1)/fSlope + fX1);

          fN = Math.abs(fY_Prime*fX_Prime/Math.sqrt(fY_Prime*fY_Prime + fX_Prime*fX_Prime));

          //If fN is less than line width, well call it close enough (NaN: exactly on the line)
          if(fN <= nLineWidth || Double.isNaN(fN)){
            return true ;
          }
        }
      }
    }

    // Reached when no segment is within range.
    return  bResult;
  }


  /**
   * reset
   * <p>
   * Resets all of the member vars.
   */
  public void reset()
  {
    m_fromID = "";
    m_toID = "";
    // -1 hot spots and text position are what applyConnStrProps leaves when the matching
    // properties are absent.
    m_fromHotSpot = -1;
    m_toHotSpot = -1;
    m_iTextPos = -1;
    m_iTextPerc = DEF_TEXT_PERCENT;
  }

}
