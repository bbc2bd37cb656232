package com.belnevo.designer.internal;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * This class represents the configuration settings which can be 
 * stored in the user home directory.
 *
 */
public class DesignerSettings {
	private String lookAndFeel;
	private Dimension windowSize;
	private File configFile;
	private Properties properties = new Properties();
	private RecentList recentFiles;

	/**
	 * Constructs a {@link DesignerSettings} object and initialises 
	 * it with default values. 
	 */
	public DesignerSettings() {
		//Initialise the properties with sensible default values
		properties.setProperty("lookAndFeel", UIManager.getSystemLookAndFeelClassName());
		// Defaults are set before load, so stored values override them and the width and height
		// parse has a value when the file lacks them.
		properties.setProperty("width", "800");
		properties.setProperty("height", "600");
		recentFiles = new RecentList();

		load();
	}

	/**
	 * @return the current look and feel value
	 */
	String getLookAndFeel() {
		return lookAndFeel;
	}

	/**
	 * @return the window size
	 */
	Dimension getWindowSize() {
		return windowSize;
	}

	/**
	 * Sets the size of the window.
	 * @param size the window size.
	 */
	void setWindowSize(Dimension size) {
		windowSize = size;
	}

	/**
	 * Gets the property "lookAndFeel" value from the {@link UIManager} and 
	 * caches it. 
	 */
	void captureLookAndFeel() {
		this.lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
	}
	
	/**
	 * @return the currentDirectory property value as a {@link String}
	 */
	public String getCurrentDirectory() {
		return properties.getProperty("currentDirectory");
	}
	
	/**
	 * Sets the currentDirectory property value.
	 * @param path The new current directory, as a {@link String}
	 */
	public void setCurrentDirectory(String path) {
		properties.setProperty("currentDirectory", path);
	}

	/**
	 * @return the recent file paths
	 */
	String[] getRecentFiles() {
		// Newest first, as RecentList keeps it at index 0.
		String[] files = null;

		Object[] items = recentFiles.items.toArray();
		
		if (items != null) {
			files = new String[items.length];
			for (int i=0; i < items.length; i++) {
				files[i] = (String) items[i];
			}
		}
		
		return files;
	}

	/**
	 * Adds a path to a recently opened file.
	 * @param recentFile the path to the recent file, as a {@link String}
	 */
	public void addRecentFile(String recentFile) {
		recentFiles.push(recentFile);
	}

	/**
	 * Serialises the properties, including the lookAndFeel property value 
	 * captured from the {@link UIManager}.
	 */
	void save() {
		// Taken from UIManager, so the look and feel in use is saved, not the one loaded.
		captureLookAndFeel();

		try {
			FileOutputStream propFileStream = new FileOutputStream(configFile);
			properties.setProperty("lookAndFeel", this.lookAndFeel);
			properties.setProperty("width", String.valueOf(windowSize.width));
			properties.setProperty("height", String.valueOf(windowSize.height));

			for (int i=0; i < recentFiles.getMaxSize(); i++) {
				properties.remove("file"+i);
			}
			
			// Written as file0, file1 and so on, with file0 the newest.
			for (int i=0; i < recentFiles.items.size(); i++) {
				properties.setProperty("file"+i, recentFiles.items.get(i));
			}

			properties.storeToXML(propFileStream, "Chartfx Designer property file");
			propFileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * De-serialises the properties, including the lookAndFeel property value. 
	 */
	void load() {
		initConfigFile();

		// A missing, empty or malformed file throws an IOException here, and the defaults stay.
		// The stream is closed either way.
		try (FileInputStream fis = new FileInputStream(configFile)) {
			properties.loadFromXML(fis);
		} catch (IOException e) {
		}

		this.lookAndFeel = properties.getProperty("lookAndFeel");

		// A non-numeric stored value throws NumberFormatException out of the constructor.
		int width = Integer.parseInt(properties.getProperty("width"));
		int height = Integer.parseInt(properties.getProperty("height"));
		windowSize = new Dimension(width, height);

		String tempProp = null;
		
		int maxSize = recentFiles.getMaxSize();
		// Read oldest first, from file5 down to file0 for a size of 5, so each push moves the
		// newer one to the front and file0 ends at index 0.
		for (int i=0; i <= maxSize; i++) {
			tempProp = properties.getProperty("file"+(maxSize-i));
			if (tempProp != null) {
				recentFiles.push(tempProp);
			}
		}

	}
	/**
	 * Checks if the config folder and file exist in the user home directory, 
	 * and creates them if not. 
	 */
	private void initConfigFile() {
		String userHome = System.getProperty("user.home");
		String homePropFile = userHome + "/.chartfxDesigner/";
		String configFileName = "designer.config.xml";

		/*
		 * First check if we have a place to store the settings
		 */
		configFile = new File(homePropFile);
		// The folder and an empty file are created here. The empty file fails to parse in load,
		// leaving the defaults.
		if (!configFile.exists()) {
			configFile.mkdir();
		}
		
		/* 
		 * Set the properties file in user home.
		 */
		configFile = new File(homePropFile + configFileName);
		if (!configFile.exists()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
