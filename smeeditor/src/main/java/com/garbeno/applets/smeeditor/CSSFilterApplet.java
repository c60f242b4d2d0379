package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

public class CSSFilterApplet
		extends CSSBaseJavaApplet
{
  /// String to separate lines in text areas
  public static final String STR_NEW_LINE = System.getProperty ("line.separator") ;

	/// Various labels - to be fetched from the service
	public static final String LAB_DELETE = "LabelDelete" ;
	public static final String LAB_DELETE_ALL = "LabelDeleteAll" ;
	
	public static final String LAB_ADD_INCL = "LabelAddToInclusion" ;
	public static final String LAB_ADD_EXCL = "LabelAddToExclusion" ;
	public static final String LAB_INCLUSION = "LabelInclusion" ;
	public static final String LAB_EXCLUSION = "LabelExclusion" ;
	public static final String LAB_VALID_SAVE = "LabelValidSave" ;
 	public static final String LAB_WORKSPACE="LabelWorkspace" ;

	public static final String ERR_WORK = "ErrWork" ;
	public static final String MSG_SAVE = "MsgSave" ;

	/// Defaults
	public static String STR_VALID_SAVE = "Validate & Save" ;
	/**
	 * loadLocalStringLabels replaces these defaults. Being static, they are shared by every
	 * instance of this applet in the same JVM.
	 */
	public static String STR_DELETE = "Delete" ;
	public static String STR_DELETE_ALL = "Delete All" ;
	public static String STR_ADD_INCL = "Add To Inclusion" ;
	public static String STR_ADD_EXCL = "Add To Exclusion" ;
	public static String STR_LBL_INCL = "Inclusion" ;
	public static String STR_LBL_EXCL = "Exclusion" ;
	public static String STR_LBL_WORK = "Workspace" ;
	public static String STR_ERR_WORK = "Please add the current workspace to either Inclusion or Exclusion and try again.";
	public static String STR_MSG_SAVE = "Filter expression saved.";

  /// Buttons
  private Button saveButton ;  // Validates expression and writes results back to SME
  private Button addIncl ;  // Adds the contents of the work space to the inclusion categories
  private Button addExcl ;  // Adds the contents of the work space to the exclusion categories

  /// Work spaces  
  private TextArea workSpace ;  // The text area used to build the inclusion and exclusion filters
  private TextArea inclCrit ;  // The list of Inclusion criteria. Display only
  private TextArea exclCrit ;  // The list of Exclusion criteria. Display only

  /// Labels  
  private Label inclLabel ;  // The Inclusion -Label before the Inclusion Workspace
  private Label exclLabel ;  // The Exclusion-Label before the Exclusion Workspace
  private Label msgLabel ; // Messages/Errors and other stuff
  private Label workLabel ; // The Workspace-Label before the Work Workspace
  
  //Pop Up Menu Items
  private PopupMenu popupMenu ;  // Popup Menu
  private MenuItem[] menuItem ;  // Items in the Popup Menu
  
  private Color colorBox ;

  private Toolkit system ;       // For sending beeps and other system functions

  private boolean initFlag ;     // An init() was called

  /**
   * Only ever set to true in this class. Once a dirty expression is seen, the save button is
   * re-enabled on every later refresh.
   */
  public boolean editFlag = false;	 		// Edit mode: TRUE, Read mode: FALSE


  /**
  * init: Invoked when a new instance of this applet later loads
  */
	public void init()
	{
		this.initFlag = true;
		System.out.println ("Inside init ();" );
	}
  
  /** 
  * populate: builds the controls on the first call after init,
  * then fetches the filter expression.
  */
	public void populate()
	{
	  System.out.println ( "Inside populate ();" ) ;
    
    // True only between init and the first putControls, so the controls are built once and later
    // calls only refresh the expression.
    if (this.initFlag) 
    {
      /// Initialize the various crits 
      loadLocalStringLabels () ;
			/// Get all the controls ready 
  		putControls() ; 
 			validate() ;
  		repaint() ;
		}
		
		// Runs on every populate, including repeat calls that skip the control build.
		invokeService("GetFilterExpression","") ;
	}
   
  /**
  * loadLocalStringLabels ()
  * Fetches the localized labels and messages from the service.
  */
  public void loadLocalStringLabels ()
  {
    CSSPropertySetEx inputs = new CSSPropertySetEx();
    CSSPropertySetEx outputs = new CSSPropertySetEx();

    super.invokeMethod ( getServiceName(), "LoadLocalStringLabels", inputs, outputs ) ;
        
    // Only the first ResultSet child is read.
    CSSPropertySetEx resultRecord = (CSSPropertySetEx)( (outputs.enumChildren("ResultSet")).nextElement() );

    STR_DELETE = resultRecord.getProperty ( LAB_DELETE ) ;
		STR_DELETE_ALL = resultRecord.getProperty ( LAB_DELETE_ALL ) ;
		
		STR_VALID_SAVE = resultRecord.getProperty ( LAB_VALID_SAVE ) ;
		STR_ADD_INCL = resultRecord.getProperty ( LAB_ADD_INCL ) ;
		STR_ADD_EXCL = resultRecord.getProperty ( LAB_ADD_EXCL ) ;
		STR_LBL_INCL = resultRecord.getProperty ( LAB_INCLUSION ) ;
		STR_LBL_EXCL = resultRecord.getProperty ( LAB_EXCLUSION ) ;
		STR_LBL_WORK = resultRecord.getProperty ( LAB_WORKSPACE ) ;
		
		STR_ERR_WORK = resultRecord.getProperty ( ERR_WORK ) ;
		STR_MSG_SAVE = resultRecord.getProperty ( MSG_SAVE ) ;
  }

	
	
   /**
  * putControls -- All of the Awt Initializations take place here
  *
  *
  */
  
	public void putControls()
  {
		int index;
		// Cleared here and again at the end so a second populate does not rebuild the controls.
		this.initFlag = false;
    
    /// Initialization guard; the assignment makes this never return
    if (this.initFlag = false) return ;

    /// Allocate controls, called once at applet GUI placement time.
    this.popupMenu = new PopupMenu();

		// These constructors read the localized statics, so loadLocalStringLabels must run before
		// this method.
		this.saveButton = new java.awt.Button(STR_VALID_SAVE) ;
		this.addIncl = new java.awt.Button(STR_ADD_INCL) ;
		this.addExcl = new java.awt.Button(STR_ADD_EXCL) ;
		
    this.workSpace = new TextArea("",6,60,TextArea.SCROLLBARS_BOTH);
		this.inclCrit = new TextArea("",10,30,TextArea.SCROLLBARS_BOTH);
		this.exclCrit = new TextArea("",10,30,TextArea.SCROLLBARS_BOTH);

		this.inclLabel = new Label(STR_LBL_INCL);
		this.exclLabel = new Label(STR_LBL_EXCL);
		this.msgLabel = new Label("");
		this.workLabel = new Label(STR_LBL_WORK);

    this.menuItem = new MenuItem[2];

    this.colorBox = new Color(255, 255, 255);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		this.system = Toolkit.getDefaultToolkit();

		setBackground(new Color(240, 240, 240));
		setLayout(gbl);

    System.out.println( "initializing controls;");

		this.saveButton.setForeground(new Color(255, 0, 0));

		// The one gbc object is reused for every control. Fields not set again carry over to the
		// next control, e.g. the WEST anchor here.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0D;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
    
		// Starts disabled. It is enabled by notifyGeneric or after a delete command.
		saveButton.disable();
    gbl.setConstraints(saveButton, gbc);
		add(saveButton);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0D;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbl.setConstraints(this.workLabel, gbc);
		add(this.workLabel);
    
		this.msgLabel.setAlignment(Label.RIGHT);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0D;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		// REMAINDER makes the label fill the rest of row 1.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(this.msgLabel, gbc);
		add(this.msgLabel);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0D;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(this.workSpace, gbc);
		add(this.workSpace);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		// Row 3 is left empty. In row 4 the weights 3,1,3,1 give each label 3/8 of any extra width
		// and each button 1/8.
		gbc.gridy = 4;
		gbc.weightx = 3.0D;
		gbc.gridwidth = 1;
		gbl.setConstraints(this.inclLabel, gbc);
		add(this.inclLabel);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 1.0D;
		gbc.gridwidth = 1;
		gbl.setConstraints(this.addIncl, gbc);
		add(this.addIncl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.weightx = 3.0D;
		gbc.gridwidth = 1;
		gbl.setConstraints(this.exclLabel, gbc);
		add(this.exclLabel);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.weightx = 1.0D;
		gbc.gridwidth = 1;
		gbl.setConstraints(this.addExcl, gbc);
		add(this.addExcl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 0.0D;
		// Each criteria area spans two columns: its label and its add button.
		gbc.gridwidth = 2;
		gbl.setConstraints(this.inclCrit, gbc);
		add(this.inclCrit);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.weightx = 0.0D;
		gbc.gridwidth = 2;
		gbl.setConstraints(this.exclCrit, gbc);
		add(this.exclCrit);
  
    //Attach handlers to the new controls
    
    /// Add to Inclusion
		this.addIncl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				addToInclusion(me);
			}
		});

    /// Add to Exclusion
		this.addExcl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				addToExclusion(me);
			}
		});

    /// Validate and Save
		this.saveButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				saveExpression(me);
			}
		});

    /// Double Click in Inclusion
		this.inclCrit.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() >= 2)
				{
					System.out.println("Double Click in Inclusion");
					inclusionClick(e);
				}
			}
		});
		
    /// Double Click in Exclusion
		this.exclCrit.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() >= 2)
				{
					System.out.println("Double Click in Exclusion");
					exclusionClick(e);
				}
			}
		});
		
     /// Workspace
		this.workSpace.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				workSpaceClick(e);
			}
			public void mouseReleased(MouseEvent e) {
				workSpaceClick(e);
			}
		});

		// Consuming every key press and typed key keeps the criteria areas display-only.
		this.inclCrit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				e.consume();
				system.beep();
			}
			public void keyTyped(KeyEvent e) { e.consume(); }
		});

		this.exclCrit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				e.consume();
				system.beep();
			}
			public void keyTyped(KeyEvent e) { e.consume(); }
		});

		this.workSpace.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				int keyCode = e.getKeyCode();
        switch ( keyCode )
				{
					// Delete acts like the popup's Delete item on the caret line.
					case KeyEvent.VK_DELETE:
						processDeleteCommand(STR_DELETE);
						break;
					// Arrow keys pass through unconsumed
					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_UP:
						return;
					default:
						system.beep();
				}
				// Reached for Delete and for every non-arrow key; with the typed keys consumed too,
				// typed edits never change the workspace.
				e.consume();
			}
			public void keyTyped(KeyEvent e) { e.consume(); }
		});

    /// Add Menu Actions to the Popup Menu
    this.popupMenu.removeAll();
		this.menuItem[0] = new MenuItem(STR_DELETE);
		this.menuItem[1] = new MenuItem(STR_DELETE_ALL);
		/// Attach the popups to the popupMenu
		for(index = 0;index < this.menuItem.length; index++) {
			this.popupMenu.add(this.menuItem[index]);
		}
   
    /// Attach the popupMenu to this applet
    this.add(popupMenu);
		// The action commands are the localized labels, and processDeleteCommand matches them
		// against the same statics, ignoring case.
		this.menuItem[0].setActionCommand(STR_DELETE);
		this.menuItem[1].setActionCommand(STR_DELETE_ALL);

		this.popupMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent _evt)
			{
				String cmd = _evt.getActionCommand();
				processDeleteCommand(cmd);
			}
		});

    System.out.println ("Finished putting controls.");
    this.initFlag = false ;
  }

  
  /**
  * processDeleteCommand -- Deletes a line from the Work Space
  *
  * @param command The name of the command to take.
  */
  private void processDeleteCommand(String command)
  {
    // One-based line of the workspace caret.
    int indexStart = getWorkLineNumber () ;
		    
    /// Only odd-numbered lines can be deleted; Delete All needs no line
		if(indexStart%2 == 0 && !command.equalsIgnoreCase(STR_DELETE_ALL))
			return;

    // Sent as a decimal string, e.g. line 3 becomes "3".
    Integer pos = new Integer(indexStart);
    
    /// Delete Line
		if(command.equalsIgnoreCase(STR_DELETE)) {
      // The expression is re-fetched after each change so the three areas show the service's
      // state.
      invokeService("DeleteLine", pos.toString() );
			invokeService("GetFilterExpression","") ;
		}
    
    /// Delete All
		if(command.equalsIgnoreCase(STR_DELETE_ALL)) {
		  invokeService("DeleteAll","") ;
			invokeService("GetFilterExpression","") ;
		}
		
		// Runs whenever the line is odd or the command is Delete All, even if the command matched
		// neither label.
		this.saveButton.enable();
	}

  /**
  * addToInclusion 
  *
  * @param _evt
  */
  private void addToInclusion(MouseEvent _evt)
  {
    // must be something in the work space
    if(this.workSpace.getText().length() > 0)
		{
		  // Only an empty parameter is sent; no workspace text goes with the call.
		  invokeService("AddToInclusion","") ;
			invokeService("GetFilterExpression","") ;
		}
	}

  /**
  * addToExclusion
  * 
  * @param _evt
  */

	private void addToExclusion(MouseEvent _evt)
	{
		if(this.workSpace.getText().length() > 0)
		{
			invokeService("AddToExclusion","") ;
			invokeService("GetFilterExpression","") ;
		}
	}

  /**
  * saveExpression
  *
  * @param _evt
  */

	private void saveExpression(MouseEvent _evt)
	{
		// The length is not trimmed, so whitespace alone in the workspace blocks saving.
		if(workSpace.getText().length() > 0)
		{
		  /// There is something in the workspace, may not be validated yet
		  this.msgLabel.setText(STR_ERR_WORK);
		}
		else
		{    
			// Disabled before the call. Only a later refresh with a dirty expression or a delete
			// enables it again.
			saveButton.disable();
			invokeService("CallSaveExpression","") ;
		}
	}

  /**
  * inclusionClick
  * 
  * @param _evt
  */

	private void inclusionClick(MouseEvent _evt)
	{
		String currText = this.workSpace.getText();

		// Trimmed, so a whitespace-only workspace does not block loading a group.
		if(currText.trim().length() > 0) {
		  this.system.beep();
		  return;
		}
		
		int possition = getInclLineNumber();
    Integer pos = new Integer(possition);
		invokeService("GetInclusionGroup",pos.toString()) ;
		invokeService("GetFilterExpression","") ;
	}

  /**
  * exclusionClick
  *
  * @param _evt
  */

	private void exclusionClick(MouseEvent _evt)
	{
		String currText = this.workSpace.getText();

		if(currText.trim().length() > 0) {
			this.system.beep();
			return;
		}
		
		int pos = getExclLineNumber();
    Integer posi = new Integer(pos);
		invokeService("GetExclusionGroup",posi.toString()) ;
		invokeService("GetFilterExpression","") ;
	}

  /**
  * workSpaceClick
  *
  * @param _evt
  */

	private void workSpaceClick(MouseEvent _evt)
	{
			// Press and release both come here, because platforms differ on which of the two is
			// the popup trigger.
			if(_evt.isPopupTrigger())
				popupMenu.show(_evt.getComponent(), _evt.getPoint().x + 10, _evt.getPoint().y + 10);
	}

  /**
  * getWorkLineNumber -- Workspace Line Number
  */

	protected int getWorkLineNumber()
	{
	  // Counts the separators ending at or before the caret, blank lines' too. For "ab\ncd\nef"
	  // with the caret at 3, the start of "cd", the one after "ab" ends at 3 <= 3, giving line 2.
	  String currText = workSpace.getText();
    StringTokenizer st = new StringTokenizer(currText, STR_NEW_LINE, true ) ;
    int nextToken = 0
    ,   lnt = workSpace.getCaretPosition()
    ,   line = 1;
    
    while(st.hasMoreTokens()) {
			// Each separator character comes as a token of its own.
			String token = st.nextToken();
			nextToken += token.length();
			if(token.equals("\n") && nextToken <= lnt) {
				line++;
			}
		}
		return line;
	}

  /**
  * getInclLineNumber -- line number of the currently clicked on row
  *
  */

	protected int getInclLineNumber()
	{
	  // Make a token list from the lines in the Inclusion area
	  String currText = inclCrit.getText();
    // Counts the tokens ending at or before the caret, which a double-click in the inclusion area
    // leaves after the clicked word.
    StringTokenizer st = new StringTokenizer(currText, STR_NEW_LINE ) ;
    int nextToken = 0
    ,   lnt = inclCrit.getCaretPosition()
    ,   line = 1;
		
		// scan for lines before the caret
		while(st.hasMoreTokens()) {
			nextToken += st.nextToken().length() + 1;
			if(nextToken <= lnt) {
				line++;
			}
		}
		return line;
	}

  /**
  * getExclLineNumber 
  * 
  */
	protected int getExclLineNumber()
	{
	  // Make a token list from the lines in the Exclusion area
	  String currText = exclCrit.getText();
    // Counts the tokens ending at or before the caret, which a double-click in the exclusion area
    // leaves after the clicked word.
    StringTokenizer st = new StringTokenizer(currText, STR_NEW_LINE ) ;
    int nextToken = 0
    ,   lnt = this.exclCrit.getCaretPosition()
    ,   line = 1;
		
 		// scan for lines before the caret
		while(st.hasMoreTokens()) {
			nextToken += st.nextToken().length() + 1;
			if(nextToken <= lnt) {
				line++;
			}
		}
		return line;
	}

	/**
	 * Calls the named method with an empty parameter and prints its return value.
	 */
	public void invokeMethod(String _methodName)
	{
	  String param = "" ;
		String retval = super.invokeMethod(_methodName, param);
		System.out.println(retval);
	}

  public void notifyGeneric (String eventType, String data) {

    
    // Only SET_EXPR_DATA is handled; other event types are ignored.
    if ( eventType.equalsIgnoreCase("SET_EXPR_DATA") ) { 
   
      CSSPropertySetEx props = new CSSPropertySetEx();
      String work,incl,excl, edit ;
      
      // The data is an encoded property set holding Work, Inclusion, Exclusion and ExprDirty.
      props.decodeFromString ( data );
      work = props.getProperty ( "Work" );
      incl = props.getProperty ( "Inclusion" );
      excl = props.getProperty ( "Exclusion" );
      edit = props.getProperty ( "ExprDirty" );
      
      System.out.println ( " Work :" + work ) ;
      System.out.println ( " Incl :" + incl ) ;
      System.out.println ( " Excl :" + excl ) ;
      System.out.println ( " Dirty:" + edit ) ;
      
      /// Check and update edit flag
      if ( edit.equalsIgnoreCase("TRUE") ) this.editFlag = true ;
      
      /// Set the values in the text areas
      this.workSpace.setText ( work ) ;
      this.inclCrit.setText ( incl ) ;
      this.exclCrit.setText ( excl ) ;
      this.msgLabel.setText ( "" ) ;
      
      /// Determine if the submit button is to be enabled
      if ( this.workSpace.getText().length() > 0 || this.editFlag ) {
        // This method never disables the button; only saveExpression does.
        this.saveButton.enable() ;
      }      
    }      
  }

  public String getServiceName() {
  	return "SME Filter Expression";
  }

  public void invokeService(String _method, String _param) {
		CSSPropertySetEx in = new CSSPropertySetEx();
		CSSPropertySetEx out = new CSSPropertySetEx();

  	// A wait cursor shows for the whole synchronous service call and is reset at the end.
  	this.setCursor (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		in.setProperty("Parameter", _param);

    System.out.println("-> Calling " + _method + "()");
		super.invokeMethod(getServiceName(), _method, in, out);
    System.out.println("-> returned " + _method + "()");
    // Only the first ResultSet child is read, for its Expression property.
    CSSPropertySetEx res = (CSSPropertySetEx)( (out.enumChildren("ResultSet")).nextElement());
		String expr = res.getProperty("Expression");

    // Only GetFilterExpression results reach the text areas, through notifyGeneric.
    if (_method.equalsIgnoreCase("GetFilterExpression"))
    {
			notifyGeneric ( "SET_EXPR_DATA" , expr ) ;
    }      
   	this.setCursor (Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

  }
}
