// Stand-in for the viewer's renderer: it draws nothing and only keeps the paint settings that HTC files carry.
package com.taltarix.ht;

import java.awt.Color;
import java.awt.Font;

/**
 * Keeps each paint setting in a field with a getter and setter; only the caption is given at
 * construction, and every other field starts at the default shown.
 */
public class StdPainter implements Painter {
    /**
     * Twelve flags, all false at first. getStyle returns this array itself and setStyle stores the
     * caller's array, so writes through either reference are seen here, and after setStyle the
     * length is whatever the caller passed.
     */
    private boolean[] style = new boolean[12];
    /**
     * Colors start as java.awt.Color constants; the setters store any value, null included.
     */
    private Color backColor = Color.white;
    /**
     * These integer modes all start at 0, and their setters accept any int.
     */
    private int quantityStyle = 0;
    private int linkShape = 0;
    private int nodeArrangement = 0;
    private boolean showNodeArea = false;
    private int textToDisplay = 0;
    private int textSizeMode = 0;
    /**
     * maxChars and nChars are separate values, both 0 until set.
     */
    private int maxChars = 0;
    private int nChars = 0;
    private Color rootMarkerColor = Color.red;
    /**
     * No default: with a null caption, as when HTCExample builds StdPainter2(null), getCaption
     * returns null until setCaption is called, and the printed line reads "caption: null".
     */
    private String caption;
    private Color captionColor = Color.black;
    private Color highlightColor = Color.yellow;
    private Color spotlightColor = Color.orange;
    private Color fillColor = Color.white;
    private Color foreColor = Color.black;
    private Color linkColor = Color.gray;
    private Color quantityColor = Color.blue;
    /**
     * One Font per painter; Font objects are immutable, so this value only changes by being
     * replaced through setCaptionFont.
     */
    private Font captionFont = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Sets only the caption, and null is accepted.
     */
    public StdPainter(String caption) {
	this.caption = caption;
    }

    public boolean[] getStyle() {
	return style;
    }

    public void setStyle(boolean[] style) {
	this.style = style;
    }

    public Color getBackColor() {
	return backColor;
    }

    public void setBackColor(Color backColor) {
	this.backColor = backColor;
    }

    public int getQuantityStyle() {
	return quantityStyle;
    }

    public void setQuantityStyle(int quantityStyle) {
	this.quantityStyle = quantityStyle;
    }

    public int getLinkShape() {
	return linkShape;
    }

    public void setLinkShape(int linkShape) {
	this.linkShape = linkShape;
    }

    public int getNodeArrangement() {
	return nodeArrangement;
    }

    public void setNodeArrangement(int nodeArrangement) {
	this.nodeArrangement = nodeArrangement;
    }

    public boolean isShowNodeArea() {
	return showNodeArea;
    }

    public void setShowNodeArea(boolean showNodeArea) {
	this.showNodeArea = showNodeArea;
    }

    public int getTextToDisplay() {
	return textToDisplay;
    }

    public void setTextToDisplay(int textToDisplay) {
	this.textToDisplay = textToDisplay;
    }

    public int getTextSizeMode() {
	return textSizeMode;
    }

    public void setTextSizeMode(int textSizeMode) {
	this.textSizeMode = textSizeMode;
    }

    public int getMaxChars() {
	return maxChars;
    }

    public void setMaxChars(int maxChars) {
	this.maxChars = maxChars;
    }

    public int getNChars() {
	return nChars;
    }

    public void setNChars(int nChars) {
	this.nChars = nChars;
    }

    public Color getRootMarkerColor() {
	return rootMarkerColor;
    }

    public void setRootMarkerColor(Color rootMarkerColor) {
	this.rootMarkerColor = rootMarkerColor;
    }

    public String getCaption() {
	return caption;
    }

    public void setCaption(String caption) {
	this.caption = caption;
    }

    public Color getCaptionColor() {
	return captionColor;
    }

    public void setCaptionColor(Color captionColor) {
	this.captionColor = captionColor;
    }

    public Color getHighlightColor() {
	return highlightColor;
    }

    public void setHighlightColor(Color highlightColor) {
	this.highlightColor = highlightColor;
    }

    public Color getSpotlightColor() {
	return spotlightColor;
    }

    public void setSpotlightColor(Color spotlightColor) {
	this.spotlightColor = spotlightColor;
    }

    public Color getFillColor() {
	return fillColor;
    }

    public void setFillColor(Color fillColor) {
	this.fillColor = fillColor;
    }

    public Color getForeColor() {
	return foreColor;
    }

    public void setForeColor(Color foreColor) {
	this.foreColor = foreColor;
    }

    public Color getLinkColor() {
	return linkColor;
    }

    public void setLinkColor(Color linkColor) {
	this.linkColor = linkColor;
    }

    public Color getQuantityColor() {
	return quantityColor;
    }

    public void setQuantityColor(Color quantityColor) {
	this.quantityColor = quantityColor;
    }

    public Font getCaptionFont() {
	return captionFont;
    }

    public void setCaptionFont(Font captionFont) {
	this.captionFont = captionFont;
    }
}
