package com.garbeno.applets.toolbar;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Choice whose entries line up by index with m_vUserData, so getSelectedItem returns the user
 * data, not the shown text.
 */
public class CSSChoice extends java.awt.Choice {

	
	
	private class CSSChoiceItemListener implements ItemListener {
		CSSChoice m_choice = null;

		public CSSChoiceItemListener(CSSChoice anotherChoice) 
      {
			m_choice = anotherChoice;
		}

		public void itemStateChanged(ItemEvent e) 
      {
			if (m_choice == null || m_choice.m_item == null) { System.out.println("CSSChoiceItemListener has invalid pointer"); return; }
			int nNewIndex = CSSChoice.this.getSelectedIndex();
			// In Solaris its prossible for the selectedIndex to get changed beyond the end of the list.  In this case the
			// selectedIndex will point at m_emptyLine.
         if ((m_applet.m_bSolaris) && (m_choice.getItem(nNewIndex).equals(CSSChoice.this.m_emptyLine) == true))
         {
				// Change the selected index back to the one that is valid.
				m_choice.select(m_iPrevIndex);
			}
			else if (nNewIndex == m_iPrevIndex) {}	// same value, ignore
			else {
            m_choice.m_item.getApplet().RecordEvent("SelectWorkItem", String.valueOf(nNewIndex));
				m_iPrevIndex = nNewIndex;

            // invoke the new cmd or rpc cmd
            String cmd = m_choice.m_item.getCommand();
            if (cmd.length() > 0)
            {
               m_item.getApplet();
               // A command that is only the bare prefix "start.swe?SWECmd=" is not invoked.
               if (!cmd.equalsIgnoreCase("start.swe?SWECmd="))
               {
                  // The toolbar's control values are appended as URL parameters before the command
                  // is run.
                  String sAppendBuddy = m_choice.m_item.getApplet().getToolBar().getControlValuesAsURLString();
                  cmd = cmd + sAppendBuddy;
                  m_choice.m_item.getApplet().getToolBar().invokeCommand(cmd);
               }
            }
         }
      }
   }
      


	private CSSToolBarApplet m_applet = null;
	private int m_nChar = 0;
	Dimension m_dDimension;
	CSSToolBarItem m_item = null;
	private int m_iPrevIndex = -1;
	public Vector m_vUserData = new Vector();				// corresponds to add in order

	// The following is used on Solaris.
	private String m_emptyLine = "";
	private int m_numSpaces = 0;

	CSSChoice(int numOfChar, CSSToolBarItem item, CSSToolBarApplet applet)
   {

		m_applet = applet;
		m_item = item;
		m_nChar = numOfChar;
		m_dDimension = new Dimension(0, 0);

		// turn on event listener
		addItemListener( new CSSChoiceItemListener(this) );

      if (m_applet.m_bSolaris == true)
      {
   		// For Solaris display a line of spaces as the first entry in this choice
   		m_numSpaces = numOfChar * 3/2;
		   for (int i=0; i < m_nChar; i++)
         {
   			m_emptyLine += "  ";
		   }
   		super.addItem(m_emptyLine);
   		m_iPrevIndex = 0;
      }
	}

	/**
	 * On Solaris the native preferred size is used; elsewhere the width is
	 * derived from the configured number of characters.
	 */
	public Dimension getPreferredSize()
   {
      if (m_applet.m_bSolaris == true)
         m_dDimension = super.getPreferredSize();
		else
			setDimension();

		return m_dDimension;
	}
	
	public Dimension getMinimumSize()
   {
		setDimension();
		return m_dDimension;
	}
	
	// assume fix font
	private void setDimension()
   {
		// The width is computed only once and then reused; the height keeps the native preferred
		// height.
		if (m_dDimension.width == 0)
      {
			m_dDimension = super.getPreferredSize();
			FontMetrics fm = getGraphics().getFontMetrics();
			String tmp = new String();
			for (int i = 0; i < m_nChar; i++)
         {
				tmp += "1";
			}
			// use a guestimate but do not adjust the height
			m_dDimension.width = fm.stringWidth(tmp);
		}
	}
	
	public synchronized void removeAll()
   {
		super.removeAll();
      if (m_applet.m_bSolaris == true)
      {
   		// For Solaris keep the list with first entry of rows of spaces.
   		super.addItem(m_emptyLine);
   		// Index 0 is now the blank line, the only entry.
   		m_iPrevIndex = 0;
      }
      else
         m_iPrevIndex = -1;
		m_vUserData.removeAllElements();
	}

	public synchronized void addItem(String name, String userDate)
   {

      if (m_applet.m_bSolaris == true)
      {
   		// pad the entry with spaces and insert it before the empty line
   		while (name.length() < m_numSpaces)
         {
   			name += " ";
   		}
   		// Inserting before the last slot keeps the blank line last, so entry i still matches
   		// m_vUserData element i.
   		super.insert(name, super.getItemCount() - 1);
      }
      else
      	super.addItem(name);

		m_vUserData.addElement(userDate);
		// The first item added becomes the previous selection, so picking it again records no
		// event and runs no command.
		if (m_iPrevIndex == -1)
      {
			m_iPrevIndex = 0;
		}
	}
	
	public synchronized String getSelectedItem()
   {
		String sResult = "";
		int selectedIndex = getSelectedIndex();

		// In Solaris its prossible for the selectedIndex to get changed beyond the end of the list.  In this case the
		// selectedIndex will point at m_emptyLine.
		if ((m_applet.m_bSolaris) && (super.getItem(selectedIndex).equals(m_emptyLine) == true))
      {
			// Keep return string as ""
      }
		else if (selectedIndex >= 0 && selectedIndex < m_vUserData.size())
      {
			sResult = (String) m_vUserData.elementAt(selectedIndex);
		}
		return sResult;
	}
	
}
