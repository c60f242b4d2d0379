/*
 * Provides an applet editor for a logical expression whose text is held by a server. The local
 * text area cannot be typed into. In the default RPC mode, the AND, OR, NOT and brace buttons, the
 * Delete key and the Delete/Delete All popup items each send an event through invokeMethod. The
 * DISPLAY_STRING in the first ResultSet child of the reply replaces the text, and any LINE_NUMBER
 * moves the caret. populate must run after init, because it fetches the labels and edit mode and
 * then builds the widgets through init_segment. notifyGeneric later lets the host push new text
 * and save outcomes, keeping isInEditMode and the save button's enabled state in step.
 */
package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class CSSSegmentApplet extends CSSBaseJavaApplet
		implements ActionListener
{
	/**
	 * When true, actionPerformed takes the server path and returns early; the interface-mode code
	 * below it runs only when this is false.
	 */
	public static boolean bRPCMode = true;
	/**
	 * These labels also serve as the buttons' action commands, so STR_OR's trailing space is part
	 * of the command string "OR " that is sent.
	 */
	public static final String STR_AND = "AND"; 
	public static final String STR_OR = "OR ";
	public static final String STR_NOT = "NOT";
	/**
	 * Only the brace labels are padded; their action commands are set to the plain "(" and ")" in
	 * init_segment.
	 */
	public static final String STR_RIGHT_BRACE = "   )   ";
	public static final String STR_LEFT_BRACE = "   (   ";
	public static final String STR_EDITOR_HELP = "";
	
	/**
	 * Not final: populate overwrites these four with the server's strings before init_segment uses
	 * them for the save button and popup items.
	 */
	public static String STR_DELETE = "Delete";
	public static String STR_DELETE_ALL = "Delete All";
	public static String STR_SAVE = "Validate & Save"; 
	public static String STR_INVALID_LOGICALS = "Illegal conjunction of logical operators"; 
	
	/**
	 * Chooses how Save is sent: true calls the service and waits for the reply, false hands an
	 * encoded message to the host.
	 */
	public static boolean bUseService = false;
	
	/**
	 * Static, so it is shared by every instance in the JVM; stop clears it. It is separate from
	 * the per-instance isInEditMode.
	 */
	public static boolean bIsEditMode = false;
	
	/**
	 * Zero-based line of the caret, as computed by getLineNumber on the last mouse release.
	 */
	protected int mCurrentLine;

	
	String textBackgroundColor;
	String saveBackgroundColor;
	String textForegroundColor;
	String strValidateAndSave;

	CSSExpressionImpl expression;
	
	/* GUI Comonents */
	
	// Panels
	Panel topbarPanel;
	Button saveButton;
	TextArea editorTextArea;
	TextArea messageTextArea;
	Panel footbarPanel;

	Panel lowerPanel;
	Panel northPanel;
	
	// Buttons
	Button andButton;
	Button orButton;
	Button leftBraceButton;
	Button rightBraceButton;
	Button notButton;
	

	Label messageLabel;
	PopupMenu popupMenu;
	
	Font font;
	
	Toolkit system;
	
	/**
	 * Set by init and cleared at the end of init_segment, so the widgets are built once however
	 * often populate runs.
	 */
	protected boolean init;
	protected String strEditMode;
	/**
	 * Mirrors whether the save button is enabled; each place that sets one also sets the other.
	 */
	protected boolean isInEditMode;
	
	public void dislayMessage(String message)
	{
		messageTextArea.setText(message);
	}
	
	/**
	 * Wraps the single message in a one-element array and forwards it to the base class under the
	 * name "MsgSegmentNotifyServer".
	 */
	public void invokeMethod(String inputMessage)
	{
		String []args={inputMessage};
		super.invokeMethod("MsgSegmentNotifyServer", args);
	}
	
	public void AAstart()
	{
		this.notifyGeneric("Hello", "Initial String passed into the applet...");
				
	}
	/**
	 * Each message name is tested separately, not as an else-if chain, and every branch touches
	 * widgets, so populate must have built them first.
	 */
	public void notifyGeneric(String inputMessage, String inputString)
	{
		if(inputMessage.equals("SAVE_RESPONSE"))
		{
			editorTextArea.setText(inputString);
		}
		
		// A new tree or a failed save leaves unsaved changes, so Save is re-enabled; SAVE_SUCCESS
		// below does the reverse.
		if (inputMessage.equals("NEW_TREE_DATA") || inputMessage.equals("SAVE_ERROR"))
		{
			saveButton.enable();
			isInEditMode = true;
		}
		
		if (inputMessage.equals("SAVE_SUCCESS"))
		{
			saveButton.disable();
			isInEditMode = false;
		}
		
		// The payload is an encoded property set. IS_IN_EDIT_MODE must be present, and only the
		// exact value "TRUE" turns edit mode on.
		if(inputMessage.equals("UPDATE_EXPRESSION"))
		{
			CSSPropertySetEx inputPS = new CSSPropertySetEx();
			inputPS.decodeFromString(inputString);
			String strOutputString = inputPS.getProperty("DISPLAY_STRING");
			String strEditState = inputPS.getProperty("IS_IN_EDIT_MODE");
			editorTextArea.setText(strOutputString);
			if(strEditState.equals("TRUE"))
			{
				isInEditMode = true;
			}
			else
			{
				isInEditMode = false;
			}
			
			if(isInEditMode){
				saveButton.enable();
			}
			else
			{
				saveButton.disable();
			}
			
			this.validate();
			this.repaint();	
		}
	}

	/**
	 * Only arms the flag; the widgets are created later, when populate calls init_segment.
	 */
	public void init()
	{
		init = true;
		System.out.println("Init called on the CSSSegmentApplet.");

	}
	
	/**
	 * Sends an INIT_EVENT with the command "NULL". From the reply, it reads the display text, the
	 * localized labels, the edit state and an optional INIT_ERROR.
	 */
	public void populate()
	{
		CSSPropertySetEx inputPropertySet = new CSSPropertySetEx();
		CSSPropertySetEx outputPropertySet = new CSSPropertySetEx();
		String serviceName = "NULL";
				
		inputPropertySet.setProperty("EVENT_TYPE","INIT_EVENT");		
		inputPropertySet.setProperty("EVENT_COMMAND" ,serviceName);
       
        invokeMethod("SME Java Expression", "SEND_MESSAGE",inputPropertySet, outputPropertySet);
        
		// Only the first ResultSet child is read. If there is none, nextElement gives null and
		// reading it throws.
		Enumeration outputEnum = outputPropertySet.enumChildren("ResultSet");
		CSSPropertySetEx outputKeys=(CSSPropertySetEx) outputEnum.nextElement();
		
		String displayString = outputKeys.getProperty("DISPLAY_STRING");
		
		// The labels must be read before init_segment runs, because the save button and the popup
		// items take their captions from them.
		STR_DELETE = outputKeys.getProperty("STR_DELETE");
    	STR_DELETE_ALL = outputKeys.getProperty("STR_DELETE_ALL");
    	STR_SAVE = outputKeys.getProperty("STR_SAVE"); 
    	STR_INVALID_LOGICALS = outputKeys.getProperty("STR_INVALID_LOGICALS"); 
		
    	strEditMode = outputKeys.getProperty("IS_IN_EDIT_MODE");
			// IS_IN_EDIT_MODE must be in the reply; only "TRUE" enables editing.
			if(strEditMode.equals("TRUE"))
			{
				isInEditMode = true;
			}
			else
			{
				isInEditMode = false;
			}
		String initError = outputKeys.getProperty("INIT_ERROR");
		
		// On later calls init is false, so only the text and button state are refreshed.
		if(init)
		{
			init_segment();
		}

		editorTextArea.setText(displayString);
		
		if(isInEditMode){
			saveButton.enable();
		}
		else
		{
			saveButton.disable();
		
		}
		
		this.validate();
		this.repaint();	
		
		// The error is reported to the host only after the UI has been shown.
		if (initError != null && initError.equals("INIT_ERROR"))
		{
		    CSSPropertySetEx inMessage = new CSSPropertySetEx();
			CSSPropertySetEx returnMessage = new CSSPropertySetEx();

			inMessage.setProperty("EVENT_TYPE","HANDLE_ERROR");

		   
		    // Handle Error, Pass Error to Server
		    

	     	invokeMethod("HANDLE_ERROR_EVENT", inMessage.encodeAsString());
		
		}
			
					
	}
	/**
	 * Builds the layout: Save at the top, the logical buttons at the bottom and the expression
	 * text in the centre. It then attaches the key, mouse and popup handlers.
	 */
	public void init_segment()
	{	
		setBackground(new Color(240, 240, 240));
		
		loadLocaleStrings();
		
		// The background and locale strings are applied on every call, but the widgets only while
		// init is set.
		if(!init) return;
		
		//Initialize the data variables
		mCurrentLine = 0;
		messageLabel = new Label("Current Cursor Position is: 0");

		this.expression = new CSSExpressionImpl();
		
		//Setup the data structure parameters.
		//Declare the buttons
		topbarPanel = new Panel();
		northPanel = new Panel();
		saveButton = new Button(STR_SAVE);
		editorTextArea = new TextArea("",50,50,TextArea.SCROLLBARS_BOTH);
		messageTextArea = new TextArea("", 1,40, TextArea.SCROLLBARS_NONE);
		footbarPanel = new Panel();
		andButton = new Button(STR_AND);
		orButton = new Button(STR_OR);
		leftBraceButton = new Button(STR_LEFT_BRACE);
		rightBraceButton = new Button(STR_RIGHT_BRACE);
		notButton = new Button(STR_NOT);
		editorTextArea = new TextArea();

		popupMenu = new PopupMenu();

		system = Toolkit.getDefaultToolkit();	
		// Copies the applet's current font name and size in plain style, so every control shares
		// one font.
		font = new Font(this.getFont().getName(), Font.PLAIN,
				this.getFont().getSize());

		//Add Action Listener to buttons.
		andButton.addActionListener(this);
		orButton.addActionListener(this);
		notButton.addActionListener(this);
		leftBraceButton.addActionListener(this);
		rightBraceButton.addActionListener(this);
		

		andButton.setFont(font);
		orButton.setFont(font);
		notButton.setFont(font);
		leftBraceButton.setFont(font);
		rightBraceButton.setFont(font);

		editorTextArea.setFont(font);
		messageTextArea.setFont(font);
		saveButton.setFont(font);
		
		saveButton.setForeground(new Color(255,0,0)); // Set the button text color to Red

		messageTextArea.setEditable(false);

		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{

				CSSPropertySetEx inMessage = new CSSPropertySetEx();
				CSSPropertySetEx returnMessage = new CSSPropertySetEx();

				inMessage.setProperty("EVENT_TYPE","SAVE_EVENT");
				inMessage.setProperty("EVENT_COMMAND","SAVE");

				// The service branch disables Save as soon as the call returns. The host branch
				// leaves the button alone; notifyGeneric's SAVE_SUCCESS and SAVE_ERROR messages
				// set it.
				if (bUseService)
				{	
					invokeMethod("SME Java Expression", "SEND_MESSAGE", inMessage, returnMessage);
		
					Enumeration outputEnum = returnMessage.enumChildren("ResultSet");
					CSSPropertySetEx outputKeys=(CSSPropertySetEx) outputEnum.nextElement();

					String reponseString = outputKeys.getProperty("DISPLAY_STRING");
					
					saveButton.disable();
					isInEditMode = false;
				}
				else
				{
					String inArguments[] = new String[1];
					inArguments[0] = "SAVE_EVENT";
					invokeMethod("HANDLE_SAVE_EVENT", inMessage.encodeAsString());
		
				}
			}		
		});

		// Brace commands are the bare characters, so the server receives "(" and ")" rather than
		// the padded labels.
		andButton.setActionCommand(STR_AND);
		orButton.setActionCommand(STR_OR);
		notButton.setActionCommand(STR_NOT);
		leftBraceButton.setActionCommand("(");
		rightBraceButton.setActionCommand(")");
		saveButton.setActionCommand("SAVE");

		this.setLayout(new BorderLayout());

		topbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		footbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		topbarPanel.add(saveButton);

		// Set up the foot bar panel

		footbarPanel.add(andButton);
		footbarPanel.add(orButton);
		footbarPanel.add(notButton);
		footbarPanel.add(leftBraceButton);
		footbarPanel.add(rightBraceButton);
	
		northPanel.add(topbarPanel);
		add(northPanel, BorderLayout.NORTH);
		
		add(footbarPanel, BorderLayout.SOUTH);
		add(editorTextArea, BorderLayout.CENTER);

		
		// Add items to the popup menu.
		MenuItem items[] = new MenuItem[2];
		// The item commands equal the current STR_DELETE and STR_DELETE_ALL text, which is what
		// actionPerformed compares against.
		items[0] = new MenuItem(STR_DELETE);
		items[1] = new MenuItem(STR_DELETE_ALL);
		for(int i=0;i<items.length;++i)
		{
			popupMenu.add(items[i]);
		}	
		
		add(popupMenu);
		items[0].setActionCommand(STR_DELETE);
		items[1].setActionCommand(STR_DELETE_ALL);
		popupMenu.addActionListener(this);

		// EDITOR -> Search the keypressed event
		// IF DELETE -> SEND REQUEST
		//
		// ELSE
		// BEEP
		editorTextArea.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				int keycode = ke.getKeyCode();
				
				// Arrow keys pass through so the caret can still move. Every other key is
				// consumed, here and in keyTyped, so the text cannot be edited locally. Delete goes to the server and
				// anything else beeps.
				if (keycode == KeyEvent.VK_DOWN ||
						keycode == KeyEvent.VK_UP ||
						keycode == KeyEvent.VK_LEFT ||
						keycode == KeyEvent.VK_RIGHT)
						return;
					
				ke.consume();

				CSSPropertySetEx inMessage = new CSSPropertySetEx();
				CSSPropertySetEx returnMessage = new CSSPropertySetEx();

				// Delete asks the server to remove the element at its current position. Save and
				// edit mode are turned on only when the reply carries a LINE_NUMBER.
				if (keycode == KeyEvent.VK_DELETE)
				{
					inMessage.setProperty("EVENT_TYPE","DELETE_EVENT");
		
					invokeMethod("SME Java Expression", "SEND_MESSAGE",inMessage, returnMessage);
		
					Enumeration outputEnum = returnMessage.enumChildren("ResultSet");
					CSSPropertySetEx outputKeys=(CSSPropertySetEx) outputEnum.nextElement();

					String reponseString = outputKeys.getProperty("DISPLAY_STRING");
					editorTextArea.setText(reponseString);
					
					String lineNumber = outputKeys.getProperty("LINE_NUMBER");
					if( lineNumber != null)
					{
						setLinePosition(lineNumber,reponseString);
						saveButton.enable();
						isInEditMode = true;
					}				
				}
				else
				{
					system.beep();
				}
			}		
			public void keyTyped(KeyEvent ke)
			{
				ke.consume();
			}
		});

		// On mouse release, send the current line number to the server.
		//
		editorTextArea.addMouseListener(new MouseAdapter(){
			public void doPopup(MouseEvent ms)
			{
			    // Which mouse event is the popup trigger differs by platform, so mousePressed also
			    // checks for it.
			    if (ms.isPopupTrigger())
			    {
			      popupMenu.show(ms.getComponent(), ms.getX(), ms.getY());
			    }
			    else
			    {
			     // Set the current position of the cursor
			    	if (ms.getID() != MouseEvent.MOUSE_DRAGGED)
				    {	
				    	mCurrentLine = getLineNumber();
				    	
				    	CSSPropertySetEx inMessage = new CSSPropertySetEx();
						CSSPropertySetEx returnMessage = new CSSPropertySetEx();
	
						inMessage.setProperty("EVENT_TYPE","LINE_CHANGE_EVENT");
						// Sends the zero-based line, e.g. "2" for the third non-blank line. The
						// reply is not read.
						inMessage.setProperty("EVENT_COMMAND",new Integer(mCurrentLine).toString());
			
						invokeMethod("SME Java Expression", "SEND_MESSAGE",inMessage, returnMessage); 
		    	}    
			    }
			}
			  
			public void mouseReleased(MouseEvent ms)
			{
			    doPopup(ms);
			}
			  
			public void mousePressed(MouseEvent ms) {
				if (ms.isPopupTrigger())
				{
					popupMenu.show(ms.getComponent(), ms.getX(), ms.getY());
				}
			}
		});
		
		// Clearing the flag makes later populate calls skip rebuilding.
		init = false;	
	}
	
	/**
	 * Counts the lines that end at or before the caret, giving the caret's zero-based line. For
	 * "A\nBC\nD" with caret 4, the first token adds 2 (2 ≤ 4, count 1), then "BC" reaches 5 > 4
	 * and "D" reaches 7, so the result is 1.
	 */
	protected int getLineNumber()
	{
		String exp = editorTextArea.getText();
		int currentPosition = editorTextArea.getCaretPosition();
		int lineNumber = 0;
		int traversedIndex = 0;
		
		String newline = System.getProperty("line.separator");
		// StringTokenizer treats the separator as a set of characters and skips empty tokens, so
		// blank lines are not counted.
		StringTokenizer st = new StringTokenizer(exp, newline);

		while (st.hasMoreTokens())
		{
			String tempLine = st.nextToken();
			int lineLength = tempLine.length()+1;

			traversedIndex += lineLength;
			if(traversedIndex <= currentPosition)
				lineNumber += 1;
		}
		return lineNumber;		
	}
	
	/**
	 * Clears the shared static flag before the base applet stops.
	 */
	public void stop()
	{
		bIsEditMode = false;
		super.stop();
	}
	
	/**
	 * Handles both the logical buttons and the popup items, since the applet is registered as the
	 * listener for each.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String strCommand = ae.getActionCommand();
		
		CSSPropertySetEx inMessage = new CSSPropertySetEx();
		CSSPropertySetEx returnMessage = new CSSPropertySetEx();


		if (bRPCMode)
		{	
			// Any button or menu action counts as an edit, so Save is enabled before the request
			// is sent.
			isInEditMode = true;
			saveButton.enable();
			
			if(strCommand.equals(STR_DELETE))
			{
				inMessage.setProperty("EVENT_TYPE" , "DELETE_EVENT");
			}
			else if (strCommand.equals(STR_DELETE_ALL))
			{
				inMessage.setProperty("EVENT_TYPE" , "DELETE_ALL_EVENT");
			}
			else
			{
				inMessage.setProperty("EVENT_TYPE" , "LOGICAL_EVENT");
			}
			
			// The raw action command is sent, e.g. "OR " with its space, "(" or the localized
			// Delete text.
			inMessage.setProperty("EVENT_COMMAND" , ae.getActionCommand());
        
			invokeMethod("SME Java Expression", "SEND_MESSAGE", inMessage, returnMessage);
			
			Enumeration outputEnum = returnMessage.enumChildren("ResultSet");
			CSSPropertySetEx outputKeys=(CSSPropertySetEx) outputEnum.nextElement();
			
			String displayString = outputKeys.getProperty("DISPLAY_STRING");
			editorTextArea.setText(displayString);
			
			String lineNumber = outputKeys.getProperty("LINE_NUMBER");
			if( lineNumber != null)
			{
				setLinePosition(lineNumber,displayString);
			}
			
			return;
		}

		// Default: INTERFACE MODE

		int command = -1;
		
		//Get the current String 
		String displayString = new String();

		// Display an informational message
		editorTextArea.append("Received an Action Event of type: " + strCommand);

		
		// Check the Action Command to enumerate the command.
		inMessage.setProperty("UserEvent","ADD");

		if(strCommand.equals(STR_AND))
		{
			command = CSSLogicalNode.AND;
		}
		else if(strCommand.equals("OR"))
		{
			command = CSSLogicalNode.OR;
		}
		else if(strCommand.equals("("))
		{
			command = CSSLogicalNode.OPEN_BRACE;
		}
		else if(strCommand.equals(")"))
		{
			command = CSSLogicalNode.CLOSE_BRACE;
		}
		else if(strCommand.equals(STR_NOT))
		{
			command = CSSLogicalNode.NOT;
		}
        
		// This path sends only UserEvent=ADD and then shows the reply's DISPLAY_STRING in place of
		// the appended message.
		invokeMethod("SME Java Expression", "SEND_MESSAGE",inMessage, returnMessage);

		Enumeration outputEnum = returnMessage.enumChildren("ResultSet");
		CSSPropertySetEx outputKeys=(CSSPropertySetEx) outputEnum.nextElement();
		displayString = outputKeys.getProperty("DISPLAY_STRING");


		String tempString = editorTextArea.getText();
		System.out.println("Current String is : " + tempString);

		editorTextArea.setText(displayString);
	}

	public void loadLocaleStrings() 
	{ 
	}

	void setLinePosition(String strLineNumber, String textAreaString)
	{
		strLineNumber = strLineNumber.trim();
		
		try
		{
			int lineNumber = Integer.parseInt(strLineNumber);
			int level = 0;
			
			StringTokenizer strtok = new StringTokenizer(textAreaString, "\r\n");
			
			while(strtok.hasMoreTokens())
			{
				// The post-decrement admits lineNumber+1 tokens before the check reaches -1 and
				// stops.
				if(lineNumber-- <= -1)
					break;
				int lineLength = strtok.nextToken().length()+1;
				level = level + lineLength;
			}

			//up by 1
			int levelUp = level - 1;
	
			// Subtracting one steps back over the separator counted for the last line.
			editorTextArea.setCaretPosition(levelUp);
			this.validate();
			this.repaint();
		}
		catch (Exception a)
		{
			// Catches a non-numeric line number, and also the negative caret that results from
			// empty text (level 0 gives -1). Either way it prints the message and leaves the caret
			// where it was.
			System.out.println(a.getMessage());
		}
	
	}

}
