/*
 * Holds one condition of a segment expression and renders it as text or as a property set. The
 * property-set constructor reads back the fields that getAsPropertySet writes, except isLogical
 * and isValid, which the private constructor fixes at false and true. The value of expressionType
 * then picks one of four builders to format the display string, and each builder ends that string
 * with a newline.
 */
package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSPropertySetEx;

public class CSSExpressionNode extends CSSGenericNode {
	public CSSExpressionNode(CSSPropertySetEx pSet){
		 // Runs the private constructor first, so a reloaded node always starts valid and
		 // non-logical.
		 this();
		// Reads back what getAsPropertySet writes.
		rowSpan          = Integer.parseInt(pSet.getProperty("rowSpan"));
		expressionType   = Integer.parseInt(pSet.getProperty("expressionType"));
		strRowId         = pSet.getProperty("strRowId");
		strObjectName    = pSet.getProperty("strObjectName");
		// Boolean.valueOf gives true only for "true" in any case, so any other text loads as not
		// negated.
		isNegated        = Boolean.valueOf(pSet.getProperty("isNegated")).booleanValue();
		strOperator      = pSet.getProperty("strOperator");
		strValue1        = pSet.getProperty("strValue1");
		strValue2        = pSet.getProperty("strValue2");
		strSelection     = pSet.getProperty("strSelection");
		strSelectionPath = pSet.getProperty("strSelectionPath");
		strLevelName     = pSet.getProperty("strLevelName");
		nGroupNumber     = Integer.parseInt(pSet.getProperty("nGroupNumber"));
		nClauseNumber    = Integer.parseInt(pSet.getProperty("nClauseNumber"));
	}

	private CSSExpressionNode() {
		isLogical = false;
		isValid 	= 		true;
	}

	/**
	 * Each expression node counts as a single row, whatever object is passed.
	 */
	protected int getRowSpan(String primObject){
		return 1;
	}

	public int getExpressionType(){
		return expressionType;
	}
	public String getDisplayExpression(){
		// A type outside the four constants, including ERROR_EXPRESSION, falls through to the
		// error text.
		switch(expressionType){
			case DB_EXPRESSION:
				return getDBFExpression();
			case HA_EXPRESSION:
				return getHeirarchyExpression();
			case MA_EXPRESSION:
				return getMBAExpression();
			case MS_EXPRESSION:
				return getMeasureExpression();
		}//end switch
		return "ERROR: Type of expression unknown!";
	}

	protected String getHeirarchyExpression(){
		StringBuffer  node = new StringBuffer(512);

		String IN = " IN ";
		String IS = " IS ";
		// With object "Geo", path "World/" and level "City", the prefix is "Geo::World/City".
		String expressionString = strObjectName + "::" + strSelectionPath + strLevelName;
		// A semicolon in strValue1 marks a value list: "A;B" gives "... IN [A;B]", while "A" gives
		// "... IS A".
		if (strValue1.indexOf(";") != -1) {
			// IN operator was used
			node.append(expressionString + IN + "[");
			node.append(strValue1 + "]");
		}
		else {
			// IS operator was used
			node.append(expressionString + IS + strValue1);
		}
		node.append("\n");
		return node.toString();
	}

	protected String getMBAExpression(){

		StringBuffer  node = new StringBuffer(512);

		String IN = " IN ";
		String IS = " IS ";
		// Uses the object name alone, without path or level, in front of IN or IS.
		if (strValue1.indexOf(";") != -1) {
			// IN operator was used
			node.append(strObjectName + IN + "[");
			node.append(strValue1 + "]");
		}
		else {
			// IS operator was used
			node.append(strObjectName + IS + strValue1);
		}
		node.append("\n");
		return node.toString();
	}
	protected String getDBFExpression(){
		StringBuffer  node = new StringBuffer(512);

		String IN = " IN ";
		String IS = " IS ";

		// Uses a single colon: object "Region" and level "City" with value "X;Y" give "Region:City
		// IN [X;Y]" and a newline.
		String expressionString = strObjectName + ":" + strLevelName;
		if (strValue1.indexOf(";") != -1) {
			// IN operator was used
			node.append(expressionString + IN + "[");
			node.append(strValue1 + "]");
		}
		else {
			// IS operator was used
			node.append(expressionString + IS + strValue1);
		}
		node.append("\n");
		return node.toString();
	}

	protected String getMeasureExpression(){

		StringBuffer  node = new StringBuffer(512);
		String BETWEEN = "BETWEEN";

		// Without a second value the stored operator is used, as in "Sales > 100"; with one it
		// becomes a range, as in "Sales BETWEEN [1 , 5] ".
		if (strValue2 == null) {
			node.append(strObjectName + " " + strOperator + " " + strValue1);
		}
		else {
			node.append(strObjectName + " " + BETWEEN + " [" + strValue1);
			node.append(" , " + strValue2 + "] ");
		}
		node.append("\n");
		return node.toString();
	}

	/**
	 * The business-component text is the same as the display text.
	 */
	public String getBCExpression(){
		return getDisplayExpression() ;
	}

	public boolean isLogicalNode(){
		return false;
	}

	public void invalidate(){
		isValid = false;
	}

	public boolean isValid(){
		return isValid;
	}

	public void negate(){
		isNegated = true;
	}

	/**
	 * Writes every field as a string under its own name; CSSExpressionImpl reads isLogical back to
	 * decide which node class to rebuild.
	 */
	public CSSPropertySetEx getAsPropertySet(){
		CSSPropertySetEx pSet = new CSSPropertySetEx();
		pSet.setProperty("rowSpan",				      new Integer(rowSpan).toString());
		pSet.setProperty("expressionType",				new Integer(expressionType).toString());
		pSet.setProperty("strRowId",				      strRowId);
		pSet.setProperty("strObjectName",				  strObjectName);
		pSet.setProperty("isNegated",				      new Boolean(isNegated).toString());
		pSet.setProperty("strOperator",				    strOperator);
		pSet.setProperty("strValue1",				      strValue1);
		pSet.setProperty("strValue2",				      strValue2);
		pSet.setProperty("strSelection",				  strSelection);
		pSet.setProperty("strSelectionPath",				strSelectionPath);
		pSet.setProperty("strLevelName",				    strLevelName);
		pSet.setProperty("nGroupNumber",				  new Integer(nGroupNumber).toString());
		pSet.setProperty("nClauseNumber",				  new Integer(nClauseNumber).toString());
		// Always written as false for this class, so a reload recreates a CSSExpressionNode.
		pSet.setProperty("isLogical",				      new Boolean(isLogical).toString());
		pSet.setProperty("isValid",				        new Boolean(isValid).toString());
		return pSet;
	}


	protected int rowSpan;
	protected int expressionType;
	protected String strRowId;
	protected String strObjectName;
	protected boolean isNegated;
	protected String strOperator;
	protected String strValue1;
	protected String strValue2;
	protected String strSelection;
	protected String strSelectionPath;
	protected String strLevelName;
	protected int nGroupNumber;
	protected int nClauseNumber;

	// Expression types
	public static final int DB_EXPRESSION = 0;
	public static final int HA_EXPRESSION = 1;
	public static final int MA_EXPRESSION = 2;
	public static final int MS_EXPRESSION = 3;
	/**
	 * Not handled by getDisplayExpression, so a node of this type shows the unknown-type error
	 * text.
	 */
	public static final int ERROR_EXPRESSION = 100;

	}
