/*
 * AWT List paired with a vector of CSSListItem objects; each add appends to both, so row i maps
 * back to item i.
 */
package com.garbeno.applets.rulesdesigner;

import java.awt.List;

  // ---------- autoformat off
  class CSSSortList extends List 
  // ---------- autoformat on
  {
    private CSSSortVector m_itemVector = new CSSSortVector(); 
      
    public void add( CSSListItem item ) {
      add(item.toString());
      m_itemVector.addElement(item);
    }

    public CSSListItem getListItem( int index ) {
      return (CSSListItem)m_itemVector.elementAt(index);
    }
     
    public void removeAll( ) {
      super.removeAll();
      m_itemVector.removeAllElements();
    }

    public void sort( ) {
      m_itemVector.sort();
      // Calls super so only the visible rows are cleared; this.removeAll would also empty the
      // sorted vector before the rows are rebuilt from it.
      super.removeAll();
      for (int i=0; i<m_itemVector.size(); i++)
        add( m_itemVector.elementAt(i).toString() );     
    }  

  }
