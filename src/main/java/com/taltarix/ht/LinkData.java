/*
 * Per-link drawing settings (color, style and thickness), each readable and writable, plus opaque
 * client data.
 */
package com.taltarix.ht;

import java.awt.Color;

public interface LinkData {
    public Color getLinkColor();

    public void setLinkColor(Color color);

    public int getLinkStyle();

    public void setLinkStyle(int style);

    public int getLinkThickness();

    public void setLinkThickness(int thickness);

    public Object getClientLinkData();
}
