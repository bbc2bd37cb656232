// Stand-in for the chart library, which no registry serves (see README): not the library's own code.
package com.belnevo.chartfx.standin;

import com.belnevo.sfxdesigner.IDesignObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the chart library's design objects, which no registry serves. A template is saved
 * as a root element of the design's own holding one element for each editable property of its
 * bean; the data is not part of it.
 */
public abstract class StandInDesign implements IDesignObject {
	private final String title;
	private final String rootName;
	private final String extension;

	private int lookupOrder;
	private StandInBean current;

	protected StandInDesign(String title, String rootName, String extension) {
		this.title = title;
		this.rootName = rootName;
		this.extension = extension;
	}

	protected abstract StandInBean create();

	public boolean Start() {
		return true;
	}

	public void setDocumentLookupOrder(int order) {
		lookupOrder = order;
	}

	public int getDocumentLookupOrder() {
		return lookupOrder;
	}

	public boolean isGoodDoc(Document doc) {
		return rootName.equals(doc.getDocumentElement().getNodeName());
	}

	public Object newInstance() {
		current = create();
		return current;
	}

	public boolean loadXml(String path) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));

			if (!isGoodDoc(doc)) {
				return false;
			}

			for (PropertyDescriptor property : properties()) {
				NodeList nodes = doc.getDocumentElement().getElementsByTagName(property.getName());

				if (nodes.getLength() > 0) {
					property.getWriteMethod().invoke(current, parse(nodes.item(0).getTextContent(), property.getPropertyType()));
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean saveXml(OutputStream stream) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);

			for (PropertyDescriptor property : properties()) {
				Element element = doc.createElement(property.getName());
				element.setTextContent(format(property.getReadMethod().invoke(current)));
				root.appendChild(element);
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(stream));

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean saveXml(String path) {
		try (OutputStream stream = new FileOutputStream(path)) {
			return saveXml(stream);
		} catch (IOException e) {
			return false;
		}
	}

	public FileFilter getFileFilter() {
		return new FileNameExtensionFilter(title + " templates (*." + extension + ")", extension);
	}

	public String getDefaultFileExtension() {
		return extension;
	}

	public void generateRandomData() {
		current.generateRandomData();
	}

	public String getViewPaneTitle() {
		return title;
	}

	/**
	 * A blank placeholder.
	 */
	public Icon getImage() {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	public void setDimension(Dimension size) {
		current.setDesignWidth(size.width);
		current.setDesignHeight(size.height);
	}

	public Dimension getDimension() {
		return new Dimension(current.getDesignWidth(), current.getDesignHeight());
	}

	public Color getPreferredBackColor() {
		return current.getBackColor();
	}

	public void paint(Graphics2D g, int x, int y) {
		current.paintTemplate(g, x, y);
	}

	private PropertyDescriptor[] properties() throws Exception {
		return Introspector.getBeanInfo(current.getClass()).getPropertyDescriptors();
	}

	private static String format(Object value) {
		if (value instanceof Color) {
			return String.format("#%06X", ((Color) value).getRGB() & 0xFFFFFF);
		}

		return String.valueOf(value);
	}

	private static Object parse(String text, Class<?> type) {
		if (type == int.class) {
			return Integer.valueOf(text.trim());
		}

		if (type == Color.class) {
			return Color.decode(text.trim());
		}

		return text;
	}
}
