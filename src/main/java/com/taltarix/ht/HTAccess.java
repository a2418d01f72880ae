/*
 * Contract for a file format: read a tree model from a URL, write a tree, check a format tag.
 */
package com.taltarix.ht;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface HTAccess {
    public TreeDataModel readFileURL(URL fileURL, Object root) throws IOException;

    public void writeFile(File outputFile, Object treeRoot) throws IOException;

    public boolean checkFormatTag(File fileName);
}
