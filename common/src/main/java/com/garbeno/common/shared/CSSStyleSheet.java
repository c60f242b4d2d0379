package com.garbeno.common.shared;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.MenuItem;

/**
 * The style an applet's page gives a part of its drawing. Every caller sets its own coded colours
 * and fonts before applying a sheet; the pages of this client send no style rules, so a sheet
 * leaves those defaults in place.
 */
public class CSSStyleSheet
{
    public CSSStyleSheet() { }

    public void applyForeground(Graphics g) { }

    public void applyBackground(Graphics g) { }

    public void apply(Graphics g, Component c) { }

    public void apply(MenuItem m) { }

    public void apply(Component c) { }
}
