/*
 * Draws a flowchart and turns mouse, key and menu input into editing requests for the parent UI.
 * Graphics sit in m_arrGraphics in page units and drawing order, the selection holds indexes into
 * that vector, and toWindowSpace/toPageSpace convert using the zoom factor and right-to-left
 * mirroring. A left press (onLButtonDown) sets capture, sizing or moving state and a grab offset.
 * Each motion (mouseMoved) snaps the cursor and repaints a rubber push outline. The release
 * (onLButtonUp) reports a move, resize, band selection or new graphic as a client action, then
 * releaseCapture resets the state.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class CSSFCWorkspace extends Component
                                implements ActionListener, ItemListener,
                                           MouseListener, MouseMotionListener,
                                           KeyListener 
{
	/**
	 * Number of captured mouse-move events needed before the push outline is painted and before a
	 * release counts as a move, resize or insert; a press and release with fewer moves only
	 * changes the selection.
	 */
	private static final int MIN_MOUSE_MOVED = 2;

	// pixels offset from rect corners (half rect sz)
	private static final int SEL_HANDLE_SZ = 7;

	/**
	 * Half of the handle size by integer division: 7 / 2 gives 3, so a handle drawn at x = 100
	 * covers pixels 97 to 104.
	 */
	private static final int SEL_DX = SEL_HANDLE_SZ / 2;

	private static final int SCROLL_MAX = 100;

	private static final int HS_DX = 2;

	private static final int SELHOTSPOT_DX = 7;

	/**
	 * Graphics in painting order: later elements are drawn over earlier ones, and hit tests search
	 * from the end so the topmost wins. The selection stores positions in this vector, so removing
	 * an element shifts the meaning of any stored index above it.
	 */
	public Vector m_arrGraphics = new Vector();

	/**
	 * Read only when enabling the undo menu item; the value is set from outside this class.
	 */
	public boolean m_bCanUndo;

	/**
	 * Read only when enabling the redo menu item; the value is set from outside this class.
	 */
	public boolean m_bCanRedo;

	/**
	 * Toggled by doCommand; the grid is painted only on screen, never when printing.
	 */
	public boolean m_bShowGrid;

	/**
	 * Toggled by doCommand; when set, drawAll marks each step's connection points on screen.
	 */
	public boolean m_bShowHotSpots;

	/**
	 * Toggled by doCommand; when set, passThruGrid rounds the dragged selection corner to the
	 * grid.
	 */
	public boolean m_bSnapToGrid;

	// parms for status bar (when mouse moves)
	public String m_cszStatusBarPoint;

	/**
	 * Format with %1..%4 placeholders for the two corners of the push rect; when null, formatText
	 * falls back to "(%1, %2), (%3, %4)".
	 */
	public String m_cszStatusBarRect2;

	// zoom factor (1.0 is 100%)
	private double m_fZoom;
	
	/**
	 * Supplies editability, RTL, template selection, default sizes and layout flags, and receives
	 * client actions and automation events; nearly every method dereferences it, so the
	 * no-argument constructor leaves it null and unusable for painting or input.
	 */
	private CSSFlowChartUI m_parentUI;

	/**
	 * Component width in pixels, taken at each paint; right-to-left mirroring computes x as
	 * m_width - x, so it stays 0 until the first paint.
	 */
	private int m_width;

	// size of grid, in page units
	private Dimension m_szGrid;

	// in page units for printing
	public Dimension m_szPage;

	/**
	 * Integer indexes into m_arrGraphics. Element 0 is what getSelGraphic() returns and what
	 * sizing acts on; drawAll draws the last element's handles as the pivot; select with
	 * bReplaceCurSel false inserts at the front.
	 */
	private Vector m_arrSel = new Vector();

	/**
	 * True from a left press (when editable, or on a Shift removal) or a template drag until
	 * releaseCapture; onLButtonUp does nothing without it and mouseMoved only tracks the push
	 * outline while it is set.
	 */
	private boolean m_bCaptured;

	/**
	 * Set when the selection changes during a capture; onLButtonUp or onRButtonUp turns it into a
	 * selChanged notification and clears it, and releaseCapture also clears it.
	 */
	private boolean m_bSelChanged;

	/**
	 * Set by passThruHotSpots when a dragged connector endpoint has snapped to a connection point;
	 * it widens the repaint margin of the push rect and draws three nested squares at that point.
	 */
	private boolean m_bSelHotSpot;

	/**
	 * Whether the rubber push outline is drawn; mouseMoved clears it when the cursor leaves the
	 * visible area and sets it again on return.
	 */
	private boolean m_bShowPush;

	/**
	 * True when the press began on a sizing handle or on empty space (band selection); false while
	 * moving a selection or dragging a template item.
	 */
	private boolean m_bSizing;

	/**
	 * newGraphic selects and repaints a newly added graphic only while this is set, so graphics
	 * loaded before the user starts editing leave the selection alone.
	 */
	private boolean m_bStartedEditing;

	/**
	 * Counts captured motion events; reset to 0 on each press and preset to MIN_MOUSE_MOVED for a
	 * template drag so its outline shows at once.
	 */
	private int m_iNumMouseMoved;

	/**
	 * Handle from getSelHandle: 0..8 row by row for steps (1 top, 3 left, 5 right, 7 bottom
	 * middle, corners 0, 2, 6, 8) or the point index for a connector.
	 */
	private int m_iSelHandle;

	/**
	 * Offset from the selection's window top-left to the grab point while moving, so the outline
	 * stays under the same spot of the shape; zero while sizing.
	 */
	private Point m_ptDeltaPush = new Point();
	
	/**
	 * Last cursor position in window pixels after grid and hotspot snapping; drawAll paints the
	 * push outline from it.
	 */
	private Point m_ptPrev = new Point();

	/**
	 * Fixed anchor while sizing: the corner or edge midpoint opposite the grabbed handle, or the
	 * press point for a band selection.
	 */
	private Point m_ptStartDragRect = new Point();

	/**
	 * General context menu, filled from a property tree by populateMenus and refreshed by
	 * enableSubMenus before each showing.
	 */
	private PopupMenu m_popupMenu = new PopupMenu();

	/**
	 * In right-to-left mode the first paint initializes the panel's scrollbars and later paints
	 * only update them.
	 */
	private boolean m_bInit = true;
    
    /**
     * Paints the background, the gaps that break the grid lines, and the interior of hollow
     * selection handles.
     */
    public Color m_clrBg;
    public Color m_clrGrid;
    public Color m_clrHotSpot;
    /**
     * Outline colour of handles for a single selection or for the pivot of a multiple selection.
     */
    public Color m_clrSelHandle;
    /**
     * Colour of connector endpoint handles that sit on a connection point.
     */
    public Color m_clrConnSelHandle;
    /**
     * Colour of filled handles on the non-pivot graphics of a multiple selection.
     */
    public Color m_clrMultiSelHandle;
    /**
     * Copied from the first screen Graphics that drawAll sees; print sets it on printer graphics
     * that report no font.
     */
    private Font m_pFont;

	/**
	 * 
	 * Constructor.
	 * 
	 */
	public CSSFCWorkspace() {
		super();
	}

	/**
	 * Combined constructor.
	 * 
	 * @param parentUI
	 * @param language
	 * 
	 */
	public CSSFCWorkspace(CSSFlowChartUI parentUI, String language) {
		// Starts with nothing captured or selected, zoom 1.0, a 12 x 12 grid and a 1200 x 750
		// page, both in page units.
		this();
		
		m_bCanRedo = false;
		m_bCanUndo = false;
		m_bCaptured = false;
		m_bSelChanged = false;
		m_bSelHotSpot = false;
		m_bShowPush = false;
		m_bShowHotSpots = false;
		m_bShowGrid = false;
		m_bSnapToGrid = false;
		m_bSizing = false;
		m_bStartedEditing = false;
		m_iNumMouseMoved = 0;
		m_iSelHandle = 0;
		m_fZoom = 1.0;
		
		m_parentUI = parentUI;
		m_pFont = null;
		m_szGrid = new Dimension(12, 12);
		m_szPage = new Dimension(1200, 750);
		
		m_width = 0;
		// pixel colors
		m_clrBg = Color.white;
		m_clrGrid = Color.lightGray;
		m_clrSelHandle = Color.black;
		m_clrConnSelHandle = new Color(204, 0, 0); 		// 0xcc0000
		m_clrMultiSelHandle = new Color(102, 153, 204);	// 0x6699cc
		m_clrHotSpot = new Color(204, 0, 0);			// 0xcc0000
		// status bar text
		m_cszStatusBarPoint = null;
		m_cszStatusBarRect2 = null;
		// The workspace is its own mouse, motion and key listener, so all input reaches the
		// handlers in this class.
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		
	} // CSSFCWorkspace()

	/**
	 * Captures menu item selection events.
	 * 
	 * @param e
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		// The source must be a CSSFCMenuItem, as added by populateSubMenus; its command string is
		// routed through menuCommand.
		menuCommand(((CSSFCMenuItem)e.getSource()).getCommand());
	} // actionPerformed
	
	/**
	 * Returns the push rect for the mouse point.
	 * 
	 * @param ptMouse
	 * 
	 */
	CSSRect calcPushRectFromPoint(Point ptMouse) 
	{
	    // Rounding here means adding a margin around the result, which suits repaint regions
	    // rather than drawing or reporting.
	    return calcPushRectFromPoint(ptMouse, true);
	} // calcPushRectFromPoint()
	
	/**
	 * Returns the push rect for the mouse point.
	 *
	 * @param ptMouse
	 * @param bRound
	 *
	 */
	CSSRect calcPushRectFromPoint(Point ptMouse, boolean bRound) 
	{
		CSSRect	rectNew;
		CSSFCConnector pConn = null;
		
		// The base rect comes from one of four cases: sizing a connector point, sizing a step or
		// band from the anchor m_ptStartDragRect, inserting a template shape when nothing is
		// selected, or moving the selection; all results are in window pixels.
		if (m_bSizing) 
		{
			// resizing conn or drawing new (resizeable) gfc?
			if ((pConn = getSelectedConnector()) != null) 
			{
				// Converts the connector to window space, replaces the grabbed point with the
				// cursor and bounds the resulting polyline: points (0,0) and (100,0) at zoom 1
				// with point 1 dragged to (100,50) give the rect (0,0,100,50).
				CSSFCShape shape = new CSSFCShape(pConn.m_shape.m_shapeId);			
				toWindowSpace(pConn.m_shape, shape);
				shape.m_points[m_iSelHandle] = new Point(ptMouse);
				rectNew = shape.getBoundRect();
			} 
			else if (m_iSelHandle > 0 && (m_iSelHandle % 2) == 1) 
			{
                // If dragging w/ top or bottom handle then only resize the height (not the width)
                CSSRect selRect = getSelRect();
                
                // Top and bottom handles
                if (m_iSelHandle == 1 || m_iSelHandle == 7) 
                {
                	rectNew = new CSSRect(selRect.left, 
                					  Math.min(ptMouse.y, m_ptStartDragRect.y), 
                					  selRect.right, 
                					  Math.max(ptMouse.y, m_ptStartDragRect.y));
                } 
                else // Left and right handles 
                {
                	rectNew = new CSSRect(Math.min(ptMouse.x, m_ptStartDragRect.x), 
                					  selRect.top, 
                                      Math.max(ptMouse.x, m_ptStartDragRect.x), 
                                      selRect.bottom);
                }
            } 
			else 
			{
            	// Corner handles and band selection span the anchor and the cursor; min and max
            	// keep left below right even when dragging past the anchor, so anchor (50,50) and
            	// cursor (20,30) give (20,30,50,50).
            	rectNew = new CSSRect(Math.min(ptMouse.x, m_ptStartDragRect.x), 
            					  Math.min(ptMouse.y, m_ptStartDragRect.y), 
                                  Math.max(ptMouse.x, m_ptStartDragRect.x), 
                                  Math.max(ptMouse.y, m_ptStartDragRect.y));
            }

			// when sizing, the offset below is taken from the new rect's own corner
            ptMouse = rectNew.topLeft();
		} 
		else if (!haveSel()) 
		{
			// inserting new gfc
			rectNew = getDefaultShapeRect(m_parentUI.getTemplateSelShape());
			// The template's default size is in page units and its rect starts at 0,0, so scaling
			// right and bottom scales the size: 100 x 60 at zoom 1.5 becomes 150 x 90.
			rectNew.right = (int)Math.round(rectNew.right * m_fZoom);
			rectNew.bottom = (int)Math.round(rectNew.bottom * m_fZoom);
		} 
		else 
		{
			// moving existing
			CSSRect selRect = getSelRect();
			rectNew = new CSSRect(selRect.left, selRect.top, 
							  selRect.right, selRect.bottom);
		}

		// keep our cusor under the selection's same reference point
		rectNew.offsetRect(ptMouse.x - m_ptDeltaPush.x - rectNew.topLeft().x, 
						   ptMouse.y - m_ptDeltaPush.y - rectNew.topLeft().y);
		
		// With rounding, the rect grows by one pixel, or by the handle size when a connection
		// point is snapped, so the repaint also covers the outline and the nested squares drawn
		// around that point.
		if (bRound)
		{
		    // add selection handle margin, if a hotspot is selected
		    CSSUtilities.expandRect(rectNew, m_bSelHotSpot ? SEL_HANDLE_SZ : 1);
		}
		return rectNew;
		
	} // calcPushRectFromPoint()

    public final boolean canZoomIn() 
	{
	    // 4.0 is the top of the zoom steps used by doCommand.
	    return m_fZoom < 4.0;
	} // canZoomIn()

	public boolean canZoomOut() 
	{
	    // 0.5 is the bottom of the zoom steps used by doCommand.
	    return m_fZoom > 0.5;
	} // canZoomOut()

	/**
	 * Returns true if can accept.
	 * 
	 * @param rect
	 * @param szId
	 * 
	 */
	public final boolean checkConnForSteps(CSSRect rect, String[] szId) 
	{
		// rect is the new connector's push rect in page units, whose top-left is the start point.
		// Returns false for null arguments, or when connectors must be attached and no step lies
		// under the start point; szId[0] is only written when a step is found.
		CSSRect rectGfc = new CSSRect();
		Point ptHotSpot;
		CSSFCGraphic pGfc;

		if (rect == null || szId == null) 
		{
			return false;
		}

		// A fresh point that getHotSpot fills for each connection point tested.
		ptHotSpot = rect.topLeft();

		// searches backwards, typical case: a step, then conns inside its rect
		for (int i=m_arrGraphics.size()-1; i >= 0; i--) 
		{
			pGfc = (CSSFCGraphic)m_arrGraphics.elementAt(i);
			if (pGfc.isStep()) 
			{
				rectGfc.copyRect(pGfc.getRect());
				// allow 1 pixel on bottom or right
				CSSUtilities.adjustRect(rectGfc, 0, 0, 1, 1);
				// adjustRect adds its arguments to left, top, right and bottom, so the step rect
				// here includes its right and bottom edges.
				if (rectGfc.ptInRect(rect.topLeft())) 
				{
					// connect to this step
					int k = 0;
					
					// Only connection points 0 to 3 are compared; k ends at 4 when none equals the
					// start point exactly.
					for (; k <= 3; k++) 
					{
						if (pGfc.getHotSpot(k, ptHotSpot) && ptHotSpot.equals(rect.topLeft())) 
						{
							break;
						}
					}

					if (k > 3) 
					{
						// requires dropping on a connection point?
						if (!m_parentUI.m_bConnsMustBeAttached) 
						{
							return true;
						}
						// move dragged pt to where it will attach
						pGfc.getHotSpot(2, ptHotSpot);
						// Adding the same delta to both sides moves rather than resizes the rect:
						// rect (40,90,140,90) with point 2 at (50,100) moves by (10,10) to
						// (50,100,150,100).
						CSSUtilities.adjustRect(rect, ptHotSpot.x - rect.left, 
										  ptHotSpot.y - rect.top, 
										  ptHotSpot.x - rect.left, 
									      ptHotSpot.y - rect.top);
					}
					// The step is reported as the connector's start even when connectors need not
					// be attached, as long as the start point is inside it.
					szId[0] = pGfc.getID();
					return true;
				} // ptInRect
			} // isStep()
		} // for m_arrGraphics

		// no step found under connection?
		if (!m_parentUI.m_bConnsMustBeAttached) 
		{
			return true;
		}
		
		return false;
		
	} // checkConnForSteps()

	/**
	 * Clears the curent selelection.
	 * 
	 */
	public void clearSel()
	{
		if (haveSel()) 
		{
			// Invalidating first matters: invalidateSel computes the repaint area from the
			// selection, which is empty after the removal.
			invalidateSel();
			m_arrSel.removeAllElements();
			// Outside a capture the change is not flagged, so programmatic clears send no
			// selChanged notification.
			if (m_bCaptured) 
			{
				m_bSelChanged = true;
			}
		}
	} // clearSel()

	/**
	 * Draws all graphics, including selection indicators.
	 * 
	 * @param dc
	 * 
	 */
	public void drawAll(Graphics dc, boolean bScreen) 
	{
	    boolean bRTL = m_parentUI.m_bRTL;
	    int x = 0;
	    int y = 0;
	    CSSFCGraphic pGfc = null;
	    CSSFCShapeProps prop = new CSSFCShapeProps();
		CSSRect rectSel = new CSSRect();
		CSSRect rectGfc = new CSSRect();
		CSSFCShape pConnRefShape = null;
		Dimension szDx = new Dimension();
		Dimension szPushRefDx = new Dimension();
		String szText = "";
		
		// The first screen font is kept so that print can lend it to printer graphics that have
		// none.
		if (m_pFont == null)
		{
			m_pFont = new Font(dc.getFont().getName(), dc.getFont().getStyle(), dc.getFont().getSize());
		}

		// need to set fonts on dc for m_rectText

		if (bScreen && m_bShowGrid) 
		{
			// draw the grid back to front, since there's overlap using this method
			szDx.width = (int)Math.round(m_fZoom * m_szGrid.width);
			szDx.height = (int)Math.round(m_fZoom * m_szGrid.height);
			dc.setColor(m_clrGrid);
			CSSRect rect = new CSSRect(0, 0, getPreferredSize().width,  
								   		 getPreferredSize().height);
			
			for (x = 0; x <= rect.right; x += szDx.width) 
			{
				if (x >= 0) 
				{
					// In right-to-left mode vertical lines are mirrored from the right edge;
					// horizontal lines need no mirroring.
					int j = bRTL ? (m_width - x) : x;  
					dc.drawLine(j, rect.top, j, rect.bottom);
				}
			}
			
			for (y = 0; y <= rect.bottom; y += szDx.height) 
			{
				if (y >= 0) 
				{
					dc.drawLine(rect.left, y, rect.right, y);
				}
			}
			
			// Two-pixel-wide background lines half a cell away then break the grid lines, leaving
			// short segments around each crossing: with a 12-pixel grid, lines at 0, 12, 24 are
			// cut at x = 4, 5, 16, 17 and y = 6, 7, 18, 19.
			dc.setColor(m_clrBg);
			for (x = (szDx.width / 2) - 2; x <= rect.right; x += szDx.width) 
			{
				if (x >= 0) 
				{
					int j = bRTL ? (m_width - x) : x;  
					dc.drawLine(j, rect.top, j, rect.bottom);
					dc.drawLine(j+1, rect.top, j+1, rect.bottom);
				}
			}
			
			for (y = (szDx.height / 2); y <= rect.bottom; y += szDx.height) 
			{
				if (y >= 0) 
				{
					dc.drawLine(rect.left, y, rect.right, y);
					dc.drawLine(rect.left+1, y, rect.right+1, y);
				}
			}
			
		} // bScreen ...

		// draw all the graphics with handles to indicate selection
		for (int i = 0; i < m_arrGraphics.size(); i++) 
		{
			// Graphics are drawn in list order, so later ones cover earlier ones; prop is a copy,
			// so drawing cannot alter the stored properties.
			pGfc = getGraphic(i);
			prop.copy(pGfc.m_shapeProps);

			int textPos;
			int textPerc;
			String pText;

			if (pGfc.isConnector()) 
			{
				CSSFCConnector pConn = (CSSFCConnector)pGfc;
				textPos = pConn.m_iTextPos;
				textPerc = pConn.m_iTextPerc;
				// Wrapping applies only when the shown text equals the unformatted text; connector
				// labels wrap at 15 characters on at most 2 rows, step labels at 11 characters on
				// at most 4 rows, with "..." when cut.
				if (m_parentUI.m_bAutoWrapConnText && 
				        (pGfc.getText().compareTo(pGfc.getTextUnfmt()) == 0)) 
				{
					pText = makeWordWrap(pGfc.getText(), 15, 2, true);
				} 
				else 
				{
					pText = pGfc.getText();
				}
			} 
			else 
			{
				textPos = -1;
				textPerc = 50;
				if (m_parentUI.m_bAutoWrapStepText && 
				        (pGfc.getText().compareTo(pGfc.getTextUnfmt()) == 0)) 
				{
					pText = makeWordWrap(pGfc.getText(), 11, 4, true);
				} 
				else 
				{
					pText = pGfc.getText();
				}
			}

			// draw shape and text
			CSSFCShape shape = new CSSFCShape();
			pGfc.getShape(shape);

			// Connector points are stored in page units and converted to window pixels here before
			// drawing.
			if (pGfc.isConnector()) 
			{
				CSSFCConnector pConn = (CSSFCConnector)pGfc;
				toWindowSpace(pConn.m_shape, shape);
			}

			CSSRect pRectRef;
			
			// Only non-centred text needs a reference rect; it is the graphic's window rect
			// including stroke and arrows.
			if (pGfc.m_shapeProps.m_textAlign != CSSFCConsts.FC_ALIGN_CENTER)
			{
			    getGraphicRect(i, true, rectGfc);
			    pRectRef = rectGfc;
			}
			else
			{
			    pRectRef = null;
			}

			prop.drawShape(dc, pGfc.getShapeID(), shape, 
							(float)m_fZoom, null, bRTL, m_width, 
							pText, pGfc.m_rectText, 
							textPos, textPerc, pRectRef);
			
			if (bScreen && m_bShowHotSpots) 
			{
				drawHotSpots(dc, pGfc);
			}
		} // for m_arrGraphics

		// paint rubber push rect
		if (m_bShowPush && m_iNumMouseMoved >= MIN_MOUSE_MOVED) 
		{
			dc.setColor(Color.black);
			CSSFCConnector connector;

			if ((connector = getSelectedConnector()) != null) 
			{
			    CSSFCShape shapeConn = new CSSFCShape(connector.getShapeID());
			    toWindowSpace(connector.m_shape, shapeConn);
	
				// Sizing moves only the grabbed point to the cursor; moving shifts every point by
				// the same offset that calcPushRectFromPoint uses for rects.
				if (m_bSizing) 
				{
					pConnRefShape = shapeConn;
					shapeConn.m_points[m_iSelHandle].x = m_ptPrev.x;
					shapeConn.m_points[m_iSelHandle].y = m_ptPrev.y;
				} 
				else 
				{
					szPushRefDx.width = m_ptPrev.x - m_ptDeltaPush.x - 
											shapeConn.getBoundRect().topLeft().x;
					szPushRefDx.height = m_ptPrev.y - m_ptDeltaPush.y - 
											shapeConn.getBoundRect().topLeft().y;
					for (int i = 0; i < shapeConn.m_nPoints; i++) 
					{
						shapeConn.m_points[i].x += szPushRefDx.width;
						shapeConn.m_points[i].y += szPushRefDx.height;
					}
					pConnRefShape = shapeConn;
				}

				drawPolyline(dc, pConnRefShape.m_points, pConnRefShape.m_nPoints);

				// Three nested squares mark a snapped connection point: expanding by 7 and
				// adjusting left/top by 1 gives (x-6, y-6, x+7, y+7), then each step shrinks by
				// one pixel.
				if (m_bSelHotSpot) 
				{
					rectGfc = new CSSRect(pConnRefShape.m_points[m_iSelHandle].x, 
								      pConnRefShape.m_points[m_iSelHandle].y, 
									  pConnRefShape.m_points[m_iSelHandle].x, 
									  pConnRefShape.m_points[m_iSelHandle].y);
						
					CSSUtilities.expandRect(rectGfc, SEL_HANDLE_SZ);
					CSSUtilities.adjustRect(rectGfc, 1, 1, 0, 0);
					dc.drawRect(rectGfc.left, rectGfc.top, 
							rectGfc.width(), rectGfc.height());
						
					CSSUtilities.expandRect(rectGfc, -1);
					dc.drawRect(rectGfc.left, rectGfc.top, 
							rectGfc.width(), rectGfc.height());
					
					CSSUtilities.expandRect(rectGfc, -1);
					dc.drawRect(rectGfc.left, rectGfc.top, 
							rectGfc.width(), rectGfc.height());
				}
			} 
			else 
			{
				rectSel = calcPushRectFromPoint(m_ptPrev, false);
				// A new connector from the template is previewed as a straight line from corner to
				// corner; everything else as a rectangle grown one pixel right and bottom so its
				// edges are covered.
				if (!haveSel() && !m_bSizing && 
				     CSSFCShape.isConnector(m_parentUI.getTemplateSelShape())) 
				{
					dc.drawLine(rectSel.topLeft().x, rectSel.topLeft().y, 
							rectSel.bottomRight().x, rectSel.bottomRight().y);
				} 
				else 
				{
					CSSUtilities.adjustRect(rectSel, 0, 0, 1, 1);
					dc.drawRect(rectSel.left, rectSel.top, 
							rectSel.width(), rectSel.height());
				}
			}
		} // m_bShowPush ...

		// draw selection indicators
		if (bScreen && haveSel()) 
		{
			dc.setColor(Color.black);
			for (int i = 0; i < m_arrSel.size(); i++) 
			{
				boolean bPivot = i == m_arrSel.size()-1;
				pGfc = getSelGraphic(i);
				if (pGfc.isConnector()) 
				{
					CSSFCConnector pConn = (CSSFCConnector)pGfc;
                    CSSFCShape shapeConn = new CSSFCShape(pGfc.getShapeID());
               		toWindowSpace(pConn.m_shape, shapeConn);
               		// The start point of a connector is drawn as a solid dot when connectors must
               		// be attached; either endpoint uses the hot colour when it is attached to a
               		// connection point (hotspot index 0 or more).
               		paintSelHandle(dc, shapeConn.m_points[0].x, shapeConn.m_points[0].y, 
               				   		bPivot, pConn.m_fromHotSpot >= 0, 
									m_parentUI.m_bConnsMustBeAttached);
	
               		paintSelHandle(dc, shapeConn.m_points[shapeConn.m_nPoints - 1].x, 
	                                shapeConn.m_points[shapeConn.m_nPoints - 1].y, 
		                            bPivot, pConn.m_toHotSpot >= 0);
	
		            for (int j = 1; j < shapeConn.m_nPoints - 1; j++) 
		            {
		            	paintSelHandle(dc, shapeConn.m_points[j].x, shapeConn.m_points[j].y, bPivot);
		            }
				} 
				else 
				{
					// A selection index no longer in the list ends drawing of the remaining
					// handles.
					if (!getGraphicRect((Integer)m_arrSel.elementAt(i), false, rectGfc)) 
					{
						return;
					}
	
					// Steps get an outline plus eight handles at the corners and edge midpoints,
					// matching the positions getSelHandle tests.
					dc.drawRect(rectGfc.left, rectGfc.top, 
							rectGfc.right - rectGfc.left, rectGfc.bottom - rectGfc.top);
					dc.setColor(Color.black);
	
					paintSelHandle(dc, rectGfc.left, rectGfc.top, bPivot);
					paintSelHandle(dc, rectGfc.left, rectGfc.centerPoint().y, bPivot);
					paintSelHandle(dc, rectGfc.left, rectGfc.bottom, bPivot);
					paintSelHandle(dc, rectGfc.right, rectGfc.top, bPivot);
					paintSelHandle(dc, rectGfc.right, rectGfc.centerPoint().y, bPivot);
					paintSelHandle(dc, rectGfc.right, rectGfc.bottom, bPivot);
					paintSelHandle(dc, rectGfc.centerPoint().x, rectGfc.top, bPivot);
					paintSelHandle(dc, rectGfc.centerPoint().x, rectGfc.bottom, bPivot);
				}
			} // for m_arrSel
		} // bScreen && m_arrSel ...
		
	} // drawAll()

	/**
	 * Web version of dc.DrawPolyline().
	 * 
	 * @param dc
	 * @param points
	 * @param nPoints
	 * 
	 */
	public void drawPolyline(Graphics dc, Point[] points, int nPoints) 
	{
	    // Copies the first nPoints points into coordinate arrays for Graphics.drawPolyline; points
	    // must hold at least nPoints entries.
	    int[] x = new int[nPoints];
	    int[] y = new int[nPoints];
	    
        for (int i = 0; i < nPoints; i++)
        {
			x[i] = points[i].x;
            y[i] = points[i].y;
        }
        
        dc.drawPolyline(x, y, nPoints);
	} // drawPolyline()

	/**
	 * Deletes the graphic identified by the ID.
	 * 
	 * @param id
	 * 
	 */
	public boolean deleteGraphic(String id) 
	{
		Vector arrIds = new Vector();
		int i;
		CSSFCGraphic pGfc;

		// The selection is cleared first because it holds indexes that the removal would shift.
		clearSel();

		if ((pGfc = getGraphic(id)) == null) 
		{
			return false;
		}

		if ((i = getGraphicPos(pGfc)) < 0) 
		{
			return false;
		}

		// Graphics above i move down one place, so the same index now names the next graphic.
		m_arrGraphics.removeElementAt(i);

		// select next one in group (index stays the same)
		select((i == m_arrGraphics.size()) ? 0 : i, true);

		return true;
	} // deleteGraphic()

	/**
	 * Applies one command ID. Zoom commands run even when the chart is not editable, printing is
	 * also allowed, and everything else needs editing. Returns false for refused or unknown
	 * commands; on success the workspace repaints.
	 */
	boolean doCommand(int command) 
	{
		boolean bSuccess = true;
		boolean bPrint = false;
		CSSPropertySetEx propSetAEvprops = new CSSPropertySetEx();
		String szAEventName = null;

		if (command == CSSFCConsts.ID_FLOWCHART_ZOOM50) 
		{
			setZoom(0.5);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOM75) 
		{
			setZoom(0.75);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOM100) 
		{
			setZoom(1.0);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOM150) 
		{
			setZoom(1.5);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOM200) 
		{
			setZoom(2.0);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOM400) 
		{
			setZoom(4.0);
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOMIN) 
		{
			// Zoom in and out step along the ladder 0.5, 0.75, 1, 1.5, 2, 4 by exact comparison:
			// from 1.0, zoom in gives 1.5 and zoom out gives 0.75.
			if ((bSuccess = canZoomIn())) 
			{
				if (m_fZoom == 2.0) 
				{
					setZoom(4.0);
				} 
				else if (m_fZoom == 1.5) 
				{
					setZoom(2.0);
				} 
				else if (m_fZoom == 1.0) 
				{
					setZoom(1.5);
				} 
				else if (m_fZoom == 0.75) 
				{
					setZoom(1.0);
				} 
				else if (m_fZoom == 0.5) 
				{
					setZoom(0.75);
				}
			}
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_ZOOMOUT) 
		{
			if ((bSuccess = canZoomOut())) 
			{
				if (m_fZoom == 4.0) 
				{
					setZoom(2.0);
				} 
				else if (m_fZoom == 2.0) 
				{
					setZoom(1.5);
				} 
				else if (m_fZoom == 1.5) 
				{
					setZoom(1.0);
				} 
				else if (m_fZoom == 1.0) 
				{
					setZoom(0.75);
				} 
				else if (m_fZoom == 0.75) 
				{
					setZoom(0.5);
				}
			}
		} 
		else if (!m_parentUI.isEditable() && command != CSSFCConsts.ID_FLOWCHART_PRINT) 
		{
			bSuccess = false;
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_HOTSPOTS) 
		{
			m_bShowHotSpots = !(m_bShowHotSpots);
			szAEventName = "HotSpots";
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_GRID) 
		{
			m_bSnapToGrid = !(m_bSnapToGrid);
			szAEventName = "SnapToGrid";
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_SHOW_GRID) 
		{
			m_bShowGrid = !(m_bShowGrid);
			szAEventName = "Grid";
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_PRINT) 
		{
			szAEventName = "Print";
			bPrint = true;
		} 
		else if (command == CSSFCConsts.ID_FLOWCHART_SIZEDEFAULT && isSingleSel()) 
		{
			CSSFCGraphic pGfc = getSelGraphic();
			if (pGfc.isConnector()) 
			{
				m_parentUI.m_szConnDefault = pGfc.getRect().size();
			} 
			else 
			{
				m_parentUI.m_szStepDefault = pGfc.getRect().size();
			}
			szAEventName = "SetDefaultSize";
		} 
		else 
		{
			bSuccess = false;
		}

		// Automation events are fired for the toggles, print and default size, with an empty
		// property set.
		if (szAEventName != null) 
		{
			m_parentUI.fireAutomationEvent(szAEventName, propSetAEvprops);
		}
		
		// Printing happens after the automation event so listeners hear of it first.
		if (bPrint) 
		{
			print();
		}

		if (bSuccess) 
		{
			repaint();
		}
		return bSuccess;
		
	} // doCommand()

	/**
	 * Draw the shape's hotspots. 
	 * 
	 * @param dc
	 * @param graphic
	 * 
	 */
	public final void drawHotSpots(Graphics dc, CSSFCGraphic graphic) 
	{
	    // Connectors have no connection points to mark. The template's connection points are
	    // copied and then mapped into the graphic's window rect by getHotSpots.
	    CSSFCShape shape = new CSSFCShape();
	    int shapeID = graphic.getShapeID();
	   
	    if (CSSFCShape.isConnector(shapeID))
	    {
	        return;
	    }
	    
	    // Get the hotspot corrdinates for the shape, and transform them to the graphic's bounding rectangle.
	    shape.copy(CSSFCShape.getHotSpots(shapeID));
	    if (!getHotSpots(graphic, true, shape))
	    {
	        return;
	    }

	    dc.setColor(m_clrHotSpot);
	    
	    for (int i = 0; i < shape.m_nPoints; i++)
	    {
	        // Draw x centered on hotspot
	        dc.drawLine(shape.m_points[i].x - 2, shape.m_points[i].y - 2, 
	        		shape.m_points[i].x + 2, shape.m_points[i].y + 2);
	        dc.drawLine(shape.m_points[i].x - 2, shape.m_points[i].y + 2, 
	        		shape.m_points[i].x + 2, shape.m_points[i].y - 2);
	    }
	    
	} // drawHotSpots()

	private void enableDisableMenuItem(MenuItem menuItem) 
	{
		// Org charts count as not editable for editing items, yet Delete stays available in them
		// for a single selection.
		boolean bEditable = m_parentUI.isEditable() && !(m_parentUI.isOrgChart());
		boolean bOrgChart = m_parentUI.isOrgChart();	
		String szClassName = menuItem.getClass().getName();
			
		// The class name is compared exactly, so only plain CSSFCMenuItem objects are set here;
		// checkbox items and submenus keep their state, and plain java.awt.MenuItem objects are
		// disabled below.
		if ((szClassName.compareTo("com.garbeno.applets.flowchart.CSSFCMenuItem")) == 0)
		{
			String szCommand = ((CSSFCMenuItem)menuItem).getCommand();
			
			if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOMIN) == 0) 
			{
				menuItem.setEnabled(canZoomIn());
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOMOUT) == 0) 
			{
				menuItem.setEnabled(canZoomOut());
			}
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM400) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 4.0);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM200) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 2.0);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM150) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 1.5);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM100) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 1.0);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM75) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 0.75);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ZOOM50) == 0) 
			{
				menuItem.setEnabled(m_fZoom != 0.5);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_UNDO) == 0) 
			{
				menuItem.setEnabled(bEditable && m_bCanUndo);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_REDO) == 0) 
			{
				menuItem.setEnabled(bEditable && m_bCanRedo);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_DELETE) == 0) 
			{
				menuItem.setEnabled((bEditable || bOrgChart) && isSingleSel());
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ADDPOINT) == 0) 
			{
			    CSSFCConnector connector;
			    menuItem.setEnabled(bEditable && ((connector = getSelectedConnector()) != null) && connector.canAddPoint());
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_REMOVEPOINT) == 0) 
			{
			    CSSFCConnector connector;
			    menuItem.setEnabled(bEditable && ((connector = getSelectedConnector()) != null) && connector.canRemovePoint());
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVETEXT_BACK) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVETEXT_FORWARD) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVETEXT_DEFAULT) == 0) 
			{
			    menuItem.setEnabled(bEditable && getSelectedConnector() != null);
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNLEFTS) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNCENTERS) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNRIGHTS) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNTOPS) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNMIDDLES) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_ALIGNBOTTOMS) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_SAMEWIDTH) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_SAMEHEIGHT) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_SAMEBOTH) == 0) 
			{
				menuItem.setEnabled(bEditable && isMultiSel());
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVELEFT1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVERIGHT1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVEUP1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVEDOWN1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVELEFTX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVERIGHTX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVEUPX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_MOVEDOWNX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_EXPANDHORIZ1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_CONTRACTHORIZ1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_EXPANDVERT1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_CONTRACTVERT1) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_EXPANDHORIZX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_CONTRACTHORIZX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_EXPANDVERTX) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_CONTRACTVERTX) == 0) 
			{
				menuItem.setEnabled(bEditable && (haveSel()));
			} 
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_PRINT) == 0)
			{
				menuItem.setEnabled(true);
			}
			else if (szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_DEFAULTSIZE) == 0 ||
					 szCommand.compareTo(CSSFCConsts.FLOWCHART_MENU_AUTOSIZEPAGE) == 0)
			{
				menuItem.setEnabled(bEditable);
			}
			else
			{
				menuItem.setEnabled(true);
			}

		} 
		if ((szClassName.compareTo("java.awt.MenuItem")) == 0)
		{
			menuItem.setEnabled(false);				
		}

	} // enableDisableMenuItem()
	
	/**
	 * Walks the menu tree depth first: each item is set by enableDisableMenuItem, submenus with
	 * items are processed by recursion first, and a menu ends up enabled only if at least one of
	 * its direct items is enabled.
	 */
	private void enableSubMenus(Menu m)
	{
		Menu sm = null;
		MenuItem mi = null;

		int nNumChildMenuItems = m.getItemCount();
		
		boolean bEnableParentMenu = false;
		
		for (int i = 0; i < nNumChildMenuItems; i++)
		{
			mi = m.getItem(i);

			//  Call enableDisable for the current menuItem
			enableDisableMenuItem(mi);
			
			// Only exact java.awt.Menu objects are recursed into; an empty submenu keeps whatever
			// enabled state it had.
			if ((mi.getClass().getName().compareTo("java.awt.Menu")) == 0)
			{
				sm = (Menu)mi;
				
				// Does the sub-menu contain submenus
				if (sm.getItemCount() > 0)
				{
					// Enable Sub-Menu
					enableSubMenus(sm);
				}
			}
			
			// If the menu item is enabled, the entire menu is enabled.
			if (mi.isEnabled())
			{
				bEnableParentMenu = true;
			}
		}
	
		// Enable the sub-menu because at least one sub-menu item is enabled
		m.enable(bEnableParentMenu);
		
	} //  enableSubMenus

	/**
	 * formats status bar text, assumes one point or two given.
	 * 
	 * @param fmt
	 * @param pt
	 * @param ptCorner
	 * 
	 */
	public String formatText(String fmt, Point pt, Point ptCorner) 
	{
		// Replaces the first %1, %2, %3 and %4 in turn with pt.x, pt.y, ptCorner.x and ptCorner.y;
		// null points leave their placeholders. With the default format, pt (5,6) and corner
		// (15,26) give "(5, 6), (15, 26)".
		int i;
		String szText;

		if (fmt != null) 
		{
			szText = new String(fmt);
		} 
		else if (ptCorner != null) 
		{
			szText = new String("(%1, %2), (%3, %4)");
		} 
		else 
		{
			szText = new String("%1, %2");
		}

		if (pt != null && ((i = szText.indexOf("%1")) >= 0)) 
		{
			szText = (szText.substring(0, i)) + pt.x + (szText.substring(i + 2));
		}

		if (pt != null && ((i = szText.indexOf("%2")) >= 0)) 
		{
			szText = (szText.substring(0, i)) + pt.y + (szText.substring(i + 2));
		}

		if (ptCorner != null && ((i = szText.indexOf("%3")) >= 0)) 
		{
			szText = (szText.substring(0, i)) + ptCorner.x + (szText.substring(i + 2));
		}

		if (ptCorner != null && ((i = szText.indexOf("%4")) >= 0)) 
		{
			szText = (szText.substring(0, i)) + ptCorner.y + (szText.substring(i + 2));
		}
			
		return szText;
	} // formatText()

	/**
	 * Size in pixels needed to print every graphic: the largest right and bottom in page units, at
	 * least 50 x 50, scaled by zoom and truncated; a rightmost edge of 400 and bottom of 300 at
	 * zoom 1.5 give 600 x 450.
	 */
	private Dimension getContentSize() 
	{
		Dimension szSize = new Dimension(50, 50);
		for (int i = m_arrGraphics.size()-1; i >= 0; i--) 
		{
			CSSFCGraphic pGfc = (CSSFCGraphic)m_arrGraphics.elementAt(i);
			if (pGfc.getRect().right > szSize.width) 
			{
				szSize.width = pGfc.getRect().right;
			}
			if (pGfc.getRect().bottom > szSize.height) 
			{
				szSize.height = pGfc.getRect().bottom;
			}
		}
		if (m_fZoom != 1.0) 
		{
			szSize.width = (int)(szSize.width * m_fZoom);
			szSize.height = (int)(szSize.height * m_fZoom);
		}
		return szSize;
	} // getContentSize()

	/**
	 * Returns default rect for the given shape id.
	 * 
	 * @param iShape
	 * 
	 */
	public final CSSRect getDefaultShapeRect(int iShape) 
	{
		// Page-unit rect at the origin: connectors are horizontal with zero height, steps take the
		// parent's default width and height.
		CSSRect rect;
		
		if (CSSFCShape.isConnector(iShape)) 	// horizontal
		{
			rect = new CSSRect(0, 0, m_parentUI.m_szConnDefault.width, 0);
		} 
		else 
		{
			rect = new CSSRect(0, 0, m_parentUI.m_szStepDefault.width, m_parentUI.m_szStepDefault.height);
		}
		
		return rect;
	} // getDefaultShapeRect()

	public final CSSFCGraphic getGraphic(int where) 
	{
		// Out-of-range indexes, including the -1 from getGraphicAt, give null rather than an
		// exception.
		if (where >= 0 && where < m_arrGraphics.size()) 
		{
			return (CSSFCGraphic)m_arrGraphics.elementAt(where);
		} 
		else 
		{
			return null;
		}
	} // getGraphic()

	public final CSSFCGraphic getGraphic(String id) 
	{
		// null if not found
		for (int i=0; i < m_arrGraphics.size(); i++) 
		{
			if (id.equals(((CSSFCGraphic)m_arrGraphics.elementAt(i)).getID())) 
			{
				return (CSSFCGraphic)m_arrGraphics.elementAt(i);
			}
		}
		return null;
	} // getGraphic()

	/**
	 * Returns the index of the topmost graphic under the point, or -1.
	 * 
	 * @param pt window coordinates
	 * 
	 */
	int getGraphicAt(Point pt) 
	{
		CSSRect rectGfc = new CSSRect();

		// searches backwards, so the topmost gfc is found first
		for (int i = m_arrGraphics.size() - 1; i >= 0; i--) 
		{
			CSSFCGraphic pGfc = getGraphic(i);
			if (pGfc.getRectText().ptInRect(pt)) 
			{
				return i;
			}

			getGraphicRect(i, true, rectGfc);
			if (pGfc.isStep() && rectGfc.ptInRect(pt)) 
			{
				return i;
			}

			if (pGfc.isConnector()) 
			{
				Point ptPage = new Point(pt);
				toPageSpace(ptPage);
				if (((CSSFCConnector)pGfc).ptOnConnector(ptPage)) 
				{
					return i;
				}
			}
		}
		return -1;
	} // getGraphicAt()

	/**
	 * Compares references, not IDs; a graphic not in the list gives -1.
	 */
	public final int getGraphicPos(CSSFCGraphic pGfc) 
	{
		for (int i = 0; i < m_arrGraphics.size(); i++) 
		{
			if (pGfc == (CSSFCGraphic)m_arrGraphics.elementAt(i)) 
			{
				return i;
			}
		}
		return -1;
	} // getGraphicPos()

	/**
	 * Gets the graphic's rect in window coordinates.
	 * 
	 * @param where The graphic index.
	 * @param bStroke include stroke width and arrow widths.
	 * @param rect receives the rect.
	 * 
	 */
	public final boolean getGraphicRect(int where, boolean bStroke, CSSRect rect) 
	{
		// Returns false and leaves rect untouched for an invalid index.
		CSSFCGraphic pGfc = getGraphic(where);

		if (pGfc == null) 
		{
			return false;
		}

		rect.copyRect(pGfc.getRect());
		toWindowSpace(rect);

		if (bStroke) 
		{
			// The stroke margin is the scaled line width, at least 1: width 2 at zoom 1.5 adds 3
			// pixels on each side; connectors with an arrow at either end also get room for the
			// arrow head.
			CSSUtilities.expandRect(rect, Math.max((int)Math.round(m_fZoom * pGfc.m_shapeProps.m_lineWidth), 1));
			if (pGfc.isConnector() && (pGfc.m_shapeProps.m_arrowBegin != CSSFCConsts.FC_ARROW_NONE || pGfc.m_shapeProps.m_arrowEnd != CSSFCConsts.FC_ARROW_NONE)) 
			{
				CSSUtilities.expandRect(rect, 
						(int)Math.round(m_fZoom * ((float)pGfc.m_shapeProps.m_arrowSize + CSSFCShape.MAX_ARROW_W)));
			}
		}
		return true;
	} // getGraphicRect()

	public String getGraphicCenterPointStr(String id) 
	{
		// Builds "Shp_" + text + "_" + x + "_" + y from the page-unit centre: text "Start" centred
		// at (60,30) gives "Shp_Start_60_30"; org charts use the trimmed tooltip instead of the
		// text.
		if (id == null || id.equals("")) 
		{
			return "";
		}

		CSSFCGraphic pGfc = getGraphic(id);
		if (pGfc == null) 
		{
			return "";
		}

		Point ptCenter = pGfc.getRect().centerPoint();
		if (m_parentUI.isOrgChart()) 
		{
			return "Shp_" + pGfc.m_toolTip.trim() + "_" + ptCenter.x + "_" + ptCenter.y;
		}
		return "Shp_" + pGfc.m_text + "_" + ptCenter.x + "_" + ptCenter.y;
	} // getGraphicCenterPointStr()

	public final Dimension getGridSize() 
	{
		// Returns the live Dimension, so changing the result changes the grid.
		return m_szGrid;
	}

	/**
	 * Gets the graphic's hotspots, optionally in window coordinates.
	 * 
	 * @param pGfc
	 * @param bWindow convert the hotspots to window space.
	 * @param shape holds the shape hotspots and receives the result.
	 * 
	 */
	public final boolean getHotSpots(CSSFCGraphic pGfc, boolean bWindow, CSSFCShape shape) 
	{
		// shape holds the template's connection points on entry. With bWindow the graphic maps a
		// copy into its page rect and the result is converted into shape; without it shape is
		// mapped in place. On failure shape keeps its input when bWindow is set.
		CSSFCShape shapePage = new CSSFCShape();

		shapePage.copy(shape);
		if (!pGfc.getHotSpots(bWindow ? shapePage : shape)) 
		{
			return false;
		}

		if (bWindow) 
		{
			toWindowSpace(shapePage, shape);
		}
		return true;
	} // getHotSpots()

	public Dimension getPreferredSize() 
	{
		// Page size scaled by zoom and truncated: 1200 x 750 at 0.75 gives 900 x 562.
		return new Dimension((int)(m_szPage.width * m_fZoom), (int)(m_szPage.height * m_fZoom));
	}

	/**
	 * Returns the selection handle under the point, or -1.
	 * Step handles are numbered row by row (0..8, 4 is the center),
	 * connector handles are the point indexes.
	 * 
	 * @param pt
	 * @param pnSelPoint receives the selection index, may be null.
	 * 
	 */
	public final int getSelHandle(Point pt, int[] pnSelPoint) 
	{
		// Hit boxes reach SEL_HANDLE_SZ (7) pixels on each side of a handle, a 15-pixel square,
		// larger than the drawn handle.
		CSSRect rectGfc = new CSSRect();
		int dx = SEL_HANDLE_SZ;
		Point ptHandle = new Point();

		for (int i = 0; i < m_arrSel.size(); i++) 
		{
			getGraphicRect((Integer)m_arrSel.elementAt(i), false, rectGfc);
			// The search ends with -1 at the first selected graphic whose padded rect does not
			// contain the point.
			if (!new CSSRect(rectGfc.left - dx, rectGfc.top - dx, 
							 rectGfc.right + dx, rectGfc.bottom + dx).ptInRect(pt)) 
			{
				return -1;
			}

			CSSFCGraphic pGfc = getSelGraphic(i);
			if (pnSelPoint != null) 
			{
				pnSelPoint[0] = i;
			}

			if (!pGfc.isConnector()) 
			{
				// For steps a column band is tested first, then the rows in it, skipping the
				// centre. In rect (100,100,200,160) the point (198,131) falls in column 2 (x =
				// 200) and row 1 (y = 130), giving handle 1 * 3 + 2 = 5, the right edge midpoint.
				for (int col = 0; col < 3; col++) 
				{
					int x = rectGfc.left + col * rectGfc.width() / 2;
					if (new CSSRect(x - dx, rectGfc.top - dx, x + dx, rectGfc.bottom + dx).ptInRect(pt)) 
					{
						for (int row = 0; row < 3; row++) 
						{
							if (col != 1 || row != 1) 
							{
								int y = rectGfc.top + row * rectGfc.height() / 2;
								if (new CSSRect(x - dx, y - dx, x + dx, y + dx).ptInRect(pt)) 
								{
									return row * 3 + col;
								}
							}
						}
						break;
					}
				}
			} 
			else 
			{
				CSSFCConnector pConn = (CSSFCConnector)pGfc;
				// Each connector point is converted from page units to window pixels before the
				// test, so the handle index is the point index.
				for (int j = 0; j < pConn.m_shape.m_nPoints; j++) 
				{
					ptHandle.x = pConn.m_shape.m_points[j].x;
					ptHandle.y = pConn.m_shape.m_points[j].y;
					toWindowSpace(ptHandle);
					if (new CSSRect(ptHandle.x - dx, ptHandle.y - dx, 
									ptHandle.x + dx, ptHandle.y + dx).ptInRect(pt)) 
					{
						return j;
					}
				}
			}
		}
		return -1;
	} // getSelHandle()

	public final CSSFCConnector getSelectedConnector() {
		CSSFCGraphic pGfc;
		// Non-null only when exactly one graphic is selected and it is a connector.
		if (isSingleSel() && (pGfc = getSelGraphic()).isConnector()) 
		{
			return (CSSFCConnector)pGfc;
		} 
		else 
		{
			return null;
		}
		
	} // getSelectedConnector()

	
	public String getSelectedGraphicsString() 
	{
		String szSel = "";
		CSSFCGraphic pGfc;

		// IDs are space-separated in selection order; this string is what the selChanged
		// automation event reports.
		for (int i = 0; i < m_arrSel.size(); i++) 
		{
			pGfc = getSelGraphic(i);
			if (pGfc != null) 
			{
				if (i != 0) 
				{
					szSel = szSel + " ";
				}
				szSel = szSel + pGfc.getID();
			}
		}
		return szSel;
	} // getSelectedGraphicsString()

	/**
	 * Element 0 of the selection, or null when nothing is selected.
	 */
	public final CSSFCGraphic getSelGraphic() 
	{
		return getSelGraphic(0);
	} // getSelGraphic()

	public final CSSFCGraphic getSelGraphic(int which) 
	{
		// returns null if out of bounds - check haveSel
		if (which >= 0 && which < m_arrSel.size()) 
		{
			return getGraphic(((Integer)m_arrSel.elementAt(which)).intValue());
		} 
		else 
		{
			return null;
		}
	} // getSelGraphic()

	public final CSSRect getSelRect() 
	{
		return getSelRect(false);
	}
	
	/**
	 * Returns the bounding rect for all selections, in window coordinates.
	 * 
	 * @param bStroke include stroke width and arrow widths.
	 * 
	 */
	public final CSSRect getSelRect(boolean bStroke) 
	{
		// Union of the selected graphics' window rects; with no selection the rect is returned as
		// the CSSRect constructor left it.
		CSSRect rectSel, rectGfc = new CSSRect();
		
		rectSel = new CSSRect();
		for (int i = 0; i < m_arrSel.size(); i++) 
		{
			getGraphicRect((Integer)m_arrSel.elementAt(i), bStroke, rectGfc);
			if (i == 0) 
			{
				rectSel.copyRect(rectGfc);
			} 
			else 
			{
				rectSel.left = Math.min(rectGfc.left, rectSel.left);
				rectSel.top = Math.min(rectGfc.top, rectSel.top);
				rectSel.right = Math.max(rectGfc.right, rectSel.right);
				rectSel.bottom = Math.max(rectGfc.bottom, rectSel.bottom);
			}
		}
		return rectSel;
	} // getSelRect()

	/**
	 * Returns how many characters of sz fit on one line of nBrkCnt characters. A space within the
	 * first nBrkCnt characters breaks before the last such space; without one the line is cut at
	 * nBrkCnt, or at nBrkCnt + 1 when the character after that is a space or the end. The whole
	 * length is returned when sz is no longer than nBrkCnt.
	 */
	private static int getWordBreakIndex(String sz, int nBrkCnt) 
	{
		String pBrk = "";
		String pBlank;
		int nCnt = 0;

		pBlank = sz;

		// pBrk keeps the tail starting at the last space seen; pBlank is what remains after the
		// scanned characters.
		while (nCnt < nBrkCnt && pBlank.length() != 0) 
		{
			if (pBlank.charAt(0) == ' ') 
			{
				pBrk = pBlank;
			}
			pBlank = pBlank.substring(1);
			nCnt ++;
		}

		if (pBlank.length() == 0) 
		{
			pBrk = pBlank;
		} 
		else 
		{
			if (pBrk.length() == 0) 
			{
				pBrk = pBlank;
			}
			pBlank = pBlank.substring(1);
			// "abcdef gh" with 5 scans "abcde"; the next character is followed by a space, so the
			// line takes 6 characters instead of splitting the word.
			if ((pBlank.length() == 0) || (pBlank.charAt(0) == ' ')) 
			{
				pBrk = pBlank;
			}
		}

		// The break index is the length before the kept tail: "hello world" with 5 keeps " world"
		// and returns 11 - 6 = 5.
		return (sz.length() - pBrk.length());
	} // getWordBreakIndex()

	public final double getZoom() 
	{
	    return m_fZoom;
	}

	/**
	 * pt is relative to the visible area of the scroll pane (the grandparent), so the scroll
	 * position is added to get workspace coordinates.
	 */
	public void handleTemplateDrag(Point pt)
	{
		Point ptDrag = new Point(pt);
		Point ptScrollPos = ((ScrollPane)(getParent().getParent())).getScrollPosition();

		ptDrag.x += ptScrollPos.x;
		ptDrag.y += ptScrollPos.y;

		// The first drag event starts a capture as if a new shape were being dragged in; later
		// events only move the outline.
		if (!m_bCaptured)
		{
			int iTemplateSel;

			m_ptPrev.x = ptDrag.x;
			m_ptPrev.y = ptDrag.y;

			// let workspace handle cursor
			m_bStartedEditing = true;

			// item dragged from palette picked up?
			if ((iTemplateSel = m_parentUI.getTemplateSelShape()) >= 0) 
			{
				// clear flowchart selection, since new gfc will go here when dropped
				m_bShowPush = true;	
				m_bCaptured = true;
					
				m_iNumMouseMoved = MIN_MOUSE_MOVED;
				// push offset rect at item's corner, since screen can't show grabbed point
				m_ptDeltaPush.x = getDefaultShapeRect(iTemplateSel).size().width;
				m_ptDeltaPush.y = getDefaultShapeRect(iTemplateSel).size().height;
				m_ptDeltaPush.x = (int)Math.round(m_ptDeltaPush.x * m_fZoom * 0.5);
				m_ptDeltaPush.y = (int)Math.round(m_ptDeltaPush.y * m_fZoom * 0.5);
					
				// Clearing the selection makes the release take the insert path in onLButtonUp.
				clearSel();
			}
		}
			
		mouseMoved(ptDrag);

	} //handleTemplateDrag()

	public void handleTemplateRelease(Point pt)
	{
		Point ptDrag = new Point(pt);
		Point ptScrollPos = ((ScrollPane)(getParent().getParent())).getScrollPosition();

		ptDrag.x += ptScrollPos.x;
		ptDrag.y += ptScrollPos.y;

		// The release goes through the normal left-button release with no modifier flags.
		onLButtonUp(0, ptDrag);
		
	} //handleTemplateRelease()

	public final boolean haveCapture() 
	{
		return m_bCaptured;
	}
	
	public final boolean haveSel() 
	{
		return m_arrSel.size() > 0;
	}
	
	public void invalidateSel() 
	{
		if (!haveSel()) 
		{
			return;
		}

		// selection rect with stroke, inflated by 4 pixels
		CSSRect rectSel = getSelRect(true);
		// The 4-pixel margin beyond the stroke also covers the selection handles drawn around the
		// edges.
		CSSUtilities.expandRect(rectSel, 4);
		repaint(rectSel.left, rectSel.top, 
				rectSel.width(), rectSel.height());
		
	} // invalidateSel()
	
	public void invokeMenuMethod(String szAction)
	{
		// Null or empty actions are not forwarded.
		if (szAction != null && szAction.length() > 0)
		{
			m_parentUI.createClientAction(szAction, null);
		}
	} // invokeMenuMethod()
	
	public boolean IsMovable() 
	{
	    boolean bMovable = true;
	    
	    // The selection is movable only if every selected graphic is; an empty selection counts as
	    // movable.
	    for (int i = 0; i < m_arrSel.size(); i++)
	    {
	        int selIndex = ((Integer)m_arrSel.elementAt(i)).intValue();
	        
	        if (!getGraphic(selIndex).IsMovable())
	        {
	            bMovable = false;
	            break;
	        }
	    }
	    
	    return bMovable;
	}
	
	public final boolean isMultiSel() 
	{
		return m_arrSel.size() > 1;
	}
	
	public final boolean isSelected(String id) 
	{
		int where;

		// An unknown ID gives a null graphic, whose position is -1, so the result is false.
		if ((where = getGraphicPos(getGraphic(id))) < 0) 
		{
			return false;
		}
		for (int i = 0; i < m_arrSel.size(); i++) 
		{
			if (((Integer)m_arrSel.elementAt(i)).intValue() == where) 
			{
				return true;
			}
		}
		return false;
	}
	
	public final boolean isSingleSel() 
	{
		return m_arrSel.size() == 1;
	}
	
	/**
	 * Captures checkbox item selection events.
	 * 
	 * @param cbmie
	 * 
	 */
	public void itemStateChanged(ItemEvent cbmie) 
	{
		// The toggle comes from doCommand flipping the flag, not from the checkbox's new state.
		menuCommand(((CSSFCCheckboxMenuItem)cbmie.getSource()).getCommand());
	} // itemStateChanged()
	
	/**
	 * Maps keys to commands. Arrows move by 1 alone, move further with Ctrl, and expand or
	 * contract with Shift (further with Ctrl+Shift); Delete deletes; Ctrl+A/R add or remove a
	 * point, Ctrl+B/F move text, Ctrl+Z/Y undo and redo, Ctrl+PageDown/PageUp zoom in and out.
	 * Returns whether a command was issued.
	 */
	private boolean keyDown(KeyEvent evt)
	{
		int nChar = 0;
		boolean bShiftKey = false;
		boolean bControlKey = false;
		String szMethod = null;		

		nChar = evt.getKeyCode();
		bShiftKey = evt.isShiftDown();
		bControlKey = evt.isControlDown();
		
		int nCmd = 0;
		
		// A bare Shift or Ctrl release is ignored so that releasing a modifier does not issue a
		// command.
		if (nChar != KeyEvent.VK_SHIFT &&
			nChar != KeyEvent.VK_CONTROL)
		{
			if (nChar == KeyEvent.VK_A)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_ADDPOINT;
				}
			}
			else if (nChar == KeyEvent.VK_B)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVETEXT_BACK;
				}
			}
			else if (nChar == KeyEvent.VK_DELETE)
			{
			    szMethod = CSSFCConsts.FLOWCHART_MENU_DELETE;
			}
			else if (nChar == KeyEvent.VK_DOWN)
			{
				if (bShiftKey && bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_EXPANDVERTX;
				}
				else if (bShiftKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_EXPANDVERT1;
				}
				else if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVEDOWNX;
				}
				else
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVEDOWN1;
				}
			}				
			else if (nChar == KeyEvent.VK_F)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVETEXT_FORWARD;
				}
			}
			else if (nChar == KeyEvent.VK_LEFT)
			{
				if (bShiftKey && bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_CONTRACTHORIZX;
				}
				else if (bShiftKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_CONTRACTHORIZ1;
				}
				else if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVELEFTX;
				}
				else
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVELEFT1;
				}
			}
			else if (nChar == KeyEvent.VK_R)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_REMOVEPOINT;
				}
			}
			else if (nChar == KeyEvent.VK_RIGHT)
			{
				if (bShiftKey && bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_EXPANDHORIZX;
				}
				else if (bShiftKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_EXPANDHORIZ1;
				}
				else if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVERIGHTX;
				}
				else
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVERIGHT1;
				}
			}
			else if (nChar == KeyEvent.VK_UP)
			{
				if (bShiftKey && bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_CONTRACTVERTX;
				}
				else if (bShiftKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_CONTRACTVERT1;
				}
				else if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVEUPX;
				}
				else
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_MOVEUP1;
				}
				
			}
			else if (nChar == KeyEvent.VK_Y)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_REDO;
				}
			}
			else if (nChar == KeyEvent.VK_Z)
			{
				if (bControlKey)
				{
					szMethod = CSSFCConsts.FLOWCHART_MENU_UNDO;
				}
			}
			else if (nChar == KeyEvent.VK_PAGE_DOWN)
			{
				if (bControlKey)
				{
					nCmd = CSSFCConsts.ID_FLOWCHART_ZOOMIN;
				}
			}
			else if (nChar == KeyEvent.VK_PAGE_UP)
			{
				if (bControlKey)
				{
					nCmd = CSSFCConsts.ID_FLOWCHART_ZOOMOUT;
				}
			}
			
			// Editing keys become client actions only when editable; zoom keys go through
			// doCommand, which allows zoom in any mode.
			if (szMethod != null && m_parentUI.isEditable())
			{
				m_parentUI.createClientAction(szMethod, null);
				return true;
			}
			else if (nCmd > 0)
			{
				doCommand(nCmd);
				repaint();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public void keyPressed(KeyEvent evt)
	{
	}

	public void keyReleased(KeyEvent evt)
	{
		// Commands run on key release; keyPressed and keyTyped do nothing.
		keyDown(evt);
	}

	public void keyTyped(KeyEvent evt)
	{


	}	
    /**
	 * Returns the input string formatted with delimitters as word breaks.
	 * 
	 * @param sz
	 * @param nWrapWidth
	 * @param nMaxRows
	 * @param bAddEllipses
	 * 
	 */
	public static String makeWordWrap(String sz, int nWrapWidth, int nMaxRows, boolean bAddEllipses) {
		int nBreakIndex;
		int nRowCount = 0;
		String pDst1;
		String pSrc1;
		
		// Text the user broke with newlines is returned trimmed but otherwise untouched.
		pSrc1 = sz.trim();
		// don't add auto wordwrap if user entered return characters
		if ((pSrc1.indexOf('\n')) >= 0) {
			return pSrc1;
		}

		pDst1 = "";
		// Each pass takes one line, drops a single space at the break and stops when the text is
		// used up. "hello world again" with width 5 and 2 rows gives "hello\nworld..." because the
		// third line would pass the row limit.
		while (pSrc1.length() != 0) {
			nBreakIndex = getWordBreakIndex(pSrc1, nWrapWidth);
			pDst1 = pDst1 + pSrc1.substring(0, nBreakIndex);
			pSrc1 = pSrc1.substring(nBreakIndex);

			if (pSrc1.length() == 0) break;

			if (pSrc1.charAt(0) == ' ') {
				pSrc1 = pSrc1.substring(1);
			}

			if (pSrc1.length() == 0) break;

			// At the last allowed row the rest is replaced by "..." or, without ellipses, appended
			// unwrapped.
			if ((nRowCount + 1) >= nMaxRows) 
			{
				if (bAddEllipses) {
					pDst1 = pDst1 + "...";
				} else {
					pDst1 = pDst1 + pSrc1;
				}
				break;
			}

			pDst1 = pDst1 + "\n";
			nRowCount++;
		}

		return pDst1;
		
	} // makeWordWrap()

	public void menuCommand(String command) 
	{
		// Commands handled locally are mapped to IDs for doCommand; any other command string is
		// sent to the parent UI as a client action of that name.
		int nID = -1;
		
		if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOMIN)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOMIN;
		} 
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOMOUT)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOMOUT;
		} 
 		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM400)) 
 		{
 			nID = CSSFCConsts.ID_FLOWCHART_ZOOM400;
 		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM200)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOM200;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM150)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOM150;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM100)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOM100;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM75)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOM75;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOM50)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_ZOOM50;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_CONNECTIONPOINTS)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_HOTSPOTS;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_SNAPTOGRID)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_GRID;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_SHOWGRID)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_SHOW_GRID;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_PRINT)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_PRINT;
		}
		else if (command.equals(CSSFCConsts.FLOWCHART_MENU_DEFAULTSIZE)) 
		{
			nID = CSSFCConsts.ID_FLOWCHART_SIZEDEFAULT;
		}
		
		if (nID != -1)
		{
			doCommand(nID);
		}
		else
		{
			m_parentUI.createClientAction(command, null);
		}
	} // menuCommand()

	public void mouseClicked(MouseEvent e) 
	{
		boolean bLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
		
		// Only the left button's second or later click reports a double click.
		if (bLeft && e.getClickCount() >= 2) 
		{
			onLButtonDblClk(0, e.getPoint());
		} 
	} // mouseClicked()

	public void mouseDragged(MouseEvent e) 
	{
		boolean bLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
		
		// Drags are tracked only when editable, so a read-only chart shows no push outline.
		if (bLeft && m_parentUI.isEditable()) 
		{
			mouseMoved(e.getPoint());
		}
	} // mouseDragged()

	public void mouseEntered(MouseEvent e) 
	{
		
	}

	public void mouseExited(MouseEvent e) 
	{
	
	}

	public void mouseMoved(MouseEvent e)
	{
		mouseMoved(e.getPoint());
	} // mouseMoved()

	/**
	 * pt is in workspace coordinates; subtracting the scroll position gives the cursor within the
	 * visible area, which is compared with the visible size clipped to the preferred size. The
	 * grandparent must be a ScrollPane.
	 */
	private void mouseMoved(Point ptIn) 
	{
		Point pt = ptIn;
		int gfcIndex = getGraphicAt(pt);
		CSSFCGraphic pGfc = getGraphic(gfcIndex);

		// get current origin of virtual scroller 
		ScrollPane workspaceScroller = (ScrollPane)(getParent().getParent());
		Point ptScrollPos = workspaceScroller.getScrollPosition();
		Point ptWksScreenCursor = new Point(pt.x - ptScrollPos.x, pt.y - ptScrollPos.y);
		
		int cursorType = Cursor.DEFAULT_CURSOR;
		int iSelHandle = -1;
		CSSRect sizeMaxScroll = new CSSRect(0, 0, Math.min(workspaceScroller.getBounds().width, getPreferredSize().width),
								  			  Math.min(workspaceScroller.getBounds().height, getPreferredSize().height));
		
		if (m_bCaptured) 
		{

			// push rect, except if on palette
			if (m_bShowPush && IsMovable()) 
			{
				// Repainting the old outline's area first erases it; the extra 2 pixels cover the
				// edge drawn one pixel past the rect.
				CSSRect rectDlg;

				rectDlg = calcPushRectFromPoint(m_ptPrev);
				repaint(rectDlg.left, rectDlg.top, rectDlg.width() + 2, rectDlg.height() + 2);
			}

			// constrain push rect to workspace window
			if (sizeMaxScroll.ptInRect(ptWksScreenCursor)) 
			{
				// Snapping happens before m_ptPrev is stored, so the outline follows the snapped
				// point.
				passThruGrid(pt);

				m_ptPrev.x = pt.x;
				m_ptPrev.y = pt.y;

				if (!m_bShowPush) 
				{
					m_bShowPush = true;
				}

				if (IsMovable()) 
				{
					CSSRect rectDlg = calcPushRectFromPoint(pt);
					repaint(rectDlg.left, rectDlg.top,  
							rectDlg.width() + 2, rectDlg.height() + 2);
				}
				
				// display point used, or dims if rect being drawn (but not full screen) 
				String sz;
				// The status text shows the page-unit point for connector sizing, otherwise both
				// page-unit corners of the push rect; converting pt to page units here does not
				// affect m_ptPrev, which was copied above.
				if (m_bSizing && getSelectedConnector() != null) 
				{
					toPageSpace(pt);
					sz = formatText(m_cszStatusBarPoint, pt, null);
				} 
				else 
				{
					CSSRect rectDlg = calcPushRectFromPoint(pt, false);
					
					toPageSpace(rectDlg);
					sz = formatText(m_cszStatusBarRect2, rectDlg.topLeft(), 
							rectDlg.bottomRight());
				}
				m_parentUI.showToolTip(sz);
				
			} 
			else 
			{
				// hide rubber shape if now out of bounds
				if (m_bShowPush) 
				{
					m_bShowPush = false;
					m_parentUI.showToolTip("");
				}
				cursorType = Cursor.CROSSHAIR_CURSOR; 	// crosshair cursor (temporarily)
			}
			// Motion events are counted even outside the visible area.
			m_iNumMouseMoved++;
			if (m_bSizing) 
			{
				iSelHandle = m_iSelHandle;
			}
		} // m_bCaptured
		else if (!sizeMaxScroll.ptInRect(ptWksScreenCursor)) 
		{
			// out of bounds
			m_parentUI.showToolTip("");
		} 
		else 
		{
			// enable graphic tooltip
			if (pGfc != null) 
			{
				m_parentUI.showToolTip(pGfc.getToolTip());
			} 
			else 
			{
				m_parentUI.showToolTip("");
			}

			// Without a capture, handle cursors appear only for a single selection.
			if (isSingleSel()) 
			{
				// handles for resizing, or dragging a connection point
				iSelHandle = getSelHandle(pt, null);
			}
		}

		if (iSelHandle >= 0) 
		{
			// Connector points use a crosshair; step handles pick a resize cursor by handle
			// number, but only when the graphic under the cursor is resizable.
			if (getSelectedConnector() != null) 
			{
				cursorType = Cursor.CROSSHAIR_CURSOR; 	// if sizing, or resizing conn
			} 
			else if (pGfc != null && pGfc.IsResizable()) 
			{
				if (iSelHandle == 1) 
				{
					cursorType = Cursor.N_RESIZE_CURSOR;  	// north
				} else if (iSelHandle == 7) 
				{
					cursorType = Cursor.S_RESIZE_CURSOR;  	// south
				} else if (iSelHandle == 3) 
				{
					cursorType = Cursor.E_RESIZE_CURSOR; 	// east
				} else if (iSelHandle == 5) 
				{
					cursorType = Cursor.W_RESIZE_CURSOR; 	// west
				} else if (iSelHandle == 0) 
				{
					cursorType = Cursor.NW_RESIZE_CURSOR; 		// northwest
				} else if (iSelHandle == 8) 
				{
					cursorType = Cursor.SE_RESIZE_CURSOR; 		// southeast
				} else if (iSelHandle == 2) 
				{
					cursorType = Cursor.NE_RESIZE_CURSOR; 		// northeast
				} else if (iSelHandle == 6) 
				{
					cursorType = Cursor.SW_RESIZE_CURSOR; 		// southwest
				}
			}
		}

		setCursor(new Cursor(cursorType));
	} // mouseMoved()

	public void mousePressed(MouseEvent e) 
	{
		boolean bLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
		
		if (bLeft) 
		{
			// Taking focus lets key events reach this component.
			requestFocus();
			onLButtonDown(0, e);
		} 
		else 
		{
			// show pop-up menu
			showPopupMenu(e);
			// The popup may have changed the selection, so a pending selChanged is sent right
			// away.
			onRButtonUp();
		}
	} // mousePressed()

	public void mouseReleased(MouseEvent e) 
	{
		boolean bLeft = (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
		
		if (bLeft) 
		{
			// Modifiers are passed so the Ctrl state can reach an org-chart move.
			onLButtonUp(e.getModifiers(), e.getPoint());
		} 
	} // mouseReleased()

	public void onRButtonUp() 
	{
		// Unlike the left-button release, only the client action is sent, and only when the parent
		// asks for selection notifications.
		if (m_bSelChanged) 
		{
			if (m_parentUI.m_bNotifySelChanges) 
			{
				m_parentUI.createClientAction("selChanged", null);
			} 
			m_bSelChanged = false;
		}
	} // onRButtonUp()

	// pShape or szText may be null
	CSSFCGraphic newGraphic(String id, int iShape, String pText, String pToolTip, 
			  CSSRect rectIn, String pIcon, CSSFCShapeProps shapeProp, 
			  CSSFCShape shape, int nTextPerc)
	{
		CSSFCGraphic pGfc;
		CSSFCShapeProps propTemp = new CSSFCShapeProps();

		// Without properties, the template item for the shape supplies the line colour, plus the
		// default line width for connectors or the fill colour for steps.
		if (shapeProp == null) 
		{
		    CSSFCTemplate template;
			
			// get default pen colors for this shape
			if ((template = m_parentUI.m_template) != null) 
			{
				int i;
				
				if ((i = template.getItemAt(iShape)) >= 0) 
				{
					propTemp.m_lineColor = (Color)template.m_arrLineClrs.elementAt(i);
					if (CSSFCShape.isConnector(iShape)) 
					{
						propTemp.m_lineWidth = CSSFCConsts.FC_DEFAULT_LINEWIDTH;
					} 
					else 
					{
						propTemp.m_fillBgColor = (Color)template.m_arrFillClrs.elementAt(i);
					}
				}
			}
		}
		else
			propTemp.copy(shapeProp);

		// The shape ID decides the class; an ID that is neither connector nor step gives null and
		// nothing is added.
		if (CSSFCShape.isConnector(iShape)) 
		{
			pGfc = new CSSFCConnector(id, iShape, rectIn, propTemp, pText, 
									  pToolTip, pIcon, shape, nTextPerc);
		} 
		else if (CSSFCShape.isStep(iShape)) 
		{
			pGfc = new CSSFCGraphic(id, iShape, rectIn, propTemp, pText, 
									pToolTip, pIcon, nTextPerc);
		} 
		else 
		{
			return null;
		}

		// put on total list (at end, so not covered by existing gfcs)
		m_arrGraphics.addElement(pGfc);
		
		// select from end of list
		int nCount = m_arrGraphics.size();
		
		// no undo or selection changed notification until user edits?
		if (m_bStartedEditing) 
		{
			// select with false puts the new graphic at the front of the selection, where sizing
			// and getSelGraphic look.
			select(nCount - 1, false);
			repaint();
		}
		
		return pGfc;
		
	} // newGraphic()

	/*
	 * Process a left button double click event.
	 * 
	 * @param nFlags
	 * @param pt
	 * 
	 */
	private void onLButtonDblClk(int nFlags, Point pt) 
	{
		// tell client that item has been double clicked
		int where;
		CSSFCGraphic pGfc;

		if ((where = getGraphicAt(pt)) >= 0) 
		{
			if ((pGfc = getGraphic(where)) != null) 
			{
				// The client receives the graphic ID as the name/value pair gfcId, id.
				String sz[] = {"gfcId", pGfc.getID()};
				m_parentUI.createClientAction("dblClk", sz);
			}
		}
	} // onLButtonDblClk()

	/**
	 * Handles a left mouse button down event.
	 * 
	 * @param flags
	 * @param e
	 * 
	 */
	void onLButtonDown(int flags, MouseEvent e) 
	{
		Point pt = new Point(e.getPoint());
		CSSFCGraphic pGfc = null;
		
		// Input is ignored while the parent UI is not in a container.
		if (m_parentUI.getParent() == null) 	// ASSERT_VALID
		{
			return;
		}
		
		if (m_parentUI.isEditable()) 
		{
			// start tracking cursor
			m_bStartedEditing = true;
		}
		
		/////////////////////////////////////////////////////////////////////////////

		// reset push offsets to zero, or offsets from rect (see ResizeRect)
		// when you grab in middle of gfc (and not on selection handles)
		m_ptDeltaPush = new Point(0, 0);

		// establish seltrack only if really moving
		int[] pnSelPoint = {0};
		// Boxed so it compares by value with the Integer elements of m_arrSel.
		Integer where = getGraphicAt(pt);

		// ignore clicks on non-selectable gfcs
		if (where.intValue() >= 0) 
		{
			pGfc = getGraphic(where.intValue());
			if (pGfc != null && !pGfc.IsSelectable()) 
			{
				return;
			}
		}

		if ((m_iSelHandle = getSelHandle(pt, pnSelPoint)) >= 0) 
		{
			// constrain connection points if "Shift" key down
			if (e.isShiftDown()) 
			{
				if (!m_bCaptured) 
				{
					m_bCaptured = true;
				}
	
				// remove the one we just hit
				m_bSelChanged = true;
				m_bShowPush = false;
				invalidateSel();
				m_arrSel.removeElementAt(0);
				return;
			} 
			else if (isSingleSel()) 
			{
				CSSFCGraphic pGfc2 = getSelGraphic();
				// Sizing needs an editable chart and a resizable graphic; otherwise the press does
				// nothing more.
				if (!m_parentUI.isEditable() || (pGfc2 != null && !pGfc2.IsResizable())) 
				{
					// check against layout restrictions
					return;
				}

				CSSRect rect = getSelRect();
				// The anchor is the point opposite the grabbed handle: dragging handle 0
				// (top-left) keeps the bottom-right fixed. Connectors need no anchor because only
				// the grabbed point moves.
				if (!pGfc2.isConnector()) 
				{
					// make sure we aren't infringing on our own selection handles
					if (m_iSelHandle == 0) 
					{
						m_ptStartDragRect = rect.bottomRight();
					} 
					else if (m_iSelHandle == 1) 
					{
						m_ptStartDragRect = new Point(rect.centerPoint().x, rect.bottom);
					} 
					else if (m_iSelHandle == 2) 
					{
						m_ptStartDragRect = new Point(rect.left, rect.bottom);
					} 
					else if (m_iSelHandle == 3) 
					{
						m_ptStartDragRect = new Point(rect.right, rect.centerPoint().y);
					} 
					else if (m_iSelHandle == 5) 
					{
						m_ptStartDragRect = new Point(rect.left, rect.centerPoint().y);
					} 
					else if (m_iSelHandle == 6) 
					{
						m_ptStartDragRect = new Point(rect.right, rect.top);
					} 
					else if (m_iSelHandle == 7) 
					{
						m_ptStartDragRect = new Point(rect.centerPoint().x, rect.top);
					} 
					else if (m_iSelHandle == 8) 
					{
						m_ptStartDragRect = new Point(rect.left, rect.top);
					} 
					else 
					{
						// other handles are for moving
						return;
					}
				}
					
				m_bSizing = true;
			}
			
		} 
		else if (where.intValue() < 0) 
		{
			// if no gfc under the cursor
			// don't clear selection until we're sure user is trying to drag a selection
			if (haveSel()) 
			{
				clearSel();
				m_bSelChanged = true;
			}
			
			if (!m_parentUI.isEditable()) 
			{
				return;
			}
			
			// start dragging a new rect
			m_bSizing = true;
			m_ptStartDragRect = new Point(pt);
			
		} 
		else if (haveSel()) 
		{
			int j = 0;
			// Looks for the clicked graphic in the selection; if found, Shift removes it, and an
			// org chart with several selected refuses to drag.
			while (j < m_arrSel.size()) 
			{
				if (!m_arrSel.elementAt(j).equals(where)) 
				{
					j++;
					continue;
				}
				
				// already selected or remove from selection (or start moving it)?
				if (e.isShiftDown()) 
				{
					if (!m_bCaptured) 
					{
						m_bCaptured = true;
					}

					// remove the one we just hit
					m_bSelChanged = true;
					m_bShowPush = false;
					invalidateSel();
					m_arrSel.removeElementAt(j);
					return;
				}
				
				// check against layout restrictions
				if (m_parentUI.isOrgChart() && (m_arrSel.size() > 1)) 
				{
					return;
				}
				break;
			}
				
			// Not found: without Shift the click replaces the selection, with Shift it is appended
			// and so becomes the pivot.
			if (j == m_arrSel.size()) 
			{
				if (!e.isShiftDown()) 
				{
					invalidateSel();
					m_arrSel.removeAllElements();
				}
				
				m_arrSel.addElement(where);
				m_bSelChanged = true;
			}
		} 
		else 
		{
			// single select, then maybe drag
			m_arrSel.addElement(where);
			m_bSelChanged = true;
		}

		// Only an editable chart captures; moves then use the grab offset from the selection's
		// window top-left.
		if (m_parentUI.isEditable()) 
		{
			if (!m_bCaptured) 
			{
				m_bCaptured = true;
			}
			m_iNumMouseMoved = 0;
			m_bShowPush = true;
			m_ptPrev = new Point(pt);
			if (!m_bSizing) 
			{
				CSSRect rect = getSelRect();
				m_ptDeltaPush = new Point(pt.x - rect.left, 
									      pt.y - rect.top);
			}
		}
		
		// paint handles around the selection
		repaint();
		
	} // onLButtonDown()

	/**
	 * Handles a left mouse button up event.
	 * 
	 * @param iFlags
	 * @param ptIn
	 * 
	 */
	void onLButtonUp(int iFlags, Point ptIn) 
	{
		Point pt = new Point(ptIn);
		String[] szFromId = new String[1];		// used to add a new gfc

		if (!m_bCaptured) 
		{
			return;
		}

		// A read-only chart ends the capture without reporting anything.
		if (!m_parentUI.isEditable()) 
		{
			// don't send events if not editable
			releaseCapture();
			return;
		}
		
		// Nothing is reported unless the outline was shown and the mouse moved at least
		// MIN_MOUSE_MOVED times; pt is snapped, and the exact push rect (no margin) is converted
		// to page units.
		if (m_bShowPush && m_iNumMouseMoved >= MIN_MOUSE_MOVED) 
		{
			passThruGrid(pt);

			CSSRect rectPush = calcPushRectFromPoint(pt, false);
			toPageSpace(rectPush);
				
			if (m_bSizing) 
			{
				// rubber band rect, or gfc rect if resizing or conn resizing
				if (!haveSel()) 
				{
					// selecting multiple gfcs
					// add selectables which are totally inside selection stretchy
					for (int j = 0; j < m_arrGraphics.size(); j++) 
					{
						CSSFCGraphic pGfc2 = getGraphic(j);
						if (rectPush.ptInRect(pGfc2.getRect().topLeft()) && rectPush.ptInRect(pGfc2.getRect().bottomRight())
						    && pGfc2.IsSelectable())
						{ 
							m_arrSel.addElement(j);
						}
					} // for
						
					if (haveSel()) 
					{
						m_bSelChanged = true;
					}
						
				} 
				else if (isSingleSel()) 
				{
					String[] szVal;
						
					// sizing a gfc?
					invalidateSel();
					CSSFCGraphic pGfc3 = getSelGraphic();
			
					// Resize payloads are name/value pairs: connectors send the page-unit grab
					// point and point index, steps send the new page rect as "left top right
					// bottom".
					if (pGfc3.IsResizable()) 
					{
						// special case for connections, include grab point
						if (pGfc3.isConnector()) 
						{
							szVal = new String[4];
							Point pttemp = new Point(pt);
							toPageSpace(pttemp);
							szVal[0] = "pt";
							szVal[1] = Integer.toString(pttemp.x) + " " + Integer.toString(pttemp.y);
							szVal[2] = "ptPos";
							szVal[3] = CSSUtilities.itoa(m_iSelHandle);
						} 
						else 
						{
							szVal = new String[2];
							szVal[0] = "rect";
							szVal[1] = Integer.toString(rectPush.left) + " " + Integer.toString(rectPush.top) + " " + Integer.toString(rectPush.right) + " " + Integer.toString(rectPush.bottom);
						}
						m_parentUI.createClientAction("resize", szVal);
					}
				}
			} 
			else if (haveSel()) 
			{
				// move selection
				String[] szVal;
					
				if (m_parentUI.isOrgChart()) 
				{
					// Org charts send the absolute page-unit drop point plus the Ctrl state, so
					// the client can add to the selection.
					szVal = new String[4];
					szVal[0] = "pt";
					Point pttemp = new Point(pt);
					toPageSpace(pttemp);
					szVal[1] = Integer.toString(pttemp.x) + " " + Integer.toString(pttemp.y);
						
					// pass along state of ctrl key modifier so we can add to selection
					szVal[2] = "ctrl";
					szVal[3] = ((iFlags & InputEvent.CTRL_MASK) != 0) ? "1" : "0";
						
				} 
				else 
				{
					szVal = new String[2];
					szVal[0] = "pt";
	
					// delta in page units
					CSSRect rect = getSelRect();
					// Other charts send the page-unit offset of the push rect from the current
					// selection rect: a selection at left 100, top 50 dropped with left 130, top
					// 50 sends "30 0".
					toPageSpace(rect);
					Dimension szDiff = new Dimension(rectPush.left - rect.left, 
							rectPush.top - rect.top);
						
					szVal[1] = Integer.toString(szDiff.width) + " " + Integer.toString(szDiff.height); 
				}
					
				// must move one or more dist to do anything (single click clears multiple selection)
				if (m_iNumMouseMoved >= MIN_MOUSE_MOVED && IsMovable()) 
				{
				    m_parentUI.createClientAction("move", szVal);
					
					if (m_parentUI.isOrgChart())
					{
					    m_bSelChanged = false;
					}						
				}					
			} 
			else 
			{
				// inserting a new gfc?
				int nShape;
					
				if ((nShape = m_parentUI.getTemplateSelShape()) >= 0) 
				{
				    String[] szVal = null;
					szFromId[0] = "";
					// Steps are always accepted; a connector must pass checkConnForSteps, which
					// may move rectPush onto a connection point and fills the from ID.
					if (CSSFCShape.isStep(nShape) || checkConnForSteps(rectPush, szFromId)) 
					{
						szVal = new String[6];
						szVal[0] = "shpId";
						szVal[1] = CSSUtilities.itoa(nShape);
						szVal[2] = "frId";
						szVal[3] = szFromId[0];
						szVal[4] = "rect";
						szVal[5] = Integer.toString(rectPush.left) + " " + Integer.toString(rectPush.top) + " " + Integer.toString(rectPush.right) + " " + Integer.toString(rectPush.bottom);
							
						m_parentUI.createClientAction("newGfc", szVal);
							
						if (m_parentUI.m_bIgnoreSelChgForNewGfc) 
						{
							// prefer sel change instead
							m_bSelChanged = false;
						} 
					} // if okay to add
				} // new shape in progress
			} // new shape inserted
		} // if (m_bShowPush ..)

		// The change is reported before releaseCapture, which would otherwise clear the flag.
		if (m_bSelChanged) 
		{
			CSSPropertySetEx propSetAEvprops = new CSSPropertySetEx();
			propSetAEvprops.setProperty("sel", getSelectedGraphicsString());
			m_parentUI.fireAutomationEvent("selChanged", propSetAEvprops);
			if (m_parentUI.m_bNotifySelChanges) 
			{
				m_parentUI.createClientAction("selChanged", null);
			}
			m_bSelChanged = false;
		}

		releaseCapture();

	} // onLButtonUp()

	public void paint(Graphics dc)
	{
		dc.setColor(m_clrBg);
		// Fills the whole zoomed page, not just the visible area.
		dc.fillRect(0, 0, getPreferredSize().width, getPreferredSize().height);
		
		if (m_parentUI.m_bRTL)
		{
			// In right-to-left mode the great-grandparent must be an LSPanel.
			LSPanel lsPanel = (LSPanel)(getParent().getParent().getParent());
			
			if (m_bInit)
			{
				lsPanel.initializeScrollbars();
				m_bInit = false;
			}
			else
			{
				lsPanel.update();
			}
		}
		
		// The width is refreshed before drawing because mirroring in drawAll and the coordinate
		// conversions uses it.
		m_width = getSize().width;	// pixels
		drawAll(dc, true);
	} // paint

	public final void paintSelHandle(Graphics dc, int x, int y, boolean bPivot) 
	{
		paintSelHandle(dc, x, y, bPivot, false, false);
	} // paintSelHandle
	
	public final void paintSelHandle(Graphics dc, int x, int y, boolean bPivot, boolean bHot) 
	{
		paintSelHandle(dc, x, y, bPivot, bHot, false);
	} // paintSelHandle

	public final void paintSelHandle(Graphics dc, int x, int y, boolean bPivot, boolean bHot, boolean bSolidDotHandle) 
	{
		CSSRect handleRect;
		Color clrHandle;
		
		// A SEL_HANDLE_SZ square offset by SEL_DX: a handle at (100,100) covers (97,97) to
		// (104,104).
		handleRect = new CSSRect(x - SEL_DX, y - SEL_DX, x - SEL_DX + SEL_HANDLE_SZ, y - SEL_DX + SEL_HANDLE_SZ);
		
		// Hot handles take the connector colour; the pivot or a single selection takes the normal
		// colour; other entries of a multiple selection take the multi colour.
		if (bHot) 
		{
			clrHandle = m_clrConnSelHandle;
		} 
		else if (bPivot || isSingleSel()) 
		{
			clrHandle = m_clrSelHandle;
		} 
		else 
		{
			clrHandle = m_clrMultiSelHandle;
		}
		
		// draw black square handle, except inside of it is white
		if (bSolidDotHandle) 
		{
			dc.setColor(clrHandle);
			dc.fillOval(handleRect.left, handleRect.top, 
					handleRect.width(), handleRect.height());
		} 
		else 
		{
			// The background fill clears what lies under the handle; normal handles are then
			// outlined in black, while multi and hot handles are filled in their colour.
			dc.setColor(m_clrBg);
			dc.fillRect(handleRect.left, handleRect.top, 
					handleRect.width(), handleRect.height());
			dc.setColor(clrHandle);
			
			if (clrHandle != m_clrMultiSelHandle && !bHot) 
			{
				dc.setColor(Color.black);
				dc.drawRect(handleRect.left, handleRect.top, 
						handleRect.width(), handleRect.height());
			} 
			else 
			{
				dc.fillRect(handleRect.left, handleRect.top, 
						handleRect.width(), handleRect.height());
			}
			
		}

	} // paintSelHandle()

	/**
	 * Call this anytime you want to get a "snapped" pt (to the grid).
	 * 
	 * @param pt
	 * 
	 */
	public void passThruGrid(Point pt) 
	{
		Point ptTemp = new Point();
		CSSRect rect = new CSSRect();

		// Snapping to a connection point takes priority over the grid.
		if (passThruHotSpots(pt)) 
		{
			return;
		}

		// see if our proposed ul corner is valid
		if (m_bSizing && !haveSel()) 
		{
			return;
		}

		// The grid snaps the selection's top-left, not the cursor. At zoom 1 with grid 12, offset
		// (30,20) and cursor (205,147), the corner (175,127) rounds to (180,132), giving the
		// cursor (210,152); while sizing the offset is zero, so the cursor itself snaps.
		ptTemp = new Point(pt.x - m_ptDeltaPush.x, pt.y - m_ptDeltaPush.y);

		if (m_bSnapToGrid) 
		{
			toPageSpace(ptTemp);
			ptTemp.x = Math.round((float)ptTemp.x / m_szGrid.width) * m_szGrid.width;
			ptTemp.y = Math.round((float)ptTemp.y / m_szGrid.height) * m_szGrid.height;
			toWindowSpace(ptTemp);
		} 
		
		pt.x = ptTemp.x + m_ptDeltaPush.x;
		pt.y = ptTemp.y + m_ptDeltaPush.y;
	} // passThruGrid()

	/**
	 * Snaps the point to a connection point only while sizing the single selected connector by its
	 * first or last point; returns true and sets m_bSelHotSpot on a hit, clears the flag on a
	 * miss, and leaves it untouched in other cases.
	 */
	boolean passThruHotSpots(Point pt) 
	{
		// The capture distance is SEL_DX + 8 = 11 pixels on each side of a connection point.
		final int SEL_HOTSPOT_DX = SEL_DX + 8;
		
		CSSFCGraphic pGfc = null;
		CSSFCConnector pConn;
		Point ptHotSpot;
		CSSRect rect;
		CSSFCShape shape = new CSSFCShape();
		
		if (m_bSizing && (pConn = getSelectedConnector()) != null && 
			(m_iSelHandle == 0 || m_iSelHandle == pConn.m_shape.m_nPoints - 1))
		{
	
			// Tracking a connector endpoint ?
			if (m_iSelHandle == 0 && m_parentUI.m_bConnsMustBeAttached) 
			{
				pGfc = getGraphic(pConn.m_fromID);
			}

			// Test all shapes for hits on their hot spots
			for (int i=0; i < m_arrGraphics.size(); i++) 
			{
				CSSFCGraphic pGfc2 = getGraphic(i);

				if (pGfc != null && (pGfc2 != pGfc)) 
				{
					continue;
				}

				int iShape;

				if (CSSFCShape.isConnector((iShape = pGfc2.getShapeID()))) 
				{
					continue;
				}

				// Get the coordinates for the shape hot spots, and transform them to the graphic bounding rectangle.
				shape.copy(CSSFCShape.getHotSpots(iShape));
				if (!getHotSpots(pGfc2, true, shape)) 
				{
					continue;
				}

				// Check for hit on each hot spot
				for (int j=0; j < shape.m_nPoints; j++) 
				{
					ptHotSpot = shape.m_points[j];
	
					rect = new CSSRect(ptHotSpot.x - SEL_HOTSPOT_DX, ptHotSpot.y - SEL_HOTSPOT_DX,
									   ptHotSpot.x + SEL_HOTSPOT_DX, ptHotSpot.y + SEL_HOTSPOT_DX);
	
					if (rect.ptInRect(pt)) 
					{
						// Snap to hotspot
						pt.x = ptHotSpot.x;
						pt.y = ptHotSpot.y;

						// Mark that we have a hot spot
						m_bSelHotSpot = true;
						return true;
					}
				}
			}

			// Hot spot not found
			m_bSelHotSpot = false;
		} 
		return false;
	} // passThruHotSpots()

	public void populateMenus(CSSPropertySetEx psMenuRoot) 
	{
		populateSubMenus(m_popupMenu, psMenuRoot);
		// The popup must be added to this component before it can be shown here.
		add(m_popupMenu);
	}

	private void populateSubMenus(Menu menu, CSSPropertySetEx psParent)
	{
		// Each child node gives the label "txt" (first '&' removed), the checkbox flag "isChkBx"
		// equal to "1", and the command "cmd"; a node with children becomes a submenu built by
		// recursion, and a leaf whose command is SEPARATOR, in any case, becomes a separator.
		int nSize = psParent.getChildCount(null);
		
		for (int i=0; i<nSize; i++)
		{
			CSSPropertySetEx psItem = psParent.getChild(i);
			
			String pszMenuName = removeChar(psItem.getProperty("txt"), "&");			
			if (pszMenuName == null) pszMenuName = "";

			String pszIsCheckBox = psItem.getProperty("isChkBx");			
			if (pszIsCheckBox == null) pszIsCheckBox = "0";

			String pszCommand = psItem.getProperty("cmd");
			if (pszCommand == null) pszCommand = "";
			
			// Check to see if the menu is a submenu
			if (psItem.getChildCount(null) == 0)
			{
				if (pszCommand.equalsIgnoreCase("SEPARATOR"))
				{
					menu.addSeparator();
				}
				else if (pszIsCheckBox.equals("1"))
				{
					// Checkbox items start checked unless they mirror one of the three flags shown
					// below.
					boolean bValue = true;
					
					if (pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_CONNECTIONPOINTS)) 
					{
						bValue = m_bShowHotSpots;
					} 
					else if (pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_SHOWGRID)) 
					{
						bValue = m_bShowGrid;
					} 
					else if (pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_SNAPTOGRID)) 
					{
						bValue = m_bSnapToGrid;
					}
					
					CSSFCCheckboxMenuItem menuItem = new CSSFCCheckboxMenuItem(pszMenuName, pszCommand, bValue);
					menuItem.addItemListener(this);
					
	                // disable ShowGrid, SnapToGrid, ConnectionPoints when not editable or in OrgChart mode
	                if (!m_parentUI.isEditable() || m_parentUI.isOrgChart()) 
	                {
	                    if (pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_CONNECTIONPOINTS) ||
	                        pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_SNAPTOGRID) || 
	                        pszCommand.equals(CSSFCConsts.FLOWCHART_MENU_SHOWGRID))
	                    {
	                        menuItem.setEnabled(false);
	                    }
	                }               
					
					menu.add(menuItem);
				}
				else
				{
					CSSFCMenuItem menuItem = new CSSFCMenuItem(pszMenuName, pszCommand);
					// Both kinds of item route their command back through menuCommand.
					menuItem.addActionListener(this);
					menu.add(menuItem);
				}
			}
			else
			{
				Menu m = new Menu(pszMenuName);
				populateSubMenus(m, psItem);
				menu.add(m);
			}
		}
		
	} // populateSubMenus()

	/**
	 * Prints the entire workspace flowchart.
	 * 
	 */
	private void print()
	{
		// calculate bounding limits
		int nNumWide = 1;
		int nNumHigh = 1;
		boolean bFontSet = false;

		try
		{
			PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(new Frame(), "Siebel", null);
			
			if (pj != null)
			{			
				Dimension pageDim = pj.getPageDimension();
				Dimension contentDim = getContentSize();
					
				// Pages across and down round up: content 1800 wide on a 612-wide page gives 1800
				// / 612 = 2 with a remainder, so 3 across.
				if (pageDim.width > 0)
				{
					if (contentDim.width > pageDim.width)
					{
						nNumWide = contentDim.width / pageDim.width;

						if (contentDim.width % pageDim.width > 0)
						{
							nNumWide++;
						}
					}
				}
	
				if (pageDim.height > 0)
				{			
					if (contentDim.height > pageDim.height)
					{
						nNumHigh = contentDim.height / pageDim.height;

						if (contentDim.height % pageDim.height > 0)
						{
							nNumHigh++;
						}
					}
				}
					
				for (int y = 0; y < nNumHigh; y++)
				{
					for (int x = 0; x < nNumWide; x++)
					{
						// Each tile gets a new page Graphics, translated so the tile's top-left
						// lands at the page origin, and is drawn without grid, connection points
						// or handles.
						Graphics pGraphics = pj.getGraphics();
						
						if (pGraphics != null)
						{
							// Set the font if not set
							if (pGraphics.getFont() == null)
							{
								// With no cached screen font, the break abandons the remaining
								// tiles of that row.
								if (m_pFont != null)
								{
									pGraphics.setFont(m_pFont);
									bFontSet = true;
								}
								else
								{
									break;
								}
							}							
							
							pGraphics.translate(x*pageDim.width * -1, y*pageDim.height * -1);
							drawAll(pGraphics, false);
							
							if (bFontSet)
							{
								pGraphics.setFont(null);
							}
							
							pGraphics.dispose();
						}
						pGraphics = null;
					}
				}
				
				pj.end();	
			}
		}
		catch (NullPointerException e)
		{
			System.out.println("print(): NullPointerException");
		}
		catch (SecurityException e)
		{
			System.out.println("print(): SecurityException - Applet is not signed");
		}
		catch (Exception e)
		{
			System.out.println("print(): General Exception");
		}
		
	} // print()

	/**
	 * Release capture of the cursor.
	 * 
	 */
	public void releaseCapture()
	{
		// Clears all drag state at once, including any pending selection change, so callers must
		// report that change first.
		if (m_bCaptured)
		{
			m_bCaptured = false;
			m_bSelChanged = false; 
			m_bSelHotSpot = false;
			m_bShowPush = false;
			m_bSizing = false;
			
			m_bStartedEditing = false;
			// repaint to clear shapes being dragged around
			repaint();
		}
	} //releaseCapture()

	/**
	 * Removes ch from string sz.
	 * 
	 * @param sz
	 * @param ch
	 * 
	 */
	public String removeChar(String sz, String ch)
	{
		// Removes only the first occurrence and assumes ch is one character: "&File" becomes
		// "File" and "A&&B" becomes "A&B".
		int i;
		String result = sz;
		
		if (sz != null)
		{
			if ((i = sz.indexOf(ch)) >= 0)
			{
				// ch found, remove it
				result = sz.substring(0, i) + sz.substring(i + 1);
			}		
		}
		
		return result;
		
	} // removeChar()

	public void removeAllGraphics()
	{
		// The selection is cleared too, so no index is left pointing past the empty list.
		m_arrGraphics.removeAllElements();
		m_arrSel.removeAllElements();
	}

	/**
	 * Select the graphic.
	 * 
	 * @param where The graphic index.
	 * @param bReplaceCurSel True to replace the current selection.
	 * 
	 */
	public boolean select(int where, boolean bReplaceCurSel)
	{
		CSSFCGraphic pGfc;
		
		// Out-of-range or non-selectable graphics are refused and leave the selection unchanged.
		if (where >= 0 && where < m_arrGraphics.size())
		{
			pGfc = (CSSFCGraphic)m_arrGraphics.elementAt(where);

			// bypass non-selectable gfcs?
			if (!pGfc.IsSelectable())
			{
				return false;
			}

			if (bReplaceCurSel)
			{
				clearSel();
				m_arrSel.addElement(where);
			} 
			else 
			{
				// set pivot, sizing handles
				m_arrSel.insertElementAt(where, 0);
			}

			// prevent notification, unless we're tracking a move
			if (m_bCaptured)
			{
				m_bSelChanged = true;
			}
			
			// Repaints around the updated selection so the new handles appear.
			invalidateSel();
			
			return true;
		}
		else
		{
			return false;
		}		
	} //select()
	
	public void setGridSize(Dimension size)
	{
		// Copies into the existing Dimension, so references returned by getGridSize see the new
		// size.
		m_szGrid.width = size.width;
		m_szGrid.height = size.height;
	}

	public void setPageSize(Dimension size) 
	{
	 	// Copies into the existing Dimension; the preferred size follows on the next layout.
	 	m_szPage.width = size.width;
	 	m_szPage.height = size.height;
	}
	
	/**
	 * Set the zoom level value.
	 * 
	 * @param zoomVal the zoom factor, ignored unless positive
	 * 
	 */
	public void setZoom(double zoomVal)
	{
		CSSPropertySetEx props = new CSSPropertySetEx();
		String action = "Zoom";
	
		// Non-positive values are ignored because coordinates are divided by the zoom factor.
		if (zoomVal <= 0)
		{
			return;
		}
		
		// Set the zoom value and send the event notification and notify
		props.setProperty("value", Double.toString(zoomVal));
		// The event carries the new value before it is applied.
		m_parentUI.fireAutomationEvent(action, props);
		m_fZoom = zoomVal;
		
		// re-layout window
		invalidate();
		// Invalidating up to the scroll pane and validating it applies the new preferred size and
		// updates the scrollbars.
		getParent().invalidate();
		getParent().getParent().invalidate();
		getParent().getParent().validate();

	} // setZoom()

	/**
	 * Called to show a popup menu.
	 * 
	 * @param e A mouse event
	 * 
	 */
	private void showPopupMenu(MouseEvent e)
	{
		int where;
		Point pt = e.getPoint();
		CSSFCGraphic pGfc;

		where = getGraphicAt(pt);
		// Right-clicking a selectable graphic whose shape has its own menu selects only that
		// graphic, repaints at once so its handles show, then opens the shape's menu.
		if (where >= 0)
		{
			pGfc = getGraphic(where);
			if (pGfc != null)
			{
				if (pGfc.IsSelectable())
				{
					CSSFCShape shape = CSSFCShape.getShape(pGfc.m_shapeID);
					
					if (shape != null && shape.m_popupMenu != null)
					{
						clearSel();
						m_arrSel.addElement(where);
						m_bSelChanged = true;
						update(getGraphics());
						shape.m_popupMenu.show(this, pt.x, pt.y);
						return;
					}
				}				
			}
		}
		else if (isSingleSel())
		{
			pGfc = getSelGraphic();
			if (pGfc != null)
			{
				CSSFCShape shape = CSSFCShape.getShape(pGfc.m_shapeID);
				if (shape != null)
				{
					if (shape.m_popupMenu != null)
					{
						shape.m_popupMenu.show(this, pt.x, pt.y);
						return;
					}
				}
			}
		}

		// Otherwise the general menu opens, after ending any capture and refreshing which items
		// are enabled.
		releaseCapture();
		// Make sure that the entire menu is enabled
		enableSubMenus(m_popupMenu);
		m_popupMenu.show(this, pt.x, pt.y);
		
	} // showPopupMenu()

	public void takeCapture() 
	{
		// Java version has mouse capture while the mouse button is down
	}
	
 	/**
 	 * Inverse of toWindowSpace: mirror first, then divide by zoom and round. With width 900, zoom
 	 * 1.5 and RTL, x 600 becomes 300 and then 200.
 	 */
 	private final void toPageSpace(Point ppt) 
 	{
 		// must convert to page units before calculating status bar values
		if (m_parentUI.m_bRTL) 
		{
		    ppt.x = (m_width - ppt.x);
		}

		ppt.x = (int)(Math.round(ppt.x / m_fZoom));
		ppt.y = (int)(Math.round(ppt.y / m_fZoom));
	}
	
 	private final void toPageSpace(CSSRect rect) 
	{
		Point topLeft;
		Point bottomRight;

		topLeft = rect.topLeft();
		bottomRight = rect.bottomRight();
		toPageSpace(topLeft);
		toPageSpace(bottomRight);
		// Mirroring swaps left and right, so min and max restore their order; y keeps its order.
		rect.setRect(Math.min(topLeft.x, bottomRight.x), topLeft.y, 
				     Math.max(topLeft.x, bottomRight.x), bottomRight.y);
	} // toPageSpace()
	
	public final void toWindowSpace(Point pt) 
	{
		// Scales by zoom and rounds, then mirrors in right-to-left mode: page x 200 at zoom 1.5
		// with width 900 gives 300 and then 600.
		pt.x = (int)Math.round(m_fZoom * pt.x);
		pt.y = (int)Math.round(m_fZoom * pt.y);
		if (m_parentUI.m_bRTL) 
		{
		    pt.x = (m_width - pt.x);
	    }
	}

	public final void toWindowSpace(CSSRect rect) 
	{
		Point topLeft;
		Point bottomRight;

		// The corners are copied before conversion, so the rect's own points are not converted
		// twice.
		topLeft = new Point(rect.topLeft());
		bottomRight = new Point(rect.bottomRight());
		toWindowSpace(topLeft);
		toWindowSpace(bottomRight);
		rect.setRect(Math.min(topLeft.x, bottomRight.x), topLeft.y, 
              				Math.max(topLeft.x, bottomRight.x), bottomRight.y);
    
	} // toWindowSpace()

	public final void toWindowSpace(CSSFCShape pPageShape, CSSFCShape pWksShape) 
	{
		int i;
		Point pt = new Point();

		// convert points passed from server & stored persistantly
		if (pWksShape.m_nPoints < pPageShape.m_nPoints) 
		{	
			pWksShape.grow(pPageShape.m_nPoints);
		}

		for (i=0; i < pPageShape.m_nPoints; i++) 
		{
			pt.x = pPageShape.m_points[i].x;
			pt.y = pPageShape.m_points[i].y;
			toWindowSpace(pt);
			pWksShape.m_points[i].x = pt.x;
			pWksShape.m_points[i].y = pt.y;
		}
		pWksShape.m_nPoints = pPageShape.m_nPoints;

	} // toWindowSpace()

}
