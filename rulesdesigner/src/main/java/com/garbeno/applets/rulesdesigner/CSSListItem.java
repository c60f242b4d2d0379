/*
 * Holds one list entry: display text plus two indices; toString yields the text, which CSSSortList
 * shows and sorts by, while the indices pass through unchanged.
 */
package com.garbeno.applets.rulesdesigner;

  // ---------- autoformat off
  class CSSListItem 
  // ---------- autoformat on
  {
    private String m_elem;
    private int    m_elemIndex;
    private int    m_subcatIndex;
       
    public CSSListItem( String elem, int eInd, int scInd )   {     
      m_elem = elem;
      m_elemIndex = eInd;
      m_subcatIndex = scInd;
    }

    public int getElementIndex()  { return m_elemIndex; }
    public int getSubCatIndex()   { return m_subcatIndex; }
    public String toString() { return m_elem; }
  }
