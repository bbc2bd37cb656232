/*
 * Resolves resource names relative to this class's package through its class loader.
 */
package com.belnevo.designer;

import java.net.URL;

public class ResourceLocator {
	
	public static URL getResource(String resourceName) {
		return ResourceLocator.class.getResource(resourceName);
	}

}
