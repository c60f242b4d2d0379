package com.garbeno.applets.smeeditor;

/**
 * Base for expressions that give display text and take adds and deletes.
 */
public abstract class CSSGenericExpression
{
  public abstract String getDisplayExpression ();

  public abstract String add ( int position );
  public abstract String add ( int position, int specialWhatever );
  public abstract boolean delete ();
  public abstract boolean delete ( int specialWhatever );
}
