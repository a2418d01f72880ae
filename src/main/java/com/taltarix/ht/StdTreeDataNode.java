/*
 * A tree or graph node that carries its own display data and the data of the link leading to it,
 * so one object serves as TreeDataNode, NodeData and LinkData. Children are kept in a vector in
 * index order, and each child records this node in its own parents vector. A node inserted under
 * several parents therefore has several entries, and getParent returns the first. The remaining
 * fields are plain values with getters and setters.
 */
package com.taltarix.ht;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

public class StdTreeDataNode implements TreeDataNode, NodeData, LinkData {
    private String text;
    private String tooltipText;
    private String tag;
    private Color fillColor;
    private double quantityValue;
    private String thumbnailName;
    private String iconName;
    private Color textColor;
    private Color quantityColor;
    private String text2;
    private Object clientNodeData;
    // data of the link to the parent: style 0 = default, 1 = solid with linkThickness, 2 = invisible
    private Color linkColor;
    private int linkStyle = 0;
    private int linkThickness = -1;
    private Object clientLinkData;
    private int childCountEst;

    /**
     * Protected so that StdGraphDataModel, in the same package, reads parents directly;
     * insertChildAt is the only method here that fills either vector, and none removes entries.
     */
    protected Vector children = new Vector();
    protected Vector parents = new Vector();

    /**
     * Enumerates children in index order, which is the order printNode walks them.
     */
    public Enumeration children() {
	return children.elements();
    }

    public int getChildCount() {
	return children.size();
    }

    /**
     * index must lie from 0 to getChildCount(), or Vector throws ArrayIndexOutOfBoundsException.
     * With two children, index 2 appends and index 0 puts the new child first. The parent is
     * recorded even if the child was already present, so repeated inserts leave duplicate entries
     * in both vectors.
     */
    public void insertChildAt(StdTreeDataNode child, int index) {
	children.insertElementAt(child, index);
	child.parents.addElement(this);
    }

    /**
     * Null for a node with no parents, such as the root; StdTreeDataModel.getLink then builds a
     * Link whose parent is null.
     */
    public StdTreeDataNode getParent() {
	if (parents.size() == 0) return null;
	return (StdTreeDataNode)parents.firstElement();
    }

    public void setChildCountEst(int count) {
	childCountEst = count;
    }

    public String getText() {
	return text;
    }

    public void setText(String text) {
	this.text = text;
    }

    public String getTooltipText() {
	return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
	this.tooltipText = tooltipText;
    }

    public String getTag() {
	return tag;
    }

    public void setTag(String tag) {
	this.tag = tag;
    }

    public Color getFillColor() {
	return fillColor;
    }

    public void setFillColor(Color fillColor) {
	this.fillColor = fillColor;
    }

    public double getQuantityValue() {
	return quantityValue;
    }

    public void setQuantityValue(double quantityValue) {
	this.quantityValue = quantityValue;
    }

    public String getThumbnailName() {
	return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
	this.thumbnailName = thumbnailName;
    }

    public String getIconName() {
	return iconName;
    }

    public void setIconName(String iconName) {
	this.iconName = iconName;
    }

    public Color getTextColor() {
	return textColor;
    }

    public void setTextColor(Color textColor) {
	this.textColor = textColor;
    }

    public Color getQuantityColor() {
	return quantityColor;
    }

    public void setQuantityColor(Color quantityColor) {
	this.quantityColor = quantityColor;
    }

    public String getText2() {
	return text2;
    }

    public void setText2(String text2) {
	this.text2 = text2;
    }

    public Object getClientNodeData() {
	return clientNodeData;
    }

    public void setClientNodeData(Object clientNodeData) {
	this.clientNodeData = clientNodeData;
    }

    public Color getLinkColor() {
	return linkColor;
    }

    public void setLinkColor(Color linkColor) {
	this.linkColor = linkColor;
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

    public Object getClientLinkData() {
	return clientLinkData;
    }

    public void setClientLinkData(Object clientLinkData) {
	this.clientLinkData = clientLinkData;
    }
}
