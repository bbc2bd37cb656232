package com.belnevo.sfxdesigner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.OutputStream;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;

/**
 * A kind of template the designer can make, draw, save and load. The designer creates each one
 * by class name and calls Start() before any other member. Every call acts on the object that the
 * last newInstance() made.
 */
public interface IDesignObject {

	/**
	 * Returns false when this design can't be used; the designer then skips it.
	 */
	boolean Start();

	void setDocumentLookupOrder(int order);

	int getDocumentLookupOrder();

	/**
	 * True when this design can load the document.
	 */
	boolean isGoodDoc(Document doc);

	/**
	 * Makes a new template with default values, which becomes the current one, and returns it.
	 */
	Object newInstance();

	boolean loadXml(String path);

	boolean saveXml(OutputStream stream);

	boolean saveXml(String path);

	FileFilter getFileFilter();

	String getDefaultFileExtension();

	void generateRandomData();

	String getViewPaneTitle();

	Icon getImage();

	void setDimension(Dimension size);

	Dimension getDimension();

	Color getPreferredBackColor();

	/**
	 * Draws the current template at x, y in its own size.
	 */
	void paint(Graphics2D g, int x, int y);
}
