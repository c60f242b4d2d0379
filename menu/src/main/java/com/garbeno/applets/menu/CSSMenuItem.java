package com.garbeno.applets.menu;

import java.awt.MenuItem;

/**
 * This is an extension to MenuItem that stores its caption and command value.
 */
public class CSSMenuItem extends MenuItem {

    /* Menu caption */
    public String m_caption;
    /* Menu command */
    public String m_command;

    /**
     * Constructor
     *
     * @param caption    the name for this menu item
     * @param command    the command for this menu item
     */  
    public CSSMenuItem(String caption, String command) {
        super(caption);
        m_caption = caption;
        // The enable/disable pass skips items with an empty command and matches the rest by this
        // caption.
        m_command = command;
    }
}
