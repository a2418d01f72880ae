/*
 * Exercises HTCAccess, which reads and writes the HTC text format: key=value header lines, then a
 * [nodes] section with one node per line indented two spaces per level, a [links] section of
 * parent,child pairs by node position, and an [externalnodes] section for nodes backed by another
 * file. Before each test a fresh access object is wired to a HyperbolicTree, its StdPainter2 and
 * an AWT Canvas, because header values such as caption, background colour, layout settings and
 * font are read from and applied to those objects rather than the model.
 */
package com.taltarix.htaccess.htc;

import static org.junit.Assert.*;

import com.taltarix.ht.HyperbolicTree;
import com.taltarix.ht.StdGraphDataModel;
import com.taltarix.ht.StdGraphDataNode;
import com.taltarix.ht.StdPainter2;
import com.taltarix.ht.StdTreeDataNode;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTCAccessTest {
    /**
     * Node positions follow line order: Root 0, A 1, C 2, B 3. The fourth node field picks a
     * colormap entry, so Root's fill is red and A's green; the link 3,2,1 adds B as a second
     * parent of C with link colour entry 1, green. The asserts tie layoutprops' 1.5 to the stretch
     * factor, paintprops' 102030 to the background colour and textfont's style 1 to bold.
     */
    private static final String SAMPLE = "HTC=1.0\n"
        + "layoutprops=1.5,0,3,1.0,0.0\n"
        + "paintprops=0,102030,0,0,0,0,0,0,0,,,,\n"
        + "caption=Topics\n"
        + "textfont=Serif,14,1,0\n"
        + "colormap=ff0000,00ff00\n"
        + "basecontenturl=http://localhost/docs/\n"
        + "[nodes]\n"
        + "Root,,,0\n"
        + "  A,,,1\n"
        + "    C\n"
        + "  B\n"
        + "[links]\n"
        + "3,2,1\n"
        + "[externalnodes]\n"
        + "3,b.htc,36\n";
    /**
     * C is listed under both its parents, and B, marked external by the [externalnodes] line,
     * shows its file name.
     */
    private static final String SAMPLE_OUTLINE = "Root\n  A\n    C\n  B -> b.htc\n    C\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HTCAccess access;
    private HyperbolicTree ht;
    private StdPainter2 painter;
    private Canvas canvas;

    /**
     * Also called directly in the round-trip test, so that settings checked after reading cannot
     * be left over from before the write.
     */
    @Before
    public void joinView() {
        access = new HTCAccess();
        painter = new StdPainter2(null);
        ht = new HyperbolicTree(null, painter);
        canvas = new Canvas();
        access.setHt(ht);
        access.setComponent(canvas);
    }

    @Test
    public void writesModelAndViewSettings() throws IOException {
        StdGraphDataModel model = buildModel();
        ht.setLayoutStyle(1);
        painter.setCaption("A, B");
        canvas.setFont(new Font("Serif", Font.BOLD, 14));

        List<String> lines = Files.readAllLines(write(model).toPath());
        assertTrue(lines.contains("layoutprops=1.0,0,3,1.0,0.0"));
        // Commas inside a field are written as &comma so they do not split the comma-separated
        // line.
        assertTrue(lines.contains("caption=A&comma B"));
        assertTrue(lines.contains("textfont=Serif,14,1,0"));
        // The map holds red then blue, and node rows refer to them by index: A's fill field is 0
        // and C's link-colour field is 1.
        assertTrue(lines.contains("colormap=ff0000,0000ff"));
        // Every parent-child pair is listed in [links] as parent,child by position (Root 0, A 1, C
        // 2, B 3), tree links included, so C's second parent appears as 3,2 with link colour entry
        // 1.
        assertEquals(List.of("[nodes]",
                             "Root,,,,,,,,,,,,,",
                             "A&comma with comma,,,0,,,,,,,,,,",
                             "C,,,,,,,,,,,1,,",
                             "B,,,,,,,,,,,,,",
                             "[links]", "0,1,,,", "1,2,1,,", "0,3,,,", "3,2,1,,",
                             "[externalnodes]", "3,b.htc,17"),
                     lines.subList(lines.indexOf("[nodes]"), lines.size()));
    }

    @Test
    public void readsModelAndAppliesHeader() throws IOException {
        StdGraphDataModel model = read(file("sample.htc", ascii(SAMPLE)));

        assertEquals(SAMPLE_OUTLINE, outline(model));
        StdTreeDataNode root = (StdTreeDataNode)model.getRoot();
        StdGraphDataNode a = (StdGraphDataNode)root.children().nextElement();
        StdGraphDataNode c = (StdGraphDataNode)a.children().nextElement();
        // C's parents keep link order, A from the outline and then B from [links], so the parent
        // after A is B.
        StdGraphDataNode b = (StdGraphDataNode)c.getNextParent(a);
        assertEquals(Color.red, root.getFillColor());
        assertEquals(Color.green, a.getFillColor());
        assertEquals(Color.green, model.getLink(c, b).getLinkData().getLinkColor());
        assertEquals(1, ht.getLayoutStyle());
        assertEquals(1.5, ht.getStretchFactor(), 0);
        assertEquals("Topics", painter.getCaption());
        assertEquals(new Color(0x102030), painter.getBackColor());
        assertEquals(new Font("Serif", Font.BOLD, 14), canvas.getFont());
        assertEquals("http://localhost/docs/", access.getBaseContentURL());
        assertEquals(2, model.getSurrogateShowExternal(b));
        assertTrue(model.isSurrogateAutomatic(b));

        // without a colormap line the default colours apply, not the last file's map
        StdTreeDataNode plain = (StdTreeDataNode)read(file("plain.htc", ascii("HTC=1.0\n[nodes]\nRoot,,,0,,,,4,5\n[links]\n[externalnodes]\n"))).getRoot();
        assertEquals(Color.black, plain.getFillColor());
        assertEquals(Color.green, plain.getTextColor());
        assertEquals(Color.blue, plain.getQuantityColor());
    }

    @Test
    public void roundTripKeepsTreeExternalNodeCaptionAndClientData() throws IOException {
        StdGraphDataModel model = buildModel();
        painter.setCaption("A, B");
        StdTreeDataNode a = (StdTreeDataNode)((StdTreeDataNode)model.getRoot()).children().nextElement();
        a.setClientNodeData("n, data");
        a.setClientLinkData("l, data");
        File out = write(model);

        // A fresh view and access object, so the caption checked below can only have come from the
        // file.
        joinView();
        StdGraphDataModel back = read(out);
        assertEquals(outline(model), outline(back));
        assertEquals("A, B", painter.getCaption());
        StdTreeDataNode backA = (StdTreeDataNode)((StdTreeDataNode)back.getRoot()).children().nextElement();
        // Client node and link data containing commas must come back whole.
        assertEquals("n, data", backA.getClientNodeData());
        assertEquals("l, data", backA.getClientLinkData());
    }

    @Test
    public void loadsFileIntoNode() throws IOException {
        StdGraphDataModel model = read(file("sample.htc", ascii(SAMPLE)));
        ht.setTree(model);
        Enumeration children = ((StdTreeDataNode)model.getRoot()).children();
        children.nextElement();
        StdGraphDataNode b = (StdGraphDataNode)children.nextElement();

        String sub = "HTC=1.0\n[nodes]\nB2,tip\n  D\n  E\n[links]\n[externalnodes]\n";
        // The tree is handed to the view first; loadHtcData returns the model that now holds the
        // loaded nodes.
        assertSame(model, access.loadHtcData(new ByteArrayInputStream(ascii(sub)), b));
        assertEquals("tip", b.getTooltipText());
        // The sub file's root takes B's place: its text and tooltip replace B's, its children D
        // and E follow B's existing child C, and B stays external.
        assertEquals("Root\n  A\n    C\n  B2 -> b.htc\n    C\n    D\n    E\n", outline(model));
    }

    @Test
    public void readsCompressedAndEncodedInput() throws IOException {
        // A gzip file and a UTF-16LE file with a byte-order mark both give the same tree as the
        // plain ASCII sample.
        assertEquals(SAMPLE_OUTLINE, outline(read(file("sample.htc.gz", gzip(ascii(SAMPLE))))));
        assertEquals(SAMPLE_OUTLINE, outline(read(file("sample16.htc", ("\uFEFF" + SAMPLE).getBytes(StandardCharsets.UTF_16LE)))));

        StdGraphDataModel model = buildModel();
        ((StdTreeDataNode)model.getRoot()).setText("Z\u00fcrich");
        // The same access object writes and reads back, so the non-ASCII character must survive
        // the chosen encoding in both directions.
        access.setStringEncoding("UTF-16BE");
        assertEquals("Z\u00fcrich", ((StdTreeDataNode)read(write(model)).getRoot()).getText());
    }

    @Test
    public void checksFormatTag() throws IOException {
        assertTrue(access.checkFormatTag(file("sample.htc", ascii(SAMPLE))));
        assertTrue(access.checkFormatTag(file("sample.htc.gz", gzip(ascii(SAMPLE)))));
        // A file that starts with HTC but lacks the tag line fails, and a missing file gives false
        // rather than an exception.
        assertFalse(access.checkFormatTag(file("notes.txt", ascii("HTC notes\n"))));
        assertFalse(access.checkFormatTag(new File(tmp.getRoot(), "missing.htc")));
    }

    @Test
    public void rejectsBadHeaderAndCycleLinks() throws IOException {
        File bad = file("bad.htc", ascii("HTC=1.0\ncaption\n[nodes]\nRoot\n[links]\n[externalnodes]\n"));
        // A header line without '=' fails the whole read with this message.
        IOException e = assertThrows(IOException.class, () -> read(bad));
        assertEquals("Invalid HTC file", e.getMessage());

        String cycle = "HTC=1.0\n[nodes]\nRoot\n  A\n    C\n  B\n[links]\n1,0\n3,2\n[externalnodes]\n";
        // The link 1,0 would make A a parent of Root and close a cycle, so it is dropped without
        // error while 3,2 still adds C under B.
        assertEquals("Root\n  A\n    C\n  B\n    C\n", outline(read(file("cycle.htc", ascii(cycle)))));

        // moving A under its own child C is refused and A keeps its parent
        StdGraphDataModel model = buildModel();
        StdGraphDataNode root = (StdGraphDataNode)model.getRoot();
        StdGraphDataNode a = (StdGraphDataNode)root.children().nextElement();
        a.moveParent(root, (StdGraphDataNode)a.children().nextElement());
        assertEquals(outline(buildModel()), outline(model));
    }

    // Root with children "A, with comma" (fill red) and B (external); C under both, its link blue.
    private StdGraphDataModel buildModel() {
        StdGraphDataNode root = new StdGraphDataNode("Root", null, null, null, true);
        StdGraphDataNode a = new StdGraphDataNode("A, with comma", null, null, null, true);
        StdGraphDataNode b = new StdGraphDataNode("B", null, null, null, true);
        StdGraphDataNode c = new StdGraphDataNode("C", null, null, null, true);
        a.setFillColor(Color.red);
        c.setLinkColor(Color.blue);
        root.insertChildLinkAt(a, 0);
        root.insertChildLinkAt(b, 1);
        a.insertChildLinkAt(c, 0);
        b.insertChildLinkAt(c, 0);
        StdGraphDataModel model = new StdGraphDataModel(root);
        model.addSurrogateNode(b, 1, false, "b.htc");
        return model;
    }

    private File file(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content);
        return f;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
        gzip.write(content);
        gzip.close();
        return gzipped.toByteArray();
    }

    // the host hands the model to the view, then writes it
    private File write(StdGraphDataModel model) throws IOException {
        ht.setTree(model);
        File out = tmp.newFile("out.htc");
        // writeFile is given the root node, not the model; header values come from the view
        // objects wired in joinView.
        access.writeFile(out, model.getRoot());
        return out;
    }

    private StdGraphDataModel read(File f) throws IOException {
        return (StdGraphDataModel)access.readFileURL(f.toURI().toURL(), null);
    }

    private static String outline(StdGraphDataModel model) {
        return outline(model, (StdTreeDataNode)model.getRoot(), "");
    }

    /**
     * Recursive pre-order print, two spaces per level; a node with several parents is printed
     * under each one, so shared subtrees repeat.
     */
    private static String outline(StdGraphDataModel model, StdTreeDataNode node, String indent) {
        String s = indent + node.getText() + (model.isSurrogateNode(node) ? " -> " + model.getSurrogateExternalURL(node) : "") + "\n";
        for (Enumeration e = node.children(); e.hasMoreElements(); ) {
            s += outline(model, (StdTreeDataNode)e.nextElement(), indent + "  ");
        }
        return s;
    }
}
