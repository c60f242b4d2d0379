/*
 * Declares the contract for expressions: display text, adding an operator type (optionally at a
 * position), and deleting.
 */
package com.garbeno.applets.smeeditor;

public abstract class CSSGenericExpression
{
  public abstract String getDisplayExpression ();

  public abstract String add ( int opType );
  public abstract String add ( int opType, int pos );
  public abstract boolean delete ();
  public abstract boolean delete ( int pos );
}
