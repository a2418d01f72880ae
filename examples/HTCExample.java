/*
 * Command-line program that checks an HTC file's format tag, reads it through HTCAccess into a
 * StdGraphDataModel, prints the header settings and an indented node tree, and writes the model to
 * a second file if one is named. The HyperbolicTree, StdPainter2 and Canvas are attached to the
 * access object before the read. The caption, layout style and font are then printed from those
 * same objects.
 */
import com.taltarix.ht.HyperbolicTree;
import com.taltarix.ht.StdGraphDataModel;
import com.taltarix.ht.StdPainter2;
import com.taltarix.ht.StdTreeDataNode;
import com.taltarix.htaccess.htc.HTCAccess;

import java.awt.Canvas;
import java.awt.Font;
import java.io.File;
import java.util.Enumeration;

// Reads an HTC file as a viewer would, prints its header settings and tree, and writes it again when asked.
public class HTCExample {
    public static void main(String[] args) throws Exception {
	File in = new File(args[0]);
	HTCAccess access = new HTCAccess();
	// On a failed tag check the program exits with status 1 before anything is read.
	if (!access.checkFormatTag(in)) {
	    System.err.println(args[0] + ": not an HTC file");
	    System.exit(1);
	}
	StdPainter2 painter = new StdPainter2(null);
	HyperbolicTree ht = new HyperbolicTree(null, painter);
	Canvas canvas = new Canvas();
	access.setHt(ht);
	access.setComponent(canvas);

	// readFileURL takes a URL, so the File is converted first; the cast assumes the returned model
	// is a StdGraphDataModel.
	StdGraphDataModel model = (StdGraphDataModel)access.readFileURL(in.toURI().toURL(), null);
	ht.setTree(model);

	Font font = canvas.getFont();
	System.out.println("caption: " + painter.getCaption());
	System.out.println("layout style: " + ht.getLayoutStyle());
	System.out.println("text font: " + font.getName() + ", " + font.getSize() + (font.isBold() ? ", bold" : "") + (font.isItalic() ? ", italic" : ""));
	System.out.println("base content URL: " + access.getBaseContentURL());
	printNode(model, (StdTreeDataNode)model.getRoot(), "");

	// The output path is optional; with one argument nothing is written.
	if (args.length > 1) {
	    access.writeFile(new File(args[1]), model.getRoot());
	    System.out.println("wrote " + args[1]);
	}
    }

    /**
     * Prints depth-first, parent before children, with two more spaces of indent per level, and
     * appends the external URL to surrogate nodes. A node inserted under several parents is
     * printed once under each.
     */
    private static void printNode(StdGraphDataModel model, StdTreeDataNode node, String indent) {
	String line = indent + node.getText();
	if (model.isSurrogateNode(node)) line += " -> " + model.getSurrogateExternalURL(node);
	System.out.println(line);
	Enumeration children = node.children();
	while (children.hasMoreElements()) {
	    printNode(model, (StdTreeDataNode)children.nextElement(), indent + "  ");
	}
    }
}
