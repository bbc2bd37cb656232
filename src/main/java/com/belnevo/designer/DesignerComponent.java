/*
 * A Swing editor for one design object at a time: a visual tab and an XML tab sit beside a
 * property sheet, with new, open and save commands. The inner manager loads the design classes it
 * can start by reflection, tracks the current one and picks one for each parsed document by lookup
 * order. Changes from the property sheet and view-size changes from the visual tab reach
 * propertyChange, which sets the dirty flag and fires "dirty"; loading and saving clear it. If no
 * design class starts, the constructor builds no GUI, so callers should check isAvailable first.
 */
package com.belnevo.designer;

import com.belnevo.beans.property.PropertiesPane;
import com.belnevo.designer.internal.DesignerSettings;
import com.belnevo.designer.internal.ResizablePanel;
import com.belnevo.designer.internal.XmlPanel;
import com.belnevo.sfxdesigner.IDesignObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DesignerComponent extends JComponent implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	JSplitPane splitPane;
	PropertiesPane propertiesPane;
	JTabbedPane tabbedPane;
	ResizablePanel firstTab;
	XmlPanel secondTab;

	DesignerSettings settings;

	/**
	 * An empty path means the design has not been saved or opened yet, so saveFile asks for a
	 * path.
	 */
	String filePath = "";
	boolean dirty = false;
	DesignObjectManager designObjects;

	public DesignerComponent() {
		this(new DesignerSettings());
	}

	public DesignerComponent(DesignerSettings settings) {

		// Sets the default Designer settings.
		this.settings = settings;
		
		
		
		// Determine the default IDesignObject to use.
		// And if no IDesignObject can be started, fail now leaving back control to the Container.
		designObjects = new DesignObjectManager();
		setLayout(new BorderLayout());
		setDebugGraphicsOptions(0);
		setDoubleBuffered(true);

		// With no started design, the constructor stops here, before any tab or property sheet
		// exists; isAvailable then returns false.
		if (designObjects.isEmpty()) {
			return;
		}
		
		firstTab = new ResizablePanel(this);
		secondTab = new XmlPanel(this);
		

		// Build the GUI.
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.addTab(firstTab.getTitle(), firstTab.getScrollPane());
		tabbedPane.addTab(secondTab.getTitle(), secondTab.getScrollPane());
		
		propertiesPane = new PropertiesPane();
		// The property sheet notifies this component (dirty flag), the visual tab and the XML tab.
		propertiesPane.addPropertyChangeListener(this); // Called when the property changes, this method sets the dirty flag.
		propertiesPane.addPropertyChangeListener(firstTab);
		propertiesPane.addPropertyChangeListener(secondTab);
		
		// This component listens to the visual tab only for "view_size_changed"; the property
		// sheet and XML tab receive every event the visual tab fires.
		firstTab.addPropertyChangeListener("view_size_changed", this); // Handles dirty flag.
		firstTab.addPropertyChangeListener(propertiesPane);
		firstTab.addPropertyChangeListener(secondTab);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, propertiesPane);
		// The divider starts 450 pixels from the left, and resize weight 1.0 gives all extra width
		// to the tabbed pane, so the property sheet keeps its width.
		splitPane.setDividerLocation(450);
		splitPane.setResizeWeight(1.0);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		add(splitPane); 
		
		// Call new file to load the default object into the GUI.
		newFile();
	}

	public IDesignObject getDesignObject() {
		// Falls back to the first started design if none has been selected.
		return designObjects.getCurrentDesign();
	}

	public void setDesignObject(IDesignObject designObject) {
		designObjects.setCurrentDesign(designObject);
	}

	public IDesignObject[] getDesignObjects() {
		return designObjects.getDesignObjects();
	}

	public boolean isAvailable() {
		return !designObjects.isEmpty();
	}

	// ***********************************************************
	// *** The following methods handle the document reading ***
	// ***********************************************************

	private void applyDocument(Document doc) {
		// If no design accepts the document, the current design becomes null, and the next
		// getDesignObject call falls back to the first started design.
		designObjects.selectDesign(doc);
	}
	
	private ResizablePanel getFirstTab() {
		return this.firstTab;
	}
	
	private XmlPanel getSecondTab() {
		return this.secondTab;
	}

	public String getFileName() {
		// With an empty path, the name is the empty string.
		return new File(filePath).getName();
	}

	private Document parseDocument(String filePath) {
		Document doc = null;

		try {

			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Validation and external DTD or entity loading are turned off, so a file is parsed on
			// its own content.
			f.setValidating(false);
			// Do not resolve external entities or DTDs.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new File(filePath));

		} catch (SAXException | ParserConfigurationException | IOException e) {
		}

		// Null on any parse, I/O or configuration failure, including a parser that rejects one of
		// the feature names above.
		return doc;
	}

	private boolean loadDocument(String filePath) {
		Document doc = parseDocument(filePath);

		// On a parse failure, the current design is left as it was.
		if (doc == null) {
			return false;
		}

		applyDocument(doc);

		return true;
	}

	// ******************************************
	// *** The following methods handle saving ***
	// ******************************************

	public void setDirty(boolean d) {
		// Only stores the flag; the "dirty" event is fired from propertyChange, not here.
		if (dirty != d) {
			dirty = d;
		}
	}

	public void setDirty() {
		setDirty(true);
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean saveIfDirty() {
		// A clean component needs no save, so the caller may go on.
		if (isDirty() == false) {
			return true;
		}

		Object[] options = { "Save", "Discard", "Cancel" };
		// The result indexes options: 0 Save, 1 Discard, 2 Cancel. Closing the dialog returns -1,
		// which counts as Cancel.
		int result = JOptionPane.showOptionDialog(DesignerComponent.this, "Do wish to save changes to current template?", "Save Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[2]);

		if (result == 0) {
			// Choosing Save returns the save result, so cancelling the file chooser or a failed
			// save also stops the caller.
			return saveFile();
		}

		if (result == 2 || result == JOptionPane.CLOSED_OPTION) {
			return false;
		}

		// Discard lets the caller go on without clearing the dirty flag.
		return true;
	}

	// returns the file path the user has chosen to save, returns null on cancel
	private String chooseSavePath(boolean saveAs) {

		JFileChooser chooser = new JFileChooser();
		// The filter and the default extension both come from the current design.
		chooser.setFileFilter(getDesignObject().getFileFilter());
		String currentDirectory = settings.getCurrentDirectory();

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(new File(currentDirectory));
		}

		if (saveAs == true) { // rename the save dialog
			chooser.setDialogTitle("Save As");
		}

		int result = chooser.showSaveDialog(DesignerComponent.this);

		if (result == JFileChooser.APPROVE_OPTION) {
			String f = chooser.getSelectedFile().getAbsolutePath();
			// The extension is added only when the file name has no dot.
			if (chooser.getSelectedFile().getName().indexOf('.') == -1) {
				// For example, if the default extension is xml, the name report becomes
				// report.xml, while report.v1 is kept as typed.
				f += ('.' + getDesignObject().getDefaultFileExtension());
			}

			String dir = chooser.getSelectedFile().getParent();
			// The directory is remembered as soon as a path is chosen, before any save is tried.
			settings.setCurrentDirectory(dir);

			return f;

		} else {
			return null;
		}
	}

	private void loadObject(Object obj) {
		// view
		if (obj instanceof Component) {
			getFirstTab().add(wrapInLayers((Component) obj));
			getFirstTab().validate();
		}

		// props
		propertiesPane.setBean(obj);
		propertiesPane.setSuperObject(obj);

		// A freshly loaded object counts as unchanged.
		setDirty(false);

		// reset
		getFirstTab().reset();

		// refresh the XML tab
		getSecondTab().setDirty();
		getSecondTab().updateIfNeeded();

		// Tab 0 is the visual tab; its title is read again because it may change with the loaded
		// object.
		tabbedPane.setTitleAt(0, firstTab.getTitle());
	}

	public void newFile() {
		Object obj = getDesignObject().newInstance();
		// Clearing the path makes the next plain save ask for a location.
		filePath = "";
		// The old view is removed before loadObject adds the new one.
		getFirstTab().removeAll();

		loadObject(obj);
	}

	public boolean openFile(String newFilePath) {
		// Parsing also selects the current design for the document, so the calls below use that
		// design.
		if (loadDocument(newFilePath) == false) {
			return false;
		}

		Object obj = getDesignObject().newInstance();
		getDesignObject().loadXml(newFilePath);
		getFirstTab().removeAll();
		loadObject(obj);

		// The path, directory and recent-file list change only after the document has loaded.
		filePath = newFilePath;
		String dir = new File(filePath).getParent();
		settings.setCurrentDirectory(dir);

		settings.addRecentFile(filePath);
		return true;
	}

	public boolean openFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(getDesignObject().getFileFilter());
		String currentDirectory = settings.getCurrentDirectory();

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(new File(currentDirectory));
		}

		int result = chooser.showOpenDialog(DesignerComponent.this);

		// Cancelling or closing the chooser returns false without changing anything.
		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		return openFile(chooser.getSelectedFile().getAbsolutePath());
	}

	public boolean saveFile(OutputStream s) {

		// Writes to the stream without clearing the dirty flag or changing the file path.
		if (getDesignObject().saveXml(s) == true) {
			return true;
		}

		return false;
	}

	public boolean saveFile() {
		return saveFile(false);
	}

	public boolean saveFile(boolean saveAs) {
		// A path is chosen when Save As was asked for, or when the design has no file yet.
		if (saveAs == true || filePath.length() == 0) {
			String chosenPath = chooseSavePath(saveAs);

			if (chosenPath == null) {
				return false;
			}

			// The chosen path is kept even if saveXml below returns false.
			filePath = chosenPath;
		}

		if (getDesignObject().saveXml(filePath) == true) {
			// Only a successful save clears the dirty flag and adds the file to the recent list.
			setDirty(false);
			settings.addRecentFile(filePath);

			return true;
		}

		return false;
	}

	public void generateRandomData() {
		getDesignObject().generateRandomData();
		// The view is reset to show the new data; the dirty flag is not changed.
		getFirstTab().reset();
	}

	public boolean exit() {
		// True means the caller may close; false means the user cancelled or the save did not
		// succeed.
		return saveIfDirty();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setDirty();
		// Old value false and new value true always differ, so each change fires the event even
		// when the component was already dirty.
		firePropertyChange("dirty", false, true);

	}

	// Places the component under a transparent panel that swallows mouse events.
	private JComponent wrapInLayers(Component comp) {
		JLayeredPane content = new JLayeredPane();
		content.setSize(comp.getSize());
		content.setLayout(new BorderLayout());
		content.add(comp, BorderLayout.CENTER);
		JPanel glass = new JPanel();
		// The empty adapters still register mouse listeners, so the panel consumes mouse events
		// instead of passing them to the component beneath.
		glass.addMouseListener(new MouseAdapter() {
		});
		glass.addMouseMotionListener(new MouseMotionAdapter() {
		});
		content.add(glass, BorderLayout.CENTER);
		content.setLayer(comp, 0);
		// Layer 1 is painted above layer 0, placing the glass panel on top of the component.
		content.setLayer(glass, 1);
		return content;
	}

	/**
	 * Keeps track of each design object. This object knows the order to pick the design object based
	 * on the selection of the Design Object and how to find the design object for a document.
	 */
	public class DesignObjectManager {

		/**
		 * Classes are tried in this order; the first one that starts becomes the default design.
		 */
		private final String[] designClassNames = {"com.belnevo.chartfx.server.design.ChartFXDesign", "com.belnevo.chartfx.desktop.design.ChartFXDesign", "BelneVo.ChartFX.design.ChartFXDesign", "com.belnevo.chartfx.gauge.desktop.design.RadialGaugeDesign", "com.belnevo.chartfx.gauge.desktop.design.HorizontalGaugeDesign", "com.belnevo.chartfx.gauge.desktop.design.VerticalGaugeDesign", "com.belnevo.chartfx.gauge.desktop.design.DigitalPanelDesign",
				"BelneVo.ChartFX.design.MapDesign", "com.belnevo.chartfx.gauge.server.design.RadialGaugeDesign", "com.belnevo.chartfx.gauge.server.design.HorizontalGaugeDesign", "com.belnevo.chartfx.gauge.server.design.VerticalGaugeDesign", "com.belnevo.chartfx.gauge.server.design.DigitalPanelDesign"};

		/**
		 * Parallel to designClassNames: the class at index i gets lookup order lookupOrders[i].
		 * For example, index 7 gets order 0, so findDesignFor asks it first.
		 */
		private int[] lookupOrders = {1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 10, 11};

		IDesignObject[] designObjects;
		IDesignObject currentDesign;
		private Map<Integer, IDesignObject> designsByOrder = new HashMap<Integer, IDesignObject>(lookupOrders.length);

		DesignObjectManager() {
			buildLookup();
		}

		private void buildLookup() {
			designObjects = instantiateDesigns();

			if (isEmpty()) {
				return;
			}

			for (int i = 0; i < designObjects.length; i++) {
				// Designs are keyed by the order they report, so a later design with the same
				// order replaces an earlier one.
				designsByOrder.put(designObjects[i].getDocumentLookupOrder(), designObjects[i]);
			}
		}

		private IDesignObject[] instantiateDesigns() {
			Object[] objects = new Object[designClassNames.length];
			int count = 0;

			for (int i = 0; i < objects.length; i++) {
				objects[i] = null;

				try {
					// Classes that are not on the classpath are skipped.
					Class<?> cls = Class.forName(designClassNames[i]);
					Object obj;

					try {
						obj = cls.newInstance();
						
						// A design is kept only if it implements IDesignObject and Start() returns
						// true; it gets its lookup order only then.
						if (obj instanceof IDesignObject == true && ((IDesignObject) obj).Start() == true) {
							((IDesignObject) obj).setDocumentLookupOrder(lookupOrders[i]);
							objects[i] = obj;
							count++;
						}
					} catch (IllegalAccessException | InstantiationException e) {
					}
				} catch (ClassNotFoundException e) {
				}
			}

			if (count == 0) {
				// Null, not an empty array, when nothing started; isEmpty treats both the same
				// way.
				return null;
			}

			IDesignObject[] returnedObjects = new IDesignObject[count];
			int index = 0;

			// Compacts the started designs and keeps their order in designClassNames.
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] != null) {
					returnedObjects[index++] = (IDesignObject) objects[i];
				}
			}

			return returnedObjects;
		}

		private IDesignObject findDesignFor(Document doc) {
			// Keys 0 to 11 are tried in ascending order, and the first design whose isGoodDoc
			// accepts the document wins; null if none does.
			for (int i = 0; i < lookupOrders.length; i++) {
				IDesignObject temp = designsByOrder.get(i);
				if (temp != null && temp.isGoodDoc(doc)) {
					return temp;
				}
			}

			return null;
		}

		IDesignObject getCurrentDesign() {
			if (currentDesign == null && designObjects != null && designObjects.length > 0) {
				currentDesign = designObjects[0];
			}

			return currentDesign;
		}

		void setCurrentDesign(IDesignObject designObject) {
			currentDesign = designObject;
		}

		void selectDesign(Document doc) {
			setCurrentDesign(findDesignFor(doc));
		}

		IDesignObject[] getDesignObjects() {
			// Returns the manager's own array.
			return designObjects;
		}

		boolean isEmpty() {
			return designObjects == null || designObjects.length == 0;
		}

	}
}
