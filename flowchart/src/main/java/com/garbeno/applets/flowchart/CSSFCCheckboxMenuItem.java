/*
 * An AWT CheckboxMenuItem that also carries a command string, which is set once in the constructor
 * and read back through getCommand.
 */
package com.garbeno.applets.flowchart;

import java.awt.CheckboxMenuItem;

public class CSSFCCheckboxMenuItem extends CheckboxMenuItem {

  private String m_command;

  public CSSFCCheckboxMenuItem(String label, String command, boolean selected) {
    super(label, selected);
    m_command = command;
  }

  public String getCommand() {
    return m_command;
  }

}
