/*
 * Minimal node contract: it enumerates the children and reports how many there are.
 */
package com.taltarix.ht;

import java.util.Enumeration;

public interface TreeDataNode {
    public Enumeration children();

    public int getChildCount();
}
