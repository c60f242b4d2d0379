/*
 * Runs an AWT rule-expression designer that loads a catalog of categories, subcategories and
 * elements from the "Expression Designer" business service and shows them as three linked lists,
 * whose picks, together with operator buttons, insert text into an expression box. The host starts
 * it through populate, which runs doPopulate on a new thread; doPopulate loads the catalog first
 * because labels, lists and layout all read m_psAllElements, and only then lays out controls and
 * attaches this object as every listener. Changing a list rebuilds the lists below it, and
 * categories 2 to 4 fetch their elements on demand through getDynamicElements, which caches them
 * in m_tblCachedData. Validate and Save send the expression to the service and the host. User
 * actions are reported as recorded events while recording is on, and doAutomationRequest replays
 * the same operation names after validateAutomationRequest has checked them.
 */
package com.garbeno.applets.rulesdesigner;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Hashtable;

import netscape.javascript.JSObject;

// -----------------------------------------------------
// ----- class:  CSSRulesDesignerApplet
// -----------------------------------------------------
// The main applet class

public class CSSRulesDesignerApplet extends  CSSBaseJavaApplet implements FocusListener, ActionListener, MouseListener, ItemListener, TextListener, KeyListener {
    
    //Hashtable (where label is the key and the object is value)
    //of controls used in the applet
    private Hashtable m_tblControls = new Hashtable();
    
    // cached data; maps (Category, Subcategory) pair to
    // CSSPropertySetEx containing that data
    private Hashtable m_tblCachedData = new Hashtable();
    
    /**
     * Each list position here matches a child index of m_psAllElements, so the selected index is
     * used directly as the category number that selects dynamic lookups and the <All> entry.
     */
    private List m_Categories = new List();
    private List m_Subcategories = new List();
    /**
     * Entries are CSSListItem objects that keep their own subcategory and element indexes, so a
     * list position can be mapped back to the catalog even after sorting or when several
     * subcategories are merged.
     */
    private CSSSortList m_Elements = new CSSSortList();
    /**
     * Add Element, Validate, Save, Cancel and Help get their text in doPopulate from catalog
     * labels; the operator buttons below keep fixed labels, and onOperatorClicked inserts exactly
     * those labels into the expression.
     */
    private Button m_AddElement = new Button();
    private Button m_Validate = new Button();
    private Button m_OR = new Button(LBL_OR);
    private Button m_AND = new Button(LBL_AND);
    private Button m_NOT = new Button(LBL_NOT);
    private Button m_EQ = new Button(LBL_EQ);
    private Button m_GT = new Button(LBL_GT);
    private Button m_LT = new Button(LBL_LT);
    private Button m_NOTEQ = new Button(LBL_NOTEQ);
    private Button m_LTEQ = new Button(LBL_LTEQ);
    private Button m_GTEQ = new Button(LBL_GTEQ);
    private Button m_ISNULL = new Button(LBL_ISNULL);
    private Button m_ISNOTNULL = new Button(LBL_ISNOTNULL);
    private Button m_BRACKETS = new Button(LBL_BRACKETS);
    /**
     * Like the operator buttons above, these insert their label text; the five arithmetic buttons
     * are hidden by isControlShown, so they are never placed in a panel even though they get
     * action listeners.
     */
    private Button m_EXISTS = new Button("EXISTS");
    private Button m_ADD = new Button("+");
    private Button m_SUBTRACT = new Button("-");
    private Button m_MULTIPLY = new Button("*");
    private Button m_DIVIDE = new Button("/");
    private Button m_EXPONENT = new Button("^");
    private Button m_Save = new Button();
    private Button m_Cancel = new Button();
    private Button m_Help = new Button();
    /**
     * Holds the expression being built: element syntax and operator text are inserted here,
     * Validate checks it, and Save sends its full text to the host.
     */
    private TextArea m_Expression = new TextArea("", 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    /**
     * Shows the description of the selected element; initializeControls makes it read-only.
     */
    private TextArea m_Description = new TextArea("", 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    /**
     * Shows the Error_Msg returned by the last validation call; also read-only.
     */
    private TextArea m_Errors = new TextArea("", 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    
    // the text previously in the Expression TextArea, or null.
    private String m_lastText = null;
    
    // Font used for labels
    private Font m_boldFont = null;
    
    // Property set holding all data for categories, subcategories,
    // and elements
    private CSSPropertySetEx m_psAllElements = null;
    
    // Mode : Prof Attr, Application or BO Comp
    private String m_mode = "";
    
    // Name
    private String m_name ="";
    
    // Appletname and BCFieldName required to get the name of the rule
    private String m_appletName = "";
    /**
     * Host field that initializeMode reads to get the rule name sent with category 4 lookups; set
     * only by notifyGeneric.
     */
    private String m_bcFieldName = "";
    
    // -----------------------------------------------------
    // ----- class:  PopulateRun
    // -----------------------------------------------------
    
    class PopulateRun implements Runnable {
        /**
         * The applet whose doPopulate this runnable calls; a null value is reported and nothing
         * runs.
         */
        private CSSRulesDesignerApplet m_aplt;
        
        PopulateRun(CSSRulesDesignerApplet aplt) {
            m_aplt = aplt;
        }
        
        /**
         * Runs the whole population sequence on the thread started by populate, so the slow
         * service calls do not block the caller.
         */
        public void run() {
            if (m_aplt == null) {
                System.out.println("PopulateRun: invalid applet pointer");
                return;
            }
            
            try {
                // Any exception thrown while loading data or building the layout is printed to
                // standard output, and the applet keeps whatever controls were already added.
                m_aplt.doPopulate();
            } catch(Exception e) {
                System.out.println("PopulateRun Exception: " + e);
            }
        }
    }
    
    // -----------------------------------------------------
    // ----- public:  populate
    // -----------------------------------------------------
    // override the base class method for those apps which don't require
    // values
    public void populate() {
        System.out.println("populate...");
        // A new thread is started on every call, so a second call would run doPopulate again
        // alongside the first; nothing here prevents that.
        PopulateRun pplRun = new PopulateRun(this);
        Thread th = new Thread(pplRun);
        th.start();
    }
    
    // -----------------------------------------------------
    // ----- public:  doPopulate
    // -----------------------------------------------------
    
    public void doPopulate() {
        System.out.println("doPopulate...");
        // Create the hashtable of controls
        m_tblControls.put("IDC_CATEGORIES", m_Categories);
        m_tblControls.put("IDC_SUBCATEGORIES", m_Subcategories);
        m_tblControls.put("IDC_ELEMENTS", m_Elements);
        m_tblControls.put("IDC_OR", m_OR);
        m_tblControls.put("IDC_AND", m_AND);
        m_tblControls.put("IDC_NOT", m_NOT);
        m_tblControls.put("IDC_EQ", m_EQ);
        m_tblControls.put("IDC_GT", m_GT);
        m_tblControls.put("IDC_LT", m_LT);
        m_tblControls.put("IDC_NOTEQ", m_NOTEQ);
        m_tblControls.put("IDC_LTEQ", m_LTEQ);
        m_tblControls.put("IDC_GTEQ", m_GTEQ);
        m_tblControls.put("IDC_ISNULL", m_ISNULL);
        m_tblControls.put("IDC_ISNOTNULL", m_ISNOTNULL);
        m_tblControls.put("IDC_BRACKETS", m_BRACKETS);
        m_tblControls.put("IDC_EXISTS", m_EXISTS);
        m_tblControls.put("IDC_ADD", m_ADD);
        m_tblControls.put("IDC_SUBTRACT", m_SUBTRACT);
        m_tblControls.put("IDC_MULTIPLY", m_MULTIPLY);
        m_tblControls.put("IDC_DIVIDE", m_DIVIDE);
        m_tblControls.put("IDC_EXPONENT", m_EXPONENT);
        m_tblControls.put("IDC_EXPRESSION", m_Expression);
        m_tblControls.put("IDC_DESCRIPTION", m_Description);
        m_tblControls.put("IDC_ERRORS", m_Errors);
        m_tblControls.put("IDC_SAVE", m_Save);
        m_tblControls.put("IDC_CANCEL", m_Cancel);
        m_tblControls.put("IDC_HELP", m_Help);
        m_tblControls.put("IDC_ADDELEMENT", m_AddElement);
        m_tblControls.put("IDC_VALIDATE", m_Validate);
        
        // Set up various controls
        System.out.println("populate1...");
        // Must run before any label lookup or list filling, because getLabelForControl reads child
        // 5 of m_psAllElements and populateCategories walks the same tree.
        populateStaticData();
        System.out.println("populate1.1...");
        // Button captions come from the catalog's label child; a key with no label gives an empty
        // caption, not an exception.
        m_AddElement.setLabel(getLabelForControl(LBL_ADD_ELEMENT));
        System.out.println("populate1.2...");
        m_Validate.setLabel(getLabelForControl(LBL_VALIDATE));
        System.out.println("populate1.3...");
        m_Save.setLabel(getLabelForControl(LBL_SAVE));
        System.out.println("populate1.4...");
        m_Cancel.setLabel(getLabelForControl(LBL_CANCEL));
        System.out.println("populate1.5...");
        m_Help.setLabel(getLabelForControl("Help"));
        System.out.println("populate1.6...");
        
        // Builds the bold font and all panels; controls that isControlShown rejects are left out
        // of the layout here.
        layoutControls();
        System.out.println("populate1.7...");
        
        // Only makes the description and error boxes read-only; the listener wiring that follows
        // is independent of it.
        initializeControls();
        
        System.out.println("populate2...");
        
        // Add listeners to items or buttons
        m_Categories.addItemListener(this);
        m_Subcategories.addItemListener(this);
        m_Elements.addItemListener(this);
        
        m_Categories.addKeyListener(this);
        m_Subcategories.addKeyListener(this);
        m_Elements.addKeyListener(this);
        
        // An action event on the Elements list, such as a double-click, is handled in
        // actionPerformed the same way as pressing Add Element.
        m_Elements.addActionListener(this);
        m_AddElement.addActionListener(this);
        m_Validate.addActionListener(this);
        m_OR.addActionListener(this);
        m_AND.addActionListener(this);
        m_NOT.addActionListener(this);
        m_EQ.addActionListener(this);
        m_GT.addActionListener(this);
        m_LT.addActionListener(this);
        m_NOTEQ.addActionListener(this);
        m_LTEQ.addActionListener(this);
        m_GTEQ.addActionListener(this);
        m_ISNULL.addActionListener(this);
        m_ISNOTNULL.addActionListener(this);
        m_BRACKETS.addActionListener(this);
        m_EXISTS.addActionListener(this);
        m_ADD.addActionListener(this);
        m_SUBTRACT.addActionListener(this);
        m_MULTIPLY.addActionListener(this);
        m_DIVIDE.addActionListener(this);
        m_EXPONENT.addActionListener(this);
        m_Save.addActionListener(this);
        m_Cancel.addActionListener(this);
        m_Help.addActionListener(this);
        
        System.out.println("populate3...");
        
        // For Expression TextArea....
        m_Expression.addMouseListener(this);
        
        // FocusListener on the Expression TextArea, used to record expression changes
        m_Expression.addFocusListener (this);
        
        // text change listener
        m_Expression.addTextListener(this );
        
        // Save and Validate stay disabled until textValueChanged sees the first change to the
        // expression.
        m_Save.setEnabled(false);
        
        m_Validate.setEnabled(false);
        
        // Populate listbox controls
        populateCategories();
        // populateCategories selected index 0, so the first category's subcategories are shown;
        // populateSubcategories already fills the elements, and populateElements(0, 0) clears the
        // list first, so it rebuilds the same contents.
        populateSubcategories(0);
        populateElements(0, 0);
        
        // isPopupApplet always returns true in this class, so onLoad always runs here and asks the
        // host for its initial parameters.
        if (isPopupApplet()) {
            onLoad();
        }
        
        System.out.println("populate4...");
        // Components were added after the applet was shown, so the layout is recomputed and
        // redrawn.
        validate();
        repaint();
        
        System.out.println("populate5...");
    }
    
    // -----------------------------------------------------
    // ----- private:  addPanel
    // -----------------------------------------------------
    private void addPanel(GridBagLayout gbl, Panel panel, String name) {
        // Builds one constraints object per panel, chosen by the panel's name, with a 5-pixel
        // margin on every side unless changed below.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new java.awt.Insets(5, 5, 5, 5);
        
        if (name.equals("Categories Panel")) {
            // Width 1 and weight in both directions let the lists take the free space, leaving the
            // Button1 panel, which ends the row, to sit at its right.
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
        } else if (name.equals("Button1 Panel")) {
            // The button column ends the row and keeps its preferred size, centred beside the
            // lists.
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
        } else {
            gbc.weightx = 1.0;                                // Expand horizontally
            gbc.weighty = 0.0;                                // Don't expand vertically
            gbc.gridwidth = GridBagConstraints.REMAINDER;     // Last component in row
            gbc.fill = GridBagConstraints.HORIZONTAL;         // Fill horizontally
            gbc.anchor = GridBagConstraints.NORTHWEST;        // Anchor at the top left
            
            // These margin tweaks apply only to the non-popup order, where the Save row comes
            // first; with the isPopupApplet shown here they are not reached.
            if (!isPopupApplet() && name.equals("Button2 Panel")) {
                gbc.insets.top = 15;
                gbc.insets.bottom = 0;
            } else if (!isPopupApplet() && name.equals("Expression Panel")) {
                gbc.insets.top = 0;
                gbc.insets.bottom = 10;
            }
        }
        
        // GridBagLayout keeps constraints per component, so they are recorded before the panel is
        // added to the applet.
        gbl.setConstraints(panel, gbc);
        
        this.add(panel);
    }
    
    // -----------------------------------------------------
    // ----- private:  layoutControls
    // -----------------------------------------------------
    private void layoutControls() {
        GridBagLayout gblApplet = new GridBagLayout();
        GridBagConstraints gbcFill = new GridBagConstraints();
        
        // Use layout manager for applet
        this.setLayout(gblApplet);
        
        // The bold font copies the applet font's name and size; every panel builder below uses
        // m_boldFont for its labels, so it must be set before they run.
        Font f = this.getFont();
        m_boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
        
        // Create each panel ...
        Panel pnlCategories = layoutCategoriesPanel();
        Panel pnlButton1 = layoutButton1Panel();
        Panel pnlExpression = layoutExpressionPanel();
        Panel pnlOperators = layoutOperatorsPanel();
        Panel pnlDescription = layoutDescriptionPanel();
        Panel pnlButton2 = layoutButton2Panel();
        
        // Add panels in appropriate order
        
        if (isPopupApplet()) {
            // Popup order: lists with the button column on one row, then expression, operators,
            // description and errors, and the Save row at the bottom.
            addPanel(gblApplet, pnlCategories, "Categories Panel");
            addPanel(gblApplet, pnlButton1, "Button1 Panel");
            addPanel(gblApplet, pnlExpression, "Expression Panel");
            addPanel(gblApplet, pnlOperators, "Operator Panel");
            addPanel(gblApplet, pnlDescription, "Description Panel");
            addPanel(gblApplet, pnlButton2, "Button2 Panel");
        } else {
            // Embedded order puts the Save row at the top and the lists below the expression and
            // operators.
            addPanel(gblApplet, pnlButton2, "Button2 Panel");
            addPanel(gblApplet, pnlExpression, "Expression Panel");
            addPanel(gblApplet, pnlOperators, "Operator Panel");
            addPanel(gblApplet, pnlCategories, "Categories Panel");
            addPanel(gblApplet, pnlButton1, "Button1 Panel");
            addPanel(gblApplet, pnlDescription, "Description Panel");
        }
    }
    
    // -----------------------------------------------------
    // ----- private:  layoutCategoriesPanel
    // -----------------------------------------------------
    private Panel layoutCategoriesPanel() {
        // Two grid rows: the three bold captions on top and the three lists below them.
        GridBagLayout gblPanel = new GridBagLayout();
        GridBagConstraints gbcPanel = new GridBagConstraints();
        
        Panel panel = new Panel();
        panel.setLayout(gblPanel);	// set the layout manager for the panel
        
        // Instantiate labels ...
        Label lblCategories = new Label(getLabelForControl("Categories"));
        Label lblSubcategories = new Label(getLabelForControl("Subcategories"));
        Label lblElements = new Label(getLabelForControl("Elements"));
        
        lblCategories.setFont (m_boldFont);
        lblSubcategories.setFont (m_boldFont);
        lblElements.setFont (m_boldFont);
        
        // First row of controls
        
        gbcPanel.anchor = GridBagConstraints.NORTHWEST;
        gbcPanel.gridwidth = 1;
        gbcPanel.weightx = 1.0;
        gbcPanel.fill = GridBagConstraints.NONE;
        
        // isLabelOfControlShown gives the same answer as isControlShown, so a caption appears
        // exactly when its list does.
        if (isLabelOfControlShown("IDC_CATEGORIES")) {
            gblPanel.setConstraints(lblCategories, gbcPanel); // Save constraints for these components
            addControl("IDC_CATEGORIES", lblCategories, panel);
        }
        
        // If the Elements list is hidden, the Subcategories caption must end the first row
        // instead.
        if (!isControlShown("IDC_ELEMENTS"))
            gbcPanel.gridwidth = GridBagConstraints.REMAINDER;
        
        if (isLabelOfControlShown("IDC_SUBCATEGORIES")) {
            gblPanel.setConstraints(lblSubcategories, gbcPanel);
            addControl("IDC_SUBCATEGORIES", lblSubcategories, panel);
        }
        
        if (isLabelOfControlShown("IDC_ELEMENTS")) {
            // Elements is the last caption, so it always ends the first row when shown.
            gbcPanel.gridwidth = GridBagConstraints.REMAINDER;
            gblPanel.setConstraints(lblElements, gbcPanel);
            addControl("IDC_ELEMENTS", lblElements, panel);
        }
        
        // Second row of controls
        
        gbcPanel.gridwidth = 1;
        // The second row gets vertical weight and fills both ways, so the lists grow with the
        // panel while the captions keep their height.
        gbcPanel.weighty = 1.0;
        gbcPanel.fill = GridBagConstraints.BOTH;
        
        gblPanel.setConstraints(m_Categories, gbcPanel);
        addControl("IDC_CATEGORIES", m_Categories, panel);
        
        gblPanel.setConstraints(m_Subcategories, gbcPanel);
        addControl("IDC_SUBCATEGORIES", m_Subcategories, panel);
        
        // Because we want the listboxes to grow in size if more Panel
        // real estate is available, we mark the lastElement component to be
        // the last one in the row
        gbcPanel.gridwidth = GridBagConstraints.REMAINDER;
        gblPanel.setConstraints(m_Elements, gbcPanel);
        addControl("IDC_ELEMENTS", m_Elements, panel);
        
        return(panel);
    }
    
    // -----------------------------------------------------
    // ----- private:  layoutButton1Panel
    // -----------------------------------------------------
    private Panel layoutButton1Panel() {
        // Each button ends its own row, so Add Element and Validate stack vertically and share the
        // column width.
        GridBagLayout gblPanel = new GridBagLayout();
        GridBagConstraints gbcPanel = new GridBagConstraints();
        Panel panel = new Panel();
        
        panel.setLayout(gblPanel);			// set the layout manager for the panel
        
        // A 2-pixel gap around each button keeps them apart within the column.
        gbcPanel.insets = new java.awt.Insets(2, 2, 2, 2);	    // Insets for this component
        gbcPanel.gridwidth = GridBagConstraints.REMAINDER;		    // Last component in row
        gbcPanel.fill = GridBagConstraints.HORIZONTAL;			// Fill horizontally
        
        gblPanel.setConstraints(m_AddElement, gbcPanel);	    // Save constraints with the control
        addControl("IDC_ADDELEMENT", m_AddElement, panel);	    // Add the control
        
        gblPanel.setConstraints(m_Validate, gbcPanel);	    // Save constraints with the control
        addControl("IDC_VALIDATE", m_Validate, panel);	        // Add the control
        
        
        return(panel);
    }
    
    // -----------------------------------------------------
    // ----- private:  layoutExpressionPanel
    // -----------------------------------------------------
    private Panel layoutExpressionPanel() {
        
        Label lblExpression = new Label(getLabelForControl("Expression"));
        lblExpression.setFont (m_boldFont);
        
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout ());
        
        // The caption goes to the north and the text area to the centre, so the text area takes
        // all the remaining space.
        if (isLabelOfControlShown("IDC_EXPRESSION"))
            addControl("IDC_EXPRESSION", lblExpression, panel, BorderLayout.NORTH);
        addControl("IDC_EXPRESSION", m_Expression, panel, BorderLayout.CENTER);
        
        return (panel);
    }
    
    
    // -----------------------------------------------------
    // ----- private:  layoutOperatorsPanel
    // -----------------------------------------------------
    private Panel layoutOperatorsPanel() {
        Panel panel = new Panel();
        // The caption sits north, and an inner flow panel holds the buttons in the centre.
        panel.setLayout(new BorderLayout ());
        
        // Instantiate labels ...
        Label lblOperators = new Label(getLabelForControl("Operators"));
        lblOperators.setFont (m_boldFont);
        
        // Add the label to the outer panel
        if (isLabelOfControlShown("IDC_OPERATOR"))
            addControl("IDC_OPERATOR", lblOperators, panel, BorderLayout.NORTH);
        
        // Create buttons on inner panel so they can wrap around
        Panel pnlButtons = new Panel();
        // Left-aligned FlowLayout wraps the buttons onto further lines when the panel is too
        // narrow.
        pnlButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // Add buttons
        addControl("IDC_OR", m_OR, pnlButtons, null);
        addControl("IDC_AND", m_AND, pnlButtons, null);
        addControl("IDC_NOT", m_NOT, pnlButtons, null);
        addControl("IDC_EQ", m_EQ, pnlButtons, null);
        addControl("IDC_GT", m_GT, pnlButtons, null);
        addControl("IDC_LT", m_LT, pnlButtons, null);
        addControl("IDC_NOTEQ", m_NOTEQ, pnlButtons, null);
        addControl("IDC_LTEQ", m_LTEQ, pnlButtons, null);
        addControl("IDC_GTEQ", m_GTEQ, pnlButtons, null);
        addControl("IDC_ISNULL", m_ISNULL, pnlButtons, null);
        addControl("IDC_ISNOTNULL", m_ISNOTNULL, pnlButtons, null);
        addControl("IDC_BRACKETS", m_BRACKETS, pnlButtons, null);
        addControl("IDC_EXISTS", m_EXISTS, pnlButtons, null);
        addControl("IDC_ADD", m_ADD, pnlButtons, null);
        addControl("IDC_SUBTRACT", m_SUBTRACT, pnlButtons, null);
        addControl("IDC_MULTIPLY", m_MULTIPLY, pnlButtons, null);
        addControl("IDC_DIVIDE", m_DIVIDE, pnlButtons, null);
        addControl("IDC_EXPONENT", m_EXPONENT, pnlButtons, null);
        
        
        // The inner button panel is shown under IDC_OPERATOR, which isControlShown accepts, so the
        // whole block appears even though that id is not in m_tblControls.
        addControl("IDC_OPERATOR", pnlButtons, panel, BorderLayout.CENTER);
        return(panel);
    }
    
    
    // -----------------------------------------------------
    // ----- private:  layoutDescriptionPanel
    // -----------------------------------------------------
    private Panel layoutDescriptionPanel() {
        // Instantiate labels ...
        Label lblDescription = new Label(getLabelForControl("Description"));
        lblDescription.setFont (m_boldFont);
        Label lblErrors = new Label(getLabelForControl("Error"));
        lblErrors.setFont (m_boldFont);
        
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout ());
        
        // Description and errors each get a caption-over-text sub-panel; description in the centre
        // takes spare width, while errors in the east keeps its preferred width.
        Panel pnlDescription = new Panel();
        pnlDescription.setLayout(new BorderLayout ());
        Panel pnlErrors = new Panel();
        pnlErrors.setLayout(new BorderLayout ());
        
        if (isLabelOfControlShown("IDC_DESCRIPTION"))
            addControl("IDC_DESCRIPTION", lblDescription, pnlDescription, BorderLayout.NORTH);
        addControl("IDC_DESCRIPTION", m_Description, pnlDescription, BorderLayout.CENTER);
        if (isLabelOfControlShown("IDC_ERRORS"))
            addControl("IDC_ERRORS", lblErrors, pnlErrors, BorderLayout.NORTH);
        addControl("IDC_ERRORS", m_Errors, pnlErrors, BorderLayout.CENTER);
        
        addControl("IDC_DESCRIPTION", pnlDescription, panel, BorderLayout.CENTER);
        addControl("IDC_ERRORS", pnlErrors, panel, BorderLayout.EAST);
        
        return (panel);
    }
    
    
    // -----------------------------------------------------
    // ----- private:  layoutButton2Panel
    // -----------------------------------------------------
    private Panel layoutButton2Panel() {
        Panel panel = new Panel();
        // Right-aligned flow keeps Save and Cancel at the right edge; Help is left out by
        // isControlShown.
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        addControl("IDC_SAVE", m_Save, panel);
        addControl("IDC_CANCEL", m_Cancel, panel);
        addControl("IDC_HELP", m_Help, panel);
        return (panel);
    }
    
    
    // -----------------------------------------------------
    // ----- private:  addControl
    // -----------------------------------------------------
    private void addControl(String strLabel, Component component, Panel panel) {
        // Same as the four-argument form with no layout constraint.
        addControl(strLabel, component, panel, null);
    }
    
    /**
     * Adds the component only when isControlShown approves its id; a non-null obj is passed as the
     * layout constraint, such as a BorderLayout region.
     */
    private void addControl(String strLabel, Component component, Panel panel, Object obj) {
        if (isControlShown(strLabel)) {
            if (obj != null)
                panel.add(component, obj);
            else
                panel.add(component);
        }
    }
    
    // ----- set parameters passed in by the host
    public void notifyGeneric(String propSetName, String psSerStr) {
        
        // The host pushes an encoded property set; "RulesDesignerParams" sets mode, applet name,
        // field name and expression text, "RulesDesignerText" sets only the text, and any other
        // name goes to the base class.
        if(propSetName.equals("RulesDesignerParams")) {
            CSSPropertySetEx ps = new CSSPropertySetEx();
            ps.decodeFromString(psSerStr);
            
            // The mode stored here decides later, in getDynamicElements and initializeMode,
            // whether a GetBCElem call is made at all.
            m_mode = ps.getProperty ("Mode");
            m_appletName = ps.getProperty ("AppletName");
            m_bcFieldName = ps.getProperty ("BCFieldName");
            // Replaces the whole expression with the host's text, losing any unsaved edits.
            m_Expression.setText (ps.getProperty ("Text"));
            System.out.println ("Notifygeneric:\nAppletName: " + m_appletName + "\nBCFieldName: " +
                m_bcFieldName + "\nMode: " + m_mode + "\nExpression Text: " + m_Expression.getText ());
        }
        else if(propSetName.compareTo("RulesDesignerText") == 0) {
            CSSPropertySetEx ps = new CSSPropertySetEx();
            ps.decodeFromString(psSerStr);
            // Uses compareTo equal to zero, which is the same exact, case-sensitive match as
            // equals above.
            m_Expression.setText (ps.getProperty ("Text"));
            System.out.println ("Notifygeneric:\nExpression Text: " + m_Expression.getText ());
        }
        else
            super.notifyGeneric (propSetName, psSerStr);
    }
    
    // methods required by the base class
    public void setValue(String val) {
    }
    
    /**
     * Always returns an empty string; the expression reaches the host through SetText in onSave,
     * not through this value.
     */
    public String getValue() {
        return("");
    }
    
    public void processPushCommand(String cmd) {
    }
    
    // ----- implementation of ActionListener interface
    public void actionPerformed(ActionEvent e) {
        
        // If someone double clicks on an item in the Elements list, that means
        // AddElement ...
        if (e.getSource() == m_AddElement || e.getSource() == m_Elements) {
            // Both the Add Element button and an action on the Elements list insert the selected
            // element.
            onAddElement();
            // Handle the execution of the rule validation
        } else if (e.getSource() == m_Validate) {
            onValidate();
            // Handle operator buttons ...
        } else if (e.getSource() == m_OR || e.getSource() == m_AND  || e.getSource() == m_NOT|| e.getSource() == m_EQ || e.getSource() == m_GT || e.getSource() == m_LT
        || e.getSource() == m_NOTEQ || e.getSource() == m_LTEQ || e.getSource() == m_GTEQ
        || e.getSource() == m_ISNULL || e.getSource() == m_ISNOTNULL|| e.getSource() == m_BRACKETS || e.getSource() == m_ADD
        || e.getSource() == m_SUBTRACT|| e.getSource() == m_MULTIPLY|| e.getSource() == m_DIVIDE|| e.getSource() == m_EXISTS
        || e.getSource() == m_EXPONENT) {
            // The button's own label is the text inserted, so changing a label changes what goes
            // into the expression.
            onOperatorClicked(((Button) e.getSource()).getLabel());
            // Handle Save, Cancel and Help buttons ...
        } else if (e.getSource() == m_Save) {
            onSave();
        } else if (e.getSource() == m_Cancel) {
            onCancel();
        } else if (e.getSource() == m_Help) {
            onHelp();
        }
        
        // Fire the recorded event for this applet
        if (isRecording()) {
            //record the button click event
            CSSPropertySetEx ps = new CSSPropertySetEx();
            // The action command is recorded under buttonLabel, the same key click_button reads
            // back in doAutomationRequest; an element double-click replays as Add Element.
            ps.setProperty("buttonLabel", e.getSource() == m_Elements ? LBL_ADD_ELEMENT : e.getActionCommand());
            
            // The list indexes are recorded alongside the label, but the click_button branch of
            // doAutomationRequest reads only buttonLabel and uses whatever is selected at that
            // time.
            if (e.getSource() == m_AddElement || e.getSource() == m_Elements) {
                // Also need to record the selection of the element
                ps.setProperty("CategoryIndex", (new Integer(m_Categories.getSelectedIndex())).toString());
                ps.setProperty("SubcategoryIndex", (new Integer(m_Subcategories.getSelectedIndex())).toString());
                ps.setProperty("ElementIndex", (new Integer(m_Elements.getSelectedIndex())).toString());
            }
            // Records the click under click_button, the operation that doAutomationRequest accepts
            // to replay it.
            fireSeblEvent("RuleDesigner", OP_CLICK_BUTTON, 0, 12, "JavaApplet", ps);
        }
    }
    
    // ----- implementation of MouseListener interface
    public void mouseClicked(MouseEvent e) {
        
        if (e.getSource() == m_Expression) {
            // Only clicks in the expression box matter; the other mouse callbacks are empty.
            selectParameter();
        }
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    // ----- implementation of KeyListener interface
    public void keyReleased(KeyEvent e) {
        
        // selects the next item in listbox after user types a (listbox) letter key
        String a;
        
        // Becomes true once an item starting with the typed letter has been selected; only then
        // are handlers run and an event recorded.
        boolean bEventProcessed = false;
        
        // Key handling applies only to the three lists; keys in other components are ignored here.
        if(!(e.getComponent() instanceof List))
            return;
        
        List lb = (List)e.getComponent();
        
        // The typed character is turned into a one-letter string to compare with the first letter
        // of each item.
        char[] ac = new char[1];
        ac[0] = e.getKeyChar();
        String sChar = new String(ac);
        
        // Get the selected index of the listbox under focus
        int iCurrentIndex = lb.getSelectedIndex();
        // The search starts just after the current selection, so typing the same letter again
        // moves on to the next match.
        int iFirstIndex = iCurrentIndex + 1;
        
        // Start from the beginning when nothing is selected or the last item is selected
        if(iCurrentIndex == - 1 || iCurrentIndex == (lb.getItemCount()-1))
            iFirstIndex = 0;
        
        // for from the first index of the listbox to the last one
        for(int i = iFirstIndex; i < lb.getItemCount(); i++) {
            // Example with items Alpha, Beta, Bravo, Cost, Date, Beta selected (index 1) and key
            // b: the scan starts at index 2 and selects Bravo; pressed again it finds no b from
            // index 3 on and wraps.
            a = lb.getItem(i);
            
            // The comparison ignores case, so typing B or b selects the same items.
            if(sChar.equalsIgnoreCase(a.substring(0,1))){
                bEventProcessed = true;
                iCurrentIndex = i;
                lb.select(iCurrentIndex);
                break;
            }
        }
        
        /**
         * we didn't find the match after the start index;
         * wrap around and search again from the first item
         */
        
        if(!bEventProcessed && iFirstIndex != 0)
            for(int i = 0; i <= iFirstIndex; i++) {
                a = lb.getItem(i);
                
                if(sChar.equalsIgnoreCase(a.substring(0,1))){
                    bEventProcessed = true;
                    iCurrentIndex = i;
                    lb.select(iCurrentIndex);
                    break;
                }
            }
            
            // Fire the recorded event for this applet
            if (bEventProcessed){
                
                //Here you must record the event and send an event each time the key is up for a listbox
                CSSPropertySetEx ps = new CSSPropertySetEx();
                // The matching change handler is called directly after select so the dependent
                // lists and description follow the new selection.
                if(e.getComponent() == m_Categories) {
                    onCategoriesItemChanged();
                    // listboxName and itemIndex are the same keys the select_item branch of
                    // doAutomationRequest reads when the event is replayed.
                    ps.setProperty("listboxName", "Categories");
                    ps.setProperty("itemIndex", (new Integer(m_Categories.getSelectedIndex())).toString());
                    
                } else if(e.getComponent() == m_Subcategories) {
                    onSubcategoriesItemChanged();
                    ps.setProperty("listboxName", "Subcategories");
                    ps.setProperty("itemIndex", (new Integer(m_Subcategories.getSelectedIndex())).toString());
                    
                } else if(e.getComponent() == m_Elements) {
                    onElementsItemChanged();
                    ps.setProperty("listboxName", "Elements");
                    ps.setProperty("itemIndex", (new Integer(m_Elements.getSelectedIndex())).toString());
                }
                // The lists are refreshed whether or not recording is on; only the event depends
                // on it.
                if (isRecording())
                    fireSeblEvent("RuleDesigner", OP_SELECT_ITEM, 0, 12, "JavaApplet", ps);
            }
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
    // ----- implementation of ItemListener interface
    public void itemStateChanged(ItemEvent e) {
        // The property set stays empty unless recording is on and the event is a selection, which
        // is the only case in which it is sent.
        CSSPropertySetEx ps = new CSSPropertySetEx();
        if (e.getSource() == m_Categories) {
            // Recorded category change
            onCategoriesItemChanged();
            // Deselection events still rebuild the lists but are never recorded.
            if (isRecording() && e.getStateChange() == ItemEvent.SELECTED) {
                ps.setProperty("listboxName", "Categories");
                ps.setProperty("itemIndex", (new Integer(m_Categories.getSelectedIndex())).toString());
            }
        } else if (e.getSource() == m_Subcategories) {
            // Recorded subcategory change
            onSubcategoriesItemChanged();
            if (isRecording() && e.getStateChange() == ItemEvent.SELECTED) {
                ps.setProperty("listboxName", "Subcategories");
                ps.setProperty("itemIndex", (new Integer(m_Subcategories.getSelectedIndex())).toString());
            }
        } else if (e.getSource() == m_Elements) {
            // Recorded element change
            onElementsItemChanged();
            if (isRecording() && e.getStateChange() == ItemEvent.SELECTED) {
                ps.setProperty("listboxName", "Elements");
                ps.setProperty("itemIndex", (new Integer(m_Elements.getSelectedIndex())).toString());
            }
        }
        // Fire the recorded event for this applet
        if (isRecording() && e.getStateChange() == ItemEvent.SELECTED)
            fireSeblEvent("RuleDesigner", OP_SELECT_ITEM, 0, 12, "JavaApplet", ps);
    }
    
    // -----------------------------------------------------
    // ----- private:  selectParameter
    // -----------------------------------------------------
    private void selectParameter() {
        
        // Finds a <...> placeholder around the caret and selects it so the next insertion replaces
        // it. Example: in "x=<Name>" with the caret at 4, '<' is at 2, no '>' lies before the
        // caret, the next '>' is at 7 and no '<' follows, so characters 2 to 7 are selected.
        String strText;
        int iSelStart = 0;
        int iSelEnd = 0;
        
        // Get the text entered in the expression draw area
        strText = m_Expression.getText();
        
        // Get the current cursor position
        int iCurPos = m_Expression.getCaretPosition();
        
        // Find the last < at or before the current cursor position
        iSelStart = strText.lastIndexOf('<', iCurPos);
        
        // No '<' at or before the caret means the caret is not inside a placeholder.
        if (iSelStart == -1) 
            return;
        
        // Check that a > doesn't follow the < , otherwise < was a
        // less-than operator
        if (strText.lastIndexOf('>', iCurPos) > iSelStart)
            return;
        
        // Find next >, where starting character is current cursor position
        // Scan ends where string ends..
        iSelEnd = strText.indexOf('>', iCurPos);
        
        // Also need to make sure that another < doesn't come before
        // the closing >
        if ((iSelEnd == -1) || ((strText.indexOf('<', iCurPos) < iSelEnd) && strText.indexOf('<', iCurPos) != -1))
            return;
        
        // Select text
        m_Expression.select(iSelStart, iSelEnd+1);
        m_Expression.repaint();
    }
    
    
    // ----- event handlers
    private void onCategoriesItemChanged() {
        // populateSubcategories also refreshes the elements and description, so one call updates
        // all lower lists.
        populateSubcategories(m_Categories.getSelectedIndex());
    }
    
    private void onSubcategoriesItemChanged() {
        // Passes the raw list index; populateElements subtracts one when the category has an <All>
        // entry.
        populateElements(m_Categories.getSelectedIndex(), m_Subcategories.getSelectedIndex());
    }
    
    // Shows the description of the selected element
    private void onElementsItemChanged() {
        // Looks up the selected element through the catalog and shows its description; categories
        // 2 to 4 read the dynamic data, the others the static tree.
        int iCategory, iSubcategory, iElement;
        String strDesc = "";
        
        iCategory = m_Categories.getSelectedIndex();
        iSubcategory = m_Subcategories.getSelectedIndex();
        iElement = m_Elements.getSelectedIndex();
        
        CSSPropertySetEx ps =m_psAllElements.getChild(iCategory);
        int iSelCat, iSel;
        // get subcategory and element indexes from the list item
        CSSListItem listItem = m_Elements.getListItem (iElement);
        iSelCat = listItem.getSubCatIndex ();
        iSel = listItem.getElementIndex ();
        
        // Dynamic elements keep their text under Info; static elements keep it under Description.
        if ((iCategory == 2) || (iCategory == 3) || (iCategory == 4)) {
            CSSPropertySetEx element = getDynamicElements (iCategory, iSelCat);
            strDesc = element.getChild (iSel).getProperty("Info");
        } else {
            strDesc = ps.getChild(iSelCat).getChild(iSel).getProperty ("Description");
        }
        
        // A missing property shows an empty description rather than a stale one.
        if(strDesc == null)
            strDesc = "";
        m_Description.setText(strDesc);
    }
    
    // ----- Categories listbox methods
    
    // -----------------------------------------------------
    // ----- private:  populateCategories
    // -----------------------------------------------------
    // Populates the Categories listbox
    private void populateCategories(){
        
        // Counts the catalog's top-level children; each becomes one category except the last.
        int count = m_psAllElements.getChildCount (null);
        String strLabel;
        CSSPropertySetEx hPs;
        
        // The loop stops at count - 1, so the last child is never listed as a category; a
        // category's list index therefore equals its child index.
        for(int i = 0; i < count - 1; i++){
            hPs=m_psAllElements.getChild(i);
            strLabel=hPs.getProperty("Syntax");
            m_Categories.add(strLabel);
        }
        
        // Selecting the first category gives the later populateSubcategories(0) call in doPopulate
        // a selection to match.
        if(count > 0)
            m_Categories.select(0);
    }
    
    // -----------------------------------------------------
    // ----- private:  populateSubcategories
    // -----------------------------------------------------
    // Wipes out the Subcategories listbox contents and adds new stuff
    private void populateSubcategories(int iIndex) {
        String strLabel;
        // The old subcategories are cleared first, so calling this again never duplicates entries.
        m_Subcategories.removeAll();
        
        CSSPropertySetEx psPS;
        
        // Every category except profile attributes gets an <All> entry
        if ((iIndex != 2) && (iIndex != 3))
            m_Subcategories.add("<" + getLabelForControl("All") + ">");
        
        // Each child of the category adds one list entry captioned by its Syntax property.
        CSSPropertySetEx ps = m_psAllElements.getChild (iIndex);
        int count = ps.getChildCount (null);
        for(int i = 0;i<count; i++) {
            
            psPS = ps.getChild(i);
            strLabel = psPS.getProperty("Syntax");
            m_Subcategories.add(strLabel);
        }
        
        // Selecting index 0 picks <All> for categories other than 2 and 3, so by default all their
        // subcategories' elements are shown; an empty category clears the Elements list.
        if(count > 0) {
            m_Subcategories.select(0);
            populateElements(iIndex, 0);
        } else m_Elements.removeAll();
    }
    
    // -----------------------------------------------------
    // ----- private:  populateElements
    // -----------------------------------------------------
    // Wipes out the Elements listbox and adds new stuff to it
    private void populateElements(int iCategory, int iSubcategory) {
        
        // The Elements list is always cleared first, so each call shows exactly one selection's
        // elements.
        m_Elements.removeAll();
        
        // Categories other than profile attributes have an <All> entry at index 0
        if ((iCategory != 2) && (iCategory != 3))
            if (iSubcategory == 0)
                populateAllSubcategories(iCategory);
            else
                populateSingleSubcategory(iCategory, iSubcategory - 1);
        else
            populateSingleSubcategory(iCategory, iSubcategory);
            
            // Runs after whichever branch filled the list; with no elements the description is
            // left as it was.
            if (m_Elements.getItemCount () > 0) {
                // Select first row and change help text
                m_Elements.select(0);
                // Selecting the first row and showing its description keeps the description box in
                // step with the new list.
                onElementsItemChanged();
            }
    }
    
    // -----------------------------------------------------
    // ----- private:  populateAllSubcategories
    // -----------------------------------------------------
    private void populateAllSubcategories(int iCategory) {
        // Adds every subcategory's elements in turn; for categories 2 to 4 each child index
        // triggers its own getDynamicElements lookup, which is cached after the first success.
        CSSPropertySetEx ps = m_psAllElements.getChild(iCategory);
        for(int i = 0; i<ps.getChildCount( null ); i++)
            populateSingleSubcategory(iCategory, i);
        
        // Each item keeps its own subcategory and element indexes, so sorting the merged list does
        // not break the lookups in onElementsItemChanged and onAddElement.
        m_Elements.sort();
        
    }
    
    // -----------------------------------------------------
    // ----- private:  populateSingleSubcategory
    // -----------------------------------------------------
    private void populateSingleSubcategory(int iCategory, int iSubcategory) {
        
        int iCount;
        CSSPropertySetEx hPS = null;
        
        String strLabel;
        
        // For profile attributes and BO comp fields ...
        if (iCategory >= 2 && iCategory <= 4) {
            hPS = getDynamicElements(iCategory, iSubcategory);
        } else
            hPS = m_psAllElements.getChild(iCategory).getChild(iSubcategory);
        
        // A null set, such as when a dynamic lookup returned no result, leaves the list as it is.
        if(hPS == null)
            return;
        
        iCount = hPS.getChildCount(null);
        
        // add it to listbox
        for(int i = 0; i<iCount;i++) {
            // Dynamic elements are captioned by their Name property; static elements by the
            // child's type.
            if (iCategory >= 2 && iCategory <= 4)
                // For Prof Attr & BO Comp Fields display the name rather than the type
                strLabel = hPS.getChild(i).getProperty("Name");
            else
                strLabel = hPS.getChild(i).getType ();
            
            // Each item stores i and iSubcategory along with the caption, which is what later lets
            // a list row be traced back to its catalog node.
            m_Elements.add(new CSSListItem(strLabel, i, iSubcategory));
        }
    }
    
    
    // -----------------------------------------------------
    // ----- private:  populateStaticData
    // -----------------------------------------------------
    private void populateStaticData() {
        System.out.println("populateStaticData1...");
        
        // GetAllElem is called with an empty input set; the whole catalog comes back in psOut.
        CSSPropertySetEx psIn = new CSSPropertySetEx(), psOut = new CSSPropertySetEx();
        
        System.out.println("populateStaticData2...");
        
        invokeMethod(getServiceName(), "GetAllElem", psIn, psOut);
        
        System.out.println("populateStaticData3...");
        
        // Only the first ResultSet child of the reply is read.
        CSSPropertySetEx psResults = (CSSPropertySetEx)(psOut.enumChildren("ResultSet").nextElement());
        
        
        System.out.println("populateStaticData4...");
        
        // The first child of the result set becomes the catalog root; if there is none,
        // m_psAllElements keeps its null value.
        if (psResults.getChildCount(null) > 0)
            m_psAllElements = psResults.getChild(0);
        
        
        System.out.println("populateStaticData5...");
        
    }
    
    
    // -----------------------------------------------------
    // ----- private:  getDynamicElements
    // -----------------------------------------------------
    private CSSPropertySetEx getDynamicElements(int category, int subcategory) {
        
        CSSPropertySetEx psRet = null;
        CSSPropertySetEx psElements = null, psChild = null, psIn = null, psOut = null;
        
        // The cache key joins the two numbers as decimal text, for example category 4 with
        // subcategory 1 gives "41".
        String strKey = Integer.toString(category) + Integer.toString(subcategory);
        
        // A cached set is returned without any service call, so each key is fetched from the
        // service at most once after a non-empty result.
        if ((psElements = (CSSPropertySetEx) m_tblCachedData.get(strKey)) != null) {
            return(psElements);
        }
        psIn = new CSSPropertySetEx();
        psOut = new CSSPropertySetEx();
        
        // Categories 2 and 3 ask GetProfileElem for the Person value Me or You; the subcategory is
        // not sent, so it only affects the cache key here.
        if ((category == 2) || (category == 3)) {
            
            if (category == 2)
                psIn.setProperty("Person", "Me");
            else
                psIn.setProperty("Person", "You");
            
            
            invokeMethod(getServiceName(), "GetProfileElem", psIn, psOut);
            
            
        } else if (category == 4) {
            // Category 4 first refreshes the mode and rule name from the host page, then sends
            // them with the field type.
            initializeMode();
            psIn.setProperty ("Mode", m_mode);
            psIn.setProperty ("Name", m_name);
            // Subcategory 0 asks for SVF and any other subcategory for MVF.
            psIn.setProperty ("Type", subcategory == 0 ? "SVF" : "MVF");
            // In Application mode no GetBCElem call is made.
            if (!m_mode.equals ("Application")) {
                // The wait cursor is shown only for the duration of the GetBCElem call.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                invokeMethod(getServiceName(), "GetBCElem", psIn, psOut);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                
            }
        }
        
        
        // Extract and cache the result set
        CSSPropertySetEx psResults = (CSSPropertySetEx)(psOut.enumChildren("ResultSet").nextElement());
        
        // Only a non-empty result is cached, so an empty reply leads to a new service call the
        // next time the same key is asked for.
        if ((psResults != null) && (psResults.getChildCount(null) > 0) ) {
            psElements = psResults.getChild(0);
            m_tblCachedData.put(strKey, psElements);
        }
        
        // Returns the first child of the result set, or null when nothing was found.
        return(psElements);
        
    }
    
    
    // -----------------------------------------------------
    // ----- private:  getLabelForControl
    // -----------------------------------------------------
    private String getLabelForControl(String label) {
        
        // Looks up a caption by key in child 5 of the catalog; a missing child or key gives an
        // empty string.
        String strValue = "";
        // Child 5 holds the control labels
        CSSPropertySetEx ps = m_psAllElements.getChild(5);
        
        if (ps != null ) strValue= ps.getProperty(label);
        
        if (strValue == null )
            strValue = "";
        return (strValue);
    }
    
    // -----------------------------------------------------
    // ----- private:  escapeJSString
    // -----------------------------------------------------
    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJSString(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example a"b becomes a\"b, and a\ becomes a\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    // -----------------------------------------------------
    // ----- private:  getAppletFieldValue
    // -----------------------------------------------------
    private String getAppletFieldValue(String appletName, String fieldName) {
        // Returns an empty string unless both names are non-empty and the page lookup gives a
        // value.
        String strValue = "";
        
        if (appletName != null && !appletName.equals (""))
            if (fieldName != null && !fieldName.equals (""))
                try {
                    // Reaches the browser window through LiveConnect and runs script there that
                    // reads a business-component field through the opener window's application
                    // object.
                    JSObject window = JSObject.getWindow (this);
                    // The applet parameter names the application object; without it the fixed path
                    // below is used.
                    String strJSAppObj = getParameter ("JSApplicationObj");
                    if (strJSAppObj == null)
                        // Invalid JSApplicationObj (most likely for THI)
                        strJSAppObj = "_swe._sweapp.S_App";
                    // The applet and field names are escaped with escapeJSString so quotes or line
                    // breaks in them cannot end the script's string literals.
                    window.eval ("var tmpApp = null; var tmpView = null; var tmpApplet = null; var tmpBusComp = null;" +
                    "if (top.opener && typeof top.opener.swetop != \"undefined\" && top.opener.swetop != null) {" +
                    "tmpApp = top.opener.swetop." + strJSAppObj  + ";" +
                    "tmpView = tmpApp.GetMainView (); " +
                    "tmpApplet = tmpView.GetApplet (\"" + escapeJSString(appletName) + "\"); " +
                    "tmpBusComp = tmpApplet.GetBusComp (); " +
                    "tmpValue = tmpBusComp.GetFieldValue (\"" + escapeJSString(fieldName) + "\"); " +
                    "}");
                    // The script leaves its result in the page variable tmpValue, which is read
                    // back as a String.
                    strValue = (String) window.getMember ("tmpValue");
                } catch (Exception exc) {
                    // Any script or cast failure is printed and the method returns the empty
                    // default.
                    System.err.println (exc.toString());
                }
                
                if (strValue == null)
                    strValue = "";
                return strValue;
    }
    
    // -----------------------------------------------------
    // ----- private:  initializeMode
    // -----------------------------------------------------
    private void initializeMode() {
        // Only the popup form reads the host page; otherwise mode and name stay as set.
        if(!isPopupApplet())
            return;
        
        // For any mode except Application, the rule name is read from the host field named by
        // m_bcFieldName.
        if (m_mode != null && !m_mode.equals ("Application")) {
            
            // For this one host applet the mode itself is replaced by the applet's Object Type
            // field.
            if (m_appletName != null && m_appletName.equals ("Personalization Event List Applet"))
                m_mode = getAppletFieldValue (m_appletName, "Object Type");
            
            // Runs on every category 4 lookup that misses the cache, so the name reflects the host
            // page at that moment.
            m_name = getAppletFieldValue (m_appletName, m_bcFieldName);
            System.out.println (m_mode + " : " + m_name);
        }
        
    }
    
    // -----------------------------------------------------
    // ----- public:  set/get methods
    // -----------------------------------------------------
    public boolean isPopupApplet() {
        // Always true, so the popup layout order, onLoad and initializeMode's page lookups are
        // always used.
        return true; //For Rules Designer
    }
    
    
    // -----------------------------------------------------
    // ----- public:  isControlShown
    // -----------------------------------------------------
    public boolean isControlShown(String strLabel){
        
        // Only the arithmetic buttons and Help are hidden; every other id, including ids not in
        // m_tblControls, counts as shown.
        if (strLabel.equals("IDC_ADD") || strLabel.equals("IDC_SUBTRACT") || strLabel.equals("IDC_MULTIPLY")|| strLabel.equals("IDC_DIVIDE")
        || strLabel.equals("IDC_HELP") || strLabel.equals("IDC_EXPONENT"))
            return false;
        else
            return true;
    }
    
    // -----------------------------------------------------
    // ----- public:  isLabelOfControlShown
    // -----------------------------------------------------
    public boolean isLabelOfControlShown(String strLabel){
        // Captions follow their controls, so no control is shown without its caption or the other
        // way round.
        return (isControlShown(strLabel));
    }
    
    
    // -----------------------------------------------------
    // ----- public:  getControl
    // -----------------------------------------------------
    public Component getControl(String strLabel) {
        // Returns null for an id not in m_tblControls.
        return ((Component) m_tblControls.get(strLabel));
    }
    
    
    // -----------------------------------------------------
    // ----- public:  initializeControls
    // -----------------------------------------------------
    public void initializeControls() {
        // The description and error boxes are output only; the user edits just the expression.
        m_Description.setEditable(false);
        m_Errors.setEditable(false);
    }
    
    
    // -----------------------------------------------------
    // ----- public:  onAddElement
    // -----------------------------------------------------
    public void onAddElement() {
        String strIt = "";
        int iCategory, iSubcategory, iSelectedItem;
        int iSelCat, iSel;
        
        iCategory = m_Categories.getSelectedIndex();
        iSubcategory = m_Subcategories.getSelectedIndex();
        iSelectedItem = m_Elements.getSelectedIndex();
        // With no element selected there is nothing to insert.
        if (iSelectedItem < 0)
            return;
        CSSPropertySetEx psCategory =m_psAllElements.getChild(iCategory);
        // get subcategory and element indexes from the list item
        CSSListItem listItem = m_Elements.getListItem (iSelectedItem);
        iSelCat = listItem.getSubCatIndex ();
        iSel = listItem.getElementIndex ();
        
        if ((iCategory == 2) || (iCategory == 3) || (iCategory == 4)) {
            CSSPropertySetEx psSubCategory = getDynamicElements (iCategory, iSelCat);
            CSSPropertySetEx psVal = psSubCategory.getChild (iSel);
            // Category 4 inserts the field name in square brackets; for example the Name Status
            // gives [Status].
            if (iCategory == 4)
                strIt = "[" + psVal.getProperty ("Name") + "]";
            else
                strIt = psCategory.getChild(iSelCat).getProperty("ProfAttrSyntax") + "('" + psVal.getProperty ("Name") + "')";
            
        } else {
            // Static elements insert their Syntax text unchanged.
            strIt = psCategory.getChild(iSelCat).getChild(iSel).getProperty("Syntax");
        }
        
        
        
        
        buildExpression(strIt);
    }
    
    
    // -----------------------------------------------------
    // ----- public:  buildExpression
    // -----------------------------------------------------
    public void buildExpression(String strIt) {
        int iLastCursorPosition = -1;
        int iSelectionStart = -1;
        int iSelectionEnd = -1;
        
        // With a selection the new text replaces it; otherwise it is inserted at the caret.
        if (m_Expression.getSelectedText() != null) {
            
            iSelectionStart = m_Expression.getSelectionStart();
            iSelectionEnd = m_Expression.getSelectionEnd();
            
            // Brackets wrap the selection instead of replacing it. Example: with "x=1" fully
            // selected (0 to 3), "(" goes in at 0 and ")" at 4, because the first insert shifted
            // the end by one, giving "(x=1)".
            if (strIt.equals("()")) {
                
                m_Expression.insert("(",iSelectionStart);
                m_Expression.insert(")",iSelectionEnd + 1);
                
                
            } else
                m_Expression.replaceRange(strIt, iSelectionStart, iSelectionEnd);
            
        } else {
            
            // Without a selection the text is inserted at the caret and nothing is replaced.
            iSelectionStart = m_Expression.getCaretPosition();
            m_Expression.insert(strIt, iSelectionStart);
            iLastCursorPosition = iSelectionStart;
        }
        
        // we have to request focus because the insert
        // (or replacerange) functions don't
        // put the focus on the textarea.
        
        m_Expression.requestFocus();
        
        // move the caret to the end
        m_Expression.setCaretPosition(m_Expression.getText().length());
        m_Expression.repaint();
    }
    
    // -----------------------------------------------------
    // ----- public:  onValidate
    // -----------------------------------------------------
    public boolean onValidate() {
        String strResponse = "";
        String strErrors = "";
        String strStatus = "";
        
        int length = 0;
        // A selection, if any, is validated on its own; otherwise the whole expression.
        String strTemp = m_Expression.getSelectedText();
        
        if (strTemp == null || strTemp.equals(""))
            strTemp = m_Expression.getText();
        
        // Make sure the user entered something
        if (strTemp != null && !strTemp.equals("")) {
            CSSPropertySetEx psIn = new CSSPropertySetEx();
            CSSPropertySetEx psOut = new CSSPropertySetEx();
            psIn.setProperty("Expression", strTemp);
            
            // Sends the text as Expression to the Validate method; the reply's first ResultSet
            // child holds Error_Msg and Status.
            invokeMethod(getServiceName(), "Validate", psIn, psOut);
            
            CSSPropertySetEx psResults = (CSSPropertySetEx)(psOut.enumChildren("ResultSet").nextElement());
            
            
            if (psResults != null) {
                strErrors = psResults.getProperty ("Error_Msg");
                strStatus = psResults.getProperty ("Status");
            }
            
            // Without an Error_Msg the error box keeps its previous text.
            if (strErrors != null)
                m_Errors.setText(strErrors);
            
            
            // Only a Status of exactly OK counts as valid; onSave relies on this result.
            return strStatus.equals ("OK");
        }
        return true;
    }
    
    // -----------------------------------------------------
    // ----- public:  onLoad
    // -----------------------------------------------------
    public void onLoad() {
        // Sends GetInitialParams to the host with an empty encoded property set.
        invokeMethod ("GetInitialParams", new CSSPropertySetEx().encodeAsString ());
        // Set focus in expression
        m_Expression.requestFocus();
    }
    
    // -----------------------------------------------------
    // ----- public:  onSave
    // -----------------------------------------------------
    public void onSave() {
        // An end before the start collapses the selection to empty, so onValidate checks the whole
        // expression, not a selected part.
        m_Expression.select(0,-1);
        // Make sure expression text is valid. Failure should not result in a close
        // and a Save button should be insensitive
        if (!onValidate()) {
            // A failed check disables Save and keeps the designer open; the next edit enables Save
            // again through textValueChanged.
            m_Save.setEnabled(false);
            return;
        }
        
        String text = m_Expression.getText();
        CSSPropertySetEx ps = new CSSPropertySetEx ();
        ps.setProperty ("Text", text);
        // The host receives the full text under Text, and only then is the applet closed.
        invokeMethod ("SetText", ps.encodeAsString ());
        closeApplet ();
    }
    
    // -----------------------------------------------------
    // ----- public:  onCancel
    // -----------------------------------------------------
    public void onCancel() {
        // Closes without sending the text, so edits are discarded.
        closeApplet ();
    }
    
    
    // -----------------------------------------------------
    // ----- public:  onHelp
    // -----------------------------------------------------
    public void onHelp() {
        // File Name: mm and Section Name: null
        String fn = "mm";
        
        validateAutomationRequest(fn, null);
        doAutomationRequest ( null, fn, null);
    }
    
    private void closeApplet () {
        // The close request goes through the base class with an empty encoded property set.
        super.invokeMethod("CloseApplet", new CSSPropertySetEx ().encodeAsString ());
    }
    
    // -----------------------------------------------------
    // ----- public:  onOperatorClicked
    // -----------------------------------------------------
    public void onOperatorClicked(String strLabel){
        // The operator text is inserted like an element, replacing any selection.
        buildExpression(strLabel);
    }
    
    // -----------------------------------------------------
    // ----- public:  getServiceName
    // -----------------------------------------------------
    public String getServiceName(){
        System.out.println("getServiceName1...");
        
        // Every service call in this class uses this fixed name.
        return "Expression Designer";
    }
    
    
    ///////////////////////////////////////////////////////////
    // ==== interface TextListener ===========================
    ///////////////////////////////////////////////////////////
    
    public void  textValueChanged(TextEvent te) {
        // Any change, including one made by setText, re-enables both buttons; they are not
        // disabled again here when the text becomes empty.
        m_Save.setEnabled(true);
        m_Validate.setEnabled (true);
    }
    
    
    //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    
    //****************** SCRIPT APPLET FUNCTIONS ************************/
    //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    
    // constants
    public static final String OP_CLICK_BUTTON      	= "click_button";
    /**
     * Operation names used for recorded events and automation requests; validateAutomationRequest
     * looks them up by the lowercased op, so they must stay lowercase.
     */
    public static final String OP_SELECT_ITEM           	= "select_item";
    public static final String OP_SET_EXPRESSION  		= "set_expression";
    public static final String OP_GET_DESCRIPTION  	= "getdescription";
    public static final String OP_GET_ERRORS       		= "geterrors";
    public static final String OP_GET_EXPRESSION   	= "getexpression";
    public static final String OP_CLEAR_EXPRESSION 	= "clearexpression";
    public static final String OP_IS_BUTTON_ENABLED	= "isbuttonenabled";
    public static final String OP_ITEM_COUNT       		= "itemcount";
    public static final String OP_ENUMERATE_ITEM 		= "enumerateitem";
    
    //Button Labels
    public static final String LBL_ADD_ELEMENT    	= "Add Element";
    /**
     * These labels are both button captions and the buttonLabel values that s_validLabels maps to
     * IDC ids for automation.
     */
    public static final String LBL_VALIDATE       		= "Validate";
    public static final String LBL_SAVE           		= "Save";
    public static final String LBL_CANCEL         		= "Cancel";
    public static final String LBL_OR             		= "OR";
    public static final String LBL_AND            		= "AND";
    public static final String LBL_NOT            		= "NOT";
    public static final String LBL_EQ             		= "=";
    public static final String LBL_GT             		= ">";
    public static final String LBL_LT             		= "<";
    public static final String LBL_NOTEQ          		= "<>";
    public static final String LBL_LTEQ           		= "<=";
    public static final String LBL_GTEQ           		= ">=";
    public static final String LBL_ISNULL         		= "IS NULL";
    public static final String LBL_ISNOTNULL       		= "IS NOT NULL";
    public static final String LBL_BRACKETS       		= "()";
    
    /**
     * Position of the next enumerateitem result; -1 means no enumeration is in progress, and the
     * same counter is used for every list.
     */
    private int enumerateIndex = -1;
    /**
     * Item count captured when an enumeration starts at index 0; later calls compare against it
     * instead of the live count.
     */
    private int enumerateCount = -1;
    
    
    public void focusGained( FocusEvent fe ) {
        // Snapshot of the text on focus, compared when focus leaves.
        m_lastText = m_Expression.getText ();
    }
    
    public void focusLost( FocusEvent fe ) {
        // A set_expression event is sent only when the text changed while focused and recording is
        // on; the snapshot is updated only in that case.
        if ( (m_lastText.compareTo (m_Expression.getText ())) != 0 ) {
            if (isRecording()) {
                m_lastText = m_Expression.getText ();
                CSSPropertySetEx ps = new CSSPropertySetEx();
                ps.setProperty("Expression", m_lastText );
                fireSeblEvent("RuleDesigner", OP_SET_EXPRESSION, 0, 12, "JavaApplet", ps);
            }
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Must provide doAutomationRequest method in order to support remote control of the applet
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    protected String doAutomationRequest ( JSObject eventObj, String op, CSSPropertySetEx arguments ){
        
        // click_button dispatches on the label; a label other than the four command buttons is
        // passed to onOperatorClicked and inserted as expression text.
        if (op.equalsIgnoreCase(OP_CLICK_BUTTON)){
            String btn = arguments.getProperty("buttonLabel");
            if (btn.equals (LBL_ADD_ELEMENT))
                onAddElement();
            else if (btn.equals (LBL_VALIDATE))
                onValidate ();
            else if (btn.equals (LBL_SAVE))
                onSave();
            else if (btn.equals (LBL_CANCEL))
                onCancel();
            else
                onOperatorClicked(btn);
            
            
        }else if (op.equalsIgnoreCase(OP_GET_DESCRIPTION)){
            
            // The three get operations return the current text of their boxes directly.
            return m_Description.getText();
            
        }else if (op.equalsIgnoreCase(OP_GET_ERRORS)){
            
            return m_Errors.getText();
            
        }else if (op.equalsIgnoreCase(OP_GET_EXPRESSION)){
            
            return m_Expression.getText();
            
        }else if (op.equalsIgnoreCase(OP_SET_EXPRESSION)){
            
            String newText = arguments.getProperty("Expression");
            // A missing Expression property is reported as an error and the text is left
            // unchanged.
            if ( newText == null )
                return automationError ( "No expression given" );
            // Sets the expression and puts the caret at its end, as after an insertion.
            m_Expression.setText( newText );
            m_Expression.requestFocus();
            m_Expression.setCaretPosition(m_Expression.getText().length());
            m_Expression.repaint();
            
            
        }else if (op.equalsIgnoreCase(OP_CLEAR_EXPRESSION)){
            
            // Clears the text; textValueChanged then enables Save and Validate.
            m_Expression.setText("");
            
        }else if (op.equalsIgnoreCase(OP_IS_BUTTON_ENABLED)){
            
            String btn = arguments.getProperty("buttonLabel");
            // The label is turned into an IDC id through s_validLabels, which
            // validateAutomationRequest fills and checks first, so that call must come before this
            // one.
            String ctlId = s_validLabels.get ( btn ).toString();
            Component ctl = getControl ( ctlId );
            
            if(ctl.isEnabled())
                return "true";
            return "false";
            
        }else if (op.equalsIgnoreCase(OP_ITEM_COUNT)){
            
            // Returns the item count of the named list as decimal text; names are case-sensitive.
            String listbox = arguments.getProperty("listboxName");
            
            if ( listbox == null )
                return automationError ( "Listbox name not specified" );
            
            if(listbox.equals ("Categories"))
                return Integer.toString ( m_Categories.getItemCount());
            
            if(listbox.equals ("Subcategories"))
                return Integer.toString (m_Subcategories.getItemCount());
            
            if(listbox.equals ("Elements"))
                return Integer.toString (m_Elements.getItemCount());
            
            return automationError( "No such listbox: " + listbox );
            
            
        }else if (op.equalsIgnoreCase(OP_SELECT_ITEM)){
            String listbox = arguments.getProperty("listboxName");
            
            if ( listbox == null )
                return automationError ( "Listbox name not specified" );
            
            String item = arguments.getProperty("itemIndex");
            
            if ( item == null )
                return automationError ( "Item index not specified" );
            
            int iIndex = 0;
            int itemCount = 0;
            
            itemCount = 0;
            // A non-numeric index makes Integer.parseInt throw NumberFormatException, which leaves
            // this method.
            iIndex = Integer.parseInt( item );
            List listHandle = null;
            
            
            if(listbox.equals ("Categories")){
                listHandle = m_Categories;
            }else if(listbox.equals ("Subcategories")){
                listHandle = m_Subcategories;
            }else if(listbox.equals ("Elements")){
                listHandle = m_Elements;
            }else{
                return automationError( "No such listbox: " + listbox );
            }
            
            itemCount = listHandle.getItemCount();
            // Indexes are checked against the live list before selecting; for example index 3
            // fails on a list of three items.
            if(iIndex < 0 || iIndex >= itemCount)
                return automationError ( "Index is invalid: " + item );
            
            // Selecting here runs the same change handler as a user click, so the lower lists and
            // the description follow.
            listHandle.select(iIndex);
            if(listbox.equals ("Categories")){
                onCategoriesItemChanged();
            }else if(listbox.equals ("Subcategories")){
                onSubcategoriesItemChanged();
            }else if(listbox.equals ("Elements")){
                onElementsItemChanged();
            }
            
            
        }else if (op.equalsIgnoreCase(OP_ENUMERATE_ITEM)){
            // Returns one item per call. Example with three items: reset=true returns item 0,
            // reset=false then returns items 1 and 2, the next call returns an empty string and
            // sets the index to -1, and a further reset=false call is an error.
            String listbox = arguments.getProperty("listboxName");
            
            if ( listbox == null )
                return automationError ( "Listbox name not specified" );
            
            String reset = arguments.getProperty("reset");
            
            if ( reset == null )
                return automationError ( "Reset not specified" );
            
            if(!reset.equalsIgnoreCase("true") && !reset.equalsIgnoreCase("false")){
                return automationError( "Reset value can only set to \'true\' or \'false\'" );
            }
            
            // A call without reset is refused until an enumeration has been started.
            if(enumerateIndex == -1 && !reset.equalsIgnoreCase("true")){
                return automationError ( "Enumeration must be reset first" );
            }
            
            if(reset.equalsIgnoreCase("true"))
                enumerateIndex = 0;
            
            List listHandle = null;
            int i = 0;
            
            if(listbox.equals ("Categories")){
                listHandle = m_Categories;
            }else if(listbox.equals ("Subcategories")){
                listHandle = m_Subcategories;
            }else if(listbox.equals ("Elements")){
                listHandle = m_Elements;
            }else{
                return automationError( "No such listbox: " + listbox );
            }
            
            // The count is taken only at index 0, so changes to the list during an enumeration do
            // not change where it ends.
            if(enumerateIndex == 0)
                enumerateCount = listHandle.getItemCount();
            
            if(enumerateIndex < enumerateCount){
                return listHandle.getItem(enumerateIndex++);
            }else{
                enumerateIndex = -1; //We've reached the end, reset the index to -1
                return "";
            }
            
            
        }
        
        // Operations that return no value, and any operation name not matched above, return
        // "success".
        return "success";
    }
    
    public String validateAutomationRequest ( String op, CSSPropertySetEx args){
        
        // Both static tables are built on the first call and then shared by every instance.
        if(s_validActions == null){
            s_validActions = new Hashtable();
            s_validActions.put(OP_CLICK_BUTTON, "");
            s_validActions.put(OP_GET_DESCRIPTION, "");
            s_validActions.put(OP_GET_ERRORS, "");
            s_validActions.put(OP_GET_EXPRESSION, "");
            s_validActions.put(OP_SET_EXPRESSION, "");
            s_validActions.put(OP_CLEAR_EXPRESSION, "");
            s_validActions.put(OP_IS_BUTTON_ENABLED, "");
            s_validActions.put(OP_ITEM_COUNT, "");
            s_validActions.put(OP_ENUMERATE_ITEM, "");
            s_validActions.put(OP_SELECT_ITEM, "");
            
            s_validLabels = new Hashtable();
            s_validLabels.put (LBL_ADD_ELEMENT, "IDC_ADDELEMENT");
            s_validLabels.put (LBL_VALIDATE, "IDC_VALIDATE");
            s_validLabels.put (LBL_SAVE, "IDC_SAVE");
            s_validLabels.put (LBL_CANCEL, "IDC_CANCEL");
            s_validLabels.put (LBL_OR, "IDC_OR");
            s_validLabels.put (LBL_AND, "IDC_AND");
            s_validLabels.put (LBL_NOT, "IDC_NOT");
            s_validLabels.put (LBL_EQ, "IDC_EQ");
            s_validLabels.put (LBL_GT, "IDC_GT");
            s_validLabels.put (LBL_LT, "IDC_LT");
            s_validLabels.put (LBL_NOTEQ, "IDC_NOTEQ");
            s_validLabels.put (LBL_LTEQ, "IDC_LTEQ");
            s_validLabels.put (LBL_GTEQ, "IDC_GTEQ");
            s_validLabels.put (LBL_ISNULL, "IDC_ISNULL");
            s_validLabels.put (LBL_ISNOTNULL, "IDC_ISNOTNULL");
            s_validLabels.put (LBL_BRACKETS, "IDC_BRACKETS");
            
        }
        
        // The op is lowercased before lookup, so any letter case is accepted.
        if (s_validActions.get(op.toLowerCase()) == null){
            return automationError( "No such method: " + op );
        }
        
        // Button operations also need a known label; only labels entered in s_validLabels above
        // pass.
        if(op.equalsIgnoreCase(OP_CLICK_BUTTON) || op.equalsIgnoreCase(OP_IS_BUTTON_ENABLED)){
            String label = args.getProperty ( "buttonLabel" );
            if ( label == null )
                return automationError ( "Button label not specified" );
            if ( s_validLabels.get (label) == null )
                return automationError( "No such button: " + label );
        }
        
        return "success";
    }
    
    /**
     * Null until validateAutomationRequest first runs; doAutomationRequest reads s_validLabels for
     * isbuttonenabled.
     */
    private static Hashtable s_validActions = null;
    private static Hashtable s_validLabels = null;
    
    
    
    
}
