/*
 * Tree node that may have several parents; links added through insertChildLinkAt are checked so
 * that no node becomes its own ancestor, and removeParent drops a link from both the parent's
 * children list and the node's parents list.
 */
package com.taltarix.ht;

import java.util.Enumeration;

public class StdGraphDataNode extends StdTreeDataNode {
    private boolean allowsChildren;

    public StdGraphDataNode(String text, String tooltipText, String tag, Object clientNodeData, boolean allowsChildren) {
	setText(text);
	setTooltipText(tooltipText);
	setTag(tag);
	setClientNodeData(clientNodeData);
	this.allowsChildren = allowsChildren;
    }

    public StdGraphDataNode makeBlank() {
	return new StdGraphDataNode(null, null, null, null, allowsChildren);
    }

    // a link that would close a cycle is refused
    public boolean insertChildLinkAt(StdGraphDataNode child, int index) {
	// Refused for a node that takes no children, a repeat link, a self-link, or a child already
	// somewhere above this node, which would close a cycle.
	if (!allowsChildren || children.contains(child) || child == this || hasAncestor(child)) {
	    return false;
	}
	insertChildAt(child, index);
	return true;
    }

    private boolean hasAncestor(StdGraphDataNode node) {
	Enumeration e = parents.elements();
	while (e.hasMoreElements()) {
	    StdGraphDataNode parent = (StdGraphDataNode)e.nextElement();
	    if (parent == node || parent.hasAncestor(node)) return true;
	}
	return false;
    }

    public int getParentCount() {
	return parents.size();
    }

    public Object getFirstParent() {
	return getParent();
    }

    public Object getNextParent(Object parent) {
	int index = parents.indexOf(parent);
	if (index == -1 || index + 1 == parents.size()) return null;
	return parents.elementAt(index + 1);
    }

    public void removeParent(StdGraphDataNode parent) {
	parent.children.removeElement(this);
	parents.removeElement(parent);
    }

    /**
     * The new link is made before the old one is removed, so a refused move leaves the node under
     * its old parent; with to null the node is only detached from from.
     */
    public void moveParent(StdGraphDataNode from, StdGraphDataNode to) {
	if (to != null && !to.insertChildLinkAt(this, to.getChildCount())) return;
	removeParent(from);
    }
}
