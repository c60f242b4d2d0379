package com.garbeno.applets.smeeditor;

import com.garbeno.applets.rulesdesigner.CSSRulesDesignerApplet;
import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.Button;
import java.awt.Color;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;

/**
 * Measures expression editor. Every edit to IDC_EXPRESSION goes through UpdateExpression, which
 * keeps tokens separated by single spaces and encloses measure names in m_sDelimeter.
 */
public class CSSMeasuresExprnBldr extends CSSRulesDesignerApplet implements KeyListener
{
    //
    // Members
    //
    private class MeasureInteger
    {
	/**
	 * A mutable int holder used as an out-parameter, because Java passes int arguments by value.
	 */
	public int value;
    };
    /**
     * Part of strDigits in UpdateExpression, so a decimal point joins the digits around it into
     * one number.
     */
    private String m_sDispDecimal = ".";

    /**
     * Set by init() and cleared by populate(), so doPopulate runs only on the first populate
     * after init.
     */
    private boolean init;

    /* Populates controls with data */
    public void populate()
    {
        // only populate the controls once
        if (init)
        {
            doPopulate();
	    init = false;
        }

	// This label must stay exactly "( )": onOperatorClicked matches button labels and
	// UpdateExpression tests for this same string to wrap the selection in brackets.
	Button btnEdit = (Button)getControl( "IDC_BRACKETS" );
	btnEdit.setLabel("( )");

	Button btnSave = (Button)getControl( "IDC_SAVE" );
	// The Save button's enabled state tracks unsaved edits. UpdateExpression enables it and
	// SAVE_SUCCESS disables it.
	btnSave.setForeground(new Color(255, 0, 0));
	// Asks for the expression again on every populate call, not only the first.
	super.invokeMethod("GetExpression", "" );

	System.out.println( "Debug: Invoke GetExpr");
    }

    /* Called when the applet is initialized */
    public void init()
    {
	init = true;
	setBackground(new Color(240, 240, 240));
    }

    /* Called when the applet receives a notification from 
      the Applet Container service  

      Arguments:  sName   name of notification family
                   sData   data sent with notification
    */
    public void notifyGeneric( String sNotificationName,
                                String sMessageData )
    {
	// Names are matched case-insensitively. The checks are separate ifs, not an else-if chain.
	String sName = sNotificationName;
	String sData = sMessageData;

	if ( sName.equalsIgnoreCase( "ADD_MEASURE" ) )
        {
            System.out.println( "NotifyGeneric: ADD_MEASURE: " + sData );
            UpdateExpression( sData, "ADD_MEASURE" );
        }
	// The text is replaced directly, bypassing UpdateExpression, so the Save button state is left
	// as it was.
	if ( sName.equalsIgnoreCase( "NEW_EXPRESSION" ) )
        {
    	    System.out.println( "NotifyGeneric: NEW_EXPRESSION: " + sData );
	    TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	    ta.setText( sData );
        }
	if ( sName.equalsIgnoreCase( "SET_ERROR" ))
        {
            System.out.println( "NotifyGeneric: SET_ERROR: " + sData );
        }
        if ( sName.equalsIgnoreCase( "SAVE_SUCCESS" ) )
        {
            // Disabled until the next UpdateExpression call turns it back on.
            Button btnSave = (Button)getControl( "IDC_SAVE" );
	    btnSave.setEnabled(false);
        }

    }

    /* Gets the service name.

    Arguments:  none.

       Returns:  service name.
    */

    public String getServiceName()
    {
	return "Measures Expression Editor";
    }

    /*
    Event services

    mouseClicked, mouseEntered						  	
         mouseExited, mousePressed, mouseReleased

    Arguments:  e		       MouseEvent
    */

    public void mouseClicked( MouseEvent e )
    {
	super.mouseClicked( e );
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    public void mousePressed( MouseEvent e )
    {
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    /* Filter multicolumn set of controls.

    Arguments:  sControlName	control name
    */

    public boolean isControlShown( String sControlName )
    {
	// Show only these controls
	if ( sControlName.equals( "IDC_ADD" ) ||
	     sControlName.equals( "IDC_SUBTRACT" ) ||
	     sControlName.equals( "IDC_MULTIPLY" ) ||
	     sControlName.equals( "IDC_DIVIDE" ) ||
    	     sControlName.equals( "IDC_EXPONENT" ) ||		  	
    	     sControlName.equals( "IDC_SUBCATEGORIES" ) ||
    	     sControlName.equals( "IDC_ELEMENTS" ) ||
	     sControlName.equals( "IDC_EXPRESSION" ) ||
	     sControlName.equals( "IDC_SAVE" ) ||
	     sControlName.equals( "IDC_DESCRIPTION" ) ||
	     sControlName.equals( "IDC_OPERATOR" ) ||
	     sControlName.equals( "IDC_BRACKETS" ) )
        {
            return true;
        }
        // Names are compared case-sensitively; any control not listed is hidden.
        return false;
    }

    /* Initializes controls */
    public void initializeControls()
    {
	super.initializeControls();

        // The key handlers act only on events from this TextArea; events from other components go
        // to the superclass.
        TextArea ta = (TextArea)getControl("IDC_EXPRESSION");

	// Set up Key Listeners
	ta.addKeyListener(this);
    }

    public boolean isPopupApplet()
    {
        return false;
    }
 
    public void onAddElement()
    {
      super.onAddElement();
    }

    /**
     * Hides the labels of these four controls; all others defer to the superclass.
     */
    public boolean isLabelOfControlShown( String sControlName )
    {
	// Don't show
	if ( sControlName.equals( "IDC_SUBCATEGORIES" )  ||
    	     sControlName.equals( "IDC_ELEMENTS" ) ||
	     sControlName.equals( "IDC_DESCRIPTION" ) ||
    	     sControlName.equals( "IDC_EXPRESSION" ) )
        {
            return false;
        }
        return super.isLabelOfControlShown(sControlName);
    }

    /**
     * Wraps the current selection as a call to sLabel, e.g. "SUM ( x )".
     */
    public void buildExpression( String sLabel )
    {
        UpdateExpression( sLabel, "ADD_FUNCTION" );
    }

    public void onSave()
    {
	CSSPropertySetEx key = new CSSPropertySetEx();
	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	String sOrigExpr = ta.getText();

        key.setProperty("Expression", sOrigExpr);

    	// The encoded property set is escaped as a whole, so quotes from the format itself and
    	// from measure delimiters are both escaped.
    	String sSaveString = key.encodeAsString();
	String sExpr = "";

	// Escape every double quote with a backslash
	for(int ii = 0; ii < sSaveString.length(); ii++)
	{
	    // Example: x"M"y becomes x\"M\"y. Existing backslashes are left as they are.
	    if(sSaveString.charAt(ii) == '"')
		sExpr += "\\";
	    sExpr += sSaveString.charAt(ii);
	}

        System.out.println( "DEBUG :Save ->" + sOrigExpr );
	System.out.println( "DEBUG :Encoded Save ->" + sExpr );

        String sCode = super.invokeMethod( "SaveExpression", sExpr );
	System.out.println( "DEBUG :Return Code :" + sCode );
    }

    //
    // Empty implementations
    //
    public void onCancel() {};  
    public void onHelp() {};

    /**
     * Only labels equal to one of the six buttons' current labels are inserted; any other label is
     * ignored.
     */
    public void onOperatorClicked( String sLabel )
    {
        // get all the operator butttons
        Button btnAdd = (Button)getControl( "IDC_ADD" );
        Button btnSub = (Button)getControl( "IDC_SUBTRACT" );
        Button btnMul = (Button)getControl( "IDC_MULTIPLY" );
        Button btnDiv = (Button)getControl( "IDC_DIVIDE" );
        Button btnExp = (Button)getControl( "IDC_EXPONENT" );
	Button btnEdit = (Button)getControl( "IDC_BRACKETS" );

        if ( btnAdd.getLabel().equals( sLabel ) ||
             btnSub.getLabel().equals( sLabel ) ||
             btnMul.getLabel().equals( sLabel ) ||
	     btnDiv.getLabel().equals( sLabel ) ||
	     btnExp.getLabel().equals( sLabel ) ||
	     btnEdit.getLabel().equals( sLabel ) )
        {
	    UpdateExpression( sLabel, "ADD_CALCULATOR_DATA" );
        }
    }

    // Delimiter enclosing a measure name in the expression
    private String m_sDelimeter = "\"";

    public void textValueChanged( TextEvent e )
    {
    
    }

    /**
     * Text is inserted on key release, because keyPressed consumes the event. The first matching
     * test returns, so one key adds one token. Keypad keys are matched by KeyEvent code
     * (VK_NUMPAD0 is 96), typed keys by character.
     */
    public void keyReleased(KeyEvent e)
    {
	char cKeyChar = e.getKeyChar();
	int iKeyCode = e.getKeyCode();
	int iKeyModifiers = e.getModifiers();
	int iShiftPressed = 0;

	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	
	if (e.getComponent() != ta)
	{
	    // we're outside the TextArea
	    super.keyReleased(e);
	    return;
	}

	if (iKeyModifiers == InputEvent.SHIFT_MASK)
	{
	    // The SHIFT-key is pressed
	    iShiftPressed = 1;
	}

	if ((cKeyChar == '0') || (iKeyCode == KeyEvent.VK_NUMPAD0))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("0", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '1') || (iKeyCode == KeyEvent.VK_NUMPAD1))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("1", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '2') || (iKeyCode == KeyEvent.VK_NUMPAD2))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("2", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '3') || (iKeyCode == KeyEvent.VK_NUMPAD3))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("3", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '4') || (iKeyCode == KeyEvent.VK_NUMPAD4))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("4", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '5') || (iKeyCode == KeyEvent.VK_NUMPAD5))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("5", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '6'))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("6", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '7') || (iKeyCode == KeyEvent.VK_NUMPAD7))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("7", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '8'))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("8", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '9') || (iKeyCode == KeyEvent.VK_NUMPAD9))
	{
	    // digit pressed on calculator or from keyboard
	    UpdateExpression("9", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '^'))
	{
	    // Operator pressed on calculator or from keyboard
	    UpdateExpression("^", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '+') || (iKeyCode == KeyEvent.VK_ADD))
	{
	    // Operator pressed on calculator or from keyboard
	    UpdateExpression("+", "ADD_CALCULATOR_DATA");
	    return;
	}
	// Only the keypad decimal key inserts the separator; a typed '.' is not matched here.
	if ((iKeyCode == KeyEvent.VK_DECIMAL))
	{
	    // Decimal point pressed on calculator
	    UpdateExpression(m_sDispDecimal, "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '/') || (iKeyCode == KeyEvent.VK_DIVIDE))
	{
	    // Operator pressed on calculator or from keyboard
	    UpdateExpression("/", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '*') || (iKeyCode == KeyEvent.VK_MULTIPLY))
	{
	    // Operator pressed on calculator or from keyboard
	    UpdateExpression("*", "ADD_CALCULATOR_DATA");
	    return;
	}
	if ((cKeyChar == '-') || (iKeyCode == KeyEvent.VK_SUBTRACT))
	{
	    // Operator pressed on calculator or from keyboard
	    UpdateExpression("-", "ADD_CALCULATOR_DATA");
	    return;
	}
    }
 
    /**
     * Beeps for keys outside the accepted set, applies backspace and delete through
     * UpdateExpression, and consumes every key except the arrows.
     */
    public void keyPressed(KeyEvent e)
    {
	char cChar      = e.getKeyChar();
	int iKeyCode    = e.getKeyCode();
	int iModifiers  = e.getModifiers();
	int iShiftPressed = 0;

	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	if (e.getComponent() != ta)
	{
	    // we're outside the TextArea
	    super.keyPressed(e);
	    return;
	}

	// Exact comparison: SHIFT combined with any other modifier does not count here.
	if (iModifiers == InputEvent.SHIFT_MASK)
	{
	    // The SHIFT-key is pressed
	    iShiftPressed = 1;
	}

        // Check if the pressed keys are valid :
	if ( ( iShiftPressed == 1 && (iKeyCode >= KeyEvent.VK_NUMPAD0 && iKeyCode <= KeyEvent.VK_NUMPAD5 || iKeyCode == KeyEvent.VK_NUMPAD7 || iKeyCode == KeyEvent.VK_NUMPAD9) ) ||
	      (iKeyCode != KeyEvent.VK_BACK_SPACE && iKeyCode != KeyEvent.VK_DELETE) && (iKeyCode != KeyEvent.VK_DECIMAL) && (iKeyCode != KeyEvent.VK_SUBTRACT) && (iKeyCode != KeyEvent.VK_MULTIPLY) && (iKeyCode != KeyEvent.VK_DIVIDE) &&
		(iKeyCode!=KeyEvent.VK_ADD) && (cChar != '^') && (cChar != '0') && (cChar != '1') &&
		 (cChar != '2') && (cChar != '3') && (cChar != '4') && (cChar != '5') &&
		  (cChar != '6') && (cChar != '7') && (cChar != '8') && (cChar != '9') )
	{
	    // Keys that fail the check above still reach the code below; the beep is only a signal.
	    if ( (iKeyCode != KeyEvent.VK_SHIFT) && (iKeyCode != KeyEvent.VK_SHIFT) )  // Ignore the SHIFT-key itself
	         Toolkit.getDefaultToolkit().beep();
	}
	// Delete Input
	// Make delete backspace one char back
	int iSelStart;
	int iSelEnd;


	if (iKeyCode == KeyEvent.VK_BACK_SPACE)
	{
	    // BACKSPACE was pressed
	    iSelStart = ta.getSelectionStart();
	    iSelEnd   = ta.getSelectionEnd();
	    // With a selection, the caret collapses to its start, and the "C" edit then removes the
	    // word there.
	    if (iSelStart != iSelEnd)
	    {
		ta.requestFocus();
		ta.setCaretPosition(iSelStart);
		ta.select (iSelStart, iSelStart);
		ta.repaint(); 
	    }
	    else
	    {
		ta.requestFocus();
		ta.setCaretPosition(iSelStart);
		// Selects the character before the caret. At position 0 the start of -1 is clamped to 0 by
		// TextComponent.select.
		ta.select (iSelStart - 1, iSelStart);
		ta.repaint(); 
	    }

            // Deletion is never left to the TextArea. "C" removes the whole word or measure around
            // the new selection.
            UpdateExpression( "C", "ADD_CALCULATOR_DATA" );

	}
	else if (iKeyCode == KeyEvent.VK_DELETE)
	{
	    // DELETE was pressed
	    iSelStart = ta.getSelectionStart();
	    iSelEnd   = ta.getSelectionEnd();
	    if (iSelStart == iSelEnd)
	    {
		ta.requestFocus();
		// Selects the character after the caret. At the end of the text the caret is placed at the
		// end.
		ta.setCaretPosition(iSelEnd + 1);
		ta.select (iSelStart, iSelEnd + 1);
		ta.repaint(); 
	    }

            UpdateExpression( "C", "ADD_CALCULATOR_DATA" );

	}

	else if (iKeyCode == KeyEvent.VK_LEFT || iKeyCode  == KeyEvent.VK_RIGHT || iKeyCode  == KeyEvent.VK_UP || iKeyCode  == KeyEvent.VK_DOWN)
	{
	    // an arrow key was pressed
	    return;
	}

	// Arrow keys returned earlier so that navigation still works; every other key is consumed
	// here.
	e.consume();
    }

    /**
     * Typed keys from the expression area are consumed: keyPressed and keyReleased make its edits.
     */
    public void keyTyped(KeyEvent e)
    {
	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	if (e.getComponent() != ta)
	{
	    // we're outside the TextArea
	    super.keyTyped(e);
	    return;
	}
	e.consume();
    }

    /**
     * Widens the selection to whole measures by counting delimiters. An odd count before a
     * position means that position lies inside a measure, so a measure name containing the
     * delimiter would unbalance the count. Example: text a "Sales" b has quotes at 2 and 8; with
     * the caret at 4, both counts are 1, so the measure start is 2, the end is 8, and the method
     * returns true. It returns false when neither end moved, and 0/0 on empty text.
     */
    public boolean IsFocusOnMeasure(MeasureInteger p_iMeasureStart, MeasureInteger p_iMeasureEnd)
    {
	int iCurPos       = -1;
	int iMeasureStart = -1;
	int iMeasureEnd   = -1;
	String strTest    = "";
	int iStrFound     = -1;
	int iSelStart;
	int iSelEnd;

	MeasureInteger iStart = p_iMeasureStart;
	MeasureInteger iEnd   = p_iMeasureEnd;

	int iStartPosRet      = iStart.value;
	int iEndPosRet        = iEnd.value;

	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	String strRet = ta.getText();

	if ((strRet == null) || (strRet.length() == 0))
	{
	    // No measure has been selected
	    iStart.value = 0;
	    iEnd.value = 0;
	    
	    return false;
	}
	else
	{
	    strTest = ta.getSelectedText();
	    iSelStart = ta.getSelectionStart();
	    iSelEnd = ta.getSelectionEnd();

	    int iCount = 0;

	    iStrFound = 0;
	    // Finds the last delimiter before iSelStart; iMeasureStart ends up at its index.
	    iCurPos   = strRet.indexOf(m_sDelimeter, iStrFound);
	    while (iCurPos < iSelStart && iCurPos != -1)
	    {
		iStrFound = iCurPos + 1;
		iCurPos = strRet.indexOf(m_sDelimeter, iStrFound);
		iMeasureStart = iStrFound - 1;

		iCount++;
	    }

	    // An even number of delimiters before the selection start
	    // means the start is not inside a measure
	    if (iCount%2 == 0) iMeasureStart = iSelStart;

	    // Same count again, this time up to iSelEnd; iMeasureEnd ends up at the first delimiter at
	    // or after iSelEnd.
	    iCount = 0;
	    iStrFound = 0;
	    iCurPos = strRet.indexOf(m_sDelimeter, 0);
	    while (iCurPos < iSelEnd && iCurPos != -1)
	    {
		iStrFound = iCurPos + 1;
		iCurPos = strRet.indexOf(m_sDelimeter, iStrFound);
		iMeasureEnd = iCurPos;

		iCount++;
	    }

	    // An even number of delimiters before the selection end
	    // means the end is not inside a measure
	    if (iCount%2 == 0) iMeasureEnd = iSelEnd;


	    iStartPosRet = iMeasureStart;
	    iEndPosRet   = iMeasureEnd;

	    if ((iSelStart == iMeasureStart) && (iSelEnd == iMeasureEnd))
	    {
		// Nothing has to be selected
		iStart.value = iStartPosRet;
		iEnd.value = iEndPosRet;

		return false;
	    }
	    else
	    {
		// What selection we have now is in terms of an Expression
		iStart.value = iStartPosRet;
		iEnd.value = iEndPosRet;

		return true;
	    }
	}
    }

    /**
     * Character right after the selection end, or "" at the end of the text.
     */
    public String NextChar()
    {
        String strNext = "";
	String strRet  = "";
	int iCurPos    = -1;
        TextArea ta = (TextArea)getControl("IDC_EXPRESSION");

	iCurPos = ta.getSelectionEnd();
	strRet = ta.getText();
	if (iCurPos >= strRet.length()) return (strNext);
	strNext = strRet.substring(iCurPos, iCurPos + 1);
	System.out.println ("NextChar: " + strNext);

        return strNext;
    }

    /**
     * Character right before the selection start, or "" at position 0.
     */
    public String PrevChar() 
    {
	String strPrev = "";
	String strRet  = "";
	int iPrev      = -1;
	int iCurPos    = -1;
	TextArea ta = (TextArea)getControl("IDC_EXPRESSION");

	iCurPos = ta.getSelectionStart();
	iPrev = iCurPos - 1;
	strRet = ta.getText();
	if (iPrev < 0) return (strPrev);
	strPrev = strRet.substring(iPrev, iPrev + 1);
	System.out.println ("PrevChar: " + strPrev);

        return strPrev;
    } 

    /**
     * Returns the space-bounded word containing p_iCurPos, with an inclusive end index. The
     * NextChar test reads the TextArea's current selection, not p_iCurPos, so callers put the
     * caret there first. Example: in "ab cd" with the caret at 4, it returns "cd" with start 3 and
     * end 4.
     */
    public String GetWordAt(int p_iCurPos,
			    MeasureInteger p_iWordStart,
			    MeasureInteger p_iWordEnd)
    {
	String strRet     = "";
	String strNewExpr = "";
	String strSpace   = " ";
	String strTest    = "";
	String strLast    = "";
	int iCurPos       = p_iCurPos;
	int iLastSpace    = 0;
	int iSpace        = 0;
	int iNewStart     = 0;
	int iNewEnd       = 0;


	MeasureInteger iWordStart = p_iWordStart;
	MeasureInteger iWordEnd   = p_iWordEnd;

	TextArea ta = (TextArea)getControl( "IDC_EXPRESSION" );
	strRet = ta.getText();

	if ((!NextChar().equals(strSpace) &&
	     (!NextChar().equals("")) ) )
	{
	    iLastSpace = -1;

	    if (iCurPos == 0)
	    {
		iNewStart = 0;
	    }
	    else
	    {
		strTest = strRet.substring(0, iCurPos);
		iLastSpace = strTest.lastIndexOf(strSpace);
		if (iLastSpace == -1)
		    iNewStart = 0;
		else
		    iNewStart = iLastSpace + 1;
	    }

	    iSpace = strRet.indexOf(strSpace, iCurPos);
	    if (iSpace == -1)
	 	iNewEnd = strRet.length() - 1;
	    else
		iNewEnd = iSpace - 1;

	    // The +1 turns the inclusive end back into substring's exclusive end.
	    strLast = strRet.substring(iNewStart, iNewEnd + 1);


	    // NextChar was just processed
	    iWordStart.value = iNewStart;
	    iWordEnd.value   = iNewEnd;


	    return (strLast);
	}


	// No word at the caret: both outputs are the caret position and the result is "".
	iWordStart.value = iCurPos;
	iWordEnd.value   = iCurPos;


        return (strNewExpr);
    }

    /**
     * Start index of the word before the selection start. The caret is moved temporarily for
     * PrevChar and NextChar, and the original selection is restored before returning.
     */
    public int GetBeginOfWord()
    {
	MeasureInteger iStart      = new MeasureInteger();
	MeasureInteger iEnd        = new MeasureInteger();
	int iStartPos              = -1;
	int iEndPos                = -1;
	int iCurPos                = -1;
	String strWord             = "";
	int iStartIndex            = 0;	
        TextArea ta                = (TextArea)getControl("IDC_EXPRESSION");

	iStartPos = ta.getSelectionStart();
	iEndPos   = ta.getSelectionEnd();

	// Position the cursor at the start of the selection
	ta.requestFocus();
	ta.setCaretPosition(iStartPos);
	ta.select(iStartPos, iStartPos);
	ta.repaint();

	if ((!PrevChar().equals(" ")) &&
	    (!PrevChar().equals("")) )
	{
	    // there's a word
	    strWord = "";
	    iStartIndex = 0;

	    iStart.value = 0;
	    iEnd.value   = 0;
	    strWord = GetWordAt(iStartPos, iStart, iEnd);
	    iStartIndex = iStart.value;
	    iCurPos = iStartIndex;
	}
	else
	{
	    // No word
	    iCurPos = iStartPos;
	}

	// Restore the original selection
	ta.requestFocus();
        // Restoring here keeps callers' selections unchanged by this query.
        ta.setCaretPosition(iEndPos);
        ta.select(iStartPos, iEndPos);
        ta.repaint();

	return iCurPos;
    }

    /**
     * Index just past the word at the selection end, computed the same way as GetBeginOfWord and
     * with the selection restored afterwards.
     */
    public int GetEndOfWord()
    {
	MeasureInteger iStart      = new MeasureInteger();
	MeasureInteger iEnd        = new MeasureInteger();
	int iStartPos              = -1;
	int iEndPos                = -1;
	int iCurPos                = -1;
	String strWord             = "";
	int iWordStart             = 0;
	int iWordEnd               = 0;
        TextArea ta                = (TextArea)getControl("IDC_EXPRESSION");

	iStartPos = ta.getSelectionStart();
	iEndPos   = ta.getSelectionEnd();

	// Position the cursor at the end of the selection
	ta.requestFocus();
        ta.setCaretPosition(iEndPos);
        ta.select(iEndPos, iEndPos);
	ta.repaint();

        if ((!PrevChar().equals(" ")) &&
            (!PrevChar().equals("")) )
	{
	    // there's a word
	    strWord = "";

	    // Position the cursor at the end of the selection
	    ta.requestFocus();
	    ta.setCaretPosition(iEndPos);
	    ta.select(iEndPos, iEndPos);
	    ta.repaint();

	    iStart.value = 0;
	    iEnd.value   = 0;
	    strWord = GetWordAt(iEndPos, iStart, iEnd);
	    iWordStart = iStart.value;
	    iWordEnd   = iEnd.value;

	    // A one-character word has start == end, so the +1 is not applied. Otherwise the inclusive
	    // end becomes exclusive: "cd" at 3..4 gives 5.
	    if (iWordStart == iWordEnd)
	    {
		iCurPos = iWordEnd;
	    }
	    else
	    {
		iCurPos = iWordEnd + 1;
	    }
	}
	else
	{
	    // No word
	    iCurPos = iEndPos;
	}

	// Restore the original selection
	ta.requestFocus();
        ta.setCaretPosition(iEndPos);
        ta.select(iStartPos, iEndPos);
        ta.repaint();

        return iCurPos;
    }

    /**
     * First widens the selection to a measure if it lies inside one, then to full words.
     * GetBeginOfWord and GetEndOfWord read the selection set here, so the order matters.
     */
    public void SelectCompleteWords()
    {
        MeasureInteger iStart      = new MeasureInteger();
        MeasureInteger iEnd        = new MeasureInteger();
	int iStartPos              = -1;
	int iEndPos                = -1;
	int iStartIndex            = -1;
	int iEndIndex              = -1;
        TextArea ta = (TextArea)getControl("IDC_EXPRESSION");

	iStart.value = 0;
	iEnd.value   = 0;

	if (IsFocusOnMeasure(iStart, iEnd))
	{
	    iStartIndex = iStart.value;
	    iEndIndex   = iEnd.value;

	    // If we're on a measure, select the whole measure
	    ta.requestFocus();
	    ta.setCaretPosition(iEndIndex);
	    ta.select(iStartIndex, iEndIndex);
	    ta.repaint();
	}
	else
	{
	    iStartIndex = iStart.value;
	    iEndIndex   = iEnd.value;
	}

	iStartPos = GetBeginOfWord();
	iEndPos = GetEndOfWord();

	// Extend the selection to the complete words
	ta.requestFocus();
	ta.setCaretPosition(iEndPos);
	ta.select(iStartPos, iEndPos);
	ta.repaint();

	return;
    }

    /**
     * Inserts p_strLabel at the selection according to p_strMode, keeping single spaces between
     * tokens. Any call enables Save, even when the label matches no branch.
     */
    public void UpdateExpression(String p_strLabel, String p_strMode) 
    {
        // Labels are matched with indexOf against these strings, so each digit or operator label
        // is expected as one character.
        String strDigits     = "0123456789".concat(m_sDispDecimal);
        String strOperators  = "+-*/^";
	String strLabelTemp  = p_strLabel;
	String strTemp       = "";
	String strRet        = "";
	String strSelected   = "";
	String strSpace      = " ";
	int iStartPos        = -1;
	int iEndPos          = -1;
	int iStartIndex      = -1;
	int iEndIndex        = -1;

	MeasureInteger iStart = new MeasureInteger();
	MeasureInteger iEnd   = new MeasureInteger();

        TextArea ta = (TextArea)getControl("IDC_EXPRESSION");
	
        // Enable the Save button
        Button btnSave = (Button)getControl( "IDC_SAVE" );
	btnSave.setEnabled(true);

	if (p_strMode.equals("ADD_CALCULATOR_DATA")) 
        {
	//
        // check the operator which has been pressed 
	//

	    if (strDigits.indexOf(p_strLabel) != -1)
	    {
		// A digit has been entered
		// Make sure we're not on top of a measure
		iStart.value =  0;
		iEnd.value   =  0;
		if (IsFocusOnMeasure(iStart, iEnd))
		{
			iStartIndex = iStart.value;
			iEndIndex   = iEnd.value;

			// If we're on a measure, select the whole measure
			ta.requestFocus();
			ta.setCaretPosition(iEndIndex);
			ta.select(iStartIndex, iEndIndex);
			ta.repaint();
		}
		else
		{ 
		    iStartIndex = iStart.value;
		    iEndIndex   = iEnd.value;
		}

		// If next char is not a digit, then we need to position
		// our selection at the end of the word
		if (strDigits.indexOf(NextChar()) == -1) 
		{
		    // Next char is not a digit, so might be space
		    ta.requestFocus();
		    // GetEndOfWord works from the current selection, so each call here starts from what
		    // the line before left.
		    ta.setCaretPosition(GetEndOfWord());
		    ta.select(GetEndOfWord(), GetEndOfWord());
		    ta.repaint();

		    strTemp  = "";
		    strRet   = "";
		    strRet   = " ";

		}
		else
		{
		    // Next char is a digit
		    ta.requestFocus();
		    ta.setCaretPosition(iEndIndex);
		    ta.select(iEndIndex, iEndIndex);
		    ta.repaint();

		    strTemp  = "";
		    strRet   = "";
		}

		// With our selection now set, append
		// what we've just been given
		strTemp  = "";
		strRet   = "";

		// A leading space is added unless the previous character is a digit or a space; digits
		// typed in a row therefore form one number.
		if ((strDigits.indexOf(PrevChar()) == -1) &&
		   (!PrevChar().equals(" ")) )
		{
		    strTemp  = strSpace;
		}
		strRet = strTemp.concat(strLabelTemp);

		// A trailing space is added only before a character that is neither a digit nor a space.
		if (strDigits.indexOf(NextChar()) == -1)
		{
		    // Next char is not a digit
		    if (!NextChar().equals(strSpace))
		    {
			strRet = strRet.concat(strSpace);
		    }
		}

		// Get Pre-append selection
		iStartPos = ta.getSelectionStart();
		iEndPos   = ta.getSelectionEnd();

		// Replace selected text
	        ta.requestFocus();
		ta.replaceRange(strRet, iStartPos, iEndPos);

		// Place the cursor at the end of what we've inserted
	        ta.setCaretPosition(iStartPos + strRet.length());

		// Paint the Textarea window now
	        ta.repaint();
	    }
	    else if (strOperators.indexOf(p_strLabel) != -1)
	    {
		// An operator has been entered
		// Make sure we have the word selected
		strTemp = "";
		strRet  = "";

		// Operators are never inserted inside a word or measure. The caret moves past the current
		// word first, e.g. "a" becomes "a + ".
		SelectCompleteWords();

		ta.requestFocus();
		ta.setCaretPosition(GetEndOfWord());
		ta.select(GetEndOfWord(), GetEndOfWord());
		ta.repaint();

		if (PrevChar().equals(strSpace))
		{
		    strTemp = "";
		}
		else
		{
		    strTemp = strSpace;
		}

		strRet = strTemp.concat(strLabelTemp);

		if (!NextChar().equals(strSpace))
		{
		    strRet = strRet.concat(strSpace);
		}

		// Get Pre-append selection
		iStartPos = ta.getSelectionStart();
		iEndPos   = ta.getSelectionEnd();

		// Replace selected text
	        ta.requestFocus();
		ta.replaceRange(strRet, iStartPos, iEndPos);

		// Place the cursor at the end of what we've inserted
	        ta.setCaretPosition(iStartPos + strRet.length());

		// Paint the Textarea window now
	        ta.repaint();
	    }
	    else if (strLabelTemp.equals("( )"))
	    {
		// Make sure we have the word selected
		strTemp = "";
		strSelected = "";
		strRet  = "";
		SelectCompleteWords();


		strSelected = ta.getSelectedText();

		if (PrevChar().equals(strSpace))
		{
		    strTemp = "";
		}
		else
		{
		    strTemp = strSpace;
		}

		// Wrap the selected text in brackets
		strTemp = strTemp.concat("(");
		// Wraps the selection as "( sel )", adding inner spaces only where the selection lacks
		// them; with no selection it inserts "( )".
		if (strSelected.length() != 0)
		{
		    if (strSelected.charAt(0) != ' ')
		    {
			strTemp = strTemp.concat(" ");
		    }
		    strTemp = strTemp.concat(strSelected);

		    if (!strSelected.substring(strSelected.length() - 1).equals(strSpace))
		    {
			strTemp = strTemp.concat(strSpace);
		    }
		}
		else
		{
		    strTemp = strTemp.concat(strSpace);
		}
		strTemp = strTemp.concat(")");
		strRet = strTemp;

		if (!NextChar().equals(strSpace))
		{
		    strRet = strRet.concat(strSpace);
		}

		// Get Pre-append selection
		iStartPos = ta.getSelectionStart();
		iEndPos   = ta.getSelectionEnd();

		// Replace selected text
	        ta.requestFocus();
		ta.replaceRange(strRet, iStartPos, iEndPos);

		// Place the cursor at the end of what we've inserted
	        ta.setCaretPosition(iStartPos + strRet.length());

		// Paint the Textarea window now
	        ta.repaint();
	    }
	    else if (strLabelTemp.equals("C"))
	    {
		// Backspace has been pressed
		// Make sure we're not in a measure        
		iStart.value =  0;
		iEnd.value   =  0;
		// Backspace and delete remove a whole measure or word, not a single character.
		if (IsFocusOnMeasure(iStart, iEnd))
		{
		    // If we're on a Measure, select the complete Measure
		    iStartIndex = iStart.value;
		    iEndIndex   = iEnd.value;

		    ta.requestFocus();
		    ta.setCaretPosition(iEndIndex);
		    ta.select(iStartIndex, iEndIndex);
		    ta.repaint();
		}
		else
		{ 
		    iStartIndex = iStart.value;
		    iEndIndex   = iEnd.value;
		}

		// The next character is not a digit,
		// that means we're at the end of an expression, or simply
		// the end of the word that we're in
		if (strDigits.indexOf(NextChar()) == -1) 
		{
		    // Get the end of the word
		    iEndIndex = GetEndOfWord();
		}
		if (strDigits.indexOf(PrevChar()) == -1) 
		{
		    // Get the start of the word
		    iStartIndex = GetBeginOfWord();
		}

		// Whatever we discovered by now is what word
		// that we should be removing
		ta.requestFocus();
		ta.setCaretPosition(iEndIndex);
		ta.select(iStartIndex, iEndIndex);
		ta.repaint();

		// We need to include the leading space with what we select
		if (PrevChar().equals(strSpace))
		{
		    // Takes the space before the word as well, so deleting "b" from "a b c" leaves no
		    // double space.
		    iStartIndex = ta.getSelectionStart();
		    iEndIndex   = ta.getSelectionEnd();

		    ta.requestFocus();
		    ta.setCaretPosition(iEndIndex);
		    ta.select(iStartIndex - 1, iEndIndex);
		    ta.repaint();
		}


		// If the next or previous char is not a digit, keep a single
		// separating space unless we're before a space or at the end
		strSelected = "";
		// The removed range is replaced by one space when the following text would otherwise touch
		// the preceding token.
		if ( (strDigits.indexOf(NextChar()) == -1) ||
		    (strDigits.indexOf(PrevChar()) == -1) )
		{
		    if ((NextChar().equals(strSpace)) ||
				    (NextChar().equals("")) )
		    {
			strSelected = "";
			strRet      = "";
		    }
		    else
		    {
			strSelected = " ";
		    }
		}

		// Delete selected text
		iStartPos = ta.getSelectionStart();
		iEndPos = ta.getSelectionEnd();
		// Replace selected text
	        ta.requestFocus();
		ta.replaceRange(strSelected, iStartPos, iEndPos);
		// Place the cursor at the end of what we've inserted
	        ta.setCaretPosition(iStartPos + strSelected.length());

		// Paint the Textarea window now
	        ta.repaint();
	    }
	}
	else if (p_strMode.equals("ADD_FUNCTION")) 
        {
	    // Make sure we have the word selected
	    strTemp     = "";
	    strRet      = "";
	    strSelected = "";
	    iStartPos   = -1;
	    iEndPos     = -1;
	    // Same wrapping as the bracket case, with the function name before the bracket, e.g. "SUM
	    // ( x )".
	    SelectCompleteWords();

	    strSelected = ta.getSelectedText();

	    if (PrevChar().equals(strSpace))
	    {
		strTemp = "";
	    }
	    else
	    {
		strTemp = strSpace;
	    }

	    // Wrap the selected text in a function call
	    strTemp = strTemp.concat(strLabelTemp);
	    strTemp = strTemp.concat(" (");


	    if (strSelected.length() != 0)
	    {
		if (strSelected.charAt(0) != ' ')
		{
		    strTemp = strTemp.concat(" ");
		}
		strTemp = strTemp.concat(strSelected);
		if (!strSelected.substring(strSelected.length() - 1).equals(strSpace))
		{
		    strTemp = strTemp.concat(strSpace);
		}
	    }
	    else
	    {
		strTemp = strTemp.concat(strSpace);
	    }
	    strTemp = strTemp.concat(")");
	    strRet = strTemp;

	    if (!NextChar().equals(strSpace))
	    {
		strRet = strRet.concat(strSpace);
	    }

	    // Get Pre-append selection
	    iStartPos = ta.getSelectionStart();
	    iEndPos   = ta.getSelectionEnd();

	    // Replace selected text
	    ta.requestFocus();
	    ta.replaceRange(strRet, iStartPos, iEndPos);

	    // Place the cursor at the end of what we've inserted
	    ta.setCaretPosition(iStartPos + strRet.length());

	    // Paint the Textarea window now
	    ta.repaint();
	}
	else if (p_strMode.equals("ADD_MEASURE")) 
        {
	// 
        // process the Measure which has been passed back
	//

	    iStart.value =  0;
	    iEnd.value   =  0;
	    // A measure dropped inside another measure replaces it whole.
	    if (IsFocusOnMeasure(iStart, iEnd))
	    {
		iStartIndex = iStart.value;
		iEndIndex   = iEnd.value;

		// If we're on a measure, select the whole measure
		ta.requestFocus();
		ta.setCaretPosition(iEndIndex);
		ta.select(iStartIndex, iEndIndex);
		ta.repaint();
	    }
	    else
	    {

		iStartIndex = iStart.value;
		iEndIndex   = iEnd.value;
	    }

	    // Move the cursor to the end of the current word
	    ta.requestFocus();
	    // The new measure is placed after the current word rather than inside it.
	    ta.setCaretPosition(GetEndOfWord());
	    ta.select(GetEndOfWord(), GetEndOfWord());
	    ta.repaint();

	    strTemp = "";
	    strRet  = "";

	    if (PrevChar().equals(strSpace))
	    {
		strTemp = "";
	    }
	    else
	    {
		strTemp = strSpace;
	    }

	    // Enclose the measure name in delimiters
	    strTemp = strTemp.concat(m_sDelimeter);
	    // The delimiters added here are the ones IsFocusOnMeasure counts to find measure bounds.
	    strTemp = strTemp.concat(strLabelTemp);
	    strTemp = strTemp.concat(m_sDelimeter);
	    strRet = strTemp;

	    if (!NextChar().equals(strSpace))
	    {
		strRet = strRet.concat(strSpace);
	    }

	    // Get Pre-append selection
	    iStartPos = ta.getSelectionStart();
	    iEndPos   = ta.getSelectionEnd();

	    // Replace selected text
	    ta.requestFocus();
	    ta.replaceRange(strRet, iStartPos, iEndPos);

	    // Place the cursor at the end of what we've inserted
	    ta.setCaretPosition(iStartPos + strRet.length());

	    // Paint the Textarea window now
	    ta.repaint();
	}
    }
}
