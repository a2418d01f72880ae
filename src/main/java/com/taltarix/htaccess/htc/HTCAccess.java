/*
 * Converts between a tree or graph data model, plus optional tree and painter settings, and a
 * line-based comma-separated text format. The format has an "HTC=1.0" line, key=value property
 * lines, a [nodes] section, a [links] section and an [externalnodes] section. Writing starts in
 * writeFile: it gathers distinct colors into colorList, writes the header, then writes nodes in
 * preorder. While doing so it buffers link lines and surrogate nodes, and writes them after the
 * nodes, where each node is named by its position in writtenNodes. Reading starts in loadHtcData:
 * it unzips gzip input if needed, chooses a decoder, and applies the header to the tree, painter
 * and component. It then builds nodes into nodeList from indentation, attaches links by nodeList
 * index (retrying ones that fail), and registers surrogates. Call setHt before reading or writing
 * so that layout and paint settings take part.
 */
package com.taltarix.htaccess.htc;

import com.taltarix.ht.HTAccess;
import com.taltarix.ht.HyperbolicTree;
import com.taltarix.ht.Link;
import com.taltarix.ht.LinkData;
import com.taltarix.ht.NodeData;
import com.taltarix.ht.Painter;
import com.taltarix.ht.StdGraphDataModel;
import com.taltarix.ht.StdGraphDataNode;
import com.taltarix.ht.StdPainter;
import com.taltarix.ht.StdPainter2;
import com.taltarix.ht.StdTreeDataModel;
import com.taltarix.ht.StdTreeDataNode;
import com.taltarix.ht.TreeDataModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class HTCAccess implements HTAccess {
    /**
     * Fallback palette used while reading when no colormap line was seen; a color field holds an
     * index into it, so "3" means red and valid indices run from 0 to 8.
     */
    private static final Color[] defaultColors =
    {Color.black, Color.white, Color.darkGray, Color.red, Color.green,
     Color.blue, Color.cyan, Color.magenta, Color.yellow };

    /**
     * Colors parsed from the colormap header line of the current read. loadHtcData resets it to
     * null, so a file without that line resolves color indices against defaultColors.
     */
    private Vector colorMap = null;
    /**
     * True only while setHt holds a non-null tree; it gates the layout, paint, default and font
     * lines in writeHeader and the layoutprops handling in readHeader.
     */
    private boolean hasHt;

    /**
     * Written as a basecontenturl line when non-empty; readHeader clears it and then takes it from
     * the file, so it always reflects the last file read.
     */
    private String baseContentURL;
    private String stringEncoding;

    /**
     * Model being written or filled. setHt replaces it with the tree's model, and loadHtcData
     * creates a new one when no root or model is available.
     */
    private StdTreeDataModel dataModel;
    /**
     * Target of the paint, default and caption lines on read; null makes readHeader skip them.
     * writeHeader reads the painter straight from the tree instead of this field.
     */
    private StdPainter painter;
    private Component component;
    private HyperbolicTree ht;

    /**
     * Used by loadHtcData to create a root through makeBlank when none is supplied; its class also
     * decides which model type is built.
     */
    private StdGraphDataNode blankNodeTemplate;

    /**
     * Nodes already seen by collectColors, so a node reachable through several parents is scanned
     * once.
     */
    private Vector visitedNodes;
    /**
     * Distinct colors in first-seen order. Every color written for a node or link is its index
     * here, so this order must not change between collectColors and the node lines.
     */
    private Vector colorList;
    /**
     * Nodes the model reports as surrogates, in write order, for the [externalnodes] section.
     */
    private Vector surrogateNodes;
    /**
     * Link lines gathered during the node traversal; they are held back because [links] must
     * follow the whole [nodes] section.
     */
    private Vector linkLines;
    /**
     * Nodes in the order their lines were written; a node's index here is its identifier in link
     * and external-node lines.
     */
    private Vector writtenNodes;
    /**
     * Count of nodes appended to nodeList during the current load, including the root.
     */
    private int nodesAdded;
    /**
     * Added to surrogate indices when they are looked up in nodeList; loadHtcData sets it to 0
     * before reading, so during a read it is 0.
     */
    private int nodeOffset;
    /**
     * Link lines whose first attachment attempt failed, kept for the retry passes in readLinks.
     */
    private Vector pendingLinks;
    /**
     * Nodes in the order their lines were read, with the root at index 0; link and external-node
     * indices resolve against it, matching writtenNodes on the writing side.
     */
    private Vector nodeList;
    /**
     * Last foreground color decoded from a defaultprops line.
     */
    private Color foreColor;
    /**
     * One-line lookahead shared by the recursive readNodeTree calls; when a call returns it holds
     * the first line that call did not consume.
     */
    private String currentLine;

    /**
     * Writes currNode's line, records the link to its parent, then recurses into children in
     * preorder. Because of that order, a node's writtenNodes index equals its line position under
     * [nodes], with the root at 0. A child that was already written through another parent only
     * gets an extra link line, so each node appears once. Lines carry no indentation, so the
     * reader rebuilds structure from [links].
     */
    private void writeNodeTree(OutputStreamWriter writer, Object parent, Object currNode) throws IOException { 
        writeNodeLine(writer, currNode);
	if (parent != null) {
	    // A graph node can have several parents, so the specific edge to this parent is looked up;
	    // a tree node has only its own link.
	    if ( (currNode instanceof StdGraphDataNode) &&
		 (dataModel instanceof StdGraphDataModel) ) {
		Link link = ((StdGraphDataModel)dataModel).getLink(currNode, parent);
		linkLines.addElement(formatLink(link));
	    } else if (currNode instanceof StdTreeDataNode) {
		linkLines.addElement(formatLink(dataModel.getLink(currNode)));
            }
	    if (dataModel != null) {
		if (dataModel.isSurrogateNode(currNode)) { 
		    surrogateNodes.addElement(currNode);
		}
	    }
	    if (currNode instanceof StdTreeDataNode) {
		Enumeration children = ((StdTreeDataNode)currNode).children();
	    
		while (children.hasMoreElements()) {
		    Object currChild = children.nextElement();
		    // writtenNodes.contains is a linear scan, so this check costs time proportional to the
		    // nodes written so far.
		    if (!writtenNodes.contains(currChild)) {
			writeNodeTree(writer, currNode, currChild);
		    } else {
			//write out edge
			Link link = 
			    ((StdGraphDataModel)dataModel).getLink(currChild, currNode);
			linkLines.addElement(formatLink(link));    
		    }
		}
	    }
	} else {
	    if (dataModel != null) {
		if (dataModel.isSurrogateNode(currNode)) {
		    surrogateNodes.addElement(currNode);
		}
	    }
	    if (currNode instanceof StdTreeDataNode) {
		Enumeration children = ((StdTreeDataNode)currNode).children();
		while (children.hasMoreElements()) {
		    Object currChild = children.nextElement();
		    writeNodeTree(writer, currNode, currChild);
		}
	    }
        }
    }
    

    /**
     * Starts the preorder walk with no parent, so treeRoot takes index 0 and gets no link line.
     */
    private void writeTree(OutputStreamWriter writer, Object treeRoot) throws IOException {
        writeNodeTree(writer, null, treeRoot);
    }

    /**
     * Adds the node to writtenNodes first, so formatLink can resolve its index immediately after.
     * It then builds one line of 14 comma-separated fields, leaving a field empty when its value
     * is missing. Field order must match applyNodeFields: text, tooltip, tag, fill color,
     * quantity, thumbnail, icon, text color, quantity color, text2, client data, link color, link
     * thickness, and a trailing empty field.
     */
    private void writeNodeLine(OutputStreamWriter writer, Object currNode)  throws IOException {
        writtenNodes.addElement(currNode);

        String nodeLine;

        String text = "";
        String tooltipText = "";
        String tag = "";
        String fillColor = "";
        String quantityValue = "";
        String thumbnailName = "";
        String iconName = "";
        String textColor = "";
        String quantityColor = "";
        String text2 = "";
        String clientNodeData = "";
        String linkColor = "";
        String linkThickness = "";
        String empty3 = "";
	NodeData nodeData;
	nodeData = dataModel.getNodeData(currNode);
	if (nodeData.getText() != null) {
            text = escapeCommas(nodeData.getText());
        }
	if (nodeData.getTooltipText() != null) { 
            tooltipText = escapeCommas(nodeData.getTooltipText());
        }
	if (nodeData.getTag() != null)  { 
            tag = escapeCommas(nodeData.getTag());
        }
	if (nodeData.getFillColor() != null) {
            // Written as a colorList index; if red was the third color collected, this field is
            // "2".
            fillColor = String.valueOf(colorList.indexOf(nodeData.getFillColor()));
        }
	// A zero quantity is left empty, so reading it back leaves the node's quantity unset.
	if (nodeData.getQuantityValue() != 0) {
            quantityValue = (new Double(nodeData.getQuantityValue())).toString();
        }
        if (currNode instanceof StdTreeDataNode) {
            if ( ((StdTreeDataNode)currNode).getThumbnailName() != null ) 
                thumbnailName = ((StdTreeDataNode)currNode).getThumbnailName();
            if ( ((StdTreeDataNode)currNode).getIconName() != null )
                iconName = ((StdTreeDataNode)currNode).getIconName();
        }
        if (nodeData.getTextColor() != null ) {
            textColor = String.valueOf(colorList.indexOf(nodeData.getTextColor()));
        }
	if (nodeData.getQuantityColor() != null ) {
	    quantityColor = String.valueOf(colorList.indexOf(nodeData.getQuantityColor()));
        }
	if (nodeData.getText2() != null) {
	    text2 = escapeCommas(nodeData.getText2());
        }
        LinkData currLinkData = dataModel.getLink(currNode).getLinkData();
	if (currLinkData.getLinkColor() != null ) {
	    linkColor = String.valueOf(colorList.indexOf(currLinkData.getLinkColor()));
        }
	// Style 1 writes its thickness, with -1 written as 1. Style 2 writes "0", which
	// applyNodeFields reads back as style 2. Other styles leave the field empty.
	switch (currLinkData.getLinkStyle()) {
        case 1:
	    int linkWidth;
	    if ( (linkWidth = currLinkData.getLinkThickness()) == -1) linkWidth = 1;
	    linkThickness = String.valueOf(linkWidth);
	    break;
        case 2:
	    // invisible link is written as thickness 0
	    linkThickness = "0";
	    break;
	default:
	    break;
	}
	if (nodeData.getClientNodeData() != null) {
	    clientNodeData = escapeCommas((String)nodeData.getClientNodeData());
        }
	// Only the text is trimmed, because on read the leading spaces of a line are counted as
	// indentation and trimmed away before field 0 is taken.
	nodeLine = (text.trim() + "," + tooltipText + "," + tag + "," + fillColor+ "," + 
		    quantityValue + "," + thumbnailName + "," + iconName + "," + 
		    textColor + "," + quantityColor + "," + text2 + "," + clientNodeData + "," +
		    linkColor + "," + linkThickness + "," + empty3 + "\r\n");
	writer.write(nodeLine, 0, nodeLine.length());
    }

    /**
     * Emits the [links] marker followed by the buffered lines; each line already ends in CRLF.
     */
    private void writeLinks(OutputStreamWriter writer) throws IOException {
	String linksLineName = "[links]\r\n";
	writer.write(linksLineName, 0, linksLineName.length());
	for (int i=0; i<linkLines.size(); i++) {
	    String currLine = String.valueOf(linkLines.elementAt(i));
	    writer.write(currLine, 0, currLine.length());
	}
    }

    /**
     * Writes the version line, then, only when a tree is set, the layoutprops, paintprops,
     * defaultprops, optional caption and captionfont lines, and textfont. After those come
     * colormap and basecontenturl, and finally the [nodes] marker. readHeader parses the same keys
     * in any order until [nodes].
     */
    private void writeHeader(OutputStreamWriter writer) throws IOException {
	String HTCVersionLine = "HTC=1.0\r\n";
	writer.write(HTCVersionLine, 0, HTCVersionLine.length());
	if (hasHt) {
	    // Layout Pass
	    StdPainter htPainter = (StdPainter)ht.getPainter();
	    double currStretch = ht.getStretchFactor();
	    int currStyle = ht.getLayoutStyle();
	    // map the tree's layout style to the file's layout code
	    switch(currStyle) {
	    case 0:
		currStyle = 0;
		break;
	    case 1:
		currStyle = 3;
		break;
	    case 2:
		currStyle = 4;
		break;
	    case 3:
		currStyle = 2;
		break;
	    case 4:
		currStyle = 1;
		break;
	    case 5:
		currStyle = 5;
		break;
	    default:
		break;
	    }
	    int first;
	    if (ht.getLayoutFirstToLast() == true) first = 1;
	    else first = 0;
            // Field order is stretch, first-to-last as 1/0, style code, fraction and orientation;
            // readHeader reads the same five positions.
            String layoutLine = ("layoutprops=" + currStretch + "," + first + "," +
                                 currStyle + "," + ht.getLayoutFraction() + "," + ht.getLayoutOrientation() + "\r\n");
	    writer.write(layoutLine, 0, layoutLine.length());

	    // Paint Pass
	    boolean[] currStyles = htPainter.getStyle();
	    // Packs the 12 style flags into bits. Flag 7 maps to 1024 and flags 8 to 10 map to 128 to
	    // 512, so array order and bit order differ. For example, flags 0 and 7 give 1025, written
	    // as hex "401". readHeader uses the same mapping.
	    int paintOptions = 0;
	    if (currStyles[0] == true) paintOptions += 1;
	    if (currStyles[1] == true) paintOptions += 2;
	    if (currStyles[2] == true) paintOptions += 4;
	    if (currStyles[3] == true) paintOptions += 8;
	    if (currStyles[4] == true) paintOptions += 16;
	    if (currStyles[5] == true) paintOptions += 32;
	    if (currStyles[6] == true) paintOptions += 64;
	    if (currStyles[7] == true) paintOptions += 1024;
	    if (currStyles[8] == true) paintOptions += 128;
	    if (currStyles[9] == true) paintOptions += 256;
	    if (currStyles[10] == true) paintOptions += 512;
	    if (currStyles[11] == true) paintOptions += 2048;
	    // Written as hex without a prefix; readHeader adds "0x" before decoding.
	    String paintOptionsHex = Integer.toHexString(paintOptions);
	    String currBackColor = colorToHex(htPainter.getBackColor());
	    int quantityStyle = htPainter.getQuantityStyle();
	    int linkShape = htPainter.getLinkShape();
	    int nodeArrangement = htPainter.getNodeArrangement();
	    char showNodeBox;
	    if (htPainter.isShowNodeArea() == false) {
		showNodeBox = '0';
            }
	    else  {
		showNodeBox = '1';
            }
	    int textToDisplay = htPainter.getTextToDisplay();
	    int textSizeMode = htPainter.getTextSizeMode();
	    // map the painter's text size mode to the file's code
	    int stdSizeMode = 0;
	    switch (textSizeMode) {
	    case 0:
		stdSizeMode = 2;
		break;
	    case 1:
		stdSizeMode = 0;
		break;
	    case 2:
		stdSizeMode = 1;
		break;
	    case 3:
		stdSizeMode = 3;
		break;
	    }
	    // Only codes 0 and 1 carry a count: code 0 writes the painter's max chars and code 1 its
	    // n-chars, which readHeader puts back by painter mode. Other codes write 0.
	    int maxChars = 0;
	    if (stdSizeMode == 0) {
		maxChars = htPainter.getMaxChars();
	    }
	    else if (stdSizeMode == 1) {
		maxChars = htPainter.getNChars();
	    }
	    String currRootMarkerColor = colorToHex(htPainter.getRootMarkerColor());
	    String currCaptionColor = colorToHex(htPainter.getCaptionColor());
	    String currHighlightColor = colorToHex(htPainter.getHighlightColor());
	    String currSpotlightColor = colorToHex(htPainter.getSpotlightColor());
	    String currPainterLine = ("paintprops=" + paintOptionsHex + "," + currBackColor + "," + quantityStyle + "," + 
				      linkShape + "," + nodeArrangement + "," + showNodeBox + "," + 
				      textToDisplay + "," + stdSizeMode + "," + maxChars + "," + currRootMarkerColor + "," + 
				      currCaptionColor + "," + currHighlightColor + "," + currSpotlightColor + "\r\n");
	    writer.write(currPainterLine, 0, currPainterLine.length());

	    // Defaults Pass
	    String currFillColor = colorToHex(htPainter.getFillColor());
	    String currForeColor = colorToHex(htPainter.getForeColor());
	    String currLinkColor = colorToHex(htPainter.getLinkColor());
	    // A painter that is not a StdPainter2 throws on the cast, leaving the defaults of style 1
	    // and width 1.
	    int linkStyle = 1;
	    int linkWidth = 1;
	    try {
		linkStyle = ((StdPainter2)htPainter).getLinkStyle();
		linkWidth = ((StdPainter2)htPainter).getLinkThickness();
            }
	    catch (ClassCastException cce) { }
	    String linkThickness;
	    // Invisible style 2 is written as thickness 0, the same convention used for node and link
	    // lines.
	    if (linkStyle == 2) {
		linkThickness = "0";
            }
	    else {
		linkThickness = String.valueOf(linkWidth);
            }
	    String currQuantColor = colorToHex(htPainter.getQuantityColor());

	    String defaultsLine = "defaultprops=" + currFillColor + "," + currForeColor + "," + currLinkColor + "," + 
		linkThickness + "," + currQuantColor + "\r\n";
	    writer.write(defaultsLine, 0, defaultsLine.length());

	    // Caption Pass
	    if (htPainter.getCaption() != null) {
		String captionLine = "caption=" + escapeCommas(htPainter.getCaption()) + "\r\n";
		writer.write(captionLine, 0, captionLine.length());
		Font cFont = htPainter.getCaptionFont();
		if (cFont != null) {
		    String captionName = cFont.getName();
		    int captionSize = cFont.getSize();
		    char captionBold = '0';
		    if (cFont.isBold()) captionBold = '1';
		    char captionItalic = '0';
		    if (cFont.isItalic()) captionItalic = '1';
		    String captionFontLine = ("captionfont=" + captionName + "," + captionSize + "," + 
					      captionBold + "," + captionItalic + "\r\n");
		    writer.write(captionFontLine, 0, captionFontLine.length());
		}
	    }

	    //Text Font Pass
	    Font tFont = null;
	    if (component != null) {
            tFont = component.getFont();
        }
	    if (tFont != null) {
		String textFontName = tFont.getName();
		int textFontSize = tFont.getSize();
		char textFontBold = '0';
		if (tFont.isBold()) textFontBold = '1';
		char textFontItalic = '0';
		if (tFont.isItalic()) textFontItalic = '1';
		String textFontLine = ("textfont=" + textFontName + "," + textFontSize + "," +
				       textFontBold + "," + textFontItalic + "\r\n");
		writer.write(textFontLine, 0, textFontLine.length());
	    }
	}

        // formatColorMap reads the last element unconditionally, so an empty list must be skipped
        // here.
        if (colorList.size() != 0) {
            String colorMapLine = formatColorMap() + "\r\n";
            writer.write(colorMapLine, 0, colorMapLine.length());
	}
	if ( (baseContentURL != null) && (!baseContentURL.equals(""))) {
	    String baseContentURLLine = ("basecontenturl=" + baseContentURL + "\r\n");
	    writer.write(baseContentURLLine,0,baseContentURLLine.length());
	}

	String nodeLineName = "[nodes]\r\n";
	writer.write(nodeLineName, 0, nodeLineName.length());
    }


    /**
     * Calls setHt again so the painter and model match the tree's current state, then resets every
     * per-write collection. Colors are collected before the header because the colormap line
     * precedes the nodes. The root must be a StdTreeDataNode, and its descendants are cast to
     * StdGraphDataNode in collectColors. The sections are then written in the fixed order the
     * reader expects.
     */
    public void writeFile(File outputFile, Object treeRoot) throws IOException{
	if (hasHt) setHt(ht);
	writtenNodes = new Vector();
	linkLines = new Vector();
	surrogateNodes = new Vector();
	colorList = new Vector();
	visitedNodes = new Vector();

	collectColors((StdTreeDataNode)treeRoot);
	FileOutputStream fileStream =new FileOutputStream(outputFile.toString(), false);
	OutputStreamWriter fileWriter = null;
	// The configured encoding is used when set; otherwise the platform default is used. openReader
	// decodes the same way unless the input starts with FF FE.
	if (getStringEncoding() != null) {
	    fileWriter = new OutputStreamWriter(fileStream, getStringEncoding());
        }
	else {
	    fileWriter = new OutputStreamWriter(fileStream);
        }

	writeHeader(fileWriter);
	writeTree(fileWriter, treeRoot);
        writeLinks(fileWriter);
	writeExternalNodes(fileWriter);
	fileWriter.close();
    }

    /**
     * Writes one line per surrogate: its writtenNodes index, its external URL and a bit-coded
     * type. Bit 32 means automatic and 16 means not automatic. Show type 2 adds 4, 0 adds 2 and 1
     * adds 1, so an automatic surrogate with show type 0 gives 34. readSurrogates decodes the same
     * bits.
     */
    private void writeExternalNodes(OutputStreamWriter writer)  throws IOException{
	String externalNodesName = "[externalnodes]\r\n";
	writer.write(externalNodesName, 0, externalNodesName.length());
	Enumeration surrogates = surrogateNodes.elements();

	while (surrogates.hasMoreElements()) {
	    Object currNode = surrogates.nextElement();
	    int indexOfNode = writtenNodes.indexOf(currNode);
	    //you're done with that one now
	    writtenNodes.setElementAt(null, indexOfNode);

            String externalURL = dataModel.getSurrogateExternalURL(currNode);

	    int contentType = 0;
	    //surrogate automatic
	    if (dataModel.isSurrogateAutomatic(currNode)) contentType += 32;
	    else contentType += 16;

	    int externalNodeShowType;
            externalNodeShowType = dataModel.getSurrogateShowExternal(currNode);
	    if ( externalNodeShowType == 2) contentType += 4;
	    else if ( externalNodeShowType == 0) contentType += 2;
	    else if ( externalNodeShowType == 1) contentType += 1;
	
	    String externalNodeLine = indexOfNode + "," + externalURL + "," + contentType + "\r\n";
	    writer.write(externalNodeLine, 0, externalNodeLine.length());
	}
    }

    // Method to read compressed files.
    private InputStream maybeGunzip(InputStream inStream) throws IOException {
      PushbackInputStream pushIn = new PushbackInputStream (inStream, 2);
      int b0 = pushIn.read();
      int b1 = pushIn.read();
      pushIn.unread(b1);
      pushIn.unread(b0);
      // Magic number for GZIP format is 8b1fH
      if ( ((b1 << 8 | b0) == 0x8b1f)) {
        return new GZIPInputStream(pushIn);
      } else return pushIn;
    }

    /**
     * Applies to both writing and reading, except that input starting with FF FE is decoded as
     * Unicode regardless.
     */
    public void setStringEncoding(String encoding) {
	stringEncoding = encoding;
    }

    /**
     * A null tree only clears hasHt; painter and dataModel keep their previous values. A painter
     * that is not a StdPainter sets painter to null, so readHeader then ignores paint, default and
     * caption lines. The tree's model must be a StdTreeDataModel because of the cast.
     */
    public void setHt (HyperbolicTree incomingHt) {
	ht = incomingHt;
	
	if (ht != null)
	    hasHt = true;
	else
	    hasHt = false;
	
	if (hasHt) {
            Painter p = ht.getPainter();
	    if ( (p != null) && (p instanceof StdPainter) ) {
		painter = (StdPainter)ht.getPainter();
            }
	    else {
		painter = null ;
	    }
	    dataModel = (StdTreeDataModel)ht.getTree();
	}
    }

    /**
     * The component supplies the textfont line on write and receives it on read; readHeader also
     * resets its font to Helvetica 12.
     */
    public void setComponent (Component com) {
	component = com;
    }


    public void setBaseContentURL ( String url ) {
	baseContentURL = url;
    }

    /**
     * Applies the line to currNode, moves currentLine past blank lines, then consumes lines until
     * [links]. A line with indent 0 becomes a new unattached node in nodeList, to be connected by
     * [links]. A deeper indent starts a child subtree, and a shallower nonzero indent returns
     * control to the caller. Example: lines "A", " B", "  C", " D" give A with children B and D,
     * and C under B. Reaching end of input before [links] throws a NullPointerException.
     */
    private void readNodeTree(BufferedReader reader, StdGraphDataNode currNode, String currLine) throws IOException {      
	int currLevel;
	
	currLevel = indentWidth(currLine);
	// Trimming removes the indentation so it does not become part of the text field.
	currLine = currLine.trim();
	applyNodeFields(splitNodeFields(currLine), currNode);

	currentLine = reader.readLine();

	//skip empty lines
	while ( (currentLine.equals("")) ) {
	    currentLine = reader.readLine();
        }
            
	while (!currentLine.equalsIgnoreCase("[links]")) {
	    int workingLevel = indentWidth(currentLine);
	      
	    if (workingLevel == 0) {
		//if we've pulled up a sib node
	        StdGraphDataNode currSibling = new StdGraphDataNode(null,null,null,null,true);
		applyNodeFields(splitNodeFields(currentLine), currSibling);

		nodeList.addElement(currSibling);
		nodesAdded++;

		currentLine = reader.readLine();
		//skip empty lines
		while (currentLine.equals("") ) {
		    currentLine = reader.readLine();
                }
	    }

	    else if ( ((workingLevel > currLevel)) || (workingLevel == 0) ) {
		// a deeper indent starts a child of the current node
		StdGraphDataNode newNode = new StdGraphDataNode(null,null,null,null,true);
                // The node is added to nodeList before recursing, so nodeList keeps line order,
                // which matches the preorder indices the writer used.
                nodeList.addElement(newNode);
		nodesAdded++;
	        readNodeTree(reader, newNode, currentLine);
		// The child is attached only after its subtree has been read, so it becomes the last child
		// of currNode.
		currNode.insertChildAt(newNode, currNode.getChildCount());
	    }
	    else { //we've come to siblings of the current node or its siblings
		break;
            }
	}
    }

    /**
     * Clears the caption, caption font, component font and base URL first, so lines missing from
     * this file do not keep values from an earlier one. It then reads key=value lines until
     * [nodes]; a non-blank line without '=' raises IOException. Unknown keys are skipped. An empty
     * field restores the value of a fresh StdPainter, and an unparsable value leaves the setting
     * as it was.
     */
    private void readHeader(BufferedReader reader) throws IOException {
       	String[] paintFields = new String[13];
	String[] layoutFields = new String[5];
	String[] fontFields = new String[8];
	String[] colorFields = new String[5];
	int layoutStyle = 0;
	StdPainter defaultPainter = new StdPainter(null);
	//reset the caption before reading
	if (painter != null) {
	    painter.setCaption(null);
	    painter.setCaptionFont(defaultPainter.getCaptionFont());
	}

	if (component != null) {
	    component.setFont(new Font("Helvetica",Font.PLAIN,12));
        }

	baseContentURL = null;

	String currLine;
	//skip to the version line
	while ( (currLine = reader.readLine()).equals("") );

	while (true) {
	    currLine = reader.readLine();
	    if (currLine.equals("")) continue;
	    if (currLine.equalsIgnoreCase("[nodes]"))  break;
	    int equalsIndex = currLine.indexOf('=');
	    if (equalsIndex == -1)  throw (new IOException("Invalid HTC file"));
	    String lineType = currLine.substring(0, equalsIndex);
	    String allRest = currLine.substring(equalsIndex+1);
	    //Layout options
	    if (lineType.equals("layoutprops")) {
		if (hasHt) {
		    // layoutprops is parsed only when a tree is set; otherwise the line is ignored.
		    layoutFields = splitFields(allRest, 5);
		    if (!layoutFields[0].equals("")) {
			try {
			    Double sFactor = Double.valueOf(layoutFields[0]);
                            ht.setStretchFactor(sFactor.doubleValue());
			}
			catch (NumberFormatException nfe) { }
		    }
		    else  ht.setStretchFactor(1);

		    if (!layoutFields[1].equals("")) {
			if (layoutFields[1].equals("0"))  {
                            ht.setLayoutFirstToLast(false);
                        }
			else if (layoutFields[1].equals("1"))  {
                            ht.setLayoutFirstToLast(true);
                        }
		    }
		    else  ht.setLayoutFirstToLast(false);

		    // Inverse of writeHeader's mapping: file 3→1, 2→3, 1→4 and 4→2, with 0 and 5
		    // unchanged; an unknown code leaves layoutStyle at 0.
		    if ( !layoutFields[2].equals("")) {
			// map the file's layout code to the tree's layout style
			if (layoutFields[2].toLowerCase().equals("3")) { layoutStyle = 1; }
			else if (layoutFields[2].toLowerCase().equals("2")) { layoutStyle = 3; }
			else if (layoutFields[2].toLowerCase().equals("1")) { layoutStyle = 4; }
			else if (layoutFields[2].toLowerCase().equals("4")) { layoutStyle = 2; }
			else if (layoutFields[2].toLowerCase().equals("0")) { layoutStyle = 0; }
			else if (layoutFields[2].toLowerCase().equals("5")) { layoutStyle = 5; }
			ht.setLayoutStyle(layoutStyle);
		    }
		    else {
			ht.setLayoutStyle(0);
		    }

		    if (!layoutFields[3].equals("")) {
			try {
			    Double layoutFraction = Double.valueOf(layoutFields[3]);
                            ht.setLayoutFraction(layoutFraction.doubleValue());
			}
			catch (NumberFormatException nfe) { }
		    }
		    else  ht.setLayoutFraction(1);

		    if (!layoutFields[4].equals("")) {
			try {
			    Double layoutOrientation = Double.valueOf(layoutFields[4]);
                            ht.setLayoutOrientation(layoutOrientation.doubleValue());
			}
			catch (NumberFormatException nfe) { }
		    }
		    else  ht.setLayoutOrientation(0);
		}
	    }
	    else if (lineType.equals("paintprops")) {
		paintFields = splitFields(allRest, 13);
		if (painter != null) {
		    if (!paintFields[0].equals("")) {
			try {
			    // Example: "401" decodes to 1025, which sets flags 0 and 7; unset flags stay false
			    // in the new array.
			    int paintOptions = Integer.decode("0x"+paintFields[0]).intValue();
			    boolean[] paintOptionsArray = new boolean[12];
			    if ( (paintOptions&1) == 1) paintOptionsArray[0] = true;
			    if ( (paintOptions&2) == 2) paintOptionsArray[1] = true;
			    if ( (paintOptions&4) == 4) paintOptionsArray[2] = true;
			    if ( (paintOptions&8) == 8) paintOptionsArray[3] = true;

			    if ( (paintOptions&16) == 16) paintOptionsArray[4] = true;
			    if ( (paintOptions&32) == 32) paintOptionsArray[5] = true;
			    if ( (paintOptions&64) == 64) paintOptionsArray[6] = true;
			    if ( (paintOptions&128) == 128) paintOptionsArray[8] = true;
			    if ( (paintOptions&256) == 256) paintOptionsArray[9] = true;
			    if ( (paintOptions&512) == 512) paintOptionsArray[10] = true;
			    if ( (paintOptions&1024) == 1024) paintOptionsArray[7] = true;
			    if ( (paintOptions&2048) == 2048) paintOptionsArray[11] = true;
			    painter.setStyle(paintOptionsArray);
			}
			catch(NumberFormatException nfe) { }
		    }
		    else {
			painter.setStyle(defaultPainter.getStyle());
		    }
		    
		    if (!paintFields[1].equals("")) {
			try {
			    Color bColor = Color.decode("0x"+paintFields[1]);
			    painter.setBackColor(bColor);
			}
			catch (NumberFormatException nfe) { }
		    }
		    else {
			painter.setBackColor(defaultPainter.getBackColor());
		    }
		    
		    // "1" selects quantity style 1; any other non-empty value selects 0.
		    if (!paintFields[2].equals("")) {
			if (paintFields[2].equals("1")) {
			    painter.setQuantityStyle(1);
			}
			else {
			    painter.setQuantityStyle(0);
			}
		    }
		    else {
			painter.setQuantityStyle(defaultPainter.getQuantityStyle());
		    }
		    
		    
		    if (!paintFields[3].equals("")) {
			paintFields[3] = paintFields[3].toLowerCase();
			if (paintFields[3].equals("0")) {
			    painter.setLinkShape(0);
			}
			else if (paintFields[3].equals("1")) {
			    painter.setLinkShape(1);
			}
			else if (paintFields[3].equals("2")) {
			    painter.setLinkShape(2);
			}
		    }
		    else {
			painter.setLinkShape(defaultPainter.getLinkShape());
		    }

		    if (!paintFields[4].equals("")) {
			if (paintFields[4].equals("0")) {
			    painter.setNodeArrangement(0);
			}
			else if (paintFields[4].equals("1")) {
			    painter.setNodeArrangement(1);
			}
		    }
		    else {
			painter.setNodeArrangement(defaultPainter.getNodeArrangement());
		    }

		    if (!paintFields[5].equals("")) {
			if (paintFields[5].equals("1")) {
			    painter.setShowNodeArea(true);
			}
			else if (paintFields[5].equals("0")) {
			    painter.setShowNodeArea(false);
			}
		    }
		    else {
			painter.setShowNodeArea(defaultPainter.isShowNodeArea());
		    }
		    if ( !paintFields[6].equals("")) {
			if (paintFields[6].equals("0")) {
			    painter.setTextToDisplay(0);
			}
			else if (paintFields[6].equals("1")) {
			    painter.setTextToDisplay(1);
			}
		    }
		    else {
			painter.setTextToDisplay(defaultPainter.getTextToDisplay());
		    }
		    if ( !paintFields[7].equals("")) {
			try { 
			// map the file's text size code to the painter's mode
			switch ( Integer.parseInt(paintFields[7])) {
			case 0:
			    painter.setTextSizeMode(1);
			    break;
			case 1:
			    painter.setTextSizeMode(2);
			    break;
			case 2:
			    painter.setTextSizeMode(0);
			    break;
			case 3:
			    painter.setTextSizeMode(3);
			    break;
			}
			}
			// failing to interpret this value is not a big deal
			catch (NumberFormatException nfe) { }
		    }
		    else {
			// An empty size code also resets both character counts, since field 8 has nothing to
			// apply to.
			painter.setTextSizeMode(defaultPainter.getTextSizeMode());
			painter.setNChars(defaultPainter.getNChars());
			painter.setMaxChars(defaultPainter.getMaxChars());
		    }
		    
		    // Uses the mode just set from field 7: mode 2 takes the value as n-chars and mode 1 as
		    // max chars; other modes ignore it.
		    if ( !paintFields[8].equals("")) {
			try {
			    if (painter.getTextSizeMode() == 2) {
				painter.setNChars(Integer.parseInt(paintFields[8]));
			    } else if (painter.getTextSizeMode() == 1) {
				painter.setMaxChars(Integer.parseInt(paintFields[8]));
                            }
			}
			catch (NumberFormatException nfe) { }
		    }

		    if ( !paintFields[9].equals("")) {
			try {
			    Color rMarker = Color.decode("0x"+paintFields[9]);
			    painter.setRootMarkerColor(rMarker);
			}
			catch ( NumberFormatException nfe ) {
				 //don't set it
			}
		    }
		    else {
			painter.setRootMarkerColor(defaultPainter.getRootMarkerColor());
		    }
		    

		    if ( !paintFields[10].equals("")) {
			try {
			    Color captionColor = Color.decode("0x"+paintFields[10]);
			    painter.setCaptionColor(captionColor);
			}
			catch ( NumberFormatException nfe ) {
			    //don't set it
			}
		    }
		    else {
			painter.setCaptionColor(defaultPainter.getCaptionColor());
                    }		
		    if ( !paintFields[11].equals("")) {
			try { 
			    Color hlColor =   Color.decode("0x"+paintFields[11]);
			    painter.setHighlightColor(hlColor);
			}
			catch ( NumberFormatException nfe ) {
			    //don't set it
			}
		    }
		    else {
			painter.setHighlightColor(defaultPainter.getHighlightColor());
                    }
		    if ( !paintFields[12].equals("")) {
			try {
			    Color slColor =  Color.decode("0x"+paintFields[12]);
			    painter.setSpotlightColor(slColor);
			}
			catch ( NumberFormatException nfe ) {
			    //don't set it
			}
		    }
		    else {
			painter.setSpotlightColor(defaultPainter.getSpotlightColor());
		    }
		}
	    }
	    else if (lineType.equals("defaultprops")) {
		// Five fields: fill, foreground, link color, link thickness and quantity color.
		colorFields = splitFields(allRest, 5);
		if (painter != null) {
		    if (!colorFields[0].equals("")) {
			try  {
			    Color fillColor = Color.decode("0x"+colorFields[0]);
			    painter.setFillColor(fillColor);
			}
			catch (NumberFormatException nfe) { }
                    }
		    else {
			painter.setFillColor(defaultPainter.getFillColor());
                    }
		    if (!colorFields[1].equals("")) {
			try  {
			    foreColor = Color.decode("0x"+colorFields[1]);
			    painter.setForeColor(foreColor);
			}
			catch (NumberFormatException nfe) { }
                    }
		    else {
			painter.setForeColor(defaultPainter.getForeColor() );
                    }

		    if (!colorFields[2].equals("")) {
			try {
			    Color linkColor = Color.decode("0x"+colorFields[2]);
			    painter.setLinkColor(linkColor);
			}
			catch (NumberFormatException nfe) { }
                    }
		    else {
			painter.setLinkColor(defaultPainter.getLinkColor());
                    }

		    if (!colorFields[3].equals("")) {
	                try {
			    // Thickness 0 means invisible style 2, a positive value means style 1 with that
			    // width, and a negative value is ignored. A painter that is not a StdPainter2
			    // skips this field.
			    int linkThickness = Integer.parseInt(colorFields[3]);
			    if (linkThickness == 0) {
                                ((StdPainter2)painter).setLinkStyle(2);
                            }
			    else if (linkThickness > 0) {
				((StdPainter2)painter).setLinkStyle(1);
				((StdPainter2)painter).setLinkThickness(linkThickness);
			    }
                        }
			catch (NumberFormatException nfe) {
                            //just don't worry about it
                        }
		        catch (ClassCastException cce) { }
                    }
		    else {
			try {
			    ((StdPainter2)painter).setLinkStyle(1);
			    ((StdPainter2)painter).setLinkThickness(1);
			}
			catch (ClassCastException cce) { }
		    }

		    if (!colorFields[4].equals("")) {
			try {
			    Color quantityColor = Color.decode("0x"+colorFields[4]);
			    painter.setQuantityColor(quantityColor);
			}
			catch (NumberFormatException nfe) { }
                    }
		    else {
			painter.setQuantityColor(defaultPainter.getQuantityColor());
                    }
	        }
	    }
	    else if (lineType.equals("caption")) {
		if (painter != null) {
		    painter.setCaption(unescapeCommas(allRest));
                }
	    }
	    else if (lineType.equals("captionfont")) {
		// Only the first four of the eight slots are used: face, size, bold and italic. The size
		// is parsed as a double and truncated, so "12.5" gives 12. The bold and italic flags add
		// up, so both give style 3.
		if (painter != null) {
		    fontFields = splitFields(allRest, 8);
		    Font cFont = null;
		    String fontFace = "Helvetica";
		    int fontSize = 12;
		    int fontStyle = Font.PLAIN;
		    if (painter != null) {
			if (!fontFields[0].equals("")) {
                            fontFace = fontFields[0];
                        }
			if (!fontFields[1].equals("")) {
			    try {
				fontSize = Double.valueOf(fontFields[1]).intValue();
			    }
			    catch (NumberFormatException nfe) { }
			}
			if (fontFields[2].equals("1")) fontStyle += Font.BOLD;
			if (fontFields[3].equals("1")) fontStyle += Font.ITALIC;
			cFont = new Font(fontFace,fontStyle,fontSize);
			painter.setCaptionFont(cFont);
		    }
		}
	    }
	    else if (lineType.equals("textfont")) {
		// The font is built even without a component but is applied only when one is set.
		fontFields = splitFields(allRest, 8);
		String fontFace = "Helvetica";
		int fontSize = 12;
		int fontStyle = Font.PLAIN;
		if (!fontFields[0].equals("")) fontFace = fontFields[0];
		if (!fontFields[1].equals(""))  {
		    try {
			fontSize = Double.valueOf(fontFields[1]).intValue();
		    }
		    catch (NumberFormatException nfe) { }
		}
		if (fontFields[2].equals("1")) fontStyle += Font.BOLD;
		if (fontFields[3].equals("1")) fontStyle += Font.ITALIC;
		if (component != null) { component.setFont(new Font(fontFace,fontStyle,fontSize)); }
	    }
	    if (lineType.equals("colormap")) {
		colorMap = parseColorList(allRest);
	    }
	    if (lineType.equals("basecontenturl")) {
		if (allRest != null) baseContentURL = allRest;
            }
	}
    }

    /**
     * The root must be a StdGraphDataNode or null; all loading is delegated to loadHtcData.
     */
    public TreeDataModel readFileURL(URL fileURL, Object root) throws IOException {
	return (loadHtcData(fileURL, (StdGraphDataNode)root));
    }


    /**
     * Applies each non-blank line until [externalnodes]; lines that fail are queued in
     * pendingLinks. Retry passes then run until the queue is empty or a pass places nothing. For
     * example, 3 pending with 1 placed leaves 2; if the next pass places none, the loop stops and
     * the remaining lines are dropped.
     */
    private void readLinks(BufferedReader reader) throws IOException{
	String currLinkLine;
        while ( (currLinkLine = reader.readLine()).equals("") );

	while (!currLinkLine.equalsIgnoreCase("[externalnodes]")) {
	    applyLinkLine(currLinkLine, true);
	    while ( (currLinkLine = reader.readLine()).equals("") );
	}

	int pendingSize = 0;
	int lastPendingSize = 0;
	// retry pending links until none are left or a pass places none
	while ((pendingSize = pendingLinks.size()) != 0) {
	    if ( (pendingSize == lastPendingSize) ) break;
		
	    // The first check compares against 0, so at least one retry pass always runs when anything
	    // is pending.
	    lastPendingSize = pendingSize;
	    for (int i=0; i< pendingLinks.size() ; i++) {
		String pendingLink = (String)pendingLinks.elementAt(i);
		if (applyLinkLine(pendingLink, false)) {
		    pendingLinks.remove(pendingLink);
		}
	    }
	}
    }

    /**
     * Reads surrogate lines to end of input; a null from readLine makes .equals throw, and
     * catching that ends the loop with surrLine null. An empty index field reuses the previous
     * node, an empty URL reuses the previous URL, and an empty type keeps the previous type and
     * automatic flag. Example: type 34 has bit 2 set, giving show type 0, and bit 0x20 set, making
     * it automatic.
     */
    private void readSurrogates(BufferedReader reader) throws IOException {
	int currSurrType = 0;
	boolean currSurrAutomatic = false;
	String externalURL = null;
        String surrLine = null;
	StdTreeDataNode currSurr = null;
	try {
	    while ( (surrLine = reader.readLine()).equals("") );
	}
	catch (NullPointerException npe)
	{}
	while (surrLine != null) {
	    String[] surrFields = splitFields(surrLine, 3);
	    if (!surrFields[0].equals("")) currSurr = 
			  (StdGraphDataNode)nodeList.elementAt(Integer.parseInt(surrFields[0]) + nodeOffset);
	    if (!surrFields[1].equals("")) externalURL = surrFields[1];
	    // An estimate of one child is set on each surrogate.
	    currSurr.setChildCountEst(1);

	    if ( (!surrFields[2].equals("")) ) {
		int type = Integer.parseInt(surrFields[2]);
		if ( (type & 2) == 2) {
                    currSurrType = 0;
                }
		else if ( (type & 4) == 4) {
                    currSurrType = 2;
                }
		else if ( (type & 1) == 1) {
                    currSurrType = 1;
                }
		if ( (type & 0x10) == 0x10) {
                    currSurrAutomatic = false;
                }
		else if ( (type & 0x20) == 0x20) {
                    currSurrAutomatic = true;
                }
	    }
	    dataModel.addSurrogateNode(currSurr, currSurrType, currSurrAutomatic, externalURL);
	    try {
		while ( (surrLine = reader.readLine()).equals("") );
	    }
	    catch (NullPointerException npe) {}
	}
    }

    /**
     * Returns exactly fieldCount strings, empty where absent. It splits on every comma and
     * unescapes each piece, so "a,,b" with 5 gives a, "", b, "", "". The line must contain fewer
     * than fieldCount commas, or the array index overruns.
     */
    private String[] splitFields(String line, int fieldCount){
	String buff;
	String[] fields = new String[fieldCount];
	int i = 0;
	for (i = 0; i < fieldCount; i++) {
	    fields[i] = "";
        }

	i = 0;
	buff = line;
	int loc=0;
	while ( (loc = buff.indexOf(',')) != -1) {
	    fields[i] = unescapeCommas(buff.substring(0, loc));
	    buff = buff.substring(loc+1);
	    i++;
	} 
      fields[i] = unescapeCommas(buff);
      return fields;
    }

    /**
     * Tokenizes with the commas returned as tokens, so empty fields can be detected. A text token
     * fills the next slot. A comma that follows another comma, or that opens the line, skips a
     * slot. Trace for "a,,b": the tokens a , , b give slots 0=a, 1="" and 2=b. For ",x", slot 1=x.
     * Pieces are not unescaped here; applyNodeFields does that.
     */
    private String[] splitNodeFields(String line) {
        String DELIM = ",";
	StringTokenizer lineTokens = new StringTokenizer(line, DELIM, true);
	String[] returnFields = new String[14];
	int i = 0;
	int k;
        int lastToken;

	for (k = 0; k< 14; k++) returnFields[k] = "";
	String lastString= "";

	for (lastToken = lineTokens.countTokens(), k = 0; k< lastToken; k++) {
	    String temp = lineTokens.nextToken();

	    if (!temp.equals(DELIM)) {
		returnFields[i] = temp;
		i++;
	    }
	    else if ( ((lastString.equals(DELIM)) && (k>0)) || 
		      ( (k == 0) && (temp.equals(DELIM)) )) {
                i++;
            }
	    lastString = temp;
	}
	return returnFields;
    }

    //parseColorList assumes that there are no commas in the color list
    //that aren't separating the colors
    private Vector parseColorList(String colorText) {
	int commaIndex;
        Vector retColorList = new Vector();

	while ( (commaIndex = colorText.indexOf(',')) != -1) {

	    try {

		Color buff = Color.decode("0x"+colorText.substring(0, commaIndex));
		retColorList.addElement(buff);
	    }
	    catch (NumberFormatException nfe) { }
	    colorText = colorText.substring(commaIndex+1);
	}
	try {
	    Color buff = Color.decode("0x"+colorText);
	    retColorList.addElement(buff);
	}
	catch (NumberFormatException nfe) { }
	return retColorList;
    }

    /**
     * Replaces each comma with "&comma", so "a,b" becomes "a&commab"; unescapeCommas reverses it
     * on read.
     */
    private String escapeCommas(String currString) {
	int commaIndex;
        String returnString = "";
	
	if (currString.indexOf(",")==-1) {
            return currString;
        }

	while ( (commaIndex = currString.indexOf(",")) != -1) {
            returnString+=currString.substring(0,commaIndex);
	    returnString+="&comma";
	    currString = currString.substring(commaIndex+1);
	}
	returnString+=currString;
	return returnString;
    }

    /**
     * Builds a five-field line: parent index, child index, colorList index of the color,
     * thickness, and escaped client data. Indices come from writtenNodes, so both ends must
     * already have been written; indexOf yields -1 otherwise. Thickness follows the same style
     * rules as node lines.
     */
    private String formatLink(Link link) {
	String linkColor = "";
	String linkThickness = "";
	String clientLinkData = "";

	LinkData currLinkData = link.getLinkData();
	if (currLinkData.getLinkColor() != null) {
            linkColor = String.valueOf(colorList.indexOf(currLinkData.getLinkColor()));
        }
	switch (currLinkData.getLinkStyle()) {
        case 1:
	    int linkWidth;
	    if ( (linkWidth = currLinkData.getLinkThickness()) == -1) linkWidth = 1;
	    linkThickness = String.valueOf(linkWidth);
	    break;
        case 2:
	    // invisible link is written as thickness 0
	    linkThickness = "0";
	    break;
	default:
	    break;
	}
	if ( (currLinkData.getClientLinkData()) != null) {
            clientLinkData = escapeCommas((String)currLinkData.getClientLinkData());
        }
	String formattedLink = (writtenNodes.indexOf(link.getLinkParent()) + "," + writtenNodes.indexOf(link.getLinkChild()) + "," +
				linkColor + "," + linkThickness + "," + clientLinkData + "\r\n");
	return formattedLink;
    }


    /**
     * Opens the URL and reads its stream; the synchronized overloads keep two loads on one
     * instance from sharing nodeList and the other per-load state at once.
     */
    public synchronized StdGraphDataModel loadHtcData(URL fileURL, StdGraphDataNode rootNode) throws IOException {
	URLConnection urlConnection = fileURL.openConnection();
	return (loadHtcData(urlConnection.getInputStream(), rootNode));
    }

    /**
     * Refreshes the model and painter from the tree, unzips if needed, and resets per-load state.
     * It then reads the header, nodes, links and surrogates in file order; each step leaves the
     * reader where the next section begins. The result is cast to StdGraphDataModel.
     */
    public synchronized StdGraphDataModel loadHtcData(InputStream is, StdGraphDataNode newRoot) throws IOException {
	if (hasHt) setHt(ht);
        StdTreeDataNode rootNode = null;
        StdGraphDataNode currRoot = null;

	is = maybeGunzip(is);

	nodeList = new Vector();
	pendingLinks = new Vector();
	nodesAdded = 0;
	nodeOffset = 0;
	colorMap = null;
	BufferedReader reader = openReader(is);
	currRoot = newRoot;
	// With a supplied root and an existing model, newRoot is the node filled from the file, while
	// the model keeps its own root. Otherwise a fresh blank root is made and the old model is
	// discarded.
	if ( (currRoot != null) && (dataModel != null) ) {
	    currRoot.setChildCountEst(0);
	    rootNode = (StdTreeDataNode)dataModel.getRoot();
        }
	else {
	    rootNode =  currRoot = (StdGraphDataNode)blankNodeTemplate.makeBlank();
	    dataModel = null;
	}
	// The model type follows the template's class, so a graph template yields a graph model.
	if (dataModel == null) {
	    if (blankNodeTemplate instanceof StdGraphDataNode) {
		dataModel = new StdGraphDataModel((StdGraphDataNode)rootNode);
            }
	    else {
		dataModel = new StdTreeDataModel(rootNode);
            }
	}

	// The root takes index 0, matching the writer, whose root is the first node line.
	nodeList.addElement(currRoot);
	nodesAdded++;

	readHeader(reader);

	String currLine = "";

	while ( ( currLine = reader.readLine()).equals("") );

	readNodeTree(reader, currRoot, currLine);
	readLinks(reader);
	readSurrogates(reader);
	// Records how many nodes this load added; loadHtcData resets the offset to 0 before the next
	// read.
	nodeOffset += nodesAdded;
	nodesAdded = 0;
	return (StdGraphDataModel)dataModel;
    }

    public String getStringEncoding() {
	return stringEncoding;
    }

    public HyperbolicTree getHt() {
	return ht;
    }

    public Component getComponent() {
	return component;
    }

    public String getBaseContentURL() {
	return baseContentURL;
    }

    private BufferedReader openReader(InputStream is) throws IOException {
        BufferedReader reader = null;

	// A stream starting with the bytes FF FE is read as Unicode text;
	// otherwise the configured or default encoding is used.
	PushbackInputStream headerIn = new PushbackInputStream(is, 2);

	int c0 = headerIn.read();
	int c1 = headerIn.read();
	headerIn.unread(c1);
	headerIn.unread(c0);

	// FF FE is the UTF-16 little-endian byte-order mark. The bytes are pushed back, and the
	// "Unicode" decoder consumes the mark and uses it to choose byte order.
	if (c0 == 0xFF && c1 == 0xFE) {
            try {
                reader = new BufferedReader(new InputStreamReader(headerIn, "Unicode"));
            }
            catch (UnsupportedEncodingException e) {
                // Wrapped so callers handle only IOException.
                throw new IOException(e.getMessage());
            }
        }
	else if (stringEncoding != null) {
            return new BufferedReader(new InputStreamReader(headerIn, stringEncoding));
        }
	else {
            reader = new BufferedReader(new InputStreamReader(headerIn));
        }

	return reader;
    }

    /**
     * Walks the graph once per node and appends each distinct non-null fill, text, quantity and
     * link color. Appearance order fixes each color's index in the colormap. Children are cast to
     * StdGraphDataNode.
     */
    private void collectColors(StdTreeDataNode currNode) {
	if(visitedNodes.contains(currNode)) {
            return;
        }
	visitedNodes.addElement(currNode);

	Color currColor = currNode.getFillColor();
	if (currColor != null && !colorList.contains(currColor)) colorList.addElement(currColor);
	currColor = currNode.getTextColor();
	if (currColor != null && !colorList.contains(currColor)) colorList.addElement(currColor);
	currColor = currNode.getQuantityColor();
	if (currColor != null && !colorList.contains(currColor)) colorList.addElement(currColor);
	currColor = currNode.getLinkColor();
	if (currColor != null && !colorList.contains(currColor)) colorList.addElement(currColor);

	Enumeration children = currNode.children();
	while (children.hasMoreElements()) {
	    StdGraphDataNode node = (StdGraphDataNode)children.nextElement();
            collectColors(node);
	}
    }

    /**
     * Counts leading spaces and tabs, one each, so "\t  x" has indent 3.
     */
    private static int indentWidth(String line) {
	char c;
	int length = line.length();
	int i = 0;
	for (i = 0; i < length && ( ( (c = line.charAt(i)) == ' ') || (c == '\t')); i++) { }
	return i;
    }

    /**
     * Replaces each 6-character "&comma" with a comma; text without the marker is returned as it
     * is.
     */
    private String unescapeCommas (String currString) {
	int commaIndex;
        String returnString = "";
	
	while ( (commaIndex = currString.indexOf(("&comma"))) != -1) {
            returnString += currString.substring(0, commaIndex)+",";
	    currString = currString.substring(commaIndex + 6);
	}
	returnString += currString;
	return returnString;
    }

    /**
     * Produces six lowercase hex digits with each channel zero-padded, so Color(255, 8, 0) gives
     * "ff0800". Alpha is not written.
     */
    private static String colorToHex(Color color) {
	String red = Integer.toHexString(color.getRed());
	if (red.length()==1) red = "0"+red;
	String green = Integer.toHexString(color.getGreen());
	if (green.length()==1) green = "0"+green;
	String blue = Integer.toHexString(color.getBlue());
	if (blue.length()==1) blue = "0"+blue;
	return red+green+blue;
    }

    /**
     * Joins every color in colorList as hex, separated by commas; the list must be non-empty.
     */
    private String formatColorMap() {
	String formattedMap = "colormap=";
	for (int i=0 ; i < colorList.size()-1; i++ ) {
	    formattedMap += (colorToHex((Color)colorList.elementAt(i)) + ",");
	}
	formattedMap += colorToHex((Color)colorList.elementAt(colorList.size()-1));
	return formattedMap;
    }

    /**
     * Returns true only when the first line read, after optional gunzip and encoding detection, is
     * exactly "HTC=1.0". equals(null) is false for any string, so only the first line is compared.
     * An empty file, an open failure or a read failure all return false.
     */
    public boolean checkFormatTag (File fileName) {
	String testString = null;
	InputStream testStream = null;
	try {
	    testStream = new FileInputStream(fileName);
	}
	catch (Exception anyFileError) {
	    //it's a bad open - this isn't necssarily trouble
	    return false;
	}

	BufferedReader reader = null;
	try {
	    testStream = maybeGunzip(testStream);
	    reader = openReader(new BufferedInputStream(testStream));
	}
	catch (Exception fileError) {
	    // likewise if it has a header error. 
	    //just return false and forget it.
	    return false;
	}

	try {
	    while ( (testString = reader.readLine()).equals(null) );
	    if (testString.equals("HTC=1.0")) {
		return true;
	    }
	}
	catch (Exception anyError) {
            //if we have a problem reading the HTC id, it's not an HTC file
	    return false;
	}
	return false;
    }

    /**
     * Fields follow the order written by writeNodeLine. Text is always set, and other fields only
     * when non-empty. Color fields are indices into colorMap or, if absent, defaultColors.
     * Thickness 0 means invisible style 2 and a positive value means style 1 with that width.
     * Field 13 is stored without unescaping.
     */
    private void applyNodeFields(String[] nodeFields, StdTreeDataNode target) {
	target.setText( unescapeCommas(nodeFields[0]));
	if (!nodeFields[1].equals("")) target.setTooltipText(unescapeCommas(nodeFields[1]));
	// When the tag field is empty, field 9 is used as the tag as well as for text2.
	if (!nodeFields[2].equals("")) target.setTag(unescapeCommas(nodeFields[2]));
	// For tag falls back to deprecated metaData field
	else if (!nodeFields[9].equals("")) target.setTag(unescapeCommas(nodeFields[9]));
	if (!nodeFields[3].equals("")) {
	    try {
		if (colorMap != null) target.setFillColor( (Color)colorMap.elementAt(Integer.parseInt(nodeFields[3])));
		else target.setFillColor(defaultColors[Integer.parseInt(nodeFields[3])]);
            }
	    catch (NumberFormatException nfe) {
                //don't color it, just don't worry about it
            }
        }
	if (!nodeFields[4].equals("")) {
	    try { target.setQuantityValue(new Float(nodeFields[4]).floatValue()); }
	    catch (NumberFormatException nfe) { }
        }
	if (!nodeFields[5].equals("")) target.setThumbnailName(nodeFields[5]);
	if (!nodeFields[6].equals("")) target.setIconName(nodeFields[6]);
	if (!nodeFields[7].equals("")) {
	    try {
		if (colorMap != null) target.setTextColor( (Color)colorMap.elementAt(Integer.parseInt(nodeFields[7])));
		else target.setTextColor(defaultColors[Integer.parseInt(nodeFields[7])]);
            }
	    catch ( NumberFormatException nfe) {
                //just don't worry about it
            }
	}
	if (!nodeFields[8].equals("")) {
	    try {
		if (colorMap != null) target.setQuantityColor( (Color)colorMap.elementAt(Integer.parseInt(nodeFields[8])));
		else target.setQuantityColor(defaultColors[Integer.parseInt(nodeFields[8])]);
            }
	    catch(NumberFormatException nfe) { }
	}
	if (!nodeFields[9].equals("")) target.setText2(unescapeCommas(nodeFields[9]));

	if (!nodeFields[10].equals("")) target.setClientNodeData(unescapeCommas(nodeFields[10]));
	if (!nodeFields[11].equals("")) {
	    try {
		if (colorMap != null) {
                    target.setLinkColor( (Color)colorMap.elementAt(Integer.parseInt(nodeFields[11])));
                }
              else {
		  target.setLinkColor(defaultColors[Integer.parseInt(nodeFields[11])]);
              }
	    }
	    catch (NumberFormatException nfe) {
                //just don't worry about it.
            }
	}
	if (!nodeFields[12].equals("")) {
	    try {
		int linkThickness = Integer.parseInt(nodeFields[12]);
		if (linkThickness == 0) {
                    target.setLinkStyle(2);
                }
		else if (linkThickness > 0) {
		    target.setLinkStyle(1);
		    target.setLinkThickness(linkThickness);
		}
            }
	    catch (NumberFormatException nfe) {
                //just don't worry about it
            }
        }
	if (!nodeFields[13].equals("")) {
	    target.setClientLinkData(nodeFields[13]);
        }
    }

    /**
     * Resolves the parent and child as nodeList indices and appends the child under the parent.
     * When that fails and the parent has several parents, its second parent is detached, a
     * temporary holder node takes the child, and the attachment is tried again. The holder is then
     * removed from the child's parents. Link data is applied whenever the link lookup succeeds.
     * Returns whether the child was attached; failures are queued only when addToPending is true.
     */
    private boolean applyLinkLine(String linkLine, boolean addToPending) {
        Link link = null;
	StdGraphDataNode linkParent = null;
	StdGraphDataNode linkChild = null;
	boolean LinkRet = false;
	String[] linkFields = splitFields(linkLine, 5);
	// A line missing either index is rejected without being queued, so readLinks never retries it.
	if (linkFields[0].equals("") || (linkFields[1].equals("")) ) {
            return LinkRet;
        }
	linkParent = (StdGraphDataNode)nodeList.elementAt(Integer.parseInt(linkFields[0]));
	linkChild = (StdGraphDataNode)nodeList.elementAt(Integer.parseInt(linkFields[1]));
	if ( !(linkParent.insertChildLinkAt(linkChild, linkParent.getChildCount()))) {
	    // the parent has several parents: detach one and try again
	    if (linkParent.getParentCount() > 1) {
		Object oldParent = linkParent.getNextParent(linkParent.getFirstParent());
		linkParent.moveParent((StdGraphDataNode)oldParent,null);
		StdGraphDataNode buff = new StdGraphDataNode(null,null,null,null,true);
		buff.insertChildLinkAt(linkChild, buff.getChildCount());
		if ( !(linkParent.insertChildLinkAt(linkChild, linkParent.getChildCount()))) {
                    // keep the line to retry later
		    if (addToPending) pendingLinks.addElement(linkLine);
		    LinkRet = false;
		}
		else {
		    LinkRet = true;
                }
		linkChild.removeParent(buff);
	    }
	    else {
		if (addToPending) pendingLinks.addElement(linkLine);	
		LinkRet = false;
	    }
	}
	else LinkRet = true;
	if (dataModel instanceof StdGraphDataModel) {
	    link = ((StdGraphDataModel)dataModel).getLink(linkChild, linkParent);
	}
	else if (dataModel instanceof StdTreeDataModel) {
	    link = dataModel.getLink(linkChild);
        }
	if (link != null) {
	    LinkData linkData = link.getLinkData();
	    if (!linkFields[2].equals("") & ( (linkChild != null) & (linkParent != null)) ) {
		try {
                    if (colorMap != null) linkData.setLinkColor((Color)colorMap.elementAt(Integer.parseInt(linkFields[2])));
                    else linkData.setLinkColor(defaultColors[Integer.parseInt(linkFields[2])]);
                }
		catch (NumberFormatException nfe) {}
		//don't color it...
	    }
	    if (!linkFields[3].equals("")) {
		try {
		    int linkThickness = Integer.parseInt(linkFields[3]);
		    if (linkThickness == 0) {
			linkData.setLinkStyle(2);
		    }
		    else if (linkThickness > 0) {
			linkData.setLinkStyle(1);
			linkData.setLinkThickness(linkThickness);
		    }
		}
		catch (NumberFormatException nfe) {}
		//just don't worry about it...
	    }
	    if (!linkFields[4].equals("")) {
		// Client link data is stored on the child node rather than on the link data object.
		linkChild.setClientLinkData(linkFields[4]);
            }
	}
	return LinkRet;
    }

    /**
     * A null template becomes a plain blank StdGraphDataNode. The painter starts as a fresh
     * StdPainter so paint lines have a target before setHt; write-side collections stay null until
     * writeFile creates them.
     */
    public HTCAccess(StdGraphDataNode nodeTemplate) {
        foreColor = null;
	currentLine = "";
	pendingLinks = null;
	nodeOffset = 0;
	nodesAdded = 0;
	writtenNodes = null;
	linkLines = null;
	surrogateNodes = null;
	colorList = null;
	visitedNodes = null;

	ht = null;
	component = null;

	dataModel = null;
	stringEncoding = null;
	baseContentURL = null;
	hasHt = false;

	nodeList = new Vector();
	blankNodeTemplate = nodeTemplate;
	if (blankNodeTemplate == null) {
	    blankNodeTemplate = new StdGraphDataNode(null,null,null,null,true);
        }
	painter = new StdPainter(null);
    }

    /**
     * Uses a default blank StdGraphDataNode as the template for new roots.
     */
    public HTCAccess() {
	this(null);
    }
}
