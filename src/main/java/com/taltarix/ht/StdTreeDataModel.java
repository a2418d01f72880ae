/*
 * Tree model that also records which nodes stand for external content, in a hashtable keyed by the
 * node object. Node and link data are the nodes themselves, obtained by casting. The surrogate
 * getters assume addSurrogateNode was called for that node first.
 */
package com.taltarix.ht;

import java.util.Hashtable;

public class StdTreeDataModel implements TreeDataModel {
    private TreeDataNode root;
    private Hashtable surrogates = new Hashtable();

    // what is known of an external node
    private static class Surrogate {
	int showExternal;
	boolean automatic;
	String externalURL;
    }

    public StdTreeDataModel(TreeDataNode root) {
	this.root = root;
    }

    public Object getRoot() {
	return root;
    }

    public NodeData getNodeData(Object node) {
	return (NodeData)node;
    }

    // the link from the node's first parent, null for the root
    public Link getLink(Object node) {
	// Fails with ClassCastException for nodes that are not StdTreeDataNode; the child itself is
	// passed as the LinkData.
	StdTreeDataNode child = (StdTreeDataNode)node;
	return new Link(child.getParent(), child, child);
    }

    public void addSurrogateNode(StdTreeDataNode node, int showExternal, boolean automatic, String externalURL) {
	Surrogate surrogate = new Surrogate();
	surrogate.showExternal = showExternal;
	surrogate.automatic = automatic;
	surrogate.externalURL = externalURL;
	// Adding the same node again replaces its earlier record.
	surrogates.put(node, surrogate);
    }

    public boolean isSurrogateNode(Object node) {
	return surrogates.containsKey(node);
    }

    /**
     * For a node never added, get returns null and the unboxing throws NullPointerException, so
     * check isSurrogateNode first, as printNode does; the two getters below behave the same way.
     */
    public boolean isSurrogateAutomatic(Object node) {
	return ((Surrogate)surrogates.get(node)).automatic;
    }

    public int getSurrogateShowExternal(Object node) {
	return ((Surrogate)surrogates.get(node)).showExternal;
    }

    public String getSurrogateExternalURL(Object node) {
	return ((Surrogate)surrogates.get(node)).externalURL;
    }
}
