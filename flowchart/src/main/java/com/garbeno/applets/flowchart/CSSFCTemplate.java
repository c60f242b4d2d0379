/*
 * Draws a palette of flowchart shapes as a grid of labelled boxes under a title band, and lets the
 * user pick one and drag it out to the workspace. The four parallel vectors hold one entry per
 * item. calcWidth measures the labels and the parent's height to set the column width, text
 * height, title height and the row and column counts. getItemRect then uses those values to place
 * every box for painting and hit-testing. Pressing selects an item and records the grab offset;
 * dragging draws a ghost outline inside the scroll pane, or hands a converted point to the
 * workspace once the pointer leaves the pane or the workspace holds capture; releasing hands over
 * the final point.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSRect;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class CSSFCTemplate extends Component implements MouseListener, MouseMotionListener
{
    
    /**
     * Supplies the editable flag, the right-to-left flag, the bounds whose height limits rows per
     * column, and the workspace that receives drags and releases.
     */
    private CSSFlowChartUI m_parentUI;
    
        
    /**
     * All four vectors are indexed by item, so they must keep the same length and order; paint
     * reads the shape ID and both colours for every index of m_arrStrs.
     */
    public Vector   m_arrShapeIDs;     // of Integer
    public Vector   m_arrStrs;         // of String
    public Vector   m_arrFillClrs;     // of Color
    public Vector   m_arrLineClrs;     // of Color
    
    public String   m_title;
    public int      m_iSel;             // -1 == none
    
    /**
     * When null, paint sizes each shape from the box width and the default shape aspect ratio;
     * otherwise every shape is drawn at this fixed size, centred in its box.
     */
    public Dimension m_shapeBoxSize;
    
    public static final int TITLE_VGAP = 6;
    public static final int INTERBOX_VGAP = 12;
    public static final int INTERBOX_HGAP = 5;
    public static final int BOX_TEXT_GAP = 2;
    public static final int BOX_SEL_GAP = 2;
    public static final int SHAPE_BOX_GAP = 2;
    public static final int BOX_SIZE = 32;
    public static final int MIN_TEMPL_W = 64;
    public static final int SB_INSET = 20;
    public static final int MAX_COLS = 4;
    
    // Colors:
    
    public Color m_clrBg   ;
    public Color m_clrTitleBg;
    public Color m_clrTitleText;
    public Color m_clrText;
    public Color m_clrSelText ;
    public Color m_clrSelTextBg;
    public Color m_clrStepBg;
    public Color m_clrStepLnDk ;    // dark 3d shadow
    public Color m_clrStepLnLt;     // light 3d highlight
    public Color m_clrConnBg;
    public Color m_clrConnLnDk;
    public Color m_clrConnLnLt;
        
    /**
     * True while the drag ghost outline is on screen inside the template; the next drag or release
     * uses it to erase the old outline first.
     */
    private boolean m_bShowPush;
    /**
     * Offset of the press point from the selected box's top-left corner, so the ghost follows the
     * pointer at the same grab point.
     */
    private Point   m_ptDeltaPush;
    /**
     * Last pointer position seen by a press or drag; the current ghost is drawn from it.
     */
    private Point   m_ptPrev;
    /**
     * Shared result of calcPushRectFromPoint; each call overwrites it.
     */
    private CSSRect
            m_pushRectFromPoint ;
            
    /**
     * Column width: the wider of the widest wrapped label and the box size, set by calcWidth.
     */
    int         m_wCol;
    private Dimension
                m_itemBoxSize ;
                
    /**
     * Tallest wrapped label height measured by calcWidth, used for the row pitch and the label
     * band.
     */
    int         m_hText;
    /**
     * Multiplies m_hText when getItemRect adds the label band; the constructor sets it to 1.
     */
    int         m_numBreaks;
    int         m_hTitle;           
    /**
     * Column count from calcWidth, capped at MAX_COLS; it is zero when there are no shapes.
     */
    private int m_iNumCols;
    private int m_iNumRows;     // num rows per col
    private Dimension
                m_preferredSize  ;
    
    public CSSFCTemplate(CSSFlowChartUI parentUI)
    {
        m_preferredSize = new Dimension();
        m_itemBoxSize = new Dimension();
        m_ptDeltaPush = new Point(0, 0);
        m_ptPrev = new Point(0, 0);
        m_pushRectFromPoint = new CSSRect();
        m_arrShapeIDs = new Vector();
        m_arrStrs = new Vector();
        m_arrFillClrs = new Vector();
        m_arrLineClrs = new Vector();
        m_title = "";
        m_bShowPush = false;
        
        this.m_parentUI     = parentUI;
        m_shapeBoxSize      = null;
        m_hText             = 0;
        m_numBreaks         = 1;
        m_hTitle            = 0;
        m_iNumCols          = 1;
        m_iSel              = -1;
        m_wCol              = 100;
        m_clrBg             = new Color(0xcc, 0xcc, 0xcc);      // darkish gray
        m_clrTitleBg        = new Color(0x99, 0x99, 0x99);      // darker gray
        m_clrTitleText      = Color.white;
        m_clrText           = Color.black;
        m_clrSelText        = Color.white;                      // on navy
        m_clrSelTextBg      = new Color(0x33, 0x33, 0x99);      // navy
        m_clrStepBg         = Color.lightGray;
        m_clrStepLnDk       = Color.darkGray;                   // 3d
        m_clrStepLnLt       = Color.white;                      // 3d
        m_clrConnBg         = new Color(0xe4, 0xe4, 0xe4);
        m_clrConnLnDk       = Color.darkGray;                   // 3d
        m_clrConnLnLt       = Color.white;                      // 3d
        
        // The component handles its own mouse events, so selection and dragging work without
        // outside wiring.
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Keeps the grab offset: a press at (50,70) on a box whose corner is (40,60) gives a delta of
     * (10,10), so a later point (200,90) yields the rect (190,80)-(222,112).
     */
    public CSSRect calcPushRectFromPoint(Point p)
    {
        Dimension dimItem = getItemBoxSize();
        m_pushRectFromPoint.left   = p.x - m_ptDeltaPush.x;
        m_pushRectFromPoint.top    = p.y - m_ptDeltaPush.y;
        m_pushRectFromPoint.right  = m_pushRectFromPoint.left + dimItem.width;
        m_pushRectFromPoint.bottom = m_pushRectFromPoint.top  + dimItem.height;

        return m_pushRectFromPoint;
    }
    
    public int calcWidth()
    {
       
        int i, cb;
        // getGraphics returns null for a component that is not displayable, so this must run after
        // the template is shown.
        Graphics g = getGraphics();
        int dx = 0;   // longest string width
        Dimension dim = new Dimension();
        CSSRect rectWn = new CSSRect(m_parentUI.getBounds());
        g.getFont();

        // Labels are measured after the same word wrap that paint applies, so the widths and
        // heights match what is drawn.
        for(i=0;i<m_arrStrs.size() ; i++) {                          
            CSSFCShapeProps.getTextExtent(
                    g,
                    CSSFCWorkspace.makeWordWrap( (String) m_arrStrs.elementAt(i), 11, 4, true), 
                    1.0f,  
                    dim  );    
            if(dim.width  > dx) {
                dx = dim.width;
            }
            if(dim.height > m_hText)              {
                m_hText = dim.height;
            }
        }
        
        cb = Math.max(dx, getItemBoxSize().width);
        m_wCol = cb;

        g.getFont();
        dim.width = g.getFontMetrics().stringWidth(m_title + "  ") ;
        dim.height = g.getFontMetrics().getHeight();        
        // The title band is the font height plus 4 pixels; paint fills exactly this height.
        m_hTitle = dim.height + 4;

        // Num rows per column:
        m_iNumRows = Math.max(1, (rectWn.height() - m_hTitle - TITLE_VGAP)
                / getItemHeight());
    
        // Max # of columns:
        m_iNumCols = (m_arrShapeIDs.size() + m_iNumRows - 1) / m_iNumRows;

        // Ceiling division, then a cap: with parent height 400, title 20 and item height 60, rows
        // = (400-20-6)/60 = 6, so 10 shapes need (10+5)/6 = 2 columns; an empty list gives 0.
        m_iNumCols = Math.min(m_iNumCols, CSSFCTemplate.MAX_COLS);

        // Columns plus a gap before, between and after them, e.g. 2 columns of 50 give 100 + 3*5 =
        // 115, then raised to the title width and to MIN_TEMPL_W.
        i = (cb * m_iNumCols) + ((m_iNumCols + 1) * INTERBOX_HGAP);

        i = Math.max(i, dim.width);

    return Math.max(i, CSSFCTemplate.MIN_TEMPL_W);
    }
    
    /**
     * Returns the index of the first item with this shape ID, or -1 if none; with duplicate IDs
     * the earliest wins.
     */
    public int getItemAt(int iShapeType)
    {
        int i, iShapeID, iItem;
        iItem = -1;

        for (i = 0; i < m_arrShapeIDs.size(); i++)
        {
            iShapeID = ((Integer)m_arrShapeIDs.elementAt(i)).intValue();

            if (iShapeID == iShapeType)
            {
                iItem = i;
                break;
            }
        }

        return iItem;
    }
    
    /**
     * Hit-tests each item's box together with its label band in list order and returns the first
     * hit, or -1 for a point on the title, in the gaps or outside every item.
     */
    public int getItemAt(Point pt)
    {
        int i, iItem;
        iItem = -1;
        CSSRect rect = new CSSRect();

        for (i = 0; i < m_arrShapeIDs.size(); i++)
        {
            if (!getItemRect(i, true, rect, true))
            {
                iItem = -1;
                break;
            }

            if (rect.ptInRect(pt))
            {
                iItem = i;

                break;
            }
        }

        return iItem;
    }
    
    /**
     * Rewrites and returns the same Dimension on every call, so a caller that changes it sees 32
     * by 32 again on the next call.
     */
    public Dimension getItemBoxSize()
    {
        m_itemBoxSize.width = BOX_SIZE;
        m_itemBoxSize.height = BOX_SIZE;
        return m_itemBoxSize;
    }
    
    /**
     * Vertical pitch of one row, e.g. 32 + 2 + 14 + 12 = 60 with 14-pixel labels; calcWidth
     * divides the parent height by it.
     */
    public int getItemHeight()
    {
        return getItemBoxSize().height 
                + BOX_TEXT_GAP + m_hText          // bkgrnd rect 2 + text
                + INTERBOX_VGAP;
    }
    
    /**
     * Places items row-major from the layout fields that calcWidth sets: item i sits in column i %
     * m_iNumCols and row i / m_iNumCols, mirrored when the UI is right-to-left. With bShape the
     * rect is the 32-pixel box centred in its column, otherwise it spans the whole column;
     * bTextIncl extends it down over the label band. The result is written into the caller's rect.
     */
    public boolean getItemRect(int iItem, boolean bShape, CSSRect rect, boolean bTextIncl)
    {
        Dimension dim = getItemBoxSize();
        CSSRect rectClient = new CSSRect(getBounds());   

        // Figure out column & row:
        int iCol = iItem % m_iNumCols;
        int iRow = iItem / m_iNumCols;
        if(m_parentUI.m_bRTL) {
            iCol = m_iNumCols  - iCol-1;
        }
        rect.left = INTERBOX_HGAP * (iCol+1) + m_wCol * iCol;

        // center the columns in any extra room
        int dc = rectClient.width() - (INTERBOX_HGAP * (m_iNumCols + 1) + m_wCol * m_iNumCols);
        // Example: a component 200 wide with two 50-pixel columns leaves 200 - (15 + 100) = 85, so
        // every column shifts right by 42.
        if(dc > 0) {
            rect.left += dc / 2 ;
        }
        rect.top = m_hTitle + TITLE_VGAP + iRow * getItemHeight();

        if (bShape)
        {
            // Centres the box in its column, e.g. a 50-pixel column puts the box 9 pixels in.
            rect.left += (m_wCol - dim.width) / 2;

            rect.right = rect.left + dim.width ;

        }
        else
        {
            rect.right = rect.left + m_wCol ;
        }

        rect.bottom = rect.top + dim.height;
        
        if(bTextIncl) {
            rect.bottom += BOX_SEL_GAP + (m_hText * m_numBreaks);
        }
        
        return true;
    }
    
    /**
     * From 150 pixels (with the inset), it asks for every row laid out plus SB_INSET each way.
     * Below that, only the width and one row.
     */
    public Dimension getPreferredSize()
    {
        Dimension dimBox = getItemBoxSize();       
        // calcWidth also refreshes m_iNumRows and m_hText, which the height below depends on.
        int width = calcWidth();

        if(width + CSSFCTemplate.SB_INSET >= 150)
        {
            m_preferredSize.width = width + CSSFCTemplate.SB_INSET ;
            // Rows asked for are the larger of rows per column and the rows needed at MAX_COLS per
            // row; e.g. 10 shapes, 6 rows per column and 60-pixel items give max(6, 3) * 60 + 20 =
            // 380.
            m_preferredSize.height = Math.max(m_iNumRows, (m_arrShapeIDs.size() + MAX_COLS - 1) / MAX_COLS) * (dimBox.height 
                    + BOX_SEL_GAP + m_hText 
                    + INTERBOX_VGAP)
                    + CSSFCTemplate.SB_INSET ;
        }
        else
        {
            // Narrow case: e.g. a width of 115 stays 115 with no inset, and the height is a single
            // 60-pixel row.
            m_preferredSize.width = width;
            m_preferredSize.height = dimBox.height + BOX_SEL_GAP + m_hText
                    + INTERBOX_VGAP;

        }

        return m_preferredSize;
    }

    public void mouseClicked(MouseEvent e) {}
    
    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}
    
    public void mouseMoved(MouseEvent e) {
  	   
    } 
    
    public void mousePressed(MouseEvent e) {
        
        int i = -1;
        
        CSSRect rect = new CSSRect();
        Point pt = e.getPoint();
        // Read-only UIs ignore presses, so the selection never changes and no drag can start.
        if (!m_parentUI.isEditable())
        {
           return;
        }
        i = getItemAt(pt);

        // Pressing the already selected item keeps it without a repaint; pressing empty space
        // while nothing is selected stops here.
        if(i == m_iSel) {
            if (m_iSel < 0) return;       // off template
        } else {
            m_iSel = i;
            repaint();
        }
        
        // The grab offset is measured from the shape box alone, matching the item-sized rect that
        // calcPushRectFromPoint builds.
        getItemRect(m_iSel, true, rect, false);
        m_ptDeltaPush.x = pt.x - rect.left ;
        m_ptDeltaPush.y = pt.y - rect.top  ;

        m_ptPrev.x = pt.x;
        m_ptPrev.y = pt.y;
    }
    
    public void mouseDragged(MouseEvent e) {
        if (!m_parentUI.isEditable() || m_iSel < 0)
            return;     // nothing picked up
             
        Point p = e.getPoint();
        // The template must sit in a panel inside a ScrollPane; any other grandparent makes the
        // cast below fail.
        Component dparentField = getParent();           // panel
        Component dparent = dparentField.getParent();   // scroll pane
        Point sp0 = ((ScrollPane) dparent).getScrollPosition();
             
        // Converts to the coordinates of the scroll pane's parent by taking off the scroll offset
        // here and adding the pane's origin below.
        Point absP = new Point(p.x - sp0.x, p.y - sp0.y );           

        // Erases the previous ghost; the extra 2 pixels cover the outline that drawRect paints one
        // pixel past the width and height.
        if(m_bShowPush) {
            CSSRect prect = calcPushRectFromPoint(m_ptPrev);
            repaint(prect.left, prect.top, prect.width() + 1 + 1, prect.height() + 1 + 1);
        }
        m_ptPrev.x = p.x;
        m_ptPrev.y = p.y;
            
        CSSRect rectCW = new CSSRect(dparent.getBounds());
        absP.x += rectCW.left;
        absP.y += rectCW.top;

        // Inside the pane with no workspace capture, only the ghost moves; otherwise the ghost is
        // hidden and the drag goes to the workspace.
        if (rectCW.ptInRect(absP) && !m_parentUI.m_workspace.haveCapture()) 
        {        
            m_bShowPush = true;
            CSSRect prect = calcPushRectFromPoint(p);
            repaint(prect.left, prect.top, prect.width() + 1 + 1, prect.height() + 1 + 1);
        } 
        else 
        { 
            m_bShowPush = false;
            
            Point ws;//workspace point     
            // In right-to-left layout the converted point is passed unchanged; in left-to-right
            // layout x is taken relative to the pane's right edge.
            if(m_parentUI.m_bRTL)
                ws = new Point(absP.x, absP.y);
            else
                ws = new Point(absP.x - rectCW.right, absP.y  );        
            
            m_parentUI.m_workspace.handleTemplateDrag(ws);
        }               
    }

    public void mouseReleased(MouseEvent event)
    {
        // Erases any ghost left from the drag before the drop is handled.
        if(m_bShowPush) {    
            m_bShowPush = false;
            CSSRect prect = calcPushRectFromPoint(m_ptPrev);
            repaint(prect.left, prect.top, prect.width() + 1 + 1, prect.height() + 1 + 1);
        }

        // Only a drag that the workspace has captured is completed there; a release without
        // capture just ends the drag.
        if ( m_parentUI.m_workspace.haveCapture())
        {           
            Point p1 = event.getPoint();  
            Component dparentField = getParent();
            Component dparent = dparentField.getParent();
            ScrollPane sp = (ScrollPane)dparent;
            Point sp0 = sp.getScrollPosition();

            // Uses the same conversion as mouseDragged, so the workspace gets matching coordinates
            // for drag and release.
            Point absP = new Point(p1.x - sp0.x, p1.y - sp0.y );            
            CSSRect rectCW = new CSSRect(getParent().getParent().getBounds());
            absP.x += rectCW.left;
            absP.y += rectCW.top;
            Point ws;           // workspace point            
             
            if(m_parentUI.m_bRTL)                
                ws = new Point(absP.x, absP.y) ;
            else
                ws = new Point(absP.x - rectCW.right, absP.y );
            
            m_parentUI.m_workspace.handleTemplateRelease(ws);
            
        }     

    }
    
    public void paint(Graphics g) 
    {       
        CSSFCShapeProps sp = new CSSFCShapeProps();
        int[] Xpoints = new int[5];
        int[] Ypoints = new int[5];
        int   i;
        CSSRect shapeRect = new CSSRect();
        CSSRect bb = new CSSRect(getBounds()), rect = new CSSRect();

        g.setColor(m_clrBg);
        g.fillRect(bb.left, bb.top, bb.width(), bb.height());
        
        // Cuts bb down to the title band, the top m_hTitle pixels.
        bb.bottom = m_hTitle;
                   
        g.setColor(m_clrTitleBg);
        g.fillRect(bb.left, bb.top, bb.width(), bb.height());
        
        g.setColor(m_clrTitleText);
        // The baseline sits at one font height, inside the band that calcWidth sized as the font
        // height plus 4.
        g.drawString(m_title,getTitleStartPos(g, bb, m_title),  
            g.getFontMetrics().getHeight());
            
        bb.top = bb.bottom + TITLE_VGAP;

        // Draw templates:

        for(i = 0; i < m_arrStrs.size(); i++)
        {
            int iShapeID = ((Integer) m_arrShapeIDs.elementAt(i)).intValue();
            // IDs at or above FC_SHAPEID_STEP_START are steps; lower IDs are connectors, with
            // their own colours and a closed arrow end.
            boolean bStep =  iShapeID >= CSSFCConsts.FC_SHAPEID_STEP_START;

            // rect is the box alone; the label is placed after the shape is drawn.
            getItemRect(i, true, rect, false);

        // selection if appropriate
        
            if (i == m_iSel) {     
                // The navy fill stays visible only in the BOX_SEL_GAP ring that the background
                // drawn next leaves uncovered.
                g.setColor(m_clrSelTextBg);
                g.fillRect(rect.left, rect.top,  
                    rect.width() + 1, rect.height() + 1);
            }
            
        // bckgrnd for shape:
               
            if(bStep)
                g.setColor(m_clrStepBg);
            else
                g.setColor(m_clrConnBg);
            
            g.fillRect(rect.left  + BOX_SEL_GAP ,
                rect.top  + BOX_SEL_GAP ,
                rect.width()  - BOX_SEL_GAP - 1 ,
                rect.height() - BOX_SEL_GAP - 1 );

        // draw shape:
        
            if(m_shapeBoxSize != null) {        
                shapeRect.left   = rect.centerPoint().x - m_shapeBoxSize.width /2;
                shapeRect.right  = shapeRect.left   + m_shapeBoxSize.width ;
                shapeRect.top    = rect.centerPoint().y - m_shapeBoxSize.height/2 ;
                shapeRect.bottom = shapeRect.top    + m_shapeBoxSize.height   ;
            } else {    
                
                // Within the box but within the rect
                
                shapeRect.left   = rect.left + BOX_SEL_GAP + SHAPE_BOX_GAP  ;
                // Insets by 4 pixels on each side, then sets the height to width * DEF_SHAPE_H /
                // DEF_SHAPE_W, centred vertically, so the default aspect ratio holds.
                shapeRect.right  = rect.right - BOX_SEL_GAP  - SHAPE_BOX_GAP  ;  
                
                // Correct aspect ratio
                
                float flSc = (float)shapeRect.width()  / CSSFCConsts.DEF_SHAPE_W ;
                shapeRect.top    = rect.centerPoint().y - Math.round((CSSFCConsts.DEF_SHAPE_H * flSc)/2);
                shapeRect.bottom = shapeRect.top    + Math.round(CSSFCConsts.DEF_SHAPE_H * flSc);
                
            }
            
            CSSFCShape.centerIfThin(iShapeID, shapeRect);
            
            // Colours come from the parallel vectors, so every item index needs an entry in each.
            sp.m_lineColor = (Color) m_arrLineClrs.elementAt(i);
            sp.m_fillBgColor = (Color) m_arrFillClrs.elementAt(i);
            if(!bStep)
               sp.m_arrowEnd = CSSFCConsts.FC_ARROW_4PT_CLOSED;

            // Image shapes fill the whole box; drawn shapes use the inset shapeRect.
            if(CSSFCShape.getShape(iShapeID).m_Image!=null)
            {    
                sp.drawShape(g, iShapeID, rect, m_parentUI.m_bRTL, -1, "", null);
            }
            else
            {
                sp.drawShape(g, iShapeID, shapeRect, m_parentUI.m_bRTL, -1, "", null);
           }
            // Light and shadow border if not selected:

            if (i != m_iSel) 
            {     
               
                // Unselected boxes get a light outline, then dark lines just inside the left and
                // top edges and along the outer bottom and right edges.
                if(bStep)
                    g.setColor(m_clrStepLnLt);    // light
                else
                    g.setColor(m_clrConnLnLt);    // light
                
                g.drawRect(rect.left, rect.top, rect.width(), rect.height());
                
                // (Left, bot), (left, top), (right, top)
                Xpoints[0] = rect.left + 1; Ypoints[0] = rect.bottom- 2;   // NB bottom less
                Xpoints[1] = rect.left + 1; Ypoints[1] = rect.top + 1;   // top
                Xpoints[2] = rect.right - 1; Ypoints[2] = rect.top + 1;   // top
                
                if(bStep)
                    g.setColor(m_clrStepLnDk);    // dark
                else
                    g.setColor(m_clrConnLnDk);
                
                g.drawPolyline(Xpoints, Ypoints, 3);
            
                // (Left, bot), (right, bot), (right, top) // dark
                Xpoints[0] = rect.left; Ypoints[0] = rect.bottom;
                Xpoints[1] = rect.right; Ypoints[1] = rect.bottom;
                Xpoints[2] = rect.right; Ypoints[2] = rect.top - 1;
                
                g.drawPolyline(Xpoints, Ypoints, 3);
            } 
           
            // Draw string centered:
            getItemRect(i, false, bb, true);                // calc rect surrounding text
            // Keeps only the bottom m_hText pixels of the text column, the band under the box.
            bb.top = bb.bottom - m_hText;
           
            // Uses the same wrap as calcWidth, so the measured height fits the drawn lines.
            writeString(g, CSSFCWorkspace.makeWordWrap( (String) m_arrStrs.elementAt(i), 11, 4, true), bb, i == m_iSel);

        }
         
        g.setColor(Color.black);
        
        // if dragging template shape - push ghost
        
        if(m_bShowPush) {
            // The ghost is drawn last so it lies over every item.
            CSSRect prect = calcPushRectFromPoint(m_ptPrev);
            g.drawRect(prect.left, prect.top, prect.width(), prect.height());
            
        }        

    }
    
    /**
     * Returns the x that centres the title in rect at the current font.
     */
    public int getTitleStartPos(Graphics g, CSSRect rect, String title)
    {
        FontMetrics fm = g.getFontMetrics();        
        int strLength = fm.stringWidth(title);           
        return rect.centerPoint().x - strLength / 2;
    }
    
    /**
     * Draws each newline-separated line centred in rect, with baselines one font height apart
     * starting one font height below rect.top; e.g. a 14-pixel font and rect.top 100 give
     * baselines at 114 and 128. When bSel is set, each line gets its own navy strip, widened by
     * BOX_SEL_GAP on both sides, starting at baseline - height + 1 (101 for the first line) and
     * BOX_SEL_GAP taller than the font.
     */
    public void writeString(Graphics g, String str, CSSRect rect, boolean bSel)
    {
        String strRest = str;
        int iNl = 0;
        Dimension dim = new Dimension(); 
        int hOffset = g.getFontMetrics().getHeight();    
        int hLet = hOffset;
        
        while(true) {
            if( (iNl = strRest.indexOf("\n")) >= 0) {
                String tStr = strRest.substring(0,iNl); 
                dim.width = g.getFontMetrics().stringWidth(tStr);
                dim.height = g.getFontMetrics().getHeight(); 
                int leftPos = rect.left + (rect.right - rect.left - dim.width)/2;
                int topPos = rect.top + hOffset;
                
                if(bSel) {
                    g.setColor(m_clrSelTextBg);
                    
                    // extend to left & right by BOX_SEL_GAP
                    
                    g.fillRect(leftPos - BOX_SEL_GAP, 
                        topPos - hLet + 1,
                        dim.width + 2*BOX_SEL_GAP, 
                        dim.height + BOX_SEL_GAP );
                    g.setColor(m_clrSelText);
                } else {
                    g.setColor(m_clrText);
                }
                
                g.drawString(tStr, rect.left + (rect.right - rect.left - dim.width)/2,
                    rect.top + hOffset);
                    
                hOffset += hLet;
                // Continues after the newline; the last segment, even an empty one, is drawn by
                // the else branch, which ends the loop.
                strRest = strRest.substring(iNl + 1);
            } else {
                
                dim.width = g.getFontMetrics().stringWidth(strRest);
                dim.height = g.getFontMetrics().getHeight();     
                int leftPos = rect.left + (rect.right - rect.left - dim.width)/2;
                int topPos = rect.top + hOffset;
                
                if(bSel) {
                    g.setColor(m_clrSelTextBg);                    
                    g.fillRect(leftPos - BOX_SEL_GAP, 
                        topPos - hLet + 1,
                        dim.width + 2*BOX_SEL_GAP, 
                        dim.height + BOX_SEL_GAP);
                    g.setColor(m_clrSelText);
                } else {
                    g.setColor(m_clrText);
                }
                
                g.drawString(strRest, rect.left + (rect.right - rect.left - dim.width)/2,
                            rect.top + hOffset);
                
                break;
            }
        }
        
        return;
    }

    
}
