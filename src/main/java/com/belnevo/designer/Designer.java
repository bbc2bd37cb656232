/*
 * Launches the designer window. Any command-line argument makes main print version information or
 * a usage line and stop without opening a window. With no arguments, it turns on JavaBeans
 * design-time mode, builds the frame, sizes it, centers it on screen and shows it.
 */
package com.belnevo.designer;

import com.belnevo.designer.internal.DesignerFrame;
import com.belnevo.utils.Misc;

import java.beans.Beans;

class Designer {

	/**
	 * Flag to specify whether the designer should be packed.
	 */
	private boolean packed = false;

	private static String packageName = "com.belnevo.designer";

	/**
	 * Contructs the Designer.
	 */
	public Designer() {

		// Design-time mode is set before the frame is built, so any bean created while building
		// the frame already sees Beans.isDesignTime() as true.
		Beans.setDesignTime(true);

		DesignerFrame frame = new DesignerFrame();

		// packed starts false and is never changed in this class, so validate runs and pack is
		// skipped.
		if (packed) {

			frame.pack();

		} else {

			frame.validate();

		}

		Misc.centerComponent(frame);

		frame.setVisible(true);
	}

	/**
	 * Invoked when the Java Virtual Machine (JVM) is started.
	 */
	public static void main(String[] args) {

		if (processArguments(args) == true) {

			return;
		}

		new Designer();
	}

	public static boolean processArguments(String[] args) {

		// An empty argument array is the only case that returns false, which lets main go on to
		// open the window.
		if (args.length < 1) {

			return false;
		}

		for (int index = 0; index < args.length; index++) {

			if (args[index].equalsIgnoreCase("-version") == true) {

				// If Package.getPackage returns null, this branch prints nothing and the loop
				// moves on, so the command falls through to the usage line.
				Package pack = Package.getPackage(packageName);

				if (pack != null) {

					System.out.println("Version : " + pack.getSpecificationVersion());

					return true;
				}
			} else if (args[index].equalsIgnoreCase("-implversion") == true) {

				Package pack = Package.getPackage(packageName);

				if (pack != null) {

					System.out.println("Implementation Version : " + pack.getImplementationVersion());

					return true;
				}
			}
		}

		// Reached when no argument matched a known flag or the package information was
		// unavailable; returning true still stops main from opening the window.
		System.out.println("Usage: java -jar belnevo.designer.jar [-version] [-implversion]");

		return true;
	}
}
