package com.belnevo.utils;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

public class ImageLoader {

	/**
	 * Loads the image at a resource name relative to base. With wait true it returns only once
	 * the image is fully loaded, so its size can be read at once.
	 */
	public static Image loadImage(String name, Component observer, Class<?> base, boolean wait) {
		Image image = Toolkit.getDefaultToolkit().createImage(base.getResource(name));

		if (wait) {
			MediaTracker tracker = new MediaTracker(observer);
			tracker.addImage(image, 0);

			try {
				tracker.waitForID(0);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		return image;
	}
}
