// Stand-in for the viewer's renderer type: the real one draws the tree; here it only names the type.
package com.taltarix.ht;

public interface Painter {
}
