/*
 * Holds a segment expression as an ordered Vector of nodes and turns it into display text or an
 * encoded property set. Nodes come from a stored property set, from addNode, or from the add
 * methods for logical operators. The display text is each node's display string joined in order.
 * Caret positions in that text are mapped back to node indexes for inserting and deleting, and
 * b_started decides whether that mapping applies.
 */
package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSPropertySetEx;

import java.util.Enumeration;
import java.util.Vector;

/* Class CSSExpressionImpl
 *  Provides display and Bus Comp representation for segment expression
 */
public class CSSExpressionImpl extends CSSGenericExpression {

	public CSSExpressionImpl() {
		expression = new Vector();
		b_started = false;
	}

	public CSSExpressionImpl(CSSPropertySetEx pset) {
		expression = new Vector();
		// Each child property set becomes one node, kept in the same order as the children.
		Enumeration E 									= pset.enumChildren();
		CSSGenericNode node 						= null;
		while (E.hasMoreElements()) {
			CSSPropertySetEx pSetNode = (CSSPropertySetEx) (E.nextElement());
			// The isLogical property that getAsPropertySet writes chooses the node class here.
			if (pSetNode.getProperty("isLogical").equalsIgnoreCase("true"))
				node = new CSSLogicalNode(pSetNode);
			else
				node = new CSSExpressionNode(pSetNode);
			expression.addElement(node);
		}
		// Loaded nodes are placed, so positions count from them.
		b_started = expression.size() > 0;
	}

	public void addNode(CSSPropertySetEx pset) {
		CSSExpressionNode node = new CSSExpressionNode(pset);
		expression.addElement(node);
		b_started = true;
	}

	public String getDisplayExpression() {
		StringBuffer strExpr = new StringBuffer(1024);
		for (int i=0;i<expression.size();i++) {
			CSSGenericNode node = (CSSGenericNode) (expression.elementAt(i));
			strExpr.append(node.getDisplayExpression());
		}
		return strExpr.toString();
	}

	/**
	 * Appends an operator at the end, or negates the last node, and returns the new display text.
	 */
	public String add(int opType) {
		String addString;
		switch(opType){
			case CSSLogicalNode.AND:
			case CSSLogicalNode.OR:
			case CSSLogicalNode.OPEN_BRACE:
			case CSSLogicalNode.CLOSE_BRACE:
				expression.addElement(new CSSLogicalNode(opType));
				addString = getDisplayExpression();
				break;
			case CSSLogicalNode.NOT://Negate
				int size = expression.size();
				// NOT adds no node; it marks the last node as negated.
				CSSExpressionNode node = (CSSExpressionNode) expression.elementAt(size-1);
				node.negate();
				addString = getDisplayExpression();
				break;
			default:
				addString = "WHAT WENT WRONG? CHECK CODE...";
		}//end switch

		return addString;
	}

	/**
	 * Before anything is started, the operator is appended and the position is ignored; afterwards
	 * it is inserted at the node index the position maps to.
	 */
	public String add(int opType,int pos) {
		if(!b_started) {
			b_started = true;
			expression.addElement(new CSSLogicalNode(opType));
			return getDisplayExpression();
		}
		int index = getNodeIndex(pos);
		expression.insertElementAt(new CSSLogicalNode(opType),index);
		return getDisplayExpression();
	}

	public boolean delete() {
		if(expression.size() == 0)
			return false;

		expression.removeElementAt(expression.size()-1);
		return true;
	}

	/**
	 * Removes the node at the caret; returns false only when there is nothing to remove.
	 */
	public boolean delete(int pos) {
		if(expression.size() == 0)
			return false;
		int index = getNodeIndex(pos);
		// At or past the end of the text the caret is on the last node.
		expression.removeElementAt(Math.min(index, expression.size() - 1));
		return true;

	}

	/**
	 * An empty expression still encodes a property set carrying SOURCE, just with no children.
	 */
	public String getBCExpression() {
		CSSPropertySetEx pSetExpression = new CSSPropertySetEx();
		CSSPropertySetEx pSetNode				= new CSSPropertySetEx();
		pSetExpression.setProperty("SOURCE","SegmentApplet");
		CSSGenericNode node = null;
		if (expression.size() == 0) {
			return pSetExpression.encodeAsString();
		}
		for(int i = 0; i < expression.size(); i++) {
			node = (CSSGenericNode) expression.elementAt(i);
			pSetExpression.addChild(node.getAsPropertySet());
		}
		return pSetExpression.encodeAsString();
	}

	// Maps a character position in the display expression to a node index
	public int getNodeIndex(int pos) {
		int i = 0;
		int currPos = 0;
		if(!b_started)
			return 0;

		// Counts whole nodes until their summed text length reaches pos; with nodes of lengths 7
		// and 9, pos 7 gives 1 and pos 8 gives 2, so a caret inside a node counts as after it.
		while ((i < expression.size()) && (currPos < pos)) {
			CSSGenericNode node = (CSSGenericNode)(expression.elementAt(i));
			currPos += node.getDisplayExpression().length();
			i++;
		}
		return i;
	}

	Vector expression;
	/**
	 * Set once any node is placed; it stays true after deletions.
	 */
	boolean b_started;
}
