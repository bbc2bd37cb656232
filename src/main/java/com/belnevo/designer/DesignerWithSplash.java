/*
 * Starts the designer behind a splash screen. With no arguments, it shows a splash image found
 * through ResourceLocator, runs Designer.main by reflection, and disposes the splash when that
 * call returns. Designer.main returns right after showing its window, so the splash covers only
 * startup. A failure in the reflective call prints its stack trace and exits with status 10.
 */
package com.belnevo.designer;

import com.belnevo.ui.swing.components.SplashWindow;

import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;

public class DesignerWithSplash {

	/**
	 * Invoked when the Java Virtual Machine (JVM) is started.
	 */
	public static void main(String[] args) {
		Frame splash = showSplash(args);
		
		callPlainDesigner(args);
		
        if (splash != null) {
            // Get rid of the splash screen.
            splash.dispose();
        }                
 
	}

	private static Frame showSplash(String[] args) {
		// Any argument makes Designer only print text, so the splash is shown only for a plain
		// launch.
		if (args.length == 0) {			
				URL url = ResourceLocator.getResource("resources/splash.png");
				if (url != null) {
			        return SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(url));
				}
				else {
					System.err.println("Splash image not found");
				}
		}		
		return null;
	}

	public static void callPlainDesigner(String[] args) {
		Class<?> cls;
		
		try {
			cls = Class.forName("com.belnevo.designer.Designer");
			Method mainMethod = cls.getMethod("main", new Class<?>[] { String[].class });
			mainMethod.invoke(null, new Object[] { args });
		}
		catch (Throwable e) {
			e.printStackTrace();
			System.err.flush();
			System.exit(10);
			
		}
	}
	
	
}
