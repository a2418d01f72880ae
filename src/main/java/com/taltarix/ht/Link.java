/*
 * Holds a parent, a child and the link data; the models create a new one on each request rather
 * than storing links.
 */
package com.taltarix.ht;

public class Link {
    private Object linkParent;
    private Object linkChild;
    private LinkData linkData;

    public Link(Object parent, Object child, LinkData data) {
	linkParent = parent;
	linkChild = child;
	linkData = data;
    }

    public Object getLinkParent() {
	return linkParent;
    }

    public Object getLinkChild() {
	return linkChild;
    }

    public LinkData getLinkData() {
	return linkData;
    }
}
