/*
 * Minimal model contract: it exposes only the root node, typed as Object.
 */
package com.taltarix.ht;

public interface TreeDataModel {
    public Object getRoot();
}
