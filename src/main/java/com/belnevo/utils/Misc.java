/*
 * Helpers that place a component on the screen, plus a shared empty border.
 */
package com.belnevo.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Misc {

	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();

	/**
	 * Centres the component on the screen.
	 */
	public static void centerComponent(Component component) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// Uses the current size, so call it after setSize: a 700x500 component on a 1920x1080
		// screen lands at (610, 290).
		component.setLocation((screen.width - component.getWidth()) / 2, (screen.height - component.getHeight()) / 2);
	}

	/**
	 * Centres the component over the other one.
	 */
	public static void centerComponent(Component component, Component over) {
		// over must be showing, or getLocationOnScreen throws.
		Point origin = over.getLocationOnScreen();

		component.setLocation(origin.x + (over.getWidth() - component.getWidth()) / 2, origin.y + (over.getHeight() - component.getHeight()) / 2);
	}
}
