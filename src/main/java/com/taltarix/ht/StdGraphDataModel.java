package com.taltarix.ht;

public class StdGraphDataModel extends StdTreeDataModel {
    public StdGraphDataModel(StdGraphDataNode root) {
	super(root);
    }

    // a link's data is its child's; null when parent is not a parent of child
    public Link getLink(Object child, Object parent) {
	StdGraphDataNode childNode = (StdGraphDataNode)child;
	if (!childNode.parents.contains(parent)) return null;
	return new Link(parent, childNode, childNode);
    }
}
