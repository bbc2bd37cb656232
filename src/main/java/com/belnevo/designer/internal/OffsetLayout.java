/*
 * Places each child of a container at a fixed x and y offset, without resizing it. Children are
 * registered through addLayoutComponent with an Offset constraint, or with none to share the
 * default offset given to the constructor. The offsets table is then read by the size calculations
 * and by layoutContainer. Only components in that table are measured or moved.
 */
package com.belnevo.designer.internal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Enumeration;
import java.util.Hashtable;

public class OffsetLayout implements LayoutManager2 {
	/**
	 * Simple holder class to store an x and y offset.
	 *
	 */
	public static class Offset {
		private int xOffset;
		private int yOffset;

		public Offset(int xOffset, int yOffset) {
			super();
			
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		public int getXOffset() {
			return xOffset;
		}

		public int getYOffset() {
			return yOffset;
		}
	}

	/**
	 * Iteration order is unspecified, which does not matter because each component is placed
	 * independently of the others.
	 */
	protected Hashtable<Component, Offset> offsets = new Hashtable<Component, Offset>();
	private Offset defaultOffset; 

	public OffsetLayout() {
		this(0, 0);
	}

	public OffsetLayout(int hgap, int vgap) {
		super();

		defaultOffset = new Offset(hgap, vgap);
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, null);
	}

	/**
	 * Not Used.
	 */
	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Returns the smallest box that reaches the far edge of every registered child: offset plus
	 * preferred size, keeping the largest value per axis. A child at (10,10) with preferred size
	 * 200x100 gives 210x110. With no children the result is 0x0, and the container's insets are
	 * not added.
	 */
	public Dimension preferredLayoutSize(Container target) {
		int width = 0;
		int height = 0;
		
		Enumeration<Component> components = offsets.keys();

		Component component = null;
		Offset    offset    = null;
		
		Dimension dim = null;

		while (components.hasMoreElements()) {
			component = components.nextElement();
			offset    = offsets.get(component);
			
			dim = component.getPreferredSize();
			
			if (offset.getXOffset() + dim.width > width)
				width = offset.getXOffset() + dim.width;
			if (offset.getYOffset() + dim.height > height)
				height = offset.getYOffset() + dim.height;
		}

		return new Dimension(width, height);
	}

	/**
	 * Same maximum as preferredLayoutSize, but taken over each child's minimum size.
	 */
	public Dimension minimumLayoutSize(Container target) {
		int width = 0;
		int height = 0;
		
		Enumeration<Component> components = offsets.keys();

		Component component = null;
		Offset    offset    = null;

		Dimension dim = null;
		
		while (components.hasMoreElements()) {
			component = components.nextElement();
			offset    = offsets.get(component);
			
			dim = component.getMinimumSize();

			if (offset.getXOffset() + dim.width > width)
				width = offset.getXOffset() + dim.width;
			if (offset.getYOffset() + dim.height > height)
				height = offset.getYOffset() + dim.height;
		}
		
		return new Dimension(width, height);
	}

	public void layoutContainer(Container target) {
		Enumeration<Component> components = offsets.keys();

		Component component = null;
		Offset    offset    = null;
		
		while (components.hasMoreElements()) {
			component = components.nextElement();
			offset    = offsets.get(component);
			
			// Only the location is set; each child keeps whatever size it already has.
			component.setLocation(offset.getXOffset(), offset.getYOffset());
		}
	}

	/**
	 * Container.add routes here. A null constraint selects the shared default offset, and anything
	 * other than an Offset is rejected with IllegalArgumentException. Adding the same component
	 * again replaces its offset.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints == null) {
			constraints = getDefaultOffset();
		} else {
			if (!(constraints instanceof Offset))
				throw new IllegalArgumentException();
		}
		
		offsets.put(comp, (Offset) constraints);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0;
	}

	public void invalidateLayout(Container target) {
	}

	private Offset getDefaultOffset() {
		return defaultOffset;
	}

}
