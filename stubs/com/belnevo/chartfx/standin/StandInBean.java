// Stand-in for the chart library, which no registry serves (see README): not the library's own code.
package com.belnevo.chartfx.standin;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Stand-in for the chart library, which no registry serves: the part of a chart or a gauge that
 * the designer edits. It keeps the title, back colour and size that every template has, and
 * draws them; each kind draws the rest.
 */
public abstract class StandInBean extends JComponent {
	private static final long serialVersionUID = 1L;

	private String title;
	private Color backColor = Color.WHITE;
	private int designWidth;
	private int designHeight;

	protected StandInBean(String title, int width, int height) {
		this.title = title;
		this.designWidth = width;
		this.designHeight = height;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public int getDesignWidth() {
		return designWidth;
	}

	public void setDesignWidth(int width) {
		designWidth = width;
	}

	public int getDesignHeight() {
		return designHeight;
	}

	public void setDesignHeight(int height) {
		designHeight = height;
	}

	/**
	 * Fills the back colour and draws the title at the top, then the plot below it.
	 */
	public void paintTemplate(Graphics2D g, int x, int y) {
		g.setColor(backColor);
		g.fillRect(x, y, designWidth, designHeight);

		FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.BLACK);
		g.drawString(title, x + (designWidth - metrics.stringWidth(title)) / 2, y + 5 + metrics.getAscent());

		int top = metrics.getHeight() + 15;
		paintPlot(g, x + 10, y + top, designWidth - 20, designHeight - top - 10);
	}

	protected abstract void paintPlot(Graphics2D g, int x, int y, int width, int height);

	public abstract void generateRandomData();

	/**
	 * The properties the designer edits: title, backColor, width and height, then the named ones
	 * of the kind.
	 */
	public static PropertyDescriptor[] describe(Class<?> beanClass, String... more) {
		List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();

		try {
			properties.add(new PropertyDescriptor("title", beanClass));
			properties.add(new PropertyDescriptor("backColor", beanClass));
			properties.add(new PropertyDescriptor("width", beanClass, "getDesignWidth", "setDesignWidth"));
			properties.add(new PropertyDescriptor("height", beanClass, "getDesignHeight", "setDesignHeight"));

			for (String name : more) {
				properties.add(new PropertyDescriptor(name, beanClass));
			}
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}

		return properties.toArray(new PropertyDescriptor[properties.size()]);
	}
}
