/*
 * Abstract expression node: subclasses report display text, getBCExpression text, whether they are
 * logical and valid, and their property-set form.
 */
package com.garbeno.applets.smeeditor;

import com.garbeno.common.shared.CSSPropertySetEx;

public abstract class CSSGenericNode
{  
  protected boolean isValid ;
  protected boolean isLogical ;
  
  public abstract String getDisplayExpression ();
  public abstract String getBCExpression ();
  public abstract boolean isLogicalNode ();
  public abstract boolean isValid ();
  public abstract CSSPropertySetEx getAsPropertySet ();
}
