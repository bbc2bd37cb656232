package com.belnevo.ui.swing.components;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

import javax.swing.ImageIcon;

import com.belnevo.utils.Misc;

/**
 * An undecorated window that shows an image in the middle of the screen.
 */
public class SplashWindow extends Window {
	private static final long serialVersionUID = 1L;

	private Image image;

	private SplashWindow(Frame owner, Image image) {
		super(owner);

		this.image = image;

		// ImageIcon waits until the image is loaded, so its size is known.
		ImageIcon icon = new ImageIcon(image);

		setSize(icon.getIconWidth(), icon.getIconHeight());
		Misc.centerComponent(this);
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}

	/**
	 * Shows the image and returns the splash window's owner; disposing the owner takes the splash
	 * away.
	 */
	public static Frame splash(Image image) {
		Frame owner = new Frame();
		SplashWindow window = new SplashWindow(owner, image);

		window.setVisible(true);

		return owner;
	}
}
