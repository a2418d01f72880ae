// Stand-in for the viewer's hyperbolic tree view: it shows nothing and only holds the model, the painter and the layout settings.
package com.taltarix.ht;

/**
 * The painter is set only by the constructor, while the model can be replaced later through
 * setTree.
 */
public class HyperbolicTree {
    private TreeDataModel tree;
    private Painter painter;
    private double stretchFactor = 1;
    private boolean layoutFirstToLast = false;
    // 0 to 5
    private int layoutStyle = 0;
    private double layoutFraction = 1;
    private double layoutOrientation = 0;

    /**
     * Either argument may be null; HTCExample passes a null model and supplies it afterwards with
     * setTree.
     */
    public HyperbolicTree(TreeDataModel tree, Painter painter) {
	this.tree = tree;
	this.painter = painter;
    }

    public TreeDataModel getTree() {
	return tree;
    }

    public void setTree(TreeDataModel tree) {
	this.tree = tree;
    }

    public Painter getPainter() {
	return painter;
    }

    public double getStretchFactor() {
	return stretchFactor;
    }

    public void setStretchFactor(double stretchFactor) {
	this.stretchFactor = stretchFactor;
    }

    public boolean getLayoutFirstToLast() {
	return layoutFirstToLast;
    }

    public void setLayoutFirstToLast(boolean layoutFirstToLast) {
	this.layoutFirstToLast = layoutFirstToLast;
    }

    public int getLayoutStyle() {
	return layoutStyle;
    }

    /**
     * Stores any int as given, with no clamping to the range noted on the field.
     */
    public void setLayoutStyle(int layoutStyle) {
	this.layoutStyle = layoutStyle;
    }

    public double getLayoutFraction() {
	return layoutFraction;
    }

    public void setLayoutFraction(double layoutFraction) {
	this.layoutFraction = layoutFraction;
    }

    public double getLayoutOrientation() {
	return layoutOrientation;
    }

    public void setLayoutOrientation(double layoutOrientation) {
	this.layoutOrientation = layoutOrientation;
    }
}
