// Stand-in for the viewer's renderer with link styles: it draws nothing and only keeps the link settings.
package com.taltarix.ht;

public class StdPainter2 extends StdPainter {
    private int linkStyle = 1;
    private int linkThickness = 1;

    public StdPainter2(String caption) {
	super(caption);
    }

    public int getLinkStyle() {
	return linkStyle;
    }

    public void setLinkStyle(int linkStyle) {
	this.linkStyle = linkStyle;
    }

    public int getLinkThickness() {
	return linkThickness;
    }

    public void setLinkThickness(int linkThickness) {
	this.linkThickness = linkThickness;
    }
}
