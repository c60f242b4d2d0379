/*
 * Holds one logical operator or brace as an int code, built either from a code or from a property
 * set. It renders the code as display text, returns that same text for getBCExpression, and writes
 * a property set that the property-set constructor can read back. Both public constructors run the
 * private one first, so every node starts logical and valid; only invalidate clears validity.
 */
package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSPropertySetEx;

public class CSSLogicalNode
       extends CSSGenericNode
{
  public static final int AND = 0;
  public static final int OR = 1;
  public static final int OPEN_BRACE = 2; 
  public static final int CLOSE_BRACE = 3;
  public static final int NOT = 4; 
  public static final int ERROR = -1; 

  /**
   * One of AND to NOT, or ERROR; within this class, only the constructors set it.
   */
  protected int operatorType ;

  /**
   * Reads the strOperator that getAsPropertySet writes: AND, OR, "(", ")" and NOT. Any other
   * value becomes ERROR.
   */
  public CSSLogicalNode ( CSSPropertySetEx propSet )
  {
    this () ;

    String value = propSet.getProperty ("strOperator");
    
    // The comparisons are case-sensitive, so "and" becomes ERROR.
    if ( value.equals( "AND" )) { this.operatorType = AND ; }
    else if ( value.equals( "OR" )) { this.operatorType = OR ; }
    else if ( value.equals( "(" )) { this.operatorType = OPEN_BRACE ; }
    else if ( value.equals( ")" )) { this.operatorType = CLOSE_BRACE ; }
    else if ( value.equals( "NOT" )) { this.operatorType = NOT ; }
    else this.operatorType = ERROR ;
  }
  
  private CSSLogicalNode () 
  {
    this.isLogical = true ;
    this.isValid = true ;
  }

  public CSSLogicalNode ( int aOpertorType )
  {
    
    this () ;

    // Codes 0 through 4, AND to NOT, are kept; 7 or -2 becomes ERROR.
    if ( aOpertorType > -1 && aOpertorType < 5 ) {
      this.operatorType = aOpertorType ;
    } else {
      this.operatorType = ERROR ;
    }     
  }

  /**
   * Always one row, whatever the display text; aDisplay is not read.
   */
  protected int getRowSpan ( String aDisplay ) 
  {
    return 1 ;
  }

  public int getExpressionType () { return this.operatorType; }
  
  public String getDisplayExpression () 
  {
    String aToDisplay ;
    // Each operator's text ends in a newline and the braces are padded with spaces, while the
    // ERROR text has no newline.
    switch ( this.operatorType ) {
      case AND :
        aToDisplay = "AND \n"; 
        break ;
      case OR :
        aToDisplay = "OR \n"; 
        break ;
      case OPEN_BRACE :
        aToDisplay = " ( \n"; 
        break ;
      case CLOSE_BRACE : 
        aToDisplay =  " ) \n"; 
        break ;
      case NOT :
        aToDisplay = "NOT \n"; 
        break ;
      default :
        aToDisplay = "ERROR: Type of expression unknown!";
    } ;
    return aToDisplay ;
  }

  public String getBCExpression () 
  {
    // Same text as the display form, newline included.
    return this.getDisplayExpression () ;    
  }

  public boolean isLogicalNode () { return true; }
  public void invalidate () 
  {
    this.isValid = false ;
  }

  public boolean isValid () { return this.isValid; }
  /**
   * Writes strOperator with the symbols "(" and ")" for braces, as the property-set constructor
   * reads them.
   */
  public CSSPropertySetEx getAsPropertySet () 
  {
    CSSPropertySetEx aPS = new CSSPropertySetEx();
    String operator ; 
    switch ( this.operatorType ) {
      case AND :
        operator = "AND"; 
        break ;
      case OR :
        operator = "OR"; 
        break ;
      case OPEN_BRACE :
        operator = "("; 
        break ;
      case CLOSE_BRACE : 
        operator =  ")"; 
        break ;
      case NOT :
        operator = "NOT"; 
        break ;
      default :
        // An ERROR node writes this message, which the property-set constructor reads back as
        // ERROR.
        operator = "ERROR: Type of expression unknown!";
    } ;
    
    // isLogical is written as the string "true", and the property-set constructor never reads it.
    aPS.setProperty ( "isLogical" ,  "true" ) ;
    aPS.setProperty ( "strOperator" ,  operator ) ;
    return aPS ;
  }
  
}
