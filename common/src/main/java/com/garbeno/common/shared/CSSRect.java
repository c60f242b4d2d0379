package com.garbeno.common.shared;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A rectangle held by its left, top, right and bottom edges. The right and bottom edges lie outside
 * it: ptInRect counts a point on them as out.
 */
public class CSSRect
{
    public int left, top, right, bottom;

    public CSSRect() { }

    public CSSRect(int l, int t, int r, int b) { setRect(l, t, r, b); }

    public CSSRect(Rectangle r) { this(r.x, r.y, r.x + r.width, r.y + r.height); }

    public int width() { return right - left; }

    public int height() { return bottom - top; }

    public Dimension size() { return new Dimension(width(), height()); }

    public Point topLeft() { return new Point(left, top); }

    public Point bottomRight() { return new Point(right, bottom); }

    public Point centerPoint() { return new Point((left + right) / 2, (top + bottom) / 2); }

    public void copyRect(CSSRect src) { setRect(src.left, src.top, src.right, src.bottom); }

    public void setRect(int l, int t, int r, int b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public boolean ptInRect(Point p)
    {
        return p.x >= left && p.x < right && p.y >= top && p.y < bottom;
    }

    public void inflateRect(int dx, int dy) { setRect(left - dx, top - dy, right + dx, bottom + dy); }

    public void offsetRect(int dx, int dy) { setRect(left + dx, top + dy, right + dx, bottom + dy); }

    /** Orders the edges so that left <= right and top <= bottom. */
    public void normalizeRect()
    {
        setRect(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }
}
