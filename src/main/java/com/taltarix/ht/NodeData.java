/*
 * Read-only view of a node's display data: two labels, tooltip, tag, colors, a quantity value and
 * opaque client data.
 */
package com.taltarix.ht;

import java.awt.Color;

public interface NodeData {
    public String getText();

    public String getTooltipText();

    public String getTag();

    public Color getFillColor();

    public double getQuantityValue();

    public Color getTextColor();

    public Color getQuantityColor();

    public String getText2();

    public Object getClientNodeData();
}
